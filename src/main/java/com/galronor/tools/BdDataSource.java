/*
 * Stores and reads playback records in one SQLite table, where each row has an autoincrement id
 * and is looked up by channel id. The constructor gets the shared helper and opens a writable
 * database once, and every method then uses it. The helper runs the table script defined here when
 * the database file is first created. Rows are added with saveMovie and later changed per channel
 * by the two update methods. The query methods return raw cursors, which the caller owns and must
 * close.
 */
package com.galronor.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BdDataSource {
	private SQLiteDatabase database;
	private BdHelper openHelper;
	public BdDataSource (Context context) {
		openHelper = BdHelper.getInstance(context);
		// getWritableDatabase opens the file, creating it on first use, so building this object
		// can do disk work.
		database = openHelper.getWritableDatabase();
		
	}

	public static class ColumnPlaylist{
		public static final String ID_PLAYLIST ="_id";
		public static final String MOVIE_TITLE ="title";
		public static final String LAST_VIEW ="last_view";
		public static final String POSITION ="position";
		public static final String COMPLETED ="completed";
		public static final String CHANNEL_ID = "channel_id";
		public static final String COLUMN_ID = "column_id";
	}
	public static final String CLEO_TABLE_NAME1 ="Playlist";
	public static final String INT_TYPE ="integer";
	public static final String STRING_TYPE ="varchar(1024)";
	public static final String BOOL_TYPE ="bool";
	public static final String DATE_TYPE ="datetime";

	/**
	 * channel_id is the only required column, so a null channelId makes the insert fail.
	 */
	public static final String CREATE_PLAYLIST_SCRIPT ="create table if not exists "+CLEO_TABLE_NAME1
		+"(" + ColumnPlaylist.ID_PLAYLIST +" "+INT_TYPE+" primary key autoincrement,"
		+ ColumnPlaylist.CHANNEL_ID + " "+STRING_TYPE
		+" not null,"+ ColumnPlaylist.COLUMN_ID +" "+STRING_TYPE
		+","+ ColumnPlaylist.MOVIE_TITLE+" "+STRING_TYPE
		+","+ ColumnPlaylist.LAST_VIEW+" "+STRING_TYPE
		+","+ ColumnPlaylist.POSITION+" "+INT_TYPE
		+","+ ColumnPlaylist.COMPLETED+" "+BOOL_TYPE+")";

	public static final String INSERT_QUOTES_SCRIPT = "";
	public void saveMovie(String channelId, String columnId, String title, String last_View, int position, boolean completed){
		ContentValues values=new ContentValues();
		values.put(ColumnPlaylist.CHANNEL_ID, channelId);
		values.put(ColumnPlaylist.COLUMN_ID, columnId);
		values.put(ColumnPlaylist.MOVIE_TITLE, title);
		values.put(ColumnPlaylist.LAST_VIEW, last_View);
		values.put(ColumnPlaylist.POSITION, position);
		// Written through String.valueOf, so reads must compare against the strings rather than 1
		// or 0, whatever the bool column type suggests.
		values.put(ColumnPlaylist.COMPLETED, String.valueOf(completed));
		// insert returns the new row id, or -1 on failure; the result is ignored here, so a failed
		// save goes unnoticed.
		database.insert(CLEO_TABLE_NAME1, null, values);
	}
	public Cursor getAllMovies(){
		return database.rawQuery("select * from "+CLEO_TABLE_NAME1,null);
	}
	/**
	 * channel_id is not unique, so the cursor can hold several rows or none.
	 */
	public Cursor getMovie(String channelId){
		return database.rawQuery("select * from "+CLEO_TABLE_NAME1+ " where "+ ColumnPlaylist.CHANNEL_ID + "=?",new String[]{String.valueOf(channelId)});
	}
	/**
	 * Changes every row with this channel id; if no row matches, nothing changes and no error is
	 * raised.
	 */
	public void updateMoviePosition(String chanelId, int position){
		String sql = "update "+ CLEO_TABLE_NAME1 + " set "+ColumnPlaylist.POSITION +"=? where "+ ColumnPlaylist.CHANNEL_ID + "=?";
		database.execSQL(sql, new Object[]{position, String.valueOf(chanelId)});
	}
	public void updateMovieComplete(String chanelId, boolean completed){
		// completed is stored as the text 'true' / 'false'
		String sql = "update "+ CLEO_TABLE_NAME1 + " set "+ColumnPlaylist.COMPLETED +" = ? where "+ ColumnPlaylist.CHANNEL_ID + "=?";
		database.execSQL(sql, new Object[]{String.valueOf(completed), String.valueOf(chanelId)});
	}
}
