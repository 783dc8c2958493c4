/*
 * Provides profile data access on top of a query-builder ORM. It reads, deletes and updates user
 * rows, counts and lists finished tracked sessions, and folds one date range of sessions into a
 * single aggregate tracker. It moves rows stored under user id 0 to a real user and records which
 * contests and quests a user has been notified about. Most queries are scoped to the last user id
 * held in shared preferences, read at call time, so results follow whichever user was stored last.
 * Most public methods catch every exception, print it and return null, false, zero or nothing.
 */
package com.ralnetra.android.maptox.database;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.QueryBuilder;
import com.dalvezo.orm.QueryClause;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.AreaLocalizedStrings;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.BrandedInfo;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.models.NotifiedContest;
import com.ralnetra.android.maptox.models.NotifiedQuest;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.LanguageHelper;
import com.ralnetra.android.maptox.util.TrackerStatisticsUiHelper;

import java.util.ArrayList;
import java.util.List;

public class ProfileDatabaseProcessor extends DatabaseProcessor {

	/**
	 * Created in the constructor; every getLastUserId call below goes through it.
	 */
	private SharedPreferencesManager mSharedPreferences = null;
	/**
	 * Captured once when the instance is built, so a language change afterwards does not reach the
	 * localized-string joins of an existing instance.
	 */
	private final String mLocale =  LanguageHelper.getCurrentLanguage();

	public ProfileDatabaseProcessor() {
		
		super(MapToSnowConnector.instance());
		
		mSharedPreferences = new SharedPreferencesManager();
	}

	/**
	 * Returns true only when a matching row comes back; any exception also yields false, so a
	 * database error looks the same as a missing user.
	 */
	public boolean isUserExists(int userId) {
		
		try {
			
			QueryBuilder<User> qb = getQueryBuilder();
		
			User userModel = new User();
			// Selects just the id column, since only the presence of a row matters here.
			userModel.addCustomColumn( userModel.getColumnDescriptorByName("user_id") );
			
			User user = qb.setModel(userModel)
							.where( "user_id = " + userId )
							.fetchRow();	
			
			if(user != null)
				return true;
		
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Returns null both when no row matches and when the query throws.
	 */
	public User getUserById( int id ) {

		User user = null;
		
		try {
		
			QueryBuilder<User> qb = getQueryBuilder();			
			user = qb.setModel( new User() ).where( "user_id = " + id ).fetchRow();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return user;
	}
	
	/**
	 * The email goes through QueryClause.equal; the result is null when nothing matches or on
	 * error.
	 */
	public User getUserByEmail(String email) {
		
		User user = null;
		
		try {
		
			QueryBuilder<User> qb = getQueryBuilder();
			qb.setModel( new User() ).where( QueryClause.equal("user_email", email) );
			user = qb.fetchRow();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return user;
	}

	/**
	 * Errors are printed and swallowed, so the caller cannot tell whether the delete happened.
	 */
	public void deleteUserById( int userId ){
		try {
			QueryBuilder<User> qb = getQueryBuilder();
			qb.setModel( new User() ).where( QueryClause.equal("user_id", userId) ).delete();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counts the finished sessions of the last stored user that have saved statistics. For
	 * example, with 5 such sessions of which 2 have tracker_is_commited = 1, passing true returns
	 * 5 and passing false returns 3.
	 */
	public int getSessionsCount( boolean isTotal ){

		int sessionCount = 0;
		
		try {			
				final int userId = mSharedPreferences.getLastUserId();

				Tracker trackerModel = new Tracker();
				// The COUNT(*) result is exposed under the name countedRows, which is the key read
				// back after fetchRow.
				trackerModel.addCustomColumn(	ModelAbstract.getColumnDescriptor()
											.setColumnName("countedRows")
											.setColumnType(0)
											.setColumnExpression("COUNT(*)"));

				QueryBuilder<Tracker> qb = getQueryBuilder();
		        qb.setModel( trackerModel )
		        	.joinModel( new TrackerStatistics() )
		        	.where( QueryClause.equal("tracker_statistics_is_saved", 1) )
		        	.where( QueryClause.equal("tracker_user_id", userId) );
		        
		        // Only the non-total count adds this filter on the commit flag.
		        if( !isTotal )
		        	qb.where( "tracker_is_commited != 1" );
		        
	        	qb.where( QueryClause.equal("tracker_status", "finished") );
		        
		        // sessionCount stays 0 when no row comes back or when anything throws.
		        Tracker tracker  = qb.fetchRow();
		        if( tracker != null )
		        	sessionCount = tracker.getInt("countedRows");
        
	        
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return sessionCount;
	}

	/**
	 * Moves every tracker row stored under user id 0 to newUserId. The model carries only the new
	 * user id, and the where clause picks the rows. The three methods below do the same for
	 * awardings, coupons and completed tasks.
	 */
	public void updateTryOutTrackerSession( int newUserId ){
		
		try {
			
			Tracker tracker = new Tracker();
			tracker.setValue( "tracker_user_id", newUserId );
			
			
			QueryBuilder<Tracker> qb = getQueryBuilder();
			qb.setModel( tracker ).where("tracker_user_id = 0");
			qb.update();


		} catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same reassignment from user id 0 to newUserId, applied to awarding rows.
	 */
	public void updateTryOutAwardings( int newUserId ){
		try {
			
			Awarding awarding = new Awarding();
			awarding.setValue( "awarding_user_id", newUserId );
			
			
			QueryBuilder<Awarding> qb = getQueryBuilder();
			qb.setModel( awarding ).where("awarding_user_id = 0");
			qb.update();

		} catch( Exception e ){
			e.printStackTrace();
		}

	}

	/**
	 * Same reassignment, applied to coupon rows through their coupon_table_coupon_user_id column.
	 */
	public void updateTryOutCoupons( int newUserId ){
		try {
			
			Coupon coupon = new Coupon();
			coupon.setValue( "coupon_table_coupon_user_id", newUserId );


			QueryBuilder<Coupon> qb = getQueryBuilder();
			qb.setModel( coupon ).where("coupon_table_coupon_user_id = 0");
			qb.update();

			
		} catch( Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * Same reassignment, applied to completed-task rows.
	 */
	public void updateTryOutCompletedTasks( int newUserId ){
		try {

			CompletedTask completedTask = new CompletedTask();
			completedTask.setValue( "completed_task_user_id", newUserId );


			QueryBuilder<CompletedTask> qb = getQueryBuilder();
			qb.setModel( completedTask ).where("completed_task_user_id = 0");
			qb.update();


		} catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the session-list query; the result is null if building or fetching throws.
	 */
	public List<Tracker> getTrackers() {

		List<Tracker> trackers = null;

		try {

			QueryBuilder<Tracker> qb = getQueryBuilderForProfileSessionLists();
			trackers = qb.fetchList();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return trackers;
	}
	

	

	/**
	 * Builds the session-list query without running it. The join conditions on awardings and
	 * completed tasks keep only saved rows of the current user in the counts. Grouping by
	 * tracker_id gives one row per session, and the rows are ordered by statistics start time.
	 */
	public QueryBuilder<Tracker> getQueryBuilderForProfileSessionLists() throws ColumnNotFoundException {
		
		// get user ID
		final int userId = mSharedPreferences.getLastUserId();
		
		QueryBuilder<Tracker> qb = this.getQueryBuilder();	
		
		Tracker trackerModel = new Tracker(); 
		TrackerStatistics trackerStatisticsModel = new TrackerStatistics();
			// Which statistics columns are selected depends on whether the current app is the snow
			// variant.
			setPartialColumnsProfileSessionLists( trackerStatisticsModel );
			trackerModel.addCustomColumn(  trackerModel.getColumnDescriptorByName("tracker_id") );
			trackerModel.addCustomColumn(  trackerModel.getColumnDescriptorByName("tracker_session_id") );
			// Adds a constant column named tracker_not_synced_count that is always 0 in this
			// query, with "0" as its default value.
			trackerModel.addCustomColumn(  ModelAbstract.getColumnDescriptor()	
				.setColumnName("tracker_not_synced_count")
				.setColumnType(0)
				.setColumnExpression("0").setDefaultValue("0") );
			trackerModel.addCustomColumn(  trackerModel.getColumnDescriptorByName("tracker_is_commited") );
			trackerModel.addCustomColumn(  trackerModel.getColumnDescriptorByName("tracker_is_changed") );
		
		// The awarding and completed-task joins can yield several rows per tracker. The group by
		// tracker_id, together with the COUNT(DISTINCT ...) columns, collapses them back to one
		// row per tracker.
		qb.setModel( trackerModel )
			.joinModel( trackerStatisticsModel )
			.joinModel( new AreaBox(), 1 )
			.joinModel( new BrandedInfo(), 1 )
			.joinModel( new AreaLocalizedStrings(), 1, new String[]{ QueryClause.equal("area_localized_strings_language", mLocale) } )
			.joinModel( this.getAwardingTrackerModel(), 1, new String[]{ QueryClause.equal("awarding_is_saved", 1), QueryClause.equal("awarding_user_id", userId) } )
			.joinModel( this.getCompletedTaskTrackerModel(), 1, new String[]{ QueryClause.equal("completed_task_is_saved", 1), QueryClause.equal("completed_task_user_id", userId) } )
			.where( QueryClause.equal("tracker_statistics_is_saved", 1) )
			.where( QueryClause.equal("tracker_user_id", userId) )
			.where( QueryClause.equal("tracker_status", "finished") )
			.group("tracker_id")
			.order("tracker_statistics_start_time", 1);

		return qb;
	}

	/**
	 * Picks the column set by app variant; both variants include start and end time.
	 */
	public void setPartialColumnsProfileSessionLists( TrackerStatistics trackerStatisticsModel ) throws ColumnNotFoundException{
		
		if( SessionManager.isCurrentAppSnow() ) setPartialColumnsProfileSessionListsSnow( trackerStatisticsModel );
		else setPartialColumnsProfileSessionListsNonSnow( trackerStatisticsModel );
	  }

	/**
	 * Non-snow lists show total distance and total altitude. Start time must stay selected,
	 * because the session-list query orders by it.
	 */
	public void setPartialColumnsProfileSessionListsNonSnow( TrackerStatistics trackerStatisticsModel ) throws ColumnNotFoundException{

		trackerStatisticsModel.addCustomColumn( trackerStatisticsModel.getColumnDescriptorByName("tracker_statistics_distance_total") );
		trackerStatisticsModel.addCustomColumn( trackerStatisticsModel.getColumnDescriptorByName("tracker_statistics_altitude_total") );
		trackerStatisticsModel.addCustomColumn( trackerStatisticsModel.getColumnDescriptorByName("tracker_statistics_start_time") );
		trackerStatisticsModel.addCustomColumn( trackerStatisticsModel.getColumnDescriptorByName("tracker_statistics_end_time") );
	}

	/**
	 * Snow lists show piste distance and vertical meters instead; start and end time are kept for
	 * ordering and display.
	 */
	public void setPartialColumnsProfileSessionListsSnow( TrackerStatistics trackerStatisticsModel ) throws ColumnNotFoundException{

		trackerStatisticsModel.addCustomColumn( trackerStatisticsModel.getColumnDescriptorByName("tracker_statistics_distance_piste") );
		trackerStatisticsModel.addCustomColumn( trackerStatisticsModel.getColumnDescriptorByName("tracker_statistics_vertical_meter_total") );
		trackerStatisticsModel.addCustomColumn( trackerStatisticsModel.getColumnDescriptorByName("tracker_statistics_start_time") );
		trackerStatisticsModel.addCustomColumn( trackerStatisticsModel.getColumnDescriptorByName("tracker_statistics_end_time") );
	}

	/**
	 * Also requires saved statistics, the current user and finished status. A tracker owned by
	 * another user, or one that has not finished, comes back as null.
	 */
	public Tracker getTrackerById( long trackerId ) {

		Tracker tracker = null;

		try {
			final int userId = mSharedPreferences.getLastUserId();

			QueryBuilder<Tracker> qb = getQueryBuilder();
			
			AreaBox areaBoxModel = new AreaBox();
			
			tracker = qb.setModel( new Tracker() )
						.joinModel( new TrackerStatistics() )
						.joinModel( areaBoxModel, 1 )
						.where( QueryClause.equal("tracker_statistics_is_saved", 1) )
						.where( QueryClause.equal("tracker_id", trackerId) )
						.where( QueryClause.equal("tracker_user_id", userId) )
						.where( QueryClause.equal("tracker_status", "finished") )
						.fetchRow();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tracker;	 	
	}

	/**
	 * Both bounds on the start time are inclusive, so a session starting exactly at
	 * clearedEndOfMonth is included. The matching trackers are summed by TrackerStatisticsUiHelper
	 * into one statistics model, which is attached to a fresh Tracker. The result is null when the
	 * fetch returns null or anything throws.
	 */
	public Tracker getCumulativeTrackerByDate(long clearedStartOfMonth, long clearedEndOfMonth) {


		TrackerStatistics trackerStatisticsImp = null;
		Tracker tracker = null;

		try {
					
			// get user ID
			final int userId = mSharedPreferences.getLastUserId();
					
	 		QueryBuilder<Tracker> qb = this.getQueryBuilder();
	 		
	 		// Produces the clause tracker_statistics_start_time<= followed by the end value, the
	 		// upper bound matching the >= lower bound added below.
	 		String dateStopClause = new StringBuilder()
	 			.append("tracker_statistics_start_time")
	 			.append("<=")
	 			.append( clearedEndOfMonth )
	 			.toString();
	 		
			List<Tracker> trackers = qb.setModel( new Tracker() )
						.joinModel( new TrackerStatistics() )		
						.joinModel( new AreaBox(), 1 )
						.joinModel( new BrandedInfo(), 1 )
						.joinModel( new AreaLocalizedStrings(), 1, new String[]{ QueryClause.equal("area_localized_strings_language", mLocale) } )
						.where( QueryClause.equal("tracker_statistics_is_saved", 1) )
						.where( "tracker_statistics_start_time>=" + clearedStartOfMonth )
						.where( dateStopClause )
						.where( QueryClause.equal("tracker_user_id", userId) )
						.where( QueryClause.equal("tracker_status", "finished") )
						.fetchList();

			
			// The helper is called whenever the list is not null, including when it is empty.
			if( trackers != null ){		
				trackerStatisticsImp = TrackerStatisticsUiHelper.calculateStisticValuesByTrackers( trackers );
				tracker = new Tracker();
				tracker.appendRelatedModels( trackerStatisticsImp );
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return tracker;
	}
	
	
	/**
	 * Writes the password to the row of the last stored user. Unlike the rider-type and country
	 * updates, there is no positive-id check before the update runs.
	 */
	public void updatePassword( String newPassword ){
		try {
			// build user object
			User user = new User();
			user.setValue( "user_password", newPassword );
						
			// get user ID
	 		int userId = mSharedPreferences.getLastUserId();
	 	
	 		// build update query
	 		QueryBuilder<User> qb = this.getQueryBuilder();
			qb.setModel( user ).where( QueryClause.equal("user_id", userId) ).update();



		} catch( Exception e ){
			e.printStackTrace();
		}
	}

	/**
	 * Updates only when a positive user id is stored; otherwise it does nothing and sends no
	 * broadcast.
	 */
	public void updateRyderType( String riderType ){
		try {
			User user = new User();
			user.setValue( "user_rider_type", riderType );
	 		
			// get user ID
	 		int userId = mSharedPreferences.getLastUserId();
	 		
	 		if( userId > 0 ){
		 		// build update query
		 		QueryBuilder<User> qb = getQueryBuilder();
				qb.setModel( user ).where( QueryClause.equal("user_id", userId) ).update();
				
				// Tells local listeners to reload settings, and only after the update call has
				// returned without throwing.
				BroadcastHelper.sendLocalBroadcst( MapsToSnowApplication.getAppContext(), "event_settings_refresh", null );

	 		}


		} catch( Exception e ){
			e.printStackTrace();
		}	
	}

	/**
	 * Same pattern as the rider type: guarded by a positive user id, then followed by the settings
	 * refresh broadcast.
	 */
	public void updateCountryCode( String countryCode ){
		try {
			User user = new User();
			user.setValue( "user_home_country", countryCode );
			
			// get user ID
	 		int userId = mSharedPreferences.getLastUserId();
	 		
	 		if( userId > 0 ){
		 		// build update query
		 		QueryBuilder<User> qb = getQueryBuilder();
				qb.setModel( user ).where( QueryClause.equal("user_id", userId) ).update();
				
				BroadcastHelper.sendLocalBroadcst( MapsToSnowApplication.getAppContext(), "event_settings_refresh", null );

	 		}


		} catch( Exception e ){
			e.printStackTrace();
		}	
	}


	/**
	 * Builds the awarding side of the session-list join. pinCount counts distinct awarding ids,
	 * because the extra join rows repeat each awarding. pointCount is a subquery tied to the outer
	 * tracker row through inner_tracker.tracker_id = tracker.tracker_id.
	 */
	private Awarding getAwardingTrackerModel() throws ColumnNotFoundException{

		Awarding awarding = new Awarding();
		
		final String field = "awarding_id";
		
		StringBuilder awardCountExpression = new StringBuilder()
												.append("COUNT(DISTINCT ")
												.append(field)
												.append(")");
		
		int userId = mSharedPreferences.getLastUserId();
		
		// Sums points over distinct (pin, points) pairs, so repeats of the same pair add once. For
		// example, pin A at 10, pin A at 10 and pin B at 5 give 15, while pinCount would be 3. The
		// user id is fixed into the SQL text when the model is built.
		StringBuilder pointsExpression = new StringBuilder()
													.append("(SELECT SUM(awarding_points) FROM ")
													.append("(SELECT DISTINCT awarding_pin_id,awarding_points FROM awarding ")
													.append("INNER JOIN tracker as ")
												    .append(" inner_tracker ")
												    .append(" ON tracker_id = awarding_tracker_id ")
												    .append("WHERE awarding_user_id = ")
												    .append(userId)
												    .append(" AND awarding_is_saved = 1 ")
												    .append(" AND inner_tracker.tracker_id = tracker.tracker_id))");
		
		awarding.addCustomColumn( ModelAbstract.getColumnDescriptor()
									.setColumnName("pinCount")
									.setColumnType(0)
									.setColumnExpression( awardCountExpression.toString() ) );
		
		awarding.addCustomColumn( ModelAbstract.getColumnDescriptor()
									.setColumnName("pointCount")
									.setColumnType(0)
									.setColumnExpression( pointsExpression.toString() ) );


		
		awarding.addCustomColumn( awarding.getColumnDescriptorByName("awarding_area_id") );
		awarding.addCustomColumn( awarding.getColumnDescriptorByName("awarding_tracker_id") );
		awarding.addCustomColumn( awarding.getColumnDescriptorByName("awarding_is_saved") );
		awarding.addCustomColumn( awarding.getColumnDescriptorByName("awarding_user_id") );
		
		awarding.addCustomColumn( awarding.getColumnDescriptorByName("awarding_points") );

		awarding.addCustomColumn( awarding.getColumnDescriptorByName("awarding_pin_id") );
		
		return awarding;
	}

	/**
	 * Builds the completed-task side of the join. Counting distinct ids matters: 2 tasks joined
	 * against 3 awardings give 6 rows, yet the count stays 2.
	 */
	private CompletedTask getCompletedTaskTrackerModel() throws ColumnNotFoundException{

		CompletedTask completedTask = new CompletedTask();
		
		final String field = "completed_task_id";
		
		StringBuilder taskCountExpression = new StringBuilder()
												.append("COUNT(DISTINCT ")
												.append(field)
												.append(")");
		
		completedTask.addCustomColumn( ModelAbstract.getColumnDescriptor()
									.setColumnName("custom_column_completed_task_count")
									.setColumnType(0)
									.setColumnExpression( taskCountExpression.toString() ) );
		
		completedTask.addCustomColumn( completedTask.getColumnDescriptorByName("completed_task_id") );
		completedTask.addCustomColumn( completedTask.getColumnDescriptorByName("completed_task_tracker_id") );
		completedTask.addCustomColumn( completedTask.getColumnDescriptorByName("completed_task_is_saved") );
		completedTask.addCustomColumn( completedTask.getColumnDescriptorByName("completed_task_user_id") );

		return completedTask;
	}

	/**
	 * Save notified contest id
	 * @param contestId
	 */
	public void saveNotifiedContest( int contestId, int userId ){
		// Inserts a new row without first checking for an existing one, so each call adds a row.
		try {
			NotifiedContest notifiedContest = new NotifiedContest();
			notifiedContest.setValue("notified_contest_contest_id", contestId);
			notifiedContest.setValue("notified_contest_user_id", userId);
			this.insert(notifiedContest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Save notified quest id
	 * @param questId
	 */
	public void saveNotifiedQuest( int questId, int userId ){
		// Same as for contests: one new notified-quest row per call, with no existing-row check
		// here.
		try {
			NotifiedQuest notifiedQuest = new NotifiedQuest();
			notifiedQuest.setValue("notified_quest_quest_id", questId);
			notifiedQuest.setValue("notified_quest_user_id", userId);
			this.insert(notifiedQuest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an empty list when the user has no rows and null when anything throws, so callers
	 * can tell the two cases apart.
	 */
	public List<Integer> getNotifiedQuestIds( int userId ){
		List<Integer> questIds = null;
		
		try {
			questIds = new ArrayList<Integer>();
			QueryBuilder<NotifiedQuest> qb =  this.getQueryBuilder();
			List<NotifiedQuest> notifiedQuests =  qb.setModel( new NotifiedQuest() )
													.where( QueryClause.equal("notified_quest_user_id", userId) )
													.fetchList();
			if(notifiedQuests != null && !notifiedQuests.isEmpty() ){
				for( NotifiedQuest notifiedQuest : notifiedQuests){
					questIds.add(notifiedQuest.getInt("notified_quest_quest_id"));
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			// Drops any ids already collected, so a failure is reported as null rather than as a
			// partial list.
			questIds = null;
		}
		
		return questIds;
	}
	
	/**
	 * Mirrors the quest lookup: an empty list when there are no rows and null on error.
	 */
	public List<Integer> getNotifiedContestsIds( int userId ){
		List<Integer> contestIds = null;
		
		try {
			contestIds = new ArrayList<Integer>();
			QueryBuilder<NotifiedContest> qb =  this.getQueryBuilder();
			List<NotifiedContest> notifiedContests =  qb.setModel( new NotifiedContest() )
													.where( QueryClause.equal("notified_contest_user_id", userId) )
													.fetchList();
			if(notifiedContests != null && !notifiedContests.isEmpty() ){
				for( NotifiedContest notifiedContest : notifiedContests){
					contestIds.add(notifiedContest.getInt("notified_contest_contest_id"));
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
			contestIds = null;
		}
		
		return contestIds;
	}
}
