/*
 * Reacts to network change broadcasts: for CONNECTIVITY_CHANGE it first captures the wifi MAC into
 * app.wifi_mac and the preferences if none is stored yet, then sorts the active network by its
 * type name into a com.galronor.UPDATENET broadcast. The stored "wifi_mac" value and the
 * "get_wifi_mac" flag live in app.getPreferences(); when the flag is set, wifi is switched off
 * once the MAC has been saved. Other actions lead to nothing beyond debug logging.
 */
package com.galronor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ethernet.EthernetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.Toast;

import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.SecurePreferences;
import com.galronor.application.TvApplication;

/**
 * This class is intended to monitor the network interface state(ether0, wlan0)
 * 
 * 
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	private TvApplication app;

	public static final int ETHER_IFACE_STATE_UP = 1;
	public static final int ETHER_IFACE_STATE_DOWN = 0;

	public static final int ETHER_STATE_CONNECTING = 1;
	public static final int ETHER_STATE_CONNECTED = 2;
	public static final int ETHER_STATE_DISCONNECTED = 0;

	private static final String nullIpInfo = "0.0.0.0";

	private String curInterface = "";

	private static String tag = " ConnectionChange receiver:";

	private Context rec_context;

	private EthernetManager mEthManager;

	private static String mEthHwAddress = null;

	private Handler mHandler = new Handler();

	/**
	 * On CONNECTIVITY_CHANGE, stores the wifi MAC once, then broadcasts com.galronor.UPDATENET.
	 * "net" is 1 for wifi, 2 for ethernet, 3 for mobile, 0 for other or none, and "progress" is
	 * always true.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		app = (TvApplication) context.getApplicationContext();
		if (TvApplication.debug)
			Log.w(app.TAG + tag, "Connection change receiver called");

		rec_context = context;
		// Intents without extras are ignored, whatever their action.
		if (intent.getExtras() != null) {
			String action = intent.getAction();
			if (action != null) {

				if (TvApplication.debug)
					Log.w(app.TAG + tag, "Action: " + action);
				if (action.equals("imt.eth.interface.change.action")) {

					if (TvApplication.debug)
						Log.w(app.TAG + tag, "imt.eth.interface.change.action");
				}
				if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
					if (TvApplication.debug)
						Log.w(app.TAG + tag, "connection change detected");

					Intent intentbroadcast = new Intent("com.galronor.UPDATENET");
					ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					WifiManager wifiManag = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wifiManag.getConnectionInfo();

					SecurePreferences settings = app.getPreferences();
					SecurePreferences.Editor editor = settings.edit();

					if (wifiManag != null && wifiManag.isWifiEnabled()) {

						if (TvApplication.debug)
							Log.w(app.TAG + tag, "wifi is ON");

						// The MAC is read only while no "wifi_mac" is stored, so the first
						// non-empty value is kept and later broadcasts do not read it again.
						if (settings.getString("wifi_mac", "").contentEquals("")) {
							if (TvApplication.debug)
								Log.w(app.TAG + tag, "Mac is blank");
							if (info != null && info.getMacAddress() != null) {
								if (TvApplication.debug)
									Log.w(app.TAG + tag, "reading wifi mac");

								// Stored in lower case, so "AA:BB:CC" would be saved as
								// "aa:bb:cc".
								app.wifi_mac = info.getMacAddress().toLowerCase();

								if (TvApplication.debug)
									Log.w(app.TAG + tag, "wifi mac read as:" + app.wifi_mac);

								if (app.wifi_mac != null && !app.wifi_mac.contentEquals("")) {
									editor.putString("wifi_mac", app.wifi_mac);
									editor.apply();
									editor.commit();

									// change done, we can turn off the wifi
									// normally
									if (settings.getBoolean("get_wifi_mac", false)) {
										editor.putBoolean("get_wifi_mac", false);
										editor.apply();
										editor.commit();
										wifiManag.setWifiEnabled(false);
									}
								}
							}
						}
					}

					// Without a connected network, and without EXTRA_NO_CONNECTIVITY set to true,
					// no "net" extra is added, so the broadcast carries only "progress".
					NetworkInfo netInfo = cm.getActiveNetworkInfo();
					if (netInfo != null && netInfo.isConnected()) {

						String typename = netInfo.getTypeName();
						if (TvApplication.debug) {
							Log.w(app.TAG + tag, "active:" + typename);
							Toast.makeText(context, "Active Network Type : " + typename, Toast.LENGTH_SHORT).show();
						}

						// Type names are compared ignoring case, so "WIFI" and "wifi" both give 1
						// and "ETHERNET" gives 2.
						if (typename.equalsIgnoreCase("wifi"))
							intentbroadcast.putExtra("net", 1);

						else if (typename.equalsIgnoreCase("eth") || typename.equalsIgnoreCase("ethernet"))
							intentbroadcast.putExtra("net", 2);
						else if (typename.equalsIgnoreCase("mobile"))
							intentbroadcast.putExtra("net", 3);

						else {
							intentbroadcast.putExtra("net", 0);
						}
					}

					else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
						intentbroadcast.putExtra("net", 0);
						if (TvApplication.debug)
							Log.w(app.TAG + tag, "inactive");
					}

					// The broadcast goes out for every CONNECTIVITY_CHANGE that has extras,
					// whether or not a network was found.
					intentbroadcast.putExtra("progress", true);
					context.sendBroadcast(intentbroadcast);
				}
			}
		}
	}
}
