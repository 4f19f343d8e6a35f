/*
 * Buys a channel for the logged-in user. The constructor stores column, channel and VOD ids, and
 * startRequest queues a form POST to "/buychannel" with them plus the username and authorized key.
 * The parsed Root result is passed to OnBuyChannelListener. A failed parse only prints its stack
 * trace, so no callback is made in that case.
 */
package com.drarilin.lib.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Root;
import com.drarilin.lib.parser.RechargeParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BuyChannelRequest implements Response.ErrorListener {

	private String CloumnId;
	private String ChannelId;
	private String VodId;

	ForceApplication application;

	private OnBuyChannelListener onBuyChannelListener;

	/**
	 * Ids are stored unchanged and are only read when getParams runs.
	 */
	public BuyChannelRequest(String CloumnId, String ChannelId,String VodId) {
		application = ForceApplication.getApplication();
		this.CloumnId = CloumnId;
		this.ChannelId = ChannelId;
		this.VodId = VodId;

	}

	public void setOnBuyChannelListener(OnBuyChannelListener listener) {
		onBuyChannelListener = listener;
	}

	/**
	 * When the shared SERVER_PATH is empty, it is filled from the "cms_url" preference and kept
	 * for all later requests; with an empty preference it stays empty.
	 */
	public void startRequest() {
		if (ForceConstant.SERVER_PATH.contentEquals("")) {
			if (application.debug)
				Log.d("EpgCloumnRequest invalid url");
			if (!application.getPreferences()
					.getString("cms_url", "")
					.contentEquals("")) {
				ForceConstant.SERVER_PATH = application.getPreferences()
						.getString("cms_url", "");
				if (application.debug)
					Log.d("Url becacame %s", ForceConstant.SERVER_PATH);
			} else if (application.debug)
				Log.d("Also preferences is blank??");
		}
		String uri = ForceConstant.SERVER_PATH + "/buychannel";
		CNRequest buyChannelReq = new CNRequest(Request.Method.POST, uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String resault) {
						try {
							// UTF-8 bytes of the body feed RechargeParser, which reads an
							// InputStream.
							InputStream is = new ByteArrayInputStream(
									resault.getBytes("UTF-8"));
							RechargeParser parser = new RechargeParser();
							Root buyResault = parser.parse(is);
							if (buyResault != null
									&& onBuyChannelListener != null) {
								onBuyChannelListener
										.onBuyChannelSuccess(buyResault
												.getResult());

							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("columnid", CloumnId);
				map.put("channelid", ChannelId);
				map.put("vodid", VodId);
				map.put("username", application.loginInfo.getUserName());
				map.put("key", application.authorizedKey);
				return map;
			}
		};
		VolleyQueue.getRequestQueue().add(buyChannelReq);
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {

	}

	public interface OnBuyChannelListener {
		 /**
		  * Gets Root.getResult() from the purchase response.
		  */
		 void onBuyChannelSuccess(String s);
	}

}
