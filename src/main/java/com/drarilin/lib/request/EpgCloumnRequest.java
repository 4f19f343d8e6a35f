/*
 * Downloads an EpgColumn named by epgName from the epg endpoint using a form POST that carries the
 * name plus the user's name and key, sent at immediate priority without caching. The raw reply is
 * saved as a file named epgName under ForceConstant.XML_dir on the SD card. The same bytes are
 * then parsed with SaxPersonService, and the root column is passed to an optional listener.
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
import com.drarilin.lib.entity.EpgColumn;
import com.drarilin.lib.parser.SaxPersonService;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.Tools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class EpgCloumnRequest implements Response.ErrorListener{
	OnGetEpgCloumnListener getEpgCloumnListener = null;
	ForceApplication application =ForceApplication.getApplication();
	public String epgName;

	public EpgCloumnRequest(String epgName) {
		this.epgName = epgName;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		if (ForceApplication.debug) Log.d("EPGREQ", "Error" + error.toString());
	}
	
	public void setOnGetEpgCloumnListener(OnGetEpgCloumnListener listener) {
		this.getEpgCloumnListener = listener;
	}

	public interface OnGetEpgCloumnListener {
		void onGetEpgCloumnSuccess(EpgColumn rootCloumn);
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
		
		String epgCloumnUrl = ForceConstant.SERVER_PATH + "/epg";
		
		if (ForceApplication.debug) Log.d("EpgCloumnRequest %s", "Requesting" + epgName);
		
		CNRequest epgCloumnReq = new CNRequest(Request.Method.POST,
				epgCloumnUrl, new Response.Listener<String>() {
					@Override
					public void onResponse(final String result) {
						if (result !=null){
							// Prepares the SD card before the write below.
							Tools.initSdcard();
						}
						try {
							InputStream is = new ByteArrayInputStream(result.getBytes("UTF-8"));
							Tools.write2SDFromInput(ForceConstant.XML_dir, epgName, is);
							// ByteArrayInputStream.reset returns to its mark, which is position 0
							// because none was set, so the parser reads the full reply again
							// whatever the write consumed.
							is.reset();
							// If parsing throws, the listener is not called and the message is
							// logged in debug builds; the file has already been written by then.
							EpgColumn rootCloumn = SaxPersonService.readColumnXML(is);
							if (getEpgCloumnListener != null) {
								getEpgCloumnListener.onGetEpgCloumnSuccess(rootCloumn);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (Exception e) {
							if (ForceApplication.debug) Log.d("ERROR 1","err1 - "+e.getMessage());
							e.printStackTrace();
						}
					}
				}, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// The same epgName is both sent to the server and used as the saved file's name.
				params.put("epgname", epgName);
				params.put("username", application.loginInfo.getUserName());
				params.put("key", application.authorizedKey);
				return params;
			}
		};
		
		epgCloumnReq.setPriority(Request.Priority.IMMEDIATE);
		// Allows up to six attempts; the 30 s timeout doubles before each retry.
		epgCloumnReq.setRetryPolicy(new DefaultRetryPolicy(30000, 5, 1.0f));
		epgCloumnReq.setShouldCache(false);
		VolleyQueue.getRequestQueue().add(epgCloumnReq);
		
	}
}
