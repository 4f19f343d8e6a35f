/*
 * Loads the playback programme details for one channel and returns them together with the channel
 * path that asked for them. The constructor stores a path suffix, and startRequest resolves the
 * shared server path and appends "/playbackdoc" and that suffix. It then queues a POST with the
 * user name and key. PlayBackChannelParser turns the XML reply into a list of LiveBackDetails,
 * which goes to the listener with the suffix, so a caller running several requests can tell the
 * replies apart.
 */
package com.drarilin.lib.request;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.LiveBackDetails;
import com.drarilin.lib.parser.PlayBackChannelParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayBackDetailsRequest implements Response.ErrorListener {

	OnGetPlayBackDetailsListener getPlayBackDetailsListener = null;

	ForceApplication application = ForceApplication.getApplication();

	/**
	 * Appended directly after "/playbackdoc" with no separator added: a value of "/12" yields
	 * SERVER_PATH + "/playbackdoc/12", so any slash must be part of the value.
	 */
	String playBackChannelUrl;

	public static interface OnGetPlayBackDetailsListener {
		public void onGetPlayBackDetailsSuccess(
				List<LiveBackDetails> playBackDetails, String url);
	}

	public PlayBackDetailsRequest(String playBackChannelUrl) {
		this.playBackChannelUrl = playBackChannelUrl;
	}

	public void setOnGetPlayBackDetailsListener(
			OnGetPlayBackDetailsListener getPlayBackDetailsListener) {
		this.getPlayBackDetailsListener = getPlayBackDetailsListener;
	}

	public void startRequest() {
		// Same fallback as the other request classes: an empty static path is filled from the
		// cms_url preference before the URL is built.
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
		String uri = ForceConstant.SERVER_PATH + "/playbackdoc"
				+ playBackChannelUrl;
		CNRequest playBackChannelReq = new CNRequest(Method.POST, uri,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						try {
							InputStream inStream = new ByteArrayInputStream(
									result.getBytes("UTF-8"));
							PlayBackChannelParser parser = new PlayBackChannelParser();
							List<LiveBackDetails> playBackDetailsList = parser
									.parse(inStream);
							// Unlike the channel request, the parsed list is forwarded without a
							// null or size check.
							if (getPlayBackDetailsListener != null) {
								getPlayBackDetailsListener
										.onGetPlayBackDetailsSuccess(
												playBackDetailsList,
												playBackChannelUrl);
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
		VolleyQueue.getRequestQueue().add(playBackChannelReq);
	}

	/**
	 * Empty, so network failures leave the listener uncalled.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
	}
}
