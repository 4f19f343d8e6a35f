/*
 * Sends one reservation call per instance, with the operation chosen by the type string, and
 * returns the result through whichever of two listener interfaces fits that type. The caller
 * constructs it with the type and whatever channel, programme bill, id, zone and area data that
 * type needs, registers the matching listener, then calls startRequest. The request body is
 * assembled in getParams from those fields plus the logged-in user's name and key held on the
 * application object.
 */
package com.drarilin.lib.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.ChannelBill;
import com.drarilin.lib.entity.MYReservation;
import com.drarilin.lib.entity.Reservation;
import com.drarilin.lib.parser.MYReservationParser;
import com.drarilin.lib.parser.ReservationParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts to SERVER_PATH + "/reservation". Type "0" returns a MYReservation list to the list
 * listener; any other type is parsed as one Reservation, tagged with the type and passed on with
 * id.
 */
public class ReservationRequest implements Response.ErrorListener{

	/**
	 * Called only when type is "0".
	 */
	public interface OnGetReservationListListener {
		public void onGetReservationListSuccess(List<MYReservation> list);
	}
	
	/**
	 * Called for every other type; id is the constructor's value, returned untouched so the caller
	 * can tell which item the reply belongs to.
	 */
	public interface OnGetReservationListener {
		public void onGetReservationSuccess(Reservation reservation, String id);
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}
	
	OnGetReservationListListener  getReservationListListener = null;
	OnGetReservationListener getReservationListener = null;
	
	ForceApplication application;
	String type;
	Channel channel;
	String id, zone, area;
	ChannelBill channelbill;
	
	/**
	 * type must be non-null because it is compared with equals. Type "1" reads channel, which
	 * needs at least one link, plus channelbill, zone and area; "2" reads only channelbill; other
	 * types read none of them.
	 */
	public ReservationRequest(String type, Channel channel, ChannelBill channelbill, String id, String zone, String area){
		application = ForceApplication.getApplication();
		this.type = type;
		this.id = id;
		this.channel = channel;
		this.zone = zone;
		this.area = area;
		this.channelbill = channelbill;
	}
	
	public void setOnGetReservationListListener(OnGetReservationListListener listlistener){
		getReservationListListener = listlistener;
	}
	
	public void setOnGetReservationListener(OnGetReservationListener listener){
		getReservationListener = listener;
	}
	
	public void startRequest(){
		// An empty static SERVER_PATH is filled from the "cms_url" preference and kept for later
		// calls; if that is also empty the URL is just "/reservation".
		if (ForceConstant.SERVER_PATH.contentEquals("")) {
			if (ForceApplication.debug) {
				Log.d("EpgCloumnRequest invalid url");
			}

			if(!ForceApplication.getPreferences().getString("cms_url","").contentEquals("")){
				ForceConstant.SERVER_PATH = ForceApplication.getPreferences().getString("cms_url","");
				if (ForceApplication.debug) {
					Log.d("Url becacame %s", ForceConstant.SERVER_PATH);
				}
			}
			else {
				if (ForceApplication.debug) {
					Log.d("Also preferences is blank??");
				}
			}
					
		}

		String url = ForceConstant.SERVER_PATH + "/reservation";
		CNRequest reservationReq = new CNRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {							
							InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));							
							if(type.equals("0")){
								MYReservationParser parser = new MYReservationParser();
								List<MYReservation> list = parser.parse(is);
								if(getReservationListListener != null){
									getReservationListListener.onGetReservationListSuccess(list);
								}
							}else{
								ReservationParser parser = new ReservationParser();
								Reservation reservation = parser.parse(is);
								// If the parser returns null, this throws and the catch below
								// swallows it, so no listener is called.
								reservation.setType(type);
								if(getReservationListener != null)
									getReservationListener.onGetReservationSuccess(reservation, id);									
							}							
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							// Parse errors are only printed; neither listener hears about them.
							e.printStackTrace();
						}
					}
				}, this) {
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> Params = new HashMap<String, String>();
				Params.put("type", type);
				if(type.equals("1")){				
					Params.put("channelid", channel.getChannelId());
					// Only the first link of the channel is used; an empty link list throws
					// IndexOutOfBoundsException here.
					Params.put("channelname", channel.getLinks().get(0).getFilmName());
					Params.put("columnid", channel.getColumnId());
					Params.put("vodid", channel.getLinks().get(0).getLinkId());
					Params.put("pid", channelbill.getPid());
					// pname packs three values separated by "|", e.g. bill name "News", film id
					// "42" and server "s1" give "News|42|s1".
					Params.put("pname", channelbill.getName() +"|"+ channel.getLinks().get(0).getFilmId()+"|"+channel.getChannelServer());
					Params.put("starttime", channelbill.getStartTime());
					Params.put("endtime", channelbill.getEndTime());
					Params.put("area", area);
					Params.put("timezone", zone);
				}
				else if(type.equals("2"))
					Params.put("pid", channelbill.getPid());
				// Every type sends the user name and authorised key, read when the body is built,
				// so loginInfo must already be set when the request is sent.
				Params.put("username", application.loginInfo.getUserName());
				Params.put("key", application.authorizedKey);
				return Params;
			}

		};
		VolleyQueue.getRequestQueue().add(reservationReq);
					
	}
	
}
