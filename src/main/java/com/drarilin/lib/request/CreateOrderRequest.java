/*
 * Creates an order for one product by POSTing an XML document to the order endpoint, then passes
 * the parsed Order to an optional listener. The document carries the logged-in user's name and key
 * as attributes of root, and the product's id, name and price as attributes of product, each
 * escaped by xmlEscape. SERVER_PATH is used as it is, with no preference fallback.
 */
package com.drarilin.lib.request;

import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.Order;
import com.drarilin.lib.parser.BankOrderParser;
import com.drarilin.lib.tools.XMLPostRequest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class CreateOrderRequest implements Response.ErrorListener {
	
	private String productTypeId = "";
	private String Name = "";
	private String Price = "";
	private OnCreateOrderListener onCreateOrderListener;
	ForceApplication application = ForceApplication.getApplication();
	
	public CreateOrderRequest(String productTypeId, String Name, String Price){
		this.productTypeId = productTypeId;
		this.Name = Name;
		this.Price = Price;
	}

	/**
	 * Fills the product id and name with fixed values, so only the price varies between orders
	 * made this way.
	 */
	public CreateOrderRequest(String Price)
	{
		this.productTypeId = "0";
		this.Name = "cz";
		this.Price = Price;
	}
	
	@Override
	public void onErrorResponse(VolleyError arg0) {
		
	}
	
	public interface OnCreateOrderListener{
		void onCreateOrderSuccess(Order order);
	}
	
	public void setCreateOrderListener(OnCreateOrderListener listener) {
		this.onCreateOrderListener = listener;
	}

	// Escapes a value for use inside a double-quoted XML attribute; null becomes "null".
	private static String xmlEscape(String value) {
		String s = String.valueOf(value);
		// "&" is replaced first. Otherwise the "&" inside the entities added afterwards would be
		// escaped again, turning "<" into "&amp;lt;".
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public void startRequest(){
		 String creatOrderUrl = ForceConstant.SERVER_PATH + "/order";
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
			// Unlike the getParams-based requests, the user name and key are read here, when
			// startRequest runs. A user name of a&b, for example, is written as
			// username="a&amp;b".
			sb.append("<root username=\"" + xmlEscape(application.loginInfo.getUserName()) + "\" key=\"" + 
					xmlEscape(application.authorizedKey) + "\" terminal=\"2\">");
			sb.append("<product id=\"" + xmlEscape(productTypeId) + "\" name=\"" + xmlEscape(Name) + "\" price=\"" + xmlEscape(Price) + "\"/>");
			sb.append("</root>");
			XMLPostRequest creatOrderReq = new XMLPostRequest(creatOrderUrl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					System.out.println(response);
					try {
						InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
						BankOrderParser parser = new BankOrderParser();
						// A null Order, or any exception during parsing, leaves the listener
						// uncalled.
						Order order = parser.parse(is);
						if (order != null) {
							if (onCreateOrderListener != null) {
								onCreateOrderListener.onCreateOrderSuccess(order);
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, this, sb.toString());
			// No retry policy or caching flag is set on this request.
			VolleyQueue.getRequestQueue().add(creatOrderReq);
	}

}
