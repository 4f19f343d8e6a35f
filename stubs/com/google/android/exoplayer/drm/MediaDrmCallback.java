// Stand-in for ExoPlayer r1's MediaDrmCallback: the stand-in decrypts nothing, so it asks for no keys and the callback has no members.
package com.google.android.exoplayer.drm;

public interface MediaDrmCallback {
}
