/*
 * Static shortcuts that read strings, string arrays, drawables, colors, color state lists and
 * pixel dimensions from the app's resources, and inflate layouts, all through App.getApp().
 * Because they use the application context, any themed value or view gets the application theme,
 * not an activity's theme.
 */
package com.cyrivia.otc.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyrivia.otc.App;

public class ResourcesUtils {

    public static String getString(int resId) {
        return App.getApp().getResources().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return App.getApp().getResources().getStringArray(resId);
    }

    public static Drawable getDrawable(int resId) {
        return App.getApp().getResources().getDrawable(resId);
    }

    public static int getColor(int resId) {
        return App.getApp().getResources().getColor(resId);
    }

    public static ColorStateList getColorStateList(int resId) {
        return App.getApp().getResources().getColorStateList(resId);
    }

    /**
     * Gives the dimension in whole pixels for the current screen density.
     */
    public static int getDimen(int resId) {
        return App.getApp().getResources().getDimensionPixelSize(resId);
    }

    /**
     * No parent is passed, so the layout_ parameters on the XML root are not applied.
     */
    public static View inflate(int resId) {
        return View.inflate(App.getApp(), resId, null);
    }
}
