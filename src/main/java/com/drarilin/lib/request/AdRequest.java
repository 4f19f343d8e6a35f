/*
 * Fetches the ad list from the server and delivers it through a callback. startRequest resolves
 * the server base path and queues a form POST to "/ad" with the username and authorized key. The
 * response listener parses the body with AdParser and passes the resulting list to the
 * OnGetAdListener. The listener field is read only when the response arrives, so setting it after
 * startRequest still works if it happens first.
 */
package com.drarilin.lib.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Ad;
import com.drarilin.lib.parser.AdParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest implements Response.ErrorListener {

	ForceApplication application;
	private OnGetAdListener onGetAdListener;


	public AdRequest() {
		application = ForceApplication.getApplication();

	}
	public void setOnAdListener(OnGetAdListener listener)
	{
		onGetAdListener = listener;
	}
	/**
	 * If the shared static SERVER_PATH is empty, the saved "cms_url" preference is copied into it,
	 * so this request and every later one use that base. When the preference is empty too,
	 * SERVER_PATH stays empty.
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
		
		String uri = ForceConstant.SERVER_PATH + "/ad";

		CNRequest adReq = new CNRequest(Request.Method.POST, uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						InputStream is;
						// The body string is turned back into UTF-8 bytes because AdParser reads
						// from an InputStream.
						try {
							is = new ByteArrayInputStream(
									result.getBytes("UTF-8"));
							AdParser parser = new AdParser();
							List<Ad> adList = parser.parse(is);
							// A null list or an unset listener means no callback; exceptions from
							// parsing are only printed below.
							if(adList != null && onGetAdListener != null)
								onGetAdListener.onGetAdSuccess(adList);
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
				return map;
			}
		};
		VolleyQueue.getRequestQueue().add(adReq);

	}

	public interface OnGetAdListener
	{
		 void onGetAdSuccess(List<Ad> adList);
		
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		
	}
}
