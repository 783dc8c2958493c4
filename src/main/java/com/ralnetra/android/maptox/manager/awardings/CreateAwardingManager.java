/*
 * Uploads a held list of Awarding records to the server one at a time, copies the server-assigned
 * fields back onto each accepted record and returns only the accepted ones. Each record becomes a
 * CreateAwardingRequest built from its stored coordinates, pin or quest id, area, tracker id and
 * collect time. That request is sent through the shared ServerCommunicator, and its response is
 * read back from the same request object. A failure on one record is printed and skipped, so the
 * remaining records still upload. If a handler was supplied, it receives message 1 once the upload
 * ends, however it ends.
 */
package com.ralnetra.android.maptox.manager.awardings;

import com.google.android.gms.maps.model.LatLng;
import com.ralnetra.android.maptox.core.services.BaseDownloadService;
import com.ralnetra.android.maptox.models.Awarding;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.CreateAwardingRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.CreateAwardingResponse;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.ArrayList;
import java.util.List;

public class CreateAwardingManager {

    private List<Awarding> mAwardings;
    private BaseDownloadService.MyHandler mHandler;

    /**
     * Without a handler, no completion message is sent after uploading.
     */
    public CreateAwardingManager(List<Awarding> awardings){
        mAwardings = awardings;
    }

    public CreateAwardingManager(List<Awarding> awardings, BaseDownloadService.MyHandler handler){
        mAwardings = awardings;
        mHandler = handler;
    }

    public List<Awarding> uploadAwardings() {
    	// Because useTrackerId is false, the 0 is ignored and each record's own stored tracker id
    	// is sent.
    	return uploadAwardings(0,false);
    }
    
    /**
     * When useTrackerId is true, trackerIdParam replaces every record's stored tracker id. Returns
     * null for a null or empty list; otherwise it returns the accepted records, which may be an
     * empty list.
     */
    public List<Awarding> uploadAwardings(long trackerIdParam, boolean useTrackerId) {
    	MelonLog.i("AWARDING", "CreateAwardingManager");
        try {
            if (mAwardings == null || mAwardings.isEmpty()) return null;

            List<Awarding> awardingsSuccessfullyUploaded = new ArrayList<>();

            // Get a singleton instance of the Server Communicator
            ServerCommunicator serverCommunicator = ServerCommunicator.getInstance();
            // For each Awarding
            for (Awarding awarding : mAwardings) {
                try {
                    LatLng claimLocation = new LatLng(awarding.getDouble("awarding_latitude"),
                            awarding.getDouble("awarding_longitude"));

                    int pinId = awarding.getInt("awarding_pin_id");
                    int questId = awarding.getInt("awarding_quest_id");

                    // A positive pin id makes this a pin award, otherwise the quest id is sent:
                    // pin 7 and quest 3 give object 7 with isPin true, while pin 0 and quest 3
                    // give object 3 with isPin false.
                    boolean isPin = (pinId > 0);
                    
                    int objectId = (isPin) ? pinId : questId;
                    
                    long trackerId = 0;
                    if(useTrackerId){
                    	trackerId = trackerIdParam;
                    }else{
                    	trackerId = awarding.getLong("awarding_tracker_id");
                    }

                    int areaId = awarding.getInt("awarding_area_id");

                    CreateAwardingRequest createAwardingRequest = new CreateAwardingRequest(
                            objectId,
                            isPin,
                            areaId,
                            trackerId,
                            awarding.getLong("awarding_collect_time"),
                            claimLocation);
                    serverCommunicator.sendRequest(createAwardingRequest);
                    // The response is taken from the request only after sendRequest returns, so it
                    // relies on that call having finished the exchange.
                    CreateAwardingResponse createAwardingResponse = createAwardingRequest.getServerResponse();

                    // Store the server's values on the awarding and pass it back to the upper layer.
                    if (createAwardingRequest.getHttpStatusCode() == 201 &&
                            createAwardingResponse != null) {
                        // Only status 201 with a non-null response counts as success; any other
                        // record is left unchanged and left out of the result.
                        awarding.setValue("awarding_server_id",
                                createAwardingResponse.getAwarding().getId());
                        awarding.setValue("awarding_tracker_id",
                                createAwardingResponse.getAwarding().getTrackerId());
                        
                        awarding.setValue("awarding_updated_at_time",
                                createAwardingResponse.getAwarding().getUpdatedAt());
                        awarding.setValue("awarding_created_at_time",
                                createAwardingResponse.getAwarding().getCreatedAt());
                        awarding.setValue("awarding_is_commited", 1);
                        awarding.setValue("awarding_season_id",
                                createAwardingResponse.getAwarding().getSeasonId());
                        // Add it to the list
                        awardingsSuccessfullyUploaded.add(awarding);
                    }
                } catch (Exception e) {
                    // Catching per record means a missing field or a failed request stops only
                    // this record, which is then not returned.
                    e.printStackTrace();
                }
            }
            return awardingsSuccessfullyUploaded;
        } finally {
            if (mHandler != null) {
                // Sits in finally, so the handler is notified even on the early null return or
                // when an exception escapes.
                mHandler.sendEmptyMessage(1);
            }
        }
    }
}
