/*
 * Defines the schema of galronor.db, version 8, stored under the "iptv/databases" folder through a
 * base helper that takes a folder, a file name and a version. onCreate builds every table at once
 * for a fresh install. onUpgrade walks from the stored version to the current one and applies the
 * change for each step. The create statements use IF NOT EXISTS, so running one on a table that
 * already exists changes nothing.
 */
package com.galronor.tools;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarilin.lib.tools.Log;

public class SQLiteHelper extends ToSDCardSQLiteOpenHelper {
	private static final String TAG = "SQLiteHelper";
	private SQLiteDatabase db;
	/**
	 * Version 8 of galronor.db under "iptv/databases"; raising this number runs onUpgrade from the
	 * stored version.
	 */
	public SQLiteHelper(Context context) {
		super(context,"iptv/databases","galronor.db",null,8);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			// All statements share one try block, so the first one that fails skips the rest,
			// leaving later tables missing, and the failure is only logged.
			db.execSQL("CREATE TABLE  IF NOT EXISTS download_list (url varchar(1024) PRIMARY KEY  NOT NULL ,type INTEGER NOT NULL ,completed BOOL);");
			db.execSQL("CREATE TABLE  IF NOT EXISTS structure_vod (id_parent INTEGER NOT NULL , id_folder INTEGER NOT NULL );");
			db.execSQL("CREATE TABLE  IF NOT EXISTS structure_live (id_parent INTEGER NOT NULL , id_folder INTEGER NOT NULL );");
			db.execSQL("CREATE TABLE  IF NOT EXISTS content_vod (id INTEGER PRIMARY KEY AUTOINCREMENT , name VARCHAR, picture VARCHAR, is_category BOOL)");
			db.execSQL("CREATE TABLE  IF NOT EXISTS content_live (id INTEGER PRIMARY KEY  AUTOINCREMENT , name VARCHAR, picture VARCHAR, is_category BOOL)");
			db.execSQL("CREATE TABLE  IF NOT EXISTS content_vod_details (id INTEGER, name VARCHAR(1024), value VARCHAR(1024))");
			db.execSQL("CREATE TABLE  IF NOT EXISTS content_live_details (id INTEGER, name VARCHAR, value VARCHAR)");
				 
			db.execSQL("CREATE TABLE  IF NOT EXISTS links (id_file INTEGER  NOT NULL , vodid varchar(1024) ,servertype INTEGER, filmname varchar(128) , filmid varchar(1024),format varchar(10),type INTEGER);");
			db.execSQL("CREATE TABLE  IF NOT EXISTS check_list (url varchar(1024) PRIMARY KEY  NOT NULL , completed BOOL, level varchar (25));");
			db.execSQL("CREATE TABLE  IF NOT EXISTS fav_vod (id_channel varchar(1024) PRIMARY KEY  NOT NULL, channel_file varchar(1024));");
			db.execSQL("CREATE TABLE  IF NOT EXISTS fav_live (id_channel varchar(1024) PRIMARY KEY  NOT NULL, channel_file varchar(1024));");
			db.execSQL("CREATE TABLE  IF NOT EXISTS recording (start DATETIME NOT NULL , stop DATETIME, channel_name VARCHAR (64), title VARCHAR(1024), status VARCHAR(16) DEFAULT pending, ch_id VARCHAR, channel_id VARCHAR)");
			// favorite, purchase, favorite_tv, app_column and the structure_ and content_ tables
			// are created only here; no upgrade step adds them.
			db.execSQL("Create TABLE if not exists favorite( ID integer Primary Key AUTOINCREMENT, Name varchar(100), Film varchar(1024), Picurl varchar(1024), Type Integer, Filmtype Integer, Vodid Integer, Format varchar(10),ServerInfo varchar(20),LinkName varchar(100),Preview Integer)");
			db.execSQL("Create TABLE if not exists purchase( ID integer Primary Key AUTOINCREMENT, Name varchar(100), Film varchar(1024), Picurl varchar(1024), Type Integer, Filmtype Integer, Vodid Integer, Format varchar(10),ServerInfo varchar(20),LinkName varchar(100),Preview Integer,When_Expire varchar(20) )");
		    // There is no primary key here, so identical rows can be stored more than once.
		    db.execSQL("CREATE TABLE if not exists  favorite_tv (Film VARCHAR(1024), Picurl VARCHAR(1024), Type int(10), Filmtype INT(10),Vodid int(10),Name VARCHAR(1024),LinkName VARCHAR(1024),Format VARCHAR(1024),ServerInfo VARCHAR(1024));");
			db.execSQL("CREATE TABLE if not exists app_column(PackageName VARCHAR(256),Type VARCHAR(100))");
			Log.e(TAG,"createDataTable OK!");
		}catch(SQLException se){
			se.printStackTrace();
			Log.e(TAG, "expetion on create");
		}

		Log.e(TAG, "SQLitehelper onCreate!");

	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.e(TAG,"SQLiteHelper on Open!");
		super.onOpen(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.e(TAG,"SQLitehelper onUpgrade!");


		// Case i moves the database from version i to i+1. Example: going from 5 to 8 runs cases
		// 5, 6 and 7, which rebuild links, add the two favourites tables and add recording.
		for (int i = oldVersion; i < newVersion; i++) {              
            switch (i) {            
                // There is no case 1, so an upgrade from version 1 changes nothing for that step.
                case 2:
                    db.execSQL("CREATE TABLE  IF NOT EXISTS check_list (url varchar(1024) PRIMARY KEY  NOT NULL , completed BOOL, level varchar (25));");
                    break;
                case 3:
                    // Any stored download rows are lost, and the table is recreated in its current
                    // layout.
                    db.execSQL("DROP TABLE download_list");
                    db.execSQL("CREATE TABLE  IF NOT EXISTS download_list (url varchar(1024) PRIMARY KEY  NOT NULL ,type INTEGER NOT NULL ,completed BOOL);");            
                    break;
                case 4:             
                    // This layout has an id column and uses server_type; step 5 then drops it and
                    // recreates links the same way onCreate does, so a database that passes both
                    // steps ends up with the current layout.
                    db.execSQL("CREATE TABLE  IF NOT EXISTS links (id INTEGER PRIMARY KEY  NOT NULL,id_file INTEGER NOT NULL , vodid varchar(1024),server_type INTEGER, filmname varchar(128) , filmid varchar(1024),format varchar(10),type INTEGER);");                  
                    break;
                case 5:             
                	db.execSQL("DROP TABLE links");
                     db.execSQL("CREATE TABLE  IF NOT EXISTS links (id_file INTEGER NOT NULL , vodid varchar(1024),servertype INTEGER, filmname varchar(128) , filmid varchar(1024),format varchar(10),type INTEGER);");                  
                     break;                 
                case 6:
                	 db.execSQL("CREATE TABLE  IF NOT EXISTS fav_vod (id_channel varchar(1024) PRIMARY KEY  NOT NULL, channel_file varchar(1024));");
                	 db.execSQL("CREATE TABLE  IF NOT EXISTS fav_live (id_channel varchar(1024) PRIMARY KEY  NOT NULL, channel_file varchar(1024));");
                     break;
                case 7:
                	// This is the last step and brings the database to version 8.
                	db.execSQL("CREATE TABLE IF NOT EXISTS recording (start DATETIME NOT NULL , stop DATETIME, channel_name VARCHAR (64), title VARCHAR(1024), status VARCHAR(16) DEFAULT pending, ch_id VARCHAR, channel_id VARCHAR)");
                    break;              
            }       
        }    

	}

}
