/*
 * Shows a message with a title row and a confirm row, whose visibility the caller switches. The
 * layout is inflated in onCreate, and the confirm row then starts hidden. The setters and
 * visibility switches therefore need the dialog to have been shown or created first. Only the OK
 * button is wired to onClick, which passes the click to the caller's listener without dismissing.
 * The window width comes from Utils.getDefaultWidthDialog, and the dialog can be cancelled.
 */
package com.cyrivia.otc.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrivia.otc.util.Utils;
import com.ok.coin.R;

public class DialogTip extends Dialog implements View.OnClickListener {
    private Context context;
    private LinearLayout llTitle;
    private LinearLayout llConfirm;

    private TextView tvMessage;

    private TextView btnOk;
    private View.OnClickListener okListener;

    public DialogTip(@NonNull Context context) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogTip(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogTip(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(context);
    }

    private void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = Utils.getDefaultWidthDialog();
        window.setAttributes(params);
        // Through the override below, this only calls setCancelable(true), which keeps back-key
        // cancelling on.
        setCanceledOnTouchOutside(true);
        initViews(contentView);
        initListeners();
        // Runs last, after initViews has found the confirm row that it hides.
        initDefault();
    }

    private void initListeners() {
        btnOk.setOnClickListener(this);
    }

    private void initViews(View contentView) {
        // Looked up on the dialog rather than on contentView; this works because setContentView
        // has already run.
        llTitle = findViewById(R.id.llTitle);
        llConfirm = findViewById(R.id.llConfirm);

        tvMessage = contentView.findViewById(R.id.tvMessage);
        btnOk = contentView.findViewById(R.id.btnOk);
    }

    private void initDefault() {
        setConfirmVisible(View.GONE);
    }

    public void setTitleVisible( int visible) {
        // Any value other than View.VISIBLE, including View.INVISIBLE, hides the row with
        // View.GONE, so it takes up no space.
        if (visible == View.VISIBLE) {
            llTitle.setVisibility(View.VISIBLE);
        } else {
            llTitle.setVisibility(View.GONE);
        }
    }

    public void setConfirmVisible( int visible) {
        if (visible == View.VISIBLE) {
            llConfirm.setVisibility(View.VISIBLE);
        } else {
            llConfirm.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        setCancelable(cancel);
    }

    public void setMessage(String message) {
        // Null or empty text is ignored, and the previous message stays.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        tvMessage.setText(message);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        // Only the first non-null listener is kept; later calls are ignored.
        if (listener != null && okListener == null) {
            okListener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the ids R.id.btnCancel and R.id.btnOk are matched. A click from a view with any
        // other id does nothing.
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnOk:
                // The dialog stays open after OK, so closing it is left to the listener. With a
                // null listener, OK does nothing.
                if (okListener != null) {
                    okListener.onClick(btnOk);
                }
                break;
            default:
                break;
        }
    }
}
