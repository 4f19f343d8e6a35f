/*
 * Posts a form request to the server's serverlink endpoint and turns the reply into a
 * ServerLinkInfo for an OnServerListener. A caller builds it with either a mac or a username and
 * password, sets the listener, then calls startRequest, which fills in the base path if needed,
 * configures the request and queues it. Volley later calls either the anonymous response listener,
 * which parses the body, or onErrorResponse. serverListener is read only at delivery time, so it
 * can still be set after startRequest as long as that happens before the reply arrives.
 */
package com.drarilin.lib.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.ServerLinkInfo;
import com.drarilin.lib.parser.ServerLinkParser;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ServerLinkRequest implements Response.ErrorListener{
    private OnServerListener serverListener = null;
    Boolean debug = false;

    ForceApplication application = ForceApplication.getApplication();
    String userName;
    String password;
    String mac;

    public ServerLinkRequest(String mac) {
        this.mac = mac;
    }

    /**
     * Sets only the credentials, so getParams sends the username and a derived key instead of the
     * password.
     */
    public ServerLinkRequest(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }


    public void setOnServerListener(OnServerListener serverListener) {
        this.serverListener = serverListener;
    }

    public interface OnServerListener{
        void onServerSuccess(ServerLinkInfo root);
        void onServerFailed(int status);
    }

    public void startRequest() {
        // An empty base path is replaced from the cms_url preference, and because the static field
        // is assigned, later requests reuse it. If the preference is blank too, the URL is just
        // "/serverlink".
        if(ForceConstant.SERVER_PATH.contentEquals("")) {
            if(application.debug)
                Log.d("EpgCloumnRequest invalid url");
            if(!application.getPreferences().getString("cms_url", "").contentEquals(""))
            {
                ForceConstant.SERVER_PATH = application.getPreferences().getString("cms_url", "");
                if(application.debug)
                    Log.d("Url becacame %s", ForceConstant.SERVER_PATH);
            }
            else if(application.debug) {
                Log.d("Also preferences is blank??");
            }
        }

        String serverLinkUrl = ForceConstant.SERVER_PATH+"/serverlink";
        StringRequest serverLinkReq = new StringRequest(Request.Method.POST,serverLinkUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if(debug && ForceApplication.debug)
                    System.out.println(s);
                try {
                    // Any parse failure, including a parser exception, is reported as status 999,
                    // which keeps it apart from 666 for transport errors.
                    InputStream is = new ByteArrayInputStream(s.getBytes("UTF-8"));
                    ServerLinkParser parser = new ServerLinkParser();
                    ServerLinkInfo serverLinkInfo = parser.parse(is);
                    if(serverListener != null) {
                        serverListener.onServerSuccess(serverLinkInfo);
                    }
                } catch (UnsupportedEncodingException e) {
                    if(serverListener != null) {
                        serverListener.onServerFailed(999);
                    }
                    if(debug &&ForceApplication.debug)
                        e.printStackTrace();
                }catch (Exception e) {
                    if(serverListener != null) {
                        serverListener.onServerFailed(999);
                    }
                    if(debug && ForceApplication.debug)
                        e.printStackTrace();
                }
            }
        },this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                if (mac != null)
                    params.put("mac", mac);
                if (userName != null) {
                    params.put("username", userName);
                    // The key is getEncryptStr applied to the password followed by
                    // ForceConstant.ENCRYPTED_STRING, so the plain password never appears in the
                    // params.
                    params.put("key", ForceApplication.getMD5().getEncryptStr(password + ForceConstant.ENCRYPTED_STRING));
                }
                return params;
            }
        };
        // With IMMEDIATE, the queue dispatches this request ahead of lower-priority requests that
        // are already waiting.
        serverLinkReq.setPriority(Request.Priority.IMMEDIATE);
        // The timeout starts at 30 s, with up to 5 retries. On each retry Volley's
        // DefaultRetryPolicy adds the current timeout times the multiplier, so 1.0 doubles it: 30
        // s, 60 s, 120 s and so on.
        serverLinkReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                1.0f
        ));
        // Caching is off, so every call reaches the server.
        serverLinkReq.setShouldCache(false);
        VolleyQueue.getRequestQueue().add(serverLinkReq);
    }

    /**
     * Every Volley failure, such as a timeout after all retries or an error status, reaches the
     * listener as status 666.
     */
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        if( ForceApplication.debug && volleyError != null)
            volleyError.printStackTrace();
        if(serverListener != null ) {
            serverListener.onServerFailed(666);
        }
    }
}
