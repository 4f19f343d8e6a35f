/*
 * Loads the products owned by the logged-in user from /myproduct and reports either the list or a
 * numeric failure code. When the product parser returns null, the same reply is parsed again as a
 * Root result so the server's own code can be passed on. Requests carry the user name and
 * application.authorizedKey, so a successful login must come first.
 */
package com.drarilin.lib.request;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Product;
import com.drarilin.lib.entity.Root;
import com.drarilin.lib.parser.MyProductParser;
import com.drarilin.lib.parser.RootParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProductRequest implements Response.ErrorListener {
	public interface OnGetMyProductListener {
		void onGetMyProductSuccess(List<Product> products);
		/**
		 * Codes are the server's Root result, 997 for a network error or a reply neither parser
		 * understands, 998 for other exceptions and 999 for an encoding error.
		 */
		void onGetMyProductFailed(int result);
	}
	
	private OnGetMyProductListener onGetMyProductListener;
	ForceApplication application = ForceApplication.getApplication();

	@Override
	public void onErrorResponse(VolleyError error) {
		// The stack trace is printed only in debug builds; the listener is told 997 either way.
		if (ForceApplication.debug)
			if (error != null){
				error.printStackTrace();
			}
		if (onGetMyProductListener != null)
			onGetMyProductListener.onGetMyProductFailed(997);			
	}
	
	public void setOnGetMyProductListener(OnGetMyProductListener listener){
		this.onGetMyProductListener = listener;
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
		
		String myProductUrl = ForceConstant.SERVER_PATH
				+ "/myproduct";

		CNRequest myProductUrlReq = new CNRequest(Request.Method.POST, myProductUrl,
		new Response.Listener<String>() {
			@Override							
			public void onResponse(String response) {
				if (ForceApplication.debug)
					android.util.Log.d("MY PRODUCTS","Product response " + response);								
				try {									    		
					// A ByteArrayInputStream is used so the same bytes can be rewound and parsed a
					// second time below.
					InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
					MyProductParser parser = new MyProductParser();					
					List<Product> products = parser.parse(is);							    
					if (products != null ) {
						if (onGetMyProductListener != null)
							onGetMyProductListener.onGetMyProductSuccess(products);
						}
					else {
						if (ForceApplication.debug)
							android.util.Log.d("MY PRODUCTS","Product is null");
						RootParser rparser = new RootParser();					
						// Rewinds to the start, since the first parser has consumed the stream;
						// ByteArrayInputStream's mark defaults to position 0.
						is.reset();
						Root root = rparser.parse(is);
						if (root != null) {
							if (ForceApplication.debug)
								android.util.Log.d("MY PRODUCTS","root answer is" + root.getResult());
							if (onGetMyProductListener != null)
								onGetMyProductListener.onGetMyProductFailed(Integer.valueOf(root.getResult()));
						}else{
							if (ForceApplication.debug)
								android.util.Log.d("MY PRODUCTS","root is also NULL is");
							if (onGetMyProductListener != null)
							onGetMyProductListener.onGetMyProductFailed(997);
						}					
					}

				} catch (UnsupportedEncodingException e) {
					if (onGetMyProductListener != null)
						onGetMyProductListener.onGetMyProductFailed(999);
					e.printStackTrace();
				} catch (Exception e1) {
					if (onGetMyProductListener != null)
						onGetMyProductListener.onGetMyProductFailed(998);
					e1.printStackTrace();
				}
				}
			}, this) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("username", application.loginInfo.getUserName());
				params.put("key", application.authorizedKey);

				return params;
			}
		};
		if(ForceApplication.debug)
			android.util.Log.d("MY PRODUCTS","Product request " + myProductUrlReq.toString());	
		// Unlike the login request, no priority, retry policy or cache flag is set here.
		VolleyQueue.getRequestQueue().add(myProductUrlReq);
	}

	
}
