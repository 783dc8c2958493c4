/*
 * Reads and writes quest, task, completion and awarding data through the ORM QueryBuilder, with
 * most queries limited to the user id from mSharedPreferences and to descriptions in mLocale. Most
 * read methods build a fresh query, fetch a row or list, and on failure print the exception and
 * return null; a few return an empty list or false instead. Quest completion runs from
 * saveCompletedTasks, which turns task rows from raw SQL into CompletedTask records, to
 * saveCompletedQuest, which counts those records per quest, builds Awarding rows for quests that
 * reach their task threshold and hands them to PinDatabaseProcessor for coupon insertion. A
 * separate sync path merges server CompletionModel records into the completed_task table and
 * selects local rows still to upload.
 */
package com.ralnetra.android.maptox.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.QueryBuilder;
import com.dalvezo.orm.QueryClause;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.dalvezo.orm.exceptions.DatabaseNotFoundException;
import com.dalvezo.orm.exceptions.JoinDependenceNotFoundException;
import com.dalvezo.orm.exceptions.ModelNotFoundException;
import com.dalvezo.orm.exceptions.SelectClauseNotFoundException;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.models.Quest;
import com.ralnetra.android.maptox.models.QuestAreas;
import com.ralnetra.android.maptox.models.QuestDescription;
import com.ralnetra.android.maptox.models.Sponsorship;
import com.ralnetra.android.maptox.models.SponsorshipDescription;
import com.ralnetra.android.maptox.models.Task;
import com.ralnetra.android.maptox.models.TaskDescription;
import com.ralnetra.android.maptox.models.Tracker;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.models.TrackerStatistics;
import com.ralnetra.android.maptox.servercommunication.gson.models.CompletionModel;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.util.SortQuestsAlphabetically;
import com.ralnetra.android.maptox.util.SortQuestsByOrdinalRank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getQueryBuilder, insert, mSharedPreferences and mLocale come from the DatabaseProcessor
 * hierarchy. Every method builds its own QueryBuilder, so no query state is carried from one call
 * to the next.
 */
public class QuestDatabaseProcessor extends DatabaseProcessor
{
    /**
     * Search and return quest by id
     * @param questID quest id to fetch
     * @return quest fetched by id
     */
    public Quest getCompletedQuestById(int questID)
    {
        // Starts as null, so a failed query and a missing row both come back as null and callers
        // cannot tell them apart.
        Quest completedQuest = null;
        try
        {
            QueryBuilder<Quest> questQueryBuilder = getQueryBuilder();
            questQueryBuilder.setModel(new Quest());
            questQueryBuilder.joinModel(new QuestDescription());
            int userId = mSharedPreferences.getLastUserId();
            // The current user's id is attached to the Awarding join as its condition instead of
            // going into the where list, so only this user's awarding rows take part in that join.
            questQueryBuilder.joinModel(new Awarding(), 1, new String[]{QueryClause.equal("awarding_user_id",userId)});
            questQueryBuilder.where(QueryClause.equal("quest_id", questID));
            // The language clause limits the joined description to mLocale, so the quest's text is
            // in the current locale and a quest with no such description is not found.
            questQueryBuilder.where(QueryClause.equal("quest_description_language",mLocale));
            completedQuest = questQueryBuilder.fetchRow();
        }
        catch (Exception e)
        {
            completedQuest = null;
            e.printStackTrace();
        }
        return completedQuest;
    }

    /**
     * Get quests by area id
     * @param areaId area id
     * @return quests list
     */
    public List<Quest> getQuestByAreaId(int areaId)
    {
        // Returns quests linked to the area through QuestAreas that have a description in mLocale
        // and pass the time-window test. Subquests are included and no order is applied, unlike
        // getQuestForAreaId.
        List<Quest> questList = null;
        try
        {
            QueryBuilder<Quest> questQueryBuilder = getQueryBuilder();
            // One timestamp in milliseconds feeds both window clauses, so the start and end
            // columns are compared against the same instant.
            long currentTicks = System.currentTimeMillis();
            questQueryBuilder.setModel(new Quest());
            questQueryBuilder.joinModel(new QuestDescription());
            questQueryBuilder.joinModel(new QuestAreas());
            questQueryBuilder.where(QueryClause.equal("quest_areas_area_id", areaId));
            questQueryBuilder.where(QueryClause.equal("quest_description_language",mLocale));
            // The start and end columns are tested against now with lower and greater.
            // getOpenQuests, getSubQuests and getQuestForAreaId use the same window test.
            questQueryBuilder.where(QueryClause.lower("quest_id_starts_at", currentTicks));
            questQueryBuilder.where(QueryClause.greater("quest_id_ends_at", currentTicks));
            questList = questQueryBuilder.fetchList();
        }
        catch (Exception e)
        {
            questList = null;
            e.printStackTrace();
        }
        return questList;
    }

    /**
     * Get quests for area (always fetching base quests only)
     * @param areaId areaId to fetch
     * @return list of quest for given area
     */
    public List<Quest> getQuestForAreaId(int areaId)
    {
        List<Quest> questList = null;
        try
        {
            QueryBuilder<Quest> questQueryBuilder = getQueryBuilder();
            long currentTicks = System.currentTimeMillis();

            // Differs from getQuestByAreaId only by the quest_super_quest_id = 0 clause, which
            // keeps top-level quests and drops subquests, and by ordering on quest_rank.
            questQueryBuilder.setModel(new Quest())
                    .joinModel(new QuestDescription())
                    .joinModel(new QuestAreas())
                    .where(QueryClause.equal("quest_areas_area_id", areaId))
                    .where(QueryClause.equal("quest_description_language",mLocale))
                    .where(QueryClause.lower("quest_id_starts_at", currentTicks))
                    .where(QueryClause.greater("quest_id_ends_at", currentTicks))
                    .where(QueryClause.equal("quest_super_quest_id", 0))
                    .order("quest_rank", 0);

            questList = questQueryBuilder.fetchList();
        }
        catch (Exception e)
        {
            questList = null;
            e.printStackTrace();
        }
        return questList;
    }


    /**
     * Get all quests in db
     * @return list of all quest
     */
    public List<Quest> getAllQuests()
    {
        List<Quest> questList = null;
        try
        {
            QueryBuilder<Quest> questQueryBuilder = getQueryBuilder();
            questQueryBuilder.setModel(new Quest());
            questQueryBuilder.joinModel(new QuestDescription());
            // No time-window clause appears here, so expired and not-yet-started quests are
            // included; only the locale filter narrows the set.
            questQueryBuilder.where(QueryClause.equal("quest_description_language",mLocale));

            questQueryBuilder.order("quest_rank", 0);
            questList = questQueryBuilder.fetchList();
        }
        catch (Exception e)
        {
            questList = null;
            e.printStackTrace();
        }
        return questList;
    }

    /**
     * Get open quests only
     * @return quests that are currently running
     */
    public List<Quest> getOpenQuests()
    {

        List<Quest> questList = null;
        long currentTicks = System.currentTimeMillis();
        try
        {
            QueryBuilder<Quest> questQueryBuilder = getQueryBuilder();
            // Uses the same window test as the area queries but across all areas, and the result
            // is ordered on quest_rank.
            questQueryBuilder.setModel(new Quest())
                    .joinModel(new QuestDescription())
                    .where(QueryClause.lower("quest_id_starts_at", currentTicks))
                    .where(QueryClause.greater("quest_id_ends_at", currentTicks))
                    .where(QueryClause.equal("quest_description_language",mLocale))
                    .order("quest_rank", 0);

            questList = questQueryBuilder.fetchList();
        }
        catch (Exception e)
        {
            questList = null;
            e.printStackTrace();
        }
        return questList;
    }

    /**
     * Get subquests by quest id
     * @param questId quest id
     * @return subquests list
     */
    public List<Quest> getSubQuests(int questId)
    {
        List<Quest> subQuests = null;
        long currentTicks = System.currentTimeMillis();
        try
        {
            QueryBuilder<Quest> questQueryBuilder = getQueryBuilder();
            // Children are found through quest_super_quest_id = questId, and only those inside
            // their time window and described in mLocale count. isSuperQuest and isQuestComplete
            // both depend on this, so a quest whose subquests have all expired is treated as a
            // simple quest.
            questQueryBuilder.setModel(new Quest())
                    .joinModel(new QuestDescription())
                    .where(QueryClause.equal("quest_description_language",mLocale))
                    .where(QueryClause.lower("quest_id_starts_at", currentTicks))
                    .where(QueryClause.greater("quest_id_ends_at", currentTicks))
                    .where(QueryClause.equal("quest_super_quest_id", questId))
                    .order("quest_rank", 0);

            subQuests = questQueryBuilder.fetchList();
        }
        catch (Exception e)
        {
            subQuests = null;
            e.printStackTrace();
        }
        return subQuests;
    }

    /**
     * Get all completed saved quests on the given tracker
     * @param sessionId id of the session/tracker
     * @return list of completed awardings
     */
    public List<Awarding> getCompletedQuestsBySessionId(long sessionId)
    {
        List<Awarding> completedQuests = null;
        try
        {
            QueryBuilder<Awarding> awardingQueryBuilder = getQueryBuilder();
            // There is no user clause: every saved awarding on the tracker is returned, joined to
            // its quest and locale description and sorted by quest_rank. Awardings whose
            // awarding_is_saved is not 1 are left out.
            awardingQueryBuilder.setModel(new Awarding())
                    .joinModel(new Quest())
                    .joinModel(new QuestDescription())
                    .where(QueryClause.equal("awarding_tracker_id", sessionId))
                    .where(QueryClause.equal("quest_description_language",mLocale))
                    .where(QueryClause.equal("awarding_is_saved", 1))
                    .order("quest_rank", 0);
            completedQuests = awardingQueryBuilder.fetchList();
        }
        catch (Exception e)
        {
            completedQuests = null;
            e.printStackTrace();
        }
        return completedQuests;
    }

    /**
     * Returns the current user's saved awardings whose tracker statistics are saved and whose
     * session start time falls inside the range. An award therefore counts on the day its session
     * started, not on the day it was collected.
     */
    public List<Awarding> getCompletedQuestsByDay(long timeStampStart, long timeStampApplyDateStop)
    {
        List<Awarding> awardingList = null;
        try
        {
            // Both bounds are written as raw SQL text and both are inclusive. For example, with
            // start 1000 and stop 1999, a session starting at 1999 is included and one starting at
            // 2000 is not.
            String dateStopClause = "tracker_statistics_start_time" + "<=" + timeStampApplyDateStop;
            QueryBuilder<Awarding> trackerQueryBuilder = getQueryBuilder();
            awardingList = trackerQueryBuilder.setModel(new Awarding())
                    .joinModel(new Quest())
                    .joinModel(new QuestDescription())
                    .joinModel(new Tracker())
                    .joinModel(new TrackerStatistics())
                    .where(QueryClause.equal("tracker_statistics_is_saved", 1))
                    .where(("tracker_statistics_start_time" + ">=" + timeStampStart))
                    .where(dateStopClause)
                    .where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("quest_description_language",mLocale))
                    .where(QueryClause.equal("awarding_is_saved", 1))
                    .fetchList();

        }
        catch (Exception e)
        {
            awardingList = null;
            e.printStackTrace();
        }
        return awardingList;
    }

    /**
     * Get all completed and saved quests of the current user
     * @return completed quests list
     */
    public List<Awarding> getCompletedQuests()
    {
        List<Awarding> completedQuests = null;
        try
        {
            QueryBuilder<Awarding> awardingQueryBuilder = getQueryBuilder();
            // Only saved awardings are returned; an awarding row with awarding_is_saved 0 does not
            // count as completed here, which matches getAwardedAwardingForQuest.
            completedQuests = awardingQueryBuilder.setModel(new Awarding())
                    .joinModel(new Quest())
                    .joinModel(new QuestDescription())
                    .where(QueryClause.equal("quest_description_language",mLocale))
                    .where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("awarding_is_saved", 1))
                    .fetchList();
        }
        catch (Exception e)
        {
            completedQuests = null;
            e.printStackTrace();
        }
        return completedQuests;
    }

    /**
     * Get list of filtered quests
     * @param quests input list of quests
     * @param getCompleted flag indicated what to get from list completed or not completed quests
     * @return filtered
     */
    public List<Quest> getFilteredQuests(List<Quest> quests,Boolean getCompleted)
    {
        // A new list is created up front, so a null or empty input gives an empty list, never
        // null.
        List<Quest> resultList = new ArrayList<>();
        if(!Helper.isNullOrEmpty(quests))
        {
            for(Quest quest : quests)
            {
                // isQuestComplete runs at least one query per quest, and more for super quests, so
                // the cost of this loop grows with the size of the list.
                if(isQuestComplete(quest) == getCompleted)
                {
                    resultList.add(quest);
                }
            }
            // Ordering runs after filtering, so only the kept quests are sorted.
            resultList = orderQuests(resultList);
        }
        return resultList;
    }


    /**
     * Create list from filtered list according to ordinal rank
     * 1st_quest -> 2nd_quest -> 3rd_quest->  all_other_quests_alphabetically
     * @param filteredQuestList quests to order
     * @return ordered quests
     */
    private List<Quest> orderQuests(List<Quest> filteredQuestList)
    {


        // Quests with a positive ordinal rank go first, sorted by SortQuestsByOrdinalRank; quests
        // with rank 0 follow, sorted by SortQuestsAlphabetically. For ranks [2, 0, 1, -1], the
        // output holds the rank 1 and rank 2 quests in comparator order, then the rank 0 quest. A
        // negative rank matches neither branch, so that quest is not in the output.
        List<Quest> respectedOrdinalRankQuests = new ArrayList<>();
        List<Quest>  nonOrdinalRankQuests = new ArrayList<>();


        List<Quest> orderedQuests = new ArrayList<>();

        for(Quest q : filteredQuestList)
        {
            if(q.getOrdinalRank() > 0)
            {
                respectedOrdinalRankQuests.add(q);
            }
            else if(q.getOrdinalRank() == 0)
            {
                nonOrdinalRankQuests.add(q);
            }
        }

        Collections.sort(respectedOrdinalRankQuests, new SortQuestsByOrdinalRank());
        orderedQuests.addAll(respectedOrdinalRankQuests);

        Collections.sort(nonOrdinalRankQuests, new SortQuestsAlphabetically());
        orderedQuests.addAll(nonOrdinalRankQuests);



        return orderedQuests;
    }

    /**
     * Checks if given quest is complete or not
     * @param quest quest to check
     * @return true for complete
     */
    public boolean isQuestComplete(Quest quest)
    {
        // A simple quest is complete when the current user has a saved awarding for it. A super
        // quest is complete only when every subquest is; this is checked recursively, so nested
        // super quests are handled too.
        boolean isComplete = false;
        // isSuperQuest runs the subquest query once, and the super-quest branch below runs it
        // again.
        if(!isSuperQuest(quest))
        {
            //Simple quest
            Awarding awarding = getAwardedAwardingForQuest(quest.getId());
            if(awarding != null)
            {
                isComplete = true;
            }
            else
            {
                isComplete = false;
            }
        }
        else
        {
            //Super quest
            isComplete = true;
            List<Quest> subQuests = getSubQuests(quest.getId());
            for(Quest subQuest : subQuests)
            {
                // Once isComplete turns false, the && short-circuits, so the remaining subquests
                // are not queried and the flag stays false. Example: subquests A complete, B open
                // and C complete give true, then false, then false without checking C.
                if(isComplete && isQuestComplete(subQuest))
                {
                    isComplete = true;
                }
                else
                {
                    isComplete = false;
                }
            }
        }
        return isComplete;
    }


    /**
     * Get list of completed subquests
     * @param questId superquestId
     * @return completed subquests
     */
    public List<Quest> getCompletedSubQuests(int questId)
    {
        // Subquests go through the same completion test and orderQuests ordering as any other
        // filtered list.
        return getFilteredQuests(getSubQuests(questId),true);
    }


    /**
     * Get all opened subquests
     * @param questId superquestId
     * @return subquests that are not completed
     */
    public List<Quest> getOpenSubQuests(int questId)
    {
        // Returns the subquests for which isQuestComplete is false; the result is an empty list,
        // not null, when there are none.
        return getFilteredQuests(getSubQuests(questId),false);
    }


    /**
     * Search quests with saved completed tasks of the user but without a saved awarding
     * @return started but not finished quests list
     */
    public List<Quest> getStartedQuestForUser()
    {
        List<Quest> startedQuests = null;
        try
        {
            int user_id = mSharedPreferences.getLastUserId();
            StringBuilder awardingUserCondition = new StringBuilder();
            // The user condition is built as raw text and attached to the Awarding join, so only
            // this user's awarding rows join onto each quest.
            awardingUserCondition.append("awarding_user_id").append(" = ").append(user_id);
            QueryBuilder<Quest> pinQueryBuilder = getQueryBuilder();
            // A quest qualifies when the user has at least one saved completed task in it and
            // either no joined awarding (awarding_quest_id IS NULL) or an awarding that is not yet
            // saved. Joining CompletedTask gives one row per completed task, and grouping by
            // quest_id folds those back into one row per quest.
            startedQuests = pinQueryBuilder.setModel(new Quest())
                    .joinModel(new QuestDescription())
                    .joinModel(new CompletedTask())
                    .joinModel(new Task())
                    .joinModel(new Awarding(),1,new String[]{awardingUserCondition.toString()})
                    .where(new StringBuilder().append("(").append("awarding_quest_id").append(" IS NULL OR ").append("awarding_is_saved").append(" =0)").toString())
                    .where(QueryClause.equal("quest_description_language",mLocale))
                    .where(QueryClause.equal("completed_task_user_id", user_id))
                    .where(QueryClause.equal("completed_task_is_saved", 1))
                    .group("quest_id").fetchList();
        }
        catch (Exception e)
        {
            startedQuests = null;
            e.printStackTrace();
        }

        return startedQuests;
    }



    /**
     * Get all tasks for {@param questID}
     * @param questId quest id for search
     * @return task list
     */
    public List<Task> getTasksByQuestId(int questId)
    {
        List<Task> taskList = null;
        try
        {
            int userId = mSharedPreferences.getLastUserId();
            QueryBuilder<Task> taskQueryBuilder = getQueryBuilder();
            // The CompletedTask join carries the user filter, so each task can be paired with this
            // user's completion data. Tasks are limited to the quest and to descriptions in
            // mLocale.
            taskList = taskQueryBuilder.setModel(new Task())
                    .joinModel(new TaskDescription())
                    .joinModel(new CompletedTask(), 1, new String[]{QueryClause.equal("completed_task_user_id", userId)})
                    .where(QueryClause.equal("task_quest_id", questId))
                    .where(QueryClause.equal("task_description_language",mLocale)).fetchList();
        }
        catch (Exception e)
        {
            taskList = null;
            e.printStackTrace();
        }
        return taskList;
    }

    /**
     * Get completed tasks for user
     * @param userId user whose completed tasks are fetched
     * @return list of completed tasks
     */
    public List<CompletedTask> getCompletedTasksForUser(int userId)
    {
        List<CompletedTask> completedTaskList = null;
        QueryBuilder<CompletedTask> completedTaskQueryBuilder = getQueryBuilder();
        try
        {
            // Takes the user id as an argument and applies no saved or locale filter, unlike the
            // no-argument getCompletedTasksForUser, so unsaved rows are returned too.
            completedTaskList = completedTaskQueryBuilder.setModel(new CompletedTask()).where(QueryClause.equal("completed_task_user_id", userId)).fetchList();
        }
        catch (Exception e)
        {
            completedTaskList = null;
            e.printStackTrace();
        }

        return completedTaskList;
    }

    /**
     * Select tasks with {@param ids} for {@param quest}
     * @param quest quest to search
     * @param ids task ids
     * @return tasks of the quest with the given ids
     */
    public List<Task> getTasksForQuestById(Quest quest, List<Integer> ids)
    {
        List<Task> tasks =null;
        // The ids are joined into an IN list written straight into the SQL text; for ids [3, 7]
        // the clause becomes task_id IN (3 , 7).
        String idsString = TextUtils.join(" , ", ids);
        try
        {
            QueryBuilder<Task> taskQueryBuilder = getQueryBuilder();
            // Only tasks that both belong to the quest and appear in ids are returned, each with
            // its description in mLocale.
            tasks = taskQueryBuilder.setModel(new Task())
            .joinModel(new TaskDescription())
            .where("task_id IN (" + idsString +")")
            .where(QueryClause.equal("task_description_language",mLocale))
            .where(QueryClause.equal("task_quest_id",quest.getId())).fetchList();
        }
        catch (Exception e)
        {
            tasks = null;
            e.printStackTrace();
        }
        return tasks;
    }

    /**
     * Count completed tasks in {@param quest}
     * @param quest quest from which count tasks
     * @return tasks count
     */
    public int getCompletedTasksCount(Quest quest)
    {
        // Collects the server task id of every completed task of the current user, then counts the
        // quest's tasks whose task_id is among them. Example: completed server task ids 3, 7 and
        // 9, with tasks 3 and 9 in the quest, give 2. Unsaved completions count too, because the
        // int overload applies no saved filter.
        List<CompletedTask> cTasks = getCompletedTasksForUser(mSharedPreferences.getLastUserId());
        List<Integer> taskIds = new ArrayList<>();
        for(CompletedTask cTask : cTasks)
        {
            taskIds.add(cTask.getServerTaskId());
        }
        return getTasksForQuestById(quest,taskIds).size();
    }

    /**
     * Save the tasks returned by the given query as completed
     * @param orderBySQL query selecting the completed tasks
     * @param sessionId sessionId to which associate tasks
     * @param resortID area id of the completed tasks
     * @param bForce mark the completed tasks as saved
     * @return true if completed saved or false otherwise
     */
    public boolean saveCompletedTasks(String orderBySQL,long sessionId,int resortID, boolean bForce)
    {
        // This list is filled by insertCompletedTaks, which adds each row it builds and then
        // inserts them.
        List<CompletedTask> completedTaskList = new ArrayList<>();

        QueryBuilder<Task> taskQueryBuilder = getQueryBuilder();
        Cursor cursor = null;
        boolean bRes = false;

        try
        {
            // orderBySQL is run as raw SQL, and its result must include a task_id column, which
            // insertCompletedTaks reads from each row.
            cursor = taskQueryBuilder.rawSQL(orderBySQL);
            // insertCompletedTaks expects the cursor already on its first row, because it reads
            // before advancing. An empty result leaves bRes false.
            if(cursor.moveToFirst())
                bRes = insertCompletedTaks(cursor, sessionId, resortID, completedTaskList, bForce);
        }
        catch (Exception e)
        {
            MelonLog.e("PinDataBase", "saveCompletedTasks " + e.toString());
            e.printStackTrace();
        }
        finally
        {
            // The cursor is closed on every path, including after an exception.
            if(cursor != null)
                cursor.close();
        }

        return bRes;
    }

    /**
     * Checks every quest the current user has no awarding for, builds awardings for those that now
     * meet their task threshold, and passes them, together with the ids of all checked quests, to
     * PinDatabaseProcessor.insertCouponsByQuest. Unlike most methods here, ORM exceptions are
     * thrown to the caller rather than printed. Returns the coupon insertion result, or false when
     * there is no unawarded quest.
     */
    public boolean saveCompletedQuest(long trackerId,int resortID, Location location) throws SelectClauseNotFoundException, ModelNotFoundException, JoinDependenceNotFoundException, DatabaseNotFoundException, ColumnNotFoundException
    {
        int userId = mSharedPreferences.getLastUserId();
        StringBuilder awardingUserCondition = new StringBuilder();
        awardingUserCondition.append("awarding_user_id").append(" = ").append(userId);
        QueryBuilder<Quest> uncompletedQuestQueryBuilder = getQueryBuilder();
        uncompletedQuestQueryBuilder.setModel(new Quest());
        // With the user condition on the join, the IS NULL test below keeps quests with no joined
        // awarding for this user. Any awarding row, saved or not, excludes the quest here, unlike
        // in getStartedQuestForUser.
        uncompletedQuestQueryBuilder.joinModel(new Awarding(),1,new String[]{awardingUserCondition.toString()});
        uncompletedQuestQueryBuilder.where("awarding_quest_id IS NULL");
        List<Quest> notCompletedQuests = uncompletedQuestQueryBuilder.fetchList();
        boolean insertedCoupon = false;
        if(notCompletedQuests != null && !notCompletedQuests.isEmpty())
        {
            List<Awarding> awardingsToInsert = new ArrayList<>();

            // questids receives every checked quest id, comma-separated, not only the completed
            // ones. awardingsToInsert is filled as a side effect with the awardings to create.
            String questids = findCompletedQuests(notCompletedQuests,trackerId,userId,resortID,location,awardingsToInsert);

            PinDatabaseProcessor pinProcessor = new PinDatabaseProcessor();

            // Nothing in this method inserts the awardings itself; the coupon step receives both
            // the new awardings and the checked id list.
            insertedCoupon = pinProcessor.insertCouponsByQuest(awardingsToInsert, questids,resortID,false);

        }

        return insertedCoupon;
    }

    /**
     * Builds the comma-separated id list of all given quests, and appends an Awarding for each
     * quest whose count of this user's completed tasks has reached
     * quest_num_of_tasks_required_to_win. For quests 4, 9 and 12 the returned string is "4, 9,
     * 12", whatever the outcome of the checks.
     */
    private String findCompletedQuests(List<Quest> notCompletedQuests, long trackerId, int userId, int resortID, Location location, List<Awarding> awardingsToInsert) throws SelectClauseNotFoundException, ModelNotFoundException, JoinDependenceNotFoundException, DatabaseNotFoundException, ColumnNotFoundException
    {
        StringBuilder questIDs = new StringBuilder();
        int index = 0;
        for (Quest quest : notCompletedQuests)
        {
            // The separator goes before every id except the first, so no trailing comma appears.
            if(index != 0)
            {
                questIDs.append(", ");
            }
            index++;
            int questId = quest.getId();
            questIDs.append(questId);

            QueryBuilder<CompletedTask> completedTaskQueryBuilder = getQueryBuilder();
            StringBuilder userTaskCount = new StringBuilder();
            // The COUNT expression is added as a custom column named
            // custom_column_completed_task_count, and its value is read back from the result row
            // below.
            userTaskCount.append("COUNT(").append("completed_task_task_id").append(")");

            CompletedTask completedTask = new CompletedTask();
            completedTask.addCustomColumn(ModelAbstract.getColumnDescriptor().setColumnName("custom_column_completed_task_count").setColumnType(0).setColumnExpression(userTaskCount.toString()));
            completedTask.addCustomColumn(completedTask.getColumnDescriptorByName("completed_task_user_id"));
            completedTaskQueryBuilder.setModel(completedTask).joinModel(new Task()).joinModel(new Quest());
            completedTaskQueryBuilder.where(QueryClause.equal("task_quest_id", questId));
            // The count uses the user id from mSharedPreferences, while the awarding below stores
            // the userId argument. saveCompletedQuest passes that same stored id, so on that path
            // the two agree.
            completedTaskQueryBuilder.where(QueryClause.equal("completed_task_user_id", mSharedPreferences.getLastUserId()));
            // Grouping by quest_id gives one count row per quest. When no row comes back because
            // the user has no completed tasks in the quest, the null check skips it.
            completedTaskQueryBuilder.group("quest_id");

            CompletedTask resultTasks = completedTaskQueryBuilder.fetchRow();
            if(resultTasks != null)
            {
                int completedTasksForQuest = resultTasks.getInt("custom_column_completed_task_count");

                // Example: with quest_num_of_tasks_required_to_win set to 3, counts of 3 or 5
                // create an awarding and a count of 2 does not. A required value of 0 with no
                // completed tasks still creates none, because no count row is returned.
                if(completedTasksForQuest  >= quest.getInt("quest_num_of_tasks_required_to_win"))
                {
                    Awarding awarding = new Awarding();
                    awarding.setValue("awarding_quest_id", questId);
                    // The collect time is the current wall-clock time in milliseconds;
                    // awarding_is_saved is not set on this model.
                    awarding.setValue("awarding_collect_time", System.currentTimeMillis());
                    awarding.setValue("awarding_area_id", resortID);
                    awarding.setValue("awarding_user_id", userId);
                    awarding.setValue("awarding_tracker_id", trackerId);
                    awarding.setValue("awarding_points", quest.getInt("quest_points"));
                    // location must be non-null whenever a quest reaches its threshold, because
                    // its latitude, longitude and altitude are read here.
                    awarding.setValue("awarding_latitude", location.getLatitude());
                    awarding.setValue("awarding_longitude", location.getLongitude());
                    awarding.setValue("awarding_altitude", location.getAltitude());

                    awardingsToInsert.add(awarding);
                }
            }
        }
        return questIDs.toString();
    }

    /**
     * Turns each cursor row into a CompletedTask stamped with the current time, the area, the
     * current user, the session and one position shared by all rows, then inserts them in a single
     * batch. Returns true only when at least one task was built and the batch insert did not
     * throw.
     */
    private boolean insertCompletedTaks(Cursor cursor, long sessionId, int resortID, List<CompletedTask> completedTaskList, boolean bForce)
    {
        TrackerDatabaseProcessor trackerDatabaseProcessor = new TrackerDatabaseProcessor();
        AreasDatabaseProcessor areaDatabaseProcessor = new AreasDatabaseProcessor();
        PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();
        double latitude = 0, longtitude = 0, altitude = 0;
        // Prefers the in-memory tracker's points from SessionManager; only when that list is null
        // or empty is the last point read from the database for sessionId.
        List<TrackerPoint> trackerPoints = SessionManager.getTracker().getRelatedModelByName("tracker_points");
        TrackerPoint lastPoint = null;

        if (trackerPoints != null && !trackerPoints.isEmpty())
        {
            int pointsSize = trackerPoints.size();
            if (pointsSize > 0)
            {
                lastPoint = trackerPoints.get(pointsSize - 1);
            }

        }
        else
        {
            lastPoint = trackerDatabaseProcessor.getLastTrackerPoint(sessionId);

        }

        // The position falls back in order: the last tracker point, then the area box centre for
        // resortID with altitude left at 0, then 0 for all three coordinates.
        if (lastPoint != null)
        {
            latitude = lastPoint.getDouble("tracker_point_latitude");
            longtitude = lastPoint.getDouble("tracker_point_longitude");
            altitude = lastPoint.getDouble("tracker_point_altitude");
        }
        else
        {
            AreaBox areaBox = areaDatabaseProcessor.getResortById(resortID);
            if (areaBox != null)
            {
                latitude = areaBox.getDouble("area_box_center_latitude");
                longtitude = areaBox.getDouble("area_box_center_longituder");
            }
        }

        int userId = mSharedPreferences.getLastUserId();
        // The do-while reads the current row before moving, which is why the caller must already
        // have moved to the first row.
        do
        {
            try
            {
                int taskId = cursor.getInt(cursor.getColumnIndex("task_id"));
                CompletedTask completedTask = new CompletedTask();

                completedTask.setValue("completed_task_task_id", taskId);
                completedTask.setValue("completed_task_completed_at", System.currentTimeMillis());
                completedTask.setValue("completed_task_area_id", resortID);
                completedTask.setValue("completed_task_user_id", userId);
                completedTask.setValue("completed_task_tracker_id", sessionId);
                completedTask.setValue("completed_task_latitude", latitude);
                completedTask.setValue("completed_task_longitude", longtitude);
                completedTask.setValue("completed_task_altitude", altitude);
                // Without bForce, completed_task_is_saved is left unset on the model.
                if(bForce)
                    completedTask.setValue("completed_task_is_saved", 1);

                completedTaskList.add(completedTask);
                if (!completedTaskList.isEmpty())
                {
                    // The tracker for sessionId is flagged as changed once for each row built.
                    pinDatabaseProcessor.setTrackerChanged(sessionId);
                }
            }
            catch (Exception e)
            {
                // A failing row is logged and skipped, and the remaining rows are still processed.
                MelonLog.e("PinDataBase", "insertCompletedTaks " + e.toString());
                e.printStackTrace();
            }
        }

        while (cursor.moveToNext());

        boolean insertedCompletedTasks = false;

        if (!completedTaskList.isEmpty())
        {
            try
            {
                // All rows go in one insert call; if it throws, the method returns false.
                insert(completedTaskList);
                insertedCompletedTasks = true;
            }
            catch (Exception e)
            {
                insertedCompletedTasks = false;
                e.printStackTrace();
            }
        }

        return insertedCompletedTasks;
    }

    public List<Task> getNotCollectedTasks()
    {
        List<Task> tasks = null;
        try
        {
            int user_id = mSharedPreferences.getLastUserId();
            StringBuilder awardingUserCondition = new StringBuilder();
            // The user condition goes on the CompletedTask join, so the IS NULL test below keeps
            // tasks this user has not completed, even if other users have.
            awardingUserCondition.append("completed_task_user_id").append(" = ").append(user_id);

            long currentTicks = System.currentTimeMillis();
            StringBuilder questTimeheck = new StringBuilder();
            // The quest table is named explicitly in both time clauses, and both compare against
            // the same currentTicks value written as a quoted literal.
            questTimeheck.append("quest.").append("quest_id_ends_at").append(" > '").append(currentTicks).append("'");

            QueryBuilder<Task> pinQueryBuilder = getQueryBuilder();

            pinQueryBuilder.setModel(new Task())
                    .joinModel(new CompletedTask(), 1, new String[]{awardingUserCondition.toString()})
                    .joinModel(new Quest())
                    .where("completed_task_task_id IS NULL")
                    .where("quest.quest_id_starts_at < '" + currentTicks + "'")
                    .where(questTimeheck.toString());

            // On failure tasks stays null, so callers must handle null as well as an empty list.
            tasks = pinQueryBuilder.fetchList();

        }
        catch (Exception e)
        {
            MelonLog.e("Pin", "getNotCollectedPins " + e.toString());
            e.printStackTrace();
        }

        return tasks;
    }

    /**
     * Returns the current user's awarding for the quest whether or not it is saved;
     * getAwardedAwardingForQuest adds awarding_is_saved = 1. The quest must have a description in
     * mLocale, or nothing is found.
     */
    public Awarding getQuestAwarding(int questId)
    {
        Awarding awarding;
        try
        {
            QueryBuilder<Awarding> qb = getQueryBuilder();
            awarding = qb.setModel(new Awarding()).joinModel(new Quest())
                    .joinModel(new QuestDescription())
                    .where(QueryClause.equal("quest_id",questId))
                    .where(QueryClause.equal("quest_description_language",mLocale))
                    .where(QueryClause.equal("awarding_user_id",mSharedPreferences.getLastUserId()))
                    .fetchRow();
        }
        catch (Exception e)
        {
            awarding = null;
            e.printStackTrace();
        }

        return awarding;
    }

    /**
     * This saved-only variant is used by isQuestComplete, so an awarding that is not yet saved
     * does not make a quest complete.
     */
    public Awarding getAwardedAwardingForQuest(int questId)
    {
        Awarding awarding;
        try
        {
            QueryBuilder<Awarding> qb = getQueryBuilder();
            awarding = qb.setModel(new Awarding()).joinModel(new Quest())
                    .joinModel(new QuestDescription())
                    .where(QueryClause.equal("quest_id",questId))
                    .where(QueryClause.equal("quest_description_language",mLocale))
                    .where(QueryClause.equal("awarding_user_id",mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("awarding_is_saved",1))
                    .fetchRow();
        }
        catch (Exception e)
        {
            awarding = null;
            e.printStackTrace();
        }

        return awarding;
    }

    /**
     * Marks one of the current user's completed-task rows in the area as read, matching on
     * completed_task_id rather than completed_task_task_id.
     */
    public void setTaskRead(int taskId, int areaId)
    {
        try
        {
            CompletedTask completedTask = new CompletedTask();
            completedTask.setValue("completed_task_is_read", 1);

            QueryBuilder<CompletedTask> queryPin = getQueryBuilder();
            // The is_read = 0 clause means only unread rows are updated, so res is 0 on a repeat
            // call and no second broadcast goes out.
            int res = queryPin
                    .setModel(completedTask)
                    .where(QueryClause.equal("completed_task_area_id", areaId))
                    .where(QueryClause.equal("completed_task_id", taskId))
                    .where(QueryClause.equal("completed_task_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("completed_task_is_read", 0))
                    .update();
            if (res > 0)
            {
                // Listeners for event_tracker_refresh_pins are told to refresh only when at least
                // one row changed.
                BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_refresh_pins", 0);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Joins the sponsorship with its description, coupon and awarding, and keeps rows for the
     * quest, the current user's awarding and mLocale. Returns the first row, or null when none
     * matches or the query fails.
     */
    public Sponsorship getSponsorshipByQuestId(int questId)
    {
        Sponsorship sponsorship = null;
        try
        {
            QueryBuilder<Sponsorship> queryRewards = getQueryBuilder();
            queryRewards.setModel(new Sponsorship());
            queryRewards.joinModel(new SponsorshipDescription());
            queryRewards.joinModel(new Coupon());
            queryRewards.joinModel(new Awarding());
            queryRewards.where(QueryClause.equal("sponsorships_quest_id", questId));
            queryRewards.where(QueryClause.equal("awarding_user_id", mSharedPreferences.getLastUserId()));
            queryRewards.where(QueryClause.equal("sponsorship_description_language", mLocale));
            sponsorship = queryRewards.fetchRow();
        }catch (Exception ex)
        {
            sponsorship = null;
            ex.printStackTrace();
        }
        return sponsorship;
    }

    /**
     * Merges server completions into completed_task for the current user. With no local rows,
     * every completion is inserted and the completions' task ids are returned. Otherwise local
     * rows are matched by task id, and the returned ids are the server ids read from the local
     * rows before any update.
     */
    public List<Integer> insertOrUpdateCompletion(List<CompletionModel> completions)
    {
        int userId = mSharedPreferences.getLastUserId();
        List<CompletedTask> completedTasksInDB = getAllCompletedTasks();
        Map<Integer, Integer> clientCompletedTaskIds = new HashMap<>();
        List<Integer> completedTaskId = new ArrayList<>();

        // getAllCompletedTasks returns an empty list on failure, so a failed read also takes this
        // insert-everything branch.
        if (completedTasksInDB.isEmpty())
        {
            insertCompletionsInDB(completions);
            for (CompletionModel completion : completions)
            {
                completedTaskId.add(completion.getTaskId());
            }
        }
        else
        {
            List<Integer> serverCompletedTaskIdsList = new ArrayList<>();
            int  serverId = 0;
            for (CompletedTask task : completedTasksInDB)
            {
                serverCompletedTaskIdsList.add(task.getCompletedTaskServerId());
                int itemServerId = task.getInt("completed_task_server_id");
                int taskId = task.getInt("completed_task_task_id");

                // A local row counts as linked to the server only when completed_updated_at_time
                // is positive. Otherwise its server id is recorded as 0 and the row is treated as
                // unsynced, even if completed_task_server_id is set.
                if (task.getLong("completed_updated_at_time") > 0)
                    serverId = itemServerId;
                else
                    serverId = 0;

                // The map is keyed by task id; if two local rows share a task id, the later one in
                // the list sets the entry.
                clientCompletedTaskIds.put(taskId, serverId);
            }

            SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
            for(CompletionModel completion : completions)
            {
                int id = completion.getTaskId();

                if (clientCompletedTaskIds.containsKey(id))
                {
                    int taskServerId = clientCompletedTaskIds.get(id);
                    // Example: local task 5 with no update time maps to 0, so a completion for
                    // task 5 with server id 88 updates that row to server id 88, marked committed
                    // and saved. A task already mapped to a positive server id is left unchanged.
                    if (taskServerId <= 0)
                    {
                        try
                        {
                            QueryBuilder<CompletedTask> queryCompletedTask = getQueryBuilder();
                            CompletedTask completedTask = new CompletedTask();
                            completedTask.setValue("completed_task_server_id", completion.getId());
                            completedTask.setValue("completed_task_is_commited", 1);
                            completedTask.setValue("completed_task_is_saved", 1);
                            completedTask.setValue("completed_created_at_time", completion.getCreatedDate());
                            completedTask.setValue("completed_updated_at_time", completion.getUpdatedDate());
                            // The update matches by task id and user, so every local row of this
                            // user for that task receives the server values. A failure is printed
                            // and the loop continues with the next completion.
                            queryCompletedTask.setModel(completedTask).where(QueryClause.equal("completed_task_task_id", id)).where(QueryClause.equal("completed_task_user_id", userId)).update();
                        }catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                }
                else
                {
                    // A completion for a task with no local row is inserted; CONFLICT_REPLACE
                    // replaces any row that clashes on a unique constraint instead of failing.
                    db.insertWithOnConflict("completed_task", null, completion.getCompletedTaskContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
            // The returned ids come from getCompletedTaskServerId on the rows read at the start,
            // so completions inserted or updated in this call are not reflected in them.
            completedTaskId = serverCompletedTaskIdsList;
        }
        return completedTaskId;
    }
    /**
     * Each completion is converted by getCompletedTaskContentValues and written with
     * CONFLICT_REPLACE, one row per call, with no transaction opened in this method.
     */
    private void insertCompletionsInDB(List<CompletionModel> completions)
    {
        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        if(Helper.isNotEmpty(completions))
        {
            for(CompletionModel completion : completions)
            {
               db.insertWithOnConflict("completed_task", null, completion.getCompletedTaskContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
            }
        }
    }

    /**
     * Writes local CompletedTask models back through the static CompletionModel conversion, so a
     * row that clashes on a unique constraint is replaced instead of added.
     */
    public void insertOrUpdateCompletionsInDB(List<CompletedTask> completedTask)
    {
        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();
        for(CompletedTask completion : completedTask)
        {
            db.insertWithOnConflict("completed_task", null, CompletionModel.getCompletedTaskContentValues(completion), SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Returns every completed-task row of the current user with no saved or locale filter. On
     * failure it returns an empty list instead of null, which insertOrUpdateCompletion relies on.
     */
    private List<CompletedTask> getAllCompletedTasks()
    {
        List<CompletedTask> completedTasks;
        try
        {
            QueryBuilder<CompletedTask> queryCompletedTask = getQueryBuilder();
            queryCompletedTask.setModel(new CompletedTask());
            queryCompletedTask.where(QueryClause.equal("completed_task_user_id", mSharedPreferences.getLastUserId()));
            completedTasks = queryCompletedTask.fetchList();
        }catch (Exception ex)
        {
            completedTasks = new ArrayList<>();
            ex.printStackTrace();
        }
        return completedTasks;
    }

    public List<CompletedTask> getTasksForUpload()
    {
        List<CompletedTask> completedTasks;
        try
        {
            QueryBuilder<CompletedTask> queryCompletedTask = getQueryBuilder();
            queryCompletedTask.setModel(new CompletedTask());
            Tracker tracker = new Tracker();
            // Only tracker_id and tracker_is_commited are added from the tracker model; the
            // committed test below needs the latter.
            tracker.addCustomColumn(tracker.getColumnDescriptorByName("tracker_id"));
            tracker.addCustomColumn(tracker.getColumnDescriptorByName("tracker_is_commited"));
            queryCompletedTask.joinModel(tracker);
            // A completion is selected for upload only after its tracker has been committed.
            queryCompletedTask.where(QueryClause.equal("tracker_is_commited", 1));
            StringBuilder notCommittedWhereClause = new StringBuilder();
            // A saved row qualifies when it is either not committed or has no server id; for
            // example, a committed row with server id 0 still qualifies.
            notCommittedWhereClause.append("(").append("completed_task_is_commited").append(" = 0 OR ").append("completed_task_server_id").append(" = 0)");
            queryCompletedTask.where(notCommittedWhereClause.toString());
            queryCompletedTask.where(QueryClause.equal("completed_task_is_saved", 1));
            queryCompletedTask.where(QueryClause.equal("completed_task_user_id", mSharedPreferences.getLastUserId()));
            completedTasks = queryCompletedTask.fetchList();
        }catch (Exception ex)
        {
            // On failure this returns an empty list, so an upload pass sends nothing rather than
            // failing on null.
            completedTasks = new ArrayList<>();
            ex.printStackTrace();
        }
        return completedTasks;
    }

    public List<String> getQuestAndTaskIconUrls()
    {
        List< String > pinIconsUrls = new ArrayList<>();
        try
        {
            Quest pinsQuest = new Quest();
            // Only the icon URL column is added to the quest model, and there is no area, time or
            // locale filter, so every quest's icon is considered.
            pinsQuest.addCustomColumn(pinsQuest.getColumnDescriptorByName("quest_icon_url"));
            QueryBuilder<Quest> queryQuest = getQueryBuilder();
            List<Quest> quests = queryQuest.setModel(pinsQuest).fetchList();

            for (int i = 0; i < quests.size(); i++)
            {
                String imageUrl = quests.get(i).getString("quest_icon_url");
                // Empty or null URLs are skipped; duplicates are kept because the list is not
                // de-duplicated.
                if (!TextUtils.isEmpty(imageUrl))
                    pinIconsUrls.add(imageUrl);
            }

            Task pinsTask = new Task();
            pinsTask.addCustomColumn(pinsTask.getColumnDescriptorByName("task_icon_url"));
            QueryBuilder<Task> queryTasks = getQueryBuilder();

            List<Task> tasks = queryTasks.setModel(pinsTask).fetchList();

            for (int i = 0; i < tasks.size(); i++)
            {
                String imageUrl = tasks.get(i).getString("task_icon_url");
                if (!TextUtils.isEmpty(imageUrl))
                    pinIconsUrls.add(imageUrl);
            }

        }
        catch (Exception e)
        {
            // If the task query fails after the quest query succeeded, the quest URLs gathered so
            // far are still returned.
            e.printStackTrace();
        }
        return pinIconsUrls;
    }

    /**
     * Deletes every completed-task row of the given user, saved or not; failures are printed and
     * not reported to the caller.
     */
    public void deleteCompletedTasksByUserId(int idUser)
    {
        try
        {
            QueryBuilder<CompletedTask> queryCompletedTask = getQueryBuilder();
            queryCompletedTask.setModel(new CompletedTask()).where(QueryClause.equal("completed_task_user_id", idUser)).delete();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean deleteCompletedTasksBySeasonId(int idSeason)
    {
        // Stays true unless the delete throws, so deleting zero rows also reports true.
        boolean isDeleted = true;
        try
        {
            QueryBuilder<CompletedTask> queryCompletedTask = getQueryBuilder();
            queryCompletedTask.setModel(new CompletedTask()).where(QueryClause.equal("completed_task_season_id", idSeason)).delete();
        }catch (Exception e)
        {
            isDeleted = false;
            e.printStackTrace();
        }
        return isDeleted;
    }

    /**
     * Returns the saved completions of the current user, joined with task, description in mLocale
     * and quest; the int overload instead returns raw rows for any user id.
     */
    public List<CompletedTask> getCompletedTasksForUser()
    {
        List<CompletedTask> completedTaskList = null;
        try
        {
            QueryBuilder<CompletedTask> completedTaskQueryBuilder = getQueryBuilder();
            completedTaskList = completedTaskQueryBuilder.setModel(new CompletedTask())
                    .joinModel(new Task())
                    .joinModel(new TaskDescription())
                    .joinModel(new Quest())
                    .where(QueryClause.equal("completed_task_user_id", mSharedPreferences.getLastUserId()))
                    .where(QueryClause.equal("completed_task_is_saved", 1))
                    .where(QueryClause.equal("task_description_language",mLocale)).fetchList();
        }
        catch (Exception e)
        {
            completedTaskList = null;
            e.printStackTrace();
        }
        return completedTaskList;
    }

    /**
     * Filters by tracker id only, with no user clause; rows must be saved and have a task
     * description in mLocale.
     */
    public List<CompletedTask> getCompletedTasksBySessionId(long trackerId)
    {
        List<CompletedTask> completedTaskList = null;
        try
        {
            QueryBuilder<CompletedTask> completedTaskQueryBuilder = getQueryBuilder();
            completedTaskList = completedTaskQueryBuilder.setModel(new CompletedTask())
                    .joinModel(new Task())
                    .joinModel(new TaskDescription())
                    .joinModel(new Quest())
                    .where(QueryClause.equal("completed_task_tracker_id", trackerId))
                    .where(QueryClause.equal("completed_task_is_saved", 1))
                    .where(QueryClause.equal("task_description_language",mLocale)).fetchList();
        }
        catch (Exception e)
        {
            completedTaskList = null;
            e.printStackTrace();
        }

        return completedTaskList;
    }

    /**
     * Applies the same inclusive start-time window on tracker statistics as
     * getCompletedQuestsByDay to the current user's saved completed tasks, so a task falls on the
     * day its session started.
     */
    public List<CompletedTask> getCompletedTasksByDay(long timeStampStart, long timeStampApplyDateStop)
    {
        List<CompletedTask> completedTaskList = null;
        try
        {
            String dateStopClause = "tracker_statistics_start_time" + "<=" + timeStampApplyDateStop;
            QueryBuilder<CompletedTask> completedTaskQueryBuilder = getQueryBuilder();
            completedTaskList = completedTaskQueryBuilder.setModel(new CompletedTask())
                                                        .joinModel(new Task())
                                                        .joinModel(new TaskDescription())
                                                        .joinModel(new Quest())
                                                        .joinModel(new Tracker())
                                                        .joinModel(new TrackerStatistics())
                                                        .where(QueryClause.equal("tracker_statistics_is_saved", 1))
                                                        .where(("tracker_statistics_start_time" + ">=" + timeStampStart))
                                                        .where(dateStopClause)
                                                        .where(QueryClause.equal("completed_task_user_id", mSharedPreferences.getLastUserId()))
                                                        .where(QueryClause.equal("completed_task_is_saved", 1))
                                                        .where(QueryClause.equal("task_description_language",mLocale))
                                                        .fetchList();
        }
        catch (Exception e)
        {
            completedTaskList = null;
            e.printStackTrace();
        }

        return completedTaskList;
    }

    /**
     * Collects getServerTaskId of every committed completed-task row, for all users; it returns
     * null on failure, not an empty list.
     */
    public List<Integer> getCompletedTaskIdsCommited()
    {
        List<Integer> completedTaskId;
        try
        {
            CompletedTask completedTaskModel = new CompletedTask();
            QueryBuilder<CompletedTask> querySelect = getQueryBuilder();
            completedTaskId = new ArrayList<>();
            List<CompletedTask> couponList = querySelect.setModel(completedTaskModel).where(QueryClause.equal("completed_task_is_commited", 1)).fetchList();
            for (CompletedTask couponItem : couponList)
                completedTaskId.add(couponItem.getServerTaskId());
        }
        catch (Exception e)
        {
            completedTaskId = null;
            e.printStackTrace();
        }
        return completedTaskId;
    }

    public void deleteCompletedTasks(List<Integer> completedTaskIdsList)
    {
        // Rows are deleted by completed_task_server_id; for [12, 40] the clause is
        // completed_task_server_id IN (12 , 40). Errors are printed and swallowed.
        String completedTaskIds = TextUtils.join(" , ", completedTaskIdsList);
        QueryBuilder<CompletedTask> queryCompletedTask = getQueryBuilder();
        try
        {
            queryCompletedTask.setModel(new CompletedTask()).where("completed_task_server_id IN (" + completedTaskIds + ")").delete();
        }
        catch (Exception e)
        {

            e.printStackTrace();
        }
    }

    public List<Quest> getSuperQuestList()
    {
        return null;
    }

    /**
     * A quest is super when getSubQuests returns at least one child, so only children inside their
     * time window and with a description in mLocale count. Each call runs a query.
     */
    public boolean isSuperQuest(Quest quest)
    {
        return !Helper.isNullOrEmpty(getSubQuests(quest.getId()));
    }
}
