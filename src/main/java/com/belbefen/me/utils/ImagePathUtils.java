package com.belbefen.me.utils;

import android.content.Context;
import android.net.Uri;

public class ImagePathUtils {

    /** A local file path for a picked image Uri; see FileUtils.getPath. */
    public static String getFilePath(Context context, Uri uri) {
        return FileUtils.getPath(context, uri);
    }
}
