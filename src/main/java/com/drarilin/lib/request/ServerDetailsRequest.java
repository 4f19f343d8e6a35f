package com.drarilin.lib.request;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.UpdatesDetails;
import com.drarilin.lib.parser.UpdatesDetailsParser;
import com.drarilin.lib.tools.CNRequest;
import com.drarilin.lib.tools.Device;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.MCrypt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerDetailsRequest implements Response.ErrorListener {
	
	private String eth_mac;
	private String wifi_mac;
	private String username;
	private String apk_version_name;
	private Integer mVersionCode;
	private String mPackageName;
	OnGetServerDetailsListener getServerDetailsListener = null;
	String deviceMan, Model;
	int android_ver;
	private boolean debug = true;
	ForceApplication app;
	Context mContext;
	String signature;

	public ServerDetailsRequest(String eth_mac, String wifi_mac,
			String username) {

		app = ForceApplication.getApplication();

		this.eth_mac = eth_mac;
		this.wifi_mac = wifi_mac;
		this.username = username;
	}

	public void setOnGetServerDetailsListener(OnGetServerDetailsListener getServerListener) {
		this.getServerDetailsListener = getServerListener;
	}
	
	public void startRequest() {
		mContext = app.getApplicationContext();

		mPackageName = mContext.getPackageName();

		deviceMan = Build.MANUFACTURER;
		Model = Build.MODEL;
		android_ver = Build.VERSION.SDK_INT;

		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(
					mPackageName, 0);
			mVersionCode = pInfo.versionCode;
			apk_version_name = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (ForceConstant.UPDATE_URL.contentEquals("")) {
			if (ForceApplication.debug && debug) {
				Log.d("Login server url is empty");
			}

			if (!ForceApplication.getPreferences().getString("url_update", "")
					.contentEquals("")) {
				ForceConstant.UPDATE_URL = ForceApplication.getPreferences()
						.getString("url_update", "");
				if (ForceApplication.debug && debug) {
					Log.d("Url becacame %s", ForceConstant.UPDATE_URL);
				}
			} else {
				if (ForceApplication.debug && debug) {
					Log.d("Also preferences is blank??");
				}
			}

		}

		CNRequest serverReq = new CNRequest(Request.Method.POST, ForceConstant.UPDATE_URL,

				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						if (debug) {

							Log.d("Volley %s", "Success Response: "
									+ response.toString());
						}

						try {
							String decrypted = "";
							JSONObject jsonObject;
							jsonObject = new JSONObject(response);
							if (debug) {
								Log.d("Volley %s", jsonObject.toString());
							}

							if (!jsonObject.has("token")
									|| jsonObject.getString("token") == null
									|| jsonObject.getString("token").contentEquals("")) {
								if(getServerDetailsListener != null){
									getServerDetailsListener.onGetServerDetailsFailed(1);
								}
								
							} else {
								MCrypt mcrypt = new MCrypt();

								try {
									decrypted = new String(mcrypt.decrypt(jsonObject
											.getString("token")));
									if (debug) {
										Log.d("Volley %s ", "got url:"
												+ decrypted.replace("\0", "")
														.replace("\u0004", ""));
									}

									try {
										JSONObject JObj = new JSONObject(
												decrypted);
										UpdatesDetailsParser sp = new UpdatesDetailsParser();
										UpdatesDetails updatesData = sp
												.parse(JObj);
										if(getServerDetailsListener != null){
											getServerDetailsListener.onGetServerDetailsSuccess(updatesData);
										}
										
									} catch (JSONException e) {
										if(getServerDetailsListener != null){
											getServerDetailsListener.onGetServerDetailsFailed(999);
										}
										e.printStackTrace();
									}
								} catch (JSONException e) {
									if(getServerDetailsListener != null){
										getServerDetailsListener.onGetServerDetailsFailed(999);
									}
									e.printStackTrace();
								}
							}
						} catch (JSONException e) {
							if(getServerDetailsListener != null){
								getServerDetailsListener.onGetServerDetailsFailed(999);
							}
							e.printStackTrace();

						} catch (Exception e) {
							if(getServerDetailsListener != null){
								getServerDetailsListener.onGetServerDetailsFailed(999);
							}
						
							e.printStackTrace();
						}

					}
				}, this) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				MCrypt mcrypt = new MCrypt();

				Long tsLong = System.currentTimeMillis();
				String timeS = tsLong.toString();

				map.put("PhoneInfo", Device.getDeviceFeatures(ForceApplication.getContext()));
				map.put("eth_mac", eth_mac);
				map.put("wifi_mac", wifi_mac);
				map.put("username", username);
				if (mVersionCode != null)
					map.put("version_code", String.valueOf(mVersionCode));
				if (mPackageName != null)
					map.put("package_name", mPackageName);
				if (deviceMan != null)
					map.put("manufactor", deviceMan);
				if (Model != null)
					map.put("model", Model);
				if (apk_version_name != null)
					map.put("version_name", apk_version_name);
				map.put("api", String.valueOf(android_ver));

				// token is the encrypted current timestamp followed by "android"
				try {
					String p = MCrypt.bytesToHex(mcrypt
							.encrypt(timeS.concat("android")));
					map.put("token", p);
				} catch (Exception e) {

				}

				return map;
			}
		};

		serverReq.setPriority(Request.Priority.IMMEDIATE);
		serverReq.setRetryPolicy(new DefaultRetryPolicy(
				30000, 5,
				1.0F));
		serverReq.setShouldCache(false);

		VolleyQueue.getRequestQueue().add(serverReq);

	}
	
	public interface OnGetServerDetailsListener{
		public void onGetServerDetailsSuccess(UpdatesDetails updatesDetails);

		public void onGetServerDetailsFailed(int errorCode);
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		if(getServerDetailsListener != null && error != null)
			getServerDetailsListener.onGetServerDetailsFailed(error.networkResponse != null ? error.networkResponse.statusCode : 999);
		error.printStackTrace();
	}

}
