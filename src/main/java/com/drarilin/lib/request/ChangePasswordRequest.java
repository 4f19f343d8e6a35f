/*
 * Sends a password change for one user as a form POST to the updatepassword endpoint on the shared
 * server path, and forwards the server's result text to an optional listener. The user name and
 * both passwords are fixed at construction. The listener is read only when the response arrives,
 * so it can be set at any point before then. startRequest first resolves the base URL, then builds
 * a CNRequest whose getParams supplies the three values, and queues it; the reply is parsed into a
 * Root whose result string goes to the listener.
 */
package com.drarilin.lib.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Root;
import com.drarilin.lib.parser.RootParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ChangePasswordRequest implements Response.ErrorListener {
	private String username,oldPwd,newPwd;
	private OnChangePasswordListener onChangePasswordListener;
	ForceApplication application = ForceApplication.getApplication();
	
	
	public ChangePasswordRequest(String username,String oldPwd,String newPwd){
		this.username = username;
		this.oldPwd = oldPwd;
		this.newPwd = newPwd;
	}
	
	public interface OnChangePasswordListener{
		void onChangePasswordSuccess(String msg);
	}

	
	@Override
	public void onErrorResponse(VolleyError error) {
		
	}
	
	public void setChangePasswordListener(OnChangePasswordListener listener) {
		this.onChangePasswordListener = listener;
	}

	public void startRequest(){
		// An empty shared SERVER_PATH is filled from the stored "cms_url" preference. Because the
		// assignment is to the static field, every later request reuses that value. If the
		// preference is blank too, the path stays empty and the request is built as
		// "/updatepassword" alone.
		if (ForceConstant.SERVER_PATH.contentEquals("")){
			if (ForceApplication.debug)	Log.d("EpgCloumnRequest invalid url");
			if (!application.getPreferences().getString("cms_url", "").contentEquals("")){
				ForceConstant.SERVER_PATH = application.getPreferences().getString("cms_url", "");
				if (ForceApplication.debug)	Log.d("Url becacame %s",ForceConstant.SERVER_PATH);
			}else{
				if (ForceApplication.debug)	Log.d("Also preferences is blank??");
			}
			
		}
		String uri = ForceConstant.SERVER_PATH + "/updatepassword";
		CNRequest changePasswordReq = new CNRequest(Request.Method.POST,uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						System.out.println(result);
						try {
							// The reply text is turned back into UTF-8 bytes so RootParser can
							// read it as a stream. A null Root, or any exception while parsing,
							// ends the callback without notifying the listener.
							InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
							RootParser parser = new RootParser();
							Root root = parser.parse(is);
							if (root !=null){
								if(onChangePasswordListener!=null){
									onChangePasswordListener.onChangePasswordSuccess(root.getResult());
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
				Map<String, String> params = new HashMap<String, String>();
				// Volley calls getParams when it builds the POST body, so these fields are read at
				// send time rather than when startRequest runs.
				params.put("username", username);
				params.put("oldpwd", oldPwd);
				params.put("newpwd", newPwd);
				return params;
			}
		};
				
		// 20 s timeout, one retry and multiplier 1.0: at most two attempts, the retry waiting 40 s.
		changePasswordReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		// Caching is off, so every call reaches the server.
		changePasswordReq.setShouldCache(false);
		VolleyQueue.getRequestQueue().add(changePasswordReq);
	}
	

}
