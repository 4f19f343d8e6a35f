/*
 * Sends stop_all_chan to the local P2P service at the shared ForceConstant address and port,
 * through the shared Volley queue. A reply is only logged in debug mode. On a 403 the P2P client
 * is restarted, and any other error is ignored.
 */
package com.drarilin.lib.request.local;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.drarilin.android.ForceTV;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.tools.Log;

public class PlayerStopRequest implements  Response.ErrorListener{
    private OnGetPlayerStopRequest onPlayerStopRequestListener;
    private ForceApplication application;
    public PlayerStopRequest() {
        application = ForceApplication.getApplication();
    }

    public void setOnPlayerStopRequestListener(OnGetPlayerStopRequest onPlayerStopRequestListener) {
        this.onPlayerStopRequestListener = onPlayerStopRequestListener;
    }

    public void startRequest() {
        // Unlike the other commands here, this URL carries no id, so one call stops every channel
        // the service has open.
        String requestPlay = "http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/cmd.xml?cmd=stop_all_chan";
        if (ForceApplication.debug)
        	System.out.println(" sending:"+requestPlay);
        
        StringRequest stopReq = new StringRequest(Request.Method.GET, requestPlay, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	if (ForceApplication.debug)
                    System.out.println(" got back: "+response);
            }
        }, this);

        // Caching is off so the stop command is sent every time; priority and retry policy keep
        // Volley's defaults.
        stopReq.setShouldCache(false);
        VolleyQueue.getRequestQueue().add(stopReq);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A 403 restarts the client; the stop itself is not re-sent afterwards.
        if (volleyError.networkResponse!=null && volleyError.networkResponse.statusCode==403)
    	{
    		  ForceTV.initForceClient();
              if (ForceApplication.debug) Log.d("Foce p2p library not loaded!");
    	}
    }

    public interface OnGetPlayerStopRequest{
        void onGetPlayerStopRequest (String result);
    }
}
