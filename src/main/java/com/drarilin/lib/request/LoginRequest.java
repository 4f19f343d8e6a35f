/*
 * Logs a device or user in against the server's /login endpoint and, for non-guest accounts,
 * chains a member-info fetch before reporting success. startRequest resolves the base URL, builds
 * a POST whose form fields depend on type, and queues it on the shared Volley queue. The response
 * handler stores the parsed LoginInfo and a derived authorizedKey on the application object, which
 * the other requests read later. Outcomes reach the caller only through OnLoginListener, so the
 * listener must be set before startRequest.
 */
package com.drarilin.lib.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.android.volley.request.StringRequest;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.LoginInfo;
import com.drarilin.lib.entity.MemberInfo;
import com.drarilin.lib.parser.LoginParser;
import com.drarilin.lib.tools.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class LoginRequest implements Response.ErrorListener, MemberInfoRequest.OnGetMemberInfoListener {
	
	/**
	 * Local switch combined with ForceApplication.debug; both must be true before anything here is
	 * logged.
	 */
	Boolean debug = true;			
	/**
	 * 1 sends a MAC-only login and 2 a username login; the constructors set it and getParams
	 * branches on it.
	 */
	int type = 1;					
	String mac;		
	String userName;				
	String password;					
	String eth_mac;
	
	private OnLoginListener loginListener = null;	
		
	/**
	 * Captured once per instance; a successful login writes its results into this shared
	 * application object.
	 */
	ForceApplication application = ForceApplication.getApplication();	
	
	/**
	 * Failure codes are 999 for an unparseable or unexpected reply, 888 for a network error, the
	 * server's own number when success is "2", and MemberInfoRequest's codes passed through
	 * unchanged for non-guest users.
	 */
	public interface OnLoginListener {
		void onLoginFailed(int code);
		void onLoginSuccess();
	}
	
	/**
	 * MAC-only login: the MAC is sent as both mac and sn and is also the source of the key.
	 */
	public LoginRequest(String macString){
		this.mac = macString;
		this.type = 1;
   }
	
	//For simple request
	public LoginRequest(String user, String pwd){
			this.userName = user;
			this.password = pwd;
			this.type = 2;
	}
	
	//For mac-based request
	public LoginRequest(String user, String pwd, String macString){
		this.userName = user;
		this.password = pwd;
		this.mac = macString;
		this.type = 2;
	}

	//For dual mac-based request
		public LoginRequest(String user, String pwd, String macString, String eth_macString){
			this.userName = user;
			this.password = pwd;
			this.mac = macString;
			this.eth_mac = eth_macString;
			this.type = 2;
		}
	
	/**
	 * Must be set before startRequest; a reply that arrives with no listener produces no callback.
	 */
	public void setOnLoginListener(OnLoginListener listener) {
		this.loginListener = listener;
	}

	public void startRequest() {	

			// SERVER_PATH is static and shared, so the first request that finds it empty fills it
			// from the cms_url preference for every later request; if both are blank the URL is
			// just "/login".
			if (ForceConstant.SERVER_PATH.contentEquals("")){
				if(ForceApplication.debug && debug)
					Log.d("Login invalid url");
				if(!ForceApplication.getPreferences().getString("cms_url", "").contentEquals("")){
					ForceConstant.SERVER_PATH = ForceApplication.getPreferences().getString("cms_url", "");
					if(ForceApplication.debug && debug)
						Log.d("Url becacame %s",ForceConstant.SERVER_PATH);
				}
				else{
					if(ForceApplication.debug && debug)
						Log.d("Also preferences is blank??");
				}
			}

			String loginUrl = ForceConstant.SERVER_PATH  + "/login";

			if(ForceApplication.debug && debug)
			System.out.println(loginUrl + "?type=2&username="
                + userName);

		StringRequest loginReq = new StringRequest(Request.Method.POST, loginUrl,
		new Response.Listener<String>() {
			// Runs when the body arrives; the string is turned back into UTF-8 bytes because
			// LoginParser reads an InputStream.
			@Override
			public void onResponse(String response) {
				if(ForceApplication.debug && debug)
					System.out.println(response);
				try {
					InputStream is = new ByteArrayInputStream(response.getBytes("UTF-8"));
					LoginParser parser = new LoginParser();
					LoginInfo loginInfo = parser.parse(is);
					
					// Success needs both success and message to be "1"; success "1" with any other
					// message is reported as 999.
					if (loginInfo.getSuccess().equals("1")){
						if (loginInfo.getMesssage().equals("1")){	
							application.loginInfo = loginInfo;
							// authorizedKey is derived from ENCRYPTED_STRING followed by the
							// token, and is set here so later requests can send it as "key".
							application.authorizedKey = ForceApplication.getMD5().getEncryptStr(ForceConstant.ENCRYPTED_STRING + application.loginInfo.getToken());
							
							// Guests finish here; for other users onLoginSuccess fires only later,
							// from onGetMemberInfoSuccess.
							if (!loginInfo.getUserName().contains("guest")){
								MemberInfoRequest memberinfo = new MemberInfoRequest();
								memberinfo.setOnGetMemberInfoListener(LoginRequest.this);
								memberinfo.startRequest();
							}
							else{
								if(loginListener != null)
									loginListener.onLoginSuccess();
							}
						}
						else if(loginListener != null)
							loginListener.onLoginFailed(999);
					}
					else if (loginInfo.getSuccess().equals("2")){
						// The message carries the server's failure code; a non-numeric message
						// throws NumberFormatException and ends in the generic catch as 999.
						int result = Integer.parseInt(loginInfo.getMesssage());
						if(loginListener != null) 
                            loginListener.onLoginFailed(result);
						else
							System.out.println("Not initializated!!!");
					}
					else if(loginListener != null)
						loginListener.onLoginFailed(999);
				} catch (UnsupportedEncodingException e) {
					if(loginListener != null)
						loginListener.onLoginFailed(999);
					if(ForceApplication.debug && debug)
						e.printStackTrace();
				}catch (Exception e1){
					if(loginListener != null)
						loginListener.onLoginFailed(999);
					if(ForceApplication.debug && debug)
						e1.printStackTrace();
				}
					
				}
			}, this) {
			
			// Volley calls this when it sends the request, so the field values are read at send
			// time.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				if (type == 1){
					params.put("type", "1");
					params.put("mac", mac);
					params.put("sn", mac);
					// The digest input is the MAC followed by ENCRYPTED_STRING, the reverse order
					// of authorizedKey.
					params.put("key", ForceApplication.getMD5().getEncryptStr(mac + ForceConstant.ENCRYPTED_STRING));
				}
				else{
					params.put("type", "2");
					params.put("username", userName);
					// Optional MACs are left out rather than sent empty; with the two-argument
					// constructor both are always left out.
					if ((mac != null) && (!mac.contentEquals("")))
						params.put("mac", mac);
					if ((eth_mac != null) && (!eth_mac.contentEquals("")))
						params.put("eth_mac", eth_mac);
					// Only a digest of the password with ENCRYPTED_STRING appended is sent, never
					// the password itself.
					params.put("key", ForceApplication.getMD5().getEncryptStr(password + ForceConstant.ENCRYPTED_STRING));
				}
				return params;
			}

		};
		loginReq.setPriority(Request.Priority.IMMEDIATE);

		// 30-second initial timeout, up to 5 retries (six attempts in all), backoff multiplier
		// 1.0.
		loginReq.setRetryPolicy(new DefaultRetryPolicy(30000,5,1.0f));

		// Caching is off, so every login reaches the server.
		loginReq.setShouldCache(false);


		VolleyQueue.getRequestQueue().add(loginReq);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Any transport failure, including exhausted retries, is reported as 888.
		if (loginListener != null)
			loginListener.onLoginFailed(888);
		if(ForceApplication.debug && debug)
			Log.d("LOGIN REQUEST %s", "error -" + error.getMessage());
	}

	@Override
	public void onGetMemberInfoSuccess(MemberInfo member) {
		// The member is stored before success is reported, so the listener can already read
		// application.member.
		application.member = member;
		if (loginListener != null)
			loginListener.onLoginSuccess();
		return;
	}

	@Override
	public void onGetMemberInfoFailed(int code) {
		// The member-info code goes through unchanged, e.g. 66 when that request hit a network
		// error.
		if (loginListener !=  null)
			loginListener.onLoginFailed(code);
		return;
	}
	
					
}
