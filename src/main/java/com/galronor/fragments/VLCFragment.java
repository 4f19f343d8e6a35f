/*
 * Plays a stream URL into a SurfaceView with LibVLC. The player is rebuilt in each onResume and
 * freed in onPause and onDestroy. LibVLC, the player and the progress bar are static so that
 * playNewMedia can swap the stream from outside without a fragment reference. Player events drive
 * BufferHandler. Playing starts channel checks every 2 s for P2P streams and a product request
 * repeated every 5 minutes, while an error or an outside stop moves playback to the host
 * activity's next link. setSize stretches the surface to the parent container whenever the native
 * layout or the configuration changes.
 */
package com.galronor.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.entity.ChannelRange;
import com.drarilin.lib.request.MyProductRequest;
import com.drarilin.lib.request.local.ChannelCheckRequest;
import com.drarilin.lib.tools.Log;
import com.galronor.R;
import com.galronor.activities.LiveActivityVlc;
import com.galronor.application.TvApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * IVLCVout.Callback supplies the video size through onNewLayout, and HardwareAccelerationError
 * lets the fragment tear the player down when decoding fails.
 */
public class VLCFragment extends Fragment implements IVLCVout.Callback, LibVLC.HardwareAccelerationError {
    public final static String TAG = "LibVLCAndroidSample/VideoActivity";

    public final static String LOCATION = "com.compdigitec.libvlcandroidsample.VideoActivity.location";
    private static final String URL = "url";
    private static final String FULL_SCREEN = "full_screen";
    /**
     * Message code for switching to the next link. It must stay distinct from BUFFER_CHANGED (100)
     * and CHECK_PRODUCTS (101), since all three share one handler.
     */
    private static final int CHANGE_CHANNEL = 102;

    // display surface
    private SurfaceHolder holder;
    /**
     * Static so that playNewMedia can show it; it points at the bar of the most recently created
     * view.
     */
    static ProgressBar pb;
    private SurfaceView mSurface;
    // media player
    private static LibVLC libvlc;
    /**
     * Set by createPlayer and read by playNewMedia and getMediaPlayer without a fragment instance.
     */
    private static MediaPlayer mMediaPlayer = null;
    private int mVideoWidth;
    private int mVideoHeight;
    private String mFilePath;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the fragment. It holds the fragment only weakly.
     */
    BufferHandler buffHandler = new BufferHandler(this);

    private final static int VideoSizeChanged = -1;
    private static final int BUFFER_CHANGED = 100;
    private static final int CHECK_PRODUCTS = 101;
    /**
     * Last measured parent size, applied to both the surface buffer and the layout params in
     * setSize.
     */
    private int wContainer, hContainer;
    private boolean full;
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
    LiveActivityVlc vlcActivity;
    /**
     * Both are rewritten by setP2p for every URL played, so polling always uses the id of the
     * current stream.
     */
    private static String p2p_id;
    private static boolean is_p2p = false;
    /**
     * Reset in onCreate and on each Playing event; it is only read in the Stopped log line.
     */
    private int counter = 0;
    private boolean debug = false;
    private TvApplication app;


    /**
     * The URL and flag travel in the arguments Bundle, so they survive re-creation by the
     * framework; onCreate reads them back.
     */
    public static VLCFragment newInstance(String url, boolean full){
        VLCFragment vlcf = new VLCFragment();
        Bundle args = new Bundle();
        args.putString(URL,url);
        args.putBoolean(FULL_SCREEN,full);
        vlcf.setArguments(args);
        return vlcf;
    }

    /**
     * Swaps the media on the existing static player without rebuilding LibVLC, so createPlayer
     * must already have run. The P2P state is updated first so that the next Playing event polls
     * the new id.
     */
    public static void playNewMedia(String url) {
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }
        setP2p(url);

        Uri myUri = Uri.parse(url);
        // Any Stopped event raised here schedules a link switch in 3 s. The new media's Playing
        // event removes that pending switch.
        mMediaPlayer.stop();

        Media m = new Media(libvlc, myUri);

        mMediaPlayer.setMedia(m);
        mMediaPlayer.play();
    }


    public static MediaPlayer getMediaPlayer(){
        return mMediaPlayer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only instances made through newInstance carry arguments; otherwise mFilePath stays null.
        if (getArguments() != null){
            counter = 0;
            mFilePath = getArguments().getString(URL);
            full = getArguments().getBoolean(FULL_SCREEN);
            setP2p(mFilePath);
        }

    }

    /** A stream of the local P2P endpoint is polled by its id while it plays; set for every stream played. */
    private static void setP2p(String url) {
        is_p2p = url.contains("http://"+ForceConstant.ForceP2pIp+":"+ForceConstant.ForceP2pPort+"/");
        if (is_p2p){
            // The dot is escaped because split takes a regular expression, where an unescaped dot
            // matches any character.
            String[] eq = (url.replace("http://"+ForceConstant.ForceP2pIp+":"+ForceConstant.ForceP2pPort+"/","")).split("\\.");
            p2p_id = eq[0];
            if (ForceApplication.debug) Log.d("VLC fragment", " channel id in vlc arrived as:"+p2p_id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vlc, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The cast requires a LiveActivityVlc host. BufferHandler reads its selected_channel and
        // current_link and calls its play_channel.
        vlcActivity = ((LiveActivityVlc) getActivity());
        app = TvApplication.getApplication();
        Log.d(this.getClass().getSimpleName(), "Playing back " + mFilePath);
        mSurface = (SurfaceView) v.findViewById(R.id.surface);
        holder = mSurface.getHolder();
        pb = (ProgressBar) v.findViewById(R.id.pb_live);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Always restarts from mFilePath, the URL given at creation, not from a URL later passed
        // to playNewMedia.
        createPlayer(mFilePath);
    }

    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // releasePlayer returns at once when libvlc is already null, so this call after onPause
        // does nothing.
        releasePlayer();
    }

    /**
     * Used to set size for SurfaceView
     *
     * @param width
     * @param height
     */
    private void setSize(int width, int height) {
        // The size is stored before the checks so that onConfigurationChanged can reapply it. A
        // product of 0 or 1 (no layout yet, or reset by releasePlayer) stops here.
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1)
            return;

        if (holder == null || mSurface == null)
            return;

        // get screen size
        int w = getView().getWidth();
        int h = getView().getHeight();

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        View container = (View) getView().getParent();
        // The buffer and layout take the parent's measured size, so the surface fills the
        // container. Measured sizes are 0 before the parent's first measure pass.
        wContainer = container.getMeasuredWidth();
        hContainer = container.getMeasuredHeight();
        holder.setFixedSize(wContainer, hContainer);
        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = wContainer;
        lp.height = hContainer;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    /**
     * Any previous player is released first, so repeated calls never stack LibVLC instances. An
     * exception here is shown only as a toast, with no retry.
     */
    private void createPlayer(String media) {
        Uri myUri = Uri.parse(media);
        releasePlayer();
        try {
            if (media.length() > 0) {
                if (ForceApplication.debug) {
                    Toast toast = Toast.makeText(getActivity(), media, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                }

            }
            // Create LibVLC
            ArrayList<String> options = new ArrayList<String>();
            options.add("--aout=opensles");
            options.add("--audio-time-stretch"); // time stretching
            // Verbose native logging needs both the global debug flag and the local debug field,
            // which is declared false.
            if (ForceApplication.debug && debug) options.add("-vvv");

            libvlc = new LibVLC(options);

            libvlc.setOnHardwareAccelerationError(this);

            // the holder is dropped when the player is released
            if (holder == null) {
                holder = mSurface.getHolder();
            }
            holder.setKeepScreenOn(true);
            // Create media player
            mMediaPlayer = new MediaPlayer(libvlc);
            // The listener is reattached on every build because releasePlayer clears it.
            mMediaPlayer.setEventListener(mPlayerListener);

            // Set up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            vout.addCallback(this);
            // The callback is registered before attachViews so that layout changes from the new
            // output reach onNewLayout.
            vout.attachViews();

            Media m = new Media(libvlc, myUri);
            mMediaPlayer.setMedia(m);
            mMediaPlayer.play();

            // The bar stays visible until the listener's Playing case hides it.
            if (pb != null) {
                pb.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops playback, detaches video output and frees the player and LibVLC. Sizes are reset to 0
     * so setSize does nothing until a new layout arrives. This stop is the app's own: its Stopped
     * event is not heard, and no link switch or polling stays queued.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;
        mMediaPlayer.setEventListener(null);
        mMediaPlayer.stop();
        buffHandler.removeCallbacksAndMessages(null);
        IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        // With the holder null, setSize returns early until createPlayer fetches it again.
        holder = null;
        mMediaPlayer.release();
        libvlc.release();
        // A null libvlc is the released marker checked at the top of this method.
        libvlc = null;

        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * Tracker for player events
     * */
    private class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VLCFragment> mOwner;

        public MyPlayerListener(VLCFragment owner) {
            mOwner = new WeakReference<VLCFragment>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            VLCFragment fragment = mOwner.get();

            switch(event.type) {
                case MediaPlayer.Event.EndReached:
                    Log.d(this.getClass().getSimpleName(), "MediaPlayerEndReached");
                    // Once the stream ends, both polling loops stop; the player stays for the next zap.
                    buffHandler.removeMessages(BUFFER_CHANGED);
                    buffHandler.removeMessages(CHECK_PRODUCTS);

                    break;
                case MediaPlayer.Event.Playing:
                    // Playing cancels any pending link switch, so a stop that recovers within 3 s
                    // keeps the current link. It then starts both polling loops immediately.
                    counter = 0;
                    buffHandler.removeMessages(CHANGE_CHANNEL);
                    buffHandler.sendEmptyMessage(BUFFER_CHANGED);
                    buffHandler.sendEmptyMessage(CHECK_PRODUCTS);
                    pb.setVisibility(View.INVISIBLE);
                    break;
                case MediaPlayer.Event.EncounteredError:
                    Log.d(this.getClass().getSimpleName(), "Error! change channel!");
                    // Unlike Stopped, an error switches links at once, with no delay.
                    buffHandler.sendEmptyMessage(CHANGE_CHANNEL);
                    break;
                case MediaPlayer.Event.TimeChanged:
                case MediaPlayer.Event.PositionChanged:
                case 276:
                case 277:
                    break;

                case MediaPlayer.Event.Opening :
                    Log.d(this.getClass().getSimpleName(), "Opening channel!");
                   break;

                case MediaPlayer.Event.Paused:
                    Log.d(this.getClass().getSimpleName(), "Pause");
                    fragment.setSize(fragment.getView().getWidth(), fragment.getView().getHeight());
                    break;
                case MediaPlayer.Event.Stopped :
                    Log.d(this.getClass().getSimpleName(), "Stopped"+counter);
                    // Example: the stream stops at t=0 and no Playing event arrives by t=3 s, so
                    // the handler tries current_link+1. Both polling loops stop in the meantime.
                    buffHandler.sendEmptyMessageDelayed(CHANGE_CHANNEL,3000);
                    buffHandler.removeMessages(BUFFER_CHANGED);
                    buffHandler.removeMessages(CHECK_PRODUCTS);

                    break;
                default:
                    Log.d(this.getClass().getSimpleName(), "Default!"+ event.type);
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a release both sizes are 0, so this does nothing until a new layout arrives.
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * This method is called when native video layout changes.
     *
     * @param vlcVout the {@link IVLCVout} associated with this event
     * @param width The requested media width
     * @param height The requested media height
     * @param visibleWidth The requested visible media width
     * @param visibleHeight The requested visible media height
     * @param sarNum The stream aspect ratio numerator
     * @param sarDen The stream aspect ratio denominator
     */
    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Zero-sized layouts are ignored so the last stored size is kept.
        if (width * height == 0)
            return;

        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * This method is called when the surfaces are created
     * @param vlcVout - {@link IVLCVout}
     */
    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
        // Intentionally left blank.
    }

    /**
     * This method is called when the surfaces are destroyed
     * @param vlcVout - {@link IVLCVout}
     */
    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
        // Intentionally left blank.
    }

    /**
     * This method is called when hardware acceleration fails
     */
    @Override
    public void eventHardwareAccelerationError() {
        Log.e(this.getClass().getSimpleName(), "Error with hardware acceleration");
        // A new player is created only by the next onResume.
        releasePlayer();
        Toast.makeText(getActivity(), "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

    /**
     * A static nested class, so queued messages don't hold the fragment strongly; messages for a
     * collected fragment are dropped. It also receives channel-check results.
     */
    private static class BufferHandler extends Handler implements ChannelCheckRequest.OnGetChannelCheckRequestListener {

        private final WeakReference<VLCFragment> myFragmentWeakReference;
        /**
         * True while a CHECK_PRODUCTS loop is believed scheduled. The CHECK_PRODUCTS case sets it,
         * and a non-empty channel-check result clears it and removes the loop.
         */
        boolean isCheckProducts = false;

        public BufferHandler(VLCFragment fragment){
            myFragmentWeakReference = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            final VLCFragment fragment = myFragmentWeakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case BUFFER_CHANGED:
                        // A P2P stream repeats a channel check every 2 s, and the results then
                        // drive product requests. Other streams schedule CHECK_PRODUCTS in 3 s and
                        // don't repeat BUFFER_CHANGED.
                        if (fragment.is_p2p){
                            ChannelCheckRequest p2p = new ChannelCheckRequest(fragment.p2p_id);
                            p2p.setOnChannelCheckRequestListener(this);
                            p2p.startRequest();
                            sendEmptyMessageDelayed(BUFFER_CHANGED,2000);
                        }else {
                            sendEmptyMessageDelayed(CHECK_PRODUCTS, 3000);
                        }
                        break;
                    case CHANGE_CHANNEL:
                        // Switches only when another link exists. Example: 3 links with
                        // current_link 1 gives 3 > 2, so link 2 plays; at current_link 2, 3 > 3 is
                        // false and nothing happens.
                        if (fragment.vlcActivity.selected_channel.getLinks().size() > fragment.vlcActivity.current_link+1) {
                            Toast.makeText(fragment.vlcActivity, fragment.vlcActivity.getString(R.string.change_server), Toast.LENGTH_LONG).show();

                            fragment.vlcActivity.play_channel(fragment.vlcActivity.selected_channel, fragment.vlcActivity.current_link + 1);
                        }

                        break;
                    case CHECK_PRODUCTS :
                        MyProductRequest productRequest = new MyProductRequest();
                        // The host activity receives the product result.
                        productRequest.setOnGetMyProductListener(myFragmentWeakReference.get().vlcActivity);
                        productRequest.startRequest();
                        // 1000*60*5 = 300000 ms. Each run reschedules itself, so the loop lasts
                        // until its message is removed.
                        sendEmptyMessageDelayed(CHECK_PRODUCTS,1000*60*5);
                        isCheckProducts = true;
                        break;
                }
                super.handleMessage(msg);
            }
        }

        @Override
        public void onGetChannelCheckRequestSuccess(String csm, int ctrl, List<ChannelRange> range, int cps, int bandwidth) {
            // A non-empty code ends the repeating product loop. "5" opens the login dialog, "0"
            // does nothing, and any other code sends a single product request. A null or empty
            // code starts the loop unless it is already marked as running.
            if ((csm != null) && (!csm.contentEquals(""))){
                if (isCheckProducts){
                    removeMessages(CHECK_PRODUCTS);
                    isCheckProducts = false;
                }
                switch (csm){
                    case "5":
                        myFragmentWeakReference.get().vlcActivity.showDialogLogin(myFragmentWeakReference.get().vlcActivity,myFragmentWeakReference.get().vlcActivity.getResources().getString(R.string.no_login));
                        break;
                    case "0":

                        break;
                    default:
                        MyProductRequest productRequest = new MyProductRequest();
                        productRequest.setOnGetMyProductListener(myFragmentWeakReference.get().vlcActivity);
                        productRequest.startRequest();
                        break;
                }
            }else {
                if (!isCheckProducts) {
                    sendEmptyMessage(CHECK_PRODUCTS);
                    isCheckProducts = true;
                }
            }
        }

    }

}
