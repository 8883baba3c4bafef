package com.cyrivia.otc.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Decodes and shrinks picture files.
 */
public class BitmapUtil {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Rewrites the image at path in place as a JPEG, sampled down by powers of two while it stays
     * at least MAX_SIDE x MAX_SIDE; false when the file is missing or cannot be decoded or written.
     */
    public static boolean compressImageFile(Context context, String path) {
        if (path == null || !new File(path).isFile()) return false;
        Bitmap bitmap = decodeFileBitmap(context, path, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) return false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } catch (Exception e) {
            LogUtil.i("compressImageFile failed: " + e);
            return false;
        } finally {
            bitmap.recycle();
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Decodes path, sampled down by powers of two to at least width x height; 0, 0 decodes at
     * full size. Null when it cannot be decoded.
     */
    public static Bitmap decodeFileBitmap(Context context, String path, int width, int height) {
        if (path == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
