/*
 * Loads the schedule for one live channel from the EPG URL held in the application's server
 * details. It converts the JSON reply into ChannelEpg entries and stores the list in
 * application.LiveChannelEpgListMap under the channel id. If there is no service, the reply lacks
 * a positive success flag, or the JSON cannot be parsed, a one-item placeholder titled "No epg",
 * "Epg error" or "Epg server error" is stored instead. Each of these outcomes writes the map, but
 * the listener is called only on the no-service path and on success.
 */
package com.drarilin.lib.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.ChannelEpg;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelEpgRequest implements Response.ErrorListener {
	OnGetChannelEpgListener getChannelEpgListener = null;
	ForceApplication application = ForceApplication.getApplication();
	/**
	 * epgUrl is the channel code sent as the ch query parameter; channelId is the key used for the
	 * map and for the listener.
	 */
	public String epgUrl , channelId;
	
	public ChannelEpgRequest(String epgUrl,String channelId) {
		this.epgUrl = epgUrl;
		this.channelId = channelId;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (ForceApplication.debug) Log.d("Channel EPG request %s", "Error" + error.toString());
	}
	
	public void setOnGetEpgCloumnListener(OnGetChannelEpgListener listener) {
		this.getChannelEpgListener = listener;
	}

	public interface OnGetChannelEpgListener {
		void onGetChannelEpgSuccess(List<ChannelEpg> epgList,String channelId);
	}
	
	public void startRequest() {
		// With no EPG service or no channel code, a single "No epg" placeholder is stored and
		// handed to the listener; nothing is sent.
		if ((application.serverDetailsFromCode==null) || (application.serverDetailsFromCode.getUrl_epg()==null) || (epgUrl == null) || (epgUrl.contentEquals("")))
		{
			ChannelEpg empty_epg = new ChannelEpg();
			// Start and end are both the current moment, so the placeholder has no duration.
			empty_epg.setStart(new Date());
			empty_epg.setEnd(new java.util.Date());
			empty_epg.setDescription("No epg");
			empty_epg.setTitle("No epg");
			List<ChannelEpg> epg_list = new ArrayList<ChannelEpg>();
			epg_list.add(empty_epg);
			application.LiveChannelEpgListMap.put(channelId, epg_list);
			if (getChannelEpgListener != null) getChannelEpgListener.onGetChannelEpgSuccess(epg_list, channelId);
			return;
		}
		
	    TimeZone t = TimeZone.getDefault();
        Date d = new Date();
		// This is the device's current UTC offset in whole hours. getOffset includes daylight
		// saving for this instant, and integer division truncates toward zero, so +5:30 (19 800
		// 000 ms) sends 5 and -3:30 sends -3.
		final int  def_timezone = (t.getOffset(d.getTime())/(60*60*1000));
		
		
		// The current time in milliseconds, sent as t, makes each URL different. The user name and
		// key are not in the URL; they travel in the POST body from getParams.
		String url = application.serverDetailsFromCode.getUrl_epg()+"?ch="+epgUrl+"&timezone="+def_timezone+"&t="+System.currentTimeMillis();
				
		if(ForceApplication.debug) Log.d("epg url is %s",url );
		
		CNRequest epgListReq = new CNRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						
						try 
						{
							JSONObject json_answer = new JSONObject(result);
							// A reply counts as good only if it has a "success" field whose
							// integer value is above zero and also a "result" field. optInt falls
							// back to 0 when success cannot be read as a number.
							if (json_answer.has("success") && (json_answer.optInt("success", 0) > 0) && json_answer.has("result"))
							{
								List<ChannelEpg> epg_list_read = new ArrayList<ChannelEpg>();
								JSONArray list_epgs = json_answer.optJSONArray("result");
								
								SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
								TimeZone t = TimeZone.getDefault();
						        Date d = new Date();
								int  def_timezone = (t.getOffset(d.getTime())/(60*60*1000));
								
								for(int index = 0; index < list_epgs.length(); index++) 
								{
									JSONObject jsonObj = list_epgs.optJSONObject(index);
									// Array items that are not JSON objects are skipped.
									if (jsonObj != null)
									{
										ChannelEpg epg = new ChannelEpg();
										
										try
										{
											// Appending " +0000" lets the pattern's Z read each
											// start and stop as UTC, so they are held as absolute
											// instants whatever the device zone.
											epg.setStart(fmt.parse(jsonObj.optString("start", "")+" +0000"));
											epg.setEnd(fmt.parse(jsonObj.optString("stop", "")+" +0000"));
										}
										catch (ParseException pe)
										{
											// A missing or malformed time only leaves that entry's
											// times unset, and if start parsed but stop failed,
											// start stays set. The entry is still added with its
											// text fields.
											pe.printStackTrace();
										}
										
										// Missing text fields become empty strings rather than
										// null.
										epg.setCategory(jsonObj.optString("category", ""));
										epg.setTitle(jsonObj.optString("title", ""));
										epg.setDescription(jsonObj.optString("description", ""));
										epg.setSub_title(jsonObj.optString("sub_title", ""));
										epg.setEpisode(jsonObj.optString("episode", ""));
										epg.setActor(jsonObj.optString("actor", ""));
										epg.setDirector(jsonObj.optString("director", ""));
										
										
										epg_list_read.add(epg);
									}
								}
								
								// The new list replaces any earlier list for this channel.
								application.LiveChannelEpgListMap.put(channelId, epg_list_read);
								if (getChannelEpgListener != null)
								{
									getChannelEpgListener.onGetChannelEpgSuccess(epg_list_read,channelId);
								}
							}
							else
							{
								// This placeholder is stored for the channel but not passed to the
								// listener.
								ChannelEpg empty_epg = new ChannelEpg();
								empty_epg.setStart(new Date());
								empty_epg.setEnd(new java.util.Date());
								empty_epg.setDescription("Epg error!");
								empty_epg.setTitle("Epg error");
								List<ChannelEpg> epg_list = new ArrayList<ChannelEpg>();
								epg_list.add(empty_epg);
								application.LiveChannelEpgListMap.put(channelId, epg_list);
							}
						}
						catch (JSONException e) 
						{
							// This path covers a reply that is not JSON at all; as above, the
							// placeholder is only stored.
							ChannelEpg empty_epg = new ChannelEpg();
							empty_epg.setStart(new Date());
							empty_epg.setEnd(new java.util.Date());
							empty_epg.setDescription("Epg server error!");
							empty_epg.setTitle("Epg server error");
							List<ChannelEpg> epg_list = new ArrayList<ChannelEpg>();
							epg_list.add(empty_epg);
							application.LiveChannelEpgListMap.put(channelId, epg_list);
						}
					}
				}, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", application.loginInfo.getUserName());
				params.put("key", application.authorizedKey);

				return params;
			}
		};
		// IMMEDIATE priority lets the queue take this ahead of lower-priority waiting requests.
		epgListReq.setPriority(Request.Priority.IMMEDIATE);
		// 30 s timeout with 5 retries: up to six attempts; multiplier 1.0 doubles the timeout
		// before each retry (30, 60, 120, 240, 480, 960 s).
		epgListReq.setRetryPolicy(new DefaultRetryPolicy(30000, 5, 1.0f));
		epgListReq.setShouldCache(false);
		VolleyQueue.getRequestQueue().add(epgListReq);
	}
}
