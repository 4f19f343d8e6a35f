package com.galronor.fragments;

import android.app.Fragment;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drarilin.lib.ForceConstant;
import com.galronor.R;
import com.galronor.activities.MovieDetailsActivityVlc;
import com.galronor.application.TvApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.libvlc.util.VLCUtil;

/**
 * Plays a movie URL through LibVLC with the same resume/pause player lifecycle as VLCFragment, but
 * without channel polling or link switching.
 */
public class VLCFragmentDetail extends Fragment implements IVLCVout.Callback, LibVLC.HardwareAccelerationError {
    public final static String TAG = "LibVLCAnd/VideoActivity";

    private static final String URL = "url";
    private static final String FULL_SCREEN = "full_screen";

    // display surface
    private SurfaceHolder holder;
    static ProgressBar pb;
    private SurfaceView mSurface;
    // media player
    private static LibVLC libvlc;

    /**
     * Static for the same reason as in VLCFragment: playNewMedia uses these without an instance,
     * and each createPlayer replaces them.
     */
    private static MediaPlayer mMediaPlayer = null;
    private int mVideoWidth;
    private int mVideoHeight;
    private String mFilePath;

    private final static int VideoSizeChanged = -1;
    private static final int BUFFER_CHANGED = 100;
    private static final int CHECK_PRODUCTS = 101;
    private int wContainer, hContainer;
    private boolean full;
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
    MovieDetailsActivityVlc vlcActivity;
    private String p2p_id;
    private TvApplication app;


    public static VLCFragmentDetail newInstance(String url, boolean full){
        VLCFragmentDetail fragment = new VLCFragmentDetail();
        Bundle args = new Bundle();
        args.putString(URL,url);
        args.putBoolean(FULL_SCREEN,full);
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = TvApplication.getApplication();
        if (getArguments() != null){
            mFilePath = getArguments().getString(URL);
            full = getArguments().getBoolean(FULL_SCREEN);
            // The channel id is taken from P2P URLs the same way as in VLCFragment. Here it is
            // only logged.
            if (mFilePath.contains("http://"+ForceConstant.ForceP2pIp+":"+ForceConstant.ForceP2pPort+"/")){
                String[] eq = (mFilePath.replace("http://"+ForceConstant.ForceP2pIp+":"+ForceConstant.ForceP2pPort+"/","")).split("\\.");
                p2p_id = eq[0];
                if (TvApplication.debug) Log.d("VLC fragment", " channel id in vlc arrived as:"+p2p_id);
            }
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vlc, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        vlcActivity = ((MovieDetailsActivityVlc) getActivity());

        if (TvApplication.debug) Log.d(this.getClass().getSimpleName(), "Playing back " + mFilePath);
        mSurface = (SurfaceView) v.findViewById(R.id.surface);
        holder = mSurface.getHolder();
        pb = (ProgressBar) v.findViewById(R.id.pb_live);

    }

    @Override
    public void onResume() {
        super.onResume();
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
        releasePlayer();
    }

    /**
     * Used to set size for SurfaceView
     *
     * @param width
     * @param height
     */
    private void setSize(int width, int height) {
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

    private void createPlayer(String media) {
        // Any earlier player is released before building a new one. Failures end in a toast with
        // no player running.
        Uri myUri = Uri.parse(media);
        releasePlayer();
        try {
            // Create LibVLC
            ArrayList<String> options = new ArrayList<String>();

            String chroma = null;
            if (false && chroma.equals("YV12")) {
                if (!AndroidUtil.isGingerbreadOrLater()) // Dead end
                    chroma = "";
            }
            int deblocking = getDeblocking(-1);
            // The value is in seconds, so 25 becomes 25000 ms. That lies inside the 0..60000
            // clamp, so --network-caching=25000 is passed.
            int networkCaching = 25;
            networkCaching *= 1000;
            if (networkCaching > 60000)
                networkCaching = 60000;
            else if (networkCaching < 0)
                networkCaching = 0;
            options.add("--audio-time-stretch"); // time stretching
            options.add("--avcodec-skiploopfilter"); // Skip the loop filter for H.264 decoding. Speed up the decoding with a negligible decrease of quality.
            // The flag's value is passed as its own list entry, right after the flag.
            options.add("" + deblocking);
            //ask for reduced CPU usage when decoding
            options.add("--avcodec-skip-frame");
            // As above, each value follows its flag as a separate entry.
            options.add("0");
            options.add("--avcodec-skip-idct");
            options.add("0");
            options.add("--subsdec-align=0");
            options.add("--freetype-rel-fontsize=29");
            options.add("--freetype-fontsize=29");

            options.add("--stats"); //enable statistics, useful for debug, mini overhead

            if (networkCaching > 0)
                options.add("--network-caching=" + networkCaching);

            options.add("--androidwindow-chroma");
            // RV32 is used whenever chroma is still null.
            options.add(chroma == null ? "RV32" : chroma);

            options.add("-v");

            libvlc = new LibVLC(options);
            libvlc.setOnHardwareAccelerationError(this);

            // Create media player
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);

            // Set up video output
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            holder = mSurface.getHolder(); // releasePlayer drops it
            vout.addCallback(this);
            vout.attachViews();

            mSurface.setKeepScreenOn(true);

            Media m = new Media(libvlc, myUri);
            mMediaPlayer.setMedia(m);
            m.release(); // the player holds the media
            mMediaPlayer.play();

            if (pb != null){
                pb.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A negative input means choosing the level from the CPU. ARMv6 without ARMv7, or MIPS, gives
     * 4. At least 1200 MHz (or 1200 bogoMIPS when frequency is missing) with more than 2 cores
     * gives 1. Anything else gives 3. If specs are unavailable, the input is returned unchanged.
     * Inputs above 4 become 3, and 0..4 pass through. For example, a 4-core 1500 MHz device gets
     * 1.
     */
    private static int getDeblocking(int deblocking) {
        int ret = deblocking;
        if (deblocking < 0) {
            // pick the loop filter level from the CPU capabilities
            VLCUtil.MachineSpecs m = VLCUtil.getMachineSpecs();
            if (m != null) {
                if ((m.hasArmV6 && !(m.hasArmV7)) || m.hasMips)
                    ret = 4;
                else if (m.frequency >= 1200 && m.processors > 2)
                    ret = 1;
                else if (m.bogoMIPS >= 1200 && m.processors > 2) {
                    ret = 1;
                    Log.d(TAG,
                            "Used bogoMIPS due to lack of frequency info");
                } else
                    ret = 3;
            }
        } else if (deblocking > 4) { // sanity check
            ret = 3;
        }
        return ret;
    }

    /**
     * Needs a live player from createPlayer, since libvlc is null after releasePlayer.
     */
    public static void playNewMedia(String url) {
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }

        Uri myUri = Uri.parse(url);
        mMediaPlayer.stop();
        Media m = new Media(libvlc, myUri);

        mMediaPlayer.setMedia(m);
        m.release();
        mMediaPlayer.play();
    }

    /**
     * Does nothing when libvlc is null, so onPause followed by onDestroy is harmless. The player
     * is freed; the next createPlayer (onResume) makes a new one. Sizes reset to 0 keep setSize
     * idle until a new layout arrives.
     */
    private void releasePlayer() {
        if (libvlc == null)
            return;
        mMediaPlayer.stop();
        IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        holder = null;
        mMediaPlayer.release();
        libvlc.release();
        libvlc = null;

        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    public static MediaPlayer getMediaPlayer(){
        return mMediaPlayer;
    }

    /**
     * Tracker for player events
     * */
    private class MyPlayerListener implements MediaPlayer.EventListener {
        private WeakReference<VLCFragmentDetail> mOwner;

        public MyPlayerListener(VLCFragmentDetail owner) {
            mOwner = new WeakReference<VLCFragmentDetail>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            // Only EndReached, Playing and Paused are handled; every other event is ignored.
            VLCFragmentDetail fragment = mOwner.get();

            switch(event.type) {
                case MediaPlayer.Event.EndReached:
                    if (TvApplication.debug) Log.d(this.getClass().getSimpleName(), "MediaPlayerEndReached");
                    fragment.releasePlayer();

                    break;
                case MediaPlayer.Event.Playing:
                    pb.setVisibility(View.INVISIBLE);
                    break;
                case MediaPlayer.Event.Paused:

                    fragment.setSize(fragment.getView().getWidth(), fragment.getView().getHeight());
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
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
        // A layout with zero width or height is skipped, keeping the last stored size.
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
    }

    /**
     * This method is called when hardware acceleration fails
     */
    @Override
    public void eventHardwareAccelerationError() {
        if (TvApplication.debug) Log.e(this.getClass().getSimpleName(), "Error with hardware acceleration");
        // The player is not rebuilt here; the next onResume creates a new one.
        releasePlayer();
        Toast.makeText(getActivity(), "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

}
