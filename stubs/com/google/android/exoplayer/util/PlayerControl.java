// Stand-in for ExoPlayer r1's PlayerControl: start, pause, seek and isPlaying over an ExoPlayer.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

public class PlayerControl {

    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    // Playing means wanting to play, also while the stream is still buffering.
    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }

    /**
     * Passes the time on unclamped, while ExoPlayer's version keeps it between 0 and the duration,
     * or uses 0 when the duration is unknown.
     */
    public void seekTo(int timeMillis) {
        exoPlayer.seekTo(timeMillis);
    }
}
