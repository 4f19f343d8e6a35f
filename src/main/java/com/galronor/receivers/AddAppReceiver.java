/*
 * Keeps an app list in step with package installs and removals: an added package other than
 * com.galronor opens AppSelectedActivity, except on HTC devices, and a removed one is deleted from
 * the app_column table through SQLiteHelper.
 */
package com.galronor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.drarilin.lib.tools.Log;
import com.galronor.activities.AppSelectedActivity;
import com.galronor.application.TvApplication;
import com.galronor.tools.SQLiteHelper;

public class AddAppReceiver extends BroadcastReceiver {

	private SQLiteHelper myHelper;
	private String app_add = "android.intent.action.PACKAGE_ADDED";
	private TvApplication app;

	private String tag = "AddAppReceiver";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		app = (TvApplication)context.getApplicationContext();
		myHelper = new SQLiteHelper(context);
		if (intent.getAction().equals(app_add)) {
			if(TvApplication.debug){
			Log.d("app to test is:%s and substring(8) is %s", intent.getDataString(),intent.getDataString().substring(8));
			}
			// The data string has the form "package:<name>", so substring(8) drops the
			// eight-character prefix; this test is an exact match, unlike the contains test on
			// removal.
			if(!intent.getDataString().substring(8).contentEquals("com.galronor")){
				if(Build.MANUFACTURER!= null && !Build.MANUFACTURER.contentEquals("HTC")){
					Intent intent1 = new Intent();
					intent1.setClass(context, AppSelectedActivity.class);
					// The new-task flag is needed because the start comes from a receiver context
					// rather than an activity.
					intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The extra keeps the full data string, prefix included.
					intent1.putExtra("pkg", intent.getDataString());
					context.startActivity(intent1);
					Log.i(tag, "\ufffd\ufffd\u05f0~~~~"+intent.getDataString());
				}
			}
			
		} else if (intent.getAction().equals(
				"android.intent.action.PACKAGE_REMOVED")) {
			String pk = intent.getDataString();
			Log.i(tag, "\u0436\ufffd\ufffd-------==" + pk);
			// The match uses contains, so any package name holding "com.galronor" is left in the
			// table.
			if (!pk.contains("com.galronor")) {
				SQLiteDatabase db = myHelper.getWritableDatabase();
				String sql = "delete from app_column where  PackageName=?";
				// The package name, without the "package:" prefix, is bound as a parameter, not spliced into the SQL.
				db.execSQL(sql, new Object[] { pk.substring(8) });
				// The helper is created anew on each broadcast, so both it and the database are
				// closed after the delete.
				db.close();
				myHelper.close();
				Log.i(tag, "\u027e\ufffd\ufffd\ufffd\ufffd\ufffd");
			}
		}else if (intent.getAction().equals("android.intent.action.PACKAGE_INSTALL")) {
			
			Log.i(tag, "install");
		}
		
	}

}
