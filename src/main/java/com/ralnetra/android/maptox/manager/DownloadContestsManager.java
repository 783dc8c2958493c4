package com.ralnetra.android.maptox.manager;

import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.models.User;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Contest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Participation;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetContestIdRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetContestsOrUserBattlesRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetContestsIdResponse;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetContestsOrUserBattlesResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.CalendarHelper;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class DownloadContestsManager {
    /**
     * Static, so the guard is shared by every instance. Only one contest or user battle download
     * runs at a time, and a call made while one runs is dropped rather than queued, so it sends no
     * broadcast.
     */
    private static boolean sIsStarted = false;
    private List<Contest> mContestsOrUserBattles;
    private Contest mContestById;
    private IOnSingleContestResponse mOnSingleContestResponse;

    public DownloadContestsManager() {
    }

    /**
     * Starts the thread that tries to download contests
     *
     * @param sendBroadcast - param that indicates if we need to send broadcast or not
     */
    public void downloadContests(boolean sendBroadcast) {
        downloadContestsOrUserBattlesInSeparateThread(sendBroadcast, false);
    }

    /**
     * Starts the thread that tries to download user battles
     *
     * @param sendBroadcast - param that indicates if we need to send broadcast or not.
     */
    public void downloadUserBattles(boolean sendBroadcast) {
        downloadContestsOrUserBattlesInSeparateThread(sendBroadcast, true);
    }

    /**
     * Starts the thread that will try to download contest or user battles
     *
     * @param sendBroadcast  - param that indicates if we need to send broadcast or not
     * @param isUserBattle - param that determines if we need to download contests or user battles
     */
    private void downloadContestsOrUserBattlesInSeparateThread(final boolean sendBroadcast, final boolean isUserBattle) {
        if (!sIsStarted) {
            sIsStarted = true;
            Runnable downloadContestsRunnable = new Runnable() {

                @Override
                public void run() {

                    //Is started was set to true so we don't start 2 downloads if previous is still in progress.
                    downloadContestsOrUserBattles(isUserBattle);
                    // Cleared whether the download succeeded or not, and before the broadcast is
                    // sent.
                    sIsStarted = false;
                    //Sends broadcast so that other elements can listen
                    if (sendBroadcast && isUserBattle) {
                        BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_user_battle_refresh", null);

                    } else if (sendBroadcast) {
                        BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_contest_refresh", null);

                    }

                }
            };

            //Runs the download contest runnable
            Thread downloadContestsThread = new Thread(downloadContestsRunnable);
            downloadContestsThread.setName("DownloadContestManager");
            downloadContestsThread.start();
        }
    }

    /**
     * Tries to download contest depenging on the parameter, or user battles depending on the parameter
     *
     * @param isUserBattle - parameter that determines if we need to download user battles or contests
     * @return - true if operation has succeeded, false if it s unknown reason, or missing data
     */
    private boolean downloadContestsOrUserBattles(boolean isUserBattle) {
        boolean isSuccess = false;
        // With no connection, the previously downloaded list and the session contests stay
        // unchanged and false is returned.
        if (ConnectionHelper.isInternetConnectionAvailablePing()) {

            ServerCommunicator serverComunicator = ServerCommunicator.getInstance();
            GetContestsOrUserBattlesRequest contestRequest = new GetContestsOrUserBattlesRequest(isUserBattle);

            try {
                serverComunicator.sendRequest(contestRequest);
                GetContestsOrUserBattlesResponse contestResponse = contestRequest.getServerResponse();

                if (contestRequest.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
                    MelonLog.e("DownloadArea", "contestRequest: " + contestRequest.getHttpStatusCode());
                } else {
                    mContestsOrUserBattles = contestResponse.getContestsOrUserBattles();
                    // The session receives only the filtered subset, while getContests returns the
                    // full downloaded list.
                    SessionManager.setLocalContests(getNotExpiredLocalContests());
                    isSuccess = true;
                }
            } catch (CommunicationException e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /**
     * Returns the last downloaded list of contests or user battles
     *
     * @return - returns list of contests if found
     */
    public List<Contest> getContests() {
        return mContestsOrUserBattles;
    }


    /**
     * Downloads contest by the passed contest id. Starts a thread to download the contest and calls the listeners
     *
     * @param contestId - contest id that we want to get
     */
    public void downloadContestById(final long contestId) {
        // Unlike the list download, there is no started guard, so several by-id downloads may run
        // at once.
        Runnable downloadContestsByIdRunnable = new Runnable() {

            @Override
            public void run() {
                downloadContestInSeparateThread(contestId);
            }
        };

        //Runs the download contest runnable
        Thread downloadContestByIdThread = new Thread(downloadContestsByIdRunnable);
        downloadContestByIdThread.setName("DownloadContestManager");
        downloadContestByIdThread.start();
    }

    /**
     * Runs the request on the calling thread; downloadContestById wraps it in a new thread.
     * Listener methods are called on whichever thread runs this. The listener is read at response
     * time, so one set after the download starts still receives the result.
     */
    public boolean downloadContestInSeparateThread(long contestId) {
        boolean isSuccess = false;
        if (!ConnectionHelper.isInternetConnectionAvailablePing()) {
            if (mOnSingleContestResponse != null) {
                mOnSingleContestResponse.onNoInterConnectionResponse();
            }
        } else {
            ServerCommunicator serverComunicator = ServerCommunicator.getInstance();
            GetContestIdRequest contestByIdRequest = new GetContestIdRequest(contestId);

            try {
                serverComunicator.sendRequest(contestByIdRequest);
                GetContestsIdResponse contestIdResponse = contestByIdRequest.getServerResponse();

                if (contestByIdRequest.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
                    if (mOnSingleContestResponse != null) {
                        mOnSingleContestResponse.onServerErrorResponse(contestByIdRequest.getHttpStatusCode());
                    }
                } else {
                    mContestById = contestIdResponse.getContest();
                    SessionManager.setContestById(mContestById);

                    if (mOnSingleContestResponse != null) {
                        mOnSingleContestResponse.onContestServerResponse(mContestById);
                    }
                    isSuccess = true;
                }
            } catch (CommunicationException e) {
                e.printStackTrace();
                if (mOnSingleContestResponse != null) {
                    mOnSingleContestResponse.onServerErrorResponse(contestByIdRequest.getHttpStatusCode());
                }
            }
        }
        return isSuccess;
    }

    /**
     * @return - returns the list of contests that are bound to at least one area and have not expired
     */
    private List<Contest> getNotExpiredLocalContests() {
        List<Contest> localContests = new ArrayList<>();

        if (mContestsOrUserBattles != null && !mContestsOrUserBattles.isEmpty()) {

            for (Contest contest : mContestsOrUserBattles) {
                //Checks if some contests are still valid (have end date after the beginning of the day of the current date)
                if (contest.getAreaIds() != null && !contest.getAreaIds().isEmpty() && contest.getEndsAt() > CalendarHelper.getTimestampForbegginigOfTheDay(true)) {
                    localContests.add(contest);
                }
            }
        }

        return localContests;
    }

    /**
     * * Gets list of active contests on the passed area
     *
     * @param areaId - param that specifies on which area we need to get contests
     * @return - list of contests on the passed area id
     */
    public List<Contest> getNotExpiredContestsForAreaId(int areaId) {
        List<Contest> areaContests = new ArrayList<>();

        if (mContestsOrUserBattles != null && !mContestsOrUserBattles.isEmpty()) {

            for (Contest contest : mContestsOrUserBattles) {
                //Checks if some contests are still valid (have end date after the beginning of the day of the current date)
                if (contest.getAreaIds() != null && contest.getAreaIds().contains(areaId)) {
                    if (contest.getEndsAt() > CalendarHelper.getTimestampForbegginigOfTheDay(true)) {
                        areaContests.add(contest);
                    }
                }
            }
        }

        return areaContests;
    }

    /**
     * Checks if the current contest/userbattle is valid for the current user object and is still running
     *
     * @param tmpContest                  - contest / userbattle that we need to be checked
     * @param contestsUser                - user object
     * @param isOwnParticipationReturned -shows if contests with own participation are accepted
     * @return - true if the contest/ userbattle is valid for further checking, false if otherwise
     */
    public boolean filterContest(Contest tmpContest, User contestsUser, boolean isOwnParticipationReturned) {
        boolean isValid = false;
        // User filters run first. A contest the user already participates in is then rejected
        // unless isOwnParticipationReturned is true.
        if (filterByUser(tmpContest, contestsUser)) {
            Participation ownParticipation =tmpContest.getOwnParticipation();
            if (ownParticipation == null || isOwnParticipationReturned) {
                isValid = isContestRunning(tmpContest);
            }
        }
        return isValid;
    }

    /**
     * Checks if the contest is valid for the user object authenticated as tryout user
     *
     * @param contest - contest that we need to be checked
     * @return - true if the contest is valid for further checking, false if otherwise
     */
    public boolean filterContestForTryOutUser(Contest contest) {
        // Skips the country, rider type and own participation checks and tests only the end time.
        return isContestRunning(contest);
    }

    /**
     * Checks if the contest has not ended before the beginning of the current day
     *
     * @param contest - contest that we need to be checked
     * @return -true if contest ends at or after the beginning of the current day, and false if not
     */
    public boolean isContestRunning(Contest contest) {
        // A contest ending exactly at the start of the day still counts as running.
        return CalendarHelper.getTimestampForbegginigOfTheDay(true) <= contest.getEndsAt();
    }

    /**
     * Checks if the contest starts after the beginning of the current day
     *
     * @param contest - contest that we need to be checked
     * @return -true if contest starts after the beginning of the current day, and false if not
     */
    public boolean isFutureContest(Contest contest) {
        // Compared with the start of today, so a contest starting later today counts as future,
        // and one starting exactly at the start of the day does not.
        return CalendarHelper.getTimestampForbegginigOfTheDay(true) < contest.getStartsAt();
    }

    /**
     * Checks if the contest is valid for the passed user object
     *
     * @param contest     - contest/userbattle that we need to be checked
     * @param contestUser - user object
     * @return - true if the passed contest/userbattle is valid for the passed user object, false if otherwise
     */
    public boolean filterByUser(Contest contest, User contestUser) {
        boolean isAllowed = true;

        // A null user passes every user filter. Country is checked before rider type, and the
        // first failure decides.
        if (contestUser != null) {
            //Checks if the current contest is valid for the passed country
            if (!filterByCountry(contest, contestUser)) {
                isAllowed = false;
                //Check if the current contest is valid for the passed user type
            } else if (!filterByRiderType(contest, contestUser)) {
                isAllowed = false;
            }
        }
        return isAllowed;
    }

    /**
     * Checks if the contest is valid for the passed country
     *
     * @param contest     - contest that we need to be checked
     * @param contestUser - user object
     * @return - true if the contest is valid for the passed country
     */
    private boolean filterByCountry(Contest contest, User contestUser) {
        //Gets list of valid countries for the current contest
        List<String> allowedCountries = contest.getAllowedUserCountries();

        //Checks if the country list is null, or empty,
        //or contains country from the passed user object
        return allowedCountries == null || allowedCountries.isEmpty()
                || allowedCountries.contains(contestUser.getString("user_home_country"));
    }

    /**
     * Checks if the contest is valid for the passed user type
     *
     * @param contest     - contest that we need to check
     * @param contestUser - user object
     * @return - true if the contest is valid for the passed user type
     */
    private boolean filterByRiderType(Contest contest, User contestUser) {
        boolean isValid;
        //Gets list of valid user types for the current contest
        List<String> allowedRiderTypes = contest.getAllowedUserRiderTypes();

        //Checks if user type list is null or empty,
        //or it contains a user type from the passed user object
        isValid = allowedRiderTypes == null || allowedRiderTypes.isEmpty()
                || allowedRiderTypes.contains(contestUser.getString("user_rider_type"));

        return isValid;
    }

    /**
     * Sets the listeners for the response
     *
     * @param onContestResponse - listeners that will be noticed on response
     */
    public void setOnResponseListener(IOnSingleContestResponse onContestResponse) {
        this.mOnSingleContestResponse = onContestResponse;
    }

    /**
     * Interface used to notify on single contest responses
     */
    public interface IOnSingleContestResponse {
        void onContestServerResponse(Contest contest);

        void onServerErrorResponse(int httpStatusCode);

        void onNoInterConnectionResponse();
    }
}
