package com.dalvezo.orm;

import android.database.sqlite.SQLiteDatabase;

/**
 * Connector for the database.
 * 
 */
public interface IDatabaseConnector {

    /**
     * Returns create and/or open a database that will be used for reading and writing.
     * 
     * @return the writable database
     */
    public SQLiteDatabase getWritableDatabase();

    /**
     * Close the database
     */
    public void closeDatabase();
}
