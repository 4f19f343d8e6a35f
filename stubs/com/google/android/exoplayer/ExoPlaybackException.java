// Stand-in for ExoPlayer r1's ExoPlaybackException: the failure of a read, as its cause.
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {

    /**
     * Only the cause constructor is given here; ExoPlayer's class can also take a message.
     */
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
