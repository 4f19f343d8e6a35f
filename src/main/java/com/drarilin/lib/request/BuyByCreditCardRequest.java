/*
 * Sends a credit-card purchase of a product to the server. A constructor captures the card,
 * billing address and product fields, and startRequest queues a non-cached form POST to
 * "/buyproductcc". The outcome reaches OnBuyByCreditCardListener either as the parsed Root result
 * on success, or as an "Error "-prefixed message when parsing fails or Volley reports an error.
 * The key field is derived from the login token at send time rather than taken from the stored
 * authorized key.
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

public class BuyByCreditCardRequest implements Response.ErrorListener {

	private String productID;
	private String productInfoId;
	private String name;
	private String title;
	private String first_name;
	private String last_name;
	private String creditcard;
	private String expire_month;
	private String expire_year;
	private String issue_month;
	private String issue_year;
	private String issue_numer;
	private String cvv;
	private String street;
	private String street2;
	private String city;
	private String country;
	private String state;
	private String zip;
	private String price;
	private String save_data;
	/**
	 * Each constructor sets this to mark which argument set was given: 0 for product ids only, 1
	 * without issue data, 3 with issue month and year, 2 with issue number too.
	 */
	private int type = 0;

	ForceApplication application;

	private OnBuyByCreditCardListener onBuyByCreditCardListener;

	/**
	 * Only the product and info ids are set; all card and address fields, price and save_data stay
	 * null.
	 */
	public BuyByCreditCardRequest(String productID, String productInfoId) {
		application = ForceApplication.getApplication();
		this.productID = productID;
		this.productInfoId = productInfoId;
		type = 0;
	}

	/**
	 * Card without issue data: issue_month, issue_year and issue_numer stay null, so getParams
	 * leaves out issuemonth, issueyear and issuenr. The argument order puts zip before country and
	 * state, unlike the field order.
	 */
	public BuyByCreditCardRequest(String name,
								  String title,
								  String first_name,
								  String last_name,
								  String creditcard,
								  String expire_month,
								  String expire_year,
								  String cvv,
								  String street,
								  String street2,
								  String city,
								  String zip,
								  String country,
								  String state,
								  String productID,
								  String productInfoId,
								  String price,
								  String save_data) {
		application = ForceApplication.getApplication();
		this.productID = productID;
		this.productInfoId = productInfoId;
		this.name = name;
		this.title = title;
		this.first_name = first_name;
		this.last_name = last_name;
		this.creditcard = creditcard;
		this.expire_month = expire_month;
		this.expire_year = expire_year;
		this.cvv = cvv;
		this.street = street;
		this.street2 = street2;
		this.city = city;
		this.country = country;
		this.state = state;
		this.zip = zip;
		this.price = price;
		type = 1;
		this.save_data = save_data;
	}

	/**
	 * The overload is chosen by argument count alone because every parameter is a String. A call
	 * meant for the 21-argument form that drops one value compiles against this one, with every
	 * later value shifted.
	 */
	public BuyByCreditCardRequest(String name,
								  String title,
								  String first_name,
								  String last_name,
								  String creditcard,
								  String expire_month,
								  String expire_year,
								  String issue_month,
								  String issue_year,
								  String cvv,
								  String street,
								  String street2,
								  String city,
								  String zip,
								  String country,
								  String state,
								  String productID,
								  String productInfoId,
								  String price,
								  String save_data) {
		application = ForceApplication.getApplication();
		this.productID = productID;
		this.productInfoId = productInfoId;
		this.name = name;
		this.title = title;
		this.first_name = first_name;
		this.last_name = last_name;
		this.creditcard = creditcard;
		this.expire_month = expire_month;
		this.expire_year = expire_year;
		this.cvv = cvv;
		this.street = street;
		this.street2 = street2;
		this.city = city;
		this.country = country;
		this.state = state;
		this.zip = zip;
		this.price = price;

		this.issue_month = issue_month;
		this.issue_year = issue_year;

		type = 3;
		this.save_data = save_data;
	}

	/**
	 * Full form: the issue number sits between issue_year and cvv. getParams sends it as issuenr
	 * only when it is neither null nor empty.
	 */
	public BuyByCreditCardRequest(String name,
								  String title,
								  String first_name,
								  String last_name,
								  String creditcard,
								  String expire_month,
								  String expire_year,
								  String issue_month,
								  String issue_year,
								  String issue_numer,
								  String cvv,
								  String street,
								  String street2,
								  String city,
								  String zip,
								  String country,
								  String state,
								  String productID,
								  String productInfoId,
								  String price,
								  String save_data) {
		application = ForceApplication.getApplication();
		this.productID = productID;
		this.productInfoId = productInfoId;
		this.name = name;
		this.title = title;
		this.first_name = first_name;
		this.last_name = last_name;
		this.creditcard = creditcard;
		this.expire_month = expire_month;
		this.expire_year = expire_year;
		this.cvv = cvv;
		this.street = street;
		this.street2 = street2;
		this.city = city;
		this.country = country;
		this.state = state;
		this.zip = zip;
		this.price = price;

		this.issue_month = issue_month;
		this.issue_year = issue_year;
		this.issue_numer = issue_numer;

		type = 2;
		this.save_data = save_data;
	}

	public void setOnBuyByCreditCardListener(OnBuyByCreditCardListener listener) {
		onBuyByCreditCardListener = listener;
	}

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
		String uri = ForceConstant.SERVER_PATH + "/buyproductcc";
		CNRequest buyProductReq = new CNRequest(Request.Method.POST, uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String resault) {
						if (application.debug)
							System.out.println(" credit  card respose" + resault);
						try {
							InputStream is = new ByteArrayInputStream(
									resault.getBytes("UTF-8"));
							RechargeParser parser = new RechargeParser();
							Root buyResault = parser.parse(is);
							if (application.debug)
								System.out.println(" mcredit card parsing" + buyResault.toString());
							if (buyResault != null
									&& onBuyByCreditCardListener != null) {
								onBuyByCreditCardListener
										.onBuyByCreditCardSuccess(buyResault
												.getResult());
							}
						} catch (UnsupportedEncodingException e) {
							if (onBuyByCreditCardListener != null) {
								onBuyByCreditCardListener
										.onBuyByCreditCardError("Error "
												+ e.getMessage());
							}
							e.printStackTrace();
						} catch (Exception e1) {
							if (onBuyByCreditCardListener != null) {
								onBuyByCreditCardListener
										.onBuyByCreditCardError("Error "
												+ e1.getMessage());
							}
							e1.printStackTrace();
						}
					}
				}, this) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				map.put("productid", productID);
				map.put("infoid", productInfoId);
				map.put("price", price);
				map.put("username", application.loginInfo.getUserName());
				// Unlike the other requests, key is computed with
				// application.getMD5().getEncryptStr over ENCRYPTED_STRING followed by the current
				// login token, not read from authorizedKey.
				map.put(
						"key",
						application.getMD5()
								.getEncryptStr(
										ForceConstant.ENCRYPTED_STRING
												+ application.loginInfo
												.getToken()));
				map.put("cardnr", creditcard);
				map.put("expmonth", expire_month);
				map.put("expyear", expire_year);

				// Issue month and year are left out when null (a card without issue data), as
				// issuenr is below: a null value cannot be form-encoded.
				if (issue_month != null)
					map.put("issuemonth", issue_month);
				if (issue_year != null)
					map.put("issueyear", issue_year);

				map.put("nameoncard", name);
				map.put("firstname", first_name);
				map.put("lastname", last_name);
				map.put("ccv", cvv);
				map.put("address1", street);
				map.put("adddress2", street2);
				map.put("title", title);
				map.put("city", city);
				map.put("postalcode", zip);
				map.put("country", country);
				map.put("state", state);
				map.put("save", save_data);
				// The empty string is excluded here too, so an issue number of "" is not sent,
				// while an empty issue month or year still is.
				if (issue_numer != null && !issue_numer.equals(""))
					map.put("issuenr", issue_numer);
				return map;
			}
		};
		// The first attempt times out after 20000 ms, and one retry is allowed. With backoff
		// multiplier 1.0, Volley grows the retry timeout to 20000 + 20000 × 1.0 = 40000 ms.
		// setShouldCache(false) keeps the response out of Volley's cache.
		buyProductReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		buyProductReq.setShouldCache(false);
		VolleyQueue.getRequestQueue().add(buyProductReq);
	}

	@Override
	public void onErrorResponse(VolleyError err) {
		if (onBuyByCreditCardListener != null) {
			onBuyByCreditCardListener.onBuyByCreditCardError("Error " + err.getMessage());
		}
	}

	public interface OnBuyByCreditCardListener {
		/**
		 * Receives Root.getResult() from the parsed purchase response.
		 */
		void onBuyByCreditCardSuccess(String s);
		/**
		 * Receives a message starting with "Error ", from either a parsing failure or a Volley
		 * error.
		 */
		void onBuyByCreditCardError(String err);
	}
}
