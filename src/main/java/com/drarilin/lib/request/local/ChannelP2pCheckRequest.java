/*
 * Asks the local P2P service for a channel's peer status with func=query_chan_p2p_info and reports
 * parsed cms info, play value and data ranges to a listener. The id is a channel link's film id or
 * a raw P2P id. If neither is set, the request goes to the service's root path. startRequest
 * queues the GET on the shared Volley queue, and the response passes through P2PChanelinfoParser.
 * Only success reaches the listener: parse errors are swallowed, and a 403 restarts the client.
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
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.ChannelRange;
import com.drarilin.lib.entity.P2PChanelInfo;
import com.drarilin.lib.parser.P2PChanelinfoParser;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class ChannelP2pCheckRequest implements Response.ErrorListener {
    private  OnGetChannelCheckRequestListener onGetChannelCheckRequestListener;
    private Channel channel;
    private int linkIndex;
    private ForceApplication application;
    /**
     * Id used only when no channel was given.
     */
    private String p2p_id;

    /**
     * Channel form: linkIndex must be a valid index into channel.getLinks().
     */
    public ChannelP2pCheckRequest(Channel channel, int currentLink) {
        this.channel = channel;
        this.linkIndex = currentLink;
        application = ForceApplication.getApplication();
    }
    
    public ChannelP2pCheckRequest (String p2p)
    {
    	p2p_id = p2p;
    	application = ForceApplication.getApplication();
    }

    public void setOnChannelCheckRequestListener(OnGetChannelCheckRequestListener onGetChannelCheckRequestListener) {
        this.onGetChannelCheckRequestListener = onGetChannelCheckRequestListener;
    }

    public void startRequest() {
        String requestPlay = "";
        // Film id of the chosen link wins over p2p_id; with neither, the URL is just the service
        // root.
        if (channel != null)
        {
        	requestPlay = "http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/api?func=query_chan_p2p_info&id=" +
                    channel.getLinks().get(linkIndex).getFilmId();
        }
        else if (p2p_id!=null)
        {
        	requestPlay = "http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/api?func=query_chan_p2p_info&id=" +
                    p2p_id;
        }
        else
        	requestPlay = "http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/";

        StringRequest checkReq = new StringRequest(Request.Method.GET, requestPlay, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	if (ForceApplication.debug)
            		System.out.println(" got back: "+response);
                InputStream inputStream = null;
                 try {
                     // Response text is re-encoded as UTF-8 bytes for the stream-based parser.
                     inputStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
                    P2PChanelinfoParser p2PChanelinfoParser = new P2PChanelinfoParser();
                     P2PChanelInfo p2PChanelInfo = p2PChanelinfoParser.parse(inputStream);
                     if (null != onGetChannelCheckRequestListener) {
                         // Package size and bit rate are parsed but not passed on; this listener
                         // takes only three values.
                         onGetChannelCheckRequestListener.onGetChannelCheckRequestSuccess(p2PChanelInfo.getCmsinfo(), p2PChanelInfo.getPlay(),
                                 p2PChanelInfo.getDatarange());
                     }
                 } catch (UnsupportedEncodingException e) {
                     // ignored
                 } catch (Exception e) {
                     // malformed responses are ignored
                 }
            }
        }, this);
        // Caching is off so each query reaches the service.
        checkReq.setShouldCache(false);
        checkReq.setPriority(Request.Priority.IMMEDIATE);
        VolleyQueue.getRequestQueue().add(checkReq);
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
    	// Other errors are dropped silently; only a 403 triggers the client restart.
    	if (volleyError.networkResponse!=null && volleyError.networkResponse.statusCode==403)
    	{
    		  ForceTV.initForceClient();
              if (ForceApplication.debug) Log.d("Foce p2p library not loaded!!!Attempt to load up");
    	}

    }

    public interface OnGetChannelCheckRequestListener{
        void onGetChannelCheckRequestSuccess(String cmsInfo, int play, List<ChannelRange> datarange);
    }
}
