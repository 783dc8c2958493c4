/*
 * Pushes a user's account settings (rider type and home country, password, feedback, and
 * newsletter and disclaimer choices) to the server, and deletes the account. Each upload checks
 * connectivity, builds a request, sends it through the ServerCommunicator singleton and judges
 * success by the HTTP status code; most also call LoginHelper.tryObtainValidUserToken first. The
 * public operations start a new thread per call, except deleteAccountSync, which runs on the
 * caller's thread. Results go to one of two listeners chosen by the constructor used, and local
 * state lives in a ProfileDatabaseProcessor and a SharedPreferencesManager, where sync flags and
 * choice codes are updated after a successful upload.
 */
package com.ralnetra.android.maptox.manager;

import android.os.Handler;
import android.os.Looper;

import com.lorvidor.android.corelibrary.servercommunication.model.RiderType;
import com.ralnetra.android.maptox.database.ProfileDatabaseProcessor;
import com.ralnetra.android.maptox.interfaces.IDeleteAccount;
import com.ralnetra.android.maptox.interfaces.ISettingSubmit;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.delete.DeleteUserRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.NewFeedbackRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put.UpdateAccountRequest;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.CryptHelper;

/**
 * Construct with the listener kind that matches the calls to be made: settings uploads report to
 * the ISettingSubmit listener and deletion reports to the IDeleteAccount listener, while the other
 * listener field stays null.
 */
public class SettingsManager {

    /**
     * Set only by the ISettingSubmit constructor and otherwise null; it receives true for a
     * successful upload and false for any failure, usually from the worker thread.
     */
    private ISettingSubmit mSettingSubmitListener;
    /**
     * Both stores are created by field initializers, so every constructor, including the
     * no-argument one, starts with usable instances.
     */
    protected ProfileDatabaseProcessor mProfileProcessor = new ProfileDatabaseProcessor();
    protected SharedPreferencesManager mSharedPreferences = new SharedPreferencesManager();
    /**
     * Set only by the IDeleteAccount constructor; it receives null when deletion succeeds and an
     * error string otherwise.
     */
    private IDeleteAccount mdeleteListener;

    public SettingsManager(){}

    /**
     * The chained this() call already leaves mSharedPreferences set by its initializer, and the
     * field is then replaced with a fresh SharedPreferencesManager.
     */
    public SettingsManager(ISettingSubmit settingSubmitListener) {
        this();
        mSharedPreferences = new SharedPreferencesManager();
        mSettingSubmitListener = settingSubmitListener;
    }

    public SettingsManager(IDeleteAccount listener) {
        this();
        mSharedPreferences = new SharedPreferencesManager();
        mdeleteListener = listener;
    }

    /**
     * The local profile is filled from the session's newly registered user, not from the argument,
     * while the upload sends the argument's rider type and country. On HTTP 204 the last user's
     * register data is marked as synced with flag 1 and the listener gets true; any other status
     * or an exception gives false.
     */
    public void setRiderTypeAndOrigin(NewUserManager user){
        // Runs before the connectivity check, so the local profile is updated even when the upload
        // is skipped.
        updateRiderOriginDB();
        if (user != null && ConnectionHelper.isInternetConnectionAvailable()) {
            Runnable uploaderRunnable = new Runnable() {
                @Override
                public void run() {
                    LoginHelper.getInstance().tryObtainValidUserToken();
                    ServerCommunicator sc = ServerCommunicator.getInstance();
                    // The user parameter is effectively final, which lets the anonymous Runnable
                    // capture it for the request.
                    UpdateAccountRequest request = new UpdateAccountRequest(user.getRiderType(), user.getCountry());
                    try {
                        sc.sendRequest(request);
                        if (request.getHttpStatusCode() == 204) {
                            mSharedPreferences.setUserRegisterDataSynced(mSharedPreferences.getLastUserId(), 1);
                            if (mSettingSubmitListener != null)
                                mSettingSubmitListener.onSettingSubmit(true);
                        } else {
                            request.getServerResponse();
                            if (mSettingSubmitListener != null)
                                mSettingSubmitListener.onSettingSubmit(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mSettingSubmitListener != null)
                            mSettingSubmitListener.onSettingSubmit(false);
                    }
                }
            };
            // A plain thread is started for each call, so several calls run independently and may
            // report in any order.
            new Thread(uploaderRunnable).start();
        } else {
            // A null user or no connection reports false at once on the calling thread, and no
            // thread is started.
            mSettingSubmitListener.onSettingSubmit(false);
        }

    }

    /**
     * Each field falls back on its own: a missing session user or a null rider type writes
     * RiderType.getDefaultRiderType(), and a missing user or a null country writes "unknown". For
     * example, a user with a rider type but no country keeps their own type and gets "unknown".
     */
    private void updateRiderOriginDB(){
        NewUserManager newUserManager = SessionManager.getNewRegisteredUser();
        if (newUserManager != null && newUserManager.getRiderType() != null){
            mProfileProcessor.updateRyderType(newUserManager.getRiderType());
        }else{
            mProfileProcessor.updateRyderType(RiderType.getDefaultRiderType());
        }

        if (newUserManager != null && newUserManager.getCountry() != null){
            mProfileProcessor.updateCountryCode(newUserManager.getCountry());
        }else {
            mProfileProcessor.updateCountryCode("unknown");
        }
    }

    /**
     * Uploads the rider type and home country held in the local profile for the last user id. The
     * profile is read inside the worker thread, so the upload sends whatever the database holds at
     * that moment. If no profile is found for that id, the thread ends without notifying the
     * listener.
     */
    public void sendProfileSettings() {
        if (ConnectionHelper.isInternetConnectionAvailable()) {
            Runnable uploaderRunnable = new Runnable() {
                @Override
                public void run() {
                    LoginHelper.getInstance().tryObtainValidUserToken();
                    User user = mProfileProcessor.getUserById(mSharedPreferences.getLastUserId());
                    if (user != null) {
                        ServerCommunicator sc = ServerCommunicator.getInstance();
                        // The profile's rider type and home country are read from the User under
                        // the keys "user_rider_type" and "user_home_country".
                        UpdateAccountRequest request = new UpdateAccountRequest(
                                user.getString("user_rider_type"),
                                user.getString("user_home_country"));
                        try {
                            sc.sendRequest(request);
                            if (request.getHttpStatusCode() == 204) {
                                // This is the same sync flag that setRiderTypeAndOrigin sets, so
                                // either path marks the register data as uploaded.
                                mSharedPreferences.setUserRegisterDataSynced(mSharedPreferences.getLastUserId(), 1);
                                if (mSettingSubmitListener != null)
                                    mSettingSubmitListener.onSettingSubmit(true);
                            } else {
                                if (mSettingSubmitListener != null)
                                    mSettingSubmitListener.onSettingSubmit(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mSettingSubmitListener != null)
                                mSettingSubmitListener.onSettingSubmit(false);
                        }
                    }
                }
            };

            new Thread(uploaderRunnable).start();
        } else {
            mSettingSubmitListener.onSettingSubmit(false);
        }
    }

    /**
     * Only CryptHelper.md5 of the password is sent to the server, and the upload happens only when
     * a local profile exists for the last user id.
     */
    public void sendPassword(final String password) {
        if (!ConnectionHelper.isInternetConnectionAvailable()) mSettingSubmitListener.onSettingSubmit(false);
        else {
            Runnable uploaderRunnable = new Runnable() {
                @Override
                public void run() {
                    User user = mProfileProcessor.getUserById(mSharedPreferences.getLastUserId());
                    if (user != null) {
                        String md5Password = CryptHelper.md5(password);
                        ServerCommunicator sc = ServerCommunicator.getInstance();
                        UpdateAccountRequest request = new UpdateAccountRequest(md5Password);
                        try {
                            sc.sendRequest(request);
                            if (request.getHttpStatusCode() == 204) {
                                mSettingSubmitListener.onSettingSubmit(true);
                                // The local profile receives the plain password argument, not the
                                // hash, and only after a 204; any other status or an exception
                                // leaves it unchanged.
                                mProfileProcessor.updatePassword(password);
                            }
                            else mSettingSubmitListener.onSettingSubmit(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mSettingSubmitListener.onSettingSubmit(false);
                        }
                    }
                }
            };

            new Thread(uploaderRunnable).start();
        }
    }

    /**
     * Success here means HTTP 201, not the 204 that the account updates expect; any other code or
     * an exception reports false.
     */
    public void sendFeedback(final String feedback) {
        if (ConnectionHelper.isInternetConnectionAvailable()) {
            Runnable uploaderRunnable = new Runnable() {
                @Override
                public void run() {
                    LoginHelper.getInstance().tryObtainValidUserToken();
                    ServerCommunicator sc = ServerCommunicator.getInstance();
                    NewFeedbackRequest request = new NewFeedbackRequest(feedback);
                    try {
                        sc.sendRequest(request);
                        if (request.getHttpStatusCode() != 201) mSettingSubmitListener.onSettingSubmit(false);
                        else {
                            request.getServerResponse();
                            mSettingSubmitListener.onSettingSubmit(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mSettingSubmitListener.onSettingSubmit(false);
                    }
                }
            };

            new Thread(uploaderRunnable).start();
        } else {
            mSettingSubmitListener.onSettingSubmit(false);
        }
    }

    public void deleteAccount() {
        // The ping-based connectivity check runs inside this worker thread; if it fails,
        // "internet_connection_error" is reported from that thread and nothing is reset or
        // deleted.
        Runnable checkInternet = new Runnable() {
            @Override
            public void run() {
                try {
                    if(!ConnectionHelper.isInternetConnectionAvailablePing()){
                        mdeleteListener.onDeleteResponse("internet_connection_error");
                        return;
                    }
                    // Tracker values are reset before the server delete, so they are cleared even
                    // if the delete then fails.
                    SessionManager.resetTrackerValues();
                    deleteAccountSync();
                }catch(Exception ex){
                    // Exceptions from the check or the reset are only printed, with no listener
                    // call; deleteAccountSync reports its own request errors.
                    ex.printStackTrace();
                }
            }
        };

        Thread deleteAccountThread = new Thread(checkInternet);
        deleteAccountThread.setName("deleteAccountThread");
        deleteAccountThread.start();
    }

    /**
     * Sends the delete request synchronously on the calling thread, then posts the result to the
     * main looper: null for HTTP 204, and "Error" for any other status or an exception.
     */
    public void deleteAccountSync() {
        LoginHelper.getInstance().tryObtainValidUserToken();
        ServerCommunicator sc = ServerCommunicator.getInstance();
        DeleteUserRequest request = new DeleteUserRequest();
        try {
            sc.sendRequest(request);
            // The result is held in a final local so that the posted Runnable can read it after
            // this method returns.
            final boolean isDeleteSuccessful = request.getHttpStatusCode() == 204;
            // Posting through the main looper delivers the listener call on the UI thread,
            // whichever thread ran the request.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (isDeleteSuccessful)
                        mdeleteListener.onDeleteResponse(null);
                    else
                        mdeleteListener.onDeleteResponse("Error");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mdeleteListener.onDeleteResponse("Error");
                }
            });
        }
    }

    /**
     * Uploads only the stored newsletter and disclaimer choice codes that still need sending.
     * Codes 0 and 3 are skipped, code 2 means accepted, and any other code is sent as not
     * accepted. After a 204 each sent choice is set to 3, so a later call skips it. For example,
     * newsletter 2 and disclaimer 3 send only newsletter=true and then store newsletter 3.
     */
    public void sendNewsletterDisclaimerChoise() {
        Runnable uploaderRunnable = new Runnable() {
            @Override
            public void run() {

                if (!ConnectionHelper.isInternetConnectionAvailablePing()) {
                    if (mSettingSubmitListener != null) mSettingSubmitListener.onSettingSubmit(false);
                } else {
                    LoginHelper.getInstance().tryObtainValidUserToken();

                    boolean uploadNewsletterChoise = true;
                    boolean uploadDisclaimerChoise = true;

                    // A separate SharedPreferencesManager instance is created here; the codes are
                    // read from it and, after success, written back through it.
                    SharedPreferencesManager sharedPrefs = new SharedPreferencesManager();
                    long userId = sharedPrefs.getLastUserId();

                    // Newsletter choise processing
                    int newsletterChoise = sharedPrefs.getAllowNewsletter(userId);
                    if (newsletterChoise == 0 || newsletterChoise == 3)
                        uploadNewsletterChoise = false;

                    boolean isNewsletterAccepted = (newsletterChoise == 2) ? true : false;

                    // Disclaimer choise processing
                    int disclaimerChoise = sharedPrefs.getAcceptDisclaimer(userId);
                    if (disclaimerChoise == 0 || disclaimerChoise == 3)
                        uploadDisclaimerChoise = false;

                    boolean isDisclaimerAccepted = (disclaimerChoise == 2) ? true : false;

                    // Having nothing pending counts as a failure: the listener gets false and no
                    // request is sent.
                    if (!uploadNewsletterChoise && !uploadDisclaimerChoise) {
                        if (mSettingSubmitListener != null)
                            mSettingSubmitListener.onSettingSubmit(false);
                    } else {
                        ServerCommunicator sc = ServerCommunicator.getInstance();
                        UpdateAccountRequest request;
                        // These flags record which choices went into the request, so only those
                        // are marked 3 after success.
                        boolean isNewsletterSet = false;
                        boolean isDisclaimerSet = false;

                        if (!uploadNewsletterChoise) {
                            isDisclaimerSet = true;
                            request = new UpdateAccountRequest(isDisclaimerAccepted);
                            // Only send disclaimer
                        } else if (!uploadDisclaimerChoise) {
                            isNewsletterSet = true;
                            request = new UpdateAccountRequest(isNewsletterAccepted, null);
                            // Only send newsletter
                        } else {
                            isNewsletterSet = true;
                            isDisclaimerSet = true;
                            request = new UpdateAccountRequest(isNewsletterAccepted, isDisclaimerAccepted);
                            // Send both
                        }

                        try {
                            sc.sendRequest(request);
                            if (request.getHttpStatusCode() == 204) {
                                if (isNewsletterSet) sharedPrefs.setAllowNewsletter(userId, 3);
                                if (isDisclaimerSet) sharedPrefs.setAcceptDisclaimer(userId, 3);
                                if (mSettingSubmitListener != null)
                                    mSettingSubmitListener.onSettingSubmit(true);
                            } else {
                                // A failure leaves both codes unchanged, so the same choices are
                                // sent again on the next call.
                                if (mSettingSubmitListener != null)
                                    mSettingSubmitListener.onSettingSubmit(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mSettingSubmitListener != null)
                                mSettingSubmitListener.onSettingSubmit(false);
                        }
                    }
                }
            }
        };

        new Thread(uploaderRunnable).start();
    }
}
