// Stand-in for VolleyPlus's DiskLruBasedCache (not served on Maven Central): only its ImageCacheParams,
// which the app builds and keeps; no disk cache is run from it here.
package com.android.volley.cache;

import android.content.Context;

import java.io.File;

public class DiskLruBasedCache {

    public static class ImageCacheParams {
        public File diskCacheDir;
        public int memCacheSize;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(diskCacheDirectoryName);
        }

        // Memory cache size in KiB as a share of the largest heap.
        public void setMemCacheSizePercent(float percent) {
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
