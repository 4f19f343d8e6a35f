/*
 * Wraps an ExoPlayer that has RENDERER_COUNT slots. prepare starts the RendererBuilder, and the
 * builder's result is posted back to the thread that created this object before the ExoPlayer
 * itself is prepared. ExoPlayer's callbacks arrive here: the first READY reports the video format
 * and size once, and each change of the play-when-ready and state pair is passed to the listeners
 * once. Call prepare before playback and release at the end; release also drops any builder result
 * still in flight.
 */
package com.galronor.exo_player;

import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.PlayerControl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one stream through ExoPlayer with the renderers its RendererBuilder makes, and tells its
 * listeners each change of play-when-ready or state, errors, the video size and caption cues.
 * While the renderers are being built the state is STATE_PREPARING.
 */
public class PlayerExo implements ExoPlayer.Listener {

    public interface RendererBuilder {
        // Calls onRenderers or onRenderersError, from any thread.
        void buildRenderers(PlayerExo player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    public interface InfoListener {
        void onVideoFormatEnabled(MediaFormat format);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(Map<String, Object> metadata);
    }

    /**
     * RENDERER_COUNT sizes both the ExoPlayer and every builder's array; the TYPE_ constants are
     * indexes into those arrays.
     */
    public static final int RENDERER_COUNT = 4;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_TEXT = 2;

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    /**
     * The no-argument Handler binds to the creating thread's Looper, so this object must be built
     * on a looper thread, and builder results run there.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Copy-on-write lets a listener add another listener while it is being called without breaking
     * the loop.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    /**
     * True from prepare until a builder result is handled or release runs; a result that finds it
     * false is dropped.
     */
    private boolean building;
    private boolean formatReported;
    private boolean lastReportedPlayWhenReady;
    /**
     * Starts at IDLE with play-when-ready false, so the first report happens only once either
     * value differs.
     */
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean backgrounded;
    /**
     * Holds the video track that was selected when the player went to the background.
     */
    private int videoTrackToRestore;
    private CaptionListener captionListener;
    private InternalErrorListener internalErrorListener;
    private InfoListener infoListener;

    public PlayerExo(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = new ExoPlayer(RENDERER_COUNT);
        // Registering this object routes ExoPlayer state changes and errors through
        // onPlayerStateChanged and onPlayerError.
        player.addListener(this);
        playerControl = new PlayerControl(player);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setCaptionListener(CaptionListener listener) {
        captionListener = listener;
    }

    // The stand-in reads no ID3 tags, so there is never anything to tell this listener.
    public void setMetadataListener(Id3MetadataListener listener) {
    }

    // The stand-in draws no frames, so nothing takes the surface and there is none to clear.
    public void setSurface(Surface surface) {
    }

    public void blockingClearSurface() {
    }

    public int getTrackCount(int type) {
        return player.getTrackCount(type);
    }

    public MediaFormat getTrackFormat(int type, int index) {
        return player.getTrackFormat(type, index);
    }

    // A negative index turns the track type off; for text that also clears the shown cues.
    public void setSelectedTrack(int type, int index) {
        player.setSelectedTrack(type, index);
        // Only turning text off clears the cues; choosing another text track leaves the shown cues
        // as they are.
        if (type == TYPE_TEXT && index < 0 && captionListener != null)
            captionListener.onCues(Collections.<Cue>emptyList());
    }

    // A player in the background keeps its audio and turns its video track off.
    public void setBackgrounded(boolean backgrounded) {
        // Without this check, a second background call would save TRACK_DISABLED, and the video
        // would not come back on return.
        if (this.backgrounded == backgrounded)
            return;
        this.backgrounded = backgrounded;
        if (backgrounded) {
            videoTrackToRestore = player.getSelectedTrack(TYPE_VIDEO);
            player.setSelectedTrack(TYPE_VIDEO, ExoPlayer.TRACK_DISABLED);
        } else {
            player.setSelectedTrack(TYPE_VIDEO, videoTrackToRestore);
        }
    }

    public void prepare() {
        building = true;
        // Reset so each new preparation reports its format again.
        formatReported = false;
        // Runs before the builder so listeners see PREPARING first; building must already be true
        // for that.
        maybeReportPlayerState();
        rendererBuilder.buildRenderers(this);
    }

    void onRenderers(final TrackRenderer[] renderers) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Release or an earlier result may already have cleared building.
                if (!building)
                    return;
                building = false;
                player.prepare(renderers);
            }
        });
    }

    void onRenderersError(final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!building)
                    return;
                building = false;
                // The internal listener hears first, then every listener's onError, then the
                // state, which now comes from the ExoPlayer because building is false.
                if (internalErrorListener != null)
                    internalErrorListener.onRendererInitializationError(e);
                for (Listener listener : listeners)
                    listener.onError(e);
                maybeReportPlayerState();
            }
        });
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public void release() {
        building = false;
        player.release();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    private int getPlaybackState() {
        return building ? ExoPlayer.STATE_PREPARING : player.getPlaybackState();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // Only the first READY after prepare with a video track reports; later READY states after
        // buffering do not.
        if (state == ExoPlayer.STATE_READY && !formatReported && player.getTrackCount(TYPE_VIDEO) > 0) {
            formatReported = true;
            MediaFormat format = player.getTrackFormat(TYPE_VIDEO, 0);
            if (infoListener != null)
                infoListener.onVideoFormatEnabled(format);
            // A zero or negative size is not passed on; rotation is always 0 and pixel ratio 1.
            if (format.width > 0 && format.height > 0) {
                for (Listener listener : listeners)
                    listener.onVideoSizeChanged(format.width, format.height, 0, 1f);
            }
        }
        maybeReportPlayerState();
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Playback errors reach the listeners only; the internal error listener and the state
        // report are not involved.
        for (Listener listener : listeners)
            listener.onError(e);
    }

    /**
     * Example: after prepare with play-when-ready false, the pair (false, PREPARING) differs from
     * (false, IDLE) and is sent; a repeat of the same pair is not.
     */
    private void maybeReportPlayerState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
            for (Listener listener : listeners)
                listener.onStateChanged(playWhenReady, playbackState);
        }
    }
}
