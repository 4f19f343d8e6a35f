/*
 * Binds a device, identified by the MAC string given to the constructor, to the logged-in account.
 * startRequest queues a form POST to "/binddevice". The response is parsed with RechargeParser,
 * and the Root's result string goes to OnBundMacListener.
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

public class BundMacRequest implements Response.ErrorListener {
	String mac;
	ForceApplication application;
	OnBundMacListener onBundMacListener = null;
	public BundMacRequest(String mac) {
		this.mac = mac;
		application = ForceApplication.getApplication();
	}
	public void setOnBundMacListener(OnBundMacListener onBundMac)
	{
		this.onBundMacListener = onBundMac;
	}
	/**
	 * Falls back to the saved "cms_url" preference when the shared SERVER_PATH is empty, and
	 * stores it there for later requests.
	 */
	public void startRequest() {
		if (ForceConstant.SERVER_PATH.contentEquals(""))
		{
			if (application.debug) Log.d("EpgCloumnRequest invalid url");
			if (!application.getPreferences().getString("cms_url", "").contentEquals(""))
			{
				ForceConstant.SERVER_PATH = application.getPreferences().getString("cms_url", "");
				if (application.debug) Log.d("Url becacame %s",ForceConstant.SERVER_PATH);
			}
			else if (application.debug) Log.d("Also preferences is blank??");
		}
		String uri = ForceConstant.SERVER_PATH + "/binddevice";
		CNRequest bindReq = new CNRequest(Request.Method.POST, uri,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						try {
							InputStream is = new ByteArrayInputStream(
									result.getBytes("UTF-8"));
							RechargeParser  parser = new RechargeParser();
							Root  mRoot = parser.parse(is);
							// The listener only hears of a parsed, non-null Root; parse exceptions
							// are printed and no callback is made.
							if (mRoot != null && onBundMacListener != null)
							{
								onBundMacListener.onBundMacSuccess(mRoot.getResult());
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
				map.put("username", application.loginInfo.getUserName());
				map.put("key", application.authorizedKey);
				map.put("mac", mac);
				map.put("sn", mac);
				map.put("batchid", ForceConstant.DEVICE_BATCH);
				return map;
			}
		};
		VolleyQueue.getRequestQueue().add(bindReq);
	}

	public interface OnBundMacListener {
		 /**
		  * Receives Root.getResult() from the bind response, whatever string the server put there.
		  */
		 void onBundMacSuccess(String macId);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}
}
