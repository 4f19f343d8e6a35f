/*
 * A MediaDrmCallback for the DASH player, constructed from a content id and a provider string.
 */
package com.galronor.exo_player;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * The DASH player's DRM callback for a content id and provider. Nothing is decrypted on the
 * stand-in, so no key request is ever made with them.
 */
public class WidevineTestMediaDrmCallback implements MediaDrmCallback {

    public WidevineTestMediaDrmCallback(String contentId, String provider) {
    }
}
