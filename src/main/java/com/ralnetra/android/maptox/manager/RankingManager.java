/*
 * Fetches the ranking list for one area from the server on its own thread and passes it to the
 * listener given at construction. run() builds a GetAreaRankingRequest, sends it through the
 * shared ServerCommunicator, reads the response from the request object and reports its ranks. The
 * listener is called on this worker thread.
 */
package com.ralnetra.android.maptox.manager;

import com.ralnetra.android.maptox.interfaces.IDownloadRankingOnPostExecutor;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.Rank;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetAreaRankingRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetAreaRankingResponse;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.List;

public class RankingManager extends Thread{


    private int mAreaId;
    private IDownloadRankingOnPostExecutor mIDownloadRankingOnPostExecutor;

    public RankingManager(int areaId, IDownloadRankingOnPostExecutor downloadRankingOnPostExecutor) {
        this.mAreaId = areaId;
        this.mIDownloadRankingOnPostExecutor = downloadRankingOnPostExecutor;
    }

    @Override
    public void run() {
        ServerCommunicator serverComunicator = ServerCommunicator.getInstance();
        GetAreaRankingRequest rankingRequest = new GetAreaRankingRequest (mAreaId);
        
        try {
            serverComunicator.sendRequest(rankingRequest);

            GetAreaRankingResponse response = rankingRequest.getServerResponse();

            // A status other than 200 is only logged. The code still reads ranks from the response
            // and reports them as it would on success.
            if (rankingRequest.getHttpStatusCode() != 200) {
            	MelonLog.i("Rank", "RankingManager error " + rankingRequest.getHttpStatusCode());
            }
            
            
            List<Rank> ranks = response.getRanks();
           
            
            mIDownloadRankingOnPostExecutor.onRankingDownload(ranks);
            
        } catch (CommunicationException e) {
        	e.printStackTrace();
        	mIDownloadRankingOnPostExecutor.onRankingDownload(null);
        }
    }

}
