/*
 * Shows a two-step release confirmation in a dialog: first a panel with an explanation and a
 * checkbox the user must tick, then a panel asking for the funds password. Views are inflated and
 * bound in onCreate, which Dialog runs on the first show. Every call to show returns to the first
 * panel with an empty password field. Callers register click listeners; the confirm listener
 * receives the password EditText so it can read the entered text, and the dialog dismisses itself
 * after either button finishes its step.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.Utils;
import com.ok.coin.R;

public class DialogTradeConfirmRelease extends Dialog implements View.OnClickListener{

    /**
     * Kept because inflating, resource lookups, toasts and the soft keyboard helpers all need it
     * after construction.
     */
    private Context context;

    private TextView tvDialogTradeTitle;
    private TextView tvDialogTradeConfirmInfo;

    private CheckBox cbDialogOption;
    private TextView tvDialogConfirmOption;

    private TextView btnOpen;
    private TextView btnCancel;
    private EditText edtPwdMoney;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    private LinearLayout llConfirm;
    private LinearLayout llMoneyPwd;

    public DialogTradeConfirmRelease(@NonNull Context context) {
        super(context,R.style.transparentDialog);
        this.context = context;
    }

    public DialogTradeConfirmRelease(@NonNull Context context, @StyleRes int themeResId) {
        super(context,R.style.transparentDialog);
        this.context = context;
    }

    public DialogTradeConfirmRelease(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(context);
    }

    /**
     * Sizes the window after setContentView so the layout params apply to the inflated content;
     * the width is computed as multiply then integer divide, e.g. 1080 * 4 / 5 = 864 pixels.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_trade_coin_release,null);
        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = Utils.getScreenWidth() * 4/5;
        dialogWindow.setAttributes(lp);

        // Goes through the override below, so this also blocks the back key, not only outside
        // touches.
        setCanceledOnTouchOutside(false);

        initViews(view);
        // Starts on the confirmation panel; the password panel is reached only through the open
        // button.
        showConfirmInfo(true);
        initListeners();
    }

    private void initListeners() {
        btnCancel.setOnClickListener(this);
        btnOpen.setOnClickListener(this);
        tvDialogConfirmOption.setOnClickListener(this);
    }

    private void initViews(View view) {
        tvDialogTradeTitle = view.findViewById(R.id.tvDialogTradeTitle);
        tvDialogTradeConfirmInfo = view.findViewById(R.id.tvDialogTradeConfirmInfo);

        cbDialogOption = view.findViewById(R.id.cbDialogOption);
        tvDialogConfirmOption = view.findViewById(R.id.tvDialogConfirmOption);
        btnOpen = view.findViewById(R.id.btnOpen);
        btnCancel = view.findViewById(R.id.btnCancel);
        edtPwdMoney = view.findViewById(R.id.edtPwdMoney);
        llConfirm = view.findViewById(R.id.llConfirm);
        llMoneyPwd = view.findViewById(R.id.llMoneyPwd);
    }

    /**
     * Exactly one of the two panels is visible at a time; onClick reads llConfirm's visibility to
     * tell which step the user is on.
     */
    private void showConfirmInfo(boolean isConfirm) {
        if (isConfirm) {
            llConfirm.setVisibility(View.VISIBLE);
            llMoneyPwd.setVisibility(View.GONE);
        } else{
            llConfirm.setVisibility(View.GONE);
            llMoneyPwd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Forwards to setCancelable, so one flag controls both touch-outside and back-key
     * cancellation.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        setCancelable(cancel);
    }

    //清空输入框
    public void resetEdtInput(){
        // The field is bound only once onCreate has run, so clearing before the first show does
        // nothing.
        if (edtPwdMoney == null) {
            return;
        }
        edtPwdMoney.setText(KeyUtil.get().getEmptyStr());
    }

    public void setTradeTitle(String coinName) {
        // Empty names are ignored and the previous title stays; a non-empty name is inserted into
        // a format string resource.
        if (TextUtils.isEmpty(coinName)) {
            return;
        }
        tvDialogTradeTitle.setText(String.format(context.getString(R.string.str_dialog_confirm_title_release),coinName));
    }

    public void setTradeConfirmInfo(String info){
        if (TextUtils.isEmpty(info)) {
            return;
        }
        tvDialogTradeConfirmInfo.setText(info);

    }

    public void setTradeConfirmOption(String confirmOption) {
        if (TextUtils.isEmpty(confirmOption)) {
            return;
        }
        tvDialogConfirmOption.setText(confirmOption);
    }

    public void setChecked(boolean isChecked){
        cbDialogOption.setChecked(isChecked);
    }

    public boolean isChecked(){
        return cbDialogOption.isChecked();
    }

    @Override
    public void show() {
        // super.show comes first because on the first call it triggers onCreate, which binds the
        // views used by the following steps.
        super.show();

        showConfirmInfo(true);
        resetEdtInput();
        Utils.hideInputSoft(context);
    }


    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener cancelListener) {
        if (cancelListener != null) {
            super.setOnCancelListener(cancelListener);
        }
    }

    /**
     * A null listener is ignored; a later non-null call replaces the current one.
     */
    public void setCancelClickListener(@NonNull View.OnClickListener cancelListener){
        if (cancelListener != null) {
            this.cancelListener = cancelListener;
        }
    }

    public void setConfirmClickListener(@NonNull View.OnClickListener okListener) {
        // Only the first non-null listener is kept; later calls leave the existing one in place.
        if (okListener != null && this.okListener == null) {
            this.okListener = okListener;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // The cancel listener runs before dismiss and receives the cancel button view.
                if (cancelListener != null) {
                    cancelListener.onClick(btnCancel);
                }
                dismiss();
                break;
            case R.id.btnOpen:
                // Step one: while the confirm panel shows, the checkbox must be ticked before
                // moving to the password panel, and the dialog stays open.
                if (llConfirm.getVisibility() != View.GONE) {
                    if (!cbDialogOption.isChecked()) {
                        Toast.makeText(context,context.getString(R.string.str_tip_receiver_pay_dialog),Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showConfirmInfo(false);
                } else{
                    // Step two: an empty password shows a hint and reopens the keyboard instead of
                    // confirming.
                    if (TextUtils.isEmpty(edtPwdMoney.getText()) || TextUtils.isEmpty(edtPwdMoney.getText().toString())) {
                        Toast.makeText(context,String.format(context.getString(R.string.str_hint_input_format),context.getString(R.string.str_password_money)),Toast.LENGTH_SHORT).show();
                        Utils.showInputSoft(context);
                        return;
                    }

                    if (okListener != null) {
                        // The listener receives the password field itself; show clears that field,
                        // so the text must be read here, before the dialog is shown again.
                        okListener.onClick(edtPwdMoney);
                        Utils.hideInputSoft(context);
                    }

                    dismiss();
                }

                break;
            case R.id.tvDialogConfirmOption:
                if (cbDialogOption.isChecked()) {
                    cbDialogOption.setSelected(false);
                } else {
                    cbDialogOption.setSelected(true);
                }
                break;

            default:
                break;
        }
    }
}
