/*
 * Asks the user to confirm a trade step behind a checkbox: OK is refused with a toast until the
 * box is ticked. The layout is inflated in onCreate, so the text setters and checkbox methods need
 * the dialog to have been shown or created first. Clicks on both buttons reach onClick. Cancel
 * runs its listener and closes the dialog, while an accepted OK runs its listener and leaves the
 * dialog open for the caller to dismiss. The window is four fifths of the screen wide, and the
 * dialog cannot be cancelled.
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
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrivia.otc.util.Utils;
import com.ok.coin.R;

public class DialogTradeConfirmCancel extends Dialog implements View.OnClickListener {
    /**
     * Used to inflate the layout in onCreate and to build the toast text in onClick.
     */
    private Context context;

    private TextView tvDialogTradeTitle;
    private TextView tvDialogTradeConfirmInfo;
    private CheckBox cbDialogOption;
    private TextView tvDialogConfirmOption;

    private TextView btnOpen;
    private TextView btnCancel;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    public DialogTradeConfirmCancel(@NonNull Context context) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogTradeConfirmCancel(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogTradeConfirmCancel(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(context);
    }

    private void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_trade_cancel, null);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Multiplying first keeps precision. On a 1080-pixel screen, 1080 * 4 = 4320, then 4320 /
        // 5 = 864 pixels.
        params.width = Utils.getScreenWidth() * 4 / 5;
        window.setAttributes(params);
        // Through the override, this calls setCancelable(false), so neither the back key nor an
        // outside touch dismisses the dialog.
        setCanceledOnTouchOutside(false);
        initViews(contentView);
        initListeners();
    }

    private void initListeners() {
        btnCancel.setOnClickListener(this);
        btnOpen.setOnClickListener(this);
    }

    private void initViews(View contentView) {
        tvDialogTradeTitle = contentView.findViewById(R.id.tvDialogTradeTitle);
        tvDialogTradeConfirmInfo = contentView.findViewById(R.id.tvDialogTradeConfirmInfo);
        cbDialogOption = contentView.findViewById(R.id.cbDialogOption);
        tvDialogConfirmOption = contentView.findViewById(R.id.tvDialogConfirmOption);

        btnOpen = contentView.findViewById(R.id.btnOpen);
        btnCancel = contentView.findViewById(R.id.btnCancel);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        setCancelable(cancel);
    }

    public void setTradeTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        tvDialogTradeTitle.setText(title);
    }

    public void setTradeConfirmInfo(String info) {
        if (TextUtils.isEmpty(info)) {
            return;
        }
        tvDialogTradeConfirmInfo.setText(info);
    }

    public void setTradeConfirmOption(String option) {
        if (TextUtils.isEmpty(option)) {
            return;
        }
        tvDialogConfirmOption.setText(option);
    }

    /**
     * Lets the caller tick the box in advance; a ticked box is what lets OK through in onClick.
     */
    public void setChecked(boolean check) {
        cbDialogOption.setChecked(check);
    }

    public boolean isChecked() {
        return cbDialogOption.isChecked();
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        if (listener != null) {
            super.setOnCancelListener(listener);
        }
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        // Each non-null call replaces the earlier cancel listener.
        if (listener != null) {
            cancelListener = listener;
        }
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        // Only the first non-null listener is kept; later calls are ignored.
        if (listener != null && okListener == null) {
            okListener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // Cancel runs the cancel listener, if one is set, and then dismisses.
                if (cancelListener != null) {
                    cancelListener.onClick(btnCancel);
                }
                dismiss();
                break;
            case R.id.btnOpen:
                // While the box is unticked, the click ends here with a toast, and the confirm
                // listener never runs.
                if (!cbDialogOption.isChecked()) {
                    Toast.makeText(context,
                            context.getString(R.string.str_tip_no_pay_dialog), Toast.LENGTH_SHORT).show();
                    return;
                }

                // OK does not dismiss the dialog; the listener has to do that if needed.
                if (okListener != null) {
                    okListener.onClick(btnOpen);
                }
                break;
            default:
                break;
        }
    }
}
