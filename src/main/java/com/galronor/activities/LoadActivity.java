/*
 * Runs the startup chain of a landscape loading screen: it resolves server endpoints from a stored
 * or typed code, checks the server link, logs in, checks the account's products, loads server
 * parameters and then starts background loading tasks. Each step is an asynchronous request whose
 * success callback calls the next step, so the order is get_server_code, then a MESSAGE_INTERNET
 * message to LoadingHandler, and from doCheckServer on: doCheckLogin, check_subscriptions,
 * get_server_param and GetLiveAsyncTask. Failures either retry, re-open the code dialog, start the
 * login, account or register screen for a result, or finish the activity, and onActivityResult
 * feeds those screens back into the chain. The steps share the retry counter, the preference
 * editor, the application object and the static ForceConstant endpoints.
 */
package com.galronor.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.error.VolleyError;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.entity.Product;
import com.drarilin.lib.entity.ServerDetailsFromCode;
import com.drarilin.lib.entity.ServerLinkInfo;
import com.drarilin.lib.entity.UpdatesDetails;
import com.drarilin.lib.request.GetServerDetailsFromCodeRequest;
import com.drarilin.lib.request.LoginRequest;
import com.drarilin.lib.request.MyProductRequest;
import com.drarilin.lib.request.ServerDetailsRequest;
import com.drarilin.lib.request.ServerLinkRequest;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.SecurePreferences;
import com.drarilin.lib.tools.ToastTools;
import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.handlers.LoadingHandler;
import com.galronor.tasks.CheckInternetAsyncTask;
import com.galronor.tasks.GetLiveAsyncTask;
import com.galronor.tasks.GetVodAsyncTask;

import java.util.List;

public class LoadActivity  extends Activity {

	/**
	 * Gates most verbose logs together with TvApplication.debug, although a few logs check only
	 * one of the two flags.
	 */
	private boolean debug=true;
	/**
	 * Holds the activity itself so that anonymous listeners can build dialogs and toasts without
	 * qualifying this.
	 */
	private Context context=this;
	private TvApplication app;
	private ImageView prom;
	private LoginRequest login;
	private ServerLinkRequest server;
	private ProgressBar loadingProgressBar;
	private TextView loadingtext;
	private AlertDialog dialog;

	/**
	 * Request codes for startActivityForResult. onActivityResult branches on LOGIN_ACTIVITY and
	 * PURCHASE_ACTIVITY.
	 */
	private final int LOGIN_ACTIVITY=1000;
	private final int CHECK_NETWORK=1001;
	private final int PURCHASE_ACTIVITY=1003;

	/**
	 * Created in onCreate with the progress bar, label and image, so it can update the loading UI
	 * when it receives messages.
	 */
	private LoadingHandler loadingHandler;
	MyProductRequest myProductRequest;
	SecurePreferences preferences;
	/**
	 * Created once in onCreate and reused by every write in the code lookup and code dialog, and
	 * each batch of writes ends with apply().
	 */
	SecurePreferences.Editor editor;

	/**
	 * Shared by the server check and every login variant, and each success resets it to 0. For
	 * example, if the server check retries twice (retry=2) and then succeeds, the counter goes
	 * back to 0, so the login starts with its own four retries.
	 */
	private int retry=0;

	/**
	 * last_check is the stored time of the last successful code lookup. timestamp is this launch's
	 * time, and a successful lookup saves it as the new last_check.
	 */
	private Long last_check=0L;
	private Long timestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation is requested before super.onCreate and before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);

		app = TvApplication.getApplication();
		preferences= ForceApplication.getPreferences();
		editor=preferences.edit();

		timestamp=System.currentTimeMillis();
		last_check=TvApplication.getPreferences().getLong("last_check", 0);

		setContentView(R.layout.loading_layout);
		loadingProgressBar = (ProgressBar) findViewById(R.id.loadingprogressBar);
		loadingtext = (TextView) findViewById(R.id.loadingtext);
	    prom = (ImageView) findViewById(R.id.img_prom);

		// MESSAGE_INTERNET continues loading. It is sent both when cached details are reused and
		// after a successful code lookup.
		loadingHandler=new LoadingHandler(LoadActivity.this,loadingProgressBar,loadingtext,prom);
		// reuse the stored server details for up to one day, otherwise look them up again
		if (!preferences.getString("server_code","").contentEquals("")) {
			// The window is 1000*60*60*24 = 86,400,000 ms, which fits in an int before it is
			// widened for the comparison with the long difference. When last_check is the default
			// 0, the difference is the whole current epoch time, so a lookup runs. An empty
			// SERVER_PATH in memory also forces a lookup, even inside the window.
			if (!ForceConstant.SERVER_PATH.contentEquals("") && (timestamp - last_check) <= (1000 * 60 * 60 * 24)) {
				loadingHandler.sendEmptyMessage(LoadingHandler.MESSAGE_INTERNET);
			} else {
				// The stored code is read again through TvApplication.getPreferences(), while the
				// emptiness test above used the preferences field.
				get_server_code(TvApplication.getPreferences().getString("server_code", ""));
			}
		}else{
			if (debug) {
				Log.d("No code stored");
			}
			ask_code_dialog();
		}
	}

	/**
	 * With a connection, this sends the code together with the device's IMEI and both MACs, and
	 * the outcome arrives in the listener below. Without a connection, it starts
	 * CheckInternetAsyncTask with the same handler instead.
	 */
	public void get_server_code(String code){
		if(TvApplication.hasConnection()){
			// This local variable shadows the server field, so the field that the retry branches
			// of doCheckServer restart is left as it was.
			final GetServerDetailsFromCodeRequest server = new GetServerDetailsFromCodeRequest(code, app.imei, app.wifi_mac, app.eth_mac);
			server.setOnGetServerListener(new GetServerDetailsFromCodeRequest.OnGetServerDetails() {
				@Override
				public void onGetServerDetailsSuccess(ServerDetailsFromCode serverInfo) {
					// last_check is written on every success reply, including one whose cms url
					// turns out to be empty and leads back to the code dialog.
					editor.putLong("last_check",timestamp);
					editor.apply();

					// The static endpoints are overwritten before the cms url is checked, so an
					// empty reply still replaces the values held in memory (a missing cms url by "").
					ForceConstant.SERVER_PATH=serverInfo.getUrl_cms()==null?"":serverInfo.getUrl_cms();
					ForceConstant.EPG_PATH=serverInfo.getUrl_epg();
					ForceConstant.VPN_URL=serverInfo.getUrl_vpn();
					ForceConstant.CATCHUP_URL=serverInfo.getUrl_catchup();
					ForceConstant.agent_id=serverInfo.getAgent_id();
					if(ForceConstant.SERVER_PATH!=null && !ForceConstant.SERVER_PATH.contentEquals("")){
						// Each optional value is stored only when it is non-empty. An empty field
						// in the reply therefore keeps the previously stored value in preferences,
						// even though the static field in memory was already overwritten above.
						editor.putString("cms_url",ForceConstant.SERVER_PATH);

						if (ForceConstant.EPG_PATH!=null && !ForceConstant.EPG_PATH.contentEquals(""))
							editor.putString("epg_url",ForceConstant.EPG_PATH);
						if (ForceConstant.CATCHUP_URL!=null && !ForceConstant.CATCHUP_URL.contentEquals(""))
							editor.putString("catchup_url",ForceConstant.CATCHUP_URL);
						if (ForceConstant.VPN_URL!=null && !ForceConstant.VPN_URL.contentEquals(""))
							editor.putString("vpn_url", ForceConstant.VPN_URL);
						if(ForceConstant.agent_id!=null && !ForceConstant.agent_id.contentEquals(""))
							editor.putString("agent_id",ForceConstant.agent_id);

						if(serverInfo.getUrl_updates()!=null && !serverInfo.getUrl_updates().contentEquals(""))
							editor.putString("url_update",serverInfo.getUrl_updates());
						if(serverInfo.getReferal_user_id()!=null && !serverInfo.getReferal_user_id().contentEquals(""))
							editor.putString("referal_user_id",serverInfo.getReferal_user_id());
						if(serverInfo.getEmail_contact()!=null && !serverInfo.getEmail_contact().contentEquals(""))
							editor.putString("email_contact",serverInfo.getEmail_contact());
						// A single apply() commits all the values above before the handler is told
						// to continue loading.
						editor.apply();
						loadingHandler.sendEmptyMessage(LoadingHandler.MESSAGE_INTERNET);
					}else{
						Toast.makeText(context, getString(R.string.invalid), Toast.LENGTH_SHORT).show();
						ask_code_dialog();
					}
				}

				@Override
				public void onGetServerDetailsFailed(int result) {
					// A failure result of 666 opens the system settings screen through the
					// application context, which needs FLAG_ACTIVITY_NEW_TASK because that context
					// is not an activity. Any other result asks for the code again.
					if (result==666) {
						app.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}else{
						ask_code_dialog();
					}

				}
			});
			server.startRequest();
		}else {
			new CheckInternetAsyncTask(LoadActivity.this, loadingHandler).execute();
		}
	}

	/**
	 * Shows a non-cancelable prompt, so it can be closed only with OK or Cancel. OK with text
	 * saves the code and looks it up, OK with empty text shows a toast and opens a fresh prompt,
	 * and Cancel finishes the activity.
	 */
	public void ask_code_dialog(){
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.dialog_input_code, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setView(promptsView);

		final EditText input = (EditText) promptsView.findViewById(R.id.userInput);

		alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// String.valueOf always yields a string, so the comparison with "" is what
						// rejects an empty entry.
						final String code = String.valueOf(input.getText());
						if (code != null && !code.contentEquals("")) {
							// The code is saved before the lookup, so a code the server then
							// rejects stays stored, and the next launch tries it again.
							editor.putString("server_code", code);
							editor.apply();
							get_server_code(code);

						} else {
							Toast.makeText(context, getString(R.string.code_empty), Toast.LENGTH_LONG).show();
							// The current dialog is dismissed before a new one is built, so only
							// one prompt is visible at a time.
							dialog.dismiss();
							ask_code_dialog();

						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertD = alertDialogBuilder.create();

		// show it
		alertD.show();
	}

	/**
	 * Stores the request in the server field so that the retry branches in both callbacks can
	 * restart the same object with startRequest. Only a success moves on to doCheckLogin.
	 */
	public void doCheckServer(){
		server=new ServerLinkRequest(app.wifi_mac) {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Only errors that carry an HTTP response are classified by status code. Errors
				// without a response just reach the log and the base handler.
				if (error.networkResponse != null) {
					if (TvApplication.debug && debug) {
						Log.d("LoadActivity Volley %s", "Error Response code: " + error.networkResponse.statusCode);
					}

					// Codes 404, 500 and -1 are retried while retry is below 4, which means four
					// restarts (retry going 0 to 1, 2, 3, 4). The fifth such error falls to the
					// else branch, which shows a toast and finishes.
					if (error.networkResponse.statusCode == 404 || error.networkResponse.statusCode == 500|| error.networkResponse.statusCode==-1) {
						if (retry < 4  && server !=null ) {
							if (TvApplication.debug && debug) {
								Log.d("Got not  retry=%d", retry);
							}
							if (error.getMessage() != null)
								if (TvApplication.debug && debug) {
									Log.d("LoadActivity Got %s",error.getMessage());
								}
							retry++;
							if (loadingtext!=null)
								loadingtext.setText(getString(R.string.server_error_retry)+retry);
							server.startRequest();
						}else {
							if (error.getMessage() != null) {
								// If the message contains "isConnected failed" once, the split
								// gives two parts, and the text after the phrase is added to the
								// toast. For example, "a isConnected failed: b" gives ": b" on a
								// second line. Any other message gives only the status code.
								String [] separated =error.getMessage().split("isConnected failed");
								if (separated.length==2) {
									showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode+"\n"+separated[1]);
								}else {
									showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode);
								}
							}else {
								showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode);
							}
							finish();
						}
					}
					// Redirect codes 301, 302, 303 and 307 show a toast, finish the activity and
					// open a web page in a browser intent. This test is separate from the one
					// above, but the two sets of codes do not overlap.
					if (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302 || error.networkResponse.statusCode == 303|| error.networkResponse.statusCode == 307) {
						showToastThread("wifi need authentification");
						finish();
						String url = "http://www.google.com";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivityForResult(i,CHECK_NETWORK);
					}
				}
				if (TvApplication.debug && debug) {
					Log.d("LoadActivity App %s", "Server error please retry" + (error.getMessage() != null ? error.getMessage() : " get mess is null") + (error.networkResponse == null ? " null response" : error.networkResponse.data != null ? error.networkResponse.data : " null data" + error.networkResponse.statusCode));
				}

				// The base handler runs for every error, after any retry or finish() triggered
				// above.
				super.onErrorResponse(error);
			}
		};
		server.setOnServerListener(new ServerLinkRequest.OnServerListener() {
			@Override
			public void onServerSuccess(ServerLinkInfo serverLinkInfo) {
					if (TvApplication.debug&&debug) {
						Log.d("LoadActivity Got OK %s",serverLinkInfo.getFree_slots());
					}
					// The counter is reset so that the login attempts that follow get their own
					// four retries.
					retry=0;
					doCheckLogin();
			}

			@Override
			public void onServerFailed(int result) {
				if (TvApplication.debug&&debug) {
					Log.d("Got not ok %d and retry=%d", result, retry);
				}
				if (server !=null) {
					// Server failures without an error response are retried up to four times using
					// the same shared counter. Beyond that the activity closes with a toast.
					if (retry < 4) {
						retry++;
						server.startRequest();
					}else {
						showToastThread(getString(R.string.server_error) + " 1: " + result);
						finish();
					}
				}
			}
		});
		server.startRequest();
	}

	/**
	 * Has two modes. Without stored credentials, it tries a MAC-only login and falls back to the
	 * login screen. With credentials, it builds a username and password request with whichever
	 * MACs are available and attaches one shared listener to it.
	 */
	public void doCheckLogin(){
		if (TvApplication.debug&&debug) {
			Log.d("Start login process");
		}

		if (loadingtext!=null)
			loadingtext.setText(getString(R.string.checking_login));
		if (loadingProgressBar!=null)
			loadingProgressBar.setProgress(15);

		// A username that is empty or the literal text "null", or an empty password, counts as
		// having no credentials.
		if ( TvApplication.getPreferences().getString("username", "").contentEquals("")
				|| TvApplication.getPreferences().getString("username", "").contentEquals("null")
				|| TvApplication.getPreferences().getString("password","").contentEquals("") ){
			if (TvApplication.debug) {
				Log.d("LoadActivity no user pass defined try via mac");
			}
			// The wifi MAC is tried first. On failure the ethernet MAC is tried, and only after
			// that does the login screen open, whose result comes back through onActivityResult.
			if(app.wifi_mac!= null && !app.wifi_mac.contentEquals("")) {
				login = new LoginRequest(app.wifi_mac);
				login.setOnLoginListener(new LoginRequest.OnLoginListener() {
					@Override
					public void onLoginSuccess() {
						check_subscriptions();
					}

					@Override
					public void onLoginFailed(int result) {
						// fall back to the ethernet mac before asking for credentials
						if(app.eth_mac!= null && !app.eth_mac.contentEquals("")){
							login = new LoginRequest(app.eth_mac);
							login.setOnLoginListener(new LoginRequest.OnLoginListener() {
								@Override
								public void onLoginSuccess() {
									check_subscriptions();
								}

								@Override
								public void onLoginFailed(int result) {
									Intent loginIntent = new Intent(LoadActivity.this, YakkaLogin.class);
									startActivityForResult(loginIntent, LOGIN_ACTIVITY);
								}
							});
							login.startRequest();
						}else {
							Intent loginIntent = new Intent(LoadActivity.this, YakkaLogin.class);
							startActivityForResult(loginIntent, LOGIN_ACTIVITY);
						}
					}
				});
				login.startRequest();
			} else if(app.eth_mac!= null && !app.eth_mac.contentEquals("")) {
				login = new LoginRequest(app.eth_mac);
				login.setOnLoginListener(new LoginRequest.OnLoginListener() {
					@Override
					public void onLoginSuccess() {
						check_subscriptions();
					}

					@Override
					public void onLoginFailed(int result) {
						Intent loginIntent = new Intent(LoadActivity.this, YakkaLogin.class);
						startActivityForResult(loginIntent, LOGIN_ACTIVITY);
					}
				});
				login.startRequest();
			} else {
				Intent loginIntent = new Intent(LoadActivity.this, YakkaLogin.class);
				startActivityForResult(loginIntent, LOGIN_ACTIVITY);
			}
			// Returning here keeps the MAC-only requests, which carry their own listeners, from
			// falling through to the credential login and the shared listener below.
			return;
		}

		if (TvApplication.debug&&debug) {
			Log.d("LoadActivity Login data is OK");
		}

		// The constructor depends on which MACs are non-empty: both gives four arguments, only
		// wifi or only ethernet gives three, and neither gives two. Each variant overrides
		// onErrorResponse with the same status handling used in doCheckServer.
		if (app.wifi_mac!= null && !app.wifi_mac.contentEquals("")&& app.eth_mac!= null && !app.eth_mac.contentEquals("")) {
			login = new LoginRequest(
					TvApplication.getPreferences().getString("username",""),
					TvApplication.getPreferences().getString("password", ""),
					app.wifi_mac,
					app.eth_mac
			) {

				@Override
				public void onErrorResponse(VolleyError error) {
					if (error.networkResponse != null) {
						if (TvApplication.debug && debug) {
							Log.d("Volley %s", "Error Response code: " + error.networkResponse.statusCode);
						}
						if (error.networkResponse.statusCode == 404 || error.networkResponse.statusCode == 500|| error.networkResponse.statusCode==-1) {
							// A retry also needs the server field, which is set only once
							// doCheckServer has run. The counter continues from its current value,
							// which is 0 after a successful server check.
							if (retry < 4  && server !=null ) {
								if (TvApplication.debug && debug) {
									Log.d("Got not  retry=%d", retry);
								}
								if (error.getMessage() != null)
									if (TvApplication.debug && debug) {
										Log.d("Got %s",error.getMessage());
									}
								retry++;
								if (loadingtext!=null)
									loadingtext.setText(getString(R.string.server_error_retry)+retry);
								// Re-issues the same login object, which is possible because the
								// field is assigned before the request can fail.
								login.startRequest();
							}else {
								if (error.getMessage() != null) {
									String [] separated =error.getMessage().split("isConnected failed");
									if (separated.length==2) {
										showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode+"\n"+separated[1]);
									}else {
										showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode);
									}
								}else {
									showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode);
								}
								finish();
							}
						}
						if (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302 || error.networkResponse.statusCode == 303|| error.networkResponse.statusCode == 307) {
							showToastThread("wifi need authentification");
							finish();
							String url = "http://www.google.com";
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setData(Uri.parse(url));
							startActivityForResult(i, CHECK_NETWORK);
						}
					}
					if (TvApplication.debug && debug) {
						Log.d("App %s", "Server error please retry" + (error.getMessage() != null ? error.getMessage() : " get mess is null") + (error.networkResponse == null ? " null response" : error.networkResponse.data != null ? error.networkResponse.data : " null data" + error.networkResponse.statusCode));
					}

					super.onErrorResponse(error);
				}
			};
		}else{
			// Only the wifi MAC is available here, so the three-argument constructor is used with
			// it.
			if (app.wifi_mac!= null && !app.wifi_mac.contentEquals("")) {
				login = new LoginRequest(
						TvApplication.getPreferences().getString("username", ""),
						TvApplication.getPreferences().getString("password", ""),
						app.wifi_mac
				) {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error.networkResponse != null) {
							if (TvApplication.debug && debug) {
								Log.d("Volley %s", "Error Response code: " + error.networkResponse.statusCode);
							}
							if (error.networkResponse.statusCode == 404 || error.networkResponse.statusCode == 500|| error.networkResponse.statusCode==-1) {
								if (retry < 4  && server !=null ) {
									if (TvApplication.debug && debug) {
										Log.d("Got not  retry=%d", retry);
									}
									if (error.getMessage() != null)
										if (TvApplication.debug && debug) {
											Log.d("Got %s",error.getMessage());
										}
									retry++;
									if (loadingtext!=null)
										loadingtext.setText(getString(R.string.server_error_retry)+retry);
									login.startRequest();
								}else {
									if (error.getMessage() != null) {
										String [] separated =error.getMessage().split("isConnected failed");
										if (separated.length==2) {
											showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode+"\n"+separated[1]);
										}else {
											showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode);
										}
									}else {
										showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode);
									}
									finish();
								}
							}
							if (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302 || error.networkResponse.statusCode == 303|| error.networkResponse.statusCode == 307) {
								showToastThread("wifi need authentification");
								finish();
								String url = "http://www.google.com";
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivityForResult(i, CHECK_NETWORK);
							}
						}
						if (TvApplication.debug && debug) {
							Log.d("App %s", "Server error please retry" + (error.getMessage() != null ? error.getMessage() : " get mess is null") + (error.networkResponse == null ? " null response" : error.networkResponse.data != null ? error.networkResponse.data : " null data" + error.networkResponse.statusCode));
						}

						super.onErrorResponse(error);
					}
				};
			}else {
				// Only the ethernet MAC is available in this branch.
				if (app.eth_mac != null && !app.eth_mac.contentEquals("")) {
					login = new LoginRequest(
							TvApplication.getPreferences().getString("username", ""),
							TvApplication.getPreferences().getString("password", ""),
							app.eth_mac
					) {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (error.networkResponse != null) {
								if (TvApplication.debug && debug) {
									Log.d("Volley %s", "Error Response code: " + error.networkResponse.statusCode);
								}
								if (error.networkResponse.statusCode == 404 || error.networkResponse.statusCode == 500|| error.networkResponse.statusCode==-1) {
									if (retry < 4 && server !=null) {
										if (TvApplication.debug && debug) {
											Log.d("Got not  retry=%d", retry);
										}
										if (error.getMessage() != null)
											if (TvApplication.debug && debug) {
												Log.d("Got %s", error.getMessage());
											}
										retry++;
										if (loadingtext != null)
											loadingtext.setText(getString(R.string.server_error_retry) + retry);
										login.startRequest();
									} else {
										if (error.getMessage() != null) {
											String[] separated = error.getMessage().split("isConnected failed");
											if (separated.length == 2) {
												showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode + "\n" + separated[1]);
											} else {
												showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode);
											}
										} else {
											showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode);
										}
										finish();
									}
								}
								if (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302 || error.networkResponse.statusCode == 303 || error.networkResponse.statusCode == 307) {
									showToastThread("wifi need authentification");
									finish();
									String url = "http://www.google.com";
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									startActivityForResult(i, CHECK_NETWORK);
								}
							}
							if (TvApplication.debug && debug) {
								Log.d("App %s", "Server error please retry" + (error.getMessage() != null ? error.getMessage() : " get mess is null") + (error.networkResponse == null ? " null response" : error.networkResponse.data != null ? error.networkResponse.data : " null data" + error.networkResponse.statusCode));
							}

							super.onErrorResponse(error);
						}
					};
				} else {
					// No MAC is available, so the request carries only the username and password.
					login = new LoginRequest(
							TvApplication.getPreferences().getString("username", ""),
							TvApplication.getPreferences().getString("password", "")
					) {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (error.networkResponse != null) {
								if (TvApplication.debug && debug) {
									Log.d("Volley %s", "Error Response code: " + error.networkResponse.statusCode);
								}
								if (error.networkResponse.statusCode == 404 || error.networkResponse.statusCode == 500|| error.networkResponse.statusCode==-1) {
									if (retry < 4  && server !=null) {
										if (TvApplication.debug && debug) {
											Log.d("Got not  retry=%d", retry);
										}
										if (error.getMessage() != null)
											if (TvApplication.debug && debug) {
												Log.d("Got %s",error.getMessage());
											}
										retry++;
										if (loadingtext!=null)
											loadingtext.setText(getString(R.string.server_error_retry)+retry);
										login.startRequest();
									}else {
										if (error.getMessage() != null) {
											String [] separated =error.getMessage().split("isConnected failed");
											if (separated.length==2) {
												showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode+"\n"+separated[1]);
											}else {
												showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode);
											}
										}else {
											showToastThread(getString(R.string.server_error) + " 1: " + error.networkResponse.statusCode);
										}
										finish();
									}
								}
								if (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302 || error.networkResponse.statusCode == 303|| error.networkResponse.statusCode == 307) {
									showToastThread("wifi need authentification");
									finish();
									String url = "http://www.google.com";
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url));
									startActivityForResult(i, CHECK_NETWORK);
								}
							}
							if (TvApplication.debug && debug) {
								Log.d("App %s", "Server error please retry" + (error.getMessage() != null ? error.getMessage() : " get mess is null") + (error.networkResponse == null ? " null response" : error.networkResponse.data != null ? error.networkResponse.data : " null data" + error.networkResponse.statusCode));
							}

							super.onErrorResponse(error);
						}
					};
				}
			}
		}
		// The listener is attached after whichever constructor ran above, so every credential
		// variant continues the same way on success or failure.
		login.setOnLoginListener(new LoginRequest.OnLoginListener() {
			@Override
			public void onLoginSuccess() {
				retry=0;
				if (TvApplication.debug&&debug) {
					// This log reads app.loginInfo and app.member, which are expected to be set
					// once the login succeeds.
					Log.d("Login is ok LoginInfo=%s,Member=%s", app.loginInfo.toString(), app.member.toString());
				}
				check_subscriptions();
			}

			@Override
			public void onLoginFailed(int result) {
				if (TvApplication.debug&&debug) {
					Log.d("Got not ok %d and retry=%d", result, retry);
				}
				// Each failed login, up to four, opens the login screen with the result code and
				// any server message. After that the activity closes.
				if (retry<4) {
					retry++;
					Intent loginIntent = new Intent(LoadActivity.this, YakkaLogin.class);
					// The failure code, and the server message when there is one, go to the login
					// screen as extras "error" and "message".
					loginIntent.putExtra("error", result);
					if (app.loginInfo != null && app.loginInfo.getMesssage() != null) {
						loginIntent.putExtra("message", app.loginInfo.getMesssage());
					}
					startActivityForResult(loginIntent, LOGIN_ACTIVITY);
				}else {
					finish();
				}
			}
		});
		login.startRequest();
	}


	private void showToast(String msj) {
		  ToastTools.show(this, msj);
	}

	/**
	 * Posts the toast to the UI thread, so request callbacks can call this without knowing which
	 * thread they run on.
	 */
	public void showToastThread(final String toast)
	{
		runOnUiThread(new Runnable() {
			public void run()
			{
				showToast(toast);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==LOGIN_ACTIVITY){
			// A confirmed login saves the credentials and runs the login again, while a cancelled
			// one closes the activity.
			if (resultCode==RESULT_OK){
				// getString with a default returns "" for a missing key. A result that lacks user
				// or password therefore stores empty strings, and the next doCheckLogin then takes
				// the MAC-only path.
				if (data!=null&&data.getExtras()!=null&&data.getExtras().getString("user","")!=null&&data.getExtras().getString("password","")!=null) {
					//save user and pwd
					app.getEditor().putString("username", data.getExtras().getString("user", ""));
					app.getEditor().putString("password", data.getExtras().getString("password", ""));
					app.getEditor().apply();
					doCheckLogin();
				}
			}else if(resultCode==RESULT_CANCELED){
					finish();
			}
		}
		// Any return from the purchase or register screen re-checks the products, whatever its
		// result code.
		if (requestCode==PURCHASE_ACTIVITY){
			if (TvApplication.debug&&debug) {
				Log.d("Return from Purchase Activity");
			}
			check_subscriptions();
		}

	}

	/**
	 * Asks the server for the account's products. A non-empty list is kept in app.products and the
	 * chain moves on to get_server_param, while an empty list opens AccountActivity, whose return
	 * checks again. A null list is only logged, and no further step is started.
	 */
	private void check_subscriptions(){
		myProductRequest=new MyProductRequest();
		myProductRequest.setOnGetMyProductListener(new MyProductRequest.OnGetMyProductListener() {
			@Override
			public void onGetMyProductSuccess(List<Product> products) {
				if(products!=null) {
					if (products.size() > 0) {
						if (debug) {
							Log.d("got products: %s", products.toString());
						}
						app.products = products;
						get_server_param();
					} else {
						if (TvApplication.debug) {
							Log.d("no products send to topup");
						}
						Intent loginIntent = new Intent(LoadActivity.this, AccountActivity.class);
						startActivityForResult(loginIntent, PURCHASE_ACTIVITY);
					}
				}else{
					if (TvApplication.debug) {
						Log.d("no products send to topup");
					}
				}
			}

			@Override
			public void onGetMyProductFailed(int result) {
				// A failed product request shows a non-cancelable choice. OK opens
				// RegisterActivity with nr_fragment 2, and the login button opens the login screen
				// with via_product set. Both return through onActivityResult.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setMessage(getString(R.string.no_subscription));
				builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent loginIntent = new Intent(LoadActivity.this, RegisterActivity.class);
						loginIntent.putExtra("nr_fragment",2);
						startActivityForResult(loginIntent, PURCHASE_ACTIVITY);

						dialog.dismiss();
					}
				});
				builder.setNegativeButton(context.getString(R.string.login), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent loginIntent = new Intent(LoadActivity.this, YakkaLogin.class);
						loginIntent.putExtra("via_product", true);
						startActivityForResult(loginIntent, LOGIN_ACTIVITY);
						dialog.dismiss();
					}
				});
				builder.setCancelable(false);
				// The dialog is kept in the field, while the other dialogs in this activity stay
				// local.
				dialog = builder.create();
				dialog.show();
			}
		});
		myProductRequest.startRequest();
	}

	/**
	 * Uses the ethernet MAC, or the IMEI when that MAC is null, together with the wifi MAC and the
	 * username from app.loginInfo. It must therefore run only after a login has filled loginInfo.
	 */
	private void get_server_param(){
		if (TvApplication.debug) {
			Log.d("get server params:");
		}
		ServerDetailsRequest server=new ServerDetailsRequest(
				(app.eth_mac != null ? app.eth_mac : app.imei),
				app.wifi_mac,
				app.loginInfo.getUserName());
		server.setOnGetServerDetailsListener(new ServerDetailsRequest.OnGetServerDetailsListener() {
			@Override
			public void onGetServerDetailsSuccess(UpdatesDetails updatesDetails) {
				app.updatesDetails=updatesDetails;
				// The received details are kept on the application object and also written to
				// preferences through save_values.
				updatesDetails.save_values(preferences);

				// When the details ask for a live update, img_downloaded is set to true in the
				// application's preferences before live loading starts.
				if (updatesDetails.isNeed_live_update()){
					app.getEditor().putBoolean("img_downloaded",true);
					app.getEditor().apply();
				}
				GetLiveAsyncTask get_live = new GetLiveAsyncTask(LoadActivity.this, loadingHandler, loadingProgressBar);
				// executeOnExecutor exists from API 11 on and lets the task run on the thread pool
				// alongside other AsyncTasks. Older versions can only call execute().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					get_live.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					get_live.execute();
				}
			}
			@Override
			public void onGetServerDetailsFailed(int result) {
				if (TvApplication.debug) {
					Log.d("LoadActivity getServerDetailsFailed with %d",result);
				}
				// A failed parameter request sends the user to the login screen with the failure
				// code, so a confirmed login restarts the chain from doCheckLogin.
				Intent loginIntent = new Intent(LoadActivity.this, YakkaLogin.class);
				loginIntent.putExtra("error",result);
				if(app.loginInfo!=null&&app.loginInfo.getMesssage()!=null){
					loginIntent.putExtra("message",app.loginInfo.getMesssage());
				}
				startActivityForResult(loginIntent, LOGIN_ACTIVITY);
			}
		});
		server.startRequest();
	}

	/**
	 * Starts VOD loading with the same handler and progress bar, and picks the executor by API
	 * level in the same way as the live task.
	 */
	public void get_vod_list(){
		GetVodAsyncTask getvod = new GetVodAsyncTask(LoadActivity.this, loadingHandler,loadingProgressBar);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getvod.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			getvod.execute();
		}
	}

	public void start_settings(){
		// Request code 0 has no branch in onActivityResult, so coming back from settings triggers
		// nothing here.
		startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
	}

	@Override
	protected void onResume() {
		// The push library's resume and pause calls are paired with the activity lifecycle
		// callbacks.
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
}
