package com.ralnetra.android.maptox.manager;

import android.app.Activity;
import android.widget.Toast;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.R;
import com.ralnetra.android.maptox.interfaces.IPostSyncExecutor;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.MelonLog;
import com.ralnetra.android.maptox.widgets.ProgressDialog;

import java.io.Serializable;

public class UnifiedSynchronizationManager {
	/**
	 * The lock is held while the worker thread is built and started, and again by the worker
	 * while it checks and sets the sync-in-progress flag; the sync itself runs outside it.
	 * The sync-in-progress flag set inside the thread is what later calls see.
	 */
	private static Object mLock = new Object();

	/* Membrani o mporei na emfanisei to dialog. */
	private Activity mActivity;

	/* Dialog pou emfanizetai kata ton sygxronismo. */
	private ProgressDialog mProgressDialog;

	private DownloadAreasManager mDownloadAreasManager;

	private DownloadPinManager mDownloadPinManager;

	private DownloadTrackerManager mDownloadTrackerManager;
	
	private DownloadCollectedPinManager mCollectedPinManager;
	
	private DownloadLocalStoreManager mDownloadLocalStoreManager;

	private DownloadSeasonSummaryManager mDownloadSeasonSummaryManager;
	
	private DownloadAdventuresManager mDownloadAdventuresManager;
	
	/* Flag pou deixnei ama einai delta i oxi. */
	private boolean mIsDelta;

	public UnifiedSynchronizationManager() {
		initFields();
	}

	/**
	 * Arxikopoio tous managers pou xrisimopoiountai ston sygxronismo.
	 * */
	private void initFields() {
		mDownloadAreasManager = new DownloadAreasManager();
		mDownloadPinManager = new DownloadPinManager();
		mDownloadTrackerManager = new DownloadTrackerManager();
		mCollectedPinManager = new DownloadCollectedPinManager();
		mDownloadLocalStoreManager = new DownloadLocalStoreManager(true);
		mDownloadSeasonSummaryManager = new DownloadSeasonSummaryManager();
		mDownloadAdventuresManager = new DownloadAdventuresManager();
	}

	/**
	 * Ksekinaei ton pliri sygxronismo se neo thread.
	 * 
	 * @param isDelta dixnei ama einai update i oxi.
	 * @param activity o activity pou mporei na emfanisei dialog.
	 */
	public void fullSync(boolean isDelta, Activity activity) {
		mActivity = activity;
		mIsDelta = isDelta;
		synchronized (mLock) {
			fullSyncNonSynchronized();
		}
	}

	/**
	 * Ksekinaei ton grigoro sygxronismo; o postExecutor ekteleitai sto UI thread.
	 * 
	 * @param activity o activity pou tha emfanisei to progressDialog.
	 * @param postExecutor ekteleitai meta ton sygxronismo.
	 * @param showDialog flag pou dixnei an tha emfanistei to progressDialog.
	 * */
	public void fastSync(Activity activity, IPostSyncExecutor postExecutor, boolean showDialog) {
		// This overload always runs the postExecutor on the UI thread.
		synchronized (mLock) {
			fastSyncNonSynchronized(activity, postExecutor, showDialog, true);
		}
	}

	/**
	 * Ksekinaei ton grigoro sygxronismo.
	 * 
	 * @param activity o activity pou tha emfanisei to progressDialog.
	 * @param postExecutor ekteleitai meta ton sygxronismo.
	 * @param showDialog flag pou dixnei an tha emfanistei to progressDialog.
	 * @param isPostExecuterOnUI flag pou dixnei an o postexecuter tha ektelistei sto uithread.
	 * */
	public void fastSync(Activity activity, IPostSyncExecutor postExecutor, boolean showDialog, boolean isPostExecuterOnUI) {
		synchronized (mLock) {
			fastSyncNonSynchronized(activity, postExecutor, showDialog, isPostExecuterOnUI);
		}
	}
	/**
	 * Katevazei ta Areas kai ta Pins apo ton server (delta i oxi) kai to seasonId.
	 * 
	 * @return true if succeeded, else false.
	 * */
	private Boolean updateTablesPinAndArea() {
		MelonLog.i("DeltaSync", "Update Areas, Quests, Pins, Sposorships and seasonId");
		if (!SessionManager.isTryout()) {
			/* Get SeasonId. */
			mDownloadPinManager.downloadAndInsertSeasonId();
		}
		// Pins and sponsorships are fetched only if areas succeed. The season id result is not
		// checked and does not affect the return value.
		return mDownloadAreasManager.downloadAreas(mIsDelta)
				&& mDownloadPinManager.downloadPinsAndSponsorships(mIsDelta);
	}

	/**
	 * Elegxei ama o tracker einai energos. 
	 * 
	 * @return true an to timer status einai 1, 2 i 3.
     */
	private Boolean isTrackerActive() {
		int sessionTimerStatus = SessionManager.getTrackerTimerStatus();

		// Only statuses 1, 2 and 3 count as active; any other value, 0 included, lets the full
		// sync run.
		return sessionTimerStatus == 1 ||
				sessionTimerStatus == 3 ||
				sessionTimerStatus == 2;
	}

	/**
	 * Sygxronizei ta dedomena tou xristi se neo thread.
	 * 
	 * Arxika katevazei ta Areas, ta Pins kai ta Sponsorships. Epeita katevazei kai anevazei ta trackers,
	 * katevazei ta awardings kai to season summary, ta local stores kai ta adventures.
	 * 
	 * An kapoio apo ta vimata den petyxei, o sygxronismos stamataei kai kaloume tin sendRefreshBroadcast.
	 * */
	private void fullSyncNonSynchronized() {
		Runnable fullSync = new Runnable() {
			@Override
			public void run() {
				// The dialog appears only for a non-delta sync with an activity. Every exit path
				// below repeats this exact condition so that a shown dialog is also dismissed.
				if(!mIsDelta && mActivity != null) {
					showDialog(mActivity);
				}
				MelonLog.i("DeltaSync", "Before Full Sync");

				/* Me energo tracker enimeronontai mono ta Areas kai ta Pins. */
				if(isTrackerActive()) {
					// The result is ignored here; the broadcast is sent whether or not the
					// download worked.
					updateTablesPinAndArea();
					broadcastRefresh();
					MelonLog.i("DeltaSync", "1 After Full Sync");
					if(!mIsDelta && mActivity != null) {
						dismissDialog(mActivity);
					}
				} else {
					if(!startSyncIfIdle()) {
						/* O sygxronismos ekteleitai idi. */
						broadcastRefresh();
						MelonLog.i("DeltaSync", "2 After Full Sync");
						if(!mIsDelta && mActivity != null) {
							dismissDialog(mActivity);
						}
					} else {
						// From here on, every exit must go through sendRefreshBroadcast, which
						// clears the flag that startSyncIfIdle set. Otherwise later full and fast
						// syncs would keep skipping their work.

						MelonLog.i("DeltaSync", "Sync in Progress");
						if(!ConnectionHelper.isInternetConnectionAvailablePing()) {
							updateTablesPinAndArea();
							// Passing false puts "internet_connection_error" in the broadcast, so
							// receivers can tell an offline refresh apart.
							sendRefreshBroadcast(false);
							MelonLog.i("DeltaSync", "3 After Full Sync");
							if(!mIsDelta && mActivity != null) {
								dismissDialog(mActivity);
							}
						} else {
							SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();	
							sharedPrefs.setLastSyncStartTimestamp(System.currentTimeMillis());
							if(!updateTablesPinAndArea()) {
								sendRefreshBroadcast();
								MelonLog.i("DeltaSync", "4 After Full Sync");
								if(!mIsDelta && mActivity != null) {
									dismissDialog(mActivity);
								}
							} else {
								MelonLog.i("DeltaSync", "Download the rest.");
								if(!SessionManager.isTryout()) {
									// The checks short-circuit in order: trackers, then awardings,
									// then season summary. The first failure skips the rest, as
									// well as local stores and adventures.
									if(!mDownloadTrackerManager.downloadAndUploadTrackers()
											|| !mCollectedPinManager.downloadAwardings()
											|| !mDownloadSeasonSummaryManager.downloadSeasonSummary()) {
										sendRefreshBroadcast();
										MelonLog.i("DeltaSync", "5 After Full Sync");
										if(!mIsDelta && mActivity != null) {
											dismissDialog(mActivity);
										}
										return;
									}
								} else {
									// Only this tryout branch records the last-sync timestamp; the
									// online non-tryout path records only the start time.
									sharedPrefs.setLastSyncTimestamp(System.currentTimeMillis());
									if(!mIsDelta && mActivity != null) {
										dismissDialog(mActivity);
									}
								}
								MelonLog.i("DeltaSync", "Download local stores.");
								mDownloadLocalStoreManager.downloadLocalStores();
								/* Ta adventures katevainoun edo mono an den trexei idi to download tous. */
								if(!DownloadAdventureThreadStatus.sIsStarted) {
									MelonLog.i("Adventure", "Fullsync");
									mDownloadAdventuresManager.downloadAdventuresNoThread();
								}

								sendRefreshBroadcast();
								MelonLog.i("DeltaSync", "6 After Full Sync");
								if(!mIsDelta && mActivity != null) {
									dismissDialog(mActivity);
								}
							}
						}
					}
				}
			}
		};
		// All network work runs on this thread, so the caller is never blocked.
		Thread fullSyncThread = new Thread(fullSync);
		fullSyncThread.setName("fullSyncThread");
		fullSyncThread.start();
	}


	/**
	 * Se neo thread anevazei ta dedomena tou xristi ston server, an yparxei syndesi, kai meta
	 * ektelei ton postExecutor. An o sygxronismos ekteleitai idi, ektelei mono ton postExecutor.
	 * */
	public void fastSyncNonSynchronized(Activity activity, IPostSyncExecutor postExecutor, boolean showDialog, boolean isPostExecuterOnUI) {
		Runnable fastSync = new Runnable() {
			@Override
			public void run() {
				MelonLog.i("DeltaSync", "Before Fast Sync");
				// The postExecutor runs at once with true, without waiting for the sync already in
				// progress.
				if(!startSyncIfIdle()) {
					executePostSync(activity, postExecutor, isPostExecuterOnUI, true);
					MelonLog.i("DeltaSync", "1 After Fast Sync");
				} else {
					BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_sync_resfresh_start_anim", null);

					if(showDialog) {
						showDialog(activity);
					}
					if(!ConnectionHelper.isInternetConnectionAvailablePing()) {
						if(showDialog) {
							dismissDialog(activity);
						}
						// The postExecutor gets false only on this offline path.
						showSyncFailedToast(activity);
						sendRefreshBroadcast();
						executePostSync(activity, postExecutor, isPostExecuterOnUI, false);
						MelonLog.i("DeltaSync", "2 After Fast Sync");
					} else {
						SynchronizationManager synchronizationManager = new SynchronizationManager();
						// The upload result is not checked; the postExecutor still gets true.
						synchronizationManager.uploadUserData();
						if(showDialog) {
							dismissDialog(activity);
						}
						sendRefreshBroadcast();
						executePostSync(activity, postExecutor, isPostExecuterOnUI, true);
						MelonLog.i("DeltaSync", "3 After Fast Sync");
					}
				}
			}
		};
		Thread fastSyncThread = new Thread(fastSync);
		fastSyncThread.setName("fastSyncThread");
		fastSyncThread.start();
	}

	/**
	 * Emfanizei Dialog.
	 * 
	 * @param activity membrani pou tha emfanisei dialog
	 * */
	private void showDialog(final Activity activity) {
		if(activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each call replaces the stored dialog, so dismissDialog can only close the
					// latest one. A dismiss posted from the same worker thread is queued after
					// this show, so it runs afterwards.
					mProgressDialog = new ProgressDialog(activity, activity.getText(R.string.sync_your_data));
					mProgressDialog.setCancelable(false);
					mProgressDialog.show();
				}
			});
		}
	}

	/**
	 * Emfanizei Toast.
	 *
	 * @param activity membrani pou tha emfanisei toast
	 * */
	private void showSyncFailedToast(final Activity activity){
		if(activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, activity.getResources().getString(R.string.unsuccessful_sync_notice_text), Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Executes the post synchronization after the synchronization.
	 *
	 * @param activity the activity
	 * @param postExecutor the post executor
	 * @param isPostExecuterOnUI if it is called on UI thread or not.
	 * @param isInternetConnection the internet connection
	 */
	private void executePostSync(final Activity activity, final IPostSyncExecutor postExecutor, boolean isPostExecuterOnUI, final boolean isInternetConnection) {
		if(postExecutor != null) {
			// If UI execution is requested but the activity is null or finishing, the postExecutor
			// is never called.
			if(isPostExecuterOnUI && activity != null && !activity.isFinishing()) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again because the activity may finish between posting and
						// running.
						if(activity != null && !activity.isFinishing()) {
							postExecutor.postSyncExecute(isInternetConnection);
						}
					}
				});
			} else if(!isPostExecuterOnUI) {
				postExecutor.postSyncExecute(isInternetConnection);
			} 
		}
	}

	/**
	 * Dismiss the dialog.
	 *
	 * @param activity the activity
	 */
	private void dismissDialog(final Activity activity) {
		if(activity != null && !activity.isFinishing()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Sends the broadcast message that the synchronization is over.
	 */
	private void sendRefreshBroadcast() {
		sendRefreshBroadcast(true);
	}

	/**
	 * Sets the sync-in-progress flag unless a sync already runs, in one step under mLock, so two
	 * syncs can't both start. Returns false when one already runs.
	 */
	private static boolean startSyncIfIdle() {
		synchronized (mLock) {
			if(SessionManager.isSyncInProgress()) {
				return false;
			}
			SessionManager.setIsSyncInProgress(true);
			return true;
		}
	}

	/**
	 * Sends the refresh broadcast without changing the sync-in-progress flag.
	 */
	private void broadcastRefresh() {
		BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_sync_resfresh", null);
	}


	/**
	 * Sends the broadcast message that the synchronization is over.
	 * @param isInternetConnection tha exei times true i false, kanonika true exeyme internet connection
	 */
	private void sendRefreshBroadcast(boolean isInternetConnection) {
		// Clearing the flag here is what lets the next full or fast sync run.
		SessionManager.setIsSyncInProgress(false);
		// A null extra in the broadcast means the refresh was not caused by a connection error.
		Serializable serializableData = null;
		if(!isInternetConnection){
			serializableData = "internet_connection_error";
		}
		BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_sync_resfresh", serializableData);
	}
}
