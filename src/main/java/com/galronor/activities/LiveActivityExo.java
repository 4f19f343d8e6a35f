/*
 * Plays live channels full screen and runs link failover and subscription checks around one
 * PlayerExo at a time. onCreate builds one merged list of folders and channels. A channel click
 * calls play(), which resolves the chosen link to a URL, either directly or through /play and the
 * P2P client, and hands it to start(). The player's callbacks then drive the spinner, the
 * repeating product check and the move to the next link. selected, current_link and player are the
 * shared state: release() runs before a new player is built, onPause releases it and onResume
 * replays the same link.
 */
package com.galronor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.commonsware.cwac.merge.MergeAdapter;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.EpgColumn;
import com.drarilin.lib.entity.Link;
import com.drarilin.lib.entity.PlayResult;
import com.drarilin.lib.entity.Product;
import com.drarilin.lib.parser.ChanelPlayinfoParser;
import com.drarilin.lib.request.MyProductRequest;
import com.drarilin.lib.request.local.AsynValidaRequest;
import com.drarilin.lib.tools.NetBossUtils;
import com.galronor.R;
import com.galronor.adaptors.LiveArrayAdapter;
import com.galronor.adaptors.SubFolderArrayAdapter;
import com.galronor.application.TvApplication;
import com.galronor.exo_player.ExtractorRendererBuilder;
import com.galronor.exo_player.HlsRendererBuilder;
import com.galronor.exo_player.PlayerExo;
import com.galronor.menu.PromptDialog;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live TV through PlayerExo. The list holds app.current_folder's sub-folders and the channels of
 * "ch_url". A sub-folder opens in a new LiveActivityExo; a channel plays full screen, where Up and
 * Down zap through the channels and Back shows the list again. A channel plays like in the other
 * live screens: a link with an http URL directly, otherwise after /play, a P2P link (server type
 * "0") through the local P2P client, any other link from the decrypted play info. A failing or
 * ended link moves on to the channel's next link. As in the other live screens, the subscription
 * is checked when a channel starts playing and then every 5 minutes.
 */
public class LiveActivityExo extends Activity implements PlayerExo.Listener, MyProductRequest.OnGetMyProductListener {

    private TvApplication app;
    private List<Channel> channels;
    private View listLay;
    private SurfaceView surface;
    private AspectRatioFrameLayout videoFrame;
    private View pb;
    private PlayerExo player;
    /**
     * The channel of the latest play() call. Answers from /play and from P2P that belong to any
     * other channel are compared against it and dropped. current_link is its link index, which
     * onError advances and onResume replays.
     */
    private Channel selected;
    private int current_link;
    /**
     * Main-thread queue for the product check. release() removes the check, so checks only run
     * while a player is being set up or playing.
     */
    private final Handler checks = new Handler();
    private final Runnable checkProducts = new Runnable() {
        @Override
        public void run() {
            MyProductRequest request = new MyProductRequest();
            request.setOnGetMyProductListener(LiveActivityExo.this);
            request.startRequest();
            // The runnable re-posts itself, so one post starts a cycle every 1000*60*5 = 300000 ms
            // that lasts until removeCallbacks.
            checks.postDelayed(this, 1000 * 60 * 5);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (TvApplication) getApplication();
        if (getIntent().getIntExtra("ch_id", -1) == -1) {
            Toast.makeText(this, R.string.error_unknow, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_live_exo);
        listLay = findViewById(R.id.list_channel_lay);
        surface = (SurfaceView) findViewById(R.id.surface_view);
        videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        pb = findViewById(R.id.pb_live);
        ((TextView) findViewById(R.id.category_name)).setText(app.current_folder.getColumnName());
        // Channels are stored by folder URL. The lookup gives null when none are stored, and then
        // only sub-folders are listed.
        channels = app.LiveChannelListMap.get(getIntent().getStringExtra("ch_url"));
        // Sub-folders come before channels, so a row yields either an EpgColumn or a Channel, and
        // the click handler tells them apart by type.
        MergeAdapter menu = new MergeAdapter();
        if (app.current_folder.getLowerColumn() != null)
            menu.addAdapter(new SubFolderArrayAdapter(this, app.current_folder.getLowerColumn()));
        if (channels != null)
            menu.addAdapter(new LiveArrayAdapter(this, channels));
        ListView list = (ListView) findViewById(R.id.ch_list);
        list.setAdapter(menu);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Channel) {
                    // Hiding the list makes the video full screen and switches onKeyDown and
                    // onBackPressed into channel mode.
                    listLay.setVisibility(View.GONE);
                    play((Channel) item, 0);
                } else {
                    openFolder((EpgColumn) item);
                }
            }
        });
        list.requestFocus();
    }

    private void openFolder(final EpgColumn folder) {
        // Integer.valueOf gives the new screen an int ch_id, which its onCreate check needs. A
        // non-numeric column id throws here.
        final Intent intent = new Intent(this, LiveActivityExo.class)
                .putExtra("ch_id", Integer.valueOf(folder.getColumnId())).putExtra("ch_url", folder.getColumnUrl());
        // The new screen reads app.current_folder in its onCreate, so it is set before either
        // startActivity call.
        app.current_folder = folder;
        // A name containing "restrict", in any case, asks for the PIN unless the parental_lock
        // setting is false. An unset setting counts as locked.
        if (folder.getColumnName().toLowerCase().contains("restrict") && TvApplication.getPreferences().getBoolean("parental_lock", true)) {
            new PromptDialog(this, getString(R.string.parental_pass), getString(R.string.parental_notice)) {
                @Override
                public boolean onOkClicked(String input) {
                    // The input must equal the stored settings_pin, or a built-in default when
                    // none is stored. On a mismatch only a toast shows and no screen starts.
                    if (!input.contentEquals(TvApplication.getPreferences().getString("settings_pin", "1234"))) {
                        Toast.makeText(LiveActivityExo.this, R.string.invalid_pass, Toast.LENGTH_LONG).show();
                        return false;
                    }
                    startActivity(intent);
                    return true;
                }
            }.show();
        } else {
            startActivity(intent);
        }
    }

    private void play(final Channel ch, int link_no) {
        // Recorded before anything can fail, so late answers, onError and onResume all refer to
        // this channel and link.
        selected = ch;
        current_link = link_no;
        ((TextView) findViewById(R.id.ch_name)).setText(ch.getChannelName());
        // Stops the previous channel and its pending product check, even when this channel turns
        // out not to play.
        release();
        // matches() needs the whole state to be a single 0, 1 or 2, so "12" or "" stop here. A
        // link number past the end also stops here, which is what ends failover after the last
        // link.
        if (!ch.getChannelState().matches("[012]") || ch.getLinks().size() <= link_no) return;
        pb.setVisibility(View.VISIBLE);
        final Link link = ch.getLinks().get(link_no);
        // Example: server type "1" with a non-empty http URL plays that URL at once. Type "0"
        // always goes through /play, even with an http URL.
        if (!link.getServerType().contentEquals("0") && link.getHttpurl() != null && !link.getHttpurl().contentEquals("")) {
            start(fill(link.getHttpurl()));
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, ForceConstant.SERVER_PATH + "/play", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Compared by reference. If the user has zapped on or the screen is closing, the
                // answer is ignored.
                if (ch != selected || isFinishing()) return;
                PlayResult result;
                try {
                    result = new ChanelPlayinfoParser().parse(new ByteArrayInputStream(response.getBytes("UTF-8")));
                } catch (Exception e) {
                    result = null;
                }
                String info = null;
                if (result == null || !"1".equals(result.getSuccess())) {
                    // Success "0" means not logged in. Any other non-"1" value, or an answer that
                    // cannot be parsed, counts as an unknown error.
                    toast(result != null && "0".equals(result.getSuccess()) ? R.string.no_login : R.string.error_unknow);
                } else if (!"1".equals(result.getResult()) || result.getPlayinfo() == null) {
                    toast(R.string.not_included_in_package);
                } else if ((info = NetBossUtils.decrypt(result.getPlayinfo(), app.loginInfo.getToken())) == null) {
                    toast(R.string.error_unknow);
                } else if (link.getServerType().contentEquals("0")) {
                    // For a P2P link the decrypted info is not used. The P2P client gets the
                    // channel and link number and answers with the URL to play.
                    AsynValidaRequest p2p = new AsynValidaRequest(ch, current_link);
                    p2p.setOnGetValidaInfoListener(new AsynValidaRequest.OnGetValidaInfoListener() {
                        @Override
                        public void onGetValidaInfoSuccess(String url) {
                            if (ch != selected || isFinishing()) return;
                            start(url);
                        }

                        @Override
                        public void onGetValidaInfoError(String message) {
                            // Unlike player errors, failures here and in the /play error listener
                            // only toast and do not move to the next link.
                            toast(R.string.server_error);
                        }
                    });
                    p2p.startRequest();
                } else {
                    start(fill(info));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                toast(R.string.server_error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as the form-encoded POST body. The key is app.authorizedKey,
                // not the login token.
                Map<String, String> params = new HashMap<String, String>();
                params.put("columnid", ch.getColumnId());
                params.put("channelid", ch.getChannelId());
                params.put("vodid", link.getLinkId());
                params.put("username", app.loginInfo.getUserName());
                params.put("key", app.authorizedKey);
                return params;
            }
        };
        VolleyQueue.getRequestQueue().add(request);
    }

    /**
     * Placeholders are replaced literally wherever they occur. For example,
     * "a/{USER}/{PASSWORD}/b" with user "tv" becomes "a/tv/" plus the stored password plus "/b",
     * or "a/tv//b" when no password is stored.
     */
    private String fill(String url) {
        if (url.contains("{USER}")) url = url.replace("{USER}", app.loginInfo.getUserName());
        if (url.contains("{PASSWORD}")) url = url.replace("{PASSWORD}", TvApplication.getPreferences().getString("password", ""));
        return url;
    }

    private void start(String url) {
        release();
        String agent = Util.getUserAgent(this, "LiveActivityExo");
        // ".m3u8" anywhere in the URL, query included, picks the HLS builder; every other URL goes
        // to the extractor builder.
        player = new PlayerExo(url.contains(".m3u8") ? new HlsRendererBuilder(this, agent, url)
                : new ExtractorRendererBuilder(this, agent, Uri.parse(url)));
        player.addListener(this);
        // The surface is attached before prepare, and playWhenReady starts playback as soon as
        // enough is buffered.
        player.setSurface(surface.getHolder().getSurface());
        player.prepare();
        player.setPlayWhenReady(true);
    }

    private void release() {
        checks.removeCallbacks(checkProducts);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void toast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // The spinner shows in every state except ready, buffering included.
        pb.setVisibility(playbackState == ExoPlayer.STATE_READY ? View.GONE : View.VISIBLE);
        if (playbackState == ExoPlayer.STATE_READY) {
            // The check is removed before posting, so repeated READY states, such as after
            // rebuffering, keep a single cycle. The first check runs at once.
            checks.removeCallbacks(checkProducts);
            checks.post(checkProducts);
        }
        // A stream that ends is treated as a failure, so the channel moves on to its next link.
        if (playbackState == ExoPlayer.STATE_ENDED) onError(null);
    }

    /** An expired product, or none, brings the subscription dialog. */
    @Override
    public void onGetMyProductSuccess(List<Product> products) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Product product : products) {
            try {
                // Both times come from the product itself, so the device clock plays no part. One
                // expired product brings the dialog even if another is still valid.
                if (format.parse(product.getEndtime()).before(format.parse(product.getCurrenttime()))) {
                    subscriptionDialog();
                    return;
                }
            } catch (ParseException e) {
                // A product with an unparsable time is skipped and does not count as expired.
                e.printStackTrace();
            }
        }
        if (products.isEmpty()) subscriptionDialog();
    }

    /** No subscription: the player stops and the dialog comes. */
    @Override
    public void onGetMyProductFailed(int result) {
        release();
        subscriptionDialog();
    }

    /** OK leads to the subscription screen, Log in to the account screen, as from the other live screens. */
    private void subscriptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_subscription);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                leave(new Intent(LiveActivityExo.this, RegisterActivity.class).putExtra("nr_fragment", 2));
            }
        });
        builder.setNegativeButton(R.string.login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                leave(new Intent(LiveActivityExo.this, AccountActivity.class).putExtra("via_product", true));
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void leave(Intent intent) {
        // NEW_TASK with CLEAR_TASK removes this screen and the rest of the task, so Back cannot
        // return to the player.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Override
    public void onError(Exception e) {
        // This happens only while a later link exists. With three links, failures on links 0 and 1
        // move to links 1 and 2, and a failure on link 2 ends there.
        if (selected != null && current_link < selected.getLinks().size() - 1) {
            toast(R.string.change_server);
            play(selected, current_link + 1);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // The display ratio comes from pixel size and pixel aspect. For example, 720x576 with
        // pixelWidthHeightRatio 1.4222 gives about 1024/576, roughly 1.78. A height of 0 falls
        // back to 1 instead of dividing by zero.
        videoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (listLay.getVisibility() != View.VISIBLE && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            // Zapping wraps around both ways. With 10 channels, Up on index 0 gives (-1+10)%10 =
            // 9, and Down on index 9 gives 10%10 = 0. Zapping always starts at link 0.
            int next = channels.indexOf(selected) + (keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1);
            play(channels.get((next + channels.size()) % channels.size()), 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // In full screen, Back only brings the list back, and playback goes on behind it.
        if (listLay.getVisibility() != View.VISIBLE) {
            listLay.setVisibility(View.VISIBLE);
            findViewById(R.id.ch_list).requestFocus();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player released in onPause is rebuilt on the same channel and link. Nothing plays on
        // the first resume, because selected is still null then.
        if (selected != null && player == null) play(selected, current_link);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback and the product check while the screen is not in front.
        release();
    }
}
