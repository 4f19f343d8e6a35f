/*
 * Submits a card value to the "/defray" endpoint and reports an outcome string to an optional
 * listener. The constructor's card, the user name and the authorized key form the POST fields of
 * an uncached request on the shared Volley queue, sent after the static server path has been
 * resolved. RechargeParser reads the reply into a Root, and its result string is forwarded. A
 * missing Root or result becomes "0", and a Volley error becomes "3". A parse exception is only
 * printed, so then no string is delivered.
 */
package com.drarilin.lib.request;

import com.android.volley.Request.Method;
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

public class RechargeRequest implements Response.ErrorListener {

	ForceApplication application = ForceApplication.getApplication();

	public static interface OnRechargeListener {
		public void onGetRechargeInfo(String response);
	}

	private OnRechargeListener rechargeListener;

	String card;

	public RechargeRequest(String card) {
		super();
		this.card = card;
	}

	public void setOnRechargeListener(OnRechargeListener rechargeListener) {
		this.rechargeListener = rechargeListener;
	}

	public void startRequest() {
		// Fallback to the cms_url preference when SERVER_PATH is empty; the new value stays in the
		// static field for all later requests.
		if (ForceConstant.SERVER_PATH.contentEquals("")) {
			if (ForceApplication.debug)
				Log.d("EpgCloumnRequest invalid url");
			if (!application.getPreferences().getString("cms_url", "").contentEquals("")) {
				ForceConstant.SERVER_PATH = application.getPreferences().getString("cms_url", "");
				if (ForceApplication.debug)
					Log.d("Url becacame %s", new Object[] { ForceConstant.SERVER_PATH });
			} else {
				if (ForceApplication.debug)
					Log.d("Also preferences is blank??");
			}
		}
		String rechargeUrl = ForceConstant.SERVER_PATH + "/defray";
		CNRequest rechargeReq = new CNRequest(Method.POST, rechargeUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String resault) {
				UnsupportedEncodingException encodingException;
				try {
					InputStream inStream = new ByteArrayInputStream(resault.getBytes("UTF-8"));
					RechargeParser parser = new RechargeParser();
					Root root = parser.parse(inStream);
					// Both a null Root and a Root with a null result collapse to the same "0"
					// reply, so the listener cannot tell them apart.
					if (root != null) {
						if (rechargeListener != null) {
							if (root.getResult() != null) {
								rechargeListener.onGetRechargeInfo(root.getResult());
							} else {
								rechargeListener.onGetRechargeInfo("0");
							}
						}
					} else {
						if (rechargeListener != null) {
							rechargeListener.onGetRechargeInfo("0");
						}
					}
				} catch (UnsupportedEncodingException caught) {
					encodingException = caught;
					encodingException.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> Params = new HashMap<String, String>();
				Params.put("card", card);
				Params.put("username", application.loginInfo.getUserName());
				Params.put("key", application.authorizedKey);
				return Params;
			}
		};
		// Turns off Volley's cache so each submission goes to the server instead of reusing a
		// stored reply.
		rechargeReq.setShouldCache(false);

		VolleyQueue.getRequestQueue().add(rechargeReq);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (rechargeListener != null) {
			rechargeListener.onGetRechargeInfo("3");
		}
	}
}
