/*
 * Downloads the adventure list from the server on a background thread and reports the outcome to
 * an observer on the UI thread. doInBackground first pings for connectivity, then sends a
 * GetAdventuresRequest through the shared ServerCommunicator. It puts the outcome in a two-slot
 * status array, while the downloaded list itself is kept in mAdventures for onPostExecute to read.
 * onPostExecute maps each status to one observer callback, so the listener has to be set before
 * the task completes.
 */
package com.ralnetra.android.maptox.ui.adventure;

import android.os.AsyncTask;
import android.util.Log;

import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetAdventuresRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAdventuresResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.servercommunication.gson.models.AdventureModel;
import com.ralnetra.android.maptox.util.ConnectionHelper;
import com.ralnetra.android.maptox.util.Helper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class AdventureDownloadTask extends AsyncTask<Void, Void, String[]>
{
    private int mAdventureId;

    private IAdventureDownloadObserver mAdventureObserver;

    private List<AdventureModel> mAdventures;

    /**
     * Slot 0 holds one of the status constants. Slot 1 holds the HTTP status code as text and is
     * filled only for SERVER_ERROR.
     */
    private String[] mParams;

    private static final String NO_INTERNET_CONNECTION = "no_internet";

    private static final String SUCCESS = "success";

    private static final String SERVER_ERROR = "server_error";

    public AdventureDownloadTask(int aAdventureId)
    {
        mAdventureId = aAdventureId;
        mAdventures = new ArrayList<>();
        mParams = new String[2];
    }

    @Override
    protected String[] doInBackground(Void... params)
    {
        // Checked before any request, so an offline device gets the no-internet status without
        // waiting on a server round trip.
        if (!ConnectionHelper.isInternetConnectionAvailablePing())
        {
            mParams[0] = NO_INTERNET_CONNECTION;
            return mParams;
        }

        ServerCommunicator serverComunicator = ServerCommunicator.getInstance();

        final GetAdventuresRequest adventureRequest = new GetAdventuresRequest();
        try
        {
            // sendRequest runs synchronously, so the response and status code can be read on the
            // next lines.
            serverComunicator.sendRequest(adventureRequest);
            GetAdventuresResponse adventureResponse = adventureRequest.getServerResponse();
            // Any code other than 200 counts as a server error, e.g. 503 gives {"server_error",
            // "503"}; the parsed response is then not used.
            if (adventureRequest.getHttpStatusCode() != HttpURLConnection.HTTP_OK)
            {
                String errorResponse = String.valueOf(adventureRequest.getHttpStatusCode());
                Log.i("test", "Server Error Response Async: " + adventureRequest.getHttpStatusCode());
                mParams[0] = SERVER_ERROR;
                mParams[1] = String.valueOf(errorResponse);
                return mParams;
            }

            // Written on the background thread and read in onPostExecute; AsyncTask makes this
            // handoff visible on the UI thread.
            mAdventures = adventureResponse.getAdventures();
            if (mAdventures != null && mAdventures.size() > 0)
            {
                mParams[0] = SUCCESS;
                return mParams;
            }
            return null;
        }
        catch (CommunicationException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String[] aStatus)
    {
        // No status when the list was empty or the request failed
        if (aStatus == null)
        {
            return;
        }

        // Slot 0 holds a single status, so at most one of these three branches fires per run.
        if (aStatus[0].equals(SUCCESS) && Helper.isNotEmpty(mAdventures))
        {
            mAdventureObserver.updateAdventure(mAdventures);
        }

        if (aStatus[0].equals(SERVER_ERROR))
        {
            // The observer receives the HTTP code as text, e.g. "503", not a readable message.
            mAdventureObserver.errorResponse(aStatus[1]);
        }

        if (aStatus[0].equals(NO_INTERNET_CONNECTION))
        {
            mAdventureObserver.noInternetConnection();
        }
    }

    /**
     *  Setter
     */
    public void setAdventureDownloadListener(IAdventureDownloadObserver aAdventureObserver)
    {
        // Must be called before execute, because onPostExecute calls the observer directly for
        // every non-null status.
        mAdventureObserver = aAdventureObserver;
    }

    /**
     *  Interface for the adventure Observer
     *
     */
    public interface IAdventureDownloadObserver
    {
        void updateAdventure(List<AdventureModel> aAdventureList);

        void errorResponse(String aErrorMessage);

        void noInternetConnection();
    }
}
