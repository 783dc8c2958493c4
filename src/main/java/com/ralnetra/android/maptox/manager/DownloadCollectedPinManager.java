package com.ralnetra.android.maptox.manager;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.database.CouponsDatabaseProcessor;
import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetAwardingsRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetCompletionRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetCouponsRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAwardingResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetCompletionResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetCouponsResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.servercommunication.gson.models.CompletionModel;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class DownloadCollectedPinManager {


    /**
     * Steps run in a fixed order: token first, then completions, awardings and coupons, so
     * awardings stored in this pass are already present when getCoupons calls updateAwardingId.
     * Season cleanup and the refresh broadcasts come only after all three downloads; the
     * COUPONS_DONE state only when awardings and coupons both came down, else false is returned.
     * A CommunicationException from any step returns false and skips every later step.
     */
    public Boolean downloadAwardings() {
        boolean downloaded;
        try {
            MelonLog.i("DeltaSync", "DownloadCollectedPinManager downloadAwardings");
            LoginHelper.getInstance().tryObtainValidUserToken();
            getCompletedTasks();
            boolean awardingsDownloaded = getAwardings();
            downloaded = getCoupons() && awardingsDownloaded;
            deleteOldAwardings();
            deleteOldCompletedTasks();
            if (downloaded) {
                SessionManager.setCurrentResortState(ResortLockEnum.COUPONS_DONE);
            }
            BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_tracker_refresh_pins", 0);
            BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_quest_refresh", null);

        } catch (CommunicationException e) {
            MelonLog.i("Download", "CommunicationException : " + e.toString());
            return false;
        }

        return downloaded;
    }

    /**
     * Deletes completed tasks by the current season id
     *
     * @return - true if operation has succeeded, false if there is no current season id or the deletion failed
     */
    private Boolean deleteOldCompletedTasks() {
        SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
        int currentSeasonId = sharedPrefs.getCurrentSeasonId();
        QuestDatabaseProcessor questDbProcessor = new QuestDatabaseProcessor();

        // A season id of zero or below counts as absent, and nothing is deleted.
        if (currentSeasonId > 0) {
            return questDbProcessor.deleteCompletedTasksBySeasonId(currentSeasonId);
        } else {
            return false;
        }
    }

    /**
     * Deletes old awardings using the current season id
     *
     * @return - true if operation has succeeded, false if there is no current season id or the deletion failed
     */
    private Boolean deleteOldAwardings() {
        SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
        int currentSeasonId = sharedPrefs.getCurrentSeasonId();
        PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();

        // A season id of zero or below counts as absent, and nothing is deleted.
        if (currentSeasonId > 0) {
            return pinDatabaseProcessor.deleteOldAwardings(currentSeasonId);
        } else {
            return false;
        }
    }

    private boolean getAwardings() throws CommunicationException {
        MelonLog.e("Download", "getAwardings");
        ServerCommunicator sc = ServerCommunicator.getInstance();
        GetAwardingsRequest request = new GetAwardingsRequest();
        sc.sendRequest(request);

        GetAwardingResponse response = request.getServerResponse();

        // A 200 status with a null response body is handled as an error too.
        if (request.getHttpStatusCode() == HttpURLConnection.HTTP_OK && response != null) {
            insertAwardingsIntoDatabase(response.getAwardings());
        } else {
            MelonLog.e("Download", "Download awardings response:  " + request.getHttpStatusCode());
            SessionManager.setCurrentResortState(ResortLockEnum.ERROR);
            return false;
        }
        return true;
    }

    private boolean getCoupons() throws CommunicationException {
        MelonLog.e("Download", "getCoupons");
        ServerCommunicator sc = ServerCommunicator.getInstance();
        GetCouponsRequest request = new GetCouponsRequest();
        sc.sendRequest(request);

        GetCouponsResponse response = request.getServerResponse();

        // Only the status code is checked here. On 200 the coupons and their awarding mapping go
        // to the database together.
        if (request.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
            MelonLog.e("Download", "error " + request.getHttpStatusCode());
            SessionManager.setCurrentResortState(ResortLockEnum.ERROR);
            return false;
        } else {
            insertCouponsIntoDatabase(response.getCoupons(), response.getAwardingToCouponIds());
        }
        return true;

    }

    private boolean getCompletedTasks() throws CommunicationException {
        MelonLog.e("Download", "getCompletedTasks");
        ServerCommunicator sc = ServerCommunicator.getInstance();
        GetCompletionRequest request = new GetCompletionRequest();
        sc.sendRequest(request);

        GetCompletionResponse response = request.getServerResponse();

        if (request.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
            MelonLog.e("Download", "getCompletedTasks error " + request.getHttpStatusCode());
            return false;
        }
        // A null or empty completion list skips both insertion and pruning, so locally stored
        // completions stay as they are.
        if (Helper.isNotEmpty(response.getCompletions())) {
            insertCompletedTasksIntoDatabase(response.getCompletions());
            return true;
        }

        return false;

    }

    private void insertAwardingsIntoDatabase(List<Awarding> awardingList) {

        CouponsDatabaseProcessor couponsDatabaseProcessor = new CouponsDatabaseProcessor();
        PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();
        List<Integer> serverAwardingIdsList = couponsDatabaseProcessor.insertOrUpdateAwardings(awardingList);
        List<Integer> localAwardingIdsList = pinDatabaseProcessor.getAwardingIdsCommited();

        // removeAll mutates the list returned by the database processor, leaving only ids the
        // server no longer sent. Example: local [1, 2, 3], server [2, 3] leaves [1] to delete.
        localAwardingIdsList.removeAll(serverAwardingIdsList);
        // - this needs to be done because we need to delete server side deleted or unassigned awardings
        if (Helper.isNotEmpty(localAwardingIdsList)) {
            pinDatabaseProcessor.deleteAwardings(localAwardingIdsList);
        }
        //Updates points for the pins already on the map with the one received from server

        if (awardingList != null && !awardingList.isEmpty())
            pinDatabaseProcessor.updateAwardingPoints();



    }

    private void insertCouponsIntoDatabase(List<Coupon> coupons, Map<Integer, Long> awardingToCouponIds) {
        CouponsDatabaseProcessor couponsDatabaseProcessor = new CouponsDatabaseProcessor();
        List<Long> serverCouponIdsList = couponsDatabaseProcessor.insertOrUpdateCoupons(coupons);
        List<Long> localCouponIdsList = couponsDatabaseProcessor.getCouponIdsCommited();

        // Same set difference as for awardings. Example: local [10, 11], server [11, 12] leaves
        // [10] to delete.
        localCouponIdsList.removeAll(serverCouponIdsList);
        // - this needs to be done because we need to delete server side deleted or unassigned coupons
        if (Helper.isNotEmpty(localCouponIdsList)) {
            couponsDatabaseProcessor.deleteCoupons(localCouponIdsList);
        }
        //Updates awarding ids for the already loaded coupons
        if (coupons != null && !coupons.isEmpty() && awardingToCouponIds != null && !awardingToCouponIds.isEmpty()) {
            PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();
            pinDatabaseProcessor.updateAwardingId(awardingToCouponIds);
        }

    }

    private void insertCompletedTasksIntoDatabase(List<CompletionModel> completions) {
        QuestDatabaseProcessor questDatabaseProcessor = new QuestDatabaseProcessor();

        List<Integer> serverCompletedTaskIdsList = questDatabaseProcessor.insertOrUpdateCompletion(completions);
        List<Integer> localCompletedTaskIdsList = questDatabaseProcessor.getCompletedTaskIdsCommited();

        // Same set difference: committed local task ids the server did not return are deleted.
        localCompletedTaskIdsList.removeAll(serverCompletedTaskIdsList);
        // - this needs to be done because we need to delete server side deleted completedTasks
        if (Helper.isNotEmpty(localCompletedTaskIdsList)) {
            questDatabaseProcessor.deleteCompletedTasks(localCompletedTaskIdsList);
        }

        if (completions != null && completions.isEmpty()) {
        }
    }


}
