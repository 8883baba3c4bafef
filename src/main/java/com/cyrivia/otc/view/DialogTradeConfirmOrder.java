/*
 * Shows a trade's title, price, amount, number and a tip, with OK and cancel buttons. The layout
 * is inflated in onCreate, so the setters need the dialog to have been shown or created first. By
 * default, both buttons reach onClick, which only dismisses. setConfirmClickListener and
 * setCancelClickListener replace that handler on the button itself. A click then runs only the
 * caller's listener, and the dialog closes only if that listener closes it. The window is four
 * fifths of the screen wide.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.util.Utils;
import com.ok.coin.R;

public class DialogTradeConfirmOrder extends Dialog implements View.OnClickListener {
    private Context context;

    private TextView tvDialogTradeTitle;
    private TextView tvDialogTradePrice;
    private TextView tvDialogTradeMoney;
    private TextView tvDialogTradeNumber;
    private TextView tvDialogTradeTip;

    private TextView tvDialogLabelTradePrice;
    private TextView tvDialogLabelTradeMoney;
    private TextView tvDialogLabelTradeNumber;

    private TextView btnDialogOk;
    private TextView btnDialogCancel;
    public DialogTradeConfirmOrder(@NonNull Context context) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogTradeConfirmOrder(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogTradeConfirmOrder(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(context);
    }

    private void init(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_confirm_trade_order, null);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // On a 1080-pixel screen, 1080 * 4 / 5 = 864 pixels; multiplying first avoids the integer
        // division 4 / 5 giving 0.
        params.width = Utils.getScreenWidth() * 4 / 5;
        window.setAttributes(params);
        // A few steps later, initListeners calls setCanceledOnTouchOutside(true) and replaces this
        // value, so the dialog ends up cancelable.
        setCanceledOnTouchOutside(false);
        initViews(contentView);
        initListeners();
    }

    private void initListeners() {
        btnDialogOk.setOnClickListener(this);
        btnDialogCancel.setOnClickListener(this);
        // Runs after the false set in init, so this later value is the one that holds; through the
        // override, it only calls setCancelable(true).
        setCanceledOnTouchOutside(true);

        // Only logs; it does not touch the views or any listener.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.i("---dismiss---");
            }
        });
    }

    private void initViews(View contentView) {
        tvDialogTradeTitle = contentView.findViewById(R.id.tvDialogTradeTitle);
        tvDialogTradePrice = contentView.findViewById(R.id.tvDialogTradePrice);
        tvDialogTradeMoney = contentView.findViewById(R.id.tvDialogTradeMoney);
        tvDialogTradeNumber = contentView.findViewById(R.id.tvDialogTradeNumber);
        tvDialogTradeTip = contentView.findViewById(R.id.tvDialogTradeTip);

        btnDialogOk = contentView.findViewById(R.id.btnDialogOk);
        btnDialogCancel = contentView.findViewById(R.id.btnDialogCancel);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        setCancelable(cancel);
    }

    public void setTradeTitle(String title) {
        // Null or empty values are ignored here and in the setters below, so the old text stays.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        tvDialogTradeTitle.setText(title);
    }

    public void setTradePrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return;
        }
        tvDialogTradePrice.setText(price);
    }

    public void setTradeMoney(String money) {
        if (TextUtils.isEmpty(money)) {
            return;
        }
        tvDialogTradeMoney.setText(money);
    }

    public void setTradeNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        tvDialogTradeNumber.setText(number);
    }

    public void setTradeTip(String tip) {
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        tvDialogTradeTip.setText(tip);
    }

    @Override
    public void setOnCancelListener(@Nullable OnCancelListener listener) {
        // A null listener is ignored, so a cancel listener that has been set cannot be removed.
        if (listener != null) {
            super.setOnCancelListener(listener);
        }
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        if (listener != null) {
            // Replaces this class as the button's click handler, so onClick no longer runs for
            // that button. Call this after onCreate, once the button exists.
            btnDialogCancel.setOnClickListener(listener);
        }
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        if (listener != null) {
            btnDialogOk.setOnClickListener(listener);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button still registered with this class only closes the dialog.
        dismiss();
    }
}
