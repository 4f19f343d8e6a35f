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
import com.android.volley.request.StringRequest;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.VolleyQueue;
import com.drarilin.lib.entity.ServerDetailsFromCode;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.MCrypt;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServerDetailsFromCodeRequest implements Response.ErrorListener {

	private OnGetServerDetails getServerDetails = null;
	Boolean debug = true;
	ForceApplication app = ForceApplication
			.getApplication();
	String code;
	String imei;
	String eth_mac;
	String mac;
	String signature;
	private Integer mVersionCode;
	private String mPackageName;
	private String apk_version_name;
	String deviceMan;
	String Model;
	int android_ver;
	Context mContext;

	public GetServerDetailsFromCodeRequest(String code, String imei,
			String mac, String eth_mac) {
		this.code = code;
		this.mac = mac;
		this.imei = imei;
		this.eth_mac = eth_mac;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (ForceApplication.debug) {
			if (error != null) {
				error.printStackTrace();
			}
		}
		if (getServerDetails != null) {
			getServerDetails.onGetServerDetailsFailed(666);
		}
	}

	public void setOnGetServerListener(OnGetServerDetails l) {
		getServerDetails = l;
	}

	public void startRequest() {

		final String actionUrl = ForceConstant.CODE_SERVER_URL;

		if (!ForceApplication.hasConnection()) {
			if (getServerDetails != null) {
				getServerDetails.onGetServerDetailsFailed(666);
			}
		} else {

			mContext = app.getApplicationContext();
			this.mPackageName = mContext.getPackageName();
			deviceMan = Build.MANUFACTURER;
			Model = Build.MODEL;
			android_ver = Build.VERSION.SDK_INT;

			try {
				PackageInfo pInfo = mContext.getPackageManager()
						.getPackageInfo(this.mPackageName, 0);
				this.mVersionCode = pInfo.versionCode;
				this.apk_version_name = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			var codeReq = new StringRequest(Request.Method.POST, actionUrl,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							if (ForceApplication.debug && debug) {
								System.out.println(response);
							}

							try {
								JSONObject jsonObject = new JSONObject(response);

								if (ForceApplication.debug && debug) {
									Log.e("Volley %s", jsonObject.toString());
								}

								if (jsonObject.has("token")
										&& (jsonObject.getString("token") != null)
										&& !(jsonObject.getString("token")
												.contentEquals(""))) {

									var mcrypt = new MCrypt();

									try {
										var decrypted = new String(
												mcrypt.decrypt(jsonObject
														.getString("token")));
										if (ForceApplication.debug && debug) {
											Log.e("Volley %s ",
													"got url:"
															+ decrypted
																	.replace(
																			"\u0000",
																			"")
																	.replace(
																			"\u0004",
																			""));
										}
										try {
											var serverDetailsFromCode = new ServerDetailsFromCode();
											JSONObject jsonObject1 = new JSONObject(
													decrypted);

											if (jsonObject1.has("epg_url")
													&& (jsonObject1
															.getString("epg_url") != null)
													&& !(jsonObject1
															.getString(
																	"epg_url")
															.contentEquals(""))) {
												ForceConstant.EPG_PATH = jsonObject1
														.getString("epg_url");
												serverDetailsFromCode
														.setUrl_epg(jsonObject1
																.getString("epg_url"));
												if (ForceApplication.debug
														&& debug) {
													Log.e("Volley epg_path become %s ",
															ForceConstant.EPG_PATH);
												}
											}
											if (jsonObject1
													.has("email_contact")
													&& (jsonObject1
															.getString("email_contact") != null)
													&& !(jsonObject1
															.getString(
																	"email_contact")
															.contentEquals(""))) {
												serverDetailsFromCode
														.setEmail_contact(jsonObject1
																.getString("email_contact"));

											}
											if (jsonObject1.has("url_cms")
													&& (jsonObject1
															.getString("url_cms") != null)
													&& !(jsonObject1
															.getString(
																	"url_cms")
															.contentEquals(""))) {

												ForceConstant.SERVER_PATH = jsonObject1
														.getString("url_cms");
												if (ForceApplication.debug
														&& debug) {
													Log.e("Volley server become %s ",
															ForceConstant.SERVER_PATH);
												}

												serverDetailsFromCode
														.setUrl_cms(jsonObject1
																.getString("url_cms"));
											}
											if (jsonObject1.has("url_update")
													&& (jsonObject1
															.getString("url_update") != null)
													&& !(jsonObject1
															.getString(
																	"url_update")
															.contentEquals(""))) {
												ForceConstant.UPDATE_URL = jsonObject1
														.getString("url_update");
												if (ForceApplication.debug
														&& debug) {
													Log.e("Volley UPDATE_URL become %s ",
															ForceConstant.UPDATE_URL);
												}
												serverDetailsFromCode
														.setUrl_updates(jsonObject1
																.getString("url_update"));
											}
											if (jsonObject1
													.has("url_catchup")
													&& (jsonObject1
															.getString("url_catchup") != null)
													&& !(jsonObject1
															.getString(
																	"url_catchup")
															.contentEquals(""))) {
												ForceConstant.CATCHUP_URL = jsonObject1
														.getString("url_catchup");
												if (ForceApplication.debug
														&& debug) {
													Log.e("Volley CATCHUP url become %s ",
															ForceConstant.CATCHUP_URL);
												}
												serverDetailsFromCode
														.setUrl_catchup(jsonObject1
																.getString("url_catchup"));
											}

											if (jsonObject1.has("url_vpn")
													&& (jsonObject1
															.getString("url_vpn") != null)
													&& !(jsonObject1
															.getString(
																	"url_vpn")
															.contentEquals(""))) {
												ForceConstant.VPN_URL = jsonObject1
														.getString("url_vpn");
												if (ForceApplication.debug
														&& debug) {
													Log.e("Volley VPN url become %s ",
															ForceConstant.VPN_URL);
												}
												serverDetailsFromCode
														.setUrl_vpn(jsonObject1
																.getString("url_vpn"));
											}

											if (jsonObject1.has("agent_id")
													&& (jsonObject1
															.getString("agent_id") != null)
													&& !(jsonObject1
															.getString(
																	"agent_id")
															.contentEquals(""))) {
												ForceConstant.agent_id = jsonObject1
														.getString("agent_id");
												if (ForceApplication.debug
														&& debug) {
													Log.e("Volley agent_id become %s ",
															ForceConstant.agent_id);
												}
												serverDetailsFromCode
														.setAgent_id(jsonObject1
																.getString("agent_id"));
											}

											if (jsonObject1
													.has("referal_user_id")
													&& (jsonObject1
															.getString("referal_user_id") != null)
													&& !(jsonObject1
															.getString(
																	"referal_user_id")
															.contentEquals(""))) {
												ForceConstant.referal_user_id = jsonObject1
														.getString("referal_user_id");
												if (ForceApplication.debug
														&& debug) {
													Log.e("Volley referal_user_id become %s ",
															ForceConstant.referal_user_id);
												}
												serverDetailsFromCode
														.setReferal_user_id(jsonObject1
																.getString("referal_user_id"));
											}

											if (jsonObject1
													.has("package_name")
													&& (jsonObject1
															.getString("package_name") != null)
													&& !(jsonObject1
															.getString(
																	"package_name")
															.contentEquals(""))) {
												ForceConstant.package_name = jsonObject1
														.getString("package_name");
												if (ForceApplication.debug
														&& debug) {
													Log.e("Volley package_name become %s ",
															ForceConstant.package_name);
												}
												serverDetailsFromCode
														.setPackage_name(jsonObject1
																.getString("package_name"));
											}

											if (jsonObject1.has("logo")
													&& (jsonObject1
															.getString("logo") != null)
													&& !(jsonObject1
															.getString("logo")
															.contentEquals(""))) {
												ForceConstant.logo = jsonObject1
														.getString("logo");
												if (ForceApplication.debug
														&& debug) {
													Log.e("Volley logo become %s ",
															ForceConstant.logo);
												}
												serverDetailsFromCode
														.setLogo(jsonObject1
																.getString("logo"));
											}

											if (jsonObject1
													.has("member_type")
													&& (jsonObject1
															.getString("member_type") != null)
													&& !(jsonObject1
															.getString(
																	"member_type")
															.contentEquals(""))) {
												ForceConstant.MEMBER_TYPE = jsonObject1
														.getString("member_type");
												if (ForceApplication.debug
														&& debug) {
													Log.e("Volley member_type become %s ",
															ForceConstant.MEMBER_TYPE);
												}
												serverDetailsFromCode
														.setMember_type(jsonObject1
																.getString("member_type"));
											}
											serverDetailsFromCode
													.save_values(ForceApplication
															.getPreferences()
															.edit());
											app.serverDetailsFromCode = serverDetailsFromCode;
											if (getServerDetails != null) {
												getServerDetails
														.onGetServerDetailsSuccess(serverDetailsFromCode);
											}

										} catch (JSONException e) {
											if (ForceApplication.debug && debug) {
												e.printStackTrace();
											}
											if (getServerDetails != null) {
												getServerDetails
														.onGetServerDetailsFailed(1);
											}
										}

									} catch (Exception e) {
										if (ForceApplication.debug && debug) {
											e.printStackTrace();
										}
										if (getServerDetails != null) {
											getServerDetails
													.onGetServerDetailsFailed(2);
										}

									}

								} else {
									if (getServerDetails != null) {
										getServerDetails
												.onGetServerDetailsFailed(3);
									}
								}

							} catch (JSONException e) {

								e.printStackTrace();
								if (getServerDetails != null) {
									getServerDetails
											.onGetServerDetailsFailed(3);
								}
							}

						}
					}, this) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					if ((code != null) && !code.contentEquals("")) {
						params.put("code", code);
					}

					if ((imei != null) && !imei.contentEquals("")) {
						params.put("imei", imei);
					}
					if ((mac != null) && !mac.contentEquals("")) {
						params.put("mac", mac);
					}

					if ((eth_mac != null) && !eth_mac.contentEquals("")) {
						params.put("eth_mac", eth_mac);
					}

					if ((mVersionCode != null)) {
						params.put("version_code",
								String.valueOf(mVersionCode));
					}

					if ((mPackageName != null)) {
						params.put("package_name", mPackageName);
					}

					if ((deviceMan != null)) {
						params.put("manufactor", deviceMan);
					}

					if ((Model != null)) {
						params.put("model", Model);
					}

					if ((apk_version_name != null)) {
						params.put("version_name", apk_version_name);
					}

					params.put("api", String.valueOf(android_ver));

					return params;
				}
			};

			codeReq.setPriority(Request.Priority.IMMEDIATE);
			codeReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 5,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			codeReq.setShouldCache(false);

			VolleyQueue.getRequestQueue().add(codeReq);
		}

	}

	public interface OnGetServerDetails {

		void onGetServerDetailsSuccess(ServerDetailsFromCode serverDetails);

		void onGetServerDetailsFailed(int value);

	}

}
