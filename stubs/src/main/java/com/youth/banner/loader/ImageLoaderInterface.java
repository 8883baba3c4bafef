// Stand-in for the youth Banner 1.4 API (loader.ImageLoaderInterface), written from this app's calls.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/** Makes the view for one banner page and shows one image (any object the app passed) in it. */
public interface ImageLoaderInterface<T extends View> {
    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
