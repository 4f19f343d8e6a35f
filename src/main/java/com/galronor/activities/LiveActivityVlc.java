/*
 * Shows one live-TV category: a list of sub-categories and channels beside a VLC video frame, an
 * EPG list, and a popup controller that appears over full-screen video. onCreate reads the
 * category from the Intent extras and the shared TvApplication state. do_set_live_list fills the
 * row list, and selecting a row schedules show_epg and play_channel through ch_info_handler.
 * play_channel either plays a link's HTTP address directly or posts to the server's /play endpoint
 * and decrypts the reply with the login token. The decrypted result is either played at once or
 * passed to AsynValidaRequest, whose success callback reaches playVlc. The isSmall flag switches
 * between list layout and full-screen video, and touch, click, back and key handling all read and
 * flip it.
 */
package com.galronor.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.galronor.R;
import com.galronor.adaptors.EpgArrayAdapter;
import com.galronor.adaptors.LiveArrayAdapter;
import com.galronor.adaptors.SubFolderArrayAdapter;
import com.galronor.application.TvApplication;
import com.galronor.fragments.VLCFragment;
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
 * Receives results from three request types through listener callbacks: stream validation
 * (onGetValidaInfoSuccess/Error), channel EPG (onGetChannelEpgSuccess) and subscription products
 * (onGetMyProductSuccess/Failed).
 */
public class LiveActivityVlc extends Activity implements
        AsynValidaRequest.OnGetValidaInfoListener, ChannelEpgRequest.OnGetChannelEpgListener, MyProductRequest.OnGetMyProductListener {

    /**
     * Message codes only need to be unique per handler. PROGRESS_CHANGED and HIDE_CONTROLER go to
     * myHandler, while EPG_SHOW and CHANNEL_CHANGE go to ch_info_handler, so the repeated values 0
     * and 1 do not collide.
     */
    private static final int PROGRESS_CHANGED = 0;
    private static final int CHANNEL_CHANGE = 1;
    private static final int EPG_SHOW = 0;
    private static final int HIDE_CONTROLER = 1;
    private static final int BAD_NET = 3;
    private static final int CLOSETV = 4;
    /**
     * Delay in milliseconds before the popup controller hides itself. hideControllerDelay restarts
     * it on every showController call.
     */
    private static final int TIME = 10000;
    /**
     * Debounce in milliseconds between selecting a row and loading its EPG. Each new selection
     * cancels the pending message, so fast scrolling only loads the row it stops on.
     */
    private static final int TIME_TO_SHOW = 200;
    /**
     * Debounce in milliseconds before a selected channel starts playing. It is longer than the EPG
     * delay, so the guide appears first. Example: three Down presses within 300 ms leave only the
     * third row, whose EPG loads 200 ms and playback 600 ms after the last press.
     */
    private static final int TIME_TO_SHOW_CH = 600;
    TvApplication app;
    private Intent start_intent;
    /**
     * current link
     */
    public int current_link = 0;
    /**
     * True while the list layout is visible and the video sits in its frame; false while the video
     * fills the screen. Touch, click, back and key handlers all branch on it.
     */
    private boolean isSmall = true;
    /**
     * Tracks whether the controller popup is at full size. The popup is shrunk to 0x0 rather than
     * dismissed, so this flag, not PopupWindow.isShowing, tells whether it is visible.
     */
    private boolean isControllerShow = false;
    private boolean isPaused = false;
    private boolean back = true;
    /**
     * Stays 0 until the user confirms the exit dialog, which sets it to 1 so the next
     * onBackPressed really leaves the activity.
     */
    private int backTime;
    /**
     * Holds the decrypted play info from the last successful /play reply.
     */
    private String current_ch_id = "";
    private ArrayAdapter<EpgColumn> subFolders_adaptor;
    /**
     * Last URL returned by stream validation, set in onGetValidaInfoSuccess.
     */
    private String curent_url_play = "";
    /**
     * Static screen size filled by getScreenSize, used to size the controller popup in
     * showController.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    public float density;
    private int movieId;
    private int heightVideo;
    /**
     * Height of the controller popup, derived from screen height and density in getScreenSize.
     */
    private static int controlHeight = 0;
    /**
     * Popup built by setControler and sized by showController and hideController. It holds the
     * channel name, logo and an EPG list.
     */
    private PopupWindow controler = null;
    ListView bar_epg_list;
    ImageView ch_logo_img;
    TextView ch_name;
    private View controlView = null;
    public Channel current_epg_ch;
    ImageButton bn5;
    ImageButton bn1;
    /**
     * Activity reference used by the Toast calls in key and click handling.
     */
    public Context context = this;
    AlertDialog dialog;
    /**
     * Main-thread handler for the debounced EPG and channel-change messages. It reads
     * selected_channel when a message is delivered, not when it was sent, so a later selection
     * decides what is shown or played.
     */
    private Handler ch_info_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EPG_SHOW:
                    //show EPG info
                    if (selected_channel != null) {
                        show_epg(selected_channel);
                    }
                    break;
                case CHANNEL_CHANGE:
                    if (selected_channel != null) {
                        // Always starts with the first link of the channel.
                        play_channel(selected_channel, 0);
                    }
                    break;
                case BAD_NET:
                    new Toast(app).setGravity(Gravity.CENTER, 0, 0);
                    Toast.makeText(app, R.string.badnet, Toast.LENGTH_LONG).show();
                    ch_info_handler.sendEmptyMessageDelayed(CLOSETV, 2000);
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Handler for the controller auto-hide and related messages. It holds the activity only
     * through a weak reference, so pending delayed messages do not keep a finished activity alive.
     */
    MyHandler myHandler = new MyHandler(this);
    private MergeAdapter menu_adaptor = null;
    ImageView movieSize;
    /**
     * Child categories of app.current_folder. They are listed above the channels and are null when
     * the folder has none.
     */
    public List<EpgColumn> subFolders;
    private ArrayAdapter<Channel> live_adaptor;
    LinearLayout header;
    RelativeLayout epg_lay;
    ListView epgList;
    String title;
    public int position;
    /**
     * Channel of the row last selected or last passed to play_channel. playVlc takes the
     * controller title, logo and EPG from it, and /play getParams takes its column and channel
     * ids.
     */
    public Channel selected_channel;
    /**
     * Channel that was selected before the last /play request was started.
     */
    public Channel last_channel;
    private String ch_url = "";
    public Channel channel;
    List<Channel> selectedList;
    private ListView channels_list;
    FrameLayout frameVlc;
    LinearLayout back_lay;
    LinearLayout list_channel_lay;
    TextView channelnumcontrol;
    LinearLayout buttom_lay;
    /**
     * Channels of the current category, taken from app.LiveChannelListMap by the category URL.
     * They are null when the category has no URL or the map has no entry.
     */
    private List<Channel> channels;
    /**
     * Links of the channel last passed to play_channel, read again later by the /play request
     * parameters.
     */
    private List<Link> links;
    private String chName;
    private int chIndex;
    Fragment fragmentVlc;
    /**
     * Position of app.current_folder in app.LiveCloumnList. The Left and Right keys step through
     * that list from here.
     */
    int current_ch;
    Drawable dwLogo;
    ImageView chLogo;
    TextView txt_record;
    TextView txt_play;
    LinearLayout subt_lay;
    /**
     * URL most recently handed to playVlc.
     */
    private String urlToPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before API 16 full screen is set with a window flag. From API 16 the decor view hides
        // both the status and navigation bars, and the action bar is hidden as well.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            // Hide both the navigation bar and the status bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        app = (TvApplication) getApplication();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int current_ch_id = extras.getInt("ch_id", -1);
            if (current_ch_id != -1) {
                setContentView(R.layout.live);
                // Builds the controller popup and its views before anything can call playVlc,
                // which writes the channel name and logo into them.
                setControler();
                Button back = (Button) findViewById(R.id.back);
                epgList = (ListView) findViewById(R.id.epg_list);
                header = (LinearLayout) findViewById(R.id.header);
                list_channel_lay = (LinearLayout) findViewById(R.id.list_channel_lay);
                buttom_lay = (LinearLayout) findViewById(R.id.buttom_lay);
                back_lay = (LinearLayout) findViewById(R.id.back_lay);
                epg_lay = (RelativeLayout) findViewById(R.id.epg_lay);
                chLogo = (ImageView) findViewById(R.id.ch_logo);
                frameVlc = (FrameLayout) findViewById(R.id.frame_vlc);
                // Touching the video toggles full screen. In full screen any touch goes back to
                // the list through onBackPressed. In list mode, with a player fragment present, it
                // rebuilds and shows the controller, hides every side panel and pauses the player.
                // Returning false leaves the touch for other listeners.
                frameVlc.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (TvApplication.debug)
                            Log.d("VLC FRAME", "Vlc frame width " + frameVlc.getWidth() + "  " + frameVlc.getMeasuredWidth());
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!isSmall) {
                                onBackPressed();
                            } else if (fragmentVlc != null) {
                                setControler();
                                showController();
                                header.setVisibility(View.GONE);
                                list_channel_lay.setVisibility(View.GONE);
                                buttom_lay.setVisibility(View.GONE);
                                back_lay.setVisibility(View.GONE);
                                epg_lay.setVisibility(View.GONE);
                                if (TvApplication.debug)
                                    Log.d("VLC FRAME", "Vlc frame width " + frameVlc.getWidth() + "  " + frameVlc.getMeasuredWidth());
                                // Pausing before the layout switches and resuming 20 ms later
                                // gives the player a pause and play around the resize.
                                VLCFragment.getMediaPlayer().pause();
                                isSmall = false;
                                // resume playback shortly after the layout change
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        VLCFragment.getMediaPlayer().play();
                                    }
                                }, 20);
                            }
                        }
                        return false;
                    }
                });
                back.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                // Must run before showController is first called, since the popup size comes from
                // screenWidth and controlHeight.
                getScreenSize();

                // indexOf gives -1 when the folder is null or not in the list; Math.max clamps
                // that to 0, so the Left and Right keys start from the first category.
                current_ch = Math.max(0, app.LiveCloumnList.indexOf(app.current_folder));
                if (app.current_folder != null && app.current_folder.getLowerColumn() != null) {

                    subFolders = app.current_folder.getLowerColumn();
                    if (TvApplication.debug && subFolders != null)
                        Log.w(app.TAG, "Movie Activity subFolders:" + subFolders.toString() + " size" + subFolders.size());
                }
                // When a category URL is passed, the channel list comes from the application
                // cache. Otherwise the list is built with channels still null, so only
                // sub-categories appear.
                if (!extras.getString("ch_url", "").contentEquals("")) {
                    ch_url = extras.getString("ch_url", "");
                    get_channel(ch_url);
                } else {
                    do_set_live_list(0);
                }
            } else {
                Toast.makeText(this, getResources()
                        .getString(R.string.error_unknow), Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            Toast.makeText(this, getResources()
                    .getString(R.string.error_unknow), Toast.LENGTH_LONG).show();
            finish();
        }
    }


    /**
     * Looks up the cached channels for a category URL and rebuilds the list sorted by id. An
     * unknown URL gives null channels and a list of only sub-categories.
     */
    public void get_channel(String url) {
        channels = app.LiveChannelListMap.get(url);
        do_set_live_list(0);
    }

    @Override
    public void onResume() {
        // Forces landscape that follows the sensor each time the activity comes to the front.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onResume();
    }

    /**
     * Starts playback of url for selected_channel, which must be non-null. It also updates the
     * controller title and logo and requests that channel's EPG.
     */
    private void playVlc(String url) {
        if (ch_name != null) {
            ch_name.setText(selected_channel.getChannelName());
        } else {
            if (TvApplication.debug) Log.w("PlayVlc", "chan_name is null?");
        }
        if (ch_logo_img != null) {
            // Volley's ImageLoader fills the logo view from the server path. It shows tv_sample
            // while loading and tv_button if the load fails.
            ImageLoader imageLoader = VolleyQueue.getImageLoader();
            imageLoader.get(ForceConstant.SERVER_PATH + selected_channel.getChannelImg(),
                    ImageLoader.getImageListener(ch_logo_img,
                            R.drawable.tv_sample,
                            R.drawable.tv_button));


        }

        urlToPlay = url;
        show_epg(selected_channel);

        // The first call creates the VLCFragment with the URL and swaps it into the video frame.
        // It also hides the placeholder logo. Later calls keep the fragment and switch media
        // through the static playNewMedia.
        if (fragmentVlc == null) {
            fragmentVlc = VLCFragment.newInstance(url, false);
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.frame_vlc, fragmentVlc);
            transaction.commit();
            chLogo.setVisibility(View.INVISIBLE);

        } else {

            VLCFragment.playNewMedia(url);
        }

    }

    /**
     * Plays link link_no of ch only when the channel state is "0" or "1" and the link index
     * exists; otherwise nothing happens. Server type "0" needs a non-empty film id and a login
     * token; it posts to /play and sends the decrypted reply through AsynValidaRequest. Other
     * server types play the link's HTTP URL directly if it has one, and otherwise post to /play
     * and play the decrypted reply as the URL itself.
     */
    public void play_channel(final Channel ch, int link_no) {
        links = ch.getLinks();
        current_link = link_no;
        if ((ch.getChannelState().contentEquals("0") || ch.getChannelState().contentEquals("1"))
                && links.size() > current_link) {
            if (links.get(current_link).getServerType().contentEquals("0")) {
                if (links.get(current_link).getFilmId() != null && !links.get(current_link).getFilmId().contentEquals("")) {
                    if (app.loginInfo.getToken() != null) {
                        MD5 md5 = new MD5();
                        final String key = app.authorizedKey;

                        // selected_channel is switched before the request is queued, because
                        // getParams reads selected_channel, links and current_link only when
                        // Volley sends the request.
                        last_channel = selected_channel;
                        selected_channel = ch;
                        StringRequest verifPlayReq = new StringRequest(Request.Method.POST, ForceConstant.SERVER_PATH + "/play",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        if (TvApplication.debug)
                                            Log.d("RESPONSE PLAY", response);

                                        try {
                                            // get input stream
                                            InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));

                                            ChanelPlayinfoParser parser = new ChanelPlayinfoParser();
                                            PlayResult playInfo = parser.parse(is);
                                            if (TvApplication.debug) Log.w("play_channel", "got back:" + playInfo.toString());
                                            // A success of "1" with a result of "1" leads to
                                            // decryption. A success of "0" means the login is no
                                            // longer accepted and shows the login dialog. Any
                                            // other reply, including a failed parse that returns
                                            // null, shows an error toast and finishes the
                                            // activity.
                                            if (playInfo != null && playInfo.getSuccess() != null && playInfo.getSuccess().contentEquals("1")) {
                                                if (playInfo.getResult() != null && playInfo.getResult().contentEquals("1")) {
                                                    if (playInfo.getPlayinfo() != null) {
                                                        // The play info is decrypted with the current login
                                                        // token. A null result stops here and nothing plays.
                                                        playInfo.setPlayinfo_decrypted(NetBossUtils.decrypt(playInfo.getPlayinfo(), app.loginInfo.getToken()));
                                                        if (playInfo.getPlayinfo_decrypted() != null) {
                                                            current_ch_id = playInfo.getPlayinfo_decrypted();
                                                            // The copy passed to validation carries only the
                                                            // links, channel id, server and column id, so
                                                            // AsynValidaRequest sees nothing else from ch.
                                                            Channel chDecrypt = new Channel();
                                                            chDecrypt.setLinks(ch.getLinks());
                                                            chDecrypt.setChannelId(ch.getChannelId());
                                                            chDecrypt.setChannelServer(ch.getChannelServer());
                                                            chDecrypt.setColumnId(ch.getColumnId());

                                                            // The validation result arrives in
                                                            // onGetValidaInfoSuccess or onGetValidaInfoError on
                                                            // this activity.
                                                            AsynValidaRequest asynValida = new AsynValidaRequest(chDecrypt, current_link);
                                                            asynValida.setOnGetValidaInfoListener(LiveActivityVlc.this);
                                                            asynValida.startRequest();
                                                        }
                                                    }
                                                } else {
                                                    Log.w("play_channel", " answer is not allowed to play!");
                                                }

                                            } else if (playInfo != null && playInfo.getSuccess() != null && playInfo.getSuccess().contentEquals("0")) {
                                                showDialogLogin(LiveActivityVlc.this, getResources().getString(R.string.no_login));
                                            } else {
                                                Toast.makeText(LiveActivityVlc.this, getResources()
                                                        .getString(R.string.error_unknow), Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                        } catch (UnsupportedEncodingException uee) {
                                            Log.e("PLAY INFO", "Error encoding: " + uee.getMessage());
                                        } catch (Exception e) {
                                            if (TvApplication.debug)
                                                Log.e("PLAY INFO", "Error : " + e.getMessage());
                                        }


                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (TvApplication.debug)
                                    Log.d("RESPONSE PLAY", "ERROR PLAY REQ" + error.getMessage());
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("columnid", selected_channel.getColumnId());
                                params.put("channelid", selected_channel.getChannelId());
                                params.put("vodid", links.get(current_link).getLinkId());
                                params.put("username", app.loginInfo.getUserName());
                                params.put("key", key);
                                return params;
                            }
                        };


                        // Volley sends the request on its own threads and delivers onResponse and
                        // onErrorResponse on the main thread, so the handlers may touch views.
                        VolleyQueue.getRequestQueue().add(verifPlayReq);
                    }

                } else {
                    if (TvApplication.debug)
                        Log.w("ch play", "HLS");
                }
            } else {
                // Type "1" links are only logged here and then handled like every other non-zero
                // server type.
                if (links.get(current_link).getServerType().contentEquals("1")) {
                    if (TvApplication.debug)
                        Log.w("ch play", "HLS2 server type" + links.get(current_link).toString());
                }
                // A link with its own HTTP URL plays without asking the server. The controller
                // title and EPG still come from selected_channel, which this branch does not
                // change.
                if (links.get(current_link).getHttpurl() != null && !links.get(current_link).getHttpurl().contentEquals("")) {
                    String url = links.get(current_link).getHttpurl();
                    // Fills the "{USER}" and "{PASSWORD}" placeholders with the login user name
                    // and the stored "password" preference, or an empty string when none is
                    // stored.
                    if (url.contains("{USER}")) {
                        url = url.replace("{USER}", app.loginInfo.getUserName());
                    }
                    if (url.contains("{PASSWORD}")) {
                        url = url.replace("{PASSWORD}", TvApplication.getPreferences().getString("password", ""));
                    }
                    if (TvApplication.debug)
                        Log.w("ch play", "HLS url become:" + url);
                    playVlc(url);
                } else {
                    if (TvApplication.debug)
                        Log.w("ch play", "HLS2 no url to play");
                    if (app.loginInfo.getToken() != null) {
                        MD5 md5 = new MD5();
                        final String key = app.authorizedKey;

                        last_channel = selected_channel;
                        selected_channel = ch;
                        StringRequest verifPlayReq = new StringRequest(Request.Method.POST, ForceConstant.SERVER_PATH + "/play",
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {

                                        if (TvApplication.debug)
                                            Log.d("RESPONSE PLAY", response);

                                        try {
                                            // get input stream
                                            InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));

                                            ChanelPlayinfoParser parser = new ChanelPlayinfoParser();
                                            PlayResult playInfo = parser.parse(is);
                                            if (playInfo != null && playInfo.getSuccess() != null && playInfo.getSuccess().contentEquals("1")) {
                                                if (playInfo.getResult() != null && playInfo.getResult().contentEquals("1")) {
                                                    if (playInfo.getPlayinfo() != null) {
                                                        playInfo.setPlayinfo_decrypted(NetBossUtils.decrypt(playInfo.getPlayinfo(), app.loginInfo.getToken()));
                                                        if (playInfo.getPlayinfo_decrypted() != null) {
                                                            current_ch_id = playInfo.getPlayinfo_decrypted();
                                                            if (TvApplication.debug)
                                                                Log.w("ch play", "HLS2 decryted is:" + current_ch_id);
                                                            // For links without an HTTP URL, the decrypted play
                                                            // info is the stream URL itself. It gets the same
                                                            // placeholder filling and then plays without the
                                                            // validation step.
                                                            String url = current_ch_id;
                                                            if (url.contains("{USER}")) {
                                                                url = url.replace("{USER}", app.loginInfo.getUserName());
                                                            }
                                                            if (url.contains("{PASSWORD}")) {
                                                                url = url.replace("{PASSWORD}", TvApplication.getPreferences().getString("password", ""));
                                                            }
                                                            if (TvApplication.debug)
                                                                Log.w("ch play", "HLS url ready to play");
                                                            // play without validation
                                                            playVlc(url);
                                                        }
                                                    }
                                                }

                                            } else if (playInfo != null && playInfo.getSuccess() != null && playInfo.getSuccess().contentEquals("0")) {
                                                showDialogLogin(LiveActivityVlc.this, getResources().getString(R.string.no_login));
                                            } else {
                                                Toast.makeText(LiveActivityVlc.this, getResources()
                                                        .getString(R.string.error_unknow), Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                        } catch (UnsupportedEncodingException uee) {
                                            Log.e("PLAY INFO", "Error encoding: " + uee.getMessage());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (TvApplication.debug)
                                                Log.e("PLAY INFO", "Error : " + e.getMessage());
                                        }


                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (TvApplication.debug)
                                    Log.d("RESPONSE PLAY", "ERROR PLAY REQ" + error.getMessage());
                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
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
                }
            }
        }
    }

    @Override
    public void onGetValidaInfoSuccess(String playUrl) {
        curent_url_play = playUrl;
        if (selected_channel != null) {
            title = selected_channel.getChannelName();
        }
        playVlc(playUrl);
    }

    @Override
    public void onGetChannelEpgSuccess(List<ChannelEpg> epgListCh, String channelId) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        int offset = tz.getOffset(now.getTime()) / (1000 * 60 * 60);

        EpgArrayAdapter epg_ad = new EpgArrayAdapter(this, epgListCh);
        epgList.setAdapter(epg_ad);
        // Focus goes back to the channel list so the remote keeps moving channels rather than EPG
        // rows.
        list_channel_lay.requestFocus();
        epgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChannelEpg itemAtPosition = (ChannelEpg) parent.getItemAtPosition(position);
                // Selecting the description and making it scrollable lets a long programme text be
                // read inside its row.
                TextView desc = (TextView) view.findViewById(R.id.description);
                desc.setSelected(true);
                desc.setMovementMethod(new ScrollingMovementMethod());


            }
        });
    }

    @Override
    public void onGetMyProductSuccess(List<Product> products) {
        if (products != null && products.size() > 0) {

            for (int i = 0; i < products.size(); i++) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // The format has no zone, so both strings are read in the device's default
                    // time zone; only their order matters here.
                    Date date2 = format.parse(products.get(i).getEndtime());
                    Date date3 = format.parse(products.get(i).getCurrenttime());

                    if (TvApplication.debug)
                        Log.w(app.TAG, "Got:" + date3.toString() + " against" + date2.toString() + " FROM:" + products.get(i).getCurrenttime() + " and " + products.get(i).getEndtime());

                    if (date2.before(date3)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        builder.setMessage(getString(R.string.no_subscription));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent newIntent = new Intent(LiveActivityVlc.this, RegisterActivity.class);
                                newIntent.putExtra("nr_fragment", 2);
                                // NEW_TASK together with CLEAR_TASK clears the whole task, so this
                                // activity and everything below it close when the registration
                                // screen opens.
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(newIntent);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Intent newIntent = new Intent(LiveActivityVlc.this, AccountActivity.class);
                                newIntent.putExtra("via_product", true);
                                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(newIntent);
                                dialog.dismiss();
                            }
                        });
                        builder.setCancelable(false);
                        dialog = builder.create();
                        dialog.show();
                        // Stops at the first expired product; later products are not checked.
                        return;
                    }


                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(getString(R.string.no_subscription));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent newIntent = new Intent(LiveActivityVlc.this, RegisterActivity.class);
                    newIntent.putExtra("nr_fragment", 2);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(newIntent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent newIntent = new Intent(LiveActivityVlc.this, AccountActivity.class);
                    newIntent.putExtra("via_product", true);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(newIntent);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onGetMyProductFailed(int result) {
        if (TvApplication.debug)
            Log.d("Live Detail VLC", "My product returned with :" + result);

        if (fragmentVlc != null) {
            hideController();
            isSmall = true;
            VLCFragment.getMediaPlayer().stop();
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setMessage(getString(R.string.no_subscription));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent newIntent = new Intent(LiveActivityVlc.this, RegisterActivity.class);
                newIntent.putExtra("nr_fragment", 2);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(newIntent);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent newIntent = new Intent(LiveActivityVlc.this, AccountActivity.class);
                newIntent.putExtra("via_product", true);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(newIntent);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void getScreenSize() {
        // The screen size comes from ScreenResolution.getResolution; density comes from the
        // display metrics.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        Pair<Integer, Integer> res = ScreenResolution.getResolution(this);

        density = metrics.density;

        screenWidth = res.first;
        screenHeight = res.second;

        // Controller height by screen height in density-independent units: over 600 gives a third
        // of the screen, over 400 gives height / 2.5, otherwise half. Example: height 1080 at
        // density 2 is not over 1200 but is over 800, so 1080 / 2.5 = 432 pixels.
        if (screenHeight > 600 * metrics.density) {
            controlHeight = screenHeight / 3;
        } else if (screenHeight > 400 * metrics.density) {
            controlHeight = (int) (screenHeight / 2.5f);
        } else {
            controlHeight = screenHeight / 2;
        }

    }

    /**
     * Offers only an OK button, which opens the account screen with "via_new_login" in a cleared
     * task and finishes this activity.
     */
    public void showDialogLogin(Context con, String message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(con);

        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent(LiveActivityVlc.this, AccountActivity.class);
                i.putExtra("via_new_login", true);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Remembers the channel whose guide is being shown and starts an EPG request for its EPG URL
     * and id. The reply arrives in onGetChannelEpgSuccess. A null channel is ignored.
     */
    public void show_epg(final Channel tmp_ch) {
        if (tmp_ch != null) {
            current_epg_ch = tmp_ch;

            TimeZone tz = TimeZone.getDefault();

            Date now = new Date();
            int offset = tz.getOffset(now.getTime()) / (1000 * 60 * 60);

            if (TvApplication.debug) Log.w(app.TAG, "Offset is:" + offset);
            ChannelEpgRequest chEpgListRequest = new ChannelEpgRequest(tmp_ch.getEpg_url(), tmp_ch.getChannelId());

            chEpgListRequest.setOnGetEpgCloumnListener(this);
            chEpgListRequest.startRequest();

        }
    }

    private void cancelDelayHide() {
        // Drops a pending auto-hide, leaving the controller up until something hides it.
        myHandler.removeMessages(HIDE_CONTROLER);
    }

    private void hideControllerDelay() {
        // Removing first makes each call restart the 10-second timer instead of queuing several
        // hides.
        myHandler.removeMessages(HIDE_CONTROLER);
        myHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, TIME);
    }

    /**
     * Static so it holds no implicit reference to the activity; each message first checks that the
     * activity still exists.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<LiveActivityVlc> activityReference;

        public MyHandler(LiveActivityVlc activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveActivityVlc activity = activityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case PROGRESS_CHANGED:
                        int second = (int) VLCFragment.getMediaPlayer().getPosition();

                        second = second / 1000;

                        // The player position is in milliseconds. Example: 3,725,000 ms gives
                        // 3,725 s, then 62 minutes and 1 hour, and after the remainders 1 h 2 min
                        // 5 s.
                        int minute = second / 60;
                        int hour = minute / 60;

                        second %= 60;
                        minute %= 60;

                        sendEmptyMessage(PROGRESS_CHANGED);
                        break;
                    case HIDE_CONTROLER:
                        if (TvApplication.debug)
                            Log.w(activity.app.TAG, "HIDE_CONTROLER");
                        // Fired TIME ms after the last showController call.
                        activity.hideController();
                        break;
                    case BAD_NET:
                        if (TvApplication.debug)
                            Log.w(activity.app.TAG, "BAD_NET");
                        new Toast(activity.app).setGravity(Gravity.CENTER, 0, 0);
                        Toast.makeText(activity.app, R.string.badnet, Toast.LENGTH_SHORT).show();
                        activity.myHandler.sendEmptyMessageDelayed(CLOSETV, 2000);
                        break;
                    default:
                        break;
                }
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onBackPressed() {
        if (!isSmall) {
            if (fragmentVlc != null) {

                hideController();
                header.setVisibility(View.VISIBLE);
                list_channel_lay.setVisibility(View.VISIBLE);
                buttom_lay.setVisibility(View.VISIBLE);
                back_lay.setVisibility(View.VISIBLE);
                epg_lay.setVisibility(View.VISIBLE);
                isSmall = true;
                // The same pause and delayed play as on entering full screen, wrapped around the
                // layout change back to the list.
                VLCFragment.getMediaPlayer().pause();
                revealBarrDown();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VLCFragment.getMediaPlayer().play();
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
            if (backTime == 0) {
                showDialog2Back(this, getResources().getString(R.string.exit_dialog));
            } else {

                // Stops playback before leaving so the player does not outlive the screen.
                if (VLCFragment.getMediaPlayer() != null) {
                    VLCFragment.getMediaPlayer().stop();
                    hideController();
                }
                super.onBackPressed();
            }


        }


    }


    public void showDialog2Back(Context con, String message) {


        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(con);

        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                backTime = 1;
                onBackPressed();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                backTime = 0;
            }
        });
        android.app.AlertDialog dialog = builder.create();
        dialog.show();

    }


    private void hideController() {
        // The popup stays attached and is only shrunk to 0x0. The flag is cleared so the next
        // showController sizes it again.
        if (isControllerShow) {
            if (TvApplication.debug) Log.d("Controler", "hideing");

            controler.update(0, 0, 0, 0);
            isControllerShow = false;

        }
    }


    void do_set_live_list(int sort_by) {

        TextView catname = (TextView) findViewById(R.id.category_name);
        catname.setText(app.current_folder.getColumnName());

        menu_adaptor = new MergeAdapter();
        //fill user subfolder list
        if (subFolders != null) {
            subFolders_adaptor = new SubFolderArrayAdapter(this, subFolders);
            switch (sort_by) {
                case 0:
                    // Sub-category ids are compared as strings, so "10" sorts before "9".
                    subFolders_adaptor.sort(new Comparator<EpgColumn>() {
                        public int compare(EpgColumn o1, EpgColumn o2) {

                            return o1.getColumnId().compareTo(o2.getColumnId());
                        }
                    });
                    break;
                case 1:

                    subFolders_adaptor.sort(new Comparator<EpgColumn>() {
                        public int compare(EpgColumn o1, EpgColumn o2) {

                            return o2.getColumnId().compareTo(o1.getColumnId());
                        }
                    });
                    break;
                case 2:
                    subFolders_adaptor.sort(new Comparator<EpgColumn>() {
                        public int compare(EpgColumn o1, EpgColumn o2) {

                            return o1.getColumnName().compareTo(o2.getColumnName());
                        }
                    });
                    break;
                case 3:

                    subFolders_adaptor.sort(new Comparator<EpgColumn>() {
                        public int compare(EpgColumn o1, EpgColumn o2) {

                            return o2.getColumnName().compareTo(o1.getColumnName());
                        }
                    });
            }
            subFolders_adaptor.notifyDataSetChanged();
            // Sub-categories are added first, so their rows always come before any channel row.
            menu_adaptor.addAdapter(subFolders_adaptor);

        }
        if (channels != null) {
            live_adaptor = new LiveArrayAdapter(this, channels);
            if (live_adaptor != null) {
                switch (sort_by) {
                    case 0:
                        live_adaptor.sort(new Comparator<Channel>() {
                            public int compare(Channel o1, Channel o2) {

                                // Channel ids are compared as numbers, so 9 sorts before 10. An id
                                // that is not a decimal integer makes Integer.valueOf throw.
                                return Integer.valueOf(o1.getId_xml()).compareTo(Integer.valueOf(o2.getId_xml()));
                            }
                        });
                        break;
                    case 1:

                        live_adaptor.sort(new Comparator<Channel>() {
                            public int compare(Channel o1, Channel o2) {

                                return Integer.valueOf(o2.getId_xml()).compareTo(Integer.valueOf(o1.getId_xml()));
                            }
                        });
                        break;
                    case 2:
                        live_adaptor.sort(new Comparator<Channel>() {
                            public int compare(Channel o1, Channel o2) {

                                return o1.getChannelName().compareTo(o2.getChannelName());
                            }
                        });
                        break;
                    case 3:

                        live_adaptor.sort(new Comparator<Channel>() {
                            public int compare(Channel o1, Channel o2) {

                                return o2.getChannelName().compareTo(o1.getChannelName());
                            }
                        });
                }
                live_adaptor.notifyDataSetChanged();
                menu_adaptor.addAdapter(live_adaptor);
            }
        }
        channels_list = (ListView) findViewById(R.id.ch_list);
        if (menu_adaptor != null && menu_adaptor.getCount() > 0) {
            channels_list.setAdapter(menu_adaptor);
            channels_list.requestFocus();

            Channel tmp_ch = new Channel();
            EpgColumn tmp_subfolder = new EpgColumn();


            // The type of the first row is only checked and logged; no row is selected or played
            // here.
            if (menu_adaptor.getItem(0).getClass().equals(tmp_ch.getClass())) {
                if (TvApplication.debug)
                    Log.w(app.TAG, "First item in the list is a channel");
                Channel tmp = (Channel) channels_list.getAdapter().getItem(0);
            } else if (menu_adaptor.getItem(0).getClass().equals(tmp_subfolder.getClass())) {
                if (TvApplication.debug)
                    Log.w(app.TAG, "First item in the list is subfolder");
                EpgColumn temp_col = (EpgColumn) channels_list.getAdapter().getItem(0);
            } else {
                if (TvApplication.debug)
                    Log.w(app.TAG, "First item in the list unknown" + menu_adaptor.getItem(0).toString());
            }

        } else {
            if (TvApplication.debug)
                Log.w(app.TAG, "menu adaptor is empty?");
        }

        // In touch mode a tap acts like a selection: it scrolls to the row and starts the
        // debounced EPG and playback. With a remote, a click runs doOnItemClick instead, which
        // toggles full screen or opens a sub-category.
        channels_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (channels_list.isInTouchMode()) {
                    //it is touch mode
                    channels_list.requestFocusFromTouch();
                    channels_list.smoothScrollToPosition(position);
                    doOnItemSelected(view, position, id);
                } else {
                    doOnItemClick(view, position, id);
                }

            }
        });

        channels_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                doOnItemSelected(view, position, id);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // A long press in touch mode does what a remote click does. Returning true consumes it in
        // both modes.
        channels_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (channels_list.isInTouchMode()) {
                    //it is touch mode
                    doOnItemClick(view, position, id);
                }
                return true;
            }
        });
        // Each rebuild scrolls back to the first row.
        channels_list.smoothScrollToPosition(0);


    }


    /**
     * Dispatches on the exact class of the row. Subclasses of Channel or EpgColumn fall through to
     * the last branch and are only logged.
     */
    public void doOnItemClick(View view, int position, long id) {


        if (TvApplication.debug) {
            Log.w(app.TAG, "You clicked item" + position + " id:" + id + channels_list.getAdapter().getItem(position).toString());
        }
        EpgColumn tmp_subfolder = new EpgColumn();
        Channel tmp_ch = new Channel();
        MergeAdapter tmp_addaptor = (MergeAdapter) channels_list.getAdapter();
        if (tmp_addaptor.getItem(position).getClass().equals(tmp_ch.getClass())) {
            if (TvApplication.debug)
                Log.w(app.TAG, "You clicked on a channel");
            Channel tmp_ch1 = (Channel) channels_list.getAdapter().getItem(position);


            // Clicking the channel that is already selected toggles full screen. Any other channel
            // starts playing from its first link, with no debounce.
            if (selected_channel == tmp_ch1) {
                if (isSmall) {
                    if (fragmentVlc != null) {
                        showController();
                        header.setVisibility(View.GONE);
                        list_channel_lay.setVisibility(View.GONE);
                        buttom_lay.setVisibility(View.GONE);
                        back_lay.setVisibility(View.GONE);
                        epg_lay.setVisibility(View.GONE);
                        if (TvApplication.debug)
                            Log.d("VLC FRAME", "Vlc frame width " + frameVlc.getWidth() + "  " + frameVlc.getMeasuredWidth());
                        VLCFragment.getMediaPlayer().pause();
                        isSmall = false;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                VLCFragment.getMediaPlayer().play();
                            }
                        }, 20);
                    }
                } else {
                    onBackPressed();

                }
            } else {
                play_channel(tmp_ch1, 0);
            }

        } else if (tmp_addaptor.getItem(position).getClass().equals(tmp_subfolder.getClass())) {
            if (TvApplication.debug)
                Log.w(app.TAG, "You clicked on a  subfolder");
            EpgColumn tmp_subfolder1 = (EpgColumn) channels_list.getAdapter().getItem(position);
            if (tmp_subfolder1 != null && tmp_subfolder1.getColumnId() != null) {
                if (TvApplication.debug)
                    Log.w(app.TAG, "You clicked on" + tmp_subfolder1.toString());
                // start a new_activity
                start_intent = new Intent(getBaseContext(), LiveActivityVlc.class);
                // Opens the sub-category in a new instance of this activity, passing its column id
                // as the integer "ch_id". A column id that is not a decimal integer makes
                // Integer.valueOf throw.
                start_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                start_intent.putExtra("ch_id", Integer.valueOf(tmp_subfolder1.getColumnId()));
                // app.current_folder changes only when the sub-category has children of its own.
                // It changes before any PIN check, so it stays changed even if the PIN is refused.
                if (tmp_subfolder1.getLowerColumn() != null) {
                    app.current_folder = tmp_subfolder1;

                }
                // A sub-category with no URL only shows the "empty" toast and opens nothing.
                if (tmp_subfolder1.getColumnUrl() != null && !tmp_subfolder1.getColumnUrl().contentEquals("")) {

                    start_intent.putExtra("ch_url", tmp_subfolder1.getColumnUrl());
                    // A name containing "restrict" in any letter case needs the parental PIN while
                    // the "parental_lock" preference is on, and the preference counts as on when
                    // it is unset.
                    if (tmp_subfolder1.getColumnName().toLowerCase().contains("restrict") && TvApplication.getPreferences().getBoolean("parental_lock", true)) {

                        PromptDialog pin_check = new PromptDialog(view.getContext(), view.getContext().getString(R.string.parental_pass), view.getContext().getString(R.string.parental_notice)) {
                            @Override
                            public boolean onOkClicked(String input) {
                                //returns true to dismiss dialog
                                if (TvApplication.debug)
                                    Log.w(LiveActivityVlc.this.app.TAG, "Checking entered parental pin");
                                // The activity starts only when the input matches the stored
                                // "settings_pin" preference. A wrong PIN keeps the dialog open and
                                // shows a toast.
                                if (input.contentEquals(TvApplication.getPreferences().getString("settings_pin", TvApplication.getPreferences().getString("settings_pin", "1234")))) {
                                    if (start_intent != null)
                                        LiveActivityVlc.this.startActivity(start_intent);
                                    return true;
                                } else {
                                    if (TvApplication.debug)
                                        Log.w(LiveActivityVlc.this.app.TAG, "invalid pin code");
                                    Toast.makeText(LiveActivityVlc.this.context, LiveActivityVlc.this.context.getText(R.string.invalid_pass), Toast.LENGTH_LONG).show();
                                }

                                return false;
                            }
                        };
                        pin_check.show();
                        return;
                    }
                    startActivity(start_intent);
                } else {
                    Toast.makeText(context, context.getString(R.string.empty), Toast.LENGTH_SHORT).show();
                }

            } else {
                if (TvApplication.debug)
                    Log.w(app.TAG, "You clicked on a subfolder with no id");
            }
        } else {
            if (TvApplication.debug)
                Log.w(app.TAG, "You clicked on something wrong:(" + tmp_addaptor.getItem(position).toString());
        }
    }

    /**
     * Handles row focus without playing at once. A channel row is saved as "last_selected" and
     * schedules its EPG after 200 ms and playback after 600 ms. A sub-category row clears
     * selected_channel, so its EPG message has nothing to show. view and id are not used, so key
     * handling passes null and 0.
     */
    public void doOnItemSelected(View view, int position, long id) {
        if (TvApplication.debug)
            Log.w(app.TAG, "You selected item" + position + " id:" + id + " obj;" + channels_list.getAdapter().getItem(position).toString());
        ch_info_handler.removeMessages(EPG_SHOW);

        EpgColumn tmp_subfolder = new EpgColumn();
        Channel tmp_ch = new Channel();
        MergeAdapter tmp_addaptor = (MergeAdapter) channels_list.getAdapter();
        if (tmp_addaptor.getItem(position).getClass().equals(tmp_ch.getClass())) {
            if (TvApplication.debug)
                Log.w(app.TAG, "You select on a channel");

            // The position is written with apply and then commit; commit writes the preferences
            // synchronously.
            TvApplication.getEditor().putInt("last_selected", position);
            TvApplication.getEditor().apply();
            TvApplication.getEditor().commit();
            selected_channel = (Channel) channels_list.getAdapter().getItem(position);
            ch_info_handler.removeMessages(EPG_SHOW);
            ch_info_handler.sendEmptyMessageDelayed(EPG_SHOW, TIME_TO_SHOW);
            if (TvApplication.debug)
                Log.w(app.TAG, "channels is" + selected_channel.getChannelName() + selected_channel.getLinks().get(0).getFilmId());
            // Cancelling before rescheduling means only the row held for the full 600 ms starts
            // playing.
            ch_info_handler.removeMessages(CHANNEL_CHANGE);
            ch_info_handler.sendEmptyMessageDelayed(CHANNEL_CHANGE, TIME_TO_SHOW_CH);
        } else if (tmp_addaptor.getItem(position).getClass().equals(tmp_subfolder.getClass())) {
            if (TvApplication.debug)
                Log.w(app.TAG, "You select on a  subfolder");

            EpgColumn tmp_subfolder1 = (EpgColumn) channels_list.getAdapter().getItem(position);


            selected_channel = null;

            ch_info_handler.removeMessages(EPG_SHOW);
            ch_info_handler.sendEmptyMessageDelayed(EPG_SHOW, TIME_TO_SHOW);
        } else {
            if (TvApplication.debug)
                Log.w(app.TAG, "You selected something wrong:(" + tmp_addaptor.getItem(position).toString());
        }
    }

    /**
     * Leaves the status bar hidden but drops HIDE_NAVIGATION, so the navigation bar comes back in
     * list mode; LAYOUT_STABLE keeps the layout from shifting when it does.
     */
    private void revealBarrDown() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }


    }

    /**
     * Hides both bars in immersive mode, where they stay hidden while the user works the screen
     * until the user swipes from an edge.
     */
    private void hideBarrDown() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = getWindow().getDecorView();
            // Hide the status bar and the navigation bar.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }

    }


    // Key down: the channel list moves its own selection first, so this sees only the keys it
    // leaves, such as Down on the last row.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;

        if (TvApplication.debug)
            Log.w("onKeyDown", "You pressed" + keyCode + " event" + event.getKeyCode());

        // In full screen, Back and Enter return to the list, and Up and Down switch channels.
        // There is no wrap-around: the ends of the list only show a toast.
        if (!isSmall) {
            if(keyCode == KeyEvent.KEYCODE_BACK){
                onBackPressed();
                processed = true;
            }

            if (TvApplication.debug) Log.w("onKeyDown", "Full screen!");
            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                onBackPressed();
                processed = true;
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                processed = true;
                if (TvApplication.debug) Log.d("OnKeyDown", "change channel down");
                showController();
                if (channels_list.getSelectedItemPosition() < channels_list.getCount() - 1) {
                    channels_list.requestFocusFromTouch();
                    channels_list.requestFocus();
                    // setSelection moves the row first, and the new position is read back so the
                    // debounced EPG and channel change follow the moved row.
                    channels_list.setSelection(channels_list.getSelectedItemPosition() + 1);
                    doOnItemSelected(null, channels_list.getSelectedItemPosition(), 0);
                } else {
                    Toast.makeText(context, getString(R.string.end_list), Toast.LENGTH_SHORT).show();
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                processed = true;
                if (TvApplication.debug) Log.d("OnKeyDown", "change channel up");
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

            if (TvApplication.debug) Log.w("OnKeyDown", "Small screen!");
            // left arrow: next live category
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                processed = true;

                EpgColumn tmp = null;
                // Example: with 5 categories and current_ch 4, Left wraps to index 0; from index 2
                // it moves to 3.
                if (current_ch + 1 <= (app.LiveCloumnList.size() - 1)) {
                    tmp = app.LiveCloumnList.get(current_ch + 1);
                    current_ch += 1;

                } else {
                    current_ch = 0;
                    tmp = app.LiveCloumnList.get(current_ch);

                }
                app.current_folder = tmp;
                // Sub-categories are kept only when the list is non-empty, so an empty child list
                // is treated like none.
                if (tmp.getLowerColumn() != null && tmp.getLowerColumn().size() > 0) {
                    subFolders = app.current_folder.getLowerColumn();
                } else subFolders = null;
                // A category without a URL has no channels, so channels is cleared before the
                // rebuild rather than left from the previous category.
                if (tmp.getColumnUrl() != null && !tmp.getColumnUrl().contentEquals("")) {
                    ch_url = tmp.getColumnUrl();
                    get_channel(ch_url);
                } else {
                    channels = null;
                    do_set_live_list(0);
                }
            }
            // right arrow: previous live category
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                processed = true;
                EpgColumn tmp = null;
                // Example: from index 0, Right wraps to the last category, size - 1; from index 3
                // it moves to 2.
                if (current_ch == 0) {
                    current_ch = app.LiveCloumnList.size() - 1;
                    tmp = app.LiveCloumnList.get(current_ch);
                    app.current_folder = tmp;

                } else {
                    current_ch -= 1;
                    if (app.LiveCloumnList.size() > current_ch) {

                        tmp = app.LiveCloumnList.get(current_ch);
                        app.current_folder = tmp;
                    }
                }
                if (tmp != null && tmp.getLowerColumn() != null && tmp.getLowerColumn().size() > 0) {
                    subFolders = app.current_folder.getLowerColumn();
                } else subFolders = null;
                if (tmp != null && tmp.getColumnUrl() != null && !tmp.getColumnUrl().contentEquals("")) {
                    ch_url = tmp.getColumnUrl();
                    get_channel(ch_url);
                } else {
                    channels = null;
                    do_set_live_list(0);
                }
            }
            // In list mode Up and Down wrap: Down on the last row jumps to row 0, and Up on row 0
            // jumps to the last row. An empty list leaves the keys unhandled.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (channels_list != null && channels_list.getCount() > 0) {
                    if (channels_list.getSelectedItemPosition() < channels_list.getCount() - 1) {
                        channels_list.requestFocusFromTouch();
                        channels_list.requestFocus();
                        channels_list.smoothScrollToPosition(channels_list.getSelectedItemPosition() + 1);
                    } else {
                        channels_list.requestFocusFromTouch();
                        channels_list.requestFocus();
                        channels_list.setSelection(0);
                        channels_list.smoothScrollToPosition(0);
                    }
                    processed = true;
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (channels_list != null && channels_list.getCount() > 0) {

                    processed = true;
                    if (channels_list.getSelectedItemPosition() > 0) {
                        channels_list.requestFocusFromTouch();
                        channels_list.requestFocus();
                        channels_list.smoothScrollToPosition(channels_list.getSelectedItemPosition() - 1);
                    } else {
                        channels_list.requestFocusFromTouch();
                        channels_list.requestFocus();
                        channels_list.setSelection(channels_list.getCount() - 1);
                        channels_list.smoothScrollToPosition(channels_list.getCount() - 1);
                    }


                }
            }
        }

        // Keys left unhandled go to the default Activity handling, which includes Back.
        if (!processed)
            processed = super.onKeyDown(keyCode, event);

        return processed;

    }

    /**
     * The first call places the popup at the bottom of the window that holds chLogo and sizes it
     * to the full screen width and controlHeight. Every call, shown or not, restarts the 10-second
     * auto-hide.
     */
    private void showController() {
        Log.d("ShowController", "i'm called");

        if (!isControllerShow) {
            isControllerShow = true;
            controler.showAtLocation(chLogo, Gravity.BOTTOM, 0, 0);
            controler.update(0, 0, screenWidth, controlHeight);
        }
        hideControllerDelay();
    }

    /**
     * Checks the popup's own showing state instead of isControllerShow. A popup shrunk to 0x0
     * still counts as showing, so this sets 0x0 again and clears the flag.
     */
    private void hideControler() {
        if (controler.isShowing()) {
            controler.update(0, 0, 0, 0);

            isControllerShow = false;
        }
    }

    /**
     * Inflates a fresh controller layout and a new PopupWindow on every call, replacing the
     * previous references. The popup is not focusable, so remote keys keep reaching the activity.
     */
    public void setControler() {
        controlView = getLayoutInflater().inflate(R.layout.controler_live, null);

        controler = new PopupWindow(controlView);
        ch_logo_img = (ImageView) controlView.findViewById(R.id.ch_logo);
        ch_name = (TextView) controlView.findViewById(R.id.ch_name);
        // Caps the logo at one text line high and one and a half lines wide, scaled by density.
        ch_logo_img.setMaxHeight((int) (ch_name.getTextSize() * density));
        ch_logo_img.setMaxWidth((int) (ch_name.getTextSize() * 1.5f * density));
        bar_epg_list = ((ListView) controlView.findViewById(R.id.epg_list));
        bar_epg_list.setFocusable(false);
        channelnumcontrol = (TextView) controlView.findViewById(R.id.ch_number_controller);
        controler.setFocusable(false);

    }

    @Override
    public void onGetValidaInfoError(String message) {


        Log.d("LiveActivityVlc", "AsynValidaRequest_Volley_Error " + message);
        Toast.makeText(this, getResources()
                .getString(R.string.server_error), Toast.LENGTH_LONG).show();
        finish();

    }


}
