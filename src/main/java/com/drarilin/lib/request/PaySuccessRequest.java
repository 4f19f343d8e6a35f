/*
 * Posts an order-success notice to the shared server path plus "/ordersuccess" and passes the
 * parsed result text to an optional listener. The caller builds it with a result string, may set
 * the listener, then calls startRequest. startRequest resolves the static server path and queues
 * an XMLPostRequest on the common Volley queue. Its response callback parses the XML reply with
 * RootParser.
 */
package com.drarilin.lib.request;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Root;
import com.drarilin.lib.parser.RootParser;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.XMLPostRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class PaySuccessRequest implements Response.ErrorListener {

	private OnOrderSuccessListener onOrderSuccessListener;

	/**
	 * Handed unchanged as the last argument of the XMLPostRequest constructor.
	 */
	private String result = "";

	ForceApplication application = ForceApplication.getApplication();

	public interface OnOrderSuccessListener {
		public void onOrderSuccess(String result);
	}

	public PaySuccessRequest(String result) {
		super();
		this.result = result;
	}

	/**
	 * Left empty, so a failed post never reaches the listener.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
	}

	public void setOrderSuccessListener(OnOrderSuccessListener onOrderSuccessListener) {
		this.onOrderSuccessListener = onOrderSuccessListener;
	}

	public void startRequest() {
		// An empty SERVER_PATH is filled from the stored cms_url preference, and because the field
		// is static every later request reuses it; if both are empty the URL is just
		// "/ordersuccess".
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
		String adUrl = ForceConstant.SERVER_PATH + "/ordersuccess";

		XMLPostRequest adUrlReq = new XMLPostRequest(adUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				System.out.println(response);
				UnsupportedEncodingException encodingException;
				try {
					InputStream inStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
					RootParser parser = new RootParser();
					Root root = parser.parse(inStream);
					// If parse returns null, getResult throws and the generic catch swallows it,
					// so the listener is not called.
					if (onOrderSuccessListener != null) {
						onOrderSuccessListener.onOrderSuccess(root.getResult());
					}
				} catch (UnsupportedEncodingException caught) {
					encodingException = caught;
					encodingException.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, this, result);
		VolleyQueue.getRequestQueue().add(adUrlReq);
	}
}
