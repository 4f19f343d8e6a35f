/*
 * Asks a local P2P service over HTTP to switch to either a live channel link or a playback item,
 * then gives the listener a stream URL on that same service. Each constructor sets one of channel
 * or liveBackDetail, and startRequest uses whichever is non-null to build the command and queue it
 * on the shared Volley queue, with this object as error listener. On a 403 while the service port
 * is up, onErrorResponse writes the next candidate into the global ForceConstant.ForceP2pIp and
 * calls startRequest again. Every class here that builds a URL from that global then uses the
 * address tried last. last_ip_check carries the walk's progress across those calls and is set to
 * zero only in the constructors.
 */
package com.drarilin.lib.request.local;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.drarilin.android.ForceTV;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.LiveBackDetails;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.NetworkUtils;

import java.net.SocketException;

public class AsynValidaRequest implements Response.ErrorListener {
    private OnGetValidaInfoListener onGetValidaInfoListener;
    private Channel channel;
    /**
     * Index into channel.getLinks(), read both for the switch command and for the play URL, so it
     * must be a valid index for that list.
     */
    private int linkIndex;
    public String playUrl;
    private ForceApplication application;
    private int retry = 0;
    /**
     * Progress of the 403 address walk: values below ipaddreses.length index the next local
     * address, a value equal to the length means IPv6 loopback is next, and anything larger means
     * the listener's error call.
     */
    private int last_ip_check = 0;
    /**
     * Holds the command URL built by the most recent startRequest call.
     */
    String requestPlay = "";
    
    /**
     * Local addresses captured once at construction, tried in array order as fallback hosts for
     * the P2P service.
     */
    private String[] ipaddreses;
    private LiveBackDetails liveBackDetail;

    /**
     * Live-channel form: liveBackDetail stays null, so startRequest takes the channel branch.
     */
    public AsynValidaRequest(Channel channel, int currentLink) {
        this.channel = channel;
        this.linkIndex = currentLink;
        this.application = ForceApplication.getApplication();
        try {
			// A SocketException is only printed and construction goes on.
			ipaddreses=NetworkUtils.getLocalIpAddress();
		} catch (SocketException e) {
			e.printStackTrace();
		}

        last_ip_check=0;

    }
    
    /**
     * Playback form: channel stays null, so startRequest takes the liveBackDetail branch.
     */
    public AsynValidaRequest(LiveBackDetails playBack) {
    	this.liveBackDetail = playBack;
    	this.application = ForceApplication.getApplication();
    	try {
			ipaddreses=NetworkUtils.getLocalIpAddress();
		} catch (SocketException e) {
			e.printStackTrace();
		}
    	 last_ip_check=0;
	}

    public void setOnGetValidaInfoListener(OnGetValidaInfoListener onGetValidaInfoListener) {
        this.onGetValidaInfoListener = onGetValidaInfoListener;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
    	
    	if (ForceApplication.debug)
    		Log.d("Foce p2p error!!!Attempt to fix it up");
    	
    	if(ForceApplication.debug)
    	{
    		System.out.println("p2p error");
    		volleyError.printStackTrace();
    	}
        // Only a 403 starts the address walk or a client restart. Any other error goes straight to
        // the listener's error call.
        if (volleyError.networkResponse!=null && volleyError.networkResponse.statusCode == 403)
        {
        	if(ForceTV.is_running(ForceConstant.ForceP2pPort))
        	{
        		// try each local address in turn, then IPv6 loopback once, then report the error
        		if(last_ip_check<ipaddreses.length)
        		{
        			ForceConstant.ForceP2pIp = ipaddreses[last_ip_check];
        			last_ip_check++;
        			startRequest();
        		}
        		else if(last_ip_check==ipaddreses.length)
        		{
        			// IPv6 literals need square brackets to appear as a URL host.
        			ForceConstant.ForceP2pIp = "[::1]";
        			last_ip_check++;
        			startRequest();
        		}
        		else if (null != onGetValidaInfoListener)
        		{
        			onGetValidaInfoListener.onGetValidaInfoError(volleyError.getMessage());
        		}
        	}
        	else
        	{
        		// When the port isn't running, the client is restarted, but no retry is queued and
        		// the listener is not called.
        		if (ForceApplication.debug)
        			Log.d("Foce p2p library not loaded!!!Attempt to load up");
        		ForceTV.initForceClient();
        	}
        	
        }
        else if (null != onGetValidaInfoListener) {
            onGetValidaInfoListener.onGetValidaInfoError(volleyError.getMessage());
        }
    }

    /**
     * Reads ForceP2pIp and ForceP2pPort at call time, so each retry from onErrorResponse goes to
     * the address just written there; set the listener first, because callbacks skip a null one.
     */
    public void startRequest() {
    	if (ForceApplication.debug)
    		Log.d("p2pAsync using ip:%s", ForceConstant.ForceP2pIp);
        if (channel != null) {
            // Values go into the URL as-is, with no encoding: film id and server, then one
            // '$'-separated userid value holding the login playkey and username, channel and
            // column ids, link id and the application's authorizedKey.
            requestPlay = "http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/cmd.xml?cmd=switch_chan&id=" +
                    channel.getLinks().get(linkIndex).getFilmId() + "&server=" + channel.getChannelServer() +
                    "&userid=$user=$mac=$playkey=" + application.loginInfo.getPlaykey() + "$username=" + application.loginInfo.getUserName() +
                    "$channelid=" + channel.getChannelId() + "$columnid=" + channel.getColumnId() + "$vodid=" +
                    channel.getLinks().get(linkIndex).getLinkId() + "$key=" + application.authorizedKey;

        } else if (liveBackDetail != null) {
            // Playback sends its film id as both id and channelid, and a fixed 0 as vodid.
            requestPlay = "http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/cmd.xml?cmd=switch_chan&id=" +
                    liveBackDetail.getFilmid() + "&server=" + liveBackDetail.getServer() +
                    "&userid=$user=$mac=$playkey=" + application.loginInfo.getPlaykey() + "$username=" + application.loginInfo.getUserName() +
                    "$channelid=" + liveBackDetail.getFilmid() + "$columnid=" + liveBackDetail.getCloumnId() + "$vodid=" +
                    0 + "$key=" + application.authorizedKey;
        }
        
        if (ForceApplication.debug)
        	System.out.println(" sending"+requestPlay);

        // The response body is only logged; any response Volley delivers to this listener counts
        // as success.
        StringRequest switchReq = new StringRequest(Request.Method.GET, requestPlay, new Response.Listener<String>() {
            @Override
            public void onResponse (String response) {
            	if (ForceApplication.debug)
            		System.out.println("got back:"+response);
                String playUrl = "";
                if (channel != null) {
                    playUrl = "http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/" + channel.getLinks().get(linkIndex).getFilmId() + "."
                            + channel.getLinks().get(linkIndex).getFilmFormat();
                } else if (liveBackDetail != null) {
                    // Playback URLs always use the ts extension.
                    playUrl = "http://" + ForceConstant.ForceP2pIp + ":" + ForceConstant.ForceP2pPort + "/" + liveBackDetail.getFilmid() + "." + "ts";
                }
                if (null != onGetValidaInfoListener) {
                    onGetValidaInfoListener.onGetValidaInfoSuccess(playUrl);
                }
            }
        }, this);


        switchReq.setPriority(Request.Priority.IMMEDIATE);
        // 20-second initial timeout and one retry inside Volley itself, before any 403 handling
        // here runs.
        switchReq.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        // Caching is off so every switch command reaches the service and no stored reply is
        // reused.
        switchReq.setShouldCache(false);
        VolleyQueue.getRequestQueue().add(switchReq);
    }

    public interface OnGetValidaInfoListener {
        void onGetValidaInfoSuccess(String pathUrl);

        void onGetValidaInfoError(String errorMessage);
    }
}
