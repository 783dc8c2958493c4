/*
 * Sends each locally completed task to the server, one synchronous request at a time. For every
 * task the server accepts, it copies the returned timestamps and server id into the task and marks
 * it committed. Those tasks are then written to the database in a single call. An optional handler
 * receives message 1 when the method finishes.
 */
package com.ralnetra.android.maptox.manager;

import com.ralnetra.android.maptox.core.services.BaseDownloadService;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.CreateCompletionTaskRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.CreateCompletionTaskResponse;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for completed task submission.
 */

public class CreateCompletedTasksManager {
    /**
     * The caller's list, used as given; tasks in it are modified in place when they are accepted.
     */
    private List<CompletedTask> mTasks;

    /**
     * Optional; it is null when the single-argument constructor is used, and then no message is
     * sent.
     */
    private BaseDownloadService.MyHandler mHandler;

    public CreateCompletedTasksManager(List<CompletedTask> tasks) {
        this.mTasks = tasks;

    }

    public CreateCompletedTasksManager(List<CompletedTask> tasks, BaseDownloadService.MyHandler hand) {
        this.mTasks = tasks;
        this.mHandler = hand;

    }

    public void uploadTasks() {
        MelonLog.i("Task","CreateCompletedTasksManager");
        try {

            // A null or empty list returns at once, but the finally block still sends message 1.
            if (mTasks == null || mTasks.isEmpty()) {
                return;
            }

            // Collects only the tasks the server accepted; only these reach the database.
            List<CompletedTask> updatedTasks = new ArrayList<>();

            ServerCommunicator serverComunicator = ServerCommunicator.getInstance();


            MelonLog.i("Task","CreateCompletedTasksManager mTasks "+mTasks.size());

            for (CompletedTask task : mTasks) {

                try {

                    CreateCompletionTaskRequest createAwardingRequest = new CreateCompletionTaskRequest(task.getInt("completed_task_task_id"), task.getLong("completed_task_tracker_id"));
                    // The response is read right after this call, so sendRequest is expected to
                    // finish the request before it returns.
                    serverComunicator.sendRequest(createAwardingRequest);

                    CreateCompletionTaskResponse taskResponse = createAwardingRequest.getServerResponse();

                    MelonLog.i("Task","CreateCompletedTasksManager "+createAwardingRequest.getHttpStatusCode() );

                    // Only HTTP 201 with a non-null body counts as accepted; any other status
                    // leaves the task out of the database update.
                    if (createAwardingRequest
                            .getHttpStatusCode() == 201 && taskResponse != null) {
                        task.setValue("completed_updated_at_time", taskResponse.getCompletion().getUpdatedDate());
                        task.setValue("completed_created_at_time", taskResponse.getCompletion().getCreatedDate());
                        task.setValue("completed_task_server_id", taskResponse.getCompletion().getId());
                        // A value of 1 marks the task as committed to the server.
                        task.setValue("completed_task_is_commited", 1);
                        updatedTasks.add(task);
                    }
                } catch (Exception e) {
                    // A failure is caught per task, so one bad task does not stop the remaining
                    // uploads.
                    e.printStackTrace();
                }
            }

            // Runs even when no task was accepted, passing an empty list.
            updateTasksInDB(updatedTasks);
        }finally {
            // Notify the handler whether or not the upload succeeded
            if(mHandler!=null){
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Uses a new QuestDatabaseProcessor for each call to insert or update the accepted
     * completions.
     */
    private void updateTasksInDB(List<CompletedTask> updatedTasks) {
        QuestDatabaseProcessor questDatabaseProcessor = new QuestDatabaseProcessor();
        questDatabaseProcessor.insertOrUpdateCompletionsInDB(updatedTasks);
    }
}
