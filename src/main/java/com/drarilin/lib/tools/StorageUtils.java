/*
 * Picks a cache directory, preferring the app's cache on external storage and falling back to the
 * internal one.
 */
package com.drarilin.lib.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    /** The external cache directory when external storage is mounted, else the internal one. */
    public static File getIdealCacheDirectory(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalCacheDir can return null even while storage is mounted, and the internal
            // cache is used then too.
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                return dir;
            }
        }
        return context.getCacheDir();
    }
}
