/*
 * Writes one debug or error log line per player event and stamps most of them with the seconds
 * since startSession. One instance serves as the player's Listener, InfoListener and
 * InternalErrorListener at once. startSession must run first, because it sets the time base that
 * getSessionTime subtracts.
 */
package com.galronor.exo_player;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.MediaFormat;

/**
 * Logs a player's session: states, errors, the video format and size, each with the seconds since
 * startSession.
 */
public class EventLogger implements PlayerExo.Listener, PlayerExo.InfoListener, PlayerExo.InternalErrorListener {

    private static final String TAG = "EventLogger";
    private static final String[] STATES = { "?", "IDLE", "PREPARING", "BUFFERING", "READY", "ENDED" };

    /**
     * Zero until startSession runs, so stamps logged before then count from device boot.
     */
    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTime() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {
        // The state value indexes STATES directly, so 4 logs READY and 0 logs ?.
        Log.d(TAG, "state [" + getSessionTime() + ", " + playWhenReady + ", " + STATES[state] + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTime() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onVideoFormatEnabled(MediaFormat format) {
        Log.d(TAG, "videoFormat [" + getSessionTime() + ", " + format.mimeType + "]");
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e(TAG, "rendererInitError [" + getSessionTime() + "]", e);
    }

    private String getSessionTime() {
        // Elapsed milliseconds over 1000, with two decimals in the default locale: 1500 ms gives
        // 1.50.
        return String.format("%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }
}
