/*
 * Builds a player for a Smooth Streaming manifest URL by parsing it into a Uri and reading it the
 * same way ExtractorRendererBuilder reads a single media file.
 */
package com.galronor.exo_player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * Smooth Streaming (.ism). As for DASH, the stand-in reads the manifest itself as the stream and
 * never asks the DRM callback.
 */
public class SmoothStreamingRendererBuilder extends ExtractorRendererBuilder {

    public SmoothStreamingRendererBuilder(Context context, String userAgent, String url, MediaDrmCallback drmCallback) {
        super(context, userAgent, Uri.parse(url));
    }
}
