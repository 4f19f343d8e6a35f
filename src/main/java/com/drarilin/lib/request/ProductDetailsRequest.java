/*
 * Requests the details of one product and reports either a parsed ProductDetails or a failure
 * code. The constructor's product id is sent with the user name and authorized key as POST fields
 * to "/productcontent" under the shared server path, with Volley caching turned off. A reply that
 * ProductDetailsParser turns into an object goes to onGetProductDetailsSuccess, and a Volley error
 * goes to onGetProductDetailsFailed. A reply that parses to null or throws produces neither
 * callback.
 */
package com.drarilin.lib.request;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.ProductDetails;
import com.drarilin.lib.parser.ProductDetailsParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ProductDetailsRequest implements Response.ErrorListener {

	ForceApplication application = ForceApplication.getApplication();

	private OnGetProductDetailsListener onGetProductDetailsListener;

	private String productId;

	public interface OnGetProductDetailsListener {
		public void onGetProductDetailsSuccess(ProductDetails productDetails);

		public void onGetProductDetailsFailed(int errorCode);
	}

	public ProductDetailsRequest(String productId) {
		super();
		this.productId = productId;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (ForceApplication.debug && error != null) {
			error.printStackTrace();
		}
		if (onGetProductDetailsListener != null) {
			onGetProductDetailsListener.onGetProductDetailsFailed(666);
		}

	}

	public void setOnGetProductDetailsListener(OnGetProductDetailsListener onGetProductDetailsListener) {
		this.onGetProductDetailsListener = onGetProductDetailsListener;
	}

	public void startRequest() {
		// Resolves an empty static server path from the cms_url preference, a change every later
		// request sees.
		if (ForceConstant.SERVER_PATH.contentEquals("")) {
			if (ForceApplication.debug)
				Log.d("EpgCloumnRequest invalid url");
			if (!application.getPreferences().getString("cms_url", "").contentEquals("")) {
				ForceConstant.SERVER_PATH = application.getPreferences().getString("cms_url", "");
				if (ForceApplication.debug)
					Log.d("Url becacame %s", new Object[] { ForceConstant.SERVER_PATH });
			} else {
				if (ForceApplication.debug)
					Log.d("Also preferences is blank??");
			}
		}
		String ProductDetailsUrl = ForceConstant.SERVER_PATH + "/productcontent";

		// the authorization key is masked so it never reaches the log
		if (ForceApplication.debug)
			System.out.println(ProductDetailsUrl + "?username=" + application.loginInfo.getUserName() + "&key=" + "***" + "&productid=" + productId);

		CNRequest ProductDetailsUrlReq = new CNRequest(Method.POST, ProductDetailsUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				System.out.println(response);
				try {
					InputStream inStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
					ProductDetailsParser parser = new ProductDetailsParser();
					ProductDetails productDetails = parser.parse(inStream);
					// A null parse result is treated as no answer: neither the success nor the
					// failure callback runs.
					if (productDetails != null) {
						if (onGetProductDetailsListener != null) {
							onGetProductDetailsListener.onGetProductDetailsSuccess(productDetails);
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
				// The productid field carries the constructor's value, so one instance always asks
				// for the same product.
				Map<String, String> Params = new HashMap<String, String>();
				Params.put("username", application.loginInfo.getUserName());
				Params.put("key", application.authorizedKey);
				Params.put("productid", productId);
				return Params;
			}
		};
		// Disables Volley's response cache for this request, so each call goes to the server
		// rather than reusing a stored reply.
		ProductDetailsUrlReq.setShouldCache(false);

		VolleyQueue.getRequestQueue().add(ProductDetailsUrlReq);
	}
}
