// Stand-in for libVLC's util.AndroidUtil: Android version checks.
package org.videolan.libvlc.util;

import android.os.Build;

public class AndroidUtil {

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
}
