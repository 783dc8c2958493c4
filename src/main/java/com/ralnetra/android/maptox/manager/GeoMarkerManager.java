/*
 * Sends geo markers to the server and applies the results on the main thread. Each marker gets its
 * own worker thread, which sends the request and then posts a runnable to the main-looper handler.
 * That runnable reads the HTTP status. Updates answered with 204 mark the marker committed.
 * Creations answered with 201 store the server id and start the S3 upload.
 */
package com.ralnetra.android.maptox.manager;

import android.os.Handler;
import android.os.Looper;

import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.models.GeoMarker;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.post.CreateAdventureMarkerRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.put.UpdateAdventureMarkerRequest;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.CreateGeoMarkerResponse;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.net.HttpURLConnection;
import java.util.List;

public class GeoMarkerManager {
    private int mFailCount;
    /**
     * Bound to the main looper, so every change to a marker after a response runs on the UI
     * thread, not on the worker.
     */
    private Handler mHandler;

    public GeoMarkerManager() {
        mFailCount = 0;
        mHandler = new Handler(Looper.getMainLooper());
    }
    
    public void updateGeoMarkers(final List<GeoMarker> activityGeoMarkers) {
        // A null or empty list does nothing. Otherwise one unbounded thread is started per marker,
        // and the log below fires right after each start, not when the request finishes.
        if (!Helper.isNullOrEmpty(activityGeoMarkers)) {
            ServerCommunicator communicator = ServerCommunicator.getInstance();
            for (final GeoMarker marker : activityGeoMarkers) {
                final UpdateAdventureMarkerRequest request = new UpdateAdventureMarkerRequest(marker);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            communicator.sendRequest(request);
                            mHandler.post(new Runnable() {
                                public void run() {
                                    request.getServerResponse();
                                    int status = request.getHttpStatusCode();
                                    // Only 204 commits the marker. Any other status, and any
                                    // exception from sendRequest, leaves the marker unchanged.
                                    if (status == HttpURLConnection.HTTP_NO_CONTENT) {
										try {
											marker.setMarkerCommitted();
										} catch (ColumnNotFoundException e) {
											e.printStackTrace();
										}
									}
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
                MelonLog.i("updateMarker", "request Created");
            }

        }
    }
    
    public void createGeoMarker(final GeoMarker activityGeoMarker) {
        MelonLog.i("createMarker", "before getting the server communicate");
        final ServerCommunicator communicator = ServerCommunicator.getInstance();
        MelonLog.i("createMarker", "before creating request");
        // Coordinates become WKT from longitude first, then latitude.
        final CreateAdventureMarkerRequest request = new CreateAdventureMarkerRequest(activityGeoMarker.imageUrl(),Helper.getCoordinateWKT(activityGeoMarker.longitude(),activityGeoMarker.latitude() )
                    , activityGeoMarker.name(), activityGeoMarker.markedAt(), activityGeoMarker.actionId());
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Gives the worker a looper before the request is sent. loop() is never
                        // called here, so the thread still ends once run returns.
                        Looper.prepare();
                        communicator.sendRequest(request);
                        final CreateGeoMarkerResponse serverResponse = request.getServerResponse();
                        mHandler.post(new Runnable() {
                            public void run() {
                                try {
                                    int status = request.getHttpStatusCode();
                                    // Only 201 stores the returned server id and triggers
                                    // SynchronizationManager.uploadMarkersToS3Bucket. Other
                                    // statuses leave the marker without a server id.
                                    if (status == HttpURLConnection.HTTP_CREATED) {
                                        long serverId = serverResponse.getGeoMarker().getServerId();
                                        activityGeoMarker.setColumnServerId(serverId);
                                        SynchronizationManager.uploadMarkersToS3Bucket();
                                    }
                                } catch (ColumnNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
    }
    
    public void createGeoMarkers(List<GeoMarker> activityGeoMarkers) {
        if (!Helper.isNullOrEmpty(activityGeoMarkers)) {
            for (GeoMarker activityGeoMarker : activityGeoMarkers) {
                createGeoMarker(activityGeoMarker);
            }
            // This runs as soon as all creation threads have started, so the requests may still be
            // in flight when it logs.
            MelonLog.i("createMarker", String.format("%d marker creations failed", mFailCount));
        }
    }
}
