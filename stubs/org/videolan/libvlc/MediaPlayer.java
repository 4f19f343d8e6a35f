// Stand-in for libVLC's MediaPlayer (old Android API): no decoding; it reads the media's URL on a thread and reports events from the read.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class MediaPlayer {

    public static class Event {
        public static final int Opening = 0x102;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int PositionChanged = 0x10c;
        public static final int Vout = 0x112;

        /**
         * Only the type is carried here, while libVLC's events also hold the new time or position,
         * so listeners of this stub must call getTime or getPosition instead.
         */
        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private EventListener listener;
    private Media media;
    private volatile Reader reader;
    private volatile boolean paused;
    private volatile long length;
    private long time;
    private long since = -1; // uptime when the clock last started, -1 while it holds
    private int spuTrack = -1;

    public MediaPlayer(LibVLC libVLC) {
        libVLC.checkAlive();
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
        length = 0;
    }

    public void play() {
        if (reader != null) {
            if (paused) {
                paused = false;
                since = SystemClock.uptimeMillis();
                synchronized (reader) {
                    reader.notifyAll();
                }
                post(null, Event.Playing);
            }
            return;
        }
        time = 0;
        since = SystemClock.uptimeMillis();
        paused = false;
        reader = new Reader(media.uri);
        post(null, Event.Opening);
        reader.start();
    }

    public void pause() {
        if (reader == null || paused)
            return;
        paused = true;
        holdClock();
        post(null, Event.Paused);
    }

    public void stop() {
        Reader r = reader;
        if (r == null)
            return;
        reader = null;
        paused = false;
        synchronized (r) {
            r.notifyAll();
        }
        time = 0;
        since = -1;
        post(null, Event.Stopped);
    }

    /** Frees the player: its read stops and no event follows. */
    public void release() {
        listener = null;
        stop();
    }

    public boolean isPlaying() {
        return reader != null && !paused;
    }

    public long getTime() {
        return since < 0 ? time : time + SystemClock.uptimeMillis() - since;
    }

    /**
     * Only the clock moves here, and the read carries on, while libVLC seeks the media.
     */
    public void setTime(long time) {
        this.time = time;
        if (since >= 0)
            since = SystemClock.uptimeMillis();
    }

    /** 0 while unknown: only a stream that sends X-Content-Duration (seconds) has one. */
    public long getLength() {
        return length;
    }

    public float getPosition() {
        return length > 0 ? (float) getTime() / length : 0f;
    }

    /**
     * Ignored while the length is unknown, and otherwise it too moves only the clock, while libVLC
     * seeks to the given fraction.
     */
    public void setPosition(float position) {
        if (length > 0)
            setTime((long) (position * length));
    }

    /** Nothing is decoded, so there are no embedded subtitle tracks. */
    public int getSpuTracksCount() {
        return 0;
    }

    public TrackDescription[] getSpuTracks() {
        return new TrackDescription[0];
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    /**
     * Any index is stored and reported as set here, even with no tracks, while libVLC's call fails
     * for a track that does not exist.
     */
    public boolean setSpuTrack(int index) {
        spuTrack = index;
        return true;
    }

    private void holdClock() {
        time = getTime();
        since = -1;
    }

    /** Delivers an event on the main looper; one from a reader that is no longer current is dropped. */
    private void post(final Reader from, final int type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (from != null && from != reader)
                    return;
                if (type == Event.EndReached || type == Event.EncounteredError) {
                    reader = null;
                    paused = false;
                    holdClock();
                }
                if (listener != null)
                    listener.onEvent(new Event(type));
            }
        });
    }

    private class Reader extends Thread {
        private final Uri uri;

        Reader(Uri uri) {
            this.uri = uri;
            setDaemon(true);
        }

        @Override
        public void run() {
            int end = Event.EndReached;
            InputStream in = null;
            try {
                URLConnection connection = new URL(uri.toString()).openConnection();
                in = connection.getInputStream();
                String duration = connection.getHeaderField("X-Content-Duration");
                if (duration != null)
                    length = (long) (Float.parseFloat(duration) * 1000);
                post(this, Event.Playing);
                byte[] buffer = new byte[16384];
                long nextTick = 0;
                while (reader == this && in.read(buffer) >= 0) {
                    synchronized (this) {
                        while (paused && reader == this)
                            wait();
                    }
                    long now = SystemClock.uptimeMillis();
                    if (now >= nextTick) {
                        nextTick = now + 1000;
                        post(this, Event.TimeChanged);
                        post(this, Event.PositionChanged);
                    }
                }
            } catch (Exception e) {
                end = Event.EncounteredError;
            }
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {
                // the stream is given up anyway
            }
            post(this, end);
        }
    }

    /**
     * No onNewLayout call is ever made here, since nothing is decoded, while libVLC reports each
     * video size through it.
     */
    private class Vout implements IVLCVout {
        private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
        private SurfaceView videoView;
        private SurfaceView subtitlesView;

        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
            videoView = videoSurfaceView;
        }

        @Override
        public void setSubtitlesView(SurfaceView subtitlesSurfaceView) {
            subtitlesView = subtitlesSurfaceView;
        }

        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback))
                callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void attachViews() {
            for (Callback callback : new ArrayList<Callback>(callbacks))
                callback.onSurfacesCreated(this);
        }

        @Override
        public void detachViews() {
            for (Callback callback : new ArrayList<Callback>(callbacks))
                callback.onSurfacesDestroyed(this);
            videoView = null;
            subtitlesView = null;
        }
    }
}
