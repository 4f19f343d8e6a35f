/*
 * Builds a player for a DASH manifest URL by parsing the string into a Uri and reading it exactly
 * as ExtractorRendererBuilder reads a plain media file.
 */
package com.galronor.exo_player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * DASH (.mpd). The stand-in splits no manifest into segments and decrypts nothing, so the
 * manifest itself is read as the stream and the DRM callback is never asked.
 */
public class DashRendererBuilder extends ExtractorRendererBuilder {

    public DashRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        super(context, userAgent, Uri.parse(url));
    }
}
