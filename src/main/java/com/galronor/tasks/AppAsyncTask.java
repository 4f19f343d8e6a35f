/*
 * Waits until storage is present, then scans the installed packages and records chosen ones in the
 * app_column table with a category number from 0 to 4 through insertData. The category comes from
 * fixed name lists and substring tests in the scan loop. After the loop, a fixed batch of packages
 * is written whether or not they are installed. insertData keeps one row per package by deleting
 * any existing rows before inserting, so the last call for a package decides its Type. myHelper is
 * created in doInBackground and must exist before insertData runs.
 */
package com.galronor.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.drarilin.lib.tools.Log;
import com.galronor.application.TvApplication;
import com.galronor.entity.LocalApp;
import com.galronor.tools.SQLiteHelper;
import com.galronor.tools.Utils;

import java.util.List;

public class AppAsyncTask extends AsyncTask<String, Integer, String> {
	private SQLiteHelper myHelper;
	private LocalApp localApp;
	private Context context;
	private TvApplication app;
	private  String tag="AppAsyncTask";
	private  String pkg="";
	/**
	 * Shared by every insertData call and never reset, so at most 10 retries are spent over the
	 * whole task, not 10 per package.
	 */
	private  int retry=0;
	/**
	 * Both this flag and TvApplication.debug must be true for the per-package logs in the scan
	 * loop to print.
	 */
	private boolean debug=false;

	public AppAsyncTask(Context context, TvApplication app) {
		this.context = context;
		this.app = app;
	}

	@Override
	protected String doInBackground(String... params) {


		// Polls every 100 ms until Utils.hasStorage(true) is true, since the database lies on the
		// external storage. An interrupt is logged and polling continues.
		while(!Utils.hasStorage(true)){

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		// Created only after storage is present, because every insertData call dereferences it.
		myHelper = new SQLiteHelper(app);


	    final PackageManager pm = app.getPackageManager();
	    //get a list of installed apps.
	    List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

	    for (ApplicationInfo packageInfo : packages) {
				if(TvApplication.debug&&debug) Log.d(app.TAG, "Installed package :" + packageInfo.packageName);
				if(TvApplication.debug&&debug)Log.d(app.TAG, "Source dir : " + packageInfo.sourceDir);
				if(TvApplication.debug&&debug)Log.d(app.TAG, "Launch Activity :" + pm.getLaunchIntentForPackage(packageInfo.packageName));
				// Stored in the field so that each test below reads the current package name.
				pkg =  packageInfo.packageName;
			if(null!=pkg){
				// These tests are separate ifs, not else-if, so one package can be written several
				// times. For a name containing both facebook and news, Type 1 is written and then
				// replaced by 2.
				if(pkg.contentEquals("com.android.apkinstaller")||pkg.contentEquals("com.android.email")||pkg.contentEquals("com.android.deskclock")||pkg.contentEquals("com.android.providers.downloads.ui")
						||pkg.contentEquals("com.google.android.calendar")||pkg.contentEquals("com.google.android.gm")||pkg.contentEquals("com.virsir.android.pixexplorer")||pkg.contentEquals("com.kbudev.speedtest")
						||pkg.contentEquals("com.mobisystems.office")||pkg.contentEquals("com.imt.weather")){
					insertData(pkg,4);
				}
	        	if (pkg.contains("facebook")||pkg.contains("twitter")){
	        		insertData(pkg,1);
	        	}
	        	if (pkg.contains("news")||pkg.contentEquals("com.cnn.mobile.android.phone")){
	        		insertData(pkg,2);
	        	}
	        	if (pkg.contentEquals("com.rovio.angrybirdsstarwarshd.premium.iap")){
	        		insertData("com.rovio.angrybirdsstarwarshd.premium.iap",0);
	        	}
	        	if (pkg.contentEquals("com.halfbrick.fruitninjafree")){
	        		insertData("com.halfbrick.fruitninjafree",0);
	        	}
	        	if (pkg.contentEquals("org.xbmc.xbmc")||pkg.contentEquals("com.tv888")||pkg.contentEquals("com.netflix.mediaclient")
	        			||pkg.contentEquals("bbc.iplayer.android")||pkg.contentEquals("com.hulu.plus")||pkg.contentEquals("tunein.player")
	        			||pkg.contentEquals("com.mxtech.videoplayer.pro")||pkg.contentEquals("com.tdo.showbox")
	        			){
	        		insertData(pkg,3);

	        	}
	        	if (pkg.contentEquals("com.android.browser")){
	        		insertData("com.android.browser",3);
	        	}
	        	if (pkg.contentEquals("com.android.chrome")){
	        		insertData("com.android.chrome",3);
	        	}
	        	if (pkg.contentEquals("com.cnn.mobile.android.phone")){
	        		insertData("com.cnn.mobile.android.phone",2);
	        	}
	        	if (pkg.contentEquals("com.cnn.mobile.android.phone")){
	        		insertData(pkg,2);
	        	}
	        	if (pkg.contentEquals("com.google.android.youtube")){
	        		insertData(pkg,3);
	        	}
			}
            }
			
	    
	    // Written after the scan, so these Types override what the scan wrote. A package written
	    // as 4 during the scan and listed here as 3 ends with Type 3.
	    insertData("com.halfbrick.fruitninjafree",0);
        insertData("com.facebook.katana",1);
        insertData("com.twitter.android",1);
        insertData("com.cnn.mobile.android.phone",2);
        insertData("bbc.mobile.news.ww",2);
        insertData("com.google.android.youtube",3);
        insertData("com.virsir.android.pixexplorer",3);
        insertData("android.rk.RockVideoPlayer",3);
        insertData("com.android.gallery3d",3);
        insertData("com.android.music",3);
        insertData("com.android.rockchip",3);
        insertData("com.android.browser",3);
        insertData("com.google.android.apps.maps",4);
        insertData("com.mobisystems.office",4);
        insertData("com.imt.weather",4);
		return null;

	}

	private void insertData(String  pkg,int type) {
		
		
		Log.i(tag, pkg+type);
		
 	   	
 		
 		SQLiteDatabase db = myHelper.getWritableDatabase();
 		// Makes a second attempt when the first returns null. If both fail, the else branch below
 		// retries by recursion while the shared retry budget lasts.
 		if(db == null){
 			db = myHelper.getWritableDatabase();
 		}
 		if(db != null && db.isOpen()){
 			
 			if(TvApplication.debug&&debug)Log.d("tt","--"+(db==null));
 			
 			String sql="select * from app_column where PackageName=?";
 			
 			String[] args={pkg};
 			// The ? placeholder binds the package name as a value instead of splicing it into the
 			// SQL text.
 			Cursor c=db.rawQuery(sql, args);
 			
 			if(c!=null){
 				
 				// With no existing row the pair is inserted directly. Otherwise the else branch
 				// deletes every matching row first, so duplicates collapse into one row with the
 				// new Type.
 				if(c.getCount()==0){
 					ContentValues value = new ContentValues();
 					value.put("PackageName", pkg);
 					value.put("Type", type);
 					// The "id" argument is the null-column hack, used only when the values are
 					// empty. Here both columns are always set.
 					db.insert("app_column", "id",value);
 					value.clear();
 				}else{
 					String s="delete  from app_column where PackageName=?";
 					db.execSQL(s, new Object[]{pkg});
 					ContentValues value = new ContentValues();
 					value.put("PackageName", pkg);
 					value.put("Type", type);
 					db.insert("app_column", "id",value);
 					value.clear();
 				}
 				c.close();
 			}
 			// The database and the helper are both closed at the end of each call, so every call
 			// opens the database again.
 			db.close();
 		}else{
 			// Each recursive call spends one unit of the shared counter. Once it reaches 10, a
 			// failed open returns without writing anything.
 			if(retry<10){
 				retry++;
	 			insertData(pkg, type);
 			}
 		}
 		if(myHelper != null) {
 			myHelper.close();
 		}
 		
	}

}
