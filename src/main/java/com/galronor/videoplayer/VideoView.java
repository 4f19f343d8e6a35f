/*
 * A SurfaceView that owns one MediaPlayer at a time and forwards its callbacks to listeners set on
 * the view. setVideoPath replaces any previous player and prepares the new one asynchronously.
 * Until onPrepared sets mPrepared, start, pause and seekTo only record intent in
 * mStartWhenPrepared and mSeekWhenPrepared, and onPrepared then applies it. The surface callbacks
 * attach or detach the player's display whichever of the two, surface or player, arrives first.
 * release resets all per-player state so a new path starts clean.
 */
package com.galronor.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Video view over android.media.MediaPlayer. start, pause and seekTo before the media is
 * prepared are kept and applied once it is; the listeners are those of MediaPlayer.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnTimedTextListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "VideoView";

    /**
     * Display width in pixels, read once at construction and public for callers sizing the video.
     */
    public int mScreenWidth;

    private MediaPlayer mMediaPlayer;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Set only in onPrepared and cleared in release; queries and controls check it because several
     * MediaPlayer calls are illegal before preparation.
     */
    private boolean mPrepared;
    private boolean mStartWhenPrepared;
    private int mSeekWhenPrepared;
    /**
     * Index of the selected timed-text track, or -1 when none is selected; it is kept so the track
     * can be deselected later.
     */
    private int mSubTrack = -1;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private MediaPlayer.OnTimedTextListener mOnTimedTextListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        // Releasing first means a second call never leaves an older player running, and never lets
        // its pending start or seek carry over to the new one.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnTimedTextListener(this);
        mMediaPlayer.setOnErrorListener(this);
        // If the surface already exists the display is attached now; otherwise surfaceCreated
        // attaches it later.
        if (mSurfaceHolder != null)
            mMediaPlayer.setDisplay(mSurfaceHolder);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        try {
            mMediaPlayer.setDataSource(path);
            // prepareAsync returns at once and onPrepared fires later, so controls called in
            // between are deferred.
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            // A path that cannot be opened is only logged; the player never becomes prepared, so
            // getDuration keeps returning -1.
            Log.w(TAG, "Unable to open " + path, e);
        }
    }

    public void start() {
        if (mPrepared)
            mMediaPlayer.start();
        // The flag is set even when the player is already prepared; onCompletion and onError clear
        // it again.
        mStartWhenPrepared = true;
    }

    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
        mStartWhenPrepared = false;
    }

    public void seekTo(int msec) {
        if (mPrepared)
            mMediaPlayer.seekTo(msec);
        else
            mSeekWhenPrepared = msec;
    }

    public void stopPlayback() {
        // stop is only valid on a prepared player, so an unprepared one is just released.
        if (mMediaPlayer != null && mPrepared)
            mMediaPlayer.stop();
        release();
    }

    private void release() {
        if (mMediaPlayer != null)
            mMediaPlayer.release();
        mMediaPlayer = null;
        mPrepared = false;
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        mSubTrack = -1;
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    /** Length in ms, -1 until prepared. */
    public int getDuration() {
        // Example: before preparation getDuration gives -1, while getCurrentPosition gives 0.
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getVideoWidth() {
        return mPrepared ? mMediaPlayer.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return mPrepared ? mMediaPlayer.getVideoHeight() : 0;
    }

    /** Sizes the view to width x height pixels. */
    public void setVideoScale(int width, int height) {
        // Needs existing layout params, so the view must already have params from a parent or a
        // setLayoutParams call.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = width;
        lp.height = height;
        setLayoutParams(lp);
        // setFixedSize makes the surface buffer match the new size, not only the view's layout.
        getHolder().setFixedSize(width, height);
    }

    /** Shows the timed-text track with this index; -1 turns the shown one off. */
    public void setSubTrack(int track) {
        if (mMediaPlayer == null)
            return;
        try {
            if (track < 0) {
                // Deselects only when a track was selected before; a stored -1 means there is
                // nothing to undo.
                if (mSubTrack >= 0)
                    mMediaPlayer.deselectTrack(mSubTrack);
            } else {
                mMediaPlayer.selectTrack(track);
            }
            // Reached only when select or deselect did not throw, so a failed call leaves the
            // previous index recorded.
            mSubTrack = track;
        } catch (RuntimeException e) {
            Log.w(TAG, "Cannot select track " + track, e);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnTimedTextListener(MediaPlayer.OnTimedTextListener l) {
        mOnTimedTextListener = l;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // mPrepared is set before the client listener runs, so that listener can already query the
        // duration and video size.
        mPrepared = true;
        if (mSeekWhenPrepared != 0)
            mp.seekTo(mSeekWhenPrepared);
        mSeekWhenPrepared = 0;
        if (mOnPreparedListener != null)
            mOnPreparedListener.onPrepared(mp);
        // The identity check skips the start if setVideoPath swapped in a newer player meanwhile.
        // The isPlaying check avoids starting again a player the listener already started.
        if (mStartWhenPrepared && mMediaPlayer == mp && !mp.isPlaying())
            mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // After completion the view no longer counts as wanting playback.
        mStartWhenPrepared = false;
        if (mOnCompletionListener != null)
            mOnCompletionListener.onCompletion(mp);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (mOnBufferingUpdateListener != null)
            mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Without a listener the info is reported as unhandled (false).
        return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        if (mOnTimedTextListener != null)
            mOnTimedTextListener.onTimedText(mp, text);
    }

    /** Errors are logged; playback stops without reporting completion. */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.w(TAG, "Error " + what + "," + extra);
        mStartWhenPrepared = false;
        // Returning true tells MediaPlayer the error was handled, which is why onCompletion does
        // not follow.
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The display is detached when the surface goes away, so the player is not left pointing
        // at a destroyed surface.
        mSurfaceHolder = null;
        if (mMediaPlayer != null)
            mMediaPlayer.setDisplay(null);
    }
}
