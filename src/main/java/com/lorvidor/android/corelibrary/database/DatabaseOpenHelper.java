package com.lorvidor.android.corelibrary.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalvezo.orm.ModelAbstract;
import com.ralnetra.android.maptox.BuildConfig;

/**
 * Opens the app's database and hands creation and upgrades on to the path of the app's flavour
 * (snow, bike or hike). The tables are the models the subclass lists in setTables().
 */
public abstract class DatabaseOpenHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "maptox.db";

    /**
     * One past the last upgrade step of each flavour's path: the snow path migrates up to
     * version 55, the bike and hike paths up to version 8.
     */
    public static final int DATABASE_VERSION_SNOW = 56;
    public static final int DATABASE_VERSION_BIKE = 9;
    public static final int DATABASE_VERSION_HIKE = 9;

    protected ModelAbstract[] tables;

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        setTables();
    }

    public DatabaseOpenHelper(Context context) {
        this(context, DATABASE_NAME, null, getDatabaseVersion());
    }

    public static int getDatabaseVersion() {
        if (isSnow()) {
            return DATABASE_VERSION_SNOW;
        }
        return isHike() ? DATABASE_VERSION_HIKE : DATABASE_VERSION_BIKE;
    }

    private static boolean isSnow() {
        return "snow".equals(BuildConfig.FLAVOR);
    }

    private static boolean isHike() {
        return "hike".equals(BuildConfig.FLAVOR);
    }

    protected void createDb(SQLiteDatabase db) {
        if (isSnow()) {
            createSnowDb(db);
        } else if (isHike()) {
            createHikeDb(db);
        } else {
            createBikeDb(db);
        }
    }

    protected void upgradeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (isSnow()) {
            upgradeSnowDb(db, oldVersion, newVersion);
        } else if (isHike()) {
            upgradeHikeDb(db, oldVersion, newVersion);
        } else {
            upgradeBikeDb(db, oldVersion, newVersion);
        }
    }

    protected abstract void createSnowDb(SQLiteDatabase db);

    protected abstract void createBikeDb(SQLiteDatabase db);

    protected abstract void createHikeDb(SQLiteDatabase db);

    protected abstract void upgradeSnowDb(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void upgradeBikeDb(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void upgradeHikeDb(SQLiteDatabase db, int oldVersion, int newVersion);

    protected abstract void setTables();
}
