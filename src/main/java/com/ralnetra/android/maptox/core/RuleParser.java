/*
 * Turns rule strings stored on pins and tasks into SQL WHERE clauses and hands them to database
 * processors that record new awards or completed tasks. Each rule's $-prefixed variables are
 * replaced with values: tracker statistics, pause time, area id and language for pins, or GPS
 * coordinates for location-based pins and tasks. The rules are joined with OR and combined with a
 * location-based and global filter. The pin entry points that read uncollected pins themselves do
 * so under SessionManager's awarding lock, and task checks run under its task lock. A local
 * refresh broadcast is sent whenever anything was inserted.
 */
package com.ralnetra.android.maptox.core;

import android.annotation.SuppressLint;
import android.location.Location;
import android.text.TextUtils;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.database.TrackerDatabaseProcessor;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.Pin;
import com.ralnetra.android.maptox.models.Task;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.LanguageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Suppresses the lint warning for the boxed-number constructors (new Double, new Long, new
 * Integer) used throughout resolveVariable.
 */
@SuppressLint("UseValueOf")
public class RuleParser
{
    /**
     * The three processors are created once in the private constructor and reused by every call on
     * the single shared instance.
     */
    private final PinDatabaseProcessor mPinProcessor;
    private final TrackerDatabaseProcessor mTrackerProcessor;
    private final QuestDatabaseProcessor mQuestDatabaseProcessor;

    /**
     * Produces "SELECT a, b FROM t " with a trailing space so callers can append " WHERE ..."
     * directly; for example [id, pins_points] and pins gives "SELECT id, pins_points FROM pins ".
     */
    private static String selectColumnsFromTable(List<String> columns, String table)
    {
        return String.format("SELECT %s FROM %s ", TextUtils.join(", ", columns), table);
    }

    /**
     * Produces "SELECT * FROM <table> " through the same formatter.
     */
    private static String selectAllFromTable(String table)
    {
        String[] allColumn = new String[] { "*" };
        List<String> columns = new ArrayList<>(Arrays.asList(allColumn));

        return selectColumnsFromTable(columns, table);
    }

    /**
     * Head of every pin award query; the processor receives "SELECT id, pins_points FROM pins
     * WHERE ..." built from this.
     */
    private static String SelectIdAndPointsFromPins()
    {
        String[] idAndPoint = new String[] { "id", "pins_points" };
        List<String> columns = new ArrayList<>(Arrays.asList(idAndPoint));

        return selectColumnsFromTable(columns, "pins");
    }

    // SINGLETON
    private static RuleParser instance;

    /**
     * Private so that instances come only from getInstance.
     */
    private RuleParser()
    {
        mPinProcessor = new PinDatabaseProcessor();
        mTrackerProcessor = new TrackerDatabaseProcessor();
        mQuestDatabaseProcessor = new QuestDatabaseProcessor();
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static RuleParser getInstance()
    {
        if (instance == null)
        {
            instance = new RuleParser();
        }

        return instance;
    }

    /**
     * Holding the awarding lock keeps the read of uncollected pause pins and the insert of their
     * awards together relative to other code synchronized on that lock.
     */
    public void parse(long trackerId, int areaId, int sessionId, boolean isGlobal, boolean sessionFinished, long pausedTimeMS,TrackerStatistics snapshotCurrentDayStat)
    {
        synchronized(SessionManager.getCheckAwardingsLock())
        {
            List<Pin> pinsList = getNotCollectedPausePins(areaId, sessionId);

            parse(pinsList, trackerId, areaId, sessionId, isGlobal, sessionFinished, pausedTimeMS, snapshotCurrentDayStat);
        }
    }

    /**
     * Passes -1 as the paused time, which resolveVariable turns into 0 for $TRACKER_TIME_PAUSED.
     * Unlike the other overload, this one takes no lock itself.
     */
    public void parse(List<Pin> pinList, long trackerId, int areaId, int sessionId, boolean isGlobal, boolean sessionFinished,TrackerStatistics snapshotCurrentDayStat)
    {
        parse(pinList, trackerId, areaId, sessionId, isGlobal, sessionFinished, -1, snapshotCurrentDayStat);
    }

    private void parse(List<Pin> pinList, long trackerId, int areaId, int sessionId, boolean isGlobal, boolean sessionFinished, long pausedTimeMS,TrackerStatistics snapshotCurrentDayStat)
    {
        int insertCount = findAndInsertNewAwardingsForPins(trackerId, areaId, null, sessionId, snapshotCurrentDayStat, pinList, false, isGlobal, sessionFinished, pausedTimeMS);
        // The broadcast carries the Integer 0 as its payload, while the location-based path sends
        // null.
        broadcastIf(insertCount > 0, 0);
    }


    /**
     * Location is non-null on this path, so getRuleString resolves only coordinate variables.
     * isGlobal and sessionFinished are forced to false, and the paused time is -1.
     */
    public void parseLocationBasedPins(long trackerId, int areaId, Location location, int sessionId, TrackerStatistics snapshotCurrentDayStat)
    {
        synchronized(SessionManager.getCheckAwardingsLock())
        {
            List<Pin> pinList = getNotCollectedLocationBasedPins(areaId, sessionId);

            int insertCount = findAndInsertNewAwardingsForPins(trackerId, areaId, location, sessionId, snapshotCurrentDayStat, pinList, true, false, false, -1);
            broadcastIf(insertCount > 0, null);
        }
    }

    private void broadcastIf(boolean broadcast, Serializable data)
    {
        if(broadcast)
        {
            BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_refresh_pins", data);
        }
    }

    /**
     * Example: rule "a OR b", not location based, global true gives "column_is_location_based=0
     * AND  (a OR b) AND global=1". The location-based form ends with ";" and has no global filter.
     */
    private static String createPinQueryString(String ruleString, boolean isLocationBased, boolean isGlobal)
    {
        String locationConstraint;
        if(isLocationBased)
        {
            locationConstraint = "column_is_location_based=1 AND ";
            return locationConstraint + " (" + ruleString + ");";
        }
        else
        {
            locationConstraint = "column_is_location_based=0 AND ";
            return locationConstraint + " (" + ruleString + ") AND global=" + (isGlobal ? 1 : 0);
        }
    }

    /**
     * Null or empty lists return 0 without querying. Lists longer than 64 are split into the first
     * 64 and the remainder, and the remainder is recursed first. A list of 150 therefore runs as
     * 22, then 64, then 64, and the three insert counts are summed. Both halves are subList views
     * of the caller's list.
     */
    private int findAndInsertNewAwardingsForPins(long trackerId, int areaId, Location location, int sessionId, TrackerStatistics snapshotCurrentDayStat, List<Pin> pinList, boolean isLocationBased, boolean isGlobal, boolean sessionFinished, long pausedTimeMS)
    {
        if(Helper.isNullOrEmpty(pinList))
        {
            return 0;
        }

        if( pinList.size() > 64)
        {
            List<Pin> partListOne = pinList.subList(0, 64);
            List<Pin> partListTwo = pinList.subList(64, pinList.size());

            int totalAwardedCount = 0;
            totalAwardedCount += findAndInsertNewAwardingsForPins(trackerId, areaId, location, sessionId, snapshotCurrentDayStat, partListTwo, isLocationBased, isGlobal, sessionFinished, pausedTimeMS);
            totalAwardedCount += findAndInsertNewAwardingsForPins(trackerId, areaId, location, sessionId, snapshotCurrentDayStat, partListOne, isLocationBased, isGlobal, sessionFinished, pausedTimeMS);

            return totalAwardedCount;
        }
        else
        {
            // All pins in one chunk end up in a single query whose rules are ORed together.
            String ruleString = getRuleString(pinList, isGlobal, location, sessionFinished, pausedTimeMS, areaId, snapshotCurrentDayStat);
            String query = createPinQueryString(ruleString, isLocationBased, isGlobal);
            // The returned value is the processor's insert count, which the callers compare
            // against zero to decide on a broadcast.
            return mPinProcessor.insertCollectedAwardingsAndCoupons(SelectIdAndPointsFromPins() + " WHERE "  + query,
                                                                   trackerId,
                                                                   areaId,
                                                                   sessionId,
                                                                   sessionFinished,
                                                                   location);
        }
    }

    /**
     * Nothing happens unless there is at least one uncompleted task and a location. A task-refresh
     * broadcast follows any saved task. The pin-refresh broadcast is sent only when
     * saveCompletedQuest then returns without throwing; its exceptions are printed and swallowed.
     */
    public void parseTasks(long trackerId, int areaId, Location location)
    {
        synchronized(SessionManager.getCheckTasksLock())
        {
            List<Task> tasksList = getNotCompletedTasks();
            if(tasksList != null && !tasksList.isEmpty() && location != null)
            {
                String ruleString = getRuleString(tasksList, location);
                // An empty join would otherwise produce the query "SELECT * FROM task WHERE  ();".
                if(TextUtils.isEmpty(ruleString))
                {
                    return;
                }

                String query = "SELECT * FROM task WHERE  (" + ruleString + ");";
                boolean anyCollected = mQuestDatabaseProcessor.saveCompletedTasks(query, trackerId, areaId, false);

                boolean broadcast = false;
                if(anyCollected)
                {
                    BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_refresh_tasks", null);

                    try
                    {
                        mQuestDatabaseProcessor.saveCompletedQuest(trackerId, areaId, location);
                        broadcast = true;
                    }catch (Exception e){e.printStackTrace();}
                }

                broadcastIf(broadcast, null);
            }
        }
    }

    private List<Pin> getNotCollectedPausePins(int areaId, int sessionId)
    {
        return mPinProcessor.getNotCollectedPausePins(areaId, sessionId);
    }

    private List<Pin> getNotCollectedLocationBasedPins(int areaId, int sessionId)
    {
        return mPinProcessor.getNotCollectedLocationBasedPins(areaId, sessionId);
    }

    private List<Task> getNotCompletedTasks()
    {
        return mQuestDatabaseProcessor.getNotCollectedTasks();
    }

    /**
     * Task rules live in the task_rule column and are expanded only with coordinate variables.
     */
    private String getRuleString(List<Task> tasks, Location location)
    {
        List<String> stringList = new ArrayList<>();

        for(Task task : tasks)
        {
            stringList.add(replaceVariables(task.getString("task_rule"), location));
        }

        return TextUtils.join(" OR ", stringList);
    }

    /**
     * A non-null location selects the coordinate resolver for every pin. Otherwise the statistics
     * resolver is used with the session flags, area and snapshot.
     */
    private String getRuleString(List<Pin> pinList, boolean isGlobal, Location location, boolean sessionFinished, long pausedTimeMS, int areaId, TrackerStatistics snapshotCurrentDayStat)
    {
        List<String> stringList = new ArrayList<>();

        if(location != null)
        {
            for(Pin pin : pinList)
            {
                stringList.add(replaceVariables(pin.getString("rule"), location));
            }
        }
        else
        {
            for(Pin pin : pinList)
            {
                stringList.add(replaceVariables(pin.getString("rule"), isGlobal, sessionFinished, pausedTimeMS, areaId, snapshotCurrentDayStat));
            }
        }
        return TextUtils.join(" OR ", stringList);
    }

    /**
     * Variables that resolve to null are left in the rule text unchanged. String.replace
     * substitutes every occurrence of the token text, so a variable listed twice is simply found
     * absent the second time.
     */
    private String replaceVariables(String rule, boolean isGlobal, boolean sessionFinished, long pausedTimeMS, int areaId, TrackerStatistics currentDayStatSnapshot)
    {
        List<String> variablesList = getVariableList(rule);

        for(String variable : variablesList)
        {
            // When isGlobal is set, each variable resolved here triggers its own
            // getTrackerSummaryForPinCheck lookup.
            Object value = resolveVariable(variable, isGlobal, sessionFinished, pausedTimeMS, areaId, currentDayStatSnapshot);
            if(value != null)
            {
                rule = rule.replace(variable, value.toString());
            }
        }

        return rule;
    }

    private String replaceVariables(String rule, Location location)
    {
        List<String> variablesList = getVariableList(rule);

        for(String variable : variablesList)
        {
            Object value = resolveVariable(variable, location);
            if(value != null)
            {
                rule = rule.replace(variable, value.toString());
            }
        }

        return rule;
    }

    /**
     * The first loop records the index of every '$'. The second loop takes the first
     * whitespace-delimited token starting at each index and strips one trailing ')'. For "x >
     * $DISTANCE AND ($AREA_ID)" this yields [$DISTANCE, $AREA_ID]. A token such as
     * "$DISTANCE>=5000" is kept whole, matches no known name and stays unreplaced.
     */
    private List<String> getVariableList(String rule)
    {
        List<Integer> indexesList = new ArrayList<>();
        List<String> variablesList = new ArrayList<>();
        
        int index, i = 0;
        while (i < rule.length())
        {
            index = rule.indexOf("$", i);
            
            if (index == -1)
            {
                break;
            }
            
            indexesList.add(index);
            i = index + 1;
        }

        for(Integer startIndex : indexesList)
        {
            String substring = rule.substring(startIndex);
            StringTokenizer st = new StringTokenizer(substring);

            if(st != null && st.hasMoreTokens())
            {
                String variable = st.nextToken();
                // Only a single ')' is removed, so "$AREA_ID))" becomes "$AREA_ID)".
                if(variable.endsWith(")"))
                {
                    variable = variable.substring(0, variable.length()-1);
                }
                variablesList.add(variable);
            }
        }

        return variablesList;
    }

    /**
     * Global checks prefer the stored tracker summary and fall back to the day snapshot when it is
     * null. Non-global checks use the snapshot. The snapshot is still passed separately for the
     * variables that read it regardless.
     */
    private <T> T resolveVariable(String variable, boolean isGlobal, boolean sessionFinished, long pausedTimeMS, int areaId, TrackerStatistics snapshotCurrentDayStat)
    {
        TrackerStatistics currentStat = null;

        if(isGlobal)
        {
            currentStat = mTrackerProcessor.getTrackerSummaryForPinCheck();
            if(currentStat == null)
            {
                currentStat = snapshotCurrentDayStat;
            }
        }
        else
        {
            currentStat = snapshotCurrentDayStat;
        }
        return resolveVariable(variable, sessionFinished, pausedTimeMS, areaId, currentStat, snapshotCurrentDayStat);
    }

    /**
     * Returns values whose toString is spliced into SQL: quoted strings for the date and language,
     * bare numbers otherwise, and null for unknown names. Distances are multiplied by 1000 to
     * meters, so 2.5 becomes 2500.0. Start time, speeds and the stop time always come from the day
     * snapshot; the other statistics come from currentStat.
     */
    public static <T> T resolveVariable(String variable, boolean sessionFinished, long pausedTimeMS, int areaId, TrackerStatistics currentStat, TrackerStatistics currentDayStatSnapshot)
    {
        if(variable.equals("$DATE_START"))
        {
            long newEventStartTime = currentDayStatSnapshot.getLong("tracker_statistics_start_time");

            String datePattern = "dd.MM.yyyy";
            String humenReadableDate = DateHelper.convertEpochToLocalHumanDate(datePattern, newEventStartTime);

            // The single quotes make the formatted dd.MM.yyyy date a SQL string literal.
            return (T)("'" + humenReadableDate + "'");
        }
        else if(variable.equals("$DISTANCE"))
        {
            // sending distance in meters
            return (T) new Double(currentStat.getDouble("tracker_statistics_distance_total")*1000);
        }
        else if(variable.equals("$DISTANCE_PISTE"))
        {
            // sending distance in meters
            return (T) new Double(currentStat.getDouble("tracker_statistics_distance_piste")*1000);
        }
        else if(variable.equals("$ALTITUDE_MAX"))
        {
            return (T) new Double(currentStat.getDouble("tracker_statistics_top_altitude"));
        }
        else if(variable.equals("$SPEED_MAX"))
        {
            // Unlike altitude and distance, top speed reads the day snapshot even for global
            // checks.
            return (T) new Double(currentDayStatSnapshot.getDouble("tracker_statistics_top_speed"));
        }
        else if(variable.equals("$SPEED_AVG"))
        {
            return (T) new Double(currentDayStatSnapshot.getDouble("tracker_statistics_avg_speed"));
        }
        else if(variable.equals("$ALTITUDE_LIFT") || variable.equals("$ALTITUDE_ASCENDED"))
        {
            return (T) new Double(currentStat.getDouble(TrackerStatistics.AltitudeUpColumn()));
        }
        else if(variable.equals("$ALTITUDE_DESCENDED"))
        {
            return (T) new Double(currentStat.getDouble("tracker_statistics_altitude_down"));
        }
        else if(variable.equals("$DISTANCE_LIFT"))
        {
            // sending distance in meters
            return (T) new Double(currentStat.getDouble("tracker_statistics_distance_lift")*1000);
        }
        else if(variable.equals("$ALTITUDE_PISTE"))
        {
            return (T) new Double(currentStat.getDouble("tracker_statistics_vertical_meter_piste"));
        }
        else if(variable.equals("$ALTITUDE_TOTAL"))
        {
            return (T) new Double(currentStat.getDouble(TrackerStatistics.AltitudeTotalColumn()));
        }
        else if(sessionFinished && variable.equals("$TRACKER_TIME_STOP"))
        {
            // Integer division truncates, so 5400999 ms becomes 5400. Without sessionFinished this
            // branch is skipped, the method returns null and the variable stays in the rule.
            return (T) new Long(currentDayStatSnapshot.getLong("tracker_statistics_total_time") / (long)1000);//convert millis to sec
        }
        else if(variable.equals("$TRACKER_TIME_PAUSED"))
        {
            // Non-positive values, including the -1 passed by the location and no-pause paths,
            // become 0. Positive values stay in milliseconds, unlike the time variables that are
            // converted to seconds.
            if(pausedTimeMS <= 0)
            {
                return (T) new Long(0);
            }
            else
            {
                return (T) new Long(pausedTimeMS);
            }
        }
        else if(variable.equals("$TIME_START"))
        {
            long newEventStartTime = currentDayStatSnapshot.getLong("tracker_statistics_start_time");
            // The two-digit hour is returned without quotes, so it enters the SQL as a bare token,
            // unlike $DATE_START.
            return (T) DateHelper.convertEpochToLocalHumanDate("HH", newEventStartTime);
        }
        else if(variable.equals("$USER_LANGUAGE"))
        {
            // The language code is quoted as a SQL string literal.
            return (T) ("'" + LanguageHelper.getCurrentLanguage() + "'");
        }
        else if(variable.equals("$AREA_ID"))
        {
            // The area id is returned as an unquoted integer.
            return (T) new Integer(areaId);
        }
        else if(variable.equals("$TRACKER_TOTAL_TIME"))
        {
            // sending time in seconds
            return (T) new Long(currentStat.getLong("tracker_statistics_total_time") / (long)1000);
        }

        // A null result tells replaceVariables to leave the token untouched.
        return null;
    }

    /**
     * In this class it is only reached with a non-null location, since parseTasks checks for one
     * and the pin path selects it only when a location is present.
     */
    public static <T> T resolveVariable(String variable, Location location)
    {
        if(variable.equals("$COORDINATE_LATITUDE"))
        {
            return (T) new Double(location.getLatitude());
        }
        else if(variable.equals("$COORDINATE_LONGITUDE"))
        {
            return (T) new Double(location.getLongitude());
        }

        // Any name other than the two coordinate variables returns null and remains in the rule
        // unchanged.
        return null;
    }
}
