/*
 * Builds the renderer set for a single-URL source synchronously on the caller's thread. Only the
 * video slot is filled and the other slots stay null; PlayerExo then moves the result onto its own
 * handler.
 */
package com.galronor.exo_player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Plays a plain media file or stream (mp4, ts ...) from its URI: one renderer reads it whole, of
 * unknown duration.
 */
public class ExtractorRendererBuilder implements PlayerExo.RendererBuilder {

    private final String userAgent;
    private final String url;

    public ExtractorRendererBuilder(Context context, String userAgent, Uri uri) {
        this.userAgent = userAgent;
        this.url = uri.toString();
    }

    @Override
    public void buildRenderers(PlayerExo player) {
        TrackRenderer[] renderers = new TrackRenderer[PlayerExo.RENDERER_COUNT];
        // -1, -1 is the same no-size pair that HlsRendererBuilder passes when a playlist gives no
        // RESOLUTION.
        renderers[PlayerExo.TYPE_VIDEO] = new TrackRenderer(userAgent, ExoPlayer.UNKNOWN_TIME, -1, -1, url);
        player.onRenderers(renderers);
    }
}
