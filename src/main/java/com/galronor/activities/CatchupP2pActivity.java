/*
 * Browses catch-up TV in three levels served by one activity, with the level chosen in onCreate
 * from the intent extras. With no extras it fetches the top folder names, with select_option it
 * fetches that folder's sublist names, and with select_sublist as well it fetches programmes. A
 * click on a folder or sublist row starts a new instance of this activity with one more extra, so
 * each level is its own screen. Every level sends a POST through the shared Volley queue and
 * accepts only a JSON reply whose status is "ok" and which has a result array. Programmes go
 * through do_catchup, which sorts the list and wires its listeners, and then set_buttons, whose
 * menu positions are the sort codes. Clicking a programme stores a one-link Channel in the
 * application and starts the preferred player.
 */
package com.galronor.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.commonsware.cwac.merge.MergeAdapter;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Catchup;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.EpgColumn;
import com.drarilin.lib.entity.Link;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.MD5;
import com.drarilin.lib.tools.SecurePreferences;
import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.menu.ActionItem;
import com.galronor.menu.QuickAction;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one browsing level. onCreate fixes that level from the extras, and the
 * fields below hold that level's rows, adapters and the progress dialog that every branch shares.
 */
public class CatchupP2pActivity extends Activity {
	private Context context;
	private TvApplication app;
	private ListView channels_list;
    /**
     * Programmes of the current listing, replaced whole by each successful programme response. The
     * adapter built in do_catchup sorts this same list object in place, so its order always
     * follows the last sort chosen.
     */
    public List<Catchup> catchups;
   	private ArrayAdapter<Catchup> catchup_adaptor;

    /**
     * Per-class log switch: log lines are written only when both this flag and TvApplication.debug
     * are true.
     */
    private boolean debug=true;

    private QuickAction quickAction;

    public SecurePreferences.Editor editor;
    private MergeAdapter menu_adaptor=null;

    /**
     * Empty at the top level. A top-level click passes the 1-based folder position as text, so the
     * third folder gives "3". It is sent as the list parameter and read by set_buttons to pick the
     * sort labels.
     */
    private String select_option="";
    /**
     * Name of the chosen second-level entry, sent as the sublist parameter. It is non-empty only
     * on the programme level.
     */
    private String select_sublist="";

    private ImageView logo;
    private Locale current;


    /**
     * Drops the logo view reference as the activity is torn down, then lets the base class finish
     * destruction.
     */
    @Override
    protected void onDestroy() {
        logo=null;

        super.onDestroy();
    }

    protected SecurePreferences settings;

    /**
     * Sets up the back button and the progress dialog, then starts one request whose kind depends
     * on the extras. Each response path and each error path of these requests dismisses pd before
     * doing anything else visible.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context=this;

        // The application object supplies the log tag, the login playkey sent as mac, and the
        // current_channel slot that doOnItemClick fills.
        app= (TvApplication) getApplication();
		setContentView(R.layout.catchup);

        // Shared preferences; doOnItemClick reads the "player" key from them to choose the player
        // activity.
        settings= TvApplication.getPreferences();

        // The on-screen back button only finishes this level, the same as DPAD left in onKeyDown.
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        current = context.getResources().getConfiguration().locale;

        this.editor = settings.edit();


        // Shown before any request so the user sees the load running. Cancelling it with back
        // shows canceled_catchup and finishes the activity.
        pd=new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setTitle(context.getString(R.string.loading));
        pd.setMessage(context.getString(R.string.please));
        pd.setCancelable(true);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(context, context.getText(R.string.canceled_catchup),Toast.LENGTH_LONG).show();
                finish();
            }
        });
        pd.setProgress(0);
        pd.setMax(100);
        pd.show();

        // Null extras mean the top level, started without any selection.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {

            // getString with a default of "" makes a missing key and an empty value count the
            // same.
            if(extras.getString("select_option","").contentEquals("")==false)
            {
                
                select_option=extras.getString("select_option","");
                if(TvApplication.debug && debug) Log.w(app.TAG, "select option=" + select_option);
            // This test sits inside the select_option block, so a sublist is only used together
            // with an option.
            if(extras.getString("select_sublist","").contentEquals("")==false)
            {

                select_sublist=extras.getString("select_sublist","");
                if(TvApplication.debug && debug) Log.w(app.TAG, "select sublist=" + select_sublist);
                // Connectivity is tested before anything is queued. Without a connection the else
                // branch below toasts no_internet and finishes instead of sending.
                if (TvApplication.hasConnection()) {
                    String url;
                    // An empty CATCHUP_URL falls back to the catch-up script on VOD_SERVER_URL.
                    // The same choice is written out in all three branches, so a change to it has
                    // to be made in each one.
                    if (ForceConstant.CATCHUP_URL.contentEquals("")) {
                        url = "" +
                                ForceConstant.VOD_SERVER_URL + "/catchup/get2.php";
                    } else {
                        url = ForceConstant.CATCHUP_URL;
                    }
                    // Parameters go in the query string even though the method is POST.
                    // Option and sublist are encoded, so a name with spaces, "&" or "#" reaches
                    // the server whole.
                    StringRequest stringRequest = new StringRequest(
                            Request.Method.POST
                            , url
                            + "?mac="
                            + app.loginInfo.getPlaykey() + "&list=" + Uri.encode(select_option) + "&sublist=" + Uri.encode(select_sublist)
                            , new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            try {
                                // A body that is not a JSON object throws here and reaches the
                                // outer catch, which only dismisses the dialog and logs the trace;
                                // the activity stays open without a list.
                                JSONObject json_answer = new JSONObject(result);
                                // A missing status or any value other than "ok" shows the error
                                // string and closes the screen.
                                if (json_answer.has("status") && json_answer.optString("status").contentEquals("ok")) {

                                    if (json_answer.has("result")) {
                                        if (json_answer.optString("status", "error").contentEquals("ok")) {

                                            if (json_answer.has("result")) {
                                                try {
                                                    // getJSONArray throws JSONException when result is
                                                    // missing or is not an array. So a result that is an
                                                    // object or a plain string ends in the catch below,
                                                    // with a "No channels" toast and finish.
                                                    JSONArray jsonArray = json_answer.getJSONArray("result");

                                                    if (jsonArray != null) {
                                                        if (TvApplication.debug && debug) {
                                                            Log.w(app.TAG, jsonArray.toString());
                                                        }
                                                        List<Catchup> tmp_listCatchups = new ArrayList<Catchup>();
                                                        JSONObject tmp_catch;
                                                        // The Z letter in the pattern reads a numeric
                                                        // offset, which is why both the start and the stop
                                                        // text get the same suffix before parsing.
                                                        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                                                        DateFormat format = new DateFormat();
                                                        // Entries keep server order here; do_catchup sorts
                                                        // them once the whole array has been read.
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            tmp_catch = jsonArray.getJSONObject(i);
                                                            Catchup catchup = new Catchup();

                                                            try {
                                                                // Appending " +0000" makes the server's "yyyy-MM-dd
                                                                // HH:mm:ss" text parse as UTC, whatever the device
                                                                // zone. An entry whose start does not parse is
                                                                // logged and left out, as the list is sorted and
                                                                // dated by its start.
                                                                catchup.setStart(dateTimeFormat.parse(tmp_catch.optString("start", "") + " +0000"));
                                                            } catch (ParseException p) {
                                                                if (TvApplication.debug && debug)
                                                                    Log.w(app.TAG, "error with start" + p.toString());
                                                                continue;
                                                            }
                                                            try {
                                                                // A stop that fails to parse is only logged. Unlike
                                                                // a bad start, the entry is still listed, and its
                                                                // stop stays whatever a new Catchup holds.
                                                                catchup.setStop(dateTimeFormat.parse(tmp_catch.optString("stop", "") + " +0000"));
                                                            } catch (ParseException p) {
                                                                if (TvApplication.debug && debug)
                                                                    Log.w(app.TAG, "error with stop" + p.toString());
                                                            }

                                                            // Missing text fields are passed as empty strings
                                                            // rather than null, so the title and channel-name
                                                            // comparators in do_catchup get "" for absent keys.
                                                            catchup.setChannel_name(tmp_catch.optString("channel_name", ""));
                                                            catchup.setActor(tmp_catch.optString("actor", ""));
                                                            catchup.setCategory(tmp_catch.optString("category", ""));
                                                            catchup.setDescription(tmp_catch.optString("description", ""));
                                                            catchup.setDirector(tmp_catch.optString("director", ""));
                                                            catchup.setEpisode(tmp_catch.optString("episode", ""));
                                                            catchup.setSub_title(tmp_catch.optString("sub_title", ""));
                                                            catchup.setTitle(tmp_catch.optString("title", ""));
                                                            // p2p_id picks the playback path in doOnItemClick.
                                                            // An empty id plays a plain HTTP file under
                                                            // VOD_SERVER_URL; any other value builds a P2P link.
                                                            catchup.setP2pId(tmp_catch.optString("p2p_id", ""));
                                                            // file_name is stored as the channel id.
                                                            // doOnItemClick uses it either as the HTTP file path
                                                            // or, for P2P, takes its extension as the film
                                                            // format.
                                                            catchup.setChannelId(tmp_catch.optString("file_name", ""));
                                                            // The one-argument optString also yields "" when the
                                                            // key is missing.
                                                            catchup.setP2pServer(tmp_catch.optString("p2p_server"));
                                                            if (TvApplication.debug && debug)
                                                                Log.w(app.TAG, "received:" + catchup.toString());
                                                            tmp_listCatchups.add(catchup);
                                                        }
                                                        // The new list is swapped in only after the whole
                                                        // array is parsed. do_catchup(0) then shows it
                                                        // newest first and dismisses the dialog.
                                                        catchups = tmp_listCatchups;
                                                        do_catchup(0);

                                                    } else {
                                                        if (pd != null && pd.isShowing()) {
                                                            pd.dismiss();
                                                        }
                                                        if (TvApplication.debug && debug)
                                                            Log.w(app.TAG, "no object");
                                                        Toast.makeText(context, "No channels", Toast.LENGTH_LONG).show();
                                                        finish();
                                                    }
                                                } catch (JSONException e) {
                                                    if (pd != null && pd.isShowing()) {
                                                        pd.dismiss();
                                                    }
                                                    if (TvApplication.debug && debug)
                                                        Log.w(app.TAG, "no result");
                                                    Toast.makeText(context, "No channels", Toast.LENGTH_LONG).show();
                                                    finish();
                                                }

                                            } else {
                                                if (pd != null && pd.isShowing()) {
                                                    pd.dismiss();
                                                }
                                                Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                        } else {
                                            if (pd != null && pd.isShowing()) {
                                                pd.dismiss();
                                            }
                                            Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    } else {
                                        if (pd != null && pd.isShowing()) {
                                            pd.dismiss();
                                        }
                                        Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                } else {
                                    if (pd != null && pd.isShowing()) {
                                        pd.dismiss();
                                    }
                                    Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            } catch (JSONException e) {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }

                                e.printStackTrace();
                            }
                        }
                    }
                            , new Response.ErrorListener() {
                        // Network failures and timeouts reach here once the retries are used up.
                        // They only dismiss the dialog and log: nothing is toasted and the screen
                        // stays open without a list.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(app.TAG, "Error cxategory");
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            if (error.networkResponse != null) {
                                Log.d(app.TAG, "Error cxategory");

                            }
                        }
                    });
                    // Each attempt waits up to 30 seconds, with up to 3 retries at backoff
                    // multiplier 1 before the error listener runs.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1f));
                    // Volley delivers both listeners on the main thread, which is why the
                    // callbacks above can touch views, toasts and finish directly.
                    VolleyQueue.getRequestQueue().add(stringRequest);
                } else {
                    // Repeats the connectivity test. With no connection it shows no_internet; the
                    // generic error shows only if the two tests disagree.
                    if (TvApplication.hasConnection() == false) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        Toast.makeText(context, context.getText(R.string.no_internet), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
            else
            {
                // Second level: select_option is set but there is no sublist. The reply's result
                // is an array of sublist names.
                if (TvApplication.hasConnection())
                {
                    String url;
                    if (ForceConstant.CATCHUP_URL.contentEquals(""))
                    {
                        url=""+
                                ForceConstant.VOD_SERVER_URL + "/catchup/get2.php";
                    }
                    else
                    {
                        url=ForceConstant.CATCHUP_URL;
                    }
                    // Same endpoint as the programme level, with only the list parameter sent, so
                    // the server answers with names instead of programmes.
                    StringRequest stringRequest = new StringRequest(
                            Request.Method.POST
                            , url
                            + "?mac="
                            + app.loginInfo.getPlaykey() + "&list=" + Uri.encode(select_option)
                            , new com.android.volley.Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String result)
                        {
                            try {
                                JSONObject json_answer = new JSONObject(result);
                                if(json_answer.has("status") && json_answer.optString("status").contentEquals("ok"))
                                {
                                    if(json_answer.has("result")==true)
                                    {
                                        if(TvApplication.debug && debug) Log.w(app.TAG, "received:"+json_answer.toString());
                                        if(json_answer.optString("status", "error").contentEquals("ok"))
                                        {

                                            if (json_answer.has("result")) {
                                                try
                                                {
                                                    JSONArray jsonArray = json_answer.getJSONArray("result");

                                                    if (jsonArray != null) {
                                                        if(TvApplication.debug && debug) Log.w(app.TAG, jsonArray.toString());

                                                        // Each name becomes an EpgColumn whose id is its
                                                        // 1-based position. At this level the click sends
                                                        // the name, not the id.
                                                        List<EpgColumn> tmp_subFolders = new ArrayList<EpgColumn>();

                                                        for (int i = 0; i < jsonArray.length(); i++)
                                                        {

                                                            EpgColumn subfolder = new EpgColumn();
                                                            subfolder.setColumnId(String.valueOf(i + 1));
                                                            // optString(i, "") gives the string form of each
                                                            // item, numbers included, and "" for a null entry,
                                                            // so every position still gets a row.
                                                            subfolder.setColumnName(jsonArray.optString(i, ""));
                                                            subfolder.setColumnImage("");
                                                            tmp_subFolders.add(subfolder);
                                                        }
                                                        subFolders = tmp_subFolders;
                                                        // The adapter wraps subFolders itself, so the click
                                                        // listener reads names by the same positions the
                                                        // rows are drawn at.
                                                        subFolders_adaptor = new SubFolderArrayAdapter(CatchupP2pActivity.this, subFolders);

                                                        channels_list = (ListView) findViewById(R.id.ch_list);
                                                        channels_list.setAdapter(subFolders_adaptor);
                                                        channels_list.requestFocus();
                                                        // A click opens a new instance of this activity at
                                                        // the programme level. It keeps the current option
                                                        // and passes the clicked name as sublist, while this
                                                        // instance stays unchanged underneath.
                                                        channels_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                            @Override
                                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                if(TvApplication.debug) Log.w(app.TAG,"selected:" + subFolders.get(position).getColumnName());
                                                                Intent catchup = new Intent(getBaseContext(), CatchupP2pActivity.class);
                                                                catchup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                catchup.putExtra("select_option", select_option);
                                                                catchup.putExtra("select_sublist", subFolders.get(position).getColumnName());
                                                                startActivity(catchup);
                                                            }
                                                        });
                                                        // No-op selection listener. It replaces any earlier
                                                        // one, so the folder levels react only to clicks.
                                                        channels_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                            @Override
                                                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                            }

                                                            @Override
                                                            public void onNothingSelected(AdapterView<?> parent) {
                                                            }
                                                        });


                                                        if (pd != null && pd.isShowing()) {
                                                            pd.dismiss();
                                                        }
                                                        // Folder levels hide the green sort button and the
                                                        // blue button. The colour-key handling in onKeyDown
                                                        // then finds both hidden and leaves those keys to
                                                        // the default handling.
                                                        set_buttons_off();

                                                    } else {
                                                        if (pd != null && pd.isShowing()) {
                                                            pd.dismiss();
                                                        }
                                                        if(TvApplication.debug && debug) Log.w(app.TAG, "no object");
                                                        Toast.makeText(context, "No channels", Toast.LENGTH_LONG).show();
                                                        finish();
                                                    }
                                                } catch (JSONException e)
                                                {
                                                    if (pd != null && pd.isShowing()) {
                                                        pd.dismiss();
                                                    }

                                                    if(TvApplication.debug && debug) Log.w(app.TAG, "no result");
                                                    Toast.makeText(context, "No channels", Toast.LENGTH_LONG).show();
                                                    finish();
                                                }

                                            } else
                                            {
                                                if (pd != null && pd.isShowing())
                                                {
                                                    pd.dismiss();
                                                }
                                                Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                        }
                                        else
                                        {
                                            if (pd != null && pd.isShowing())
                                            {
                                                pd.dismiss();
                                            }
                                            Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    }
                                    else
                                    {
                                        if (pd != null && pd.isShowing())
                                        {
                                            pd.dismiss();
                                        }
                                        Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                                        finish();
                                    }

                                }
                                else
                                {
                                    if (pd != null && pd.isShowing())
                                    {
                                        pd.dismiss();
                                    }
                                    Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                                    finish();
                                }

                            } catch (JSONException e)
                            {
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }

                                e.printStackTrace();
                            }
                        }}
                            , new com.android.volley.Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            Log.d(app.TAG,"Error cxategory");
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            if (error.networkResponse != null)
                            {
                                Log.d(app.TAG,"Error cxategory");

                            }
                        }
                    });
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1f));
                    VolleyQueue.getRequestQueue().add(stringRequest);

                } else {
                    if (TvApplication.hasConnection() == false) {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        Toast.makeText(context, context.getText(R.string.no_internet), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }
            }


        }
        else
        {
            
            // Top level, started without extras. The request carries only the playkey, and the
            // result is an array of folder names.
            if (TvApplication.hasConnection())
            {
                String url;

                if (ForceConstant.CATCHUP_URL.contentEquals(""))
                {
                    url=""+
                            ForceConstant.VOD_SERVER_URL + "/catchup/get2.php";
                }
                else
                {
                    url=ForceConstant.CATCHUP_URL;
                }
                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST
                        , url
                        + "?mac="
                        + app.loginInfo.getPlaykey()
                        , new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        try {
                            JSONObject json_answer = new JSONObject(result);
                            if(TvApplication.debug && debug) Log.w(app.TAG, "received:"+json_answer.toString());
                            // Here a missing status defaults to "error", so it fails the same way
                            // as a wrong one.
                            if(json_answer.optString("status", "error").contentEquals("ok"))
                            {

                                if (json_answer.has("result")) {
                                    try
                                    {
                                        JSONArray jsonArray = json_answer.getJSONArray("result");

                                        if (jsonArray != null) {
                                            if(TvApplication.debug && debug) Log.w(app.TAG, jsonArray.toString());

                                            List<EpgColumn> tmp_subFolders = new ArrayList<EpgColumn>();

                                            for (int i = 0; i < jsonArray.length(); i++)
                                            {

                                                EpgColumn subfolder = new EpgColumn();
                                                // The id is the position plus one, so the first
                                                // folder gets "1" and the third gets "3".
                                                subfolder.setColumnId(String.valueOf(i + 1));
                                                subfolder.setColumnName(jsonArray.optString(i, ""));
                                                subfolder.setColumnImage("");
                                                tmp_subFolders.add(subfolder);
                                            }
                                            subFolders = tmp_subFolders;
                                            subFolders_adaptor = new SubFolderArrayAdapter(CatchupP2pActivity.this, subFolders);

                                            channels_list = (ListView) findViewById(R.id.ch_list);
                                            channels_list.setAdapter(subFolders_adaptor);
                                            channels_list.requestFocus();
                                            // Top-level clicks pass the 1-based id as
                                            // select_option, not the name. The third folder starts
                                            // the next level with "3", which both the sublist
                                            // request and set_buttons use.
                                            channels_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                    if(TvApplication.debug) Log.w(app.TAG,"selected:" + subFolders.get(position).getColumnName());
                                                    Intent catchup = new Intent(getBaseContext(), CatchupP2pActivity.class);
                                                    catchup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    catchup.putExtra("select_option", subFolders.get(position).getColumnId());

                                                    startActivity(catchup);
                                                }
                                            });
                                            channels_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                                                @Override
                                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                }

                                                @Override
                                                public void onNothingSelected(AdapterView<?> parent) {
                                                }
                                            });


                                            if (pd != null && pd.isShowing()) {
                                                pd.dismiss();
                                            }
                                            set_buttons_off();

                                        } else {
                                            if (pd != null && pd.isShowing()) {
                                                pd.dismiss();
                                            }
                                            if(TvApplication.debug && debug) Log.w(app.TAG, "no object");
                                            Toast.makeText(context, "No channels", Toast.LENGTH_LONG).show();
                                            finish();
                                        }
                                    } catch (JSONException e)
                                    {
                                        if (pd != null && pd.isShowing()) {
                                            pd.dismiss();
                                        }

                                        if(TvApplication.debug && debug) Log.w(app.TAG, "no result");
                                        Toast.makeText(context, "No channels", Toast.LENGTH_LONG).show();
                                        finish();
                                    }

                                } else
                                {
                                    if (pd != null && pd.isShowing())
                                    {
                                        pd.dismiss();
                                    }
                                    Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                            else
                            {
                                if (pd != null && pd.isShowing())
                                {
                                    pd.dismiss();
                                }
                                Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                                finish();
                            }



                        } catch (JSONException e)
                        {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }

                            e.printStackTrace();
                        }
                    }}
                        , new com.android.volley.Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        if (pd != null && pd.isShowing()) {
                            pd.dismiss();
                        }
                        if (error.networkResponse != null)
                        {
                            Log.d("Catch_First","Error to get Category");

                        }
                    }
                }) {

                };
                // Same timeout and retry settings as the two deeper levels.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1f));
                VolleyQueue.getRequestQueue().add(stringRequest);

            } else {
                // As in the other branches, only a disagreement between the two connectivity tests
                // leads to the generic error toast.
                if (TvApplication.hasConnection() == false)
                {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Toast.makeText(context, context.getText(R.string.no_internet), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    Toast.makeText(context, context.getText(R.string.error), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }






    }



    private Button back;
 
	protected void onPause() {
		super.onPause();
	}


    /**
     * Runs whenever the screen stops being visible, for example when a player or a deeper level is
     * started on top of it, and asks for a garbage collection first.
     */
    protected void onStop() {
        clearAllResources();
        super.onStop();
    }



    /**
     * Shared by all three branches and by do_catchup. Every dismiss is guarded by isShowing, so a
     * second dismiss on a path that has already ended is skipped.
     */
    private ProgressDialog pd;

    /**
     * Folder or sublist names of the current level, read back by position in the click listeners.
     */
    public List<EpgColumn> subFolders;
    private ArrayAdapter<EpgColumn> subFolders_adaptor;


    /**
     * Returns local-zone midnight of the timestamp's day as whole seconds since the epoch.
     * Milliseconds are not reset, but the integer division drops them: a time of 15:42:10.750
     * becomes midnight plus 750 ms, and dividing by 1000 leaves exactly midnight's seconds.
     */
    public static int startOfDay(Timestamp epgDate)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epgDate.getTime());
        cal.set(cal.HOUR_OF_DAY,0);
        cal.set(cal.MINUTE,0);
        cal.set(cal.SECOND,0);
        Log.i("Time",cal.getTime().toString());
        return (int) (cal.getTimeInMillis()/1000);
    }
    /**
     * Rebuilds the programme adapter with the given sort code and wires the list listeners. When
     * catchups is null or empty it dismisses the dialog, says so and closes the screen.
     */
    void do_catchup(int sort_by)
    {

        if((catchups != null) && (!catchups.isEmpty()))
        {
            // A fresh adapter on each call wraps the same catchups list. ArrayAdapter.sort
            // reorders that list in place with a stable sort, so a new sort starts from the
            // previous order and items with equal keys keep it.
            catchup_adaptor = new CatchupArrayAdapter(CatchupP2pActivity.this, catchups);

            // Codes are menu positions from set_buttons: 0 start newest first, 1 oldest first, 2
            // title ascending, 3 title descending, 4 channel name ascending, 5 descending. Any
            // other code keeps the list's current order.
            switch (sort_by)
            {
                case 0:
                    catchup_adaptor.sort(new Comparator<Catchup>() {
                        @Override
                        public int compare(Catchup catchup1, Catchup catchup2) {
                            // Swapped operands give descending order, so a later start sorts
                            // before an earlier one.
                            return catchup2.getStart().compareTo(catchup1.getStart());
                        }
                    });
                    break;
                case 1:
                    catchup_adaptor.sort(new Comparator<Catchup>() {
                        @Override
                        public int compare(Catchup catchup1, Catchup catchup2) {
                            return catchup1.getStart().compareTo(catchup2.getStart());
                        }
                    });
                    break;
                case 2:
                    catchup_adaptor.sort(new Comparator<Catchup>() {
                        @Override
                        public int compare(Catchup catchup1, Catchup catchup2) {
                            // String.compareTo is case-sensitive and compares char codes, so "Zoo"
                            // sorts before "apple" and accented titles come after plain letters.
                            return catchup1.getTitle().compareTo(catchup2.getTitle());
                        }
                    });
                    break;
                case 3:
                    catchup_adaptor.sort(new Comparator<Catchup>() {
                        @Override
                        public int compare(Catchup catchup1, Catchup catchup2) {
                            return catchup2.getTitle().compareTo(catchup1.getTitle());
                        }
                    });
                    break;
                case 4:
                    catchup_adaptor.sort(new Comparator<Catchup>() {
                        @Override
                        public int compare(Catchup catchup1, Catchup catchup2) {
                            return catchup1.getChannel_name().compareTo(catchup2.getChannel_name());
                        }
                    });
                    break;
                case 5:
                    catchup_adaptor.sort(new Comparator<Catchup>() {
                        @Override
                        public int compare(Catchup catchup1, Catchup catchup2) {
                            return catchup2.getChannel_name().compareTo(catchup1.getChannel_name());
                        }
                    });
                    break;
                default:
                    break;
            }

            // The list view is looked up again, and the new adapter replaces whatever the list
            // showed before.
            channels_list = (ListView) findViewById(R.id.ch_list);
            channels_list.setAdapter(catchup_adaptor);
            channels_list.requestFocus();
            catchup_adaptor.notifyDataSetChanged();

            // In touch mode a tap only focuses the row, scrolls to it and selects it, and a long
            // press plays it. With a remote or D-pad a click plays it at once.
            channels_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (channels_list.isInTouchMode())
                    {
                        channels_list.requestFocusFromTouch();
                        channels_list.smoothScrollToPosition(position);
                        doOnItemSelected(view, position, id);
                    }

                    else {
                        doOnItemClick(view,position,id);
                    }
                }
            });
            channels_list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    doOnItemSelected(view,position,id);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Returning true consumes the long press, so no click follows. Outside touch mode the
            // long press is consumed without playing anything.
            channels_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    if (channels_list.isInTouchMode()) {
                        doOnItemClick(view, position, id);
                    }
                    return true;
                }
            });
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            // Rebuilt on every call, so the sort menu is ready again after each re-sort.
            set_buttons();


        }
        else
        {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            Toast.makeText(context, "No channels", Toast.LENGTH_LONG).show();
            finish();
        }
	}

    /**
     * Shows the green button and attaches a menu of sort labels. The position of the chosen label
     * goes straight to do_catchup as its sort code, so each label array must list its entries in
     * the order of codes 0 to 5 there.
     */
    public void set_buttons()
    {
        Button green = (Button) findViewById(R.id.green);
        green.setVisibility(View.VISIBLE);
        String[] sort_options=getResources().getStringArray(R.array.sort_cat);
        // Folders "2" and "3" use sort_cat2. "1" and any other option, including an empty one,
        // keep sort_cat.
        if(select_option.contentEquals("1"))
        {
            sort_options=getResources().getStringArray(R.array.sort_cat);
        }
        if(select_option.contentEquals("2"))
        {
            sort_options=getResources().getStringArray(R.array.sort_cat2);
        }
        if(select_option.contentEquals("3"))
        {
            sort_options=getResources().getStringArray(R.array.sort_cat2);
        }

        // A new menu is built on each call, and the green click listener below is replaced too, so
        // only the latest menu opens.
        quickAction = new QuickAction(CatchupP2pActivity.this,QuickAction.VERTICAL);
        ActionItem[] nextItem;

        nextItem= new ActionItem[sort_options.length];
        for(int j=0; j<sort_options.length; j++)
        {
            // Item ids equal their positions, from 0 up to the length minus one.
            nextItem[j]=new ActionItem(j,sort_options[j],null);
            quickAction.addActionItem(nextItem[j]);
        }

        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener(){
            public void onItemClick(QuickAction source, int pos, int actionId) {

                quickAction.getActionItem(pos);
                // pos is the index of the tapped item, equal to its id here, and becomes the sort
                // code. do_catchup then calls set_buttons again.
                do_catchup(pos);

            }
        });

        green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quickAction.show(v);
            }
        });

    }

    public void set_buttons_off()
    {
        Button green = (Button) findViewById(R.id.green);
        green.setVisibility(View.GONE);
        Button blue = (Button) findViewById(R.id.blue);
        blue.setVisibility(View.GONE);




    }

    public void set_display_catchup(Catchup ch)
    {
    }

    /**
     * Looks the row up through the list's current adapter. The Catchup cast relies on the
     * programme adapter being attached, which is when do_catchup installs the listeners that call
     * this.
     */
    public void doOnItemSelected(View view, int position, long id)
    {
        if(TvApplication.debug && debug) Log.w(app.TAG,"You Selected item" + position + " id:" + id + channels_list.getAdapter().getItem(position).toString());
        set_display_catchup((Catchup) channels_list.getAdapter().getItem(position));
    }

    /**
     * Builds a one-link Channel for the chosen programme and starts the player picked by the
     * player preference. p2p_id decides between an HTTP link and a P2P link.
     */
    public void doOnItemClick( View view, int position, long id)
    {
        if(TvApplication.debug && debug) Log.w(app.TAG,"You clicked item" + position + " id:" + id + channels_list.getAdapter().getItem(position).toString());
        Catchup catchup=(Catchup) channels_list.getAdapter().getItem(position);

        if(catchup.getP2pId().contentEquals("") ) {

            Intent player = null;

            // The player preference defaults to "vlc". The values "med", "vlc", "exo" and "ext"
            // each map to one player activity.
            String playerPref = settings.getString("player", "vlc");
            switch (playerPref) {
                case "med":
                    player = new Intent(context, MoviePlayerActivity.class);
                    break;
                case "vlc":
                    player = new Intent(context, MoviePlayerActivityVlc.class);
                    break;
                case "exo":
                    player = new Intent(context, MoviePlayerActivityExo.class);
                    break;
                case "ext":
                    player = new Intent(context, MoviePlayerActivityExtern.class);
                    break;
            }
            // The intent carries only ch_id 1 and the catchtv marker. The programme itself is put
            // into app.current_channel just before startActivity.
            player.putExtra("ch_id", 1);
            player.putExtra("catchtv", "catchtv");
            Channel channel = new Channel();
            channel.setChannelName(catchup.getTitle());
            channel.setChannelState("0");
            Link tmp_link = new Link();


            tmp_link.setServerType("2");
            // Uri.encode turns file_name into a single path segment. "news 1.mp4" becomes
            // "news%201.mp4" after VOD_SERVER_URL and a slash, and a slash inside the name is
            // encoded too.
            tmp_link.setHttpurl(ForceConstant.VOD_SERVER_URL + "/" + Uri.encode(catchup.getChannelId()));
            MD5 md5 = new MD5();
            // The link id is the MD5 of the title, so two programmes with the same title get the
            // same id.
            tmp_link.setLinkId(md5.getMD5(catchup.getTitle()));

            List<Link> ln = new ArrayList<Link>();
            ln.add(tmp_link);
            channel.setLinks(ln);
            app.current_channel=channel;
            startActivity(player);
        }
        else
        {

            Intent player = null;

            String playerPref = settings.getString("player", "vlc");
            switch (playerPref) {
                case "med":
                    player = new Intent(context, MoviePlayerActivity.class);
                    break;
                case "vlc":
                    player = new Intent(context, MoviePlayerActivityVlc.class);
                    break;
                case "exo":
                    player = new Intent(context, MoviePlayerActivityExo.class);
                    break;
                case "ext":
                    player = new Intent(context, MoviePlayerActivityExtern.class);
                    break;
            }
            player.putExtra("ch_id", 1);
            player.putExtra("catchtv", "catchtv");
            Channel channel = new Channel();
            channel.setChannelName(catchup.getTitle());
            channel.setChannelState("0");
            Link tmp_link = new Link();


            tmp_link.setServerType("2");
            // P2P links set no URL. Instead they carry the p2p_id as film id, and p2p_server is
            // stored on the channel.
            tmp_link.setHttpurl(null);
            tmp_link.setFilmId(catchup.getP2pId());
            channel.setChannelServer(catchup.getP2pServer());
            // The format is the part after the only dot: "match.mkv" gives "mkv". "a.b.mkv" (three
            // parts) or a name without a dot leaves the format unset and is logged.
            String[] separated = catchup.getChannelId().split("\\.");
            if(separated.length==2)
            {
                tmp_link.setFilmFormat(separated[1]);
            }
            else
            {
                if (TvApplication.debug && debug)
                    Log.w(app.TAG, "No split for" + catchup.getChannelId()+"   "+separated.length);
            }
            MD5 md5 = new MD5();
            tmp_link.setLinkId(md5.getMD5(catchup.getTitle()));

            List<Link> ln = new ArrayList<Link>();
            ln.add(tmp_link);
            channel.setLinks(ln);
            app.current_channel=channel;
            startActivity(player);


        }

    }

	/**
	 * Activity key handling sees only keys the focused view left unconsumed. Each handled case
	 * sets done, and only when none matched does the key go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean done =false;
        if(TvApplication.debug && debug) Log.w(app.TAG,"Key pressed:code"+keyCode + " or scancode:" + event.getScanCode()+  " or event"+event.getDisplayLabel()+" done:"+done);
        // These scan codes and key code 134 press the blue button, and those at the next test
        // press the green one, only while that button is visible; the folder levels hide both.
        if((event.getScanCode()==142) || (event.getScanCode()==401) || (event.getScanCode()==139) || (keyCode==134))
        {
            Button blue = (Button) findViewById(R.id.blue);
            if(blue.getVisibility()==View.VISIBLE)
            {
                blue.callOnClick();
                done=true;
            }
        }
        if((event.getScanCode()==140) || (event.getScanCode()==399) || (keyCode==131))
        {
            Button green = (Button) findViewById(R.id.green);
            if(green.getVisibility()==View.VISIBLE)
            {
                green.callOnClick();
                done=true;
            }
        }

        // Down scrolls one row below the selection and wraps from the last row to the first. With
        // nothing selected the position is -1, below count-1, so it scrolls to row 0; with 5 rows,
        // selected row 4 jumps to row 0.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
        {
            if((channels_list!=null) && channels_list.getCount()>0) {
                if (channels_list.getSelectedItemPosition() < (channels_list.getCount() - 1)){
                    channels_list.requestFocusFromTouch();
                    channels_list.requestFocus();
                    channels_list.smoothScrollToPosition(channels_list.getSelectedItemPosition() + 1);
                }else {
                    channels_list.requestFocusFromTouch();
                    channels_list.requestFocus();
                    channels_list.setSelection(0);
                    channels_list.smoothScrollToPosition(0);
                }
                done=true;
            }


        }
        // Up mirrors this. From row 0, or with nothing selected (-1), the selection wraps to the
        // last row, count-1, which is row 4 when there are 5 rows.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
        {
            if((channels_list!=null) && channels_list.getCount()>0) {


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
                done=true;
            }
        }
        // Left always closes this level, even when the list could have used the key.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
           done=true;
           finish();
        }
        if(done==false) {
            done = super.onKeyDown(keyCode, event);
        }
        return done;
	}


    /**
     * Draws each programme row with its title and start time. It reads rows from list_names, the
     * same list object the base class sorts, so positions stay in step after a sort.
     */
    class CatchupArrayAdapter extends ArrayAdapter<Catchup> {
        private final List<Catchup> list_names;
        private final Activity context;
        private LayoutInflater inflater;

        private static final int VIEW_TYPE_NORMAL = 0;
        private static final int VIEW_TYPE_WHITE = 1;

        public CatchupArrayAdapter(Activity context, List<Catchup> ch_names) {
            super(context, R.layout.vod_list, ch_names);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.list_names = ch_names;

        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Two view types by row parity make ListView recycle an even row only into even positions,
         * which keeps the layouts alternating. Position 3 has its low bit set and uses
         * vod_list_white.
         */
        @Override
        public int getItemViewType(int position) {
            if ((position & 1) == 0) {
                return VIEW_TYPE_NORMAL;

            } else {
                return VIEW_TYPE_WHITE;
            }
        }

        class ViewHolder {
            public TextView ch_name;
            public TextView ch_no;
            public ImageView ch_logo;
            public ImageView ch_more;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            Catchup channel = list_names.get(position);

            ViewHolder viewHolder;
            viewHolder = null;
            // Only new rows inflate a layout. A recycled row reuses the ViewHolder from its tag,
            // and its layout already matches the parity because of getItemViewType.
            if (rowView == null) {
                if ((position & 1) == 0) {
                    rowView = inflater.inflate(R.layout.vod_list, null);
                } else {
                    rowView = inflater.inflate(R.layout.vod_list_white, null);
                }
                viewHolder = new ViewHolder();
                viewHolder.ch_no = (TextView) rowView.findViewById(R.id.ch_number);
                viewHolder.ch_name = (TextView) rowView.findViewById(R.id.ch_name);
                viewHolder.ch_logo = (ImageView) rowView.findViewById(R.id.ch_list_logo);
                viewHolder.ch_more = (ImageView) rowView.findViewById(R.id.ch_list_more);
                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            viewHolder.ch_name.setText(channel.getTitle());
            DateFormat format=new DateFormat();
            Calendar cal = Calendar.getInstance();
            if(TvApplication.debug && debug) Log.w(app.TAG,"setup to" + cal.get(Calendar.YEAR)+"-"+cal.get(Calendar.MONTH)+"-"+(cal.get(Calendar.DATE)-1));
            // Sets the threshold to yesterday 23:59:59 in the device zone. On the first of a month
            // DATE-1 is 0, and the lenient Calendar rolls it to the last day of the previous
            // month.
            cal.set(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE)-1,23,59,59);
            if(TvApplication.debug && debug) Log.w(app.TAG,"cal is now" + cal.toString());
            // Programmes from today show only the time, older ones the full date
            if(channel.getStart().after(cal.getTime()))
            {
                // Starts are instants parsed as UTC and formatted here in the device zone, so both
                // the text and the today test follow local time.
                viewHolder.ch_no.setText(format.format("HH:mm", channel.getStart()));
            }
            else
            {
                viewHolder.ch_no.setText(format.format("dd-MM-yyyy HH:mm", channel.getStart()));
            }

            // Programme rows hide the logo and more icons that folder rows show.
            viewHolder.ch_more.setVisibility(View.GONE);
            viewHolder.ch_logo.setVisibility(View.GONE);

            return rowView;
        }
    }

    /**
     * Uses the same parity-based row recycling as the programme adapter. Rows show only the folder
     * name, the more icon and a folder image, and hide the number field.
     */
    class SubFolderArrayAdapter extends ArrayAdapter<EpgColumn> {
        private final List<EpgColumn> list_names;
        private final Activity context;
        private LayoutInflater inflater;

        private static final int VIEW_TYPE_NORMAL = 0;
        private static final int VIEW_TYPE_WHITE = 1;

        public SubFolderArrayAdapter(Activity context, List<EpgColumn> ch_names) {
            super(context, R.layout.vod_list, ch_names);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.list_names = ch_names;

        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if ((position & 1) == 0) {
                return VIEW_TYPE_NORMAL;

            } else {
                return VIEW_TYPE_WHITE;
            }
        }

        class ViewHolder {
            public TextView ch_name;
            public TextView ch_no;
            public ImageView ch_logo;
            public ImageView ch_more;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            EpgColumn channel = list_names.get(position);

            ViewHolder viewHolder;
            viewHolder = null;
            if (rowView == null) {
                if ((position & 1) == 0) {
                    rowView = inflater.inflate(R.layout.vod_list, null);
                } else {
                    rowView = inflater.inflate(R.layout.vod_list_white, null);
                }
                viewHolder = new ViewHolder();
                viewHolder.ch_no = (TextView) rowView.findViewById(R.id.ch_number);
                viewHolder.ch_name = (TextView) rowView.findViewById(R.id.ch_name);
                viewHolder.ch_logo = (ImageView) rowView.findViewById(R.id.ch_list_logo);
                viewHolder.ch_more = (ImageView) rowView.findViewById(R.id.ch_list_more);
                rowView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            viewHolder.ch_name.setText(channel.getColumnName());
            viewHolder.ch_no.setVisibility(View.GONE);
            viewHolder.ch_more.setVisibility(View.VISIBLE);
            // Set on every bind, whether the row is new or recycled, so a reused row always shows
            // the folder image.
            viewHolder.ch_logo.setBackground(getResources().getDrawable(R.drawable.folder));

            return rowView;
        }
    }
    /**
     * Requests garbage collection through both System and Runtime. The runtime may ignore the
     * request, and no fields are released here.
     */
    public void clearAllResources() {

        System.gc();
        Runtime.getRuntime().gc();
    }

}
