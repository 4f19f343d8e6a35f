// Stand-in for libVLC's util.HWDecoderUtil: whether a separate subtitles surface can be used.
package org.videolan.libvlc.util;

public class HWDecoderUtil {

    /**
     * Always true in this stub; libVLC derives it from the Android version.
     */
    public static final boolean HAS_SUBTITLES_SURFACE = true;
}
