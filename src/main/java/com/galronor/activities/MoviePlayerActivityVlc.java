/*
 * Plays a film or catch-up item in a VLC fragment after checking it with a server, and keeps the
 * playback position in app.dataSource. onCreate picks one of two mutually exclusive paths from the
 * intent extras. For a film it uses play_channel, which posts to the play endpoint, decrypts the
 * reply and starts AsynValidaRequest. For a catch-up item it plays the first link's http URL, or
 * validates link 0. A successful validation arrives in onGetValidaInfoSuccess, which calls
 * play_now; play_now offers to resume from a stored position or starts the fragment. Positions are
 * keyed by the channel id for films and by the first link's film id for catch-up, and
 * onBackPressed, savePosition and updateMovieComplete use the same keys.
 */
package com.galronor.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.Link;
import com.drarilin.lib.entity.PlayResult;
import com.drarilin.lib.entity.Product;
import com.drarilin.lib.parser.ChanelPlayinfoParser;
import com.drarilin.lib.request.MyProductRequest;
import com.drarilin.lib.request.local.AsynValidaRequest;
import com.drarilin.lib.request.local.ChannelCheckRequest;
import com.drarilin.lib.request.local.ChannelP2pCheckRequest;
import com.drarilin.lib.request.local.PlayerStopRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.MD5;
import com.drarilin.lib.tools.NetBossUtils;
import com.drarilin.lib.tools.SecurePreferences;
import com.drarilin.lib.tools.ToastTools;
import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.fragments.VLCVodFragment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives validation results through OnGetValidaInfoListener and subscription results through
 * OnGetMyProductListener. The shared fields selected_channel, isCatch, curent_url_play, position
 * and fragmentVlcVod carry state between these callbacks and the dialogs.
 */
public class MoviePlayerActivityVlc extends FragmentActivity implements AsynValidaRequest.OnGetValidaInfoListener, MyProductRequest.OnGetMyProductListener {


    /**
     * Gate for leaving: 0 (the default) makes onBackPressed show the exit dialog, and 1 lets it
     * save the position and finish; showDialog2Back sets it.
     */
    int backTime;

    private TvApplication app;
    public static final String TAG = "CleoPlayMovieVlc";
    public static final String TAG_VLC = "vlc_fragment";
    /**
     * Null until the first play, which creates the fragment; later plays reuse it through the
     * static VLCVodFragment.playNewMedia.
     */
    Fragment fragmentVlcVod;

    private Channel channel;
    /**
     * A non-empty value selects the catch-up path in onCreate and makes isCatch true.
     */
    String catchtv;
    String chId, title, chName;
    boolean isCatch;
    /**
     * Last URL handed to play_now; the resume dialog's buttons read it because they run after
     * play_now has returned.
     */
    String curent_url_play;

    private List<Link> links;
    /**
     * Start position given to the fragment: the "poz" extra at first, the stored position if the
     * resume dialog is accepted, then the player time in onBackPressed.
     */
    int position;
    String imdbId = "";

    public Channel selected_channel;
    private Channel last_channel; //used when switching the channels

    private String current_ch_id = "";
    /**
     * Index into links; it comes from the "current_link" extra (default 0) and is overwritten by
     * play_channel.
     */
    private int current_link = 0;

    PowerManager.WakeLock wl;

    /**
     * Extra for the item title
     */
    public final static String PLAY_EXTRA_ITEM_TITLE = "title";

    /**
     * Extra for the item location
     */
    public final static String PLAY_EXTRA_ITEM_LOCATION = "item_location";

    /**
     * Extra for subtitles file list
     */
    public final static String PLAY_EXTRA_SUBTITLES_LOCATION = "subtitles_location";

    /**
     * Extra for start time
     */
    public final static String PLAY_EXTRA_FROM_START = "from_start";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requests landscape before super.onCreate so the first layout pass is already landscape;
        // onResume repeats the request.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DoNotDimScreen");
        setContentView(R.layout.vod_player_vlc);

        // Keeps the display on during playback; onBackPressed clears the flag on exit.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        preferences = TvApplication.getPreferences();
        editor = preferences.edit();

        this.app = TvApplication.getApplication();
        chId = getIntent().getStringExtra("ch_id");
        catchtv = getIntent().getStringExtra("catchtv");
        position = getIntent().getIntExtra("poz", 0);


        // The link index and the channel id must agree with app.current_channel, which the
        // launching screen fills before starting this activity.
        current_link = getIntent().getIntExtra("current_link", 0);
        // Film path: it needs a current channel with at least one link, no catchtv extra, and a
        // channel id equal to the ch_id extra. For example, ch_id "42" against a current channel
        // "41" matches neither branch, so nothing plays.
        if (app.current_channel != null && (catchtv == null || catchtv.contentEquals("")) && app.current_channel.getLinks() != null
                && app.current_channel.getLinks().size() > 0 && app.current_channel.getChannelId().equals(chId)) {
            imdbId = app.current_channel.getImdbID();
            chName = app.current_channel.getChannelName();
            selected_channel = app.current_channel;

            play_channel(app.current_channel, current_link);
        }


        // Catch-up path: it reads app.current_channel and its first link without null checks, so
        // both must exist when catchtv is set.
        if (catchtv != null && !catchtv.contentEquals("")) {
            isCatch = true;
            selected_channel = app.current_channel;
            // A first link with an http URL plays at once; otherwise AsynValidaRequest for link 0
            // reports through onGetValidaInfoSuccess or onGetValidaInfoError.
            if (app.current_channel.getLinks().get(0).getHttpurl() != null) {
                imdbId = app.current_channel.getImdbID();
                play_now(app.current_channel.getLinks().get(0).getHttpurl());

            } else {

                imdbId = app.current_channel.getImdbID();
                AsynValidaRequest asynValida = new AsynValidaRequest(app.current_channel, 0);
                asynValida.setOnGetValidaInfoListener(this);
                asynValida.startRequest();

            }
        }


    }

    /**
     * Sends the server play check for one link of a channel, only when every condition holds:
     * channel state is "0" or "1", link_no is within range, the link's server type is "0", the
     * film id is non-empty and a login token exists. A link with an http URL otherwise plays that
     * URL.
     */
    private void play_channel(Channel ch, int link_no) {
        // Kept in a field because getParams reads links.get(current_link) later, when Volley
        // builds the request body.
        links = ch.getLinks();
        current_link = link_no;

        if ((ch.getChannelState().contentEquals("0") || ch.getChannelState().contentEquals("1")) && links.size() > current_link
                && links.get(current_link).getServerType().contentEquals("0") && links.get(current_link).getFilmId() != null
                && !links.get(current_link).getFilmId().contentEquals("") && app.loginInfo.getToken() != null) {
            MD5 md5 = new MD5();
            // Copied into a local so the anonymous request can read it in getParams.
            String key = app.authorizedKey;
            // The previous selection is kept before ch becomes selected_channel; getParams reads
            // selected_channel, so the request carries ch's column and channel ids.
            last_channel = selected_channel;
            selected_channel = ch;
            // Form POST to the server's /play path; the reply is parsed by ChanelPlayinfoParser
            // before any playback starts.
            StringRequest verifPlayReq = new StringRequest(Request.Method.POST, ForceConstant.SERVER_PATH + "/play", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    if (app.debug)
                        Log.d("RESPONSE PLAY", "response");
                    try {
                        // The parser takes a stream, so the reply text is wrapped as UTF-8 bytes.
                        InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
                        ChanelPlayinfoParser parser = new ChanelPlayinfoParser();

                        PlayResult playInfo = parser.parse(is);

                        // Play
                        if (playInfo != null && playInfo.getSuccess() != null && playInfo.getSuccess().contentEquals("1")) {
                            // When success is "1" but result is not "1", or playinfo is missing,
                            // nothing happens and the screen stays empty.
                            if (playInfo.getResult() != null && playInfo.getResult().contentEquals("1") && playInfo.getPlayinfo() != null) {

                                //decrypt response
                                playInfo.setPlayinfo_decrypted(NetBossUtils.decrypt(playInfo.getPlayinfo(), app.loginInfo.getToken()));
                                // Decryption uses the login token checked in the outer condition;
                                // a null result stops here without a message.
                                if (playInfo.getPlayinfo_decrypted() != null) {
                                    current_ch_id = playInfo.getPlayinfo_decrypted();
                                    //Play the Chanel

                                    //start a background check for channel
                                    //use a new channel based on the current_link
                                    Channel chDecrypt = new Channel();
                                    chDecrypt.setLinks(ch.getLinks());
                                    chDecrypt.setChannelId(ch.getChannelId());
                                    chDecrypt.setChannelServer(ch.getChannelServer());
                                    chDecrypt.setColumnId(ch.getColumnId());
                                    // Only this request reports back: its success leads through
                                    // onGetValidaInfoSuccess to play_now.
                                    AsynValidaRequest asynValida = new AsynValidaRequest(chDecrypt, link_no);
                                    asynValida.setOnGetValidaInfoListener(MoviePlayerActivityVlc.this);
                                    asynValida.startRequest();
                                    // The channel check and P2P check requests are started without
                                    // listeners, so their outcomes do not affect this activity.
                                    ChannelCheckRequest chr = new ChannelCheckRequest(chDecrypt, link_no);
                                    chr.startRequest();
                                    ChannelP2pCheckRequest chp = new ChannelP2pCheckRequest(chDecrypt, link_no);
                                    chp.startRequest();
                                }


                            }

                        } else if (playInfo != null && playInfo.getSuccess() != null && playInfo.getSuccess().contentEquals("0")) { //it take us to login because we have no token
                            // A success value of "0" is treated as a missing login; the dialog
                            // sends the user to AccountActivity.
                            showDialogLogin(MoviePlayerActivityVlc.this, getResources().getString(R.string.no_login));
                        } else {
                            // Any other reply, including one that parses to null, closes the
                            // player after the toast.
                            Toast.makeText(MoviePlayerActivityVlc.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                            finish();
                        }

                    } catch (UnsupportedEncodingException uee) {
                        // Parse or decrypt failures are only logged; the activity stays open with
                        // nothing playing.
                        Log.e("PLAY INFO", "Error encoding: " + uee.getMessage());
                    } catch (Exception e) {
                        Log.e("PLAY INFO", "Error : " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network errors are logged only in debug builds, and the user gets no
                    // feedback.
                    if (app.debug)
                        Log.d("RESPONSE PLAY", "ERROR PLAY REQ" + error.getMessage());

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // Five form fields are sent, all read when the request is sent rather than
                    // when it was built.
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

        } else if (links.size() > current_link && links.get(current_link).getHttpurl() != null) {
            play_now(links.get(current_link).getHttpurl());
        }

    }

    private void showToast(String msj) {
        ToastTools.show(this, msj);
    }

    /**
     * Posts the toast to the UI thread, so callers on background threads can use it.
     */
    public void showToastThread(final String toast) {
        runOnUiThread(new Runnable() {
            public void run() {
                showToast(toast);
            }
        });
    }


    @Override
    public void onGetValidaInfoSuccess(String playUrl) {
        if (selected_channel != null) {
            title = selected_channel.getChannelName();
        } else {
            if (isCatch) {
                title = app.current_channel.getChannelName();
            }
        }
        curent_url_play = playUrl;
        play_now(playUrl);
    }

    @Override
    public void onGetValidaInfoError(String error) {
        // Shared by both validation paths: any failure shows the server-error toast and closes the
        // player.
        Log.d("Player  VLC ACTIVITY", "AsynValidaRequest_Volley_Error " + error);

        Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
        finish();

    }

    /**
     * Request codes checked in onActivityResult; the result code is not considered.
     */
    private static int RUN_EXT = 100;
    private static int RUN_VIT = 200;
    private static int RUN_MEDIA = 300;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // all other activities finished
        if (requestCode == RUN_EXT || requestCode == RUN_MEDIA || requestCode == RUN_VIT) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * For example, a film whose stored row has 90000 in column 5 opens the resume dialog, a row
     * with 0 starts at position, and no row creates one and starts at position. With no selected
     * channel and isCatch false, only curent_url_play is set.
     */
    private void play_now(String url) {
        curent_url_play = url;
        if (selected_channel != null && !isCatch) {
            Cursor cursor = app.dataSource.getMovie(selected_channel.getChannelId());

            if (cursor != null && cursor.getCount() > 0) {

                cursor.moveToFirst();
                // Column 5 holds the value that updateMoviePosition writes from the player's
                // getTime.
                int savedPosition = cursor.getInt(5);
                if (savedPosition > 0) {
                    showDialog2(MoviePlayerActivityVlc.this, "Go to Position", savedPosition);
                } else {
                    // The first play attaches the fragment under TAG_VLC, replacing any fragment
                    // in player_surface_frame; later plays only change the media.
                    if (fragmentVlcVod == null) {
                        fragmentVlcVod = VLCVodFragment.newInstance(url, title, position, imdbId);
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.replace(R.id.player_surface_frame, fragmentVlcVod, TAG_VLC);
                        fragmentTransaction.commit();
                    } else {
                        VLCVodFragment.playNewMedia(url);
                    }
                }
            } else {
                // Creates the row keyed by the channel id that savePosition, onBackPressed and
                // updateMovieComplete later address.
                app.dataSource.saveMovie(selected_channel.getChannelId(), selected_channel.getColumnId(), title, "data", position, false);
                if (fragmentVlcVod == null) {
                    fragmentVlcVod = VLCVodFragment.newInstance(url, title, position, imdbId);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.replace(R.id.player_surface_frame, fragmentVlcVod, TAG_VLC);
                    fragmentTransaction.commit();
                } else {
                    VLCVodFragment.playNewMedia(url);
                }
            }
            // Closed after both branches; the stored position has already been copied out.
            if (cursor != null) cursor.close();


        } else {
            if (isCatch) {
                // Catch-up rows are keyed by the first link's film id, which is the same key the
                // save methods use when isCatch is set.
                Cursor cursor = app.dataSource.getMovie(app.current_channel.getLinks().get(0).getFilmId());
                if (cursor != null && cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    int savedPosition = cursor.getInt(5);
                    if (savedPosition > 0) {
                        showDialog2(MoviePlayerActivityVlc.this, "Go to Position", savedPosition);
                    } else {
                        if (fragmentVlcVod == null) {
                            fragmentVlcVod = VLCVodFragment.newInstance(url, title, position, imdbId);
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            fragmentTransaction.replace(R.id.player_surface_frame, fragmentVlcVod, TAG_VLC);
                            fragmentTransaction.commit();
                        } else {
                            VLCVodFragment.playNewMedia(url);
                        }
                    }
                } else {

                    // The catch-up row is stored with the first link's id beside the film id and
                    // an empty title.
                    app.dataSource.saveMovie(app.current_channel.getLinks().get(0).getFilmId(), app.current_channel.getLinks().get(0).getLinkId(), "", "data", position, false);


                    if (fragmentVlcVod == null) {
                        fragmentVlcVod = VLCVodFragment.newInstance(url, title, position, imdbId);
                        FragmentManager fm = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.replace(R.id.player_surface_frame, fragmentVlcVod, TAG_VLC);
                        fragmentTransaction.commit();
                    } else {
                        VLCVodFragment.playNewMedia(url);
                    }
                }
                if (cursor != null) cursor.close();
            }
        }

    }

    /**
     * Resume prompt: OK starts at savedPosition, and Cancel starts at 0 without changing the
     * position field. Both pass an empty title and read curent_url_play. When a fragment already
     * exists, playNewMedia receives only the URL, so neither button's position reaches it.
     */
    public void showDialog2(Context context, String message, final int savedPosition) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {


                        // Stored in the field so that this and any later newInstance call start
                        // from the saved point.
                        position = savedPosition;

                        if (fragmentVlcVod == null) {
                            fragmentVlcVod = VLCVodFragment.newInstance(curent_url_play, "", position, imdbId);
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            fragmentTransaction.replace(R.id.player_surface_frame, fragmentVlcVod, TAG_VLC);
                            fragmentTransaction.commit();
                        } else {
                            VLCVodFragment.playNewMedia(curent_url_play);
                        }


                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {


                        if (fragmentVlcVod == null) {
                            fragmentVlcVod = VLCVodFragment.newInstance(curent_url_play, "", 0, imdbId);
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            fragmentTransaction.replace(R.id.player_surface_frame, fragmentVlcVod, TAG_VLC);
                            fragmentTransaction.commit();
                        } else {
                            VLCVodFragment.playNewMedia(curent_url_play);
                        }

                    }
                });
        AlertDialog dialog = builder.create();


        dialog.show();

    }

    /**
     * Exit confirmation: OK sets backTime to 1 and calls onBackPressed again, this time taking the
     * save-and-exit branch; Cancel resets it to 0.
     */
    public void showDialog2Back(Context context, String message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        backTime = 1;
                        onBackPressed();

                    }
                });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        backTime = 0;

                    }
                });
        AlertDialog dialog = builder.create();


        dialog.show();

    }

    /**
     * Login prompt with a single button: it clears the task, opens AccountActivity with
     * via_new_login and closes the player.
     */
    public void showDialogLogin(Context context, String message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        Intent intent = new Intent(MoviePlayerActivityVlc.this, AccountActivity.class);
                        intent.putExtra("via_new_login", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public void onResume() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onResume();
    }

    SecurePreferences preferences;
    SecurePreferences.Editor editor;

    @Override
    public void onBackPressed() {

        // The first press only asks for confirmation; the real exit runs when showDialog2Back's OK
        // sets backTime.
        if (backTime == 0) {
            showDialog2Back(this, getResources().getString(R.string.exit_dialog));
        } else {


            if (VLCVodFragment.getMediaPlayer() != null) {
                // The player's time in its own unit, narrowed to int; a time of 0 skips both the
                // save and the stop.
                position = (int) VLCVodFragment.getMediaPlayer().getTime();
                if (position > 0) {
                    if (selected_channel != null && !isCatch) {
                        // The key is the channel id of a film, and the first link's film id of a
                        // catch-up item, as play_now reads them.
                        app.dataSource.updateMoviePosition(selected_channel.getChannelId(), position);

                    } else {
                        if (app.current_channel != null) {
                            // The time is read again from the player here rather than taken from
                            // position.
                            app.dataSource.updateMoviePosition(app.current_channel.getLinks().get(0).getFilmId(), (int) VLCVodFragment.getMediaPlayer().getTime());
                        }
                    }

                    VLCVodFragment.getMediaPlayer().stop();
                }
            }

            // The stop notice is sent on every confirmed exit, whether or not a player was
            // created.
            PlayerStopRequest stop = new PlayerStopRequest();
            stop.startRequest();

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // Reached only after the save, so the position is stored before the activity finishes.
            super.onBackPressed();
        }

    }

    /**
     * Stores a position under the same keys play_now reads: channel id for films, first link's
     * film id for catch-up. The long is cast to int, so values beyond the int range wrap.
     */
    public void savePosition(long time) {
        if (selected_channel != null && !isCatch) {
            app.dataSource.updateMoviePosition(selected_channel.getChannelId(), (int) time);
        } else {
            if (app.current_channel != null) {
                app.dataSource.updateMoviePosition(app.current_channel.getLinks().get(0).getFilmId(), (int) time);
            }

        }

    }

    /**
     * Marks the item as finished under the same key choice as savePosition; with neither a
     * selected film nor a current channel it does nothing.
     */
    public void updateMovieComplete() {
        if (selected_channel != null && !isCatch) {
            app.dataSource.updateMovieComplete(selected_channel.getChannelId(), true);

        } else {
            if (app.current_channel != null) {

                app.dataSource.updateMovieComplete(app.current_channel.getLinks().get(0).getFilmId(), true);
            }
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        clearAllResources();

    }


    public void clearAllResources() {
        System.gc();
        Runtime.getRuntime().gc();

    }


    /**
     * Holds the latest subscription dialog; the click handlers' own dialog parameter hides this
     * field inside them.
     */
    private android.app.AlertDialog dialog;

    //My product
    @Override
    public void onGetMyProductFailed(int result) {

        if (app.debug)
            Log.d("Movie Detail VLC", "My product returned with :" + result);

        if (fragmentVlcVod != null) {
            // Guarded only by fragmentVlcVod, since the player is reached through a static
            // accessor of the fragment.
            VLCVodFragment.getMediaPlayer().stop();

        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MoviePlayerActivityVlc.this);
        builder.setMessage(getString(R.string.no_subscription));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Opens RegisterActivity with nr_fragment 2 in a fresh task, replacing this one.
                Intent intent = new Intent(MoviePlayerActivityVlc.this, RegisterActivity.class);
                intent.putExtra("nr_fragment", 2);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                dialog.dismiss();

            }
        });

        builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                Intent intent = new Intent(MoviePlayerActivityVlc.this, AccountActivity.class);
                intent.putExtra("via_product", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        // Cannot be cancelled, so the user must pick register or login before leaving.
        builder.setCancelable(false);

        dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onGetMyProductSuccess(List<Product> products) {


        // Each product's end time is compared with the current time the same product carries, not
        // with the device clock. The first expired product shows the dialog and returns; when all
        // products are valid nothing happens.
        if (products != null && products.size() > 0) {

            for (int i = 0; i < products.size(); i++) {
                //Cast the date here



                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

                try {
                    // Both timestamps are parsed with the same pattern, so the comparison only
                    // depends on the two strings the server sent.
                    Date product_date = dateFormat.parse(products.get(i).getEndtime());
                    Date current_date = dateFormat.parse(products.get(i).getCurrenttime());
                    if (app.debug)
                        Log.w(app.TAG, "Got:" + current_date.toString() + " against" + product_date.toString() + " FROM:" + products.get(i).getCurrenttime() + " and " + products.get(i).getEndtime());
                    // Only an end strictly before the current time counts as expired; equal times
                    // pass.
                    if (product_date.before(current_date)) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MoviePlayerActivityVlc.this);
                        builder.setMessage(getString(R.string.no_subscription));
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Intent intent = new Intent(MoviePlayerActivityVlc.this, RegisterActivity.class);
                                intent.putExtra("nr_fragment", 2);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                dialog.dismiss();

                            }
                        });

                        builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                Intent intent = new Intent(MoviePlayerActivityVlc.this, AccountActivity.class);
                                intent.putExtra("via_product", true);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });

                        builder.setCancelable(false);

                        dialog = builder.create();
                        dialog.show();
                        return;

                    }

                } catch (ParseException e) {
                    // An unparsable product is skipped, and the loop goes on to the next one.
                    e.printStackTrace();
                }


            }

        } else {

            // A null or empty list counts as having no subscription, and the same dialog is shown.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MoviePlayerActivityVlc.this);
            builder.setMessage(getString(R.string.no_subscription));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent(MoviePlayerActivityVlc.this, RegisterActivity.class);
                    intent.putExtra("nr_fragment", 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    dialog.dismiss();

                }
            });

            builder.setNegativeButton(getString(R.string.login), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    Intent intent = new Intent(MoviePlayerActivityVlc.this, AccountActivity.class);
                    intent.putExtra("via_product", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            builder.setCancelable(false);

            dialog = builder.create();
            dialog.show();

        }
    }


}
