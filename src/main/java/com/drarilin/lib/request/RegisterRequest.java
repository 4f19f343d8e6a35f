/*
 * Registers an account by POSTing the caller's credentials as form fields to the server's
 * "/register" endpoint with Volley, and reports the outcome through OnRegisterListener. The caller
 * constructs it, sets the listener, then calls startRequest, which resolves the base URL, builds a
 * StringRequest whose getParams supplies the fields, and queues it. The reply is parsed into a
 * Root: result "1" is success, any other result string goes to onRegisterFailed, and Volley errors
 * report "999".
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

public class RegisterRequest implements Response.ErrorListener {
	private OnRegisterListener onRegisterListener;
	private String Phone;
	private String Password;
	private String Email;
	ForceApplication application;
	public interface OnRegisterListener {
		public void onRegisterSuccess();
		public void onRegisterFailed(String result);
	}

	/**
	 * Three-field form; Phone is sent only when it is non-null and non-empty.
	 */
	public RegisterRequest(String Phone, String Password, String Email) {
		application = ForceApplication.getApplication();
		this.Phone = Phone;
		this.Password = Password;
		this.Email=Email;
	}

	/**
	 * Leaves Phone null, so getParams omits the "phone" field.
	 */
	public RegisterRequest(String Email, String Password) {
		application = ForceApplication.getApplication();
		this.Email = Email;
		this.Password = Password;
	}
	
	/**
	 * The field is read when the response arrives, so set it before the reply can come back; with
	 * no listener the outcome is not reported.
	 */
	public void setOnRegisterListener(OnRegisterListener listener) {
		onRegisterListener = listener;
	}

	public void startRequest() {
		// SERVER_PATH is a static shared across requests; when empty it is filled from the
		// "cms_url" preference and kept for later calls. If both are empty the URL becomes just
		// "/register".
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
		String url = ForceConstant.SERVER_PATH + "/register";
		// the parameters travel in the request body, so only the endpoint is printed
		if(ForceApplication.debug)
		System.out.println(url);
		StringRequest registerReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if(ForceApplication.debug)
						System.out.println(response);
						try {							
							// UTF-8 is always available in Java, so the first catch is not
							// expected to fire; parser exceptions land in the generic catch and no
							// callback is made.
							InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
							RootParser parser = new RootParser();
							Root root = parser.parse(is);
							if (root != null) {
								System.out.println(root.getResult());
								if (onRegisterListener != null) {
									// Only the exact string "1" counts as success, e.g. a result
									// of "0" is passed unchanged to onRegisterFailed. A null
									// result throws here and is swallowed by the catch below.
									if(root.getResult().equals("1")){
									onRegisterListener.onRegisterSuccess();
									}
									else{
										onRegisterListener.onRegisterFailed(root.getResult());
									}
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
				// The server's username is the email address; when Email is non-null the same
				// value also goes into "email".
				Params.put("username", Email);
				Params.put("mtypeid", ForceConstant.MEMBER_TYPE);
				Params.put("pwd",Password);
				Params.put("voip",ForceConstant.VOIP_STATUS);
				Params.put("agentid", ForceConstant.agent_id);
				if(Email!=null)
					Params.put("email",Email);
				if(Phone!=null && !Phone.contentEquals(""))
					Params.put("phone",Phone);					
					return Params;
			}
		};

		registerReq.setPriority(Request.Priority.IMMEDIATE);
		// 30 s initial timeout, up to 5 retries, backoff multiplier 1.0.
		registerReq.setRetryPolicy(new DefaultRetryPolicy(
				30000, 5,
				1.0F));
		// With caching off, every call reaches the server.
		registerReq.setShouldCache(false);
		VolleyQueue.getRequestQueue().add(registerReq);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Every Volley failure, whether a timeout, no connection or an HTTP error, reports the
		// fixed code "999" instead of a server result.
		if (onRegisterListener != null)
			onRegisterListener.onRegisterFailed("999");
	}
}
