// Stand-in for ExoPlayer r1's ExoPlayer (an interface there): no decoding; a thread opens and reads the stream renderer's URLs and the states follow the read.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer {

    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    public static final int TRACK_DISABLED = -1;
    public static final long UNKNOWN_TIME = -1;

    /**
     * Has no onPlayWhenReadyCommitted, which ExoPlayer's Listener also declares.
     */
    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }

    private final Handler eventHandler = new Handler();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final int[] selectedTracks;
    private TrackRenderer[] renderers;
    private TrackRenderer source;
    private volatile boolean playWhenReady;
    private volatile boolean released;
    private int state = STATE_IDLE;
    private long positionMs;
    private long clockStartMs;

    public ExoPlayer(int rendererCount) {
        selectedTracks = new int[rendererCount];
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    // The first renderer is the stream: it feeds all tracks, so it is the one read.
    public void prepare(TrackRenderer... renderers) {
        this.renderers = renderers;
        for (TrackRenderer renderer : renderers) {
            if (renderer != null && source == null)
                source = renderer;
        }
        setState(STATE_PREPARING);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                load();
            }
        }, "ExoPlayer:Loader");
        thread.setDaemon(true);
        thread.start();
    }

    // Connecting is PREPARING, the open stream BUFFERING, its first bytes READY; while paused the
    // read waits, and the end of the last URL is ENDED.
    private void load() {
        try {
            source.open();
            post(STATE_BUFFERING, null);
            boolean more = source.read();
            if (more)
                post(STATE_READY, null);
            while (more && !released) {
                synchronized (this) {
                    while (!playWhenReady && !released)
                        wait();
                }
                if (!released)
                    more = source.read();
            }
            if (!more)
                post(STATE_ENDED, null);
        } catch (IOException e) {
            post(STATE_IDLE, e);
        } catch (InterruptedException e) {
            // Ends the read.
        } finally {
            source.close();
        }
    }

    private void post(final int newState, final IOException error) {
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (released)
                    return;
                if (error != null) {
                    for (Listener listener : listeners)
                        listener.onPlayerError(new ExoPlaybackException(error));
                }
                setState(newState);
            }
        });
    }

    private void setState(int newState) {
        syncClock();
        state = newState;
        for (Listener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, state);
    }

    private boolean clockRunning() {
        return playWhenReady && state == STATE_READY;
    }

    private void syncClock() {
        long now = SystemClock.elapsedRealtime();
        if (clockRunning())
            positionMs += now - clockStartMs;
        clockStartMs = now;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady)
            return;
        syncClock();
        synchronized (this) {
            this.playWhenReady = playWhenReady;
            notifyAll();
        }
        for (Listener listener : listeners)
            listener.onPlayerStateChanged(playWhenReady, state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /**
     * Only the position clock moves here, and the read goes on where it was, while ExoPlayer's
     * seekTo moves the media itself to the new time.
     */
    public void seekTo(long positionMs) {
        syncClock();
        this.positionMs = positionMs;
    }

    /**
     * Counted by the wall clock while playWhenReady is set and the state is READY, not taken from
     * rendered media as in ExoPlayer.
     */
    public long getCurrentPosition() {
        return clockRunning() ? positionMs + SystemClock.elapsedRealtime() - clockStartMs : positionMs;
    }

    public long getDuration() {
        return source == null ? UNKNOWN_TIME : source.getDurationMs();
    }

    public int getBufferedPercentage() {
        return source == null ? 0 : source.getBufferedPercentage();
    }

    public int getTrackCount(int renderer) {
        return renderers == null || renderers[renderer] == null ? 0 : renderers[renderer].getTrackCount();
    }

    public MediaFormat getTrackFormat(int renderer, int track) {
        return renderers[renderer].getFormat(track);
    }

    /**
     * Only stored here: no track is switched, unlike ExoPlayer, which enables the chosen track.
     */
    public void setSelectedTrack(int renderer, int track) {
        selectedTracks[renderer] = track;
    }

    public int getSelectedTrack(int renderer) {
        return selectedTracks[renderer];
    }

    // The loading thread closes the stream itself once it sees the release.
    public void release() {
        synchronized (this) {
            released = true;
            notifyAll();
        }
    }
}
