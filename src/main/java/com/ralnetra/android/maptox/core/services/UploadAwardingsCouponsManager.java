/*
 * Acts as an Android service whose work happens entirely in onCreate: it starts one fast
 * synchronization through UnifiedSynchronizationManager and requests its own stop when the sync
 * callback fires. A static flag shared by all instances keeps a second creation from starting
 * another sync while one is still running. Before syncing it checks the tracker timer status, the
 * internet connection and whether the session is a tryout, and stops at once if any check blocks
 * the sync.
 */
package com.ralnetra.android.maptox.core.services;

import com.ralnetra.android.maptox.database.PinDatabaseProcessor;
import com.ralnetra.android.maptox.database.QuestDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IPostSyncExecutor;
import com.ralnetra.android.maptox.manager.CreateCompletedTasksManager;
import com.ralnetra.android.maptox.manager.SessionManager;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.manager.UnifiedSynchronizationManager;
import com.ralnetra.android.maptox.manager.UpdateAllCouponsManager;
import com.ralnetra.android.maptox.manager.awardings.CreateAwardingManager;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.models.CompletedTask;
import com.ralnetra.android.maptox.models.Coupon;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.List;

public class UploadAwardingsCouponsManager extends BaseDownloadService {

    private UpdateAllCouponsManager mUpdateAllCouponsManager;

    /**
     * Static, so it is shared by every instance of the service. It is true from the moment a sync
     * is started until stopSelf is requested. Each branch that stops the service clears it first,
     * so a later creation can run again.
     */
    private static boolean mIsAlreadyStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        MelonLog.d("Download,", "UploadAwardingsCouponsManager onStartCommand");
        // When the flag is already set, this instance does nothing at all and does not stop
        // itself, leaving the running sync to finish and stop its own instance.
        if (!mIsAlreadyStarted) {
            mIsAlreadyStarted = true;

            // tracker timer states 1, 3 and 2 prevent the sync
            int timerAction = SessionManager.getTrackerTimerStatus();
            if (timerAction == 1 || timerAction == 3 || timerAction == 2) {
                mIsAlreadyStarted = false;
                this.stopSelf();
            } else {
                // Checked only after the timer status allows a sync; a missing connection or a
                // tryout session each skip the sync the same way.
                if (!ConnectionHelper.isInternetConnectionAvailable() || SessionManager.isTryout()) {
                    mIsAlreadyStarted = false;
                    this.stopSelf();
                } else {
                    UnifiedSynchronizationManager syncManager = new UnifiedSynchronizationManager();
                    // The first argument is null and both trailing flags are false. The callback
                    // runs after the fast sync completes, whatever connection result is passed to
                    // it, and only then is the flag cleared and the service stopped.
                    syncManager.fastSync(null, new IPostSyncExecutor() {
                        @Override
                        public void postSyncExecute(boolean isInternetConnection) {
                            mIsAlreadyStarted = false;
                            // Qualified with the outer class because inside the anonymous callback
                            // a plain this refers to the IPostSyncExecutor instance rather than
                            // the service.
                            UploadAwardingsCouponsManager.this.stopSelf();
                        }
                    }, false, false);
                }
            }
        }
    }

    private void uploadAwardings() {
        MelonLog.d("Download,", "UploadAwardingsCouponsManager uploadAwardings");
        PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();
        SharedPreferencesManager sharedPreferences = new SharedPreferencesManager();
        int userId = sharedPreferences.getLastUserId();
        List<Awarding> awardingsForUpload = pinDatabaseProcessor.getAwardingsForUploadUserId(userId);
        CreateAwardingManager createAwardingManager = new CreateAwardingManager(awardingsForUpload, mHandler);
        List<Awarding> updatedAwardings = createAwardingManager.uploadAwardings();
        pinDatabaseProcessor.insertOrUpdateAwardings(updatedAwardings);
    }

    private void uploadCoupons() {
        MelonLog.d("Download,", "UploadAwardingsCouponsManager uploadCoupons");
        PinDatabaseProcessor pinDatabaseProcessor = new PinDatabaseProcessor();
        List<Coupon> couponsNotCreated = pinDatabaseProcessor.getCouponsByIdsForCreating();
        mUpdateAllCouponsManager.createCoupons(couponsNotCreated);
    }

    private void updateCoupons() {
        MelonLog.d("Download,", "UploadAwardingsCouponsManager updateCoupons");
        mUpdateAllCouponsManager.updateCoupons();
    }

    @SuppressWarnings("unused")
    private void uploadCompletedTasks() {
        QuestDatabaseProcessor questDatabaseProcessor = new QuestDatabaseProcessor();
        List<CompletedTask> tasksToUpload = questDatabaseProcessor.getTasksForUpload();
        CreateCompletedTasksManager createCompletedTasksManager = new CreateCompletedTasksManager(tasksToUpload, mHandler);
        createCompletedTasksManager.uploadTasks();
    }
}
