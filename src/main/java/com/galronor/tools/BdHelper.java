/*
 * Creates and opens Movies.db through Android's SQLiteOpenHelper and hands out one process-wide
 * instance, so all data sources share one helper. The playlist table is created on first open;
 * version 1 has no upgrade steps.
 */
package com.galronor.tools;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarilin.lib.tools.Log;

public class BdHelper extends SQLiteOpenHelper {
	private static final String TAG = "BdHelper";
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Movies.db";

    private static BdHelper mInstance = null;

    public static BdHelper getInstance(Context activityContext) {
        if (mInstance == null) {
            // The application context is kept rather than the caller's, so the cached helper does
            // not hold on to an activity.
            mInstance = new BdHelper(activityContext.getApplicationContext());
        }
        return mInstance;

    }
    public BdHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
    	
		try {

			db.execSQL(BdDataSource.CREATE_PLAYLIST_SCRIPT);
		
		} catch (SQLException se) {
			Log.e(TAG, "exception on create" + se.getMessage());
		}

		Log.d(TAG, "SQLitehelper onCreate!");
    	
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
