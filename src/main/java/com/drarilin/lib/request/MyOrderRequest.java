/*
 * Loads the user's order list from /myorder and passes it to a single success listener. It sends
 * the user name with the precomputed application.authorizedKey, so a LoginRequest must have
 * succeeded first. The reply is parsed from UTF-8 bytes by MyOrderParser.
 */
package com.drarilin.lib.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Order;
import com.drarilin.lib.parser.MyOrderParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyOrderRequest implements Response.ErrorListener {

	/**
	 * Only success is reported: a null list or any exception during parsing reaches no listener
	 * method and is only printed.
	 */
	public interface OnGetMyOrderListener {
		void onGetMyOrderSuccess(List<Order> orderList);
	}

	ForceApplication application = ForceApplication.getApplication();

	private OnGetMyOrderListener onGetMyOrderListener;

	public void setOnGetMyOrderListener(OnGetMyOrderListener listener) {
		this.onGetMyOrderListener = listener;
	}

	public void startRequest() {
		
		if (ForceConstant.SERVER_PATH.contentEquals("")){
			if(ForceApplication.debug)
				Log.d("EpgCloumnRequest invalid url");
			if(!ForceApplication.getPreferences().getString("cms_url", "").contentEquals("")){
				ForceConstant.SERVER_PATH = ForceApplication.getPreferences().getString("cms_url", "");
				if(ForceApplication.debug)
					Log.d("Url becacame %s",ForceConstant.SERVER_PATH);
			}
			else{
				if(ForceApplication.debug)
					Log.d("Also preferences is blank??");
			}
		}
		
		// The base comes from the shared SERVER_PATH, refilled from the cms_url preference when it
		// is empty.
		String myOrderUrl = ForceConstant.SERVER_PATH  + "/myorder";

		CNRequest myOrderUrlReq = new CNRequest(Request.Method.POST, myOrderUrl,
		new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {				
				try {
					InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
					MyOrderParser parser = new MyOrderParser();

					List<Order> orderList = parser.parse(is);
					if (orderList != null )
						if (onGetMyOrderListener != null)
							onGetMyOrderListener.onGetMyOrderSuccess(orderList);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();				
				}catch (Exception e1){
					e1.printStackTrace();
				}
					
				}
			}, this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", application.loginInfo.getUserName());
				// Sent as stored rather than recomputed; it equals the key that MemberInfoRequest
				// and PayDetailsRequest derive from the token.
				params.put("key", application.authorizedKey);

				return params;
			}
		};
		// No caching, so every call reaches the server; no priority or retry policy is set here.
		myOrderUrlReq.setShouldCache(false);
		VolleyQueue.getRequestQueue().add(myOrderUrlReq);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}
}
