/*
 * Fetches the logged-in member's profile from /member and hands the parsed MemberInfo to one
 * listener. getParams reads the user name and token from application.loginInfo, so this request
 * must start only after a login has stored it, as LoginRequest does for non-guest users. The reply
 * is parsed from its UTF-8 bytes by MemberParser, and results and failures leave only through
 * OnGetMemberInfoListener.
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
import com.drarilin.lib.entity.MemberInfo;
import com.drarilin.lib.parser.MemberParser;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MemberInfoRequest implements Response.ErrorListener{
	/**
	 * Failure codes are 999 for an encoding error, 998 for any other parsing exception and 66 for
	 * a network error.
	 */
	public interface OnGetMemberInfoListener {
		void onGetMemberInfoSuccess(MemberInfo member);
		void onGetMemberInfoFailed(int result);
	}
	
	private OnGetMemberInfoListener onGetMemberInfoListener;
	private ForceApplication application = ForceApplication.getApplication();	
	
	public void setOnGetMemberInfoListener(OnGetMemberInfoListener listener){
		this.onGetMemberInfoListener = listener;
	}
	

	public void startRequest() {
		// Same fallback as the other requests: an empty shared SERVER_PATH is filled from the
		// cms_url preference.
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
		
		String memberUrl = ForceConstant.SERVER_PATH  + "/member";
		
	StringRequest memberReq = new StringRequest(Request.Method.POST, memberUrl,
	new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			if(ForceApplication.debug)
				System.out.println(" member respose" + response);
			
			try {				
				InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
				MemberParser parser = new MemberParser();
				MemberInfo member = parser.parse(is);	
				
				// Only a non-null MemberInfo is reported; a null parse result calls neither
				// listener method.
				if (member != null)
					if (onGetMemberInfoListener != null)
						onGetMemberInfoListener.onGetMemberInfoSuccess(member);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				if (onGetMemberInfoListener != null)
					onGetMemberInfoListener.onGetMemberInfoFailed(999);
			} catch (Exception e1){
				e1.printStackTrace();
				if (onGetMemberInfoListener != null)
					onGetMemberInfoListener.onGetMemberInfoFailed(998);
			}
				
		}
		
				}, this) {
		
		@Override
		protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", application.loginInfo.getUserName());
			// Computed the same way as application.authorizedKey, from ENCRYPTED_STRING followed
			// by the login token.
			params.put("key", ForceApplication.getMD5().getEncryptStr(ForceConstant.ENCRYPTED_STRING + application.loginInfo.getToken()));
	
			return params;
		}

		
	
	};
	// IMMEDIATE priority, a 30-second timeout with up to 5 retries, and no caching, the same as
	// the login request that starts this one.
	memberReq.setPriority(Request.Priority.IMMEDIATE);

	memberReq.setRetryPolicy(new DefaultRetryPolicy(30000,5,1.0f));

	memberReq.setShouldCache(false);

	VolleyQueue.getRequestQueue().add(memberReq);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		if (onGetMemberInfoListener != null)
			onGetMemberInfoListener.onGetMemberInfoFailed(66);
	}
}
