package com.cyrivia.otc.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Files for captured pictures.
 */
public class FileUtil {

    /**
     * Path of a new, not yet existing jpg file in the app's picture directory.
     */
    public static String getBitmapDiskFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(context.getFilesDir(), "pictures");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }
}
