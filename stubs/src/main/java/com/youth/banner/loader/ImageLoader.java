// Stand-in for the youth Banner 1.4 API (loader.ImageLoader), written from this app's calls.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** An ImageLoaderInterface whose pages are plain ImageViews; subclasses only load the image. */
public abstract class ImageLoader implements ImageLoaderInterface<ImageView> {
    @Override
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
