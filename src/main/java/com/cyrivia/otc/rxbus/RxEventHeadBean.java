package com.cyrivia.otc.rxbus;

import android.net.Uri;

/**
 * RxBus event carrying the edited head image (code RxBusCode.RX_BUS_CODE_HEAD_IMAGE_URI).
 */
public class RxEventHeadBean {
    private Uri uri;

    public RxEventHeadBean(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
