/*
 * Gives SQLiteOpenHelper a wrapped Context whose database lookups point into a folder under
 * external storage. Subclasses keep the usual onCreate and onUpgrade flow, with the file stored
 * there.
 */
package com.galronor.tools;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * SQLiteOpenHelper whose database file lies in the given folder of external storage, e.g.
 * <external storage>/iptv/databases/galronor.db.
 */
public abstract class ToSDCardSQLiteOpenHelper extends SQLiteOpenHelper {

    public ToSDCardSQLiteOpenHelper(Context context, final String folder, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // SQLiteOpenHelper opens its file through one of these two context methods, depending on
        // the platform level, so both are redirected.
        super(new ContextWrapper(context) {
            @Override
            public File getDatabasePath(String name) {
                File dir = new File(Environment.getExternalStorageDirectory(), folder);
                // Runs on every lookup; a folder that already exists is left as it is.
                dir.mkdirs();
                return new File(dir, name);
            }

            @Override
            public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
                return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
            }
        }, name, factory, version);
    }
}
