/*
 * Handles a broadcast that carries extras. It reads the "net", "set_recu" and "alam_sheduled"
 * flags and, when asked, registers a repeating alarm that sends this receiver again. If the
 * application has a Wi-Fi MAC and the external "mac" file is missing, it writes the MAC there. It
 * then sends the com.galronor.NONETWORK broadcast: show_error false when net > 0, or true when net
 * is 0 or less, the call did not come from the alarm, and hasConnection finds nothing connected.
 * Otherwise it builds a parameter map of preferences, package data and storage space. The fields
 * are filled by onReceive and read by hasConnection, so that method depends on a prior receive.
 */
package com.galronor.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;

import com.drarilin.lib.ForceConstant;
import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.SecurePreferences;
import com.galronor.application.TvApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class UpdateNet extends BroadcastReceiver {
	/**
	 * Application preferences, fetched again on each receive; last_message_date and city are read
	 * from them.
	 */
	protected SecurePreferences settings;
	/**
	 * Context of the current broadcast; hasConnection reads it, so it works only after onReceive
	 * has stored it on this instance.
	 */
	private Context rec_context;
	private Intent rec_intent;
	private TvApplication app;
	private SecurePreferences.Editor editor;
	/**
	 * Together with TvApplication.debug, this gates every log here; it starts false and no code
	 * here changes it, so these logs stay off.
	 */
	private boolean debug=false;
	final private  String tag = "UpdateNet :"; 
	/**
	 * Network state from the "net" extra, 0 when absent; any value above 0 means the sender
	 * reports a network.
	 */
	private int net;
	/**
	 * set_recu asks this call to register the repeating alarm; alam_sheduled marks a call fired by
	 * that alarm.
	 */
	private boolean set_recu=false;
	private boolean alam_sheduled=false;
	private String when="";
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean has_net=false;
		Bundle bundle = intent.getExtras();
		// Intents without extras do nothing; the alarm intent always carries alam_sheduled, so it
		// always passes this check.
		if (bundle != null) {
			      this.rec_context=context;
			      this.rec_intent=intent;
			      app=(TvApplication)(context.getApplicationContext());
			      settings=app.getPreferences();
					if (TvApplication.debug && debug ) Log.w(app.TAG+tag+when,"Update net received and i have has_net="+TvApplication.hasConnection());
				  net=bundle.getInt("net", 0);
				  set_recu = bundle.getBoolean("set_recu",false);
				  alam_sheduled = bundle.getBoolean("alam_sheduled",false);
				  if (alam_sheduled) {when=" recursive service:";} else {when="";}
				  // Registering again replaces the earlier schedule, because registerAlarm builds
				  // an equal PendingIntent each time.
				  if (set_recu) {
					  registerAlarm(context);
				  }
				  File SDCardRoot = null;
				  SDCardRoot=Environment.getExternalStorageDirectory();
				  // The MAC is stored only when external storage is mounted writable and has more
				  // than 1024 free bytes.
				  if (isExternalStorageWritable()&&SDCardRoot.getFreeSpace()>1024 ) {
						String filename="mac";
						File macFile = new File(SDCardRoot, filename);
						if (app.wifi_mac!=null && !app.wifi_mac.contentEquals("")) {
							// An existing mac file is never overwritten, so a later change of
							// app.wifi_mac does not reach it; write failures are swallowed.
							if (!macFile.exists()) {
							    FileOutputStream fOut = null;
								try {
							        fOut = new FileOutputStream(macFile);
							        fOut.write(app.wifi_mac.getBytes());
							        fOut.flush();
							        fOut.close();
									if (TvApplication.debug && debug )Log.w(app.TAG+tag+" update net","wrote the wifi mac also to the sdcard");
								} catch (Exception e) {
									if (TvApplication.debug && debug ) {
										Log.w(app.TAG+tag+" update net","wifi mac on card not found BUT failed to wrote it:"+app.wifi_mac);
										e.printStackTrace();
									}
								} 
							}
							else {
								if (TvApplication.debug && debug ) Log.w(app.TAG+tag+" update net","NO MAC to have to store and file mac exisit:"+macFile.exists());
							}

						}
					}	
				  //if has net and was showing "no network" hide immediately the windows
				  
				  if (net > 0) {
						if (TvApplication.debug && debug ) Log.w(app.TAG+tag+when,"Have network now, cancel window");
						// This hide runs apart from the branch below, so a call with net > 0 also
						// goes on into the else branch.
						Intent show_nonet= new Intent("com.galronor.NONETWORK");
						show_nonet.putExtra("show_error",false);
						context.sendBroadcast(show_nonet);
				  }
				  
				  
				  //if no net and not called by the recurring alarm
				  if (net <= 0 && !alam_sheduled ) {
						WifiManager wifi_m = (WifiManager) rec_context.getSystemService(Context.WIFI_SERVICE);
					      // Reached only when the extras report no network and the call did not
					      // come from the alarm; the window is shown only if hasConnection also
					      // finds no connected Wi-Fi, mobile or active network.
					      has_net=hasConnection();
					      if (!has_net) 
					      {
								Intent show_nonet= new Intent("com.galronor.NONETWORK");
								show_nonet.putExtra("show_error",true);
								context.sendBroadcast(show_nonet);
					      }
				  }
					
					
				//when net > 0 or called by the recurring alarm
				else {
					//build the update query parameters
					Map<String, Object> params = new HashMap<String, Object>();
			         // Reached when net > 0 or when the alarm fired; an alarm intent has no net
			         // extra, so net is 0 and alam_sheduled is true, which lands here.
			         params.put("q", "androidquery");
			         // last_date and city are added only when the stored value is non-empty, so an
			         // unset preference and an empty one are treated alike.
			         if (!settings.getString("last_message_date", "").contentEquals("")) {
					        params.put("last_date", settings.getString("last_message_date", ""));
					 }
			         if (!settings.getString("city", "").contentEquals("")) {
					        params.put("city", settings.getString("city", ""));
					 }
			         
			         params.put("JpushID", app.PushregId);
			         
			         String versionName = null;
			         String myPackage=null;
			         
			         PackageInfo pInfo;
			         try {
			             pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			             versionName = pInfo.versionName;
			             myPackage = pInfo.packageName;
			         } catch (PackageManager.NameNotFoundException e) {
			             e.printStackTrace();
			         }
			         if (myPackage!=null) {
			        	 params.put("app_package", myPackage);
			         }
			         if (versionName!=null) {
			        	 params.put("app_version", versionName);
			         }
			         
			        Environment.getExternalStorageDirectory();
			       // The space figures come from external storage when it is mounted, otherwise
			       // from the app's internal files directory.
			       if (isExternalStorageWritable()) {
			        	SDCardRoot=Environment.getExternalStorageDirectory();
			        }
			        else {
			           ContextWrapper contextWrapper = new ContextWrapper(context);
			           SDCardRoot= new File(contextWrapper.getFilesDir().getPath());
			        	//no writable external storage
			        }
			       if (SDCardRoot!=null) {
			    	   params.put("free_space",SDCardRoot.getFreeSpace());
			    	   params.put("total_space",SDCardRoot.getTotalSpace());
			       }
	
				    
				}

				
			}
	}

	/**
	 * Schedules a wake-up broadcast to this receiver, first 3000 ms of elapsed realtime from now,
	 * then every 1000 * ForceConstant.apk_updates ms (a value of 60 would give one minute).
	 * Request code 0 and no flags reuse the same PendingIntent, so AlarmManager replaces the
	 * previous schedule instead of adding one.
	 */
	public static void registerAlarm(Context cont) {
		  Intent intent = new Intent(cont, UpdateNet.class);
		  intent.putExtra("alam_sheduled", true);
		  PendingIntent sender = PendingIntent.getBroadcast(cont, 0, intent, 0);
		  long firstTime = 3000L+SystemClock.elapsedRealtime();        
		  AlarmManager am = (AlarmManager)cont.getSystemService(Context.ALARM_SERVICE);
		  // Schedule the alarm!
		  am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000 * (ForceConstant.apk_updates), sender);
		}
	
	/* Checks if external storage is available for read and write */
	public boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    // Only MEDIA_MOUNTED counts; a read-only mount returns false.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Returns true on the first connected network among Wi-Fi, mobile and the active network,
	 * checked in that order; getNetworkInfo can return null for a network type the device lacks,
	 * hence the null checks.
	 */
	public boolean hasConnection () {
		ConnectivityManager cm = (ConnectivityManager) rec_context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
	    NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if (wifiNetwork != null && wifiNetwork.isConnected()) {
	        return true;
	    }

	    NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    if (mobileNetwork != null && mobileNetwork.isConnected()) {
	        return true;
	    }

	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    if (activeNetwork != null && activeNetwork.isConnected()) {
	        return true;
	    }

	    return false;
	}
}
