/*
 * Resolves a Uri to a file path. Document Uris from the external storage, downloads and media
 * providers each get their own handling, and every other Uri goes to FileUtils.
 */
package com.cyrivia.otc.util;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Maps a gallery Uri (document, media or file) to a file path.
 */
public class GalleryUtil {

    /**
     * The file path of uri, or "" when it cannot be resolved.
     */
    public static String uriConvertPath(Context context, Uri uri) {
        if (context == null || uri == null) return "";
        String path = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // "primary:DCIM/a.jpg" becomes the external storage root plus "/DCIM/a.jpg"; other
                // volumes leave path null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    path = FileUtils.queryData(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
                } catch (NumberFormatException e) {
                    // A non-numeric id such as "raw:/x/y.jpg" is used directly as "/x/y.jpg"; any
                    // other form gives null.
                    path = split.length > 1 && "raw".equals(split[0]) ? split[1] : null;
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // "image:42" queries the images table for _id 42; any first part other than video
                // or audio also maps to images.
                path = FileUtils.queryData(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else {
            path = FileUtils.getRealFilePathFromUri(context, uri);
        }
        return path == null ? "" : path;
    }
}
