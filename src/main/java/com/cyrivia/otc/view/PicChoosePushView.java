/*
 * Shows a bottom popup with album, camera and cancel buttons for picking a picture. generateView
 * inflates the layout and routes all three buttons to onClick. For album or camera, onClick hands
 * a new, empty Intent to the registered PhotoClickListener and then closes the popup. With no
 * listener set, every button just closes it.
 */
package com.cyrivia.otc.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ok.coin.R;

/**
 * 图片推出底部控件
 */
public class PicChoosePushView extends PushBottomWindow
        implements View.OnClickListener, PopupWindow.OnDismissListener {
    private PhotoClickListener photoClickListener;
    private TextView tvAlbum;
    private TextView tvCamera;
    private TextView tvCancel;

    public PicChoosePushView(Context context) {
        super(context);
    }

    public PicChoosePushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicChoosePushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View generateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_item_push_bottom, null);
        // Set before returning so the superclass sizes the popup to its content.
        isMatchHeight = false;
        tvAlbum = view.findViewById(R.id.tvAlbum);
        tvCamera = view.findViewById(R.id.tvCamera);
        tvCancel = view.findViewById(R.id.tvCancel);
        tvAlbum.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onClick(View v) {
        // A fresh Intent is made on every click and passed to the listener, which decides what to
        // put in it.
        Intent intentPic = new Intent();
        switch (v.getId()) {
            case R.id.tvAlbum:
                if (photoClickListener != null) {
                    photoClickListener.openAlbum(intentPic);
                }
                // The popup closes after the listener call whether or not a listener is set.
                dismiss();
                break;

            case R.id.tvCamera:
                if (photoClickListener != null) {
                    photoClickListener.openCamera(intentPic);
                }
                dismiss();
                break;

            case R.id.tvCancel:
                dismiss();
                break;

            default:
                break;
        }
    }


    /**
     * After this call, album and camera clicks only close the popup.
     */
    public void removePhotoClickListener() {
        if (photoClickListener != null) {
            setPhotoClickListener(null);
            photoClickListener = null;
        }
    }

    public PhotoClickListener getPhotoClickListener() {
        return photoClickListener;
    }

    public void setPhotoClickListener(PhotoClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    /**
     * 拍照/相册
     */
    public interface PhotoClickListener {
        /**
         * Each method receives the empty Intent created in onClick.
         */
        void openAlbum(Intent intentPic);

        void openCamera(Intent intentPic);
    }
}
