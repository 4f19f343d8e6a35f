/*
 * Fetches payment details from /memberdetaile for the logged-in user and hands the parsed
 * PayDatils to one success listener. Its key is recomputed from ENCRYPTED_STRING and the login
 * token, which gives the same value as application.authorizedKey, so application.loginInfo must
 * have been set by a login first. The reply is parsed from UTF-8 bytes by PayDatilsParser.
 */
package com.drarilin.lib.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.PayDatils;
import com.drarilin.lib.parser.PayDatilsParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PayDetailsRequest implements Response.ErrorListener {
	/**
	 * Only success is reported: a null parse result or any exception calls no listener method.
	 */
	public interface OnGetPayDetailsListener {
		void onGetPayDetailsSuccess(PayDatils payDatils);
	}
	
	private OnGetPayDetailsListener onGetPayDetailsListener;
	private ForceApplication application = ForceApplication.getApplication();
	
	/**
	 * Must be called before startRequest, since the response handler reads the listener when the
	 * reply arrives.
	 */
	public void setOnPayDetailsListener(OnGetPayDetailsListener listener){
		this.onGetPayDetailsListener = listener;
	}

	public void startRequest() {
		
		// An empty shared SERVER_PATH is filled from the cms_url preference before the URL is
		// built.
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
		
		String payDetailsUrl = ForceConstant.SERVER_PATH  + "/memberdetaile";
		
	CNRequest payDetailsReq = new CNRequest(Request.Method.POST, payDetailsUrl,
	new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// The raw body is printed on every reply, not only in debug builds.
			System.out.println(response);
			
			try {				
				InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
				PayDatilsParser parser = new PayDatilsParser();
				PayDatils payDatils = parser.parse(is);
				
				if (payDatils!= null)
					if (onGetPayDetailsListener != null)
						onGetPayDetailsListener.onGetPayDetailsSuccess(payDatils);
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
			// Same derivation as in MemberInfoRequest: a digest of ENCRYPTED_STRING followed by
			// the token.
			params.put("key", ForceApplication.getMD5().getEncryptStr(ForceConstant.ENCRYPTED_STRING + application.loginInfo.getToken()));
	
			return params;
		}

	};
	
	// No priority, retry policy or cache flag is set, so the request keeps whatever CNRequest uses
	// by default.
	VolleyQueue.getRequestQueue().add(payDetailsReq);

	}

	@Override
	public void onErrorResponse(VolleyError error) {
		
	}

}
