package com.ralnetra.android.maptox.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dalvezo.orm.ModelAbstract;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Schema steps for database upgrades and clean-ups.
 */
public class DatabaseMigrationHelper {

	/**
	 * Deletes every row of the model's table; the table and its triggers stay.
	 */
	public static void cleanTable(SQLiteDatabase db, Class<? extends ModelAbstract> modelClass) {
		try {
			db.delete(getTableName(modelClass.newInstance()), null, null);
		} catch (InstantiationException | IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public static void dropTable(SQLiteDatabase db, String tableName) {
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
	}

	/**
	 * SQLite cannot drop a column, so the table is renamed, created again from createStatement
	 * (which no longer has the columns) and the rows of the kept columns are copied back.
	 */
	public static void dropColumn(SQLiteDatabase db, String createStatement, String tableName, String[] columnsToDrop) throws SQLException {
		String oldTable = tableName + "_old";
		try {
			db.beginTransaction();
			try {
				List<String> columns = getColumns(db, tableName);
				columns.removeAll(Arrays.asList(columnsToDrop));
				db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + oldTable);
				db.execSQL(createStatement);
				columns.retainAll(getColumns(db, tableName));
				String columnList = TextUtils.join(",", columns);
				db.execSQL("INSERT INTO " + tableName + " (" + columnList + ") SELECT " + columnList + " FROM " + oldTable);
				db.execSQL("DROP TABLE " + oldTable);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (android.database.SQLException e) {
			throw new SQLException(e);
		}
	}

	private static List<String> getColumns(SQLiteDatabase db, String tableName) {
		List<String> columns = new ArrayList<String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		try {
			int nameIndex = cursor.getColumnIndex("name");
			while (cursor.moveToNext()) {
				columns.add(cursor.getString(nameIndex));
			}
		} finally {
			cursor.close();
		}
		return columns;
	}

	/**
	 * The model keeps its table name to itself; its drop statement ends with it.
	 */
	private static String getTableName(ModelAbstract model) {
		String dropStatement = model.dropStatement();
		return dropStatement.substring(dropStatement.lastIndexOf(' ') + 1);
	}
}
