/*
 * Application subclass that, at start, stores a static reference to itself, opens the local data
 * source, starts a background task, sets up a disk image cache and initialises the playback
 * client, then works out device identifiers. The Ethernet and Wi-Fi MAC addresses are read once
 * and saved in preferences, so later starts reuse the stored values. The IMEI is read from the
 * telephony service on every start. Many public fields hold state shared with the rest of the app,
 * reached through getApplication(). A lazily created HTTP proxy cache server is shared through
 * getProxy().
 */
package com.galronor.application;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.android.volley.cache.DiskLruBasedCache;
import com.danikula.videocache.HttpProxyCacheServer;
import com.drarilin.android.ForceTV;
import com.drarilin.lib.ForceApplication;
import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.entity.Channel;
import com.drarilin.lib.entity.EpgColumn;
import com.drarilin.lib.entity.Image;
import com.drarilin.lib.entity.Product;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.Tools;
import com.splunk.mint.Mint;
import com.galronor.entity.Weather;
import com.galronor.tasks.AppAsyncTask;
import com.galronor.tools.BdDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TvApplication extends ForceApplication {
	private Context mContext = this;

	/**
	 * Set in onCreate; until then it is null, so getApplication returns null before the
	 * application has been created.
	 */
	private static TvApplication instance;

	/**
	 * Lowercased; taken from preferences, or from Tools.getEthMac on the first start when nothing
	 * is stored.
	 */
	public String eth_mac = "";

	/**
	 * Stays empty when nothing is stored and no MAC can be read at start; the delayed read in
	 * onCreate may fill it about four seconds later.
	 */
	public String wifi_mac = "";

	public String wifiSsid;

	public Weather weather;

	/**
	 * Becomes null in onCreate when the device has no phone radio or reports no device ID, not the
	 * empty default.
	 */
	public String imei="";

	public int networkType = 0;

	public String PushregId = "";

	public BdDataSource dataSource;

	public List<Channel> current_list_channels;

	public List<Product> products = new ArrayList<Product>();

	public Map<String, Map<String, String>> subtitlesMap = new HashMap<String, Map<String, String>>();

	public Channel current_channel;

	public ArrayList<String> xml_list = new ArrayList<String>();

	public int language = 0;
	
	public static Set<String> myChannels = new HashSet<String>();

	public boolean vodFirst = true;

	public boolean play_in_progress = false;

	public boolean prevideo_ready = false;

	public ArrayList<Image> img_list = new ArrayList<Image>();

	public boolean isLiveNeedUpdate = false;

	public boolean isVodNeedUpdate = false;
	
	public EpgColumn current_folder = null;

	/**
	 * Created on the first call to getProxy, not in onCreate.
	 */
	private static HttpProxyCacheServer proxy;

	// for caching
	private DiskLruBasedCache.ImageCacheParams cacheParams;

	public DiskLruBasedCache.ImageCacheParams getCache() {
		return cacheParams;
	}

	public boolean has_catchup = false;

	public boolean has_recording = false;

	public List<EpgColumn> LiveCloumnList;

	public List<EpgColumn> VodCloumnList;

	@Override
	public void onCreate() {
		super.onCreate();
		Mint.initAndStartSession(this, "MINT_API_KEY");
		instance = this;
		Tools.initSdcard();
		dataSource = new BdDataSource(this);
		// The task receives this application twice, as context and as its second argument, and
		// runs in the background while onCreate carries on.
		new AppAsyncTask(this, this).execute();

		cacheParams = new DiskLruBasedCache.ImageCacheParams(getApplicationContext(), Tools.SDPATH
				+ ForceConstant.XML_dir + "CacheDirectory");

		cacheParams.setMemCacheSizePercent(0.5f); // Set memory cache to 0.5 of
													// available
		// memory

		ForceTV.initForceClient();

		String tmp_mac = Tools.getEthMac(this);

		WifiManager wifi = null;
		instance = this;
		wifi = (WifiManager) instance
				.getSystemService(Context.WIFI_SERVICE);

		final TelephonyManager telmanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		if (telmanager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE
				|| telmanager.getDeviceId() == null) {
			imei = null;
		} else {
			imei = telmanager.getDeviceId();

		}

		// The Ethernet MAC is read on every start but stored only when preferences hold none; once
		// stored, the saved value wins over whatever getEthMac returns later.
		if (preferences.getString("eth_mac", "").contentEquals("")) {
			editor.putString("eth_mac", tmp_mac.toLowerCase());
			editor.apply();
			editor.commit();
			eth_mac = tmp_mac.toLowerCase();
		} else {
			eth_mac = preferences.getString("eth_mac", "");
		}

		// The Wi-Fi MAC is looked up only when none has been saved. If Wi-Fi is on and
		// ACCESS_WIFI_STATE is granted, it is read at once. If Wi-Fi is off and CHANGE_WIFI_STATE
		// is granted, the radio is switched on and read later. Otherwise wifi_mac stays empty.
		if (preferences.getString("wifi_mac", "").contentEquals("")) {
			if (wifi !=null)
			if (wifi.isWifiEnabled()) {
				if (doesUserHavePermission()) {
					WifiInfo info = wifi.getConnectionInfo();
					if (info != null) {

						// Only a non-empty MAC is saved, so an empty read leaves preferences unset
						// and the lookup runs again on the next start.
						if ((info.getMacAddress() != null)
								&& (!info.getMacAddress().contentEquals(""))) {
							tmp_mac = info.getMacAddress().toLowerCase();
							editor.putString("wifi_mac", tmp_mac);
							editor.apply();
							editor.commit();
							wifi_mac = tmp_mac;
						}

						// The SSID is recorded even when no MAC was saved.
						if (info.getSSID() != null) {
							wifiSsid = info.getSSID().toLowerCase();
						}
					}

				}
			} else if (canTurnWifiOn()) {
				// Turn wifi on briefly to read its MAC address, then turn it off again
				wifi.setWifiEnabled(true);
				// The Handler is bound to the thread running onCreate, so the Runnable later runs
				// on that same thread.
				Handler mHandler = new Handler();

				// The delay is 4 * 1000 = 4000 ms between switching the radio on and reading its
				// connection info.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						WifiManager wifiManag = null;

						wifiManag = (WifiManager) instance
								.getSystemService(Context.WIFI_SERVICE);

						if (wifiManag != null) {
							WifiInfo info = wifiManag.getConnectionInfo();
							if (info != null) {

								if (info.getMacAddress() != null) {
									String tmp_mac = info.getMacAddress()
											.toLowerCase();

									// Wi-Fi is switched off again only when a non-empty MAC was
									// read; otherwise the radio is left on.
									if (tmp_mac != null
											&& !tmp_mac.contentEquals("")) {
										if (ForceApplication.debug) {
											Log.e("wifi on %s",
													"Wifi is on (after xx sec) and mac is:"
															+ tmp_mac + "!!!");
										}
										editor.putString("wifi_mac", tmp_mac);
										editor.apply();
										editor.commit();
										wifiManag.setWifiEnabled(false);
										wifi_mac = tmp_mac;
									}

									if (info.getSSID() != null) {
										wifiSsid = info.getSSID().toLowerCase();
									}

								}

							}
						}
					}
				}, (4 * 1000));
			}
		} else {
			// has already wifi Macadress
			wifi_mac = preferences.getString("wifi_mac", "");

		}

	}

	/**
	 * Gates the immediate read of connection info; checked for the calling process or this app.
	 */
	private boolean doesUserHavePermission() {
		int result = mContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
		return result == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Gates switching the radio on for the delayed MAC read.
	 */
	private boolean canTurnWifiOn() {
		int result = mContext.checkCallingOrSelfPermission(Manifest.permission.CHANGE_WIFI_STATE);
		return result == PackageManager.PERMISSION_GRANTED;
	}
	
	public static TvApplication getApplication() {
		if (instance == null) {
			return null;
		} else {
			return instance;
		}
	}

	public static HttpProxyCacheServer getProxy() {
		// Creates the proxy on first use and returns the same instance on every later call.
		return proxy == null ? (proxy = newProxy()) : proxy;
	}

	private static HttpProxyCacheServer newProxy() {
		return new HttpProxyCacheServer(getContext());
	}

	/**
	 * Starting an activity from the Application context rather than an Activity requires
	 * FLAG_ACTIVITY_NEW_TASK. On a device without an app store nothing opens.
	 */
	private void showInMarket(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Launches the first launcher activity whose package name matches, ignoring case. If none
	 * matches, or any step throws, the store page for the package opens instead, if a store is
	 * installed.
	 */
	public void startApplication(String packageName) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			// This flag is set on the query intent only; launchComponent builds a fresh intent
			// without it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			List<ResolveInfo> resolveInfoList = getPackageManager()
					.queryIntentActivities(intent, 0);
			Iterator<ResolveInfo> iterator = resolveInfoList.iterator();
			ResolveInfo resolveInfo = null;
			while (iterator.hasNext()) {
				resolveInfo = iterator.next();
				// Matching ignores case, so a package name given in a different letter case still
				// matches.
				if (resolveInfo.activityInfo.packageName
						.equalsIgnoreCase(packageName)) {
					launchComponent(resolveInfo.activityInfo.packageName,
							resolveInfo.activityInfo.name);
					return;
				}
			}
			showInMarket(packageName);
		} catch (Exception e) {
			e.printStackTrace();
			showInMarket(packageName);
		}
	}

	/**
	 * Targets one activity by explicit component. An exception thrown here reaches the catch in
	 * startApplication, which then opens the store page instead.
	 */
	private void launchComponent(String packageName, String name) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(new ComponentName(packageName, name));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
