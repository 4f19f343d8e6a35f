/*
 * Fetches the product list and reports it, or a failure code, to an optional listener.
 * startRequest settles the shared server path, then queues an uncached POST to "/product" with the
 * user name, a fixed type of "1" and the authorized key. ProductListParser parses the reply, and a
 * non-null list reaches onGetProductSuccess. Volley errors call onGetProductFailed with 666. A
 * null list or a parse exception ends without any callback.
 */
package com.drarilin.lib.request;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Product;
import com.drarilin.lib.parser.ProductListParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductRequest implements Response.ErrorListener {

	ForceApplication application = ForceApplication.getApplication();

	private OnGetProductListener onGetProductListener;

	public interface OnGetProductListener {
		public void onGetProductSuccess(List<Product> productList);

		public void onGetProductFailed(int errorCode);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (ForceApplication.debug && error != null) {
			error.printStackTrace();
		}
		if (onGetProductListener != null) {
			onGetProductListener.onGetProductFailed(666);
		}
	}

	public void setOnGetProductListener(OnGetProductListener onGetProductListener) {
		this.onGetProductListener = onGetProductListener;
	}

	public void startRequest() {
		// An empty static path is taken from the cms_url preference; if that is empty too, the
		// request goes to the bare "/product".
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
		String ProductUrl = ForceConstant.SERVER_PATH + "/product";
		CNRequest ProductUrlReq = new CNRequest(Method.POST, ProductUrl, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					InputStream inStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
					ProductListParser parser = new ProductListParser();
					List<Product> ProductList = parser.parse(inStream);
					// An empty but non-null list still counts as success.
					if (ProductList != null) {
						if (onGetProductListener != null) {
							onGetProductListener.onGetProductSuccess(ProductList);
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
				Params.put("username", application.loginInfo.getUserName());
				// type is always sent as "1"; no other value is produced here.
				Params.put("type", "1");
				Params.put("key", application.authorizedKey);
				return Params;
			}
		};
		ProductUrlReq.setShouldCache(false);

		VolleyQueue.getRequestQueue().add(ProductUrlReq);
	}
}
