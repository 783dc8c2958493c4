/*
 * Holds the app's single SQLite connection for the ORM: initConnector opens it through
 * DatabaseOpenHelper, and getWritableDatabase hands it out.
 */
package com.ralnetra.android.maptox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvezo.orm.IDatabaseConnector;

public class MapToSnowConnector
    implements IDatabaseConnector {

    private static MapToSnowConnector mInstance;
    /**
     * Null until initConnector runs, so getWritableDatabase returns null before then.
     */
    private static SQLiteDatabase mDatabase = null;

    private MapToSnowConnector() {}

    public static MapToSnowConnector instance() {
        if (mInstance == null) {
            mInstance = new MapToSnowConnector();
        }

        return mInstance;
    }

    public static synchronized void initConnector(Context context) {
        if (mDatabase == null || !mDatabase.isOpen()) {
            DatabaseOpenHelper openHelper = new DatabaseOpenHelper(context);
            mDatabase = openHelper.getWritableDatabase();
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        return mDatabase;
    }

    @Override
    public synchronized void closeDatabase() {
        // Closing keeps the reference, so a later initConnector sees a closed database and opens a
        // new one.
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
    }
}
