/*
 * Fetches the playback channel tree and hands its child channels to an optional listener.
 * startRequest resolves the shared server path, then queues a POST to its "/playback" endpoint
 * carrying the user name and authorized key. The response callback turns the XML into a stream,
 * reads it with SaxPersonService into a root LiveBackChannel and passes on that root's lower
 * columns. Network errors and parse exceptions both end without any callback.
 */
package com.drarilin.lib.request;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.LiveBackChannel;
import com.drarilin.lib.parser.SaxPersonService;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayBackChannelRequest implements Response.ErrorListener {
	
	OnGetPlayBackChannelListener getPlayBackChannelListener = null;
	
	ForceApplication application = ForceApplication.getApplication();
	
	public static interface OnGetPlayBackChannelListener{
		public void onGetPlayBackCloumnSuccess(List<LiveBackChannel> playBackCloumns);
	}
	
	public void setOnGetPlayBackChannelListener(
			OnGetPlayBackChannelListener getPlayBackChannelListener) {
		this.getPlayBackChannelListener = getPlayBackChannelListener;
	}

	public void startRequest(){
		// Falls back to the cms_url preference when the static server path is still empty; the
		// assignment is shared by every request class that reads SERVER_PATH.
		if (ForceConstant.SERVER_PATH.contentEquals("")) {
			if (ForceApplication.debug)
				Log.d("EpgCloumnRequest invalid url");
			if (!application.getPreferences().getString("cms_url", "")
					.contentEquals("")) {
				ForceConstant.SERVER_PATH = application.getPreferences()
						.getString("cms_url", "");
				if (ForceApplication.debug)
					Log.d("Url becacame %s",
							new Object[] { ForceConstant.SERVER_PATH });
			} else {
				if (ForceApplication.debug)
					Log.d("Also preferences is blank??");
			}
		}
		
		String playBackCloumnUrl = ForceConstant.SERVER_PATH + "/playback";
		CNRequest playBackCloumnReq = new CNRequest(Method.POST,
				playBackCloumnUrl, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						System.out.println(result);
						try {
							// The reply string is re-encoded as UTF-8 bytes because the SAX reader
							// takes an InputStream.
							InputStream inStream = new ByteArrayInputStream(
									result.getBytes("UTF-8"));
							LiveBackChannel rootColumn = SaxPersonService
									.readPlayBackXML(inStream);
							List<LiveBackChannel> playbackCloumnList = rootColumn
									.getLowerColumn();

							// A null or empty child list is dropped silently, so the listener is
							// called only with at least one channel.
							if (playbackCloumnList != null
									&& playbackCloumnList.size() > 0) {
								if (getPlayBackChannelListener != null) {
									getPlayBackChannelListener
											.onGetPlayBackCloumnSuccess(playbackCloumnList);
								}
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> Params = new HashMap<String, String>();
				Params.put("username", application.loginInfo.getUserName());
				Params.put("key", application.authorizedKey);
				return Params;
			}
		};
		VolleyQueue.getRequestQueue().add(playBackCloumnReq);
	}

	/**
	 * Empty, so a network failure leaves the listener uncalled.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
	}
}
