/*
 * Shows a modal message with a single confirm button whose action the caller supplies. onCreate
 * inflates the layout, sizes the window and looks up the message and button views. setMessage
 * therefore only takes effect after the dialog has been created, e.g. after show. A tap on the
 * button is forwarded to the listener given through setConfirmClickListener, and the dialog does
 * not dismiss itself on that path.
 */
package com.cyrivia.otc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrivia.otc.util.Utils;
import com.ok.coin.R;

/**
 * 功能描述: 确认窗体
 */
public class DialogConfirm extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView tvMessage;
    private TextView btnOk;
    private View.OnClickListener okListener;

    public DialogConfirm(@NonNull Context context) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogConfirm(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogConfirm(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
        this.setContentView(view);

        // 设置窗体大小
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is three fifths of the screen, so a screen 1080 px wide gives 648 px; the height
        // follows the content.
        params.width = Utils.getScreenWidth() * 3 / 5;
        window.setAttributes(params);

        // 不允许空白处或返回键取消对话框
        setCanceledOnTouchOutside(false);

        initViews(view);
        initListeners();
    }

    private void initListeners() {
        btnOk.setOnClickListener(this);
    }

    private void initViews(View view) {
        tvMessage = view.findViewById(R.id.tvMessage);
        btnOk = view.findViewById(R.id.btnOk);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        // Only setCancelable is called, never the superclass method, so this one flag controls
        // every way the user can cancel the dialog.
        setCancelable(cancel);
    }

    public void setMessage(String message) {
        // Null or empty text leaves the previous message in place. tvMessage is null until
        // onCreate has run.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        tvMessage.setText(message);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        if (null == listener) {
            return;
        }
        // Only the first non-null listener is kept; later calls leave it unchanged.
        if (null == okListener) {
            okListener = listener;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnOk:
                if (null != okListener) {
                    // The listener receives btnOk as its view and must close the dialog itself if
                    // that is wanted.
                    okListener.onClick(btnOk);
                }
                break;
        }
    }
}
