package com.galronor.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.entity.ChannelRange;
import com.drarilin.lib.entity.Subtitles;
import com.drarilin.lib.request.MyProductRequest;
import com.drarilin.lib.request.local.ChannelCheckRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.MD5;
import com.drarilin.lib.tools.SecurePreferences;
import com.drarilin.lib.tools.Tools;
import com.galronor.R;
import com.galronor.activities.MoviePlayerActivityVlc;
import com.galronor.adaptors.StringArraySelectorDialogFragment;
import com.galronor.application.TvApplication;
import com.galronor.requests.ZipRequest;
import com.galronor.subs.Caption;
import com.galronor.subs.FormatSRT;
import com.galronor.subs.TimedTextObject;
import com.galronor.tools.ScreenResolution;
import com.galronor.utils.FileUtils;
import com.galronor.utils.LanguageCodeHelper;
import com.galronor.utils.LocaleUtils;
import com.galronor.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.libvlc.util.HWDecoderUtil;
import org.videolan.libvlc.util.VLCUtil;

/**
 * The IVLCVout callback supplies the decoded video size through onNewLayout. The
 * hardware-acceleration callback tears the player down. The zip listener receives the path of a
 * fetched subtitle file, or an error.
 */
public class VLCVodFragment extends Fragment implements
        IVLCVout.Callback, LibVLC.HardwareAccelerationError, ZipRequest.OnRegisterZipListener {
    public static final String TAG = "CleoPlayMovieVlc";
    /**
     * Static, so the VideoView is shared by every instance of the fragment and is reached from the
     * advert listeners that createPlayer installs.
     */
    public static VideoView advert;
    /**
     * isStoped is static and is read by PlayClickListener to choose between restarting the media
     * and toggling pause. createPlayer clears it, and the stop button, the release key and clear()
     * set it.
     */
    public static boolean isStoped = false;
    /**
     * Toggled by PlayClickListener after each pause or resume. createPlayer clears it, so a new
     * player starts in the playing state.
     */
    public static boolean isPaused = false;
    /**
     * Non-null only between createPlayer and releasePlayer. releasePlayer returns at once when it
     * is null, and the delayed resume after the first Playing event checks it so that it does not
     * touch a player that has already been released.
     */
    private static LibVLC libvlc;
    /**
     * getScreenSize fills these three fields. showController sizes the popup as screenWidth by
     * controlHeight, and the subtitle dialog is half of screenWidth wide.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int controlHeight = 0;
    /**
     * Replaced by each createPlayer call. It is static so that playNewMedia, the static handlers
     * and the event listener can use the current player without holding the fragment.
     */
    public static MediaPlayer mMediaPlayer = null;
    /**
     * These two flags let the advert and the main stream wait for each other. A Playing event
     * pauses VLC while an advert is still running and sets vlc_buffered_finished. When the advert
     * completes or fails, playback resumes only if VLC has already buffered.
     */
    public static boolean advert_finished = false;
    public static boolean vlc_buffered_finished = false;
    /**
     * Only the first Playing event after the fragment is created runs the pause, resize and
     * delayed-resume step. The flag is not reset when the player is rebuilt.
     */
    public boolean first_start = true;
    /**
     * Message codes for SubtitleHandler. They share that handler's queue and not MyHandler's, so
     * they can overlap with MyHandler's codes without conflict.
     */
    public static final int SHOW_SUBTITLE = 5;
    public static final int HIDE_SUBTITLE = 6;
    public static final int SUBTITLES_ERROR = 7;
    public static final int SUBTITLES_SUCCES = 8;
    public static final int SHOW_IMGSUBTITLE = 9;
    public static final int HIDE_IMGSUBTITLE = 16;
    public static final int SHOW_LASTSUBTITLE = 17;
    public static final int CHANGESUBTITLE = 18;
    public static final int UPDATE_SUBTITLE_LIST_UI = 19;
    public static final int UPDATE_SUBTITLE_TEXT_UI = 20;
    // video size
    private final static int VideoSizeChanged = -1;
    /**
     * Bundle keys written by newInstance and read back in onCreate. The two methods must use the
     * same keys.
     */
    private static final String URL = "url";
    private static final String TITLE = "title";
    private static final String POZITION = "pozition";
    private static final String IMDBID = "imdbid";
    /**
     * BufferHandler message codes. The polling loops are re-posted from within handleMessage until
     * releasePlayer removes them.
     */
    private static final int BUFFER_CHANGED = 100;
    private static final int CHECK_PRODUCTS = 101;
    /**
     * Indexed by mSubtitleTextColorIndex, which defaults to 10 (Color.WHITE).
     * mSubtitleColorNameList is read with the same index, so the resource name array must have at
     * least as many entries, in the same order.
     */
    private final int[] mSubtitleColorList = {Color.BLACK, Color.BLUE, Color.CYAN, Color.DKGRAY, Color.GRAY, Color.GREEN, Color.LTGRAY, Color.MAGENTA, Color.RED, Color.TRANSPARENT, Color.WHITE, Color.YELLOW};
    private final ArrayList<String> mSubtitleSelectedFiles = new ArrayList<String>();
    /**
     * getViewFocus scans this list for the control that currently has focus.
     */
    private ArrayList<View> controlsViews = new ArrayList<View>();
    /**
     * Created once in setControler. It is never dismissed here: hideController shrinks it to zero
     * size and showController restores its size.
     */
    private PopupWindow controler = null;
    ImageButton playButton, stopButton, resizeButton, brightButton, backButton, volumeButton, settingButton, subtitleButton;
    ImageButton report;
    ProgressBar pb;
    TextView txt_play, txt_record;
    /**
     * the seek position chosen by the user
     */
    int progres;
    SecurePreferences.Editor editor;
    /**
     * the video position need set
     */
    private int position;
    View container;
    /**
     * video width
     */
    private int mVideoWidth;
    /**
     * video height
     */
    private int mVideoHeight;

    private MediaPlayer.TrackDescription[] mAudioTracksList;
    private MediaPlayer.TrackDescription[] mSubtitleTracksList;

    /**
     * video surface holder
     */
    private SurfaceHolder holder;
    private SurfaceHolder holderSub;

    /**
     * video path
     */
    private String mFilePath;
    /**
     * Set by onSubtitleLanguageSelected to the language most recently chosen for download.
     */
    String mSelectedSubtitleLanguage;

    FrameLayout layVlcSurface;
    View sub_view;
    TextView txtTitle;
    /**
     * video file id
     */
    private int id;
    String title;
    SecurePreferences preferences;
    private String imdbid;
    String catchtv;
    RelativeLayout title_lay;
    /**
     * Bound to the main looper so that showTimedCaptionText can be called from the
     * subtitle-parsing background task and still update sub_txt on the UI thread.
     */
    private Handler mDisplayHandler;
    LinearLayout subt_lay;
    private SurfaceView mSurface;
    private String[] mSubtitleColorNameList = null;
    /**
     * Same defaults as the preference lookups for "TextSize" and "TextColorIndex". The color
     * default of 10 selects white in mSubtitleColorList.
     */
    private int mSubtitleTextSize = 18;
    private int mSubtitleTextColorIndex = 10;
    /**
     * createPlayer schedules a one-shot BAD_NET after 60 seconds. The first Playing event cancels
     * it, so the toast appears only if playback has not started by then.
     */
    private Timer timer;
    /**
     * 0 means no subtitles, 1 an embedded VLC track, and 2 a downloaded SRT drawn into sub_txt.
     * The progress loop calls checkSubs only for 2, and the dialog's OK button rebuilds the player
     * on a text-size change only for 1.
     */
    private int subtitleType;
    private String p2p_id;
    String default_subt;
    private boolean isSilent;
    private boolean isSmall = true;
    private boolean isControllerShow = false;// is control bar show
    private boolean back = true;
    /**
     * Both showController and hideController act only while this is true.
     */
    private boolean isFullScreen = true;//is full screen
    private boolean firstIn = true;
    /**
     * Set when the user drags the seek bar. The next PositionChanged event seeks to progres and
     * clears it.
     */
    private boolean fromUserChange = false;
    private boolean isShowingSubtitle = false;
    /**
     * Starts at step 2 with 0.65. The brightness button cycles brightSet 2→3→4→1→2 and applies
     * 0.8, 2.0, 0.5 and 0.65 in that order.
     */
    private float brightness = 0.65f;
    private int brightSet = 2;
    /**
     * Toggled by the resize button. At 1 the next press fits the video with its aspect ratio
     * through setSize and sets 2; at 2 the next press fills the layout through setSizeMod and sets
     * 1.
     */
    private int mod = 1;
    // device volume
    AudioManager mAudioManager;
    private int maxVolume = 0;
    private int currentVolume = 0;
    /**
     * "no-subs" is the sentinel for no subtitles. The value also goes to
     * FileUtils.inputstreamToCharsetString when a downloaded file is decoded.
     */
    private String mCurrentSubsLang = "no-subs";
    /**
     * Caption that checkSubs matched last time. It is tested first so that the usual case, where
     * the time is still inside the same caption, needs no scan.
     */
    private Caption mLastSub = null;
    /**
     * Subtracted from the player time in checkSubs, in milliseconds. Nothing shown here changes it
     * from 0.
     */
    private int mSubtitleOffset = 0;
    private File mSubsFile = null;
    private TimedTextObject mSubs;
    private Long mResumePosition = 0L;
    private Long mDuration = 0L;
    TimerTask task;
    /**
     * Built on the first DisplaySubTitleSelector call and then reused, so its views and listeners
     * are created only once.
     */
    Dialog mSubtitleDialog = null;
    private TvApplication app;
    /**
     * Milliseconds moved per left/right key press on the seek bar. The Playing event sets it to
     * one twentieth of the media length, with a minimum of 1.
     */
    private int progByKey = 1;
    /**
     * Rebuilt on every Playing event. Index 0 holds a "no-subs" placeholder, and the loops in the
     * event listener and in setSubtitle2 skip it by starting at 1.
     */
    private ArrayList<Subtitles> subtitles_list = new ArrayList<Subtitles>();
    MoviePlayerActivityVlc vlcActivity;
    TextView ch_name, channelnumcontrol;
    String subFile;
    /**
     * True while a ZipRequest is in flight. It keeps the progress loop from calling checkSubs, and
     * onRegisterZipSuccess clears it.
     */
    public boolean dowloadingSubtitles = false;
    /**
     * MyHandler message codes. BAD_NET comes from the createPlayer timer thread, and the other two
     * come from the UI.
     */
    private static final int BAD_NET = 3;

    private static final int PROGRESS_CHANGED = 0;
    private static final int HIDE_CONTROLER = 1;


    TextView forwardTx, stopTx, shareTx, brightTx, resizeTx, subtitleTx, playedTextView, durationTextView, loadRateView, downloadRateView, rewindTx, reportTx, settingTx;

    /**
     * Each handler holds the fragment only through a WeakReference. A message that arrives after
     * the fragment has been collected is dropped by MyHandler and BufferHandler.
     */
    MyHandler myHandler = new MyHandler(this);
    BufferHandler buffHandler = new BufferHandler(this);
    SubtitleHandler subtitleHandler = new SubtitleHandler(this);
    private RadioGroup radioReportGroup;


    ImageView sub_bmp;
    TextView sub_txt;
    SeekBar seekBar;
    /**
     * Packs the four values under the bundle keys that onCreate reads. position is a start time in
     * milliseconds that the first Playing event seeks to when it is greater than 0.
     */
    public static VLCVodFragment newInstance(String url, String title, int position, String imdbID) {
        VLCVodFragment fragment = new VLCVodFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        args.putString(TITLE, title);
        args.putInt(POZITION, position);
        args.putString(IMDBID, imdbID);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires createPlayer to have run, because it reuses the static libvlc and mMediaPlayer.
     * PlayClickListener calls it to restart the same path after the stop button.
     */
    public static void playNewMedia(String url) {
        Uri myUri = Uri.parse(url);
        mMediaPlayer.stop();
        Media m = new Media(libvlc, myUri);
        mMediaPlayer.setMedia(m);
        m.release(); // the player holds the media
        mMediaPlayer.play();
    }

    /**
     * Returns the static player, so after releasePlayer it still returns the released instance
     * until createPlayer replaces it.
     */
    public static MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * commit writes synchronously. createPlayer and setControler read the same two keys the next
     * time they run.
     */
    private void StoreSutitle(int textSize, int txtColor) {

        editor.putInt("TextSize", textSize);
        editor.putInt("TextColorIndex", txtColor);
        editor.commit();
    }

    /**
     * Expects the arguments to contain URL, because contains is called on mFilePath without a null
     * check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFilePath = getArguments().getString(URL);
            title = getArguments().getString(TITLE);
            position = getArguments().getInt(POZITION);
            imdbid = getArguments().getString(IMDBID);
            app = TvApplication.getApplication();

            if (mFilePath.contains("http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/")) {
                String[] eq = mFilePath.replace("http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/", "").split("\\.");
                p2p_id = eq[0];
                if (app.debug)
                    Log.d("VLC fragment", " channel id in vlc arrived as:" + p2p_id);
            }
        }
    }

    /**
     * The layout must contain every view that onViewCreated looks up by id.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vlc_vod, container, false);
    }

    /**
     * Binds the overlay views, installs the key and click handlers, prepares the surfaces, and
     * ends with setControler. It needs preferences and sub_txt to be set first, and getScreenSize
     * must run before showController can size the popup.
     */
    @Override
    public void onViewCreated(final View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        container = v;
        sub_txt = (TextView) v.findViewById(R.id.txtDisplay);
        sub_txt.setText("");
        sub_bmp = (ImageView) v.findViewById(R.id.imgsubtitle);
        sub_view = v.findViewById(R.id.layout_subtitle);
        downloadRateView = (TextView) v.findViewById(R.id.download_rate);
        loadRateView = (TextView) v.findViewById(R.id.load_rate);

        // ACTION_UP handles back, enter/center, play-pause and stop; ACTION_DOWN handles menu, the
        // arrows and the remaining keys. A handled key returns true and restarts the auto-hide
        // delay, and any other key returns false to pass to the default handling.
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    System.out.println("------------------------KEY PRESSED:" + keyCode);
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        onBackPressed();
                        return true;
                    } else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_HOME) && isControllerShow == true) {
                        if (playButton.hasFocus()) {
                            playButton.callOnClick();
                        } else if (stopButton.hasFocus()) {
                            stopButton.callOnClick();
                        } else if (backButton.hasFocus()) {
                            backButton.callOnClick();
                        } else if (subtitleButton.hasFocus()) {
                            subtitleButton.callOnClick();
                        } else if (report.hasFocus()) {
                            report.callOnClick();
                        }
                        hideControllerDelay();
                        return true;
                    } else if (isControllerShow == false && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                        showController();
                        hideControllerDelay();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_PERIOD) {
                        System.out.println("media pause keyCode" + keyCode + " code key:" + event.getKeyCode());
                        if (playButton != null) {
                            playButton.callOnClick();
                        }
                        hideControllerDelay();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_DEL) {
                        System.out.println("media stop key:" + keyCode);
                        if (stopButton != null) {
                            stopButton.callOnClick();
                        }
                        hideControllerDelay();
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    System.out.println("------------------------KEY PRESSED:" + keyCode);
                    if (app.debug)
                        Log.w(app.TAG, "onKeyDown>>>>>>>>>keyCode:" + event.getKeyCode()
                                + ",ScanCode: " + event.getScanCode() + "<<<<<<<<<");
                    // Menu opens the report dialog through the report button's listener.
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        if (report != null) {
                            report.callOnClick();
                        }
                        hideControllerDelay();
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                        if (isControllerShow == false) {
                            showController();
                        } else if (seekBar.hasFocus()) {
                            if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)//ff>>
                            {
                                Log.d("CleoPlayMovieVlc", "KEY RIGHT");
                                // The target time is turned into a fraction of the length. At
                                // 120000 ms with a step of 30000 in a 600000 ms movie this is
                                // 150000/600000 = 0.25.
                                int prog1 = (int) getMediaPlayer().getTime();
                                prog1 = prog1 + progByKey;
                                getMediaPlayer().setPosition((float) prog1 / getMediaPlayer().getLength());
                                if (pb != null)
                                    pb.setVisibility(View.VISIBLE);
                            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                // Stepping back past the start clamps to 0. At 10000 ms with a
                                // step of 30000 the result is -20000, so setPosition(0) is used.
                                int prog = (int) getMediaPlayer().getTime() - progByKey;
                                if (mMediaPlayer != null && prog > 0) {
                                    getMediaPlayer().setPosition((float) prog / getMediaPlayer().getLength());
                                } else {
                                    mMediaPlayer.setPosition(0);
                                }

                                if (pb != null)
                                    pb.setVisibility(View.VISIBLE);
                            }
                        } else if (playButton.hasFocus()) {
                            // Right moves to the next control in the ring and left to the previous
                            // one. This continues down to report, whose right goes back to the
                            // seek bar.
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                stopButton.requestFocus();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                seekBar.requestFocus();
                            }
                        } else if (stopButton.hasFocus()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                backButton.requestFocus();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                playButton.requestFocus();
                            }
                        } else if (backButton.hasFocus()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                subtitleButton.requestFocus();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                stopButton.requestFocus();
                            }
                        } else if (subtitleButton.hasFocus()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                report.requestFocus();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                backButton.requestFocus();
                            }
                        } else if (report.hasFocus()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                seekBar.requestFocus();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                subtitleButton.requestFocus();
                            }
                        }
                        hideControllerDelay();
                        return true;
                    } else if (keyCode == 248) {
                        if (isStoped == false) {
                            position = -1;
                            seekBar.setProgress(0);
                            /**
                             * Back, release the player
                             */
                            releasePlayer();
                            playButton.setImageBitmap(null);
                            playButton.setImageResource(R.drawable.play02);
                            stopButton.setImageBitmap(null);
                            stopButton.setImageResource(R.drawable.stop01);

                            isStoped = true;
                            vlcActivity.finish();
                        }

                        hideControllerDelay();
                        return true;
                    } else if (event.getScanCode() == 141 || event.getScanCode() == 400 || keyCode == KeyEvent.KEYCODE_F3) {
                        if (android.os.Build.VERSION.RELEASE.contains("4.4") || android.os.Build.VERSION.RELEASE.contains("4.2") || android.os.Build.VERSION.RELEASE.contains("4.3") || Build.VERSION.SDK_INT >= 20) {
                            DisplaySubTitleSelector();
                            hideControllerDelay();
                            return true;
                        } else {
                            Toast.makeText(vlcActivity, "Your android:" + Build.VERSION.RELEASE + " does not support subtitles native. Select MX pro player please", Toast.LENGTH_SHORT).show();
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        // Up or down from any button returns to the seek bar. From the seek bar,
                        // up goes to report and down to playButton.
                        if (isControllerShow == false) {
                            showController();
                        } else if (seekBar.hasFocus()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                report.requestFocus();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                playButton.requestFocus();
                            }
                        } else if (playButton.hasFocus()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                seekBar.requestFocus();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                seekBar.requestFocus();
                            }
                        } else if (stopButton.hasFocus()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                seekBar.requestFocus();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                seekBar.requestFocus();
                            }
                        } else if (backButton.hasFocus()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                seekBar.requestFocus();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                seekBar.requestFocus();
                            }
                        } else if (subtitleButton.hasFocus()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                seekBar.requestFocus();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                seekBar.requestFocus();
                            }
                        } else if (report.hasFocus()) {
                            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                seekBar.requestFocus();
                            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                                seekBar.requestFocus();
                            }
                        }
                        hideControllerDelay();
                        return true;
                    } else if (event.getScanCode() == 142 || event.getScanCode() == 401 || keyCode == KeyEvent.KEYCODE_F4) {
                        if (android.os.Build.VERSION.RELEASE.contains("4.4") || android.os.Build.VERSION.RELEASE.contains("4.2") || android.os.Build.VERSION.RELEASE.contains("4.3")) {
                            hideControllerDelay();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // A tap toggles the bar. Showing it starts the seven-second auto-hide, and hiding it
        // cancels any pending hide first.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isControllerShow == false) {
                    showController();
                    hideControllerDelay();
                    isControllerShow = true;

                } else {
                    cancelDelayHide();
                    hideController();

                }
            }
        });

        Log.d(getClass().getSimpleName(), "Playing back " + mFilePath);

        /**
         * Init the surface
         */
        vlcActivity = (MoviePlayerActivityVlc) getActivity();
        // Used by showTimedCaptionText to post caption updates from any thread onto the UI thread.
        mDisplayHandler = new Handler(Looper.getMainLooper());

        brightTx = (TextView) v.findViewById(R.id.bright_txt_button);
        subtitleTx = (TextView) v.findViewById(R.id.subtitle_txt_button);
        resizeTx = (TextView) v.findViewById(R.id.resize_txt_button);
        stopTx = (TextView) v.findViewById(R.id.stop_txt_button);
        // Stays invisible unless createPlayer finds an advert file to play.
        advert = (VideoView) v.findViewById(R.id.advert_vv);
        advert.setVisibility(View.INVISIBLE);
        mSurface = (SurfaceView) v.findViewById(R.id.surface);

        mSubtitlesSurfaceView = (SurfaceView) v.findViewById(R.id.subtitles_surface);
        // The dedicated surface is put above the video surface and made translucent, so subtitle
        // pixels blend over the video.
        if (HWDecoderUtil.HAS_SUBTITLES_SURFACE) {
            mSubtitlesSurfaceView.setZOrderMediaOverlay(true);
            mSubtitlesSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        } else {
            // Without a dedicated subtitles surface, subtitles are drawn in
            // the main surface
            mSubtitlesSurfaceView.setVisibility(View.GONE);
        }

        layVlcSurface = (FrameLayout) v.findViewById(R.id.layout_frame_vlc);
        preferences = TvApplication.getPreferences();
        // One editor is shared by StoreSutitle and the subtitle selector, which both write to the
        // same preferences.
        editor = preferences.edit();

        holder = mSurface.getHolder();

        /**
         * Set the initial UI state
         */
        pb = (ProgressBar) v.findViewById(R.id.pb_live);
        // Shown until a Vout or Playing event hides it. Seeking by key or drag shows it again.
        pb.setVisibility(View.VISIBLE);
        // Must come before any showController call, which reads screenWidth and controlHeight.
        getScreenSize();
        setControler();
    }

    /**
     * A new LibVLC and player are built on every resume. createPlayer releases any old one first.
     */
    @Override
    public void onResume() {
        super.onResume();
        createPlayer(mFilePath);
    }

    /**
     * releasePlayer stores the current time in position when no other start time is pending, so
     * the player that onResume builds continues from the same point.
     */
    @Override
    public void onPause() {
        super.onPause();
        releasePlayer();
    }

    /**
     * timer and task are assigned together in createPlayer, so task is non-null whenever timer is.
     * The buffer handler is cleared after releasePlayer has removed its loops.
     */
    @Override
    public void onDestroy() {
        hideController();
        releasePlayer();
        if (timer != null) {
            timer.cancel();  // Terminates this timer, discarding any currently scheduled tasks.
            task.cancel(); // Cancels this timer task.
        }
        buffHandler = null;
        super.onDestroy();
    }

    /**
     * Refits the surface to the new layout with the stored video size. setSize returns early while
     * that size is unknown or the player has been released.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        /**
         * Handle resize of the surface, necessary to ensure everything works
         */
        setSize(mVideoWidth, mVideoHeight);
    }

    /**
     * The popup is hidden before the activity handles back, so the popup is not left shown over
     * it.
     */
    public void onBackPressed() {
        hideController();
        getActivity().onBackPressed();
    }

    /**
     * clear the view
     */
    public void clear() {
        if (playButton != null) playButton.setImageBitmap(null);
        if (stopButton != null) stopButton.setImageBitmap(null);
        if (resizeButton != null) resizeButton.setImageBitmap(null);
        if (brightButton != null) brightButton.setImageBitmap(null);
        if (backButton != null) backButton.setImageBitmap(null);
        if (volumeButton != null) volumeButton.setImageBitmap(null);
        if (subtitleButton != null) subtitleButton.setImageBitmap(null);

        // Removes pending hide, progress and BAD_NET messages so that none of them runs against a
        // released player.
        if (myHandler != null) {
            myHandler.removeMessages(HIDE_CONTROLER);
            myHandler.removeMessages(PROGRESS_CHANGED);
            myHandler.removeMessages(BAD_NET);
        }
        isStoped = true;
    }

    /**
     * Fits the video inside the layout and keeps its aspect ratio. It stores width and height even
     * when it returns early. The event listener passes the fragment view's size here, which then
     * replaces the stored video size.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1 || holder == null || mSurface == null)
            return;

        // get layout size
        int w = layVlcSurface.getWidth();
        int h = layVlcSurface.getHeight();

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        // For a 1920×1080 layout (ratio about 1.78) and a 640×480 video (ratio about 1.33), the
        // screen ratio is larger, so the height stays 1080 and the width becomes 1080 × 1.333 =
        // 1440.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface fixed buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        if (mSubtitlesSurfaceView != null)
            mSubtitlesSurfaceView.setLayoutParams(lp);

        if (mSubtitlesSurfaceView != null)
            mSubtitlesSurfaceView.invalidate();
        mSurface.invalidate();

    }

    /**
     * Stretches the main surface to the whole layout and sets the buffer to the layout size, so
     * the aspect ratio is not kept. Only the main surface is resized here.
     */
    private void setSizeMod(int width, int height, int mod) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1 || holder == null || mSurface == null)
            return;

        // get layout size
        int w = layVlcSurface.getWidth();
        int h = layVlcSurface.getHeight();


        // force surface fixed buffer size
        holder.setFixedSize(w, h);
        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();

    }

    /**
     * Create a new media player
     *
     * @param media
     */
    private void createPlayer(String media) {
        // Builds LibVLC from the options read from preferences, creates the player, starts an
        // optional advert, attaches the surfaces, plays the URI, and starts the polling loops and
        // the BAD_NET timer.
        Uri myUri = Uri.parse(media);

        // Release the old player before creating a new one.
        releasePlayer();

        try {

            ArrayList<String> options = new ArrayList<String>();
            preferences.getString(
                    "subtitle_text_encoding", "");

            boolean frameSkip = preferences.getBoolean("enable_frame_skip",
                    false);

            // On devices older than Gingerbread a YV12 choice is cleared to "". Because the value
            // is then not null, "" rather than RV32 is passed after --androidwindow-chroma.
            String chroma = preferences.getString("chroma_format", null);
            if (chroma != null && chroma.equals("YV12")) {
                if (!AndroidUtil.isGingerbreadOrLater())
                    chroma = "";
            }
            boolean verboseMode = preferences.getBoolean(
                    "enable_verbose_mode", false);

            // -1 asks getDeblocking to choose a skip-loopfilter level from the machine specs.
            int deblocking = getDeblocking(-1);

            // The preference is in seconds. It is scaled to milliseconds and clamped to 0–60000,
            // so the default 25 becomes 25000, and a value of 0 leaves out the --network-caching
            // option.
            int networkCaching = preferences.getInt("network_caching_value", 25);
            networkCaching *= 1000;
            if (networkCaching > 60000)
                networkCaching = 60000;
            else if (networkCaching < 0)
                networkCaching = 0;

            // Options that take a value are added as two entries, the option name followed by its
            // value.
            options.add("--audio-time-stretch"); // time stretching
            options.add("--avcodec-skiploopfilter");
            options.add("" + deblocking);
            options.add("--avcodec-skip-frame");
            options.add(frameSkip ? "2" : "0");
            options.add("--avcodec-skip-idct");
            options.add(frameSkip ? "2" : "0");
            options.add("--subsdec-align=0");
            // The subtitle font size is a LibVLC option, so a new text size reaches embedded
            // subtitles only when the player is rebuilt. That is why the subtitle dialog's OK
            // button calls createPlayer.
            if (preferences != null) {
                mSubtitleTextSize = preferences.getInt("TextSize", 18);
                mSubtitleTextColorIndex = preferences.getInt("TextColorIndex", 10);
                default_subt = preferences.getString("Subtitle", "");

                options.add("--freetype-rel-fontsize=" + mSubtitleTextSize);
                options.add("--freetype-fontsize=" + mSubtitleTextSize);
            } else {
                options.add("--freetype-rel-fontsize=29");
                options.add("--freetype-fontsize=29");
            }
            options.add("--stats");
            if (networkCaching > 0)
                options.add("--network-caching=" + networkCaching);

            options.add("--androidwindow-chroma");
            options.add(chroma != null ? chroma : "RV32");
            options.add(verboseMode ? "-vvvvv" : "-v");
            // Stored in the static field that playNewMedia and the delayed resume read.
            libvlc = new LibVLC(options);
            libvlc.setOnHardwareAccelerationError(this);
            mMediaPlayer = new MediaPlayer(libvlc);
            mMediaPlayer.setEventListener(mPlayerListener);


            // An advert plays in the VideoView first. The main stream starts too but is paused at
            // its Playing event until advert_finished is set here.
            if (has_advert()) {

                if (app.debug)
                    System.out.println("HAS advert!");

                advert.setVisibility(View.VISIBLE);

                advert_finished = false;
                advert.setVideoPath(Tools.SDPATH + "avert.mp4");
                advert.start();

                advert.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(android.media.MediaPlayer mp) {

                        advert_finished = true;
                        advert.setVisibility(View.GONE);
                        advert.clearFocus();

                        // If VLC reached Playing first and paused itself, playback resumes 100 ms
                        // after the advert ends. Otherwise the Playing event finds advert_finished
                        // true and does not pause.
                        if (vlc_buffered_finished) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    mMediaPlayer.play();
                                }
                            }, 100);
                        }
                    }
                });

                // A failed advert is treated like a finished one, so it cannot hold the stream
                // back. Returning false leaves VideoView's own error handling in place.
                advert.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                        advert_finished = true;
                        advert.setVisibility(View.GONE);
                        advert.clearFocus();

                        if (vlc_buffered_finished) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    mMediaPlayer.play();
                                }
                            }, 100);
                        }
                        return false;
                    }
                });
            }
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.setVideoView(mSurface);
            holder = mSurface.getHolder(); // releasePlayer drops it

            /**
             * Only set the dedicated subtitles surface as a subtitle renderer
             * if it is visible. That way we force subtitles to be rendered
             * within the main surface if they should be invisible on
             * devices where the subtitles surface is buggy.
             */
            if (mSubtitlesSurfaceView.getVisibility() != View.GONE)
                vout.setSubtitlesView(mSubtitlesSurfaceView);
            // Registers onNewLayout, so the surface is resized when VLC reports the video size.
            // attachViews must follow setVideoView and setSubtitlesView.
            vout.addCallback(this);
            vout.attachViews();
            mSurface.setKeepScreenOn(true);
            Media m = new Media(libvlc, myUri);
            mMediaPlayer.setMedia(m);
            // The player holds its own reference to the media, so the local one can be released as
            // soon as it is set.
            m.release();
            mMediaPlayer.play();
            // The new player plays: a stop or pause of an earlier one no longer holds.
            isStoped = false;
            isPaused = false;
            // Both loops re-post themselves from BufferHandler and run until releasePlayer removes
            // them.
            buffHandler.sendEmptyMessage(BUFFER_CHANGED);
            buffHandler.sendEmptyMessage(CHECK_PRODUCTS);

            // The timer runs on its own thread and hands BAD_NET to myHandler, which shows the
            // toast on the UI thread. The first Playing event cancels it.
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    myHandler.sendEmptyMessage(BAD_NET);
                }
            };
            timer.schedule(task, 60000);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Release mMediaPlayer. Should be called when the player is no longer
     * needed.
     */
    private void releasePlayer() {
        // Returns at once when no player exists, so calling this from onPause, onDestroy and the
        // event paths in turn does no harm.
        if (libvlc == null)
            return;
        // The next player (onResume, a new subtitle size) goes on from this one's time, unless a
        // start position is still to be applied or the release key asked for the start (-1).
        if (position == 0)
            position = (int) mMediaPlayer.getTime();
        mMediaPlayer.stop();
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        // With holder null, setSize and setSizeMod do nothing until createPlayer fetches the
        // holder again.
        holder = null;

        mMediaPlayer.release();
        libvlc.release();
        libvlc = null;

        // Stops the buffer and product polling loops, and the progress loop that reads the freed
        // player; the next Playing event starts it again. myHandler's other messages are left
        // queued.
        buffHandler.removeMessages(BUFFER_CHANGED);
        buffHandler.removeMessages(CHECK_PRODUCTS);
        myHandler.removeMessages(PROGRESS_CHANGED);

        // Zeroing the size makes onConfigurationChanged a no-op until onNewLayout reports a size
        // for the next player.
        mVideoWidth = 0;
        mVideoHeight = 0;
    }

    /**
     * @param deblocking Value is -1 for automatic deblocking determination
     * @return
     */
    private static int getDeblocking(int deblocking) {
        // Returns the --avcodec-skiploopfilter level. A value of 0 to 4 is returned unchanged, a
        // value above 4 becomes 3, and a negative value is chosen from the specs; when the specs
        // are unavailable the negative value is returned as is. A 4-core 1500 MHz ARMv7 device
        // gets 1.
        int ret = deblocking;
        if (deblocking < 0) {
		/*
		 * Set some reasonable sDeblocking defaults:
		 * 
		 * Skip all (4) for armv6 and MIPS by default Skip non-ref (1) for all
		 * armv7 more than 1.2 Ghz and more than 2 cores Skip non-key (3) for
		 * all devices that don't meet anything above
		 */
            VLCUtil.MachineSpecs m = VLCUtil.getMachineSpecs();
            if (m == null)
                return ret;
            if ((m.hasArmV6 && !(m.hasArmV7)) || m.hasMips)
                ret = 4;
            else if (m.frequency >= 1200 && m.processors > 2)
                ret = 1;
            else if (m.bogoMIPS >= 1200 && m.processors > 2) {
                ret = 1;
                Log.d("CleoPlayMovieVlc", "Used bogoMIPS due to lack of frequency info");
            } else
                ret = 3;
        } else if (deblocking > 4) { // sanity check
            ret = 3;
        }
        return ret;
    }

    /**
     * Posts SUBTITLES_SUCCES first to clear the status text, then clears dowloadingSubtitles. If
     * the file at the returned path is missing, it posts SUBTITLES_ERROR instead of parsing.
     */
    @Override
    public void onRegisterZipSuccess(String result) {

        Message msg = new Message();
        msg.what = SUBTITLES_SUCCES;
        subtitleHandler.sendMessage(msg);
        Log.d("VLCVod ZIP", "succes " + result);
        dowloadingSubtitles = false;
        subFile = result;
        mSubFile = new File(subFile);
        if (mSubFile.exists()) {
            startSubtitles();
        } else {
            msg = new Message();
            msg.what = SUBTITLES_ERROR;
            subtitleHandler.sendMessage(msg);

        }
    }

    /**
     * Posts SUBTITLES_ERROR, which clears the status text and shows a toast.
     */
    @Override
    public void onRegisterZipFailed(String result) {
        Message msg = new Message();
        msg.what = SUBTITLES_ERROR;
        subtitleHandler.sendMessage(msg);

        Log.d("VLCVod ZIP", "fail " + result);
    }

    /**
     * A zero width or height is ignored. Otherwise the surface is refitted to the reported size
     * with setSize.
     */
    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height,
                            int visibleWidth, int visibleHeight, int sarNum, int sarDen) {


        if (width * height == 0)
            return;

        // store video size
        mVideoWidth = width;
        mVideoHeight = height;
        setSize(mVideoWidth, mVideoHeight);


    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * Releases the player and shows a toast. No new player is built until the next onResume.
     */
    @Override
    public void eventHardwareAccelerationError() {
        // Handle errors with hardware acceleration
        Log.e(getClass().getSimpleName(), "Error with hardware acceleration");
        this.releasePlayer();
        Toast.makeText(getActivity(), "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

    /**
     * Inflates the control layout into the popup without giving it a size; showController sizes
     * it. It also wires the seek bar and buttons and applies the saved subtitle style to sub_txt.
     */
    private void setControler() {
        controlView = ((LayoutInflater) getActivity().getBaseContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.controler_vod, null);
        controler = new PopupWindow(controlView);
        txt_play = (TextView) controlView.findViewById(R.id.play_txt_button);
        durationTextView=(TextView)controlView.findViewById(R.id.duration);
        playedTextView=(TextView)controlView.findViewById(R.id.has_played);
        seekBar = (SeekBar) controlView.findViewById(R.id.seekbar);


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress,
                                          boolean fromUser) {
                // The seek bar's maximum is the media length in milliseconds, so progress is a
                // time in milliseconds. The seek itself waits for the next PositionChanged event.
                // For example, 3723000 gives 3723 s and is shown as "01:02:03".
                if (fromUser == true) {
                    pb.setVisibility(View.VISIBLE);
                    downloadRateView.setVisibility(View.VISIBLE);
                    loadRateView.setVisibility(View.VISIBLE);
                    progres = progress;
                    fromUserChange = fromUser;

                        int i = progres / 1000;
                        int minute = i / 60;
                        int hour = minute / 60;
                        int second = i % 60;
                        minute %= 60;
                        playedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));


                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


                // No auto-hide while the thumb is being dragged. Releasing it starts the
                // seven-second delay again.
                myHandler.removeMessages(HIDE_CONTROLER);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
            }

        });

        mSubtitleColorNameList = getResources().getStringArray(R.array.subtitle_color);
        if (preferences != null) {
            mSubtitleTextSize = preferences.getInt("TextSize", 18);
            mSubtitleTextColorIndex = preferences.getInt("TextColorIndex", 10);
            default_subt = preferences.getString("Subtitle", "");

        }

        Log.d("xhr_test", "size = " + mSubtitleTextSize);
        Log.d("xhr_test", "Color = " + mSubtitleTextColorIndex);
        sub_txt.setTextSize(mSubtitleTextSize);
        // The stored color index must lie in 0–11, the range of mSubtitleColorList.
        sub_txt.setTextColor(mSubtitleColorList[mSubtitleTextColorIndex]);
        sub_txt.invalidate();

        playButton = (ImageButton) controlView.findViewById(R.id.play_button);
        stopButton = (ImageButton) controlView.findViewById(R.id.stop_button);
        resizeButton = (ImageButton) controlView.findViewById(R.id.resize_button);
        brightButton = (ImageButton) controlView.findViewById(R.id.bright_button);
        backButton = (ImageButton) controlView.findViewById(R.id.back_button);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        report = (ImageButton) controlView.findViewById(R.id.report);
        if (report != null) {
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setReport();
                }
            });
        }
        subtitleButton = (ImageButton) controlView.findViewById(R.id.subt_button);
        subtitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only while the player is playing. Otherwise a toast asks the
                // user to start playback first.
                if (mMediaPlayer.isPlaying())
                        DisplaySubTitleSelector();
                else {

                    Toast.makeText(vlcActivity, getString(R.string.video_play), Toast.LENGTH_LONG).show();
                }
            }
        });

        subt_lay = (LinearLayout) controlView.findViewById(R.id.subtitles_lay);
        playButton.setImageBitmap(null);
        // Shows the pause icon because the player starts playing as soon as it is created.
        playButton.setImageResource(R.drawable.pause02);
        playButton.setOnClickListener(new PlayClickListener());

        // Applies the starting 0.65 brightness to this window, matching brightSet 2.
        brightnessMax(brightness);

        brightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("^^^^^^^^^^^" + brightSet);
                switch (brightSet) {
                    case 1:
                        brightSet = 2;
                        brightness = 0.65f;
                        brightnessMax(brightness);
                        brightButton.setImageBitmap(null);
                        brightButton.setImageResource(R.drawable.light02b);
                        break;
                    case 2:
                        brightSet = 3;
                        brightness = 0.8f;
                        brightnessMax(brightness);
                        brightButton.setImageBitmap(null);
                        brightButton.setImageResource(R.drawable.light03b);
                        break;
                    case 3:
                        brightSet = 4;
                        brightness = 2.0f;
                        brightnessMax(brightness);
                        brightButton.setImageBitmap(null);
                        brightButton.setImageResource(R.drawable.light04b);
                        break;
                    case 4:
                        brightSet = 1;
                        brightness = 0.5f;
                        brightnessMax(brightness);
                        brightButton.setImageBitmap(null);
                        brightButton.setImageResource(R.drawable.light01b);
                        break;
                }

            }
        });
        // Uses the mod toggle described at its field. Both calls use the stored mVideoWidth and
        // mVideoHeight.
        resizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mod == 2) {
                    setSizeMod(mVideoWidth, mVideoHeight, 0);
                    mod = 1;
                } else {
                    setSize(mVideoWidth, mVideoHeight);
                    mod = 2;
                }
            }
        });

        stopButton.setOnClickListener(new StopClickListener());


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }


    /**
     * Sets the screenBrightness attribute of this activity's window only; it is not a system
     * setting.
     */
    private void brightnessMax(float brightness) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        System.out.println("briteness is " + brightness + "###");
        lp.screenBrightness = brightness;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * cancel hide the controller.
     */
    private void cancelDelayHide() {
        myHandler.removeMessages(HIDE_CONTROLER);
    }

    /**
     * controller will hide after 7 seconds when no touch
     */
    private void hideControllerDelay() {
        // Removing the pending hide first means repeated key presses restart the seven-second
        // countdown instead of stacking several hides.
        myHandler.removeMessages(HIDE_CONTROLER);
        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    /**
     * hide the controller
     */
    private void hideController() {
        // Shrinks the popup to zero size rather than dismissing it, then moves focus back to the
        // fragment's root view so its key listener receives the following keys.
        if (isFullScreen && isControllerShow) {
            controler.update(0, 0, 0, 0);
            isControllerShow = false;
            container.requestFocus();
        }
    }

    /**
     * show the controller
     */
    private void showController() {
        // Shows the popup at the bottom of the fragment's view and restores its full width and
        // third-of-screen height, since hideController only shrinks it.
        if (isFullScreen && !isControllerShow) {
            controler.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
            controler.update(0, 0, screenWidth, controlHeight);

            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.pause02);
            }
            hideControllerDelay();

            isControllerShow = true;
            // Outside touch mode, as with a remote control, focus starts on the play button so the
            // arrow-key ring has a starting point.
            if (playButton != null && !playButton.isInTouchMode()) {

                playButton.requestFocus();
            }
        }
    }

    /**
     * delay before the controller hides
     */
    private final static int TIME = 7000;

    /**
     * True when the advert file exists and its MD5 is null or differs from the "vod_advert_md5"
     * preference. A missing file, or a hash equal to the stored one, returns false.
     */
    public boolean has_advert() {

        boolean answer = false;

        File f = new File(Tools.SDPATH + "avert.mp4");
        if (f.exists()) {

            String md5 = MD5.calculateMD5(f);

            if (md5 == null || !md5.equals(preferences.getString("vod_advert_md5", "")))
                answer = true;

        }
        return answer;

    }

    /**
     * After a stop, a press restarts the same path through playNewMedia. Otherwise it resumes or
     * pauses according to isPaused and then flips that flag.
     */
    private class PlayClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            cancelDelayHide();
            if (isStoped) {
                // playNewMedia starts the media from the beginning. A pending start time is
                // applied only if position was set before the next Playing event.
                playNewMedia(mFilePath);
                sub_txt.setText("");
                playButton.setImageBitmap(null);
                playButton.setImageResource(R.drawable.pause02);
                txt_play.setText(getActivity().getResources().getString(R.string.pause));
                stopButton.setImageResource(R.drawable.stop02);
                isStoped = false;
            } else {
                // Only the resume branch starts the auto-hide. After a pause the bar stays shown.
                if (isPaused) {
                    mMediaPlayer.play();
                    playButton.setImageBitmap(null);
                    playButton.setImageResource(R.drawable.pause02);
                    txt_play.setText(app.getResources().getString(R.string.pause));
                    hideControllerDelay();
                } else {

                    mMediaPlayer.pause();
                    playButton.setImageBitmap(null);
                    playButton.setImageResource(R.drawable.play02);
                    txt_play.setText(app.getResources().getString(R.string.play));

                }
                isPaused = !isPaused;
            }
        }
    }

    /**
     * Assigned in setControler. Every control lookup goes through this inflated view.
     */
    private View controlView = null;

    /**
     * media stop listener
     *
     */
    private class StopClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            System.out.println("stop;;;;;;;;;;;" + isStoped);
            // Hands the current time to the activity before stopping. The player is kept rather
            // than released, so a later play press can use playNewMedia.
            if (isStoped == false) {
                isStoped = true;
                vlcActivity.savePosition(mMediaPlayer.getTime());
                mMediaPlayer.stop();
                playButton.setImageBitmap(null);
                stopButton.setImageBitmap(null);
                playButton.setImageResource(R.drawable.play02);
                stopButton.setImageResource(R.drawable.stop02);
                txt_play.setText(v.getResources().getString(R.string.play));

            }

        }
    }

    /**
     * Handle libvlc asynchronous events
     *
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {
        /**
         * onEvent reads the fragment through this reference on each event.
         */
        private WeakReference<VLCVodFragment> mOwner;

        public MyPlayerListener(VLCVodFragment owner) {
            mOwner = new WeakReference<VLCVodFragment>(owner);
        }

        @Override
        public void onEvent(MediaPlayer.Event event) {
            final VLCVodFragment fragment = mOwner.get();

            switch (event.type) {

                case MediaPlayer.Event.Opening:
                    Log.d("MP_EVENT", "Opening");
                    break;

                // Runs on every change to playing, not only the first. Each time it rebuilds the
                // subtitle list, reapplies the default subtitle, refreshes the seek bar, and posts
                // another progress tick.
                case MediaPlayer.Event.Playing:
                    if (fragment.app.debug)
                        Log.d("MP_EVENT", "Event Playing");

                    // Playback has started, so the 60-second BAD_NET timer is no longer needed.
                    if (fragment.timer != null) {
                        fragment.timer.cancel();  // Terminates this timer, discarding any currently scheduled tasks.
                        fragment.task.cancel(); // Cancels this timer task.

                    }

                    // Holds the stream while the advert plays. The advert's completion or error
                    // listener resumes it.
                    if (fragment.has_advert() && advert_finished == false)
                        mMediaPlayer.pause();


                    vlc_buffered_finished = true;

                    if (fragment.app.debug) {
                    }

                    MediaPlayer.TrackDescription[] subt = null;
                    boolean has_info = false;
                    if (mMediaPlayer.getSpuTracksCount() > 0) {
                        Log.d("Player ", "Sub " + mMediaPlayer.getSpuTrack());
                        subt = mMediaPlayer.getSpuTracks();
                        has_info = subt != null;
                    }


                    fragment.subtitles_list.clear();
                    Subtitles tmpSub = new Subtitles();
                    tmpSub.setLanguage("no-subs");
                    tmpSub.setType(0);
                    tmpSub.setTrack_id(0);
                    fragment.subtitles_list.add(tmpSub);
                    if (has_info && subt.length > 0)
                        for (MediaPlayer.TrackDescription trackInfo : subt) {
                            Subtitles tmpSub1 = new Subtitles();
                            // Tracks with id -1 are skipped. The language is taken from the track
                            // name, converted to an ISO3 code and mapped with LanguageCodeHelper.
                            if (trackInfo.id != -1) {


                                // Takes the text between the first '[' and the first ']', so a
                                // name like "Track 1 - [English]" yields "English".
                                String name = trackInfo.name.substring(trackInfo.name.indexOf('[') + 1, trackInfo.name.indexOf(']'));
                                try {
                                    // toISO3 throws for a name that matches no English language
                                    // name, for example "English" gives "eng". The catch skips
                                    // that track and keeps the rest.
                                    String isoName = fragment.toISO3(name); // Can throw


                                    tmpSub1.setLanguage(LanguageCodeHelper.mapLanguageCode(isoName.trim()));
                                    tmpSub1.setTrack_id(trackInfo.id);
                                    tmpSub1.setType(0);

                                    fragment.subtitles_list.add(tmpSub1);
                                } catch (IllegalArgumentException il) {
                                    Log.d("VLCVODFRAGMENT", "Errorr " + il.getMessage());
                                } catch (Exception e) {
                                    Log.d("VLCVODFRAGMENT", "Errorr " + e.getMessage());
                                }
                            }
                        }


                    int s = fragment.subtitles_list.size();
                    // Adds the downloadable subtitles that the application holds for this imdbid,
                    // keyed by language with a URL as value. A language already listed from an
                    // embedded track is skipped, and the scan starts at 1 to pass over the
                    // placeholder.
                    if (fragment.imdbid != null && !fragment.imdbid.equals("") &&
                            fragment.app.subtitlesMap != null && fragment.app.subtitlesMap.get(fragment.imdbid) != null &&
                            fragment.app.subtitlesMap.get(fragment.imdbid).entrySet() != null) {
                        for (Map.Entry<String, String> entry : fragment.app.subtitlesMap.get(fragment.imdbid).entrySet()) {
                            Subtitles s1 = new Subtitles();
                            boolean exist = false;
                            for (int j = 1; j < fragment.subtitles_list.size(); j++) {
                                if (entry.getKey().contentEquals(fragment.subtitles_list.get(j).getLanguage())) {
                                    exist = true;
                                    break;
                                }
                            }
                            if (!exist) {
                                Subtitles tmpSub1 = new Subtitles();
                                tmpSub1.setLanguage(entry.getKey());
                                tmpSub1.setUrl(entry.getValue());
                                // Type 1 marks an entry to download from its URL, and type 0 an
                                // embedded track chosen by track id.
                                tmpSub1.setType(1);
                                fragment.subtitles_list.add(tmpSub1);
                            }
                        }
                    }


                    // The placeholder makes the list non-empty, so the subtitle row is made
                    // visible on every Playing event.
                    if (fragment.subtitles_list != null && fragment.subtitles_list.size() > 0) {

                        fragment.subt_lay.setVisibility(View.VISIBLE);

                    }
                    // Applies the saved "Subtitle" language when "check_subtitles" is on. The loop
                    // does not stop at a match, so every matching entry is applied in order and
                    // the last one decides the final state.
                    if (fragment.preferences.getBoolean("check_subtitles", true) && fragment.default_subt != null && !fragment.default_subt.equals("")) {
                        for (int i = 0; i < fragment.subtitles_list.size(); i++) {

                            if (fragment.default_subt.equals(fragment.subtitles_list.get(i).getLanguage())) {
                                Locale locale = LocaleUtils.toLocale(fragment.subtitles_list.get(i).getLanguage());
                                if (fragment.subtitles_list.get(i).getType() == 0) {
                                    // An embedded track is switched on directly in VLC, and
                                    // subtitleType 1 keeps checkSubs out of it.
                                    mMediaPlayer.setSpuTrack(fragment.subtitles_list.get(i).getTrack_id());
                                    fragment.mCurrentSubsLang = fragment.subtitles_list.get(i).getLanguage();
                                    fragment.subtitleType = 1;
                                    fragment.sub_txt.setText("");

                                } else {

                                    fragment.sub_txt.setText("");

                                    // A downloadable language starts a ZipRequest, and
                                    // setSpuTrack(-1) turns off any embedded track so the two are
                                    // not drawn together. subtitleType 2 hands drawing over to
                                    // checkSubs once the download ends.
                                    fragment.onSubtitleLanguageSelected(fragment.subtitles_list.get(i).getLanguage());

                                    mMediaPlayer.setSpuTrack(-1);
                                    fragment.mCurrentSubsLang = fragment.subtitles_list.get(i).getLanguage();
                                    fragment.dowloadingSubtitles = true;
                                    fragment.subtitleType = 2;
                                }

                            }
                        }
                    }

                    fragment.pb.setVisibility(View.INVISIBLE);
                    fragment.playButton.setImageBitmap(null);
                    fragment.playButton.setImageResource(R.drawable.pause02);
                    fragment.txt_play.setText(fragment.getActivity().getResources().getString(R.string.pause));
                    fragment.hideControllerDelay();
                    // Starts a progress loop that re-posts itself every second until releasePlayer
                    // removes it.
                    fragment.myHandler.sendEmptyMessage(PROGRESS_CHANGED);


                    // The length is in milliseconds and becomes the seek bar's maximum. For
                    // 5400000 ms the key step is 5400000/20 = 270000 ms; a length of 0 leaves the
                    // maximum at 0 and the step at 1.
                    int milis=(int)mMediaPlayer.getLength();
                    System.out.println("Main Movie lengh is:"+milis);
                    fragment.seekBar.setVisibility(View.VISIBLE);
                    fragment.durationTextView.setVisibility(View.VISIBLE);
                    fragment.playedTextView.setVisibility(View.VISIBLE);
                    fragment.seekBar.setMax(milis);
                    fragment.progByKey=Math.max(1, Math.round(milis/20f));

                    // Splits seconds into hours, minutes and seconds. For 5400000 ms: i = 5400,
                    // minute = 90, hour = 1, second = 0, then minute becomes 30, giving
                    // "01:30:00".
                    int i=milis/1000;
                    int minute = i / 60;
                    int hour = minute / 60;
                    int second = i % 60;
                    minute %= 60;
                    fragment.durationTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));

                    i = (int)mMediaPlayer.getTime() / 1000;
                    minute = i / 60;
                    hour = minute / 60;
                    second = i % 60;
                    minute %= 60;
                    fragment.playedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));


                    // position is in milliseconds and is applied on the next Playing event only,
                    // so a pause and play go on from where they were. It is also set as the
                    // player is released, so a recreated one resumes at the same time.
                    if (fragment.position > 0) {
                        mMediaPlayer.setTime(fragment.position);
                        fragment.position = 0;
                    }

                    // On the very first Playing event the player is paused, the surface is fitted
                    // to the fragment's view, and play resumes after 300 ms. The resume is skipped
                    // if the player was released in the meantime.
                    if (fragment.first_start) {
                        mMediaPlayer.pause();
                        fragment.first_start = false;
                        fragment.setSize(fragment.getView().getWidth(), fragment.getView().getHeight());
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (libvlc != null) mMediaPlayer.play();
                            }
                        }, 300);
                    }


                    break;
                // A pause refits the surface to the fragment view's size. The first-start pause
                // also passes through here.
                case MediaPlayer.Event.Paused:
                    if (fragment.app.debug)
                        Log.d("MP_EVENT", "Event Paused");
                    fragment.setSize(fragment.getView().getWidth(), fragment.getView().getHeight());
                    break;
                case MediaPlayer.Event.Stopped:
                    if (fragment.app.debug)
                        Log.d("MP_EVENT", "Event Stoped");
                    break;
                // Tells the activity the movie is complete, releases the player, drops pending UI
                // messages and finishes the activity.
                case MediaPlayer.Event.EndReached:
                    fragment.vlcActivity.updateMovieComplete();
                    fragment.releasePlayer();
                    fragment.clear();
                    fragment.getActivity().finish();
                    Log.d(getClass().getSimpleName(), "MediaPlayerEndReached");
                    break;
                // The first video output means frames are arriving, so the spinner is hidden.
                case MediaPlayer.Event.Vout:
                    Log.d("MP_EVENT", "Vout");
                    if (fragment.pb.getVisibility() == View.VISIBLE) {
                        fragment.pb.setVisibility(View.INVISIBLE);
                    }

                    break;
                case MediaPlayer.Event.PositionChanged:
                    if (fragment.app.debug)
                        Log.d("MP_EVENT", "Event Stoped");
                    // Applies a pending drag: seeks to the chosen time in milliseconds and clears
                    // the flag, so later position events only hide the spinner.
                    if (fragment.fromUserChange == true) {
                        fragment.pb.setVisibility(View.INVISIBLE);
                        mMediaPlayer.setTime(fragment.progres);
                        fragment.fromUserChange = false;
                    } else {
                        if (fragment.pb != null && fragment.pb.isShown())
                            fragment.pb.setVisibility(View.INVISIBLE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Runs on the looper of the thread that constructed it. Messages are ignored once the fragment
     * has been collected.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<VLCVodFragment> fragmentReference;

        public MyHandler(VLCVodFragment fragment) {
            fragmentReference = new WeakReference<VLCVodFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {


            final VLCVodFragment fragment = fragmentReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    // Moves the seek bar and the played-time label to the player's time each
                    // second. It calls checkSubs only when a downloaded subtitle is active and no
                    // download is in flight.
                    case PROGRESS_CHANGED:
                        int prog = (int) getMediaPlayer().getTime();
                        fragment.seekBar.setProgress(prog);

                        int i = prog/1000;
                        int minute = i / 60;
                        int hour = minute / 60;
                        int second = i % 60;
                        minute %= 60;
                        fragment.playedTextView.setText(String.format("%02d:%02d:%02d", hour, minute, second));
                        if (fragment.subtitleType == 2 && !fragment.dowloadingSubtitles) {
                            fragment.checkSubs();
                        }


                        sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);

                        break;
                    case HIDE_CONTROLER:

                        if (fragment.app.debug)
                            Log.w(fragment.app.TAG, "HIDE_CONTROLER");
                        fragment.hideController();
                        break;
                    // Posted once by the createPlayer timer when no Playing event has arrived
                    // within 60 seconds.
                    case BAD_NET:
                        if (fragment.app.debug)
                            Log.w(fragment.app.TAG, "BAD_NET");
                        Toast toast = new Toast(fragment.app);
                        toast.setGravity(
                                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                        Toast.makeText(fragment.app, R.string.badnet, Toast.LENGTH_SHORT).show();
                        sendEmptyMessageDelayed(4, 2 * 1000);

                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Runs two loops. BUFFER_CHANGED sends a ChannelCheckRequest for p2p_id every 2 seconds, and
     * CHECK_PRODUCTS sends a MyProductRequest to the activity every 5 minutes. isCheckProducts
     * records whether the product loop is meant to be running.
     */
    private static class BufferHandler extends Handler implements ChannelCheckRequest.OnGetChannelCheckRequestListener {
        private final WeakReference<VLCVodFragment> myFragmentWeakReference;
        boolean isCheckProducts = false;

        public BufferHandler(VLCVodFragment myClassInstance) {
            myFragmentWeakReference = new WeakReference<VLCVodFragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            final VLCVodFragment myClass = myFragmentWeakReference.get();
            if (myClass != null) {
                switch (msg.what) {
                    case BUFFER_CHANGED:
                        ChannelCheckRequest p2p = new ChannelCheckRequest(myClass.p2p_id);
                        p2p.setOnChannelCheckRequestListener(this);
                        p2p.startRequest();
                        sendEmptyMessageDelayed(BUFFER_CHANGED, 2000);
                        break;

                    case CHECK_PRODUCTS:
                        MyProductRequest productRequest = new MyProductRequest();
                        productRequest.setOnGetMyProductListener(myFragmentWeakReference.get().vlcActivity);
                        productRequest.startRequest();

                        // 5 × 60 × 1000 = 300000 ms between product checks.
                        sendEmptyMessageDelayed(CHECK_PRODUCTS, 5 * 60 * 1000);
                        isCheckProducts = true;
                        break;
                    default:
                        break;

                }
                super.handleMessage(msg);
            }
        }

        /**
         * An empty or null csmInfo starts the product loop if it is not already running. A
         * non-empty value stops that loop first. "5" then stops the player and shows the
         * activity's login dialog, "0" does nothing, and any other value sends one
         * MyProductRequest.
         */
        @Override
        public void onGetChannelCheckRequestSuccess(String csmInfo, int collect_num, List<ChannelRange> channelRanges, int playBufferLength, int bufferSize) {
            if (csmInfo == null || csmInfo.contentEquals("")) {
                if (!isCheckProducts) {
                    sendEmptyMessage(CHECK_PRODUCTS);
                    isCheckProducts = true;
                }

            } else {
                if (isCheckProducts) {
                    removeMessages(CHECK_PRODUCTS);
                    isCheckProducts = false;
                }

                switch (csmInfo) {
                    case "5":
                        mMediaPlayer.stop();
                        myFragmentWeakReference.get().vlcActivity.showDialogLogin(myFragmentWeakReference.get().vlcActivity, myFragmentWeakReference.get().vlcActivity.getResources().getString(R.string.no_login));
                        break;
                    case "0":
                        break;
                    default:
                        MyProductRequest productRequest = new MyProductRequest();
                        productRequest.setOnGetMyProductListener(myFragmentWeakReference.get().vlcActivity);
                        productRequest.startRequest();
                        break;
                }
            }

        }
    }

    /**
     * The screen size comes from ScreenResolution, and the control bar takes one third of the
     * height, so a height of 1080 gives 360.
     */
    private void getScreenSize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Pair<Integer, Integer> res = ScreenResolution.getResolution(getActivity());
        screenWidth = res.first;
        screenHeight = res.second;

        controlHeight = screenHeight / 3;
    }

    /**
     * hide the bottom bar only if the API level is high
     */
    private void hideBarrDown() {
        // Only API level 16 and higher take these flags; earlier releases are left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * reveal the bottom bar only if the API level is high
     */
    private void revealBarrDown() {
        // Keeps the fullscreen flag with a stable layout, so only the navigation bar comes back.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Snapshot of the saved subtitle style, taken each time the dialog opens. The OK button
     * compares it with the stored values to see what changed.
     */
    int textSize;
    int textColor;

    /**
     * The dialog and its listeners are built only on the first call. Later calls only take a new
     * snapshot of the style and show the cached dialog, whose language label is then kept current
     * by the selection callbacks.
     */
    public void DisplaySubTitleSelector() {
        textSize = preferences.getInt("TextSize", 18);
        textColor = preferences.getInt("TextColorIndex", 10);
        Locale locale = LocaleUtils.toLocale(mCurrentSubsLang);

        if (mSubtitleDialog == null) {
            View mSubtitleList = inflateView(R.layout.subtitle_view2);
            subTitleTextLangView = (TextView) mSubtitleList.findViewById(R.id.subtitles);
            subTitleTextLangView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSubtitle2(subtitles_list);
                }
            });
            // Shows the no-subtitle text for the "no-subs" sentinel, and otherwise the language's
            // own display name with its first letter capitalized.
            if (mCurrentSubsLang.equals("no-subs"))
                subTitleTextLangView.setText(getString(R.string.no_subtitle).toUpperCase());

            else
                subTitleTextLangView.setText(StringUtils.uppercaseFirst(locale.getDisplayName(locale)));
            createSubtitleSize(mSubtitleList);
            createSubtitleColor(mSubtitleList);

            mSubtitleDialog = new Dialog(vlcActivity);
            mSubtitleDialog.getWindow().setBackgroundDrawableResource(R.drawable.panel_background);
            // The dialog content is half the screen width wide and as tall as its content.
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);

            mSubtitleDialog.addContentView(mSubtitleList, param);

            mSubtitleDialog.setTitle(R.string.dialog_subtitle);


            // A new text size with an embedded track rebuilds the player, because the font size is
            // a LibVLC option. position is set first so releasePlayer keeps it, and the next
            // Playing event seeks back to it. A color change for embedded tracks only shows a
            // toast.
            Button butOk = (Button) mSubtitleList.findViewById(R.id.sub_ok);
            butOk.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    int newSize = preferences.getInt("TextSize", 18);
                    int newColor = preferences.getInt("TextColorIndex", 10);

                    if (textSize != newSize && subtitleType == 1) {
                        position = (int) mMediaPlayer.getTime();
                        pb.setVisibility(View.VISIBLE);
                        createPlayer(mFilePath);

                    }
                    if (textColor != newColor && subtitleType == 1) {

                        Toast.makeText(v.getContext(), v.getContext().getResources().getString(R.string.no_color), Toast.LENGTH_LONG).show();

                    }

                    mSubtitleDialog.dismiss();
                }
            });

        }

        mSubtitleDialog.show();
    }

    /**
     * Inflates with no parent, so the view gets its layout parameters from where it is added
     * later.
     */
    private View inflateView(int resource) {
        return ((LayoutInflater) vlcActivity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    }

    private TextView subTitleTextSizeView = null;
    private TextView subTitleTextColorView = null;

    /**
     * Each arrow changes the size by 2 and clamps it to 0–100: 18 becomes 16 on the left arrow,
     * and 100 stays 100 on the right. Every click posts UPDATE_SUBTITLE_TEXT_UI, which applies the
     * size to sub_txt and saves it.
     */
    public void createSubtitleSize(View view) {
        if (view != null) {
            View subtilteText = view.findViewById(R.id.subtitle_textsize);
            if (subtilteText != null)
                subtilteText.requestFocus();
            ImageView array_left = (ImageView) view.findViewById(R.id.subtitle_arrow_left);
            {
                array_left.requestFocus();

            }
            array_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSubtitleTextSize -= 2;
                    if (mSubtitleTextSize < 0) {

                        mSubtitleTextSize = 0;
                    }

                    if (app.debug)
                        Log.w(app.TAG, "*******************************des subtitle text size = " + mSubtitleTextSize);

                    Message msg = new Message();
                    msg.what = UPDATE_SUBTITLE_TEXT_UI;
                    subtitleHandler.sendMessage(msg);

                }
            });
            ImageView array_right = (ImageView) view.findViewById(R.id.subtitle_arrow_right);
            {
                array_right.requestFocus();
            }
            array_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSubtitleTextSize += 2;
                    if (mSubtitleTextSize > 100) {
                        mSubtitleTextSize = 100;
                    }

                    if (app.debug)
                        Log.w(app.TAG, "*******************************add subtitle text size = " + mSubtitleTextSize);

                    Message msg = new Message();
                    msg.what = UPDATE_SUBTITLE_TEXT_UI;
                    subtitleHandler.sendMessage(msg);

                }
            });

            subTitleTextSizeView = (TextView) view.findViewById(R.id.subtitle_text);
            subTitleTextSizeView.setText("" + mSubtitleTextSize);
        }
    }

    /**
     * The color index wraps around: left from 0 goes to 11 (yellow) and right from 11 goes to 0
     * (black). Each change is applied and saved through UPDATE_SUBTITLE_TEXT_UI.
     */
    public void createSubtitleColor(View view) {
        if (view != null) {
            View subtilteText = view.findViewById(R.id.subtitle_textcolor);
            if (subtilteText != null)
                subtilteText.requestFocus();
            ImageView array_left = (ImageView) view.findViewById(R.id.subtitle_arrow_left1);
            {
                array_left.requestFocus();
            }
            array_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    --mSubtitleTextColorIndex;
                    if (mSubtitleTextColorIndex < 0) {
                        mSubtitleTextColorIndex = mSubtitleColorList.length - 1;
                    }
                    Message msg = new Message();
                    msg.what = UPDATE_SUBTITLE_TEXT_UI;
                    subtitleHandler.sendMessage(msg);
                }
            });
            ImageView array_right = (ImageView) view.findViewById(R.id.subtitle_arrow_right1);
            {
                array_right.requestFocus();
            }
            array_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ++mSubtitleTextColorIndex;
                    if (mSubtitleTextColorIndex >= mSubtitleColorList.length) {
                        mSubtitleTextColorIndex = 0;
                    }
                    Message msg = new Message();
                    msg.what = UPDATE_SUBTITLE_TEXT_UI;
                    subtitleHandler.sendMessage(msg);
                }
            });

            subTitleTextColorView = (TextView) view.findViewById(R.id.subtitle_color);
            if (subTitleTextColorView != null) {
                subTitleTextColorView.setText(mSubtitleColorNameList[mSubtitleTextColorIndex]);
            }
        }
    }

    /**
     * Builds the choice list. "0" sorts ahead of any name that starts with a letter, so after
     * sorting it is replaced by "no-subs" and sits at position 0. For example ["0","fr","en"]
     * becomes ["no-subs","en","fr"]. The starting choice is the index of mCurrentSubsLang, or -1
     * if it is not listed.
     */
    private void setSubtitle2(final ArrayList<Subtitles> subtitlesArrayList) {
        if (subtitlesArrayList != null && !subtitlesArrayList.isEmpty()) {
            String[] subtitles = new String[subtitlesArrayList.size()];
            subtitles[0] = "0";
            for (int i = 1; i < subtitlesArrayList.size(); i++)
                subtitles[i] = subtitlesArrayList.get(i).getLanguage();
            Arrays.sort(subtitles);

            final String[] adapterSubtitles = new String[subtitles.length];
            System.arraycopy(subtitles, 0, adapterSubtitles, 0, subtitles.length);
            adapterSubtitles[0] = "no-subs";
            String[] readableNames = new String[adapterSubtitles.length];
            for (int i = 0; i < readableNames.length; i++) {
                final String language = adapterSubtitles[i];


                if (language.equals("no-subs")) {
                    readableNames[i] = getString(R.string.no_subtitle).toUpperCase();
                } else {
                    Locale locale = LocaleUtils.toLocale(language);
                    readableNames[i] = locale.getDisplayName(locale).toUpperCase();
                }
            }
            StringArraySelectorDialogFragment.showSingleChoice(
                    vlcActivity.getFragmentManager(),
                    getResources().getString(R.string.subtitle),
                    readableNames,
                    Arrays.asList(adapterSubtitles).indexOf(mCurrentSubsLang),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            mCurrentSubsLang = adapterSubtitles[position];
                            final Locale locale = LocaleUtils.toLocale(adapterSubtitles[position]);
                            String selection = adapterSubtitles[position];
                            int pozSubt = 0;
                            // Finds the first list entry with the chosen language to learn its
                            // type and track id. Position 0 always means no subtitles.
                            for (int i = 0; i < subtitlesArrayList.size(); i++) {
                                if (selection.equals(subtitlesArrayList.get(i).getLanguage())) {
                                    pozSubt = i;
                                    break;
                                }
                            }
                            if (position != 0) {
                                if (subtitlesArrayList.get(pozSubt).getType() == 0) {
                                    mMediaPlayer.setSpuTrack(subtitlesArrayList.get(pozSubt).getTrack_id());

                                    subTitleTextLangView.setText(StringUtils.uppercaseFirst(locale.getDisplayName(locale)));
                                    subtitleType = 1;
                                    sub_txt.setText("");
                                } else {

                                    sub_txt.setText("");
                                    onSubtitleLanguageSelected(adapterSubtitles[position]);
                                    subTitleTextLangView.setText(StringUtils.uppercaseFirst(locale.getDisplayName(locale)));
                                    mMediaPlayer.setSpuTrack(-1);
                                    dowloadingSubtitles = true;
                                    subtitleType = 2;
                                }

                            } else {
                                subtitleType = 0;
                                sub_txt.setText("");
                                mMediaPlayer.setSpuTrack(-1);
                                subTitleTextLangView.setText(vlcActivity.getResources().getString(R.string.no_subtitle).toUpperCase());
                            }

                            // Saving the choice under "Subtitle" makes it the default that the
                            // next Playing event applies.
                            editor.putString("Subtitle", adapterSubtitles[position]);
                            editor.apply();
                            editor.commit();

                            dialog.dismiss();
                        }
                    }
            );
        } else
            showDialog1(vlcActivity, vlcActivity.getResources().getString(R.string.no_subtitle));

    }


    /**
     * Shows the downloading text, then starts a ZipRequest on the UI thread with the URL from
     * app.subtitlesMap for the current imdbid and language. The result comes back to
     * onRegisterZipSuccess or onRegisterZipFailed. Nothing is requested when imdbid is null or
     * empty.
     */
    private void onSubtitleLanguageSelected(final String language) {

        mSelectedSubtitleLanguage = language;
        if (!language.equals("no-subs")) {

            sub_txt.setText(getResources().getString(R.string.downloading_sub));
            final Locale locale = LocaleUtils.toLocale(language);
            vlcActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (subTitleTextLangView != null)
                        subTitleTextLangView.setText(StringUtils.uppercaseFirst(locale.getDisplayName(locale)));

                    if (imdbid != null && !imdbid.equals("")) {

                        ZipRequest zipRequest = new ZipRequest(app.subtitlesMap.get(imdbid).get(language), imdbid, language);
                        zipRequest.setOnRegisterZipListener(VLCVodFragment.this);
                        zipRequest.startRequest();
                    }
                }
            });
        } else {
            vlcActivity.runOnUiThread(new Runnable() {
                public void run() {
                    subTitleTextLangView.setText(vlcActivity.getResources().getString(R.string.no_subtitle));
                }
            });
        }

    }


    /**
     * Handler used to update the subtitle UI
     */
    private static class SubtitleHandler extends Handler {
        /**
         * Unlike the other two handlers, this one reads the fragment without a null check.
         */
        private final WeakReference<VLCVodFragment> fragmentReference;

        public SubtitleHandler(VLCVodFragment fragment) {
            fragmentReference = new WeakReference<VLCVodFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final VLCVodFragment fragment = fragmentReference.get();
            switch (msg.what) {
                // Applies and saves the style only once the dialog's size and color views exist,
                // so clicks before createSubtitleSize and createSubtitleColor have run change
                // nothing on screen.
                case UPDATE_SUBTITLE_TEXT_UI:
                    if ((fragment.subTitleTextSizeView != null) && (fragment.subTitleTextColorView != null)) {
                        fragment.subTitleTextSizeView.setText("" + fragment.mSubtitleTextSize);
                        fragment.subTitleTextColorView.setText(fragment.mSubtitleColorNameList[fragment.mSubtitleTextColorIndex]);
                        if (fragment.sub_txt != null) {
                            fragment.sub_txt.setTextSize(fragment.mSubtitleTextSize);
                            fragment.sub_txt.setTextColor(fragment.mSubtitleColorList[fragment.mSubtitleTextColorIndex]);
                            fragment.StoreSutitle(fragment.mSubtitleTextSize, fragment.mSubtitleTextColorIndex);
                            fragment.sub_txt.invalidate();
                        }
                    }
                    break;
                case SUBTITLES_SUCCES:
                    fragment.sub_txt.setText("");
                    break;
                case SUBTITLES_ERROR:
                    fragment.sub_txt.setText("");
                    Toast.makeText(fragment.vlcActivity, fragment.vlcActivity.getResources().getString(R.string.error_download_subtitles), Toast.LENGTH_LONG).show();
                    break;

                case SHOW_IMGSUBTITLE:
                    fragment.sub_bmp.setImageBitmap((Bitmap) (msg.obj));
                    fragment.isShowingSubtitle = true;
                    break;
                // While playback is paused the hide is retried every second, so an image subtitle
                // stays on screen until playback resumes.
                case HIDE_IMGSUBTITLE:

                    if (mMediaPlayer.isPlaying()) {
                        fragment.sub_bmp.setImageBitmap(null);
                        fragment.isShowingSubtitle = false;
                    } else {
                        this.sendEmptyMessageDelayed(HIDE_IMGSUBTITLE, 1000);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * A plain message dialog whose OK button has an empty listener.
     */
    public void showDialog1(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(vlcActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Show a dialog to report a stream problem for the selected channel
     */
    private void setReport() {
        // Opens only when the activity has a selected channel with a name. Send builds a parameter
        // map from the login user name, the checked option's text and the channel's name and id,
        // then closes the dialog.
        if (vlcActivity.selected_channel != null && vlcActivity.selected_channel.getChannelName() != null) {
            final Dialog dialog = new Dialog(vlcActivity);
            dialog.setContentView(R.layout.report_problem_stream);
            dialog.setTitle(vlcActivity.selected_channel.getChannelName());

            Button close = (Button) dialog.findViewById(R.id.msgcancel);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            Button send = (Button) dialog.findViewById(R.id.msgok);
            radioReportGroup = (RadioGroup) dialog.findViewById(R.id.radioSex);
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (radioReportGroup != null) {
                        int selectedId = radioReportGroup.getCheckedRadioButtonId();
                        RadioButton radioReportButton = (RadioButton) dialog.findViewById(selectedId);

                        if (app.debug)
                            Toast.makeText(vlcActivity, "Channel " + vlcActivity.selected_channel.getChannelName() + " problem :" + radioReportButton.getText(), Toast.LENGTH_SHORT).show();

                        Map<String, Object> params = new HashMap<String, Object>();
                        if (app.loginInfo.getUserName() != null) {
                            params.put("mac", app.loginInfo.getUserName());
                        }
                        params.put("problem", radioReportButton.getText());
                        params.put("channel", vlcActivity.selected_channel.getChannelName());
                        params.put("channel_id", vlcActivity.selected_channel.getChannelId());
                    }
                    dialog.cancel();
                }
            });

            dialog.show();
        }
    }

    /**
     * Map an English language name to its ISO 639-2 code
     */
    public String toISO3(String name) {
        // Returns the ISO3 code of the first available locale whose English language name equals
        // name exactly, so "French" gives "fra". With no match it throws IllegalArgumentException,
        // which the Playing event catches.
        for (Locale locale : Locale.getAvailableLocales()) {
            if (name.equals(locale.getDisplayLanguage(Locale.ENGLISH))) {
                Log.d("Avaiable local english", locale.getDisplayLanguage(Locale.ENGLISH));
                return locale.getISO3Language();
            }
        }
        throw new IllegalArgumentException("No language found: " + name);
    }

    /**
     * Returns the first view in controlsViews that has focus, or null.
     */
    private View getViewFocus() {
        for (int i = 0; i < controlsViews.size(); i++) {
            if (controlsViews.get(i).hasFocus()) {
                return controlsViews.get(i);
            }
        }
        return null;
    }


    // Parse the subtitle file
    private void startSubtitles() {
        // Parses on an AsyncTask background thread: the file is decoded with mCurrentSubsLang as
        // the charset hint, split into lines and parsed as SRT into mSubs. checkSubs runs straight
        // after, and its UI changes go through mDisplayHandler. On a file-not-found error whose
        // message contains EBUSY, a new task is started to try again.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                try {

                    mSubFile = new File(subFile);
                    FileInputStream fileInputStream = new FileInputStream(mSubFile);
                    FormatSRT formatSRT = new FormatSRT();

                    mSubs = formatSRT.parseFile(mSubFile.toString(), FileUtils.inputstreamToCharsetString(fileInputStream, mCurrentSubsLang).split("\n"));

                    checkSubs();

                } catch (FileNotFoundException e) {
                    if ((e.getMessage().contains("EBUSY"))) startSubtitles();
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    /**
     * Check if there is subtitles at the current time and show them if applicable
     */
    protected void checkSubs() {
        // Does nothing without a player, while paused, or before a subtitle file has been parsed.
        if (mMediaPlayer == null || !mMediaPlayer.isPlaying() || mSubs == null)
            return;

        Collection<Caption> subtitles = mSubs.captions.values();
        // Times are in milliseconds. With the player at 65000 ms and a caption from 64000 to
        // 66500, that caption is shown and cached in mLastSub.
        double currentTime = (double) mMediaPlayer.getTime() - (double) mSubtitleOffset;

        if (mLastSub != null &&
                currentTime >= mLastSub.start.getMilliseconds() &&
                currentTime <= mLastSub.end.getMilliseconds()) {
            // We're (still) on the last subtitle
            showTimedCaptionText(mLastSub);
        } else {
            // Stops at the first caption that covers the current time. Each caption that has
            // already ended on the way posts a clear, so the text is blank between captions.
            for (Caption caption : subtitles) {
                if (currentTime >= caption.start.getMilliseconds() &&
                        currentTime <= caption.end.getMilliseconds()) {
                    // We found the current caption, we can stop iterating
                    mLastSub = caption;
                    showTimedCaptionText(caption);
                    break;
                } else if (currentTime > caption.end.getMilliseconds()) {
                    // The last caption was defined, lets show nothing
                    showTimedCaptionText(null);
                }
            }
        }
    }

    /**
     * Custom function to show a subtitle caption
     *
     * @param text the subtitle
     */
    protected void showTimedCaptionText(final Caption text) {
        // Posted to the main looper, so callers on the background thread are handled. A null
        // caption clears sub_txt only if it is not already empty.
        mDisplayHandler.post(new Runnable() {
            @Override
            public void run() {
                if (text == null) {
                    if (sub_txt.getText().length() > 0)
                        sub_txt.setText("");
                } else {

                    // The caption is parsed as HTML, and its color spans are removed so the color
                    // chosen for sub_txt applies.
                    SpannableStringBuilder styledString = (SpannableStringBuilder) Html.fromHtml(text.content);

                    // Remove any ForegroundColorSpans
                    ForegroundColorSpan[] toRemoveSpans = styledString.getSpans(0, styledString.length(), ForegroundColorSpan.class);
                    for (ForegroundColorSpan remove : toRemoveSpans) {
                        styledString.removeSpan(remove);
                    }

                    // The text is set only when it changes, since the same caption is checked
                    // every second.
                    if (!sub_txt.getText().toString().equals(styledString.toString())) {
                        sub_txt.setText(styledString);
                        Log.d("CleoPlayMovieMedia", sub_txt.getText().toString());
                    }
                }
            }
        });
    }

    /**
     * GONE when the decoder has no dedicated subtitles surface. createPlayer then does not
     * register it, and VLC draws subtitles in the main surface.
     */
    private SurfaceView mSubtitlesSurfaceView = null;
    File mSubFile;

    /**
     * Null until DisplaySubTitleSelector builds the dialog. onSubtitleLanguageSelected checks it
     * before use in the download branch.
     */
    private TextView subTitleTextLangView = null;

    /**
     * A single listener created with the fragment and installed on each new player in
     * createPlayer.
     */
    private MediaPlayer.EventListener mPlayerListener = new MyPlayerListener(this);
}
