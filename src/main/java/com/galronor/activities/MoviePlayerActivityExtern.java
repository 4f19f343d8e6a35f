/*
 * Resolves a stream URL for the application's current channel and hands it to an external video
 * player through an ACTION_VIEW intent, finishing once that player returns. onCreate takes one of
 * two paths: with a non-empty "catchtv" extra it uses the first link's http URL or an
 * AsynValidaRequest, and otherwise it calls play_channel. play_channel either posts a /play
 * request, decrypts the reply and then runs an AsynValidaRequest, or uses the link's http URL
 * directly. Fields such as title, links, current_link and selected_channel are filled in before
 * the asynchronous callbacks read them. The loading spinner shown in onCreate stays up until the
 * URL is handed off or a failure branch closes it.
 */
package com.galronor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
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
import com.drarilin.lib.parser.ChanelPlayinfoParser;
import com.drarilin.lib.request.local.AsynValidaRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.MD5;
import com.drarilin.lib.tools.NetBossUtils;
import com.drarilin.lib.tools.SecurePreferences;
import com.drarilin.lib.tools.ToastTools;
import com.galronor.R;
import com.galronor.application.TvApplication;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoviePlayerActivityExtern extends Activity implements AsynValidaRequest.OnGetValidaInfoListener
{
    /**
     * Request code for the external player, matched in onActivityResult to close this screen when
     * playback ends.
     */
    private static int RUN_EXT = 100;

    private TvApplication app;
    private String current_ch_id = "";
    /**
     * Supplies the columnid and channelid for the /play request body, so it must be set before
     * that request is queued.
     */
    private Channel selected_channel;
    private Channel last_channel;
    private Channel channel;
    /**
     * links and current_link are read later by getParams, when Volley builds the request body, so
     * they must still describe the chosen link at that point.
     */
    private List<Link> links;
    private int current_link = 0;
    private ProgressDialog pd;
    private String catchtv;
    private String key;

    int id;
    int movieId;
    String title;
    int position;

    List<Channel> selectedList;
    SecurePreferences preferences;
    SecurePreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The landscape orientation is requested before super.onCreate.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(savedInstanceState);
        // Keeps the screen on while the URL is resolved and the player is launched.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.app = TvApplication.getApplication();
        preferences = TvApplication.getPreferences();
        editor = preferences.edit();
        // movieId falls back to -1 and position falls back to 0 when the extras are absent.
        movieId = getIntent().getIntExtra("id", -1);
        catchtv = getIntent().getStringExtra("catchtv");
        key = getIntent().getStringExtra("key");
        position = getIntent().getIntExtra("poz", 0);

        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.loading));
        // pd is created here before any playback path runs, so later calls to pd.dismiss() always
        // have a dialog object.
        pd.show();
        // A null or empty "catchtv" extra falls through to the regular channel path; a value such
        // as "1" takes the catch-up path.
        if (catchtv != null && !catchtv.contentEquals(""))
        {
            // This assumes the current channel has at least one link, because get(0) on an empty
            // list throws.
            if (this.app.current_channel.getLinks().get(0).getHttpurl() != null)
                play_now(this.app.current_channel.getLinks().get(0).getHttpurl());
            else
            {
                AsynValidaRequest asynValida = new AsynValidaRequest(this.app.current_channel, 0);
                // title is set before the request starts so that the success callback can put it
                // into the player intent.
                title = this.app.current_channel.getChannelName();
                asynValida.setOnGetValidaInfoListener(this);
                asynValida.startRequest();
            }
        }
        else
        {
            selected_channel = this.app.current_channel;
            play_channel(this.app.current_channel, 0);
        }
    }

    /**
     * Chooses a playback route for link link_no of ch: an authorised /play exchange, a direct http
     * URL, or closing with a "no video" message.
     */
    private void play_channel(final Channel ch, final int link_no)
    {
        links = ch.getLinks();
        current_link = link_no;

        // Playback is requested only for state "0" or "1", an in-range link index, server type
        // "0", a non-empty film id and an existing session token. Otherwise a link's http URL is
        // handed over as it is; without one the activity closes.
        if ((ch.getChannelState().contentEquals("0") || ch.getChannelState().contentEquals("1")) && links.size() > current_link && links.get(current_link).getServerType().contentEquals("0") && links.get(current_link).getFilmId() != null && !links.get(current_link).getFilmId().contentEquals("") && this.app.loginInfo.getToken() != null)
        {
            MD5 md = new MD5();
            // This local key comes from the application's authorised key and shadows the intent
            // "key" field; getParams sends this local value.
            final String key = this.app.authorizedKey;
            // The previously selected channel is kept before ch becomes the selected channel.
            last_channel = selected_channel;
            selected_channel = ch;
            StringRequest verifPlayReq = new StringRequest(Request.Method.POST, ForceConstant.SERVER_PATH + "/play", new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    Log.d("RESPONSE PLAY", "response");
                    InputStream is;
                    try
                    {
                        is = new ByteArrayInputStream(response.getBytes("UTF-8"));
                        ChanelPlayinfoParser parser = new ChanelPlayinfoParser();
                        PlayResult playInfo = parser.parse(is);
                        // Only success "1" goes on to decryption; a null result or any other
                        // success value goes to the failure branch.
                        if (playInfo != null && playInfo.getSuccess() != null && playInfo.getSuccess().contentEquals("1"))
                        {
                            if (playInfo.getResult() != null && playInfo.getResult().contentEquals("1") && playInfo.getPlayinfo() != null)
                            {
                                // The play info is encrypted with the session token
                                playInfo.setPlayinfo_decrypted(NetBossUtils.decrypt(playInfo.getPlayinfo(), app.loginInfo.getToken()));

                                // The flow continues only when decryption returned a value.
                                if (playInfo.getPlayinfo_decrypted() != null)
                                {
                                    current_ch_id = playInfo.getPlayinfo_decrypted();


                                    title = ch.getChannelName();
                                    {
                                        // This copy carries only the links, id, server and column
                                        // id of ch into the validation request.
                                        Channel chDecrypt = new Channel();
                                        chDecrypt.setLinks(ch.getLinks());
                                        chDecrypt.setChannelId(ch.getChannelId());
                                        chDecrypt.setChannelServer(ch.getChannelServer());
                                        chDecrypt.setColumnId(ch.getColumnId());
                                        // The same link index is passed so that validation
                                        // resolves the link that was chosen here.
                                        AsynValidaRequest asynValida = new AsynValidaRequest(chDecrypt, link_no);
                                        asynValida.setOnGetValidaInfoListener(MoviePlayerActivityExtern.this);
                                        asynValida.startRequest();
                                    }

                                }
                            }
                        }
                        else
                        {
                            // The spinner is closed before a dialog or toast is shown.
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                            // Success "0" is treated as not logged in: the login dialog opens, and
                            // this activity closes only when OK is tapped. Every other value shows
                            // a server error and closes.
                            if (playInfo != null && playInfo.getSuccess() != null && playInfo.getSuccess().contentEquals("0"))
                                showDialogLogin(MoviePlayerActivityExtern.this, getResources().getString(R.string.no_login));
                            else
                            {
                                Toast.makeText(MoviePlayerActivityExtern.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        }

                    }
                    catch (UnsupportedEncodingException uee)
                    {
                        Log.e("PLAY INFO", "Error encoding: " + uee.getMessage());
                    }
                    catch (Exception e)
                    {
                        Log.e("PLAY INFO", "Error : " + e.getMessage());
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // On a network or HTTP error, the spinner is closed, a server error is shown
                    // and the activity finishes.
                    Log.d("RESPONSE PLAY", "ERROR PLAY REQ" + error.getMessage());
                    if (pd != null && pd.isShowing())
                        pd.dismiss();
                    Toast.makeText(MoviePlayerActivityExtern.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                    finish();
                }
            })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError
                {
                    // getParams runs when Volley encodes the body after the request is queued, so
                    // it reads the fields as they are at that moment.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("columnid", selected_channel.getColumnId());
                    params.put("channelid", selected_channel.getChannelId());
                    params.put("vodid", links.get(current_link).getLinkId());
                    params.put("username", app.loginInfo.getUserName());
                    params.put("key", key);
                    return params;
                }
            };
            // The request runs asynchronously, and play_channel returns at once.
            VolleyQueue.getRequestQueue().add(verifPlayReq);
        }
        else if (links.size() > current_link && links.get(current_link).getHttpurl() != null)
        {
            title = ch.getChannelName();
            play_now(links.get(current_link).getHttpurl());
        }
        else
        {
            // Neither route is possible, so the spinner is closed, a "no video" message is shown
            // and the activity closes.
            if (pd != null && pd.isShowing())
                pd.dismiss();
            Toast.makeText(this, getResources().getString(R.string.no_video), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Skips validation and treats url as the final playback address.
     */
    private void play_now(String url)
    {
        onGetValidaInfoSuccess(url);
    }

    @Override
    public void onGetValidaInfoSuccess(final String playUrl)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(playUrl), "video/*");
        intent.putExtra("title", title);
        pd.dismiss();
        // Starting the player for a result makes its return reach onActivityResult, which closes
        // this activity.
        startActivityForResult(intent, RUN_EXT);

    }

    @Override
    public void onGetValidaInfoError(String error)
    {
        // A validation failure logs the error, shows a server error toast and closes the activity.
        Log.d("Movie Player ACTIVITY", "AsynValidaRequest_Volley_Error " + error);
        Toast.makeText(this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result code from the player, including a cancel, closes this screen.
        if (requestCode == RUN_EXT)
        {
            finish();
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showToast(final String msj)
    {

        ToastTools.show(this, msj);
    }

    /**
     * Posts the toast to the UI thread, so this method can be called from a background thread.
     */
    public void showToastThread(final String toast)
    {
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                showToast(toast);
            }
        });
    }


    /**
     * Shows message with an OK button that opens AccountActivity, passing via_new_login set to
     * true.
     */
    public void showDialogLogin(Context context, String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                Intent intent = new Intent(MoviePlayerActivityExtern.this, AccountActivity.class);
                intent.putExtra("via_new_login", true);
                // CLEAR_TASK together with NEW_TASK clears the current task, so the account screen
                // becomes its root activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
