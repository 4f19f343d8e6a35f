// Stand-in for ExoPlayer r1's TrackRenderer with its sample source: no decoding; it opens its URLs one after another and reads their bytes.
package com.google.android.exoplayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class TrackRenderer {

    private final String userAgent;
    private final long durationMs;
    private final int width;
    private final int height;
    private final String[] urls;
    private final byte[] buffer = new byte[16 * 1024];
    private InputStream in;
    private volatile MediaFormat format;
    private volatile int current;
    private volatile long length;
    private volatile long loaded;

    // durationMs may be ExoPlayer.UNKNOWN_TIME, width and height -1 when not known.
    public TrackRenderer(String userAgent, long durationMs, int width, int height, String... urls) {
        this.userAgent = userAgent;
        this.durationMs = durationMs;
        this.width = width;
        this.height = height;
        this.urls = urls;
    }

    // Once open, the stream is one track with the content type the server gives.
    void open() throws IOException {
        URLConnection connection = new URL(urls[current]).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        in = connection.getInputStream();
        length = connection.getContentLengthLong();
        loaded = 0;
        if (format == null)
            format = new MediaFormat(null, connection.getContentType(), null, width, height);
    }

    // False once the last URL has been read to its end.
    boolean read() throws IOException {
        int count = in.read(buffer);
        if (count >= 0) {
            loaded += count;
            return true;
        }
        in.close();
        if (current + 1 == urls.length)
            return false;
        current++;
        open();
        return true;
    }

    void close() {
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
            // Nothing more to read either way.
        }
    }

    /**
     * In milliseconds here, while ExoPlayer's renderers give durations in microseconds.
     */
    long getDurationMs() {
        return durationMs;
    }

    // Whole URLs read count in full; the current one by its content length, when given.
    int getBufferedPercentage() {
        long part = length > 0 ? loaded * 100 / length : 0;
        return (int) ((current * 100 + part) / urls.length);
    }

    int getTrackCount() {
        return format == null ? 0 : 1;
    }

    /**
     * Any index gives the same format here, while ExoPlayer's renderer indexes its own list of
     * tracks.
     */
    MediaFormat getFormat(int track) {
        return format;
    }
}
