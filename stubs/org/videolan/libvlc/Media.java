// Stand-in for libVLC's Media (old Android API): the location of a stream for the stand-in MediaPlayer.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        libVLC.checkAlive();
        this.uri = uri;
    }

    /** Nothing native is held here. */
    public void release() {
    }
}
