/*
 * Fetches a list of ChannelBill entries from the channelguide endpoint for a path suffix given at
 * construction, using a form POST that carries the logged-in user's name and key. The reply is
 * parsed with ChannelBillParser, and the list is handed, together with the suffix, to an optional
 * listener.
 */
package com.drarilin.lib.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.ChannelBill;
import com.drarilin.lib.parser.ChannelBillParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelBillRequest implements Response.ErrorListener {
	
	
	OnGetChannelBillListener getChannelBillListener = null;
	
	ForceApplication application = ForceApplication.getApplication();
	
	String billUrl = new String();


	public ChannelBillRequest(String str)
	{
		// The suffix is echoed back to the listener with the results, so a caller running several
		// of these requests can tell which reply belongs to which.
		this.billUrl = str;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		
	}
	
	public void setOnGetChannelBillListener(OnGetChannelBillListener listener) {
		this.getChannelBillListener = listener;
	}
	
	public interface OnGetChannelBillListener {
		void onGetChannelBillSuccess(List<ChannelBill> billMaps,String billUrl);
	}
	
	public void startRequest(){
		
		// Same fallback as the other requests: an empty SERVER_PATH is replaced, for all later
		// callers, by the "cms_url" preference if that is not blank.
		if (ForceConstant.SERVER_PATH.contentEquals(""))
		{
			if (ForceApplication.debug)	Log.d("EpgCloumnRequest invalid url");
			if (!application.getPreferences().getString("cms_url", "").contentEquals(""))
			{
				ForceConstant.SERVER_PATH = application.getPreferences().getString("cms_url", "");
				if (ForceApplication.debug)	Log.d("Url becacame %s",ForceConstant.SERVER_PATH);
			}
			else
			{
				if (ForceApplication.debug)	Log.d("Also preferences is blank??");
			}
			
		}
		
		// The suffix is appended with no separator, so a billUrl of "/12" gives SERVER_PATH +
		// "/channelguide/12"; the suffix has to supply its own slash or query marker.
		String uri = ForceConstant.SERVER_PATH+"/channelguide"+billUrl;
		
		CNRequest channelBillReq = new CNRequest(Request.Method.POST,
				uri, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						
						try {
							InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
							
							ChannelBillParser parser = new ChannelBillParser();
							List<ChannelBill> billMaps = parser.parse(is);
							
							// The listener receives whatever the parser returns; an exception
							// during parsing skips the call entirely.
							if (getChannelBillListener != null)
							{
								getChannelBillListener.onGetChannelBillSuccess(billMaps,billUrl);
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
				// loginInfo and authorizedKey are read when Volley builds the body, not when
				// startRequest runs, so they must still be set at send time.
				params.put("username", application.loginInfo.getUserName());
				params.put("key", application.authorizedKey);
				
				return params;
			}
		};

		
		// No retry policy, priority or caching flag is set here, so the defaults of CNRequest and
		// Volley apply.
		VolleyQueue.getRequestQueue().add(channelBillReq);
	}

}
