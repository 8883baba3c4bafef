/*
 * Shows a QR code image built from a string the caller supplies, and closes when the image is
 * tapped. The layout is inflated in onCreate, so setQrStrInfo has an effect only after the dialog
 * has been shown or created. Earlier calls return without storing anything.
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
import android.widget.ImageView;

import com.cyrivia.otc.qrcode.QrUtils;
import com.cyrivia.otc.util.Utils;
import com.ok.coin.R;

public class DialogQrCode extends Dialog implements View.OnClickListener {
    private Context context;

    private String info;
    private ImageView ivQrCode;

    public DialogQrCode(@NonNull Context context) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogQrCode(@NonNull Context context, @StyleRes int themeResId) {
        super(context, R.style.transparentDialog);
        this.context = context;
    }

    public DialogQrCode(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, R.style.transparentDialog);
        this.context = context;
        // Applied after the superclass constructor, because this constructor passes the fixed
        // style instead of the cancelable flag.
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_qrcode, null);
        setContentView(contentView);
        // This class does not override the method, so the platform version applies and an outside
        // touch closes the dialog.
        setCanceledOnTouchOutside(true);
        initViews(contentView);
    }

    private void initViews(View v) {
        ivQrCode = v.findViewById(R.id.ivQrCode);
        initListener();
    }

    private void initListener() {
        ivQrCode.setOnClickListener(this);
    }

    public void setQrStrInfo(String strInfo) {
        if (TextUtils.isEmpty(strInfo)) {
            return;
        }

        // Guards against calls made before onCreate has found the image view.
        if (ivQrCode == null) {
            return;
        }
        info = strInfo;
        // The bitmap is square, with each side half the screen width: for example, 540 by 540 on a
        // 1080-pixel-wide screen.
        ivQrCode.setImageBitmap(QrUtils.createQRImage(info, Utils.getScreenWidth() / 2, Utils.getScreenWidth() / 2));
    }

    @Override
    public void onClick(View v) {
        // Only the image is registered, so any tap on it closes the dialog.
        dismiss();
    }
}
