/*
 * Files a package, named by the "pkg" extra, under a category in the app_column table. Some known
 * packages get a fixed category without asking, and on HTC devices so does every package that gets
 * that far; other packages are skipped. The rest get a screen with the app's label and icon and a
 * single-choice category list. Confirming writes the chosen index, replacing any earlier row for
 * the package.
 */
package com.galronor.activities;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarilin.lib.tools.Log;
import com.drarilin.lib.tools.SecurePreferences;
import com.galronor.R;
import com.galronor.application.TvApplication;
import com.galronor.tools.SQLiteHelper;

import java.util.List;

/**
 * Lets the user file a package under one of the categories; the chosen index is stored as
 * Type in app_column.
 */
public class AppSelectedActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{

	private TvApplication app;
	private SecurePreferences preferences;
	
	private SQLiteHelper myHelper;
	/**
	 * The list position is stored as Type, so this order is the Type mapping: 0 Games, 1 Social, 2
	 * News, 3 Media Browser, 4 Other.
	 */
	private String[] categories = { "Games", "Social","News","Media Browser", "Other" };
	private ListView listview;
	private int selectedType;
	private Button btn_enter,btn_exit;
	private String tag = "AppSelectedActivity";
	private String pkg = "";
	private Context context=this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myHelper = new SQLiteHelper(getApplicationContext());
		app = ((TvApplication) getApplication());
		preferences = TvApplication.getPreferences();
		// The first 8 characters of the extra are dropped, e.g. "package:com.x" becomes "com.x". A
		// null extra, or one shorter than 8 characters, throws.
		pkg = getIntent().getStringExtra("pkg").substring(8);
		if(preferences.getBoolean("show_app_select", false)){
		} 
		setContentView(R.layout.appselected);
		
		if(TvApplication.debug)
			Log.w(app.TAG, "installed:"+getIntent().getStringExtra("pkg"));
		pkg = getIntent().getStringExtra("pkg").substring(8);
		// finish() only schedules closing, and onCreate keeps running, so later rules still apply.
		// A Netflix install on an HTC device is inserted twice with Type 3, the second replacing
		// the first. A package already in the table can also still be rewritten below.
		if(check_exit(pkg)){
			finish();
		}
		
		if(pkg.contentEquals("com.android.vending")||pkg.contains("com.google")){
			finish();
		}
		
		if(pkg.contentEquals("de.blinkt.openvpn")){
			insertData(pkg, 1);
			finish();
		}
		
		if(pkg.contentEquals("com.brainium.solitaire")){
			insertData(pkg, 0);
			finish();
		}
		
		if(pkg.contentEquals("com.pokiemagic.MysticGenie")){
			insertData(pkg, 0);
			finish();
		}
		
		if(pkg.contentEquals("com.netflix.mediaclient")){
			insertData(pkg, 3);
			finish();
		}
		if(pkg.contentEquals("com.tv888")){
			finish();
		}
		if(pkg.contentEquals("com.skype.raider")||pkg.contentEquals("bbc.mobile.news.uk")){
			finish();
		}
		if(pkg.contentEquals("org.xbmc.xbmc")||pkg.contentEquals("bbc.iplayer.android")||pkg.contentEquals("com.hulu.plus")||pkg.contentEquals("tunein.player")||pkg.contentEquals("com.mxtech.videoplayer.pro")||pkg.contentEquals("com.tdo.showbox")){
			insertData(pkg, 3);
			finish();
		}
		// On HTC devices every package that reaches this point is filed as Media Browser, and the
		// picker is never built.
		if(Build.MANUFACTURER!=null){
			Log.w(app.TAG, "made by:"+Build.MANUFACTURER);
			if(Build.MANUFACTURER.contentEquals("HTC")){
				insertData(pkg, 3);
				finish();
				return;
			}
			
			List<PackageInfo> packageInfoList=context.getPackageManager().getInstalledPackages(0);
			TextView apk_name = (TextView)findViewById(R.id.pkgname);
			ImageView apk_logo=(ImageView)findViewById(R.id.apk_logo);
			// The installed list is scanned for the package. If it is not found, the label and
			// icon keep the layout's defaults.
			for(int i=0;i<packageInfoList.size();i++){
				PackageInfo packageInfo=packageInfoList.get(i);
				if(packageInfo.packageName.equals(pkg)){
					apk_name.setText(packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
					apk_logo.setImageDrawable(packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
				}
			}
		} else {
			TextView apk_name = (TextView)findViewById(R.id.pkgname);
			apk_name.setText(pkg);
		}
		Log.w("pkg install", pkg);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(this);
		// Use ListView to show data
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(),
				android.R.layout.simple_list_item_single_choice, categories);
		
		listview.setAdapter(adapter);
		btn_enter = (Button)findViewById(R.id.btn_sure);
		btn_enter.setOnClickListener(this);
		btn_exit = (Button)findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i(tag, "onItemClick");
		// selectedType stays 0 (Games) if confirm is pressed before any item is picked.
		selectedType = position;
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    listview.setItemChecked(position, true);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_sure:
			Log.i(tag, selectedType+"&&&&"+pkg);
			insertData(pkg, selectedType);
			finish();
			break;
		case R.id.btn_exit:
			finish();
			break;
		}
	}
	/**
	 * Returns true when a row for the package already exists, and also when the database cannot be
	 * opened, so both cases close the screen.
	 */
	private synchronized boolean check_exit(String pkg){
		boolean answer=false;
		SQLiteDatabase db = myHelper.getReadableDatabase();
		if (db != null && db.isOpen()){
			String sql = "select * from app_column where PackageName=?";
			String args[] = { pkg };
			Cursor c = db.rawQuery(sql, args);
			if(c!=null&&c.getCount()>0){
				answer=true;
			}
			c.close();
			db.close();
		} else {
			answer=true;
		}
		return answer;
	}
	private void insertData(String pkg,int type){
		Log.i(tag, pkg+type);
		SQLiteDatabase db = myHelper.getWritableDatabase();
		String sql = "select * from app_column where PackageName=?";
		String args[] = { pkg };
		Cursor c = db.rawQuery(sql, args);
		// Whether or not a row exists, the result is one row with the new Type, because an
		// existing row is deleted before the insert.
		if(c.getCount()==0){		
			ContentValues value = new ContentValues();
			value.put("PackageName", pkg);
			value.put("Type", type);
			db.insert("app_column", "id", value);
			value.clear();
		} else {
			String s="delete  from app_column where PackageName=?";
			db.execSQL(s, new Object[] { pkg });
			
			ContentValues value = new ContentValues();
			value.put("PackageName", pkg);
			value.put("Type", type);
			db.insert("app_column", "id", value);
			value.clear();
		}
		
		c.close();
		db.close();
		// Closing the helper does not block later calls, since getWritableDatabase opens the
		// database again.
		myHelper.close();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Log.i(tag, "back");
		}
		// Returns false for every key without calling the superclass, so the key-down is reported
		// as unhandled; the back key is only logged.
		return false;
	}
}
