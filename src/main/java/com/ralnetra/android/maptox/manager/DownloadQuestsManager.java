/*
 * Fetches quests with their tasks from the server on a background thread and rebuilds the local
 * quest and task tables from them. getQuestsAndTasks stores the quests and a flattened task list
 * in the mQuests and mTasks fields. insertDataInDb later reads those fields, so it must follow a
 * successful fetch on the same instance. After either outcome the local broadcast
 * "event_quest_refresh" is sent.
 */
package com.ralnetra.android.maptox.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetQuestRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetQuestResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.servercommunication.gson.models.QuestModel;
import com.ralnetra.android.maptox.servercommunication.gson.models.TaskModel;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.ArrayList;
import java.util.List;

public class DownloadQuestsManager {

    /**
     * Set by getQuestsAndTasks on a successful response and read by insertDataInDb; until the
     * first success both are null, so an insert at that point clears the tables and adds nothing.
     */
    private List<QuestModel> mQuests;
    private List<TaskModel> mTasks;

    public void downloadQuests() {
        Runnable downloadQuestsRunnable = new Runnable() {
            @Override
            public void run() {
                // The database is only rebuilt after a successful fetch; a failed fetch leaves
                // the existing tables untouched.
                if (getQuestsAndTasks()) {
                    insertDataInDb();
                }
                // Sent after success and after failure alike, so a receiver cannot tell from the
                // broadcast alone whether the data changed.
                BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_quest_refresh", null);
            }
        };
        // The network call and database work run on this new named thread, so downloadQuests
        // returns at once.
        Thread downloadQuestsThread = new Thread(downloadQuestsRunnable);
        downloadQuestsThread.setName("DownloadQuestsManager");
        downloadQuestsThread.start();
    }

    /**
     * Deletes all the existing quests and tasks and re-inserts the new ones
     */

    public void insertDataInDb() {
        SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
        try {
            // All five tables are cleared and refilled in one transaction, so an exception rolls
            // back to the previous contents instead of leaving quests without their tasks or
            // descriptions.
            sQLiteDatabase.beginTransaction();
            sQLiteDatabase.delete("task", null, null);
            sQLiteDatabase.delete("task_description", null, null);
            sQLiteDatabase.delete("quest", null, null);
            sQLiteDatabase.delete("quest_description", null, null);
            sQLiteDatabase.delete("quest_areas", null, null);

            insertQuestsInDb(mQuests, sQLiteDatabase);
            insertTasksInDb(mTasks, sQLiteDatabase);
            sQLiteDatabase.setTransactionSuccessful();
        } finally {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * Inserts the quests and quest descriptions into the database
     *
     * @param questModels
     * @param sQLiteDatabase
     */

    private void insertQuestsInDb(List<QuestModel> questModels, SQLiteDatabase sQLiteDatabase) {

        if (questModels != null && !questModels.isEmpty()) {
            MelonLog.i("Download", "insertQuestsInDb " + questModels.size());
            for (QuestModel questModel : questModels) {
                sQLiteDatabase.insert("quest", null, questModel.getContentValues());
                // Each quest yields one quest row, three description rows and one quest_areas row
                // per area entry; a null area list adds no area rows.
                insertQuestDescription(questModel, questModel.getId(), sQLiteDatabase);
                List<ContentValues> areaIds = questModel.getQuestAreaIds();
                if (areaIds != null) {
                    for (ContentValues contentValue : areaIds) {
                        sQLiteDatabase.insert("quest_areas", null, contentValue);
                    }
                }
            }
        } else
            MelonLog.i("Download", "insertQuestsInDb  empty");
    }

    /**
     * Inserts the tasks and task descriptions into the database
     *
     * @param tasksModel
     * @param sQLiteDatabase
     */
    private void insertTasksInDb(List<TaskModel> tasksModel, SQLiteDatabase sQLiteDatabase) {

        if (tasksModel != null && !tasksModel.isEmpty()) {
            MelonLog.i("Download", "insertTasksInDb " + tasksModel.size());
            for (TaskModel model : tasksModel) {
                // Task rows are inserted flat; each task was gathered from its quest in
                // getQuestsAndTasks.
                sQLiteDatabase.insert("task", null, model.getContentValues());
                insertTaskDescription(model, model.getId(), sQLiteDatabase);
            }
        } else
            MelonLog.i("Download", "insertTasksInDb empty ");
    }

    private void insertTaskDescription(TaskModel taskModel, int taskId, SQLiteDatabase sQLiteDatabase) {

        // Three locales give three description rows per task; e.g. 10 tasks yield 30
        // task_description rows.
        ContentValues contentValueEn = taskModel.getTaskDescriptionValues(taskId, "US");
        ContentValues contentValueDE = taskModel.getTaskDescriptionValues(taskId, "DE");
        ContentValues contentValueFR = taskModel.getTaskDescriptionValues(taskId, "FR");

        sQLiteDatabase.insert("task_description", null, contentValueEn);
        sQLiteDatabase.insert("task_description", null, contentValueDE);
        sQLiteDatabase.insert("task_description", null, contentValueFR);
    }

    private void insertQuestDescription(QuestModel questModel, int taskId, SQLiteDatabase sQLiteDatabase) {
        // Receives the quest's id; three locales give three quest_description rows per quest, e.g.
        // 4 quests yield 12.
        ContentValues contentValueEn = questModel.getQuestDescriptionValues(taskId, "US");
        ContentValues contentValueDE = questModel.getQuestDescriptionValues(taskId, "DE");
        ContentValues contentValueFR = questModel.getQuestDescriptionValues(taskId, "FR");

        sQLiteDatabase.insert("quest_description", null, contentValueEn);
        sQLiteDatabase.insert("quest_description", null, contentValueDE);
        sQLiteDatabase.insert("quest_description", null, contentValueFR);
    }


    public boolean getQuestsAndTasks() {
        boolean success = false;

        ServerCommunicator serverComunicator = ServerCommunicator.getInstance();
        GetQuestRequest questRequest = new GetQuestRequest();
        try {
            serverComunicator.sendRequest(questRequest);
            // The response is read before the status check but is used only when the status is
            // 200.
            GetQuestResponse questResponse = questRequest.getServerResponse();
            if (questRequest.getHttpStatusCode() != 200) {
                MelonLog.e("DownloadArea", "questRequest: " + questRequest.getHttpStatusCode());
            } else {
                mQuests = questResponse.getQuests();
                // mTasks is replaced with a fresh list on each successful call, so tasks from an
                // earlier fetch are not kept; quests with null or empty task lists add nothing.
                mTasks = new ArrayList<>();
                if (mQuests != null && !mQuests.isEmpty()) {
                    for (QuestModel questModel : mQuests) {
                        List<TaskModel> tasks = questModel.getTasks();
                        if (tasks != null && !tasks.isEmpty()) {
                            mTasks.addAll(tasks);
                        }
                    }
                }
                success = true;
            }
        } catch (CommunicationException e) {
            e.printStackTrace();
        }
        return success;
    }

}
