// Stand-in for ExoPlayer r1's MediaFormat: a track's format as far as the stand-in knows it (width and height -1 when unknown).
package com.google.android.exoplayer;

public class MediaFormat {

    public final String trackId;
    public final String mimeType;
    public final String language;
    public final int width;
    public final int height;

    /**
     * Holds only five of ExoPlayer's fields here; there is no bitrate, duration or sample rate.
     */
    public MediaFormat(String trackId, String mimeType, String language, int width, int height) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.language = language;
        this.width = width;
        this.height = height;
    }
}
