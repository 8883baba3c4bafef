/*
 * Shows a two-button prompt with an optional title and a message, built from a layout when the
 * dialog is first created. Callers construct it, call show(), and then fill in the text through
 * the setters, because the views exist only after onCreate has run. Both buttons go through
 * onClick, which runs the caller's listener for that button, if one is set, and then always
 * dismisses. The window is three fifths of the screen wide, and the dialog cannot be cancelled.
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
import android.widget.TextView;

import com.cyrivia.otc.util.Utils;
import com.ok.coin.R;

public class DialogNormal extends Dialog implements View.OnClickListener {
    /**
     * Kept so that init can inflate the layout in onCreate, after construction.
     */
    private Context context;
    private TextView tvTitle;
    private TextView tvMessage;

    private TextView btnCancel;
    private TextView btnOpen;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    public DialogNormal(@NonNull Context context) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogNormal(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogNormal(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(context);
    }

    /**
     * Runs from onCreate. setContentView must come before the window attributes and the view
     * lookups, so that the window and the views exist.
     */
    private void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_normal, null);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Multiplying before dividing keeps integer precision. On a 1080-pixel screen, 1080 * 3 =
        // 3240, then 3240 / 5 = 648; computing 3 / 5 first would give 0.
        params.width = Utils.getScreenWidth() * 3 / 5;
        window.setAttributes(params);
        // Goes through the override below, so neither the back key nor an outside touch cancels
        // the dialog.
        setCanceledOnTouchOutside(false);
        initViews(contentView);
        initListeners();
    }

    private void initListeners() {
        btnCancel.setOnClickListener(this);
        btnOpen.setOnClickListener(this);
    }

    private void initViews(View contentView) {
        tvTitle = contentView.findViewById(R.id.tvTitle);
        tvMessage = contentView.findViewById(R.id.tvMessage);

        btnOpen = contentView.findViewById(R.id.btnOpen);
        btnCancel = contentView.findViewById(R.id.btnCancel);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        setCancelable(cancel);
    }

    /**
     * The title view is made visible only here; a null or empty title leaves it as the layout set
     * it. Like the other setters, this needs onCreate to have run first, or the view field is
     * still null.
     */
    public void setTipTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
    }

    /**
     * Null or empty text is ignored, so the previous text stays; these setters cannot clear a
     * view.
     */
    public void setMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        tvMessage.setText(message);
    }

    public void setOkText(String ok) {
        if (TextUtils.isEmpty(ok)) {
            return;
        }
        btnOpen.setText(ok);
    }

    public void setCancelText(String cancel) {
        if (TextUtils.isEmpty(cancel)) {
            return;
        }
        btnCancel.setText(cancel);
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        if (listener != null) {
            super.setOnCancelListener(listener);
        }
    }

    /**
     * Each non-null call replaces the previous cancel listener.
     */
    public void setCancelClickListener(View.OnClickListener listener) {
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
                if (cancelListener != null) {
                    // The button view itself is passed on, whatever view raised the click.
                    cancelListener.onClick(btnCancel);
                }
                // Dismisses whether or not a listener is set, and only after the listener has run.
                dismiss();
                break;
            case R.id.btnOpen:
                if (okListener != null) {
                    okListener.onClick(btnOpen);
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
