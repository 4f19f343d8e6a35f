/*
 * Turns an HLS URL into one video renderer on a background thread. build fetches each playlist
 * with the configured User-Agent, and when a master playlist names a variant it loops to fetch
 * that one. Width and height live outside the loop, so the master's RESOLUTION reaches the final
 * renderer. Success and failure both go back through PlayerExo's onRenderers and onRenderersError,
 * which move them onto the player's handler.
 */
package com.galronor.exo_player;

import android.content.Context;

import com.google.android.exoplayer.TrackRenderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HLS (.m3u8). On its own thread it loads the playlist, follows a master playlist to its first
 * variant (whose RESOLUTION gives the video size), and gives one renderer that reads the
 * segments in order; the duration is the sum of their #EXTINF times. A live playlist is read once.
 */
public class HlsRendererBuilder implements PlayerExo.RendererBuilder {

    /**
     * find() matches the attribute anywhere in the tag: RESOLUTION=1280x720 gives width 1280 and
     * height 720.
     */
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(final PlayerExo player) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception, including a bad number in a tag, reaches onRenderersError instead
                // of ending the thread unreported.
                try {
                    player.onRenderers(build());
                } catch (Exception e) {
                    player.onRenderersError(e);
                }
            }
        }, "HlsRendererBuilder").start();
    }

    private TrackRenderer[] build() throws IOException {
        String playlistUrl = url;
        int width = -1;
        int height = -1;
        while (true) {
            List<String> segments = new ArrayList<String>();
            double seconds = 0;
            String variant = null;
            boolean streamInf = false;
            URLConnection connection = new URL(playlistUrl).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                // Reading stops at the first variant URI, so later variants are never loaded.
                for (String line = reader.readLine(); line != null && variant == null; line = reader.readLine()) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        // #EXTINF:9.5,title gives the substring 9.5,title and adds 9.5 seconds.
                        seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                    } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                        streamInf = true;
                        Matcher m = RESOLUTION.matcher(line);
                        if (m.find()) {
                            width = Integer.parseInt(m.group(1));
                            height = Integer.parseInt(m.group(2));
                        }
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        // A relative line resolves against the playlist's own URL; an absolute one
                        // stays unchanged.
                        String uri = new URL(new URL(playlistUrl), line).toString();
                        if (streamInf)
                            variant = uri;
                        else
                            segments.add(uri);
                    }
                }
            } finally {
                // Closing in finally also covers a parse failure partway through a playlist.
                reader.close();
            }
            if (variant != null) {
                playlistUrl = variant;
                continue;
            }
            // A media playlist with no segments fails through onRenderersError.
            if (segments.isEmpty())
                throw new IOException("No segments in " + playlistUrl);
            TrackRenderer[] renderers = new TrackRenderer[PlayerExo.RENDERER_COUNT];
            // The sum in seconds becomes rounded milliseconds: segments of 10, 10 and 4.5 s give
            // 24500.
            renderers[PlayerExo.TYPE_VIDEO] = new TrackRenderer(userAgent, Math.round(seconds * 1000), width, height,
                    segments.toArray(new String[segments.size()]));
            return renderers;
        }
    }
}
