// Stand-in for the me.nereo multi_image_selector 1.2 API (MultiImageSelector), written from this app's calls.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Collects the picker options and starts MultiImageSelectorActivity for a result. */
public class MultiImageSelector {
    private boolean showCamera = true;
    private int count = 9;
    private boolean multi = true;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        showCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        this.count = count;
        return this;
    }

    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    /**
     * The picker starts here without any storage permission check, whereas the library shows a
     * toast instead when that permission is missing.
     */
    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, multi);
        activity.startActivityForResult(intent, requestCode);
    }
}
