/*
 * Plays live TV channels in a VideoView next to a list of the current folder's subfolders and
 * channels, with an EPG panel and a fullscreen mode that shows a bottom popup controller.
 * Selecting a list row schedules an EPG fetch and a delayed play_channel call through
 * ch_info_handler. play_channel either plays a link's HTTP URL directly after filling in login
 * placeholders, or POSTs to the server's play endpoint and turns the token-decrypted answer into a
 * URL, sometimes through an extra AsynValidaRequest. Once a stream is prepared, myHandler rechecks
 * the user's products every five minutes. The isSmall flag tells windowed from fullscreen mode,
 * and touch, Back and D-pad handling all branch on it.
 */
package com.galronor.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.ImageLoader;
import com.commonsware.cwac.merge.MergeAdapter;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.ChannelEpg;
import com.drarilin.lib.entity.EpgColumn;
import com.drarilin.lib.entity.Link;
import com.drarilin.lib.entity.PlayResult;
import com.drarilin.lib.entity.Product;
import com.drarilin.lib.parser.ChanelPlayinfoParser;
import com.drarilin.lib.request.ChannelEpgRequest;
import com.drarilin.lib.request.MyProductRequest;
import com.drarilin.lib.request.local.AsynValidaRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.MD5;
import com.drarilin.lib.tools.NetBossUtils;
import com.drarilin.lib.tools.Tools;
import com.galronor.R;
import com.galronor.adaptors.EpgArrayAdapter;
import com.galronor.adaptors.LiveArrayAdapter;
import com.galronor.adaptors.SubFolderArrayAdapter;
import com.galronor.application.TvApplication;
import com.galronor.menu.PromptDialog;
import com.galronor.tools.ScreenResolution;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Receives the results of the three network requests it starts: the stream URL validation
 * (AsynValidaRequest), a channel's EPG (ChannelEpgRequest) and the subscription check
 * (MyProductRequest).
 */
public class LiveActivityMedia extends Activity implements AsynValidaRequest.OnGetValidaInfoListener, ChannelEpgRequest.OnGetChannelEpgListener, MyProductRequest.OnGetMyProductListener {

    /**
     * Shared application state read throughout: LiveCloumnList, LiveChannelListMap,
     * current_folder, loginInfo, authorizedKey, preferences and the debug flag.
     */
    TvApplication app;
    List<Channel> selectedList;
    /**
     * The channel the list last settled on. doOnItemSelected and the token branches of
     * play_channel set it, and selecting a subfolder sets it to null. The delayed handler
     * messages, the error and completion fallbacks and the play request's parameters all read it.
     */
    public Channel selected_channel;
    /**
     * Set to the previous selected_channel just before a token-based play request replaces it.
     */
    public Channel last_channel;
    public Channel channel;
    /**
     * The channel whose EPG show_epg asked for most recently.
     */
    public Channel current_epg_ch;
    public int position;
    public float density;
    TextView ch_name;
    TextView channelnumcontrol;
    /**
     * View & UI
     **/


    VideoView videoView;
    LinearLayout subt_lay, header, list_channel_lay, buttom_lay, back_lay;
    RelativeLayout epg_lay;
    ImageButton bn1, bn5;
    public Context context = this;
    private ListView channels_list;
    private ArrayAdapter<Channel> live_adaptor;
    private List<Channel> channels;
    private List<Link> links;
    private ArrayAdapter<EpgColumn> subFolders_adaptor;
    public List<EpgColumn> subFolders;
    /**
     * Handles the controller hide timer and the five-minute product check. It holds this activity
     * only weakly, so long delayed messages do not keep a finished screen alive.
     */
    MyHandler myHandler = new MyHandler(this);
    ListView bar_epg_list;
    int current_ch;
    private Intent start_intent;
    ListView epgList;
    /**
     * True while the header, channel list, bottom bar, back bar and EPG panel are visible around
     * the video. False in fullscreen, where they are GONE and the popup controller is used
     * instead.
     */
    private boolean isSmall = true;
    /**
     * Tracks whether the popup is at full size. The popup is collapsed to zero size rather than
     * dismissed, so this flag, not the popup, tells showController whether it must resize it
     * again.
     */
    private boolean isControllerShow = false;
    /**
     * Delay in milliseconds before HIDE_CONTROLER collapses the popup. Every showController
     * restarts it.
     */
    private static final int TIME = 10 * 1000; // 消失时间
    /**
     * HIDE_CONTROLER, PROGRESS_CHANGED and CHECK_PRODUCTS are for myHandler. EPG_SHOW and
     * CHANNEL_CHANGE are for ch_info_handler.
     */
    private static final int HIDE_CONTROLER = 1;
    private static final int CHECK_PRODUCTS = 101;
    private static final int PROGRESS_CHANGED = 0;
    private static final int BAD_NET = 3;
    private static final int CLOSETV = 4;
    private boolean isPaused = false;
    private static final int EPG_SHOW = 0;
    Drawable dwLogo;
    /**
     * Delays in milliseconds, counted from a list selection, before the EPG request (200) and
     * before playback (600). doOnItemSelected drops pending messages first, so moving across three
     * rows within 600 ms plays only the last one.
     */
    private static final int TIME_TO_SHOW = 200;
    private static final int TIME_TO_SHOW_CH = 600;
    ImageView chLogo, ch_logo_img;
    private static final int CHANNEL_CHANGE = 1;
    String title;
    private boolean back = true;
    /**
     * Stays 0 until the user confirms the exit dialog. The OK button sets it to 1 and calls
     * onBackPressed again, which then stops playback and leaves.
     */
    private int backTime;
    private int chIndex;
    private String chName;
    /**
     * Index into the selected channel's links. The error and completion listeners raise it by one
     * to fall back to the next server.
     */
    public int current_link = 0;
    TextView txt_play, txt_record;
    ImageView movieSize;
    private int movieId;
    /**
     * Holds the decrypted play info from the latest successful play response.
     */
    private String current_ch_id = "";
    /**
     * URL most recently returned by the validation request.
     */
    private String curent_url_play = "";
    private int heightVideo;
    /**
     * Popup built by setControler. It is shown once with showAtLocation and afterwards only
     * resized with update, down to 0x0 to hide it and back to screenWidth x controlHeight to show
     * it.
     */
    private PopupWindow controler = null;
    /**
     * Static, so the values getScreenSize stores are shared by every instance of this activity.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    /**
     * Height of the popup controller in pixels, chosen by getScreenSize from the screen height.
     */
    private static int controlHeight = 0;
    /**
     * Joins the subfolder adapter and then the channel adapter. List positions therefore count
     * subfolders first, and row handlers must check each item's class before casting.
     */
    private MergeAdapter menu_adaptor = null;
    private String ch_url = "";
    private View controlView = null;
    private View buffer_view = null;
    AlertDialog dialog;
    /**
     * Last URL handed to playStream.
     */
    private String urlToPlay;
    private boolean isStoped;

    private ProgressBar pb;

    private TextView downloadRateView, loadRateView;

    /**
     * Runs on the Looper of the thread that builds the activity. doOnItemSelected posts the
     * delayed EPG_SHOW and CHANNEL_CHANGE messages here, so a newer selection can cancel them
     * before they fire.
     */
    private Handler ch_info_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EPG_SHOW:
                    // selected_channel is checked again on delivery because a subfolder selection
                    // in the meantime sets it to null.
                    if (selected_channel != null) show_epg(selected_channel);
                    break;
                case CHANNEL_CHANGE:
                    // A change coming from the list always starts at the channel's first link.
                    if (selected_channel != null) play_channel(selected_channel, 0);
                    break;
                // Shows the bad-network message and posts CLOSETV two seconds later.
                case BAD_NET:
                    Toast toast;
                    toast = new Toast(app);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    Toast.makeText(app, R.string.badnet, Toast.LENGTH_LONG).show();
                    ch_info_handler.sendEmptyMessageDelayed(CLOSETV, 2000);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Jelly Bean only the fullscreen window flag is available. Newer systems hide the
        // status and navigation bars through system UI flags and also hide the action bar.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            ActionBar actionBar = getActionBar();
            if(actionBar != null) actionBar.hide();
        }


        // The screen is built only when the extras carry ch_id with a value other than -1. Only
        // the presence of ch_id is checked here, not its value.
        app = (TvApplication) this.getApplication();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getInt("ch_id", -1) != -1) {
                setContentView(R.layout.livetv_media);
                // Builds the popup before the views are looked up, so controler, ch_name and
                // ch_logo_img exist before any touch or playStream call uses them.
                setControler();
                Button back = (Button) findViewById(R.id.back);
                epgList = (ListView) findViewById(R.id.epg_list);
                header = (LinearLayout) findViewById(R.id.header);
                list_channel_lay = (LinearLayout) findViewById(R.id.list_channel_lay);
                buttom_lay = (LinearLayout) findViewById(R.id.buttom_lay);
                back_lay = (LinearLayout) findViewById(R.id.back_lay);
                epg_lay = (RelativeLayout) findViewById(R.id.epg_lay);
                chLogo = (ImageView) findViewById(R.id.ch_logo);
                videoView = (VideoView) findViewById(R.id.videoView);
                buffer_view = findViewById(R.id.progress_viewer);
                pb = (ProgressBar) findViewById(R.id.probar);
                downloadRateView = (TextView) findViewById(R.id.download_rate);
                loadRateView = (TextView) findViewById(R.id.load_rate);
                // A touch in fullscreen returns to windowed mode through onBackPressed. A touch in
                // windowed mode builds a fresh popup, shows it, hides all panels and sets isSmall
                // to false. It returns false, so the VideoView still gets the event.
                videoView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(app.debug)
                            Log.d("VideoView FRAME", "VideoView frame width " + videoView.getWidth() + "  " +
                                videoView.getMeasuredWidth());
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!isSmall) {
                                onBackPressed();
                            } else if (videoView != null) {
                                setControler();
                                showController();
                                header.setVisibility(View.GONE);
                                list_channel_lay.setVisibility(View.GONE);
                                buttom_lay.setVisibility(View.GONE);
                                back_lay.setVisibility(View.GONE);
                                epg_lay.setVisibility(View.GONE);
                                if(app.debug)
                                    Log.d("VideoView FRAME", "VideoView frame width " + videoView.getWidth() + "  " +
                                        videoView.getMeasuredWidth());
                                // Playback is paused across the mode switch and resumed by a
                                // Runnable posted 20 ms later on this thread's Looper.
                                videoView.pause();
                                isSmall = false;
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoView.start();
                                    }
                                }, 20);
                            }

                        }
                        return false;
                    }
                });

                // When the stream is ready, the placeholder logo is hidden and the video starts.
                // The subscription check is then rearmed: pending CHECK_PRODUCTS messages are
                // removed first, so switching channels leaves exactly one five-minute chain
                // running.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if(app.debug)
                            Log.d("LiveActivityMedia", "on prepared i'm ready");
                        ImageView img = (ImageView) findViewById(R.id.ch_logo);
                        img.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        mp.start();
                        myHandler.removeMessages(CHECK_PRODUCTS);
                        myHandler.sendEmptyMessage(CHECK_PRODUCTS);
                    }
                });

                // VideoView.setOnInfoListener exists only from API 17. Older devices get no
                // buffering overlay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                                    System.out.println("MEDIA_ERROR_SERVER_DIED:" + extra);
                                    break;
                                case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                                    System.out.println("MEDIA_INFO_VIDEO_TRACK_LAGGING:" + extra);
                                    break;
                                // Buffering start brings the progress overlay to the front and
                                // shows the spinner and rate labels. Buffering end hides them
                                // again.
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    System.out.println("MEDIA_INFO_BUFFERING_START:" + extra);
                                    buffer_view.bringToFront();
                                    pb.setVisibility(View.VISIBLE);
                                    downloadRateView.setVisibility(View.VISIBLE);
                                    loadRateView.setVisibility(View.VISIBLE);
                                    break;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    pb.setVisibility(View.GONE);
                                    downloadRateView.setVisibility(View.GONE);
                                    loadRateView.setVisibility(View.GONE);
                                    System.out.println("MEDIA_INFO_BUFFERING_END:" + extra);
                                    break;
                                // The numeric codes are matched by value and named only in their
                                // own comments. Only 706 changes the screen.
                                case 703:
                                    // MEDIA_INFO_NETWORK_BANDWIDTH
                                    System.out.println("MEDIA_INFO_NETWORK_BANDWIDTH:" + extra);
                                    break;
                                case 705:
                                    // MEDIA_INFO_BUFFERING_PERCENT
                                    System.out.println("MEDIA_INFO_BUFFERING_PERCENT:" + extra);
                                    break;
                                case 706:
                                    // MEDIA_INFO_LAODING_RATE
                                    System.out.println("MEDIA_INFO_LAODING_RATE:" + extra);
                                    // The value in extra is shown as a rate, so 512 becomes
                                    // "512kb/s  ".
                                    downloadRateView.setText(extra + "kb/s" + "  ");
                                    break;
                                case 900:
                                    // MEDIA_INFO_TIMED_TEXT_ERROR
                                    System.out.println("MEDIA_INFO_TIMED_TEXT_ERROR:" + extra);
                                    break;
                                case 950:
                                    // MEDIA_INFO_BLURAY_COMPLETE
                                    System.out.println("MEDIA_INFO_BLURAY_COMPLETE:" + extra);
                                    break;
                                case 951:
                                    // MEDIA_INFO_BLURAY_REPORT_VIDEO_PID
                                    System.out.println("MEDIA_INFO_BLURAY_REPORT_VIDEO_PID:" + extra);
                                    break;
                                case 952:
                                    //MEDIA_INFO_BLURAY_REPORT_AUDIO_PID
                                    System.out.println("MEDIA_INFO_BLURAY_REPORT_AUDIO_PID:" + extra);
                                    break;
                                case 953:
                                    //MEDIA_INFO_BLURAY_REPORT_SUBTITLE_PID
                                    System.out.println("MEDIA_INFO_BLURAY_REPORT_SUBTITLE_PID:" + extra);
                                    break;
                                case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                                    System.out.println("MEDIA_INFO_METADATA_UPDATE:" + extra);
                                    break;
                                default:
                                    System.out.println("what:" + what + " extra" + extra);
                                    break;
                            }


                            // Returns false for every code, marking the info as not handled.
                            return false;
                        }
                    });
                }

                // If more links remain, the error switches to the next server and returns true, so
                // VideoView does no error handling of its own. With three links, errors move
                // current_link from 0 to 1, then from 1 to 2. An error on link 2 returns false.
                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        boolean result = false;
                        System.out.println(" On ErrorListener What:" + what + " extra :" + extra + " mp");
                        // The label only lets the inner branch jump out of the if block.
                        rl : if (selected_channel != null) {
                            if (current_link < selected_channel.getLinks().size() - 1) {
                                Toast.makeText(context, getString(R.string.change_server), Toast.LENGTH_LONG).show();
                                play_channel(selected_channel, ++current_link);
                                result = true;
                                break rl;
                            }
                        }


                        return result;

                    }
                });

                // A stream that ends is treated like an error and moves to the next link. When the
                // last link ends, playback stays stopped.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (selected_channel != null) {
                            if (current_link < selected_channel.getLinks().size() - 1) {
                                Toast.makeText(context, getString(R.string.change_server), Toast.LENGTH_LONG).show();
                                play_channel(selected_channel, ++current_link);

                        }
                    }
                    }
                });


                // The on-screen back button finishes the activity directly, without the exit
                // confirmation that onBackPressed shows.
                back.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // screen settings
                getScreenSize();
                // current_ch is used by the left and right keys as an index into app.LiveCloumnList.
                current_ch = Math.max(0, app.LiveCloumnList.indexOf(app.current_folder));
                // Math.max above turns a folder missing from LiveCloumnList (index -1) into index
                // 0. A folder with lower columns supplies the subfolder rows of the list.
                if (app.current_folder != null) {
                    if (app.current_folder.getLowerColumn() != null) {
                        subFolders = app.current_folder.getLowerColumn();
                        if (app.debug) {
                            if (subFolders != null)
                                Log.w(app.TAG, "Live Activity subFolders:" + subFolders.toString() + " size" + subFolders.size());
                        }
                    }
                }

                // A non-empty ch_url loads the channels cached under that URL. Without one,
                // channels stays null and the list holds only subfolders.
                if (!extras.getString("ch_url", "").contentEquals("")) {
                    ch_url = extras.getString("ch_url", "");
                    get_channel(ch_url);
                } else {
                    do_set_live_list(0);
                }
            } else {
                // Extras without a usable ch_id give the same error as missing extras.
                Toast.makeText(this, getResources().getString(R.string.error_unknow), Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            // empty unknow channel
            Toast.makeText(this, getResources().getString(R.string.error_unknow), Toast.LENGTH_LONG).show();
            finish();
        }

    }

    /**
     * Looks up channels already cached in app.LiveChannelListMap. No request is made, so an
     * uncached URL gives null and no channel rows. The list is always rebuilt sorted by ascending
     * id.
     */
    public void get_channel(String url) {
        channels = app.LiveChannelListMap.get(url);
        this.do_set_live_list(0);
    }


    /**
     * Forces landscape that follows the sensor each time the screen resumes, before the superclass
     * resume runs.
     */
    @Override
    public void onResume() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onResume();

    }

    /**
     * Expects selected_channel to be non-null when the popup's name view exists. It fills the
     * popup's name and logo, remembers the URL and asks for the EPG. Then setVideoPath starts
     * preparing, and onPrepared begins playback.
     */
    private void playStream(String url) {
        if (ch_name != null) {
            ch_name.setText(selected_channel.getChannelName());
        } else {
            if (app.debug) Log.w("PlayVlc", "chan_name is null?");
        }
        if (ch_logo_img != null) {
            ImageLoader imageLoader = VolleyQueue.getImageLoader();
            // The logo URL is the server base path plus the channel's image path. tv_sample shows
            // while it loads and tv_button shows if it fails.
            imageLoader.get(ForceConstant.SERVER_PATH + selected_channel.getChannelImg(), ImageLoader.getImageListener(ch_logo_img,
                    R.drawable.tv_sample, R.drawable.tv_button));
        }

        urlToPlay = url;
        show_epg(selected_channel);

        // Setting a new path replaces whatever stream the VideoView was playing.
        videoView.setVideoPath(url);

    }

    /**
     * Plays link link_no of a channel, but only when the channel's state is "0", "1" or "2" and
     * the index is inside its link list. A server type of "0" with a film id goes through the play
     * request and URL validation. Any other server type plays the link's HTTP URL directly or, if
     * there is none, uses the decrypted play response as the URL.
     */
    public void play_channel(Channel ch, int link_no) {
        links = ch.getLinks();
        current_link = link_no;
        // Channels in any other state are only logged and never played.
        if (!(ch.getChannelState().contentEquals("0") || ch.getChannelState().contentEquals("1") || ch.getChannelState().contentEquals("2"))) {
            if (app.debug)
                Log.d("Live Activity Media", "Channel:" + ch.getChannelName() + " have state:" + ch.getChannelState());
        } else {

            // Guards the fallback listeners: an index past the last link plays nothing.
            if (links.size() > current_link) {


                 // A server type of "0" without a film id only logs. With a film id but no login
                 // token, nothing happens at all.
                 if (links.get(current_link).getServerType().contentEquals("0")) {
                        if (links.get(current_link).getFilmId() != null && !links.get(current_link).getFilmId().contentEquals("")) {


                // Selects the play request path that needs a login token.
                if (app.loginInfo.getToken() != null) {
                    MD5 md5 = new MD5();

                    // The key is captured now; getParams reads it later when the request body is
                    // built.
                    final String key = app.authorizedKey;
                    // selected_channel is switched to ch before the request is queued because
                    // getParams reads its column and channel ids.
                    last_channel = selected_channel;
                    selected_channel = ch;
                    // POSTs to the server's play endpoint. The string answer is parsed into a
                    // PlayResult on the main thread in onResponse.
                    StringRequest verifPlayReq = new StringRequest(Request.Method.POST, ForceConstant.SERVER_PATH + "/play",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    if (app.debug)
                                        Log.d("RESPONSE PLAY", response);
                                    try {
                                        // getBytes with a charset name declares
                                        // UnsupportedEncodingException, which the first catch
                                        // handles.
                                        InputStream inputStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
                                        ChanelPlayinfoParser playinfoParser = new ChanelPlayinfoParser();
                                        PlayResult play_object = playinfoParser.parse(inputStream);


                                        if (app.debug)
                                            Log.w("play_channel", "got back:" + play_object.toString());
                                        // Success "1" with result "1" leads to decryption. Success
                                        // "1" with any other result means the channel is not in
                                        // the user's package. Success "0" asks for a new login.
                                        // Anything else, including no parsed object, shows an
                                        // error and closes the screen.
                                        if (play_object != null && play_object.getSuccess() != null && play_object.getSuccess().contentEquals("1")) {
                                            if (play_object.getResult() != null && play_object.getResult().contentEquals("1")) {
                                                if (play_object.getPlayinfo() != null) {
                                                    // The play info is decrypted with the login token.
                                                    // Only a non-null result continues.
                                                    play_object.setPlayinfo_decrypted(NetBossUtils.decrypt(play_object.getPlayinfo(), app.loginInfo.getToken()));
                                                    if (play_object.getPlayinfo_decrypted() != null) {
                                                        current_ch_id = play_object.getPlayinfo_decrypted();
                                                        Channel chDecrypt = new Channel();
                                                        chDecrypt.setLinks(ch.getLinks());
                                                        chDecrypt.setChannelId(ch.getChannelId());
                                                        chDecrypt.setChannelServer(ch.getChannelServer());
                                                        chDecrypt.setColumnId(ch.getColumnId());
                                                        // The validation request gets a new Channel carrying
                                                        // only the links, ids, server and column of ch, plus
                                                        // the current link index. Its answer arrives in
                                                        // onGetValidaInfoSuccess or onGetValidaInfoError.
                                                        AsynValidaRequest verifyRequest = new AsynValidaRequest(chDecrypt, current_link);
                                                        verifyRequest.setOnGetValidaInfoListener(LiveActivityMedia.this);
                                                        verifyRequest.startRequest();
                                                    }
                                                }
                                            } else {
                                                // The response was accepted, but this channel is
                                                // outside the user's package. Playback is left as it
                                                // was.
                                                Toast.makeText(context, getString(R.string.not_included_in_package), Toast.LENGTH_LONG).show();
                                                Log.w("play_channel", " answer is not allowed to play!");
                                            }
                                        } else if (play_object != null && play_object.getSuccess() != null && play_object.getSuccess().contentEquals("0")) {
                                            // Success "0" sends the user to log in again. The
                                            // dialog's OK button restarts the task at
                                            // AccountActivity.
                                            showDialogLogin(LiveActivityMedia.this, getResources().getString(R.string.no_login));
                                        } else {
                                            Toast.makeText(LiveActivityMedia.this, getResources().getString(R.string.error_unknow), Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    } catch (UnsupportedEncodingException uee) {
                                        Log.e("PLAY INFO", "Error encoding: " + uee.getMessage());
                                    } catch (Exception e) {
                                        if (app.debug)
                                            Log.e("PLAY INFO", "Error : " + e.getMessage());
                                    }
                                }
                            }, new Response.ErrorListener() {
                        // Network errors are only logged. No fallback link is tried for them.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (app.debug)
                                Log.d("RESPONSE PLAY", "ERROR PLAY REQ" + error.getMessage());
                        }
                    }) {
                        // Volley calls this when it builds the POST body, so selected_channel,
                        // links and current_link are read at that moment and must still describe
                        // this channel then.
                        @Override
                        protected Map<String, String> getParams()
                                throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("columnid", selected_channel.getColumnId());
                            params.put("channelid", selected_channel.getChannelId());
                            params.put("vodid", links.get(current_link).getLinkId());
                            params.put("username", app.loginInfo.getUserName());
                            params.put("key", key);
                            return params;
                        }

                    };
                    VolleyQueue.getRequestQueue().add(verifPlayReq);

                }
                        } else if (app.debug) {
                        // This branch is reached for server type "0" links that have no film id.
                        Log.w("ch play", "HLS");
                    }
            } else {
                 // Server type "1" gets an extra debug line. Every non-"0" type takes this path.
                 if(links.get(current_link).getServerType().contentEquals("1")) {
                     if(app.debug) Log.w("ch play", "HLS2 server type" + links.get(current_link).toString());
                 }
                 // String.replace swaps every occurrence. The template
                 // "{USER}/{PASSWORD}/12.m3u8", for user u1 with stored password p1, becomes
                 // "u1/p1/12.m3u8". With no stored password, the placeholder becomes an empty
                 // string.
                 if (links.get(current_link).getHttpurl() != null && !links.get(current_link).getHttpurl().contentEquals("")) {
                         String url = this.links.get(this.current_link).getHttpurl();
                     // The direct-URL path does not touch selected_channel, so playStream shows
                     // whichever channel the list last selected.
                     if(url.contains("{USER}")) url = url.replace("{USER}", app.loginInfo.getUserName());
                     if(url.contains("{PASSWORD}")) url = url.replace("{PASSWORD}", app.getPreferences().getString("password", ""));
                     if(app.debug) Log.w("ch play", "HLS url become:" + url);
                     playStream(url);
                 } else {
                     // Without an HTTP URL, the decrypted play response itself becomes the stream
                     // URL.
                     if(app.debug) Log.w("ch play", "HLS2 no url to play");
                     if (app.loginInfo.getToken() != null) {
                         MD5 md5 = new MD5();

                         final String key = app.authorizedKey;
                         last_channel = selected_channel;
                         selected_channel = ch;
                         // Same request as the film-id branch and read the same way in getParams,
                         // except that a successful decryption goes straight to playStream with no
                         // validation step.
                         StringRequest verifPlayReq = new StringRequest(Request.Method.POST, ForceConstant.SERVER_PATH + "/play",
                                 new Response.Listener<String>() {
                                     @Override
                                     public void onResponse(String response) {
                                         if (app.debug)
                                             Log.d("RESPONSE PLAY", response);
                                         try {
                                             InputStream inputStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
                                             ChanelPlayinfoParser playinfoParser = new ChanelPlayinfoParser();
                                             PlayResult play_object = playinfoParser.parse(inputStream);

                                             // Here a result other than "1" shows no message and
                                             // leaves playback unchanged.
                                             if (play_object != null && play_object.getSuccess() != null && play_object.getSuccess().contentEquals("1")) {
                                                 if (play_object.getResult() != null && play_object.getResult().contentEquals("1")) {
                                                     if (play_object.getPlayinfo() != null) {
                                                         play_object.setPlayinfo_decrypted(NetBossUtils.decrypt(play_object.getPlayinfo(), app.loginInfo.getToken()));
                                                         if (play_object.getPlayinfo_decrypted() != null) {
                                                             current_ch_id = play_object.getPlayinfo_decrypted();
                                                             if (app.debug)
                                                                 Log.w("ch play", "HLS2 decryted is:" + current_ch_id);
                                                             // The decrypted text gets the same {USER} and
                                                             // {PASSWORD} substitution as a direct link.
                                                             String url = current_ch_id;
                                                             if (url.contains("{USER}"))
                                                                 url = url.replace("{USER}", app.loginInfo.getUserName());
                                                             if (url.contains("{PASSWORD}"))
                                                                 url = url.replace("{PASSWORD}", app.getPreferences().getString("password", ""));
                                                             if (app.debug)
                                                                 Log.w("ch play", "HLS url ready");
                                                             playStream(url);
                                                         }
                                                     }
                                                 }
                                             } else if (play_object != null && play_object.getSuccess() != null && play_object.getSuccess().contentEquals("0")) {
                                                 // A "0" success flag asks for a new login, as in the
                                                 // film-id branch.
                                                 showDialogLogin(LiveActivityMedia.this, getResources().getString(R.string.no_login));
                                             } else {
                                                 Toast.makeText(LiveActivityMedia.this, getResources().getString(R.string.error_unknow), Toast.LENGTH_LONG).show();
                                                 finish();
                                             }
                                         } catch (UnsupportedEncodingException uee) {
                                             Log.e("PLAY INFO", "Error encoding: " + uee.getMessage());
                                         } catch (Exception e) {
                                             e.printStackTrace();
                                             if (app.debug)
                                                 Log.e("PLAY INFO", "Error : " + e.getMessage());
                                         }
                                     }
                                 }, new Response.ErrorListener() {
                             @Override
                             public void onErrorResponse(VolleyError error) {
                                 if (app.debug)
                                     Log.d("RESPONSE PLAY", "ERROR PLAY REQ" + error.getMessage());
                             }
                         }) {
                             @Override
                             protected Map<String, String> getParams()
                                     throws AuthFailureError {
                                 Map<String, String> params = new HashMap<String, String>();
                                 params.put("columnid", selected_channel.getColumnId());
                                 params.put("channelid", selected_channel.getChannelId());
                                 params.put("vodid", links.get(current_link).getLinkId());
                                 params.put("username", app.loginInfo.getUserName());
                                 params.put("key", key);
                                 return params;
                             }

                         };
                         VolleyQueue.getRequestQueue().add(verifPlayReq);

                     } else {
                         // With no login token and no direct URL, nothing can be played, so the
                         // screen closes.
                         Toast.makeText(this, getResources().getString(R.string.error_unknow), Toast.LENGTH_LONG).show();
                         finish();
                     }
                 }

            }



            } else {
                // The link index was past the end of the channel's link list. Nothing is played.
                if (app.debug)
                    Log.d("Live Activity Media", "Channel:" + ch.getChannelName() + " curent link number is bigger then channel link size");
            }


        }


    }

    /**
     * The validated URL is stored, the channel name is kept as the title and the stream starts.
     */
    @Override
    public void onGetValidaInfoSuccess(String playUrl) {
        curent_url_play = playUrl;
        if (selected_channel != null) title = selected_channel.getChannelName();
        playStream(playUrl);
    }

    /**
     * Fills the main EPG panel, not the popup's list, with the entries that arrived. The channelId
     * argument is not compared with current_epg_ch, so the latest response to arrive is the one
     * shown.
     */
    @Override
    public void onGetChannelEpgSuccess(List<ChannelEpg> epgListCh, String channelId) {
        SimpleDateFormat tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        int offset = (tz.getOffset(now.getTime()) / 3600 / 1000);

        // A new adapter is built on every response and replaces the previous one.
        EpgArrayAdapter epg_ad = new EpgArrayAdapter(this, epgListCh);
        epgList.setAdapter(epg_ad);
        epgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ChannelEpg tmp_epg = (ChannelEpg) parent.getItemAtPosition(position);
                final TextView description = (TextView) view.findViewById(R.id.description);
                // Selecting the clicked row's description view and giving it a scrolling movement
                // method lets a long description move within its box.
                description.setSelected(true);
                    description.setMovementMethod(new ScrollingMovementMethod());
            }
        });
        // Focus goes back to the channel list area so the D-pad keeps moving through channels.
        list_channel_lay.requestFocus();
    }

    /**
     * Compares each product's end time with the current time, both as sent by the server, so the
     * device clock plays no part. The first expired product opens a dialog that cannot be
     * cancelled and ends the loop. A null or empty list opens the same dialog.
     */
    @Override
    public void onGetMyProductSuccess(List<Product> products) {
        if (products != null && products.size() > 0) {


            for (int i = 0; i < products.size(); i++) {

                // Both strings are parsed with the same formatter, so the comparison does not
                // depend on the time zone. An end time five minutes before the current time counts
                // as expired.
                SimpleDateFormat simpleday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date dateEnd = simpleday.parse(products.get(i).getEndtime());
                    Date dateCurrent = simpleday.parse(products.get(i).getCurrenttime());
                    if (app.debug)
                        Log.w(app.TAG, "Got:" + dateCurrent.toString() + " against" + dateEnd.toString() + " FROM:" + products.get(i).getCurrenttime() + " and " + products.get(i).getEndtime());
                    // before() is strict: an end time equal to the current time is still valid.
                    if (dateEnd.before(dateCurrent)) {
                        //show window for login or buy product
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        // The OK button opens registration and the login button opens the account
                        // screen. Both start a new task that clears the old one, so this activity
                        // leaves with it.
                        builder.setMessage(getString(R.string.no_subscription));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent majMTemp = new Intent(LiveActivityMedia.this, RegisterActivity.class);
                                majMTemp.putExtra("nr_fragment", 2);
                                // Opens RegisterActivity on its fragment number 2.
                                majMTemp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(majMTemp);
                                dialog.dismiss();
                            }
                        });
                        // The account screen is opened with the via_product flag, which marks
                        // where the user came from.
                        builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent majMTemp = new Intent(LiveActivityMedia.this, AccountActivity.class);
                                majMTemp.putExtra("via_product", true);
                                majMTemp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(majMTemp);
                                dialog.dismiss();
                            }
                        });
                        // Back cannot dismiss the dialog, so the user must pick one of the two
                        // buttons.
                        builder.setCancelable(false);
                        dialog = builder.create();
                        dialog.show();
                        return;
                    }

                } catch (ParseException e) {
                    // A product whose times fail to parse is skipped, and the loop goes on with
                    // the next one.
                    e.printStackTrace();
                }
            }

        } else {
            //show window for login or buy product
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // No products at all is treated the same as an expired one.
            builder.setMessage(getString(R.string.no_subscription));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent majMTemp = new Intent(LiveActivityMedia.this, RegisterActivity.class);
                    majMTemp.putExtra("nr_fragment", 2);
                    majMTemp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(majMTemp);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent majMTemp = new Intent(LiveActivityMedia.this, AccountActivity.class);
                    majMTemp.putExtra("via_product", true);
                    majMTemp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(majMTemp);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Stores the density and the resolution given by ScreenResolution, then sizes the popup from
     * the height in dp. At 1080 px and density 2, 1080 is not above 1200 but is above 800, so
     * controlHeight = 1080 / 2.5 = 432.
     */
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay(); // in Activity
        Point size = new Point();
        display.getSize(size);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width and height come from ScreenResolution; the display size read above is not used for
        // them.
        Pair<Integer, Integer> res = ScreenResolution.getResolution(LiveActivityMedia.this);

        this.density = metrics.density;

        this.screenWidth = res.first;
        this.screenHeight = res.second;
        // Above 600 dp the popup takes a third of the height, above 400 dp it takes 1 / 2.5, and
        // below that it takes half.
        if (screenHeight > this.density * 600) {
            controlHeight = screenHeight / 3;
        } else if (screenHeight > this.density * 400) {
            controlHeight = (int) (screenHeight / 2.5f);
        } else {
            controlHeight = screenHeight / 2;
        }

    }

    /**
     * Shows a message whose only button opens AccountActivity with via_new_login in a new task
     * that clears the old one, and finishes this activity.
     */
    public void showDialogLogin(Context con, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(con);

        builder.setMessage(message);

        // The button label is a fixed "OK", unlike the other dialogs here, which use R.string.ok.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent majMTemp = new Intent(LiveActivityMedia.this, AccountActivity.class);
                majMTemp.putExtra("via_new_login", true);
                majMTemp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(majMTemp);
                finish();

            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();

    }

    /**
     * get epg for channel
     **/
    public void show_epg(Channel tmp_ch) {
        // A channel without an EPG URL gets the "No epg" entry. The result arrives in
        // onGetChannelEpgSuccess.
        if (tmp_ch != null) {
                // Records the channel first, so current_epg_ch always names the last channel
                // requested.
                current_epg_ch = tmp_ch;
                TimeZone tz = TimeZone.getDefault();
                Date now = new Date();
                // The local time zone offset in whole hours is only logged. A zone two hours ahead
                // gives 7200000 / 3600 / 1000 = 2.
                int offset = (tz.getOffset(now.getTime()) / 3600 / 1000);
                if (app.debug) Log.w(app.TAG, "Offset is:" + offset);
                // The listener is set before startRequest, so the result reaches
                // onGetChannelEpgSuccess.
                ChannelEpgRequest chEpgListRequest = new ChannelEpgRequest(tmp_ch.getEpg_url(), tmp_ch.getChannelId());
                chEpgListRequest.setOnGetEpgCloumnListener(this);
                chEpgListRequest.startRequest();
        }

    }

    /**
     * Static, so it holds no hidden reference to the activity. Messages that arrive after the
     * activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<LiveActivityMedia> activityReference;

        public MyHandler(LiveActivityMedia activity) {
            activityReference = new WeakReference<LiveActivityMedia>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every case needs the activity, so nothing runs once the weak reference is cleared.
            LiveActivityMedia activity = activityReference.get();


            if (activity != null) {
                switch (msg.what) {
                    case PROGRESS_CHANGED:
                        // Splits the playback position into hours, minutes and seconds. 3725000 ms
                        // gives 3725 s, which is 62 minutes; 62 / 60 gives 1 hour, 3725 % 60 gives
                        // 5 seconds, and 62 % 60 leaves 2 minutes.
                        int i = activity.videoView.getCurrentPosition();

                        i /= 1000;
                        int minute = i / 60;
                        int hour = minute / 60;
                        int second = i % 60;
                        minute %= 60;

                        sendEmptyMessage(PROGRESS_CHANGED);

                        break;

                    case HIDE_CONTROLER:
                        if (activity.app.debug)
                            Log.w(activity.app.TAG, "HIDE_CONTROLER");
                        activity.hideController();
                        break;
                    case CHECK_PRODUCTS:
                        // While a channel plays its subscription is checked, from its start and
                        // then every 5 minutes.
                        if (!activity.videoView.isPlaying())
                            break;
                        // The answer arrives in onGetMyProductSuccess or onGetMyProductFailed on
                        // the activity.
                        MyProductRequest productRequest = new MyProductRequest();
                        productRequest.setOnGetMyProductListener(activity);
                        productRequest.startRequest();
                        // 1000 * 60 * 5 = 300000 ms. If playback has stopped when the message
                        // arrives, nothing is rescheduled, and the chain waits for the next
                        // onPrepared.
                        sendEmptyMessageDelayed(CHECK_PRODUCTS, 1000 * 60 * 5);
                        break;
                    // Same message as ch_info_handler's BAD_NET case, but shown briefly.
                    case BAD_NET:
                        if (activity.app.debug) Log.w(activity.app.TAG, "BAD_NET");
                        Toast toast;
                        toast = new Toast(activity.app);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        Toast.makeText(activity.app, R.string.badnet,
                                Toast.LENGTH_SHORT).show();
                        activity.myHandler.sendEmptyMessageDelayed(CLOSETV, 2000);
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Removes a pending hide so the popup stays until something hides it explicitly.
     */
    private void cancelDelayHide() {
        myHandler.removeMessages(HIDE_CONTROLER);
    }

    /**
     * The old message is removed before posting, so repeated calls push the hide back instead of
     * stacking. Shown at 0 s and touched again at 7 s, the popup hides at 17 s.
     */
    private void hideControllerDelay() {
        myHandler.removeMessages(HIDE_CONTROLER);
        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    /**
     * In fullscreen, Back only returns to windowed mode. In windowed mode, the first press asks
     * for confirmation. After OK sets backTime to 1, the repeated call stops playback and lets the
     * superclass finish the activity.
     */
    @Override
    public void onBackPressed() {


        // Leaving fullscreen collapses the popup, makes every panel visible again and brings back
        // the navigation bar.
        if (!isSmall) {
            if (videoView != null) {
                hideController();
                header.setVisibility(View.VISIBLE);
                list_channel_lay.setVisibility(View.VISIBLE);
                buttom_lay.setVisibility(View.VISIBLE);
                back_lay.setVisibility(View.VISIBLE);
                epg_lay.setVisibility(View.VISIBLE);
                isSmall = true;
                videoView.pause();
                // Playback pauses and a Runnable restarts it 20 ms later, as when entering
                // fullscreen.
                revealBarrDown();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoView.start();
                    }
                }, 20);

            } else {
                hideController();
                header.setVisibility(View.VISIBLE);
                list_channel_lay.setVisibility(View.VISIBLE);
                buttom_lay.setVisibility(View.VISIBLE);
                back_lay.setVisibility(View.VISIBLE);
                epg_lay.setVisibility(View.VISIBLE);
                isSmall = true;
            }
        } else {
            // backTime is 0 until the exit dialog's OK button sets it to 1.
            if (backTime == 0) {
                showDialog2Back(this, getResources()
                        .getString(R.string.exit_dialog));
            } else {
                // Playback is stopped only if it is still running; then the superclass finishes
                // the activity.
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                        hideController();
                    }
                }
                super.onBackPressed();
            }

        }

    }

    /**
     * Shrinks the popup to 0x0 with update instead of dismissing it. Clearing isControllerShow
     * lets the next showController size it back to full width.
     */
    private void hideController() {
        if (isControllerShow) {
            if (app.debug) Log.d("Controler", "hideing");
            // The popup stays attached to the window and is only resized.
            controler.update(0, 0, 0, 0);
            isControllerShow = false;
        }
    }

    /**
     * Dialog back
     **/
    public void showDialog2Back(Context con, String message) {

        // Uses the framework dialog, not the support one used in showDialogLogin.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(con);

        builder.setMessage(message);

        // OK marks the exit as confirmed and re-enters onBackPressed, which then finishes the
        // activity.
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        backTime = 1;
                        onBackPressed();
                    }
                });

        // Cancel resets the flag, so the next Back press asks again.
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        backTime = 0;
                    }
                });

        android.app.AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * deal key down: the channel list moves its own selection first, so this sees only the keys it
     * leaves, such as Down on the last row
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records whether a key was handled here. Unhandled keys go to the superclass at the end.
        boolean touched =  false;
        if (app.debug)
            Log.w("onKeyDown", "You pressed" + keyCode +  " event" + event.getKeyCode()

            );

        // In fullscreen, Back and Enter return to windowed mode. Up and Down move the list
        // selection one row and call doOnItemSelected directly, so the delayed EPG and channel
        // change follow even though the list is hidden.
        if (!isSmall) {

               if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                touched = true;
            }

            if (app.debug) Log.w("onKeyDown", "Full screen!");
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                onBackPressed();
                touched = true;
            }
            // At the last row, Down shows the end-of-list message instead of wrapping.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                touched = true;
                if (app.debug) Log.d("OnKeyDown", "change channel down");
                showController();
                if (channels_list.getSelectedItemPosition() < channels_list.getCount() - 1) {
                    channels_list.requestFocusFromTouch();
                    channels_list.requestFocus();
                    channels_list.setSelection(channels_list.getSelectedItemPosition() + 1);
                    // Calling doOnItemSelected schedules the EPG after 200 ms and the channel
                    // switch after 600 ms, so holding the key skips channels without playing each
                    // one.
                    doOnItemSelected(null, channels_list.getSelectedItemPosition(), 0);
                } else {
                    Toast.makeText(context, getString(R.string.end_list), Toast.LENGTH_SHORT).show();
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                touched = true;
                if (app.debug) Log.d("OnKeyDown", "change channel up");
                showController();
                if (channels_list.getSelectedItemPosition() > 0) {
                    channels_list.requestFocusFromTouch();
                    channels_list.requestFocus();
                    channels_list.setSelection(channels_list.getSelectedItemPosition() - 1);
                    doOnItemSelected(null, channels_list.getSelectedItemPosition(), 0);
                } else {
                    Toast.makeText(context, getString(R.string.start_list), Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            // smallscreen
            if (app.debug) Log.w("OnKeyDown", "Small screen!");
            EpgColumn epg;
            // Left moves to the next top-level folder and wraps to the first. With four folders,
            // index 3 goes to 0. It expects LiveCloumnList to be non-empty.
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                touched = true;
                // When current_ch + 1 is still a valid index, the next folder is taken; otherwise
                // the index wraps to 0.
                if (current_ch + 1 <= app.LiveCloumnList.size() - 1) {
                    epg = app.LiveCloumnList.get(current_ch + 1);
                    current_ch = current_ch + 1;
                } else {
                    current_ch = 0;
                    epg = app.LiveCloumnList.get(current_ch);
                }
                app.current_folder = epg;
                if (epg.getLowerColumn() != null && epg.getLowerColumn().size() > 0) {
                    subFolders = app.current_folder.getLowerColumn();
                } else subFolders = null;
                // A folder with a URL loads its cached channels. One without a URL shows only its
                // subfolders, or an empty list.
                if (epg.getColumnUrl() != null && !epg.getColumnUrl().contentEquals("")) {
                    ch_url = epg.getColumnUrl();
                    get_channel(ch_url);
                } else {
                    channels = null;
                    do_set_live_list(0);
                }
            }

            // Right moves to the previous folder and wraps from index 0 to the last. If the list
            // has shrunk below the index, the last folder is used.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                touched = true;
                if (current_ch == 0) {
                    current_ch = app.LiveCloumnList.size() - 1;
                    epg = app.LiveCloumnList.get(current_ch);

                } else {
                    current_ch = current_ch - 1;
                    // With current_ch at 10 and four folders, index 9 is past the end, so folder 3
                    // is chosen.
                    if(current_ch < app.LiveCloumnList.size())epg = app.LiveCloumnList.get(current_ch);
                    else epg = app.LiveCloumnList.get(app.LiveCloumnList.size() - 1);
                }
                app.current_folder = epg;
                if (epg.getLowerColumn() != null && epg.getLowerColumn().size() > 0) {
                    subFolders = app.current_folder.getLowerColumn();
                } else subFolders = null;
                if (epg.getColumnUrl() != null && !epg.getColumnUrl().contentEquals("")) {
                    ch_url = epg.getColumnUrl();
                    get_channel(ch_url);
                } else {
                    channels = null;
                    do_set_live_list(0);
                }
            }

            // In windowed mode these keys arrive only when the list did not move its selection
            // itself. Down on the last row wraps to the first: with five rows, row 4 goes to row
            // 0.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN  && channels_list != null && channels_list.getCount() > 0) {
                if (channels_list.getSelectedItemPosition() < channels_list.getCount() - 1) {
                    channels_list.requestFocusFromTouch();
                    channels_list.requestFocus();
                    // On rows other than the last, the list is only scrolled to the next position.
                    channels_list.smoothScrollToPosition(channels_list.getSelectedItemPosition() + 1);
                } else {
                    channels_list.requestFocusFromTouch();
                    channels_list.requestFocus();
                    // Wrapping sets the selection and scrolls the list so row 0 is visible.
                    channels_list.setSelection(0);
                    channels_list.smoothScrollToPosition(0);

                }
                    touched = true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && channels_list != null && channels_list.getCount() > 0) {
                touched = true;
                if (channels_list.getSelectedItemPosition() > 0) {
                    channels_list.requestFocusFromTouch();
                    channels_list.requestFocus();
                    channels_list.smoothScrollToPosition(channels_list.getSelectedItemPosition() - 1);
                } else {
                    channels_list.requestFocusFromTouch();
                    channels_list.requestFocus();
                    // Up on the first row wraps to the last: with five rows, row 0 goes to row 4.
                    channels_list.setSelection(channels_list.getCount() - 1);
                    channels_list.smoothScrollToPosition(channels_list.getCount() - 1);
                }
            }
        }
        // Keys not handled above, including Back in windowed mode, go to the superclass.
        if(!touched) touched = super.onKeyDown(keyCode, event); // let superclass handle keys not consumed here
        return touched;

    }

    /**
     * Shows the popup at the bottom of the window that holds chLogo, sized screenWidth by
     * controlHeight. It restarts the hide timer on every call, even when the popup is already
     * shown.
     */
    private void showController() {
        Log.d("ShowController", "i'm called");
        if (!isControllerShow) {
            isControllerShow = true;
            // showAtLocation runs only while the flag is false. After that the popup's size is
            // changed with update.
            controler.showAtLocation(chLogo, Gravity.BOTTOM, 0, 0);
            // The popup is placed at 0,0 with the full screen width and the height from
            // getScreenSize.
            controler.update(0, 0, screenWidth, controlHeight);
        }
        hideControllerDelay();
    }

    /**
     * Collapses the popup like hideController, but checks the popup's own showing state instead of
     * isControllerShow.
     */
    private void hideControler() {
        if (controler.isShowing()) {
            controler.update(0, 0, 0, 0);
            isControllerShow = false;
        }
    }


    /**
     * @param sort_by 0 = ID UP, 1 = ID DOWN , 2 Name UP (ascending) , 3 = Name Down(Descending)
     */
    void do_set_live_list(int sort_by) {
        //set title
        TextView catname = (TextView) findViewById(R.id.category_name);
        // Expects app.current_folder to be non-null; its name becomes the list title.
        catname.setText(app.current_folder.getColumnName());

        // Built fresh on every call: subfolder rows first, then channel rows.
        menu_adaptor = new MergeAdapter();
        if (subFolders != null) {
            subFolders_adaptor = new SubFolderArrayAdapter(this, subFolders);
            // The comparators reduce compareTo to -1, 0 or 1. Column ids are compared as strings,
            // so "10" sorts before "9" in ascending order.
            switch (sort_by) {
                case 0:
                    subFolders_adaptor.sort(new Comparator<EpgColumn>() {
                        @Override public int compare(EpgColumn o1, EpgColumn o2) {
                            // Lexicographic order of column id strings.
                            int result = o1.getColumnId().compareTo(o2.getColumnId());
                            return (result > 0)?1:(result < 0)?-1:0;
                        }
                    });
                    break;
                case 1:
                    subFolders_adaptor.sort(new Comparator<EpgColumn>() {
                        @Override public int compare(EpgColumn o1, EpgColumn o2) {
                            int result = o2.getColumnId().compareTo(o1.getColumnId());
                            return (result > 0)?1:(result < 0)?-1:0;
                        }
                    });
                    break;
                case 2:
                    subFolders_adaptor.sort(new Comparator<EpgColumn>() {
                        @Override public int compare(EpgColumn o1, EpgColumn o2) {
                            int result = o1.getColumnName().compareTo(o2.getColumnName());
                            return (result > 0)?1:(result < 0)?-1:0;
                        }
                    });
                    break;
                case 3:
                    subFolders_adaptor.sort(new Comparator<EpgColumn>() {
                        @Override public int compare(EpgColumn o1, EpgColumn o2) {
                            int result = o2.getColumnName().compareTo(o1.getColumnName());
                            return (result > 0)?1:(result < 0)?-1:0;
                        }
                    });
                    break;
            }


            subFolders_adaptor.notifyDataSetChanged();
            menu_adaptor.addAdapter(subFolders_adaptor);
        }
        // channels is replaced by the filtered list from Tools.clear_paid, so later reads see only
        // the remaining channels.
        if (this.channels != null) {
            // The filtered list may come back empty or null, and then no channel rows are added.
            this.channels = Tools.clear_paid(this.channels);
            if (this.channels != null && this.channels.size() > 0) {

                live_adaptor = new LiveArrayAdapter(this, channels);
                if (live_adaptor != null) {
                    switch (sort_by) {
                        case 0:
                            live_adaptor.sort(new Comparator<Channel>() {
                                @Override public int compare(Channel o1, Channel o2) {

                                    // Channel ids are compared as numbers, so "9" sorts before
                                    // "10". Every getId_xml must parse as an integer, or
                                    // Integer.valueOf throws.
                                    int result = Integer.valueOf(o1.getId_xml()).compareTo(Integer.valueOf(o2.getId_xml()));
                                    return (result > 0)?1:(result < 0)?-1:0;
                                }
                            });
                            break;
                        case 1:
                            live_adaptor.sort(new Comparator<Channel>() {
                                @Override public int compare(Channel o1, Channel o2) {

                                    int result = Integer.valueOf(o2.getId_xml()).compareTo(Integer.valueOf(o1.getId_xml()));
                                    return (result > 0)?1:(result < 0)?-1:0;
                                }
                            });
                            break;
                        case 2:
                            live_adaptor.sort(new Comparator<Channel>() {
                                @Override public int compare(Channel o1, Channel o2) {

                                    int result = o1.getChannelName().compareTo(o2.getChannelName());
                                    return (result > 0)?1:(result < 0)?-1:0;
                                }
                            });
                            break;
                        case  3:
                            live_adaptor.sort(new Comparator<Channel>() {
                                @Override public int compare(Channel o1, Channel o2) {

                                    int result = o2.getChannelName().compareTo(o1.getChannelName());
                                    return (result > 0)?1:(result < 0)?-1:0;
                                }
                            });
                            break;
                    }
                    live_adaptor.notifyDataSetChanged();
                    menu_adaptor.addAdapter(live_adaptor);
                }
            }
        }

        // The list view is looked up again and all three listeners are set again on every rebuild.
        channels_list = (ListView) findViewById(R.id.ch_list);
        if (menu_adaptor != null && menu_adaptor.getCount() > 0) {
            channels_list.setAdapter(menu_adaptor);
            channels_list.requestFocus();
            Channel tmp_ch = new Channel();
            EpgColumn tmp_subfolder = new EpgColumn();
            // The type of the first row is inspected only for logging; no branch changes the list.
            if (menu_adaptor.getItem(0).getClass().equals(tmp_ch.getClass())) {
                if (app.debug)
                    Log.w(app.TAG, "First item in the list is a channel");
                Channel tmp_ch_return = (Channel) channels_list.getAdapter().getItem(0);

            } else if (menu_adaptor.getItem(0).getClass().equals(tmp_subfolder.getClass())) {
                if (app.debug)
                    Log.w(app.TAG, "First item in the list is subfolder");
                EpgColumn item = (EpgColumn) channels_list.getAdapter().getItem(0);
            } else {
                if (app.debug)
                    Log.w(app.TAG, "First item in the list unknown" + menu_adaptor.getItem(0).toString());
            }
        } else {
            if (app.debug) Log.w(app.TAG, "menu adaptor is empty?");
        }

        // A tap in touch mode behaves like a selection: focus, scroll and the delayed EPG and
        // channel change. Outside touch mode, a click from a D-pad runs doOnItemClick instead.
        channels_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, final int positionToPlay, long id) {
                // The position is passed on without changes, so subfolder rows and channel rows
                // take the same path here.
                if (channels_list.isInTouchMode()) {
                    channels_list.requestFocusFromTouch();
                    channels_list.smoothScrollToPosition(positionToPlay);
                    doOnItemSelected(view, positionToPlay, id);
                } else {
                    doOnItemClick(view, positionToPlay, id);
                }
            }
        });
        // Moving the selection with keys schedules the EPG and channel change through
        // doOnItemSelected.
        channels_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int selectedPosition, long id) {
                doOnItemSelected(view, selectedPosition, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
            }
        });
        // In touch mode, a long press does what a D-pad click does: toggle fullscreen or open a
        // subfolder.
        channels_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int positionToPlay, long id) {
                if (channels_list.isInTouchMode()) {
                    doOnItemClick(view, positionToPlay, id);
                }


                // Always returns true, so a long press never also fires a normal click.
                return true;
            }
        });

        channels_list.smoothScrollToPosition(0);

    }

    /**
     * Acts on a row according to its exact class. A channel that is already selected toggles
     * fullscreen, another channel starts at link 0, and a subfolder opens a new instance of this
     * activity for that folder.
     */
    public void doOnItemClick(View view, final int positionToPlay, long id) {
        if (app.debug)
            Log.w(app.TAG, "You clicked item" + positionToPlay + " id:" + id + channels_list.getAdapter().getItem(positionToPlay).toString());

        final EpgColumn tmp_subfolder = new EpgColumn();
        final Channel tmp_ch = new Channel();
        MergeAdapter tmp_addaptor = (MergeAdapter) channels_list.getAdapter();
        // equals on getClass matches only the exact class; a subclass of Channel or EpgColumn
        // falls into the last branch.
        if (tmp_addaptor.getItem(positionToPlay).getClass().equals(tmp_ch.getClass())) {
            if (app.debug)
                Log.w(app.TAG, "You clicked on a channel");
            Channel tmp_ch1 = (Channel) channels_list.getAdapter().getItem(positionToPlay);
            // The check is by reference, so it matches only the same Channel object the selection
            // stored.
            if (selected_channel == tmp_ch1) {
                if (isSmall) {
                    if (videoView != null) {
                        showController();
                    header.setVisibility(View.GONE);
                    list_channel_lay.setVisibility(View.GONE);
                    buttom_lay.setVisibility(View.GONE);
                    back_lay.setVisibility(View.GONE);
                    epg_lay.setVisibility(View.GONE);
                        if(app.debug)
                            Log.d("VideoView FRAME", "Vlc frame width " + videoView.getWidth() + "  " +
                                videoView.getMeasuredWidth());
                        videoView.pause();
                    isSmall = false;
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                videoView.start();
                        }
                    }, 20);
                }
                } else {
                    onBackPressed();
                }
            } else {
                // A different channel starts immediately at its first link, without the selection
                // delay.
                play_channel(tmp_ch1, 0);
            }


        } else if (tmp_addaptor.getItem(positionToPlay).getClass().equals(tmp_subfolder.getClass())) {
            if (app.debug)
                Log.w(app.TAG, "You clicked on a  subfolder");
            EpgColumn tmp_subfolder1 = (EpgColumn) channels_list.getAdapter().getItem(positionToPlay);
            if (tmp_subfolder1 != null && tmp_subfolder1.getColumnId() != null) {
                    if (app.debug) Log.w(app.TAG, "You clicked on" + tmp_subfolder1.toString());
                    // Started from the base context with FLAG_ACTIVITY_NEW_TASK. The new instance
                    // reads app.current_folder and its extras in onCreate.
                    start_intent = new Intent(getBaseContext(), LiveActivityMedia.class);
                    start_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The column id must parse as an integer; it supplies the ch_id that onCreate
                    // requires.
                    start_intent.putExtra("ch_id", Integer.valueOf(tmp_subfolder1.getColumnId()));
                    // app.current_folder moves to the subfolder only when it has lower columns.
                    // Otherwise the new screen keeps the current folder's title and subfolders.
                    if (tmp_subfolder1.getLowerColumn() != null) {
                        app.current_folder = tmp_subfolder1;
                    }
                        // A subfolder without a URL shows the "empty" message and opens nothing.
                        if (tmp_subfolder1.getColumnUrl() != null && !tmp_subfolder1.getColumnUrl().contentEquals("")) {
                            start_intent.putExtra("ch_url", tmp_subfolder1.getColumnUrl());
                            // Any folder whose lower-cased name contains "restrict" needs the
                            // parental PIN, unless parental_lock is off; it is on when the
                            // preference is unset.
                            if ((tmp_subfolder1.getColumnName().toLowerCase()).contains("restrict")) {
                                // restricted folders ask for the parental pin first
                                if (app.getPreferences().getBoolean("parental_lock", true)) {
                                    // The dialog's OK handler checks the entered text and starts
                                    // the prepared intent only on a match.
                                    PromptDialog pin_check = new PromptDialog(view.getContext(), view.getContext().getString(R.string.parental_pass), view.getContext().getString(R.string.parental_notice)) {

                                        @Override
                                        public boolean onOkClicked(String input) {

                                            boolean result = true;
                                            if (app.debug)
                                                Log.w(app.TAG, "pin entered");
                                            // The entered text is compared with the stored
                                            // settings_pin, which falls back to a built-in default
                                            // when none is stored.
                                            if (input.contentEquals(app.getPreferences().getString("settings_pin", app.getPreferences().getString("settings_pin", "1234")))) {
                                                if (start_intent != null) startActivity(start_intent);
                                            } else {

                                                if (app.debug)
                                                    Log.w(LiveActivityMedia.this.app.TAG, "invalid pin code");
                                                Toast.makeText(context, context.getText(R.string.invalid_pass), Toast.LENGTH_LONG).show();
                                                result = false;
                                            }

                                            return result;

                                        }
                                    };
                                    pin_check.show();

                                } else {
                                    startActivity(start_intent);

                                }


                            } else {
                                startActivity(start_intent);

                            }
                        } else {
                            // The subfolder has no URL, so only a short message is shown.
                            Toast.makeText(context, context.getString(R.string.empty), Toast.LENGTH_SHORT)
                                    .show();
                        }
                } else {
                    if (app.debug)
                        Log.w(app.TAG, "You clicked on a subfolder with no id");
                }
        } else {
            if (app.debug)
                Log.w(app.TAG, "You clicked on something wrong:(" + tmp_addaptor.getItem(positionToPlay).toString());
        }

    }

    /**
     * Cancels the pending EPG and channel-change messages, then schedules new ones for the row now
     * selected. For a channel, the position is saved as last_selected and selected_channel is set.
     * For a subfolder, selected_channel is cleared, so the EPG_SHOW it posts does nothing when it
     * arrives.
     */
    public void doOnItemSelected(View view, final int positionToPlay, long id) {
        if (app.debug)
            Log.w(app.TAG, "You selected item" + positionToPlay + " id:" + id + " obj;" + channels_list.getAdapter().getItem(positionToPlay).toString());
        // Dropping both pending messages first means only the row the selection settles on is
        // fetched and played.
        ch_info_handler.removeMessages(EPG_SHOW);
        ch_info_handler.removeMessages(CHANNEL_CHANGE);
        EpgColumn tmp_subfolder = new EpgColumn();
        Channel tmp_ch = new Channel();
        MergeAdapter tmp_addaptor = (MergeAdapter) channels_list.getAdapter();
        if (tmp_addaptor.getItem(positionToPlay).getClass().equals(tmp_ch.getClass())) {
            if (app.debug)
                Log.w(app.TAG, "You select on a channel");
                // The position is saved in the shared preferences under last_selected.
                TvApplication.getEditor().putInt("last_selected", positionToPlay);
                TvApplication.getEditor().apply();
                TvApplication.getEditor().commit();
            Channel tmp_ch1 = (Channel) channels_list.getAdapter().getItem(positionToPlay);
            // Set before posting, because the handler reads selected_channel only when each
            // message arrives.
            selected_channel = tmp_ch1;
            // EPG after 200 ms, then playback after 600 ms, both through ch_info_handler.
            ch_info_handler.sendEmptyMessageDelayed(EPG_SHOW, TIME_TO_SHOW);
            if (app.debug) Log.w(app.TAG, "channels is" + selected_channel.getChannelName() + selected_channel.getLinks().get(0).getFilmId());
            ch_info_handler.sendEmptyMessageDelayed(CHANNEL_CHANGE, TIME_TO_SHOW_CH);

      } else if (tmp_addaptor.getItem(positionToPlay).getClass().equals(tmp_subfolder.getClass())) {
            if (app.debug) Log.w(app.TAG, "You select on a  subfolder");
            EpgColumn item = (EpgColumn) channels_list.getAdapter().getItem(positionToPlay);
            // Clearing the channel stops the delayed EPG_SHOW from fetching anything.
            selected_channel = null;
            ch_info_handler.sendEmptyMessageDelayed(EPG_SHOW, TIME_TO_SHOW);

        } else {
            if (app.debug)
                Log.w(app.TAG, "You selected something wrong:(" + tmp_addaptor.getItem(positionToPlay).toString());
        }

    }


    /**
     * Keeps the status bar hidden but leaves out HIDE_NAVIGATION, so the navigation bar comes back
     * in windowed mode.
     */
    private void revealBarrDown() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Hides both system bars. The immersive flag keeps them hidden while the user interacts with
     * the screen.
     */
    private void hideBarrDown() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Called when the product check fails. Playback stops, isSmall is set back to true, and the
     * same non-cancellable subscription dialog is shown.
     */
    @Override
    public void onGetMyProductFailed(int result) {
        if (app.debug) Log.d("Live Detail Videoview", "My product returned with :" + result);
        // Stops the stream before the dialog appears.
        if (videoView != null) {
            hideController();
            isSmall = true;
            videoView.stopPlayback();
        }
        // Same two choices as onGetMyProductSuccess: registration or login, each in a new task
        // that clears this one.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.no_subscription));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent majMTemp = new Intent(LiveActivityMedia.this, RegisterActivity.class);
                majMTemp.putExtra("nr_fragment", 2);
                majMTemp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(majMTemp);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent majMTemp = new Intent(LiveActivityMedia.this, AccountActivity.class);
                majMTemp.putExtra("via_product", true);
                majMTemp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(majMTemp);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * URL validation failed. The server error is shown and the screen closes.
     */
    @Override
    public void onGetValidaInfoError(String volley_message) {
        Log.d("LIVE ACTIVITY", "AsynValidaRequest_Volley_Error " + volley_message);
        Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Builds a new popup and its views on every call, replacing the fields that playStream and
     * showController use. The popup and its EPG list are not focusable, so D-pad keys keep
     * reaching the activity and the channel list.
     */
    public void setControler() {

        // Inflated without a parent, so the popup's content sizes only by the update calls.
        controlView = getLayoutInflater().inflate(R.layout.controler_live, null);

        // A new PopupWindow replaces controler on every call. A popup already on screen is not
        // dismissed here.
        controler = new PopupWindow(controlView);
        ch_logo_img = (ImageView) controlView.findViewById(R.id.ch_logo);
        ch_name = (TextView) controlView.findViewById(R.id.ch_name);
        // The logo's maximum size follows the name's text size and the density. At 24 px text and
        // density 2, the limit is 48 px high and 72 px wide.
        ch_logo_img.setMaxHeight((int)(ch_name.getTextSize() * density));
        ch_logo_img.setMaxWidth((int)(ch_name.getTextSize() * 1.5F * density));

        bar_epg_list = (ListView)
                controlView.findViewById(R.id.epg_list);
        // The popup's EPG list cannot take focus, so the D-pad never moves into it.
        bar_epg_list.setFocusable(false);

        channelnumcontrol = (TextView) controlView.findViewById(R.id.ch_number_controller);
        // Without focus, the popup lets key events reach the activity's onKeyDown.
        controler.setFocusable(false);
    }
}
