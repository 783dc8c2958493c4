/*
 * Fetches the adventure catalogue from the server, flattens each adventure's actions and their
 * items into two lists, and replaces the local adventure tables with that data in one database
 * transaction. Two paths fill the shared fields. One sends a GetAdventuresRequest directly through
 * ServerCommunicator. The other runs an AdventureDownloadTask for a single adventure id, and its
 * observer callback delivers the list. Both then flatten the list, call insertDataInDb, which
 * reads the three fields, and send the "event_adventure_refresh" local broadcast. A static flag in
 * DownloadAdventureThreadStatus stops a new download from starting while one is marked as running.
 */
package com.ralnetra.android.maptox.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetAdventuresRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAdventuresResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureActionItemModel;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureActionModel;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureModel;
import com.ralnetra.android.maptox.ui.adventure.AdventureDownloadTask;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * It downloads the adventures from server and stores it to the database tables.
 */
public class DownloadAdventuresManager {

    /**
     * Holds the last downloaded adventures and is replaced on each successful fetch; it is null
     * until the first one, and that is what getAdventures returns then.
     */
    private List<AdventureModel> mAdventures;
    /**
     * Flattened, sorted actions of every adventure in mAdventures, rebuilt from scratch by both
     * download paths before they write, so it matches the adventure list it came from.
     */
    private List<AdventureActionModel> mAdventuresActions;
    /**
     * Action items of every action, each stamped with its owning action id so the
     * adventure_action_item rows can be linked back to their action.
     */
    private List<AdventureActionItemModel> mAdventuresActionItems;

    /**
     * Runs the full download on the caller's thread and holds the flag for the whole call, so
     * other entry points do nothing meanwhile. Unlike the other two entry points it does not check
     * SessionManager's sync state.
     */
    public void downloadAdventuresNoThread()
    {
        if(!DownloadAdventureThreadStatus.sIsStarted)
        {
            DownloadAdventureThreadStatus.sIsStarted = true;
            downloadAdventures();
            DownloadAdventureThreadStatus.sIsStarted = false;
        }
    }

    /**
     * Starts the full download on a new named thread and returns at once. The flag is set before
     * the thread starts and cleared only inside the runnable after downloadAdventures finishes, so
     * a second call in between does nothing.
     */
    public void downloadAdventuresThread()
    {
        if(!DownloadAdventureThreadStatus.sIsStarted && !SessionManager.isSyncInProgress())
        {
            MelonLog.i("Adventure", "Not in Full sync");
            DownloadAdventureThreadStatus.sIsStarted = true;

            Runnable downloadRunnable = new Runnable() {
                @Override
                public void run() {
                    downloadAdventures();
                    DownloadAdventureThreadStatus.sIsStarted = false;
                }
            };

            Thread downloadAdventuresThread = new Thread(downloadRunnable);
            downloadAdventuresThread.setName("DownloadAdventuresManager");
            downloadAdventuresThread.start();
        }
    }

    /**
     * No thread is created here: the id goes to downloadAdventures(int), which builds and executes
     * an AdventureDownloadTask. The flag is cleared as soon as that call returns, not when the
     * task's observer is called back.
     */
    public void downloadAdventureThread(int aAdventureId)
    {
        if(!DownloadAdventureThreadStatus.sIsStarted && !SessionManager.isSyncInProgress())
        {
            MelonLog.i("Adventure", "Not in Full sync");
            DownloadAdventureThreadStatus.sIsStarted = true;
            downloadAdventures(aAdventureId);
            DownloadAdventureThreadStatus.sIsStarted = false;
        }
    }

    /**
     * Returns true only when the server answers 200 with a non-empty adventure list and the tables
     * have been rewritten. A failed ping, a non-200 code or a CommunicationException leave the
     * database untouched. A 200 with an empty or null list also keeps the old rows and sends no
     * broadcast.
     */
    private boolean downloadAdventures() {
        boolean success = false;

        if (ConnectionHelper.isInternetConnectionAvailablePing()) {
            ServerCommunicator serverComunicator = ServerCommunicator.getInstance();
            GetAdventuresRequest adventureRequest = new GetAdventuresRequest();
            try {
                serverComunicator.sendRequest(adventureRequest);
                // The response is fetched before the status check but used only on the 200 branch.
                GetAdventuresResponse adventureResponse = adventureRequest.getServerResponse();
                MelonLog.i("Adventure", "download http code: "+adventureRequest.getHttpStatusCode());
                if (adventureRequest.getHttpStatusCode() != 200) {
                    MelonLog.e("Adventure", "adventureRequest: " + adventureRequest.getHttpStatusCode());
                }
                else {
                    Log.i("test","Adventure Manager: "+adventureRequest.getHttpStatusCode());
                    mAdventures = adventureResponse.getAdventures();
                    mAdventuresActions = new ArrayList<>();
                    mAdventuresActionItems = new ArrayList<>();

                    if (Helper.isNotEmpty(mAdventures)) {
                        List<AdventureActionModel> actions;
                        List<AdventureActionItemModel> actionItems;
                        for (AdventureModel adventureModel : mAdventures) {
                            actions = adventureModel.getActions();
                            if (actions != null && !actions.isEmpty()) {
                                mAdventuresActions.addAll(actions);
                                // The combined list is re-sorted after each adventure's actions
                                // are added, using AdventureActionModel's own ordering. The inner
                                // loop then walks every action gathered so far, not just this
                                // adventure's. For example, with adventure A (actions 1, 2) and
                                // adventure B (action 3), the second pass visits 1, 2 and 3.
                                Collections.sort(mAdventuresActions);
                                int actionId;
                                for (AdventureActionModel action : mAdventuresActions) {
                                    actionItems = action.getActionItems();
                                    if (Helper.isNotEmpty(actionItems)) {
                                        actionId = action.getId();
                                        for (AdventureActionItemModel item : actionItems) {
                                            item.setAdventureActionId(actionId);
                                        }
                                        mAdventuresActionItems.addAll(actionItems);
                                        // Clearing the action's item list after copying makes
                                        // Helper.isNotEmpty fail on later passes over the same
                                        // action, so its items are not added or stamped twice,
                                        // provided getActionItems hands back the action's own
                                        // list.
                                        actionItems.clear();
                                    }
                                }
                            }
                        }

                        // Reached only with a non-empty list, so an empty server answer never
                        // wipes the stored adventures.
                        insertDataInDb();
                        BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_adventure_refresh", null);
                        success = true;
                    }
                }
            } catch (CommunicationException e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * The result arrives through the observer rather than a return value, and the fields are
     * written inside updateAdventure, so they hold the new data only after that callback.
     */
    private void downloadAdventures(int adventureId)
    {
        AdventureDownloadTask adventureDownloadTask = new AdventureDownloadTask(adventureId);
        adventureDownloadTask.setAdventureDownloadListener(new AdventureDownloadTask.IAdventureDownloadObserver() {
            @Override
            public void updateAdventure(List<AdventureModel> aAdventuresList) {
                // A null list is ignored: nothing is flattened, written or broadcast. A non-null
                // but empty list still reaches insertDataInDb, which then clears all seven tables
                // and inserts nothing.
                if(aAdventuresList != null)
                {
                    mAdventures = aAdventuresList;
                    setAdventuresAndActionsList();
                    insertDataInDb();
                    BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_adventure_refresh", null);
                }

            }

            @Override
            public void errorResponse(String errorResponse) {
                Log.i("test","Server Error Response: "+errorResponse);
                // Forwards the server's error text as the broadcast payload so a listener can show
                // it.
                BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "server_error_response", errorResponse);
            }

            @Override
            public void noInternetConnection() {
                Log.i("test","No Internet Connction");
            }
        });

        adventureDownloadTask.execute();
    }

    /**
     * Rebuilds both derived lists from mAdventures with the same steps as the full download, so it
     * must run after mAdventures is assigned and before insertDataInDb.
     */
    private void setAdventuresAndActionsList()
    {
        mAdventuresActions = new ArrayList<>();
        mAdventuresActionItems = new ArrayList<>();

        if (Helper.isNotEmpty(mAdventures)) {
            List<AdventureActionModel> actions;
            List<AdventureActionItemModel> actionItems;
            for (AdventureModel adventureModel : mAdventures) {
                actions = adventureModel.getActions();
                if (actions != null && !actions.isEmpty()) {
                    mAdventuresActions.addAll(actions);
                    Collections.sort(mAdventuresActions);
                    int actionId;
                    for (AdventureActionModel action : mAdventuresActions) {
                        actionItems = action.getActionItems();
                        if (Helper.isNotEmpty(actionItems)) {
                            actionId = action.getId();
                            for (AdventureActionItemModel item : actionItems) {
                                item.setAdventureActionId(actionId);
                            }
                            mAdventuresActionItems.addAll(actionItems);
                            actionItems.clear();
                        }
                    }
                }
            }
        }
    }

    /**
     * Does a replace-all write: every adventure table is emptied and refilled inside one
     * transaction, using the three fields, which must already be filled. Only
     * IllegalStateException is caught. It, and any other exception, skips
     * setTransactionSuccessful, so endTransaction rolls back all deletes and inserts. Other
     * exceptions still propagate to the caller.
     */
    public void insertDataInDb()
    {
        SQLiteDatabase sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
        try
        {
            sQLiteDatabase.beginTransaction();

            // Child tables are cleared in the same transaction as adventure, so no description,
            // URL, action or item row outlives the set it belonged to.
            sQLiteDatabase.delete("adventure", null, null);
            sQLiteDatabase.delete("adventure_description", null, null);
            sQLiteDatabase.delete("adventure_action", null, null);
            sQLiteDatabase.delete("adventure_action_description", null, null);
            sQLiteDatabase.delete("adventure_sponsorship_url", null, null);
            sQLiteDatabase.delete("adventure_action_item", null, null);
            sQLiteDatabase.delete("action_item_ids", null, null);

            // Called without an emptiness check, because the method itself logs and inserts
            // nothing for a null or empty list.
            insertAdventuresInDb(mAdventures, sQLiteDatabase);

            if (Helper.isNotEmpty(mAdventuresActions)) {
                insertActionsInDb(mAdventuresActions, sQLiteDatabase);
            }

            if (Helper.isNotEmpty(mAdventuresActionItems)) {
                insertActionItemsInDb(mAdventuresActionItems, sQLiteDatabase);
            }

            sQLiteDatabase.setTransactionSuccessful();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        finally
        {
            sQLiteDatabase.endTransaction();
        }
    }

    /**
     * For each adventure, writes the main row, then three description rows under the id read from
     * the model, then any sponsorship URL rows the model supplies. A null URL list is skipped.
     */
    private void insertAdventuresInDb(List<AdventureModel> adventureModels, SQLiteDatabase sQLiteDatabase) {
        if (adventureModels == null || adventureModels.isEmpty()) {
            MelonLog.i("Adventure", "insertAdventuresInDb  empty");
        } else {
            MelonLog.i("Adventure", "insertAdventuresInDb " + adventureModels.size());
            int adventureId;

            for (AdventureModel adventureModel : adventureModels) {
                sQLiteDatabase.insert("adventure", null, adventureModel.getContentValues());

                adventureId = adventureModel.getId();

                insertAdventureDescription(adventureModel, adventureId, sQLiteDatabase);

                List<ContentValues> sponsorshipUrls = adventureModel.getSponsorshipUrlsContentValueList();
                if (sponsorshipUrls != null) {
                    for (ContentValues contentValue : sponsorshipUrls) {
                        sQLiteDatabase.insert("adventure_sponsorship_url", null, contentValue);

                    }
                }
            }
        }
    }

    private void insertActionsInDb(List<AdventureActionModel> actionModels, SQLiteDatabase sQLiteDatabase) {
        if (actionModels == null || actionModels.isEmpty()) {
            MelonLog.i("Adventure", "insertActionsInDb  empty");
        } else {
            MelonLog.i("Adventure", "insertActionsInDb " + actionModels.size());

            int actionId;
            for (AdventureActionModel actionModel : actionModels) {
                sQLiteDatabase.insert("adventure_action", null, actionModel.getContentValues());

                actionId = actionModel.getId();
                insertActionDescription(actionModel, actionId, sQLiteDatabase);
            }
        }
    }

    private void insertActionItemsInDb(List<AdventureActionItemModel> actionItemModels, SQLiteDatabase sQLiteDatabase) {
        if (Helper.isNullOrEmpty(actionItemModels)) {
            MelonLog.i("Adventure", "insertActionItemsInDb  empty");
        } else {
            MelonLog.i("Adventure", "insertActionItemsInDb " + actionItemModels.size());

            long result;
            int adventureActionItemId;
            for (AdventureActionItemModel itemModel : actionItemModels) {
                result = sQLiteDatabase.insert("adventure_action_item", null, itemModel.getContentValues());
                // insert returns the new row id, or -1 if the row could not be written, and the
                // cast keeps that -1.
                adventureActionItemId = (int) result;
                // The row id is stored on the model before getActionItemIds is read, so the child
                // rows built there can refer to the row just inserted.
                itemModel.setAdventureActionItemId(adventureActionItemId);

                List<ContentValues> actionItemIds = itemModel.getActionItemIds();

                if (actionItemIds != null) {
                    for (ContentValues contentValue : actionItemIds) {
                        sQLiteDatabase.insert("action_item_ids", null, contentValue);
                    }
                }
            }
        }
    }

    /**
     * Writes exactly three rows per adventure, one for each locale code US, DE and FR, all tied to
     * the same adventure id.
     */
    private void insertAdventureDescription(AdventureModel adventureModel,int adventureId, SQLiteDatabase sQLiteDatabase) {
        ContentValues contentValueEn = adventureModel.getAdventureDescriptionContentValues(adventureId, "US");
        ContentValues contentValueDE = adventureModel.getAdventureDescriptionContentValues(adventureId, "DE");
        ContentValues contentValueFR = adventureModel.getAdventureDescriptionContentValues(adventureId, "FR");
        sQLiteDatabase.insert("adventure_description", null, contentValueEn);
        sQLiteDatabase.insert("adventure_description", null, contentValueDE);
        sQLiteDatabase.insert("adventure_description", null, contentValueFR);
    }

    /**
     * Same pattern for actions: three rows keyed by the action id, one per locale code.
     */
    private void insertActionDescription(AdventureActionModel adventureActionModel,int adventureActionId, SQLiteDatabase sQLiteDatabase) {
        ContentValues contentValueEn = adventureActionModel.getAdventureActionDescriptionValues(adventureActionId, "US");
        ContentValues contentValueDE = adventureActionModel.getAdventureActionDescriptionValues(adventureActionId, "DE");
        ContentValues contentValueFR = adventureActionModel.getAdventureActionDescriptionValues(adventureActionId, "FR");
        sQLiteDatabase.insert("adventure_action_description", null, contentValueEn);
        sQLiteDatabase.insert("adventure_action_description", null, contentValueDE);
        sQLiteDatabase.insert("adventure_action_description", null, contentValueFR);
    }

    /**
     * Returns the list itself, not a copy, and it reflects whichever download path assigned it
     * last.
     */
    public List<AdventureModel> getAdventures() {
        return mAdventures;
    }
}
