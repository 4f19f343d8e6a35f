/*
 * Posts an email address, together with the logged-in user's name and key, to the server's
 * "/sendpromo" endpoint, and reports the result through OnSendRecomandationListener. startRequest
 * resolves the base URL, builds a non-cached StringRequest whose form fields come from getParams,
 * and queues it. The reply is parsed into a Root whose result "1" signals success; any other
 * result string is passed to the failure callback, and Volley errors pass "999".
 */
package com.drarilin.lib.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Root;
import com.drarilin.lib.parser.RootParser;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class SendRecomandation implements Response.ErrorListener{
	ForceApplication application;
	public interface OnSendRecomandationListener {
		public void onSendRecomandationSuccess();
		public void onSendRecomandationFailed(String result);
	}
	/**
	 * Read when the response arrives; if it is null, outcomes are not reported.
	 */
	private OnSendRecomandationListener onSendRecomandationListener;
	private String Email;
	public SendRecomandation(String Email) {
		this.Email=Email;
		application = ForceApplication.getApplication();
	}		
	public void setOnSendRecomandationListener(OnSendRecomandationListener listener) {
		onSendRecomandationListener = listener;
	}

	public void startRequest() {
		// An empty static SERVER_PATH is filled from the "cms_url" preference and kept for later
		// requests; if that is also empty the request goes to "/sendpromo" with no host.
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
		String url = ForceConstant.SERVER_PATH + "/sendpromo";
		// the parameters travel in the request body, so only the endpoint is printed
		if(ForceApplication.debug)
		System.out.println(url);
		StringRequest recommendReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(ForceApplication.debug)
						System.out.println(response);
						try {							
							InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
							RootParser parser = new RootParser();
							Root root = parser.parse(is);
							if (root != null) {
								System.out.println(root.getResult());
								if (onSendRecomandationListener != null) {
									// Exact match on "1"; a null result throws and is absorbed by
									// the catch below, so no callback is made.
									if(root.getResult().equals("1")){
									onSendRecomandationListener.onSendRecomandationSuccess();
									}
									else{
										onSendRecomandationListener.onSendRecomandationFailed(root.getResult());
									}
								}
							}						
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							// Parser failures are only printed and reach neither callback.
							e.printStackTrace();
						}
					}
				}, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> Params = new HashMap<String, String>();
				// loginInfo and authorizedKey are read when Volley builds the body, so the user
				// must be logged in before the request is sent.
				Params.put("username", application.loginInfo.getUserName());
				Params.put("key", application.authorizedKey);
				Params.put("mtypeid", ForceConstant.MEMBER_TYPE);
				Params.put("agentid", ForceConstant.agent_id);
				// Email is sent exactly as it was passed to the constructor.
				Params.put("email",Email);
					return Params;
			}
		};

		recommendReq.setPriority(Request.Priority.IMMEDIATE);
		// 30 s initial timeout, up to 5 retries, backoff multiplier 1.0; IMMEDIATE priority ranks
		// it ahead of lower-priority queued requests.
		recommendReq.setRetryPolicy(new DefaultRetryPolicy(
				30000, 5,
				1.0F));
		recommendReq.setShouldCache(false);
		VolleyQueue.getRequestQueue().add(recommendReq);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Network and HTTP failures all report the fixed code "999".
		if (onSendRecomandationListener != null)
			onSendRecomandationListener.onSendRecomandationFailed("999");
	}
}
