package com.cyrivia.otc.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cyrivia.otc.BaseActivity;
import com.cyrivia.otc.util.LogUtil;
import com.cyrivia.otc.view.NormalTitleBar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ok.coin.R;

import java.io.IOException;

/**
 * Scans a QR code with the back camera. Every preview frame (NV21, whose first width*height bytes
 * are the luminance plane) is decoded until one holds a QR code; its text goes back to
 * WalletOptionFragment as the String extra "decode_result" with RESULT_OK.
 * The camera is held from onResume to onPause; the preview is shown once the surface exists.
 */
public class QrCodeActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private NormalTitleBar titleBar;
    private SurfaceView svPreview;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    public int initLayoutID() {
        return R.layout.activity_qr_code;
    }

    @Override
    public void getIntentOnCreate(Bundle savedInstanceState) {

    }

    @Override
    public void initViews() {
        titleBar = getViewById(R.id.titleBar);
        svPreview = getViewById(R.id.svPreview);
    }

    @Override
    public void initData() {
        titleBar.setTitle(getString(R.string.screen_scan));
    }

    @Override
    public void initListeners() {
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        svPreview.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        // No camera, or no permission for it: nothing can be scanned.
        if (camera == null) {
            showToastShort(getString(R.string.str_need_permission_camera));
            finish();
            return;
        }
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            LogUtil.i("qr preview failed " + e.getMessage());
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (data == null || camera == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        if (data.length < size.width * size.height) {
            return;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            // No QR code in this frame: wait for the next one.
            return;
        } finally {
            reader.reset();
        }
        // One result only: later frames are no longer decoded.
        camera.setPreviewCallback(null);
        Intent intent = new Intent();
        intent.putExtra("decode_result", result.getText());
        setResult(RESULT_OK, intent);
        finish();
    }
}
