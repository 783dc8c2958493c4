/*
 * Static schema changes, each run directly on an open SQLiteDatabase.
 * migrationFromQuestToQuestAreas moves each quest's highlighted area into quest_areas and then
 * rebuilds quest without that column, falling back to addQuestAreas if the rebuild throws. The
 * other steps add single columns with ALTER TABLE.
 */
package com.ralnetra.android.maptox.database;

import android.database.sqlite.SQLiteDatabase;

import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.models.QuestAreas;
import com.ralnetra.android.maptox.util.DatabaseMigrationHelper;

import java.sql.SQLException;

public class DatabaseMigrations {

    public static void migrationFromQuestToQuestAreas(SQLiteDatabase db) {
        // quest_areas is dropped and recreated empty before the copy, and the copy must run before
        // the column it reads is removed from quest.
        db.execSQL(new QuestAreas().dropStatement());
        db.execSQL(new QuestAreas().createStatement());
        String query = "INSERT INTO quest_areas (quest_areas_quest_id, quest_areas_area_id) " +
                "SELECT quest_id, quest_highlighted_in_area_id FROM quest;";

        db.execSQL(query);
        try {
            String[] deleteArray = new String[]{"quest_highlighted_in_area_id"};
            String createStatementQuest = new Quest().createStatement();
            // The quest table is rebuilt from the current Quest create statement, minus
            // quest_highlighted_in_area_id.
            DatabaseMigrationHelper.dropColumn(db, createStatementQuest, "quest", deleteArray);
        } catch (SQLException e) {
            e.printStackTrace();
            // The fallback drops and recreates quest, so all quest rows are lost on this path.
            addQuestAreas(db);
        }

    }


    /**
     * Both columns are nullable INTEGER, so existing quests get NULL; ADD COLUMN fails if a column
     * already exists.
     */
    public static void migrationAddStartAndEndDatesToQuest(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE quest ADD COLUMN quest_id_starts_at INTEGER;");
        db.execSQL("ALTER TABLE quest ADD COLUMN quest_id_ends_at INTEGER;");

    }

    public static void addQuestAreas(SQLiteDatabase db) {
        db.execSQL(new Quest().dropStatement());
        db.execSQL(new Quest().createStatement());
        db.execSQL(new QuestAreas().createStatement());
    }

    public static void migrationAddSuperQuestIdColumnToQuestTable(SQLiteDatabase db) {
        // Adds a nullable INTEGER column; existing quests get NULL.
        db.execSQL("ALTER TABLE quest ADD COLUMN quest_super_quest_id INTEGER;");
    }

    public static void migrationAddCategoryToPins(SQLiteDatabase db) {
        // Adds a nullable TEXT column; existing pins get NULL.
        db.execSQL("ALTER TABLE pins ADD COLUMN pins_category TEXT;");
    }


}
