/*
 * Checks the app's SQLite schema helper. initConnectorCreatesEveryTable opens the database through
 * MapToSnowConnector, reads the model list from the library base class by reflection, and expects
 * one sqlite_master entry per model. upgradeFromVersion2AddsQuestDatesAndRebuildsTables writes a
 * minimal version-2 file with a plain SQLiteOpenHelper. It then reopens that file with
 * DatabaseOpenHelper at version 9, so the upgrade path runs, and checks the version, a new quest
 * column and a created table.
 */
package com.ralnetra.android.maptox.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

import com.dalvezo.orm.ModelAbstract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Running under a plain Application means the app's own application class does no setup, so the
 * connector is initialised explicitly in the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseOpenHelperTest {

    @Test
    public void initConnectorCreatesEveryTable() throws Exception {
        MapToSnowConnector.initConnector(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        // tables is a private field of the library's DatabaseOpenHelper, so reflection is the only
        // way to read the model list. A new instance is enough because the list is filled per
        // instance.
        Field tables = com.lorvidor.android.corelibrary.database.DatabaseOpenHelper.class.getDeclaredField("tables");
        tables.setAccessible(true);
        ModelAbstract[] models = (ModelAbstract[]) tables.get(new DatabaseOpenHelper(RuntimeEnvironment.getApplication()));
        assertEquals(34, models.length);
        for (ModelAbstract model : models) {
            // The table name is what follows the fixed prefix, e.g. "DROP TABLE IF EXISTS quest"
            // gives "quest". A drop statement with another form would yield a wrong name.
            String table = model.dropStatement().substring("DROP TABLE IF EXISTS ".length());
            assertEquals(table, 1, count(db, "sqlite_master WHERE type = 'table' AND name = ?", table));
        }
        MapToSnowConnector.instance().closeDatabase();
    }

    @Test
    public void upgradeFromVersion2AddsQuestDatesAndRebuildsTables() {
        Context context = RuntimeEnvironment.getApplication();
        // The version-2 schema holds only a quest table with two columns, so any other table or
        // column found after opening must come from the upgrade.
        SQLiteOpenHelper old = new SQLiteOpenHelper(context, "old.db", null, 2) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE quest (quest_id INTEGER PRIMARY KEY, quest_points INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening the database creates the file and stores user_version 2. It is closed so the
        // second helper opens it afresh.
        old.getWritableDatabase().close();

        // The stored version 2 is below the requested 9, so SQLiteOpenHelper calls onUpgrade(db,
        // 2, 9) before returning the database.
        SQLiteDatabase db = new DatabaseOpenHelper(context, "old.db", null, 9).getWritableDatabase();
        assertEquals(9, db.getVersion());
        assertEquals(1, count(db, "pragma_table_info('quest') WHERE name = ?", "quest_id_starts_at"));
        assertTrue(count(db, "sqlite_master WHERE type = 'table' AND name = ?", "tracker_statistics") == 1);
        db.close();
    }

    /**
     * The caller's text is appended after FROM, and exactly one ? in it is bound to arg.
     * try-with-resources closes the cursor even when reading fails.
     */
    private static int count(SQLiteDatabase db, String from, String arg) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + from, new String[] { arg })) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }
}
