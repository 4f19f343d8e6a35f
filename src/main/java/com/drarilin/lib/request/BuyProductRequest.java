/*
 * Buys a product for the logged-in user, with optional device identifiers. Each longer constructor
 * adds one more of imei, mac and eth_mac. startRequest queues a non-cached form POST to
 * "/buyproduct". OnBuyProductListener gets at most one callback: either the parsed Root result, or
 * "999" when Volley reports an error.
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
import com.drarilin.lib.parser.RechargeParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BuyProductRequest implements Response.ErrorListener {

	private String productId;
	private String infoId;
	private String imei;
	private String mac;
	private String eth_mac;
	
	ForceApplication application;

	private OnBuyProductListener onBuyProductListener;

	/**
	 * Only the product and info ids are set; imei, mac and eth_mac stay null and are left out of
	 * the request.
	 */
	public BuyProductRequest(String productId, String infoId) {
		application = ForceApplication.getApplication();
		this.productId = productId;
		this.infoId = infoId;

	}
	public BuyProductRequest(String productId, String infoId, String imei) {
		application = ForceApplication.getApplication();
		this.productId = productId;
		this.infoId = infoId;
		this.imei = imei;
	}
	public BuyProductRequest(String productId, String infoId, String imei,
			String mac) {
		application = ForceApplication.getApplication();
		this.productId = productId;
		this.infoId = infoId;
		this.imei = imei;
		this.mac = mac;
	}
	public BuyProductRequest(String productId, String infoId, String imei,
			String mac, String eth_mac) {
		application = ForceApplication.getApplication();
		this.productId = productId;
		this.infoId = infoId;
		this.imei = imei;
		this.mac = mac;
		this.eth_mac = eth_mac;
	}
	public void setOnBuyProductListener(OnBuyProductListener listener) {
		onBuyProductListener = listener;
	}

	/**
	 * If the shared SERVER_PATH is empty, it is filled from the saved "cms_url" preference, so
	 * every later request reuses that base path.
	 */
	public void startRequest() {
		if (ForceConstant.SERVER_PATH.contentEquals("")) {
			if (application.debug)
				Log.d("EpgCloumnRequest invalid url");
			if (!application.getPreferences()
					.getString("cms_url", "")
					.contentEquals("")) {
				ForceConstant.SERVER_PATH = application.getPreferences()
						.getString("cms_url", "");
				if (application.debug)
					Log.d("Url becacame %s", ForceConstant.SERVER_PATH);
			} else if (application.debug)
				Log.d("Also preferences is blank??");
		}
		String uri = ForceConstant.SERVER_PATH + "/buyproduct";
		CNRequest buyProductReq = new CNRequest(Request.Method.POST, uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String resault) {
						try {
							InputStream is = new ByteArrayInputStream(
									resault.getBytes("UTF-8"));
							RechargeParser parser = new RechargeParser();
							Root buyResault = parser.parse(is);
							// Nothing is reported when the Root is null or parsing throws; the
							// exceptions are only printed.
							if (buyResault != null
									&& onBuyProductListener != null) {
								onBuyProductListener
										.onBuyProductSuccess(buyResault
												.getResult());

							}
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
				map.put("productid", productId);
				map.put("infoid", infoId);
				map.put("username", application.loginInfo.getUserName());
				if (imei != null)
					map.put("imei", imei);
				if (mac != null)
					map.put("mac", mac);
				if (eth_mac != null)
					map.put("eth_mac", eth_mac);
				map.put("key", application.authorizedKey);
				
				return map;
			}
		};
		
		// One retry after a 20000 ms timeout; DefaultRetryPolicy's backoff gives the retry 20000 +
		// 20000 × 1.0 = 40000 ms. Caching is off, so the purchase response is not stored.
		buyProductReq.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
		buyProductReq.setShouldCache(false);
		VolleyQueue.getRequestQueue().add(buyProductReq);
	}

	@Override
	public void onErrorResponse(VolleyError arg0) {
		// Errors are reported to the listener as result code "999"
		if (onBuyProductListener != null)
			onBuyProductListener.onBuyProductSuccess("999");
	}

	public interface OnBuyProductListener {
		 /**
		  * Receives either the server's result string from Root.getResult() or "999" from
		  * onErrorResponse, so callers tell them apart by value.
		  */
		 void onBuyProductSuccess(String s);
	}

}
