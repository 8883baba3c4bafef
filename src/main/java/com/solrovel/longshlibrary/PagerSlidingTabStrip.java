package com.solrovel.longshlibrary;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * Tab strip view type; the app only declares a field of it and uses TabLayout instead.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    public PagerSlidingTabStrip(Context context) {
        super(context);
    }
}
