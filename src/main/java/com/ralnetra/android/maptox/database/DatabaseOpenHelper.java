/*
 * Creates and migrates the app's SQLite schema for three variants (snow, bike and hike), each with
 * its own override for first creation and for upgrade. First creation runs the create statement of
 * every model listed in setTables and then adds four triggers on the tracker table. Upgrades walk
 * version steps that add columns, drop old tables, or drop and recreate model tables, so the rows
 * of a recreated table are lost. The snow path checks oldVersion against a series of thresholds,
 * while bike and hike use a switch that falls through, and the paths that touch Tracker end by
 * reinstalling the triggers. A snow upgrade from version 40 or lower also clears shared
 * preferences and the files in the image cache.
 */
package com.ralnetra.android.maptox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvezo.orm.ModelAbstract;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.ActionItemId;
import com.ralnetra.android.maptox.models.Adventure;
import com.ralnetra.android.maptox.models.AdventureAction;
import com.ralnetra.android.maptox.models.AdventureActionDescription;
import com.ralnetra.android.maptox.models.AdventureActionItem;
import com.ralnetra.android.maptox.models.AdventureDescription;
import com.ralnetra.android.maptox.models.AdventureSponsorshipUrl;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;
import com.ralnetra.android.maptox.models.AreaPolygon;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.BrandedInfo;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.models.GeoMarker;
import com.ralnetra.android.maptox.models.LocalStore;
import com.ralnetra.android.maptox.models.LocalStoreDescription;
import com.ralnetra.android.maptox.models.LocalStoreSponsorship;
import com.ralnetra.android.maptox.models.NotifiedContest;
import com.ralnetra.android.maptox.models.NotifiedQuest;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.PinDescription;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.models.QuestAreas;
import com.ralnetra.android.maptox.models.QuestDescription;
import com.ralnetra.android.maptox.models.SeasonSummary;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.models.SponsorshipDescription;
import com.ralnetra.android.maptox.models.Task;
import com.ralnetra.android.maptox.models.TaskDescription;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.util.DatabaseMigrationHelper;
import com.ralnetra.android.maptox.util.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DatabaseOpenHelper extends com.lorvidor.android.corelibrary.database.DatabaseOpenHelper {

	/**
	 * Table names from the older schema. The snow upgrade drops each of them, using IF EXISTS so
	 * absent ones are skipped, when oldVersion is 40 or lower and before it rebuilds from the
	 * current models.
	 */
	private final String[] tablesDBv41 = new String[] { "coupon_table", "awarding", "sponsorships", "lifts",
			"lift_points", "pins", "piste", "piste_points", "redeemed_coupons", "polygons", "resorts", "selected_resort",
			"tracker", "tracker_statistics", "tracker_points", "users", "pin_descriptions", "sponsorship_descriptions",
			"area_box", "branded_info", "area_localized_strings", "area_polygons", "features_unlock", "event",
			"facility_status", "forecast" };
	/**
	 * Names of the four triggers made by setTriggersForUpdateTracker. Because the names are fixed,
	 * creating a trigger again fails while a copy with the same name still exists.
	 */
	private final static String AWARDING_UPDATE_SERVER_ID_TRIGGER = "awarding_update_server_id_trigger";
	private final static String STATISTICS_UPDATE_SERVER_ID_TRIGGER = "statistics_update_server_id_trigger";
	private final static String TRACKER_POINT_UPDATE_SERVER_ID_TRIGGER = "tracker_point_update_server_id_trigger";
	private final static String COMPLETED_TASKS_UPDATE_SERVER_ID_TRIGGER = "completed_tasks_update_server_id_trigger";

	public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public DatabaseOpenHelper(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDb(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeDb(db, oldVersion, newVersion);
	}

	/**
	 * Forwards all three arguments, but the snow steps are chosen by oldVersion alone.
	 */
	@Override
	protected void upgradeSnowDb(SQLiteDatabase db, int oldVersion, int newVersion) {
		alterSnowTablesOnUpgarade(db, oldVersion, newVersion);
	}

	@Override
	protected void upgradeBikeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
		alterBikeTablesOnUpgarade(db, oldVersion, newVersion);
	}

	@Override
	protected void upgradeHikeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
		alterHikeTablesOnUpgarade(db, oldVersion, newVersion);
	}

	/**
	 * Creates every table in the tables array, in array order, and then the tracker triggers. The
	 * triggers come last because CREATE TRIGGER needs its ON table to exist already. The bike and
	 * hike versions below run the same steps.
	 */
	@Override
	protected void createSnowDb(SQLiteDatabase db) {
		for (ModelAbstract i : tables) {
			db.execSQL(i.createStatement());
		}
		setTriggersForUpdateTracker(db);
	}

	@Override
	protected void createBikeDb(SQLiteDatabase db) {
		for (ModelAbstract i : tables) {
			db.execSQL(i.createStatement());
		}
		setTriggersForUpdateTracker(db);
	}

	@Override
	protected void createHikeDb(SQLiteDatabase db) {
		for (ModelAbstract i : tables) {
			db.execSQL(i.createStatement());
		}
		setTriggersForUpdateTracker(db);
	}

	/**
	 * Empties the image cache directory reported by ImageUtils. A null path means there is nothing
	 * to clear, and the method returns without touching the file system.
	 */
	private void clearCache() {
		String cacheDirString = ImageUtils.getCacheDirPath();
		if (cacheDirString != null) {
			File cacheDir = new File(cacheDirString);
			if (cacheDir != null) {
				clearFiles(cacheDir);
			}
		}

	}

	private void clearFiles(File cacheDir) {
		// listFiles gives null when the path is not a directory or cannot be read, and the check
		// below turns that into a no-op. Only direct entries are deleted, and the result of delete
		// is ignored, so a subdirectory that still holds files stays in place.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f != null) {
					f.delete();
				}
			}
		}
	}

	@Override
	protected void setTables() {
		// Fills the inherited tables array that every create path here reads, and its order is the
		// order in which create statements run. A model added here appears on fresh installs and
		// on the full snow rebuild. An existing database only gets it if an upgrade step also
		// creates it.
		tables = new ModelAbstract[] { new AreaBox(), new AreaLocalizedStrings(), new AreaPolygon(), new Awarding(),
				new BrandedInfo(), new CompletedTask(), new Coupon(), new LocalStore(), new LocalStoreDescription(),
				new LocalStoreSponsorship(), new NotifiedContest(), new NotifiedQuest(), new Pin(), new PinDescription(),
				new Quest(), new QuestAreas(), new QuestDescription(), new SeasonSummary(), new Sponsorship(),
				new SponsorshipDescription(), new Task(), new TaskDescription(), new Tracker(), new TrackerPoint(),
				new TrackerStatistics(), new User(), new Adventure(), new AdventureDescription(), new AdventureAction(),
				new AdventureActionDescription(), new AdventureSponsorshipUrl(), new AdventureActionItem(),
				new ActionItemId(), new GeoMarker() };
	}

	protected void alterSnowTablesOnUpgarade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Versions of 40 or lower are rebuilt from scratch. From 41 up, a chain of independent if
		// blocks runs, each one when oldVersion is under its threshold, so steps run in ascending
		// order from the start version. For example, oldVersion 50 runs the blocks for 51, 52, 53,
		// 54 and 55.
		if (oldVersion <= 40) {
			for (String element : tablesDBv41) {
				db.execSQL("DROP TABLE IF EXISTS " + element);
			}
			// Stored preferences and cached image files are wiped along with the dropped tables.
			new SharedPreferencesManager().clear();
			clearCache();
			for (ModelAbstract i : tables) {
				db.execSQL(i.createStatement());
			}
			// Triggers go in only after the loop has recreated every table.
			setTriggersForUpdateTracker(db);
		} else {

			// Exact match: only a database at 41 gets the SponsorshipDescription rebuild, and 42
			// skips it.
			if (oldVersion == 41) {
				alter41To42DbVersion(db);
			}

			// Runs for 41 and 42. The list holds eleven DROP TABLE IF EXISTS statements, so a
			// table that is already gone raises no error.
			if (oldVersion <= 42) {
				List<String> alterStatements = getDropStatements42To43DbVersion();

				for (String alterStatement : alterStatements) {
					db.execSQL(alterStatement);
				}
			}

			// Covers the same versions as the block above. TrackerPoint is dropped before being
			// created so the create statement meets no existing table. Awarding gains a server id
			// column, and existing rows read 0 there.
			if (oldVersion < 43) {
				db.execSQL(new TrackerPoint().dropStatement());
				db.execSQL(new TrackerPoint().createStatement());

				String addServerIdColumn = "ALTER TABLE " + "awarding" + " ADD COLUMN "
						+ "awarding_server_id" + " INTEGER DEFAULT 0";

				db.execSQL(addServerIdColumn);
			}

			// Adds three LocalStore tables and two flag columns on area_box, and existing area_box
			// rows read 0 for both flags.
			if (oldVersion < 44) {
				db.execSQL(new LocalStore().createStatement());
				db.execSQL(new LocalStoreDescription().createStatement());
				db.execSQL(new LocalStoreSponsorship().createStatement());
				String addIsVisibleAreaColumn = "ALTER TABLE " + "area_box" + " ADD COLUMN " + "area_box_visible"
						+ " INTEGER DEFAULT 0";
				db.execSQL(addIsVisibleAreaColumn);
				String addIsRegionAreaColumn = "ALTER TABLE " + "area_box" + " ADD COLUMN " + "area_box_is_region"
						+ " INTEGER DEFAULT 0";
				db.execSQL(addIsRegionAreaColumn);
			}

			// The quest and task tables are only created here, while Awarding and Sponsorship are
			// dropped first and lose their rows.
			if (oldVersion < 45) {
				db.execSQL(new Quest().createStatement());
				db.execSQL(new QuestDescription().createStatement());
				db.execSQL(new Task().createStatement());
				db.execSQL(new TaskDescription().createStatement());
				db.execSQL(new CompletedTask().createStatement());
				db.execSQL(new Awarding().dropStatement());
				db.execSQL(new Awarding().createStatement());
				db.execSQL(new Sponsorship().dropStatement());
				db.execSQL(new Sponsorship().createStatement());
			}

			// Drops a table that the 42-to-43 list does not cover. IF EXISTS keeps a database that
			// never had it from failing.
			if (oldVersion < 46) {
				db.execSQL("DROP TABLE IF EXISTS " + "redeemed_coupons");
			}

			if (oldVersion < 47) {
				// Installs the triggers and then adds two tracker columns defaulting to 0. A
				// database below 47 also passes the block for 55, which recreates Tracker and
				// calls setTriggersForUpdateTracker again.
				setTriggersForUpdateTracker(db);
				String addUpdateColumn = "ALTER TABLE " + "tracker" + " ADD COLUMN "
						+ "column_upadted_at_new" + " INTEGER DEFAULT 0";
				String addCreateColumn = "ALTER TABLE " + "tracker" + " ADD COLUMN "
						+ "column_created_at_new" + " INTEGER DEFAULT 0";
				db.execSQL(addUpdateColumn);
				db.execSQL(addCreateColumn);
				db.execSQL(new NotifiedContest().createStatement());
				db.execSQL(new NotifiedQuest().createStatement());
			}

			// From 48 or lower, four legacy tables go, and then dropAndCreateTablesFresh empties
			// seven model tables. The block for 50 repeats that rebuild, so a database below 49
			// gets it twice.
			if (oldVersion < 49) {
				DatabaseMigrationHelper.dropTable(db, "event");
				DatabaseMigrationHelper.dropTable(db, "facility_status");
				DatabaseMigrationHelper.dropTable(db, "forecast");
				DatabaseMigrationHelper.dropTable(db, "features_unlock");

				dropAndCreateTablesFresh(db);
			}
			
			// Also reaches a database at 49, which the block above skips.
			if(oldVersion < 50){
				dropAndCreateTablesFresh(db);
			}
			
			if(oldVersion < 51){
				DatabaseMigrations.migrationAddSuperQuestIdColumnToQuestTable(db);
			}
			
			// Rebuilds LocalStore, which the block for 44 first created, and discards its rows.
			if(oldVersion < 52){
				db.execSQL(new LocalStore().dropStatement());
				db.execSQL(new LocalStore().createStatement());
			}
			
			if(oldVersion < 53){
				db.execSQL(new Pin().dropStatement());
				db.execSQL(new Pin().createStatement());
				db.execSQL(new PinDescription().dropStatement());
				db.execSQL(new PinDescription().createStatement());
			}
			
			// Drops and recreates each adventure-related model and GeoMarker, discarding their
			// rows. Case 7 of the bike and hike upgrades runs the same sequence.
			if(oldVersion < 54){
				db.execSQL(new Adventure().dropStatement());
				db.execSQL(new Adventure().createStatement());
				db.execSQL(new AdventureDescription().dropStatement());
				db.execSQL(new AdventureDescription().createStatement());
				db.execSQL(new AdventureAction().dropStatement());
				db.execSQL(new AdventureAction().createStatement());
				db.execSQL(new AdventureActionDescription().dropStatement());
				db.execSQL(new AdventureActionDescription().createStatement());
				db.execSQL(new AdventureSponsorshipUrl().dropStatement());
				db.execSQL(new AdventureSponsorshipUrl().createStatement());
				db.execSQL(new AdventureActionItem().dropStatement());
				db.execSQL(new AdventureActionItem().createStatement());
				db.execSQL(new ActionItemId().dropStatement());
				db.execSQL(new ActionItemId().createStatement());
				db.execSQL(new GeoMarker().dropStatement());
				db.execSQL(new GeoMarker().createStatement());
			}
			
			// Last snow step: rebuilds the tracker, quest, awarding and adventure action tables.
			// The triggers are reinstalled only after all of them are recreated.
			if(oldVersion < 55){
				db.execSQL(new Tracker().dropStatement());
				db.execSQL(new Tracker().createStatement());
				db.execSQL(new TrackerStatistics().dropStatement());
				db.execSQL(new TrackerStatistics().createStatement());
				db.execSQL(new Quest().dropStatement());
				db.execSQL(new Quest().createStatement());
				db.execSQL(new QuestDescription().dropStatement());
				db.execSQL(new QuestDescription().createStatement());
				db.execSQL(new CompletedTask().dropStatement());
				db.execSQL(new CompletedTask().createStatement());
				db.execSQL(new Awarding().dropStatement());
				db.execSQL(new Awarding().createStatement());
				db.execSQL(new AdventureActionDescription().dropStatement());
				db.execSQL(new AdventureActionDescription().createStatement());
				db.execSQL(new AdventureAction().dropStatement());
				db.execSQL(new AdventureAction().createStatement());
				setTriggersForUpdateTracker(db);
			}
		}
	}

	/**
	 * Drops and recreates seven model tables, emptying them, and each drop precedes its create so
	 * the create never meets an existing table. No triggers are set here, and every caller in this
	 * class reaches setTriggersForUpdateTracker later in the same upgrade.
	 */
	private void dropAndCreateTablesFresh(SQLiteDatabase db) {

		db.execSQL(new Awarding().dropStatement());
		db.execSQL(new Awarding().createStatement());

		db.execSQL(new CompletedTask().dropStatement());
		db.execSQL(new CompletedTask().createStatement());

		db.execSQL(new Tracker().dropStatement());
		db.execSQL(new Tracker().createStatement());

		db.execSQL(new TrackerStatistics().dropStatement());

		db.execSQL(new TrackerStatistics().createStatement());

		db.execSQL(new SeasonSummary().dropStatement());
		db.execSQL(new SeasonSummary().createStatement());
		
		db.execSQL(new QuestAreas().dropStatement());
		db.execSQL(new QuestAreas().createStatement());
		
		db.execSQL(new Quest().dropStatement());
		db.execSQL(new Quest().createStatement());
	}

	// Cases fall through on purpose so that every later migration step runs as well.
	protected void alterBikeTablesOnUpgarade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any oldVersion from 1 to 8 enters at its case and runs to the end. For example, 6 runs
		// the Pin tables of case 6, the adventure tables of case 7 and the tracker rebuild of case
		// 8. Values outside 1 to 8 match no case, so nothing changes.
		switch (oldVersion) {
		case 1:
			DatabaseMigrations.addQuestAreas(db);
		case 2:
			DatabaseMigrations.migrationAddStartAndEndDatesToQuest(db);
		case 3:
			dropAndCreateTablesFresh(db);
		case 4:
			db.execSQL(new Quest().dropStatement());
			db.execSQL(new Quest().createStatement());
		case 5:
			db.execSQL(new LocalStore().dropStatement());
			db.execSQL(new LocalStore().createStatement());
		case 6:
			db.execSQL(new PinDescription().dropStatement());
			db.execSQL(new PinDescription().createStatement());
			db.execSQL(new Pin().dropStatement());
			db.execSQL(new Pin().createStatement());
		case 7:
            db.execSQL(new Adventure().dropStatement());
            db.execSQL(new Adventure().createStatement());
            db.execSQL(new AdventureDescription().dropStatement());
            db.execSQL(new AdventureDescription().createStatement());
            db.execSQL(new AdventureAction().dropStatement());
            db.execSQL(new AdventureAction().createStatement());
            db.execSQL(new AdventureActionDescription().dropStatement());
            db.execSQL(new AdventureActionDescription().createStatement());
            db.execSQL(new AdventureSponsorshipUrl().dropStatement());
            db.execSQL(new AdventureSponsorshipUrl().createStatement());
            db.execSQL(new AdventureActionItem().dropStatement());
            db.execSQL(new AdventureActionItem().createStatement());
            db.execSQL(new ActionItemId().dropStatement());
            db.execSQL(new ActionItemId().createStatement());
            db.execSQL(new GeoMarker().dropStatement());
            db.execSQL(new GeoMarker().createStatement());
		case 8:
			db.execSQL(new Tracker().dropStatement());
			db.execSQL(new Tracker().createStatement());
			db.execSQL(new TrackerStatistics().dropStatement());
			db.execSQL(new TrackerStatistics().createStatement());
			db.execSQL(new Quest().dropStatement());
			db.execSQL(new Quest().createStatement());
			db.execSQL(new QuestDescription().dropStatement());
			db.execSQL(new QuestDescription().createStatement());
			db.execSQL(new CompletedTask().dropStatement());
			db.execSQL(new CompletedTask().createStatement());
			db.execSQL(new Awarding().dropStatement());
			db.execSQL(new Awarding().createStatement());
			db.execSQL(new AdventureActionDescription().dropStatement());
			db.execSQL(new AdventureActionDescription().createStatement());
			db.execSQL(new AdventureAction().dropStatement());
			db.execSQL(new AdventureAction().createStatement());
			// Comes last in the chain because the triggers follow the recreation of the tables
			// above.
			setTriggersForUpdateTracker(db);
		}
	}

	// Cases fall through on purpose so that every later migration step runs as well.
	protected void alterHikeTablesOnUpgarade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Mirrors the bike upgrade step for step. The two switches are separate, so a new step has
		// to be added to each variant that needs it.
		switch (oldVersion) {
		case 1:
			DatabaseMigrations.addQuestAreas(db);
		case 2:
			DatabaseMigrations.migrationAddStartAndEndDatesToQuest(db);
		case 3:
			dropAndCreateTablesFresh(db);
		case 4:
			db.execSQL(new Quest().dropStatement());
			db.execSQL(new Quest().createStatement());
		case 5:
			db.execSQL(new LocalStore().dropStatement());
			db.execSQL(new LocalStore().createStatement());
		case 6:
			db.execSQL(new PinDescription().dropStatement());
			db.execSQL(new PinDescription().createStatement());
			db.execSQL(new Pin().dropStatement());
			db.execSQL(new Pin().createStatement());
		case 7:
            db.execSQL(new Adventure().dropStatement());
            db.execSQL(new Adventure().createStatement());
            db.execSQL(new AdventureDescription().dropStatement());
            db.execSQL(new AdventureDescription().createStatement());
            db.execSQL(new AdventureAction().dropStatement());
            db.execSQL(new AdventureAction().createStatement());
            db.execSQL(new AdventureActionDescription().dropStatement());
            db.execSQL(new AdventureActionDescription().createStatement());
            db.execSQL(new AdventureSponsorshipUrl().dropStatement());
            db.execSQL(new AdventureSponsorshipUrl().createStatement());
            db.execSQL(new AdventureActionItem().dropStatement());
            db.execSQL(new AdventureActionItem().createStatement());
            db.execSQL(new ActionItemId().dropStatement());
            db.execSQL(new ActionItemId().createStatement());
            db.execSQL(new GeoMarker().dropStatement());
            db.execSQL(new GeoMarker().createStatement());
        case 8:
            db.execSQL(new Tracker().dropStatement());
            db.execSQL(new Tracker().createStatement());
            db.execSQL(new TrackerStatistics().dropStatement());
            db.execSQL(new TrackerStatistics().createStatement());
            db.execSQL(new Quest().dropStatement());
            db.execSQL(new Quest().createStatement());
            db.execSQL(new QuestDescription().dropStatement());
            db.execSQL(new QuestDescription().createStatement());
            db.execSQL(new CompletedTask().dropStatement());
		    db.execSQL(new CompletedTask().createStatement());
		    db.execSQL(new Awarding().dropStatement());
		    db.execSQL(new Awarding().createStatement());
	        db.execSQL(new AdventureActionDescription().dropStatement());
	        db.execSQL(new AdventureActionDescription().createStatement());
	        db.execSQL(new AdventureAction().dropStatement());
	        db.execSQL(new AdventureAction().createStatement());
	        setTriggersForUpdateTracker(db);
		}
	}

	/**
	 * Used only when the snow upgrade starts at exactly 41, and the rows of SponsorshipDescription
	 * are lost.
	 */
	private void alter41To42DbVersion(SQLiteDatabase db) {
		db.execSQL(new SponsorshipDescription().dropStatement());
		db.execSQL(new SponsorshipDescription().createStatement());
	}

	/**
	 * The order of additions to the list, not of the builders, is the order in which the snow
	 * upgrade runs them, and IF EXISTS keeps a missing table from raising an error.
	 */
	private List<String> getDropStatements42To43DbVersion() {
		StringBuilder dropLifts = new StringBuilder("DROP TABLE IF EXISTS ").append("lifts");
		StringBuilder dropLiftsPoints = new StringBuilder("DROP TABLE IF EXISTS ").append("lift_points");
		StringBuilder dropPistes = new StringBuilder("DROP TABLE IF EXISTS ").append("piste");
		StringBuilder dropPistesPoints = new StringBuilder("DROP TABLE IF EXISTS ").append("piste_points");
		StringBuilder dropResorts = new StringBuilder("DROP TABLE IF EXISTS ").append("resorts");
		StringBuilder dropPolygons = new StringBuilder("DROP TABLE IF EXISTS ").append("polygons");
		StringBuilder dropSelectedResorts = new StringBuilder("DROP TABLE IF EXISTS ").append("selected_resort");
		StringBuilder dropFeaturesUnlock = new StringBuilder("DROP TABLE IF EXISTS ").append("features_unlock");
		StringBuilder dropEvent = new StringBuilder("DROP TABLE IF EXISTS ").append("event");
		StringBuilder dropFacilityStatus = new StringBuilder("DROP TABLE IF EXISTS ").append("facility_status");
		StringBuilder dropForecast = new StringBuilder("DROP TABLE IF EXISTS ").append("forecast");

		List<String> statements = new ArrayList<String>();

		statements.add(dropLifts.toString());
		statements.add(dropLiftsPoints.toString());
		statements.add(dropPistes.toString());
		statements.add(dropPistesPoints.toString());
		statements.add(dropResorts.toString());
		statements.add(dropSelectedResorts.toString());
		statements.add(dropPolygons.toString());
		statements.add(dropFeaturesUnlock.toString());

		statements.add(dropEvent.toString());
		statements.add(dropFacilityStatus.toString());
		statements.add(dropForecast.toString());
		return statements;
	}

	/**
	 * Adds four triggers on the tracker table, one each for statistics, awarding, tracker points
	 * and completed tasks, each keeping that table's tracker id column in step with tracker_id.
	 * The statements have no IF NOT EXISTS, so execSQL throws if a trigger with the same name is
	 * already present.
	 */
	private void setTriggersForUpdateTracker(SQLiteDatabase db) {
		String awardingTriggerCreateStatement = getTriggerCreateStatement(AWARDING_UPDATE_SERVER_ID_TRIGGER,
				"tracker", "awarding", "awarding_tracker_id", "tracker_id");

		String statisticsTriggerCreateStatement = getTriggerCreateStatement(STATISTICS_UPDATE_SERVER_ID_TRIGGER,
				"tracker", "tracker_statistics", "tracker_statistics_tracker_id",
				"tracker_id");

		String trackerPointsTriggerCreateStatement = getTriggerCreateStatement(TRACKER_POINT_UPDATE_SERVER_ID_TRIGGER,
				"tracker", "tracker_points", "tracker_point_tracker_id", "tracker_id");

		String completedTasksTriggerCreateStatement = getTriggerCreateStatement(
				COMPLETED_TASKS_UPDATE_SERVER_ID_TRIGGER, "tracker", "completed_task",
				"completed_task_tracker_id", "tracker_id");

		db.execSQL(statisticsTriggerCreateStatement);
		db.execSQL(awardingTriggerCreateStatement);
		db.execSQL(trackerPointsTriggerCreateStatement);
		db.execSQL(completedTasksTriggerCreateStatement);
	}

	// Builds a trigger that copies a changed id of the referenced table into the referencing column.
	private String getTriggerCreateStatement(String triggerName, String referencedTableName, String tableName,
			String columnName, String referencedColumnName) {
		// For awarding this yields "CREATE TRIGGER awarding_update_server_id_trigger AFTER UPDATE
		// ON tracker FOR EACH ROW BEGIN UPDATE awarding SET awarding_tracker_id = NEW.tracker_id
		// WHERE NEW.tracker_id != OLD.tracker_id AND awarding_tracker_id = OLD.tracker_id;END;".
		// If a tracker row's tracker_id goes from 7 to 120, awarding rows holding 7 become 120. An
		// update that leaves tracker_id alone changes nothing.
		String triggerSql = "CREATE TRIGGER " + triggerName + " AFTER UPDATE ON " + referencedTableName
				+ " FOR EACH ROW BEGIN " + " UPDATE " + tableName + " SET " + columnName + " = NEW."
				+ referencedColumnName + " WHERE " + " NEW." + referencedColumnName + " != OLD."
				+ referencedColumnName + " AND " + columnName + " = OLD." + referencedColumnName + ";END;";
		return triggerSql;
	}
}
