package com.cyrivia.otc.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Directory and Uri-to-path helpers.
 */
public class FileUtils {

    /**
     * Creates dirPath if it does not exist and returns it.
     */
    public static String checkDirPath(String dirPath) {
        if (dirPath != null) new File(dirPath).mkdirs();
        return dirPath;
    }

    /**
     * The file path behind a file:// Uri or a media content:// Uri; null if there is none.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) return null;
        return queryData(context, uri, null, null);
    }

    static String queryData(Context context, Uri uri, String selection, String[] args) {
        String data = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) data = cursor.getString(index);
            }
        } catch (Exception e) {
            LogUtil.i("queryData failed: " + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return data;
    }
}
