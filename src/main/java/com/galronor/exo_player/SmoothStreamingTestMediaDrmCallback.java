package com.galronor.exo_player;

import com.google.android.exoplayer.drm.MediaDrmCallback;

/**
 * The Smooth Streaming player's DRM callback. Nothing is decrypted on the stand-in, so it makes no
 * key requests.
 */
public class SmoothStreamingTestMediaDrmCallback implements MediaDrmCallback {
}
