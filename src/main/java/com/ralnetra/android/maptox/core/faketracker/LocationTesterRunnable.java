/*
 * Replays recorded or synthetic GPS points to a LocationListener on a background thread. run first
 * loads points into mGeoPoints, either from a GPS log JSON array or from a GeoJSON line file
 * depending on TestingConstants; createLocation turns each point into a Location. It then hands
 * the points to the listener one at a time, sleeping the tracker's minimal time gap between them.
 * This goes on until markAsStopped clears the volatile flag or, in log mode, the list ends. The
 * static string overload lets callers parse log JSON without a runnable.
 */
package com.ralnetra.android.maptox.core.faketracker;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lorvidor.android.corelibrary.tracker.configs.TrackerSharedPreferencesManager;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.configs.TestingConstants;
import com.ralnetra.android.maptox.manager.SharedPreferencesManager;
import com.ralnetra.android.maptox.models.TrackerPoint;
import com.ralnetra.android.maptox.servercommunication.dataobjects.response.objects.GetTrackerRecordsResponse;
import com.ralnetra.android.maptox.servercommunication.gson.models.SaveBoolean;
import com.ralnetra.android.maptox.servercommunication.gson.models.TrackerModel;
import com.ralnetra.android.maptox.util.FileUtils;
import com.ralnetra.android.maptox.util.MelonLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LocationTesterRunnable implements Runnable {


    //--------------------------------------------------------------------------------
    // Parameters
    //--------------------------------------------------------------------------------

    private volatile boolean mIsThreadRunning;
    /**
     * Held weakly so the replay does not keep the listener alive; once the listener is collected,
     * points are skipped but the loop and its sleeps continue.
     */
    private final WeakReference<LocationListener> mGPSLocationListener;
    /**
     * Filled by the readers on the replay thread before the loop starts; readGpsLogFormat replaces
     * the list, while readFakePolyline and readFakePolylineServerFormat append to it.
     */
    private List<Location> mGeoPoints = new ArrayList<Location>();


    //--------------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------------

    public LocationTesterRunnable(WeakReference<LocationListener> gpsLocationListener) {
        mGPSLocationListener = gpsLocationListener;
        // Starts true so the loop runs until markAsStopped is called; volatile makes that write
        // from another thread visible to the loop.
        mIsThreadRunning = true;

    }

    //--------------------------------------------------------------------------------
    // Getters / Setters
    //--------------------------------------------------------------------------------

    /**
     * Feeds the fake points to the listener, waiting the tracker's minimal time gap between them.
     */
    @Override
    public void run() {

        // Polyline tests
        try {
            // Any exception while loading, such as malformed JSON, is printed, and whatever points
            // were added by then are kept, often none.
            readFakePolyline();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With nothing to replay the thread ends without touching the listener.
        if (mGeoPoints == null || mGeoPoints.isEmpty()) {
            return;
        }

        for (int i = 0; i < mGeoPoints.size(); i++) {
            Location location = mGeoPoints.get(i);


            // Check whenever user stops app.
            if (!mIsThreadRunning) {
                break;
            }

            // For file format test to start from beginning
            if (!TestingConstants.READ_GPS_FILE_LOG_FORMAT) {
                // In polyline mode the replay never ends by itself. Resetting to -1 on the last
                // index, followed by the loop's i++, plays 3 points as 0,1,2,0,1,2,... and repeats
                // a single point.
                if (i >= mGeoPoints.size() - 1) {
                    i = -1;
                }
            }

            LocationListener gpsLocationListener = mGPSLocationListener.get();

            if (gpsLocationListener != null) {
                gpsLocationListener.onLocationChanged(location);
            }

            // Read on every iteration, so a changed minimal gap takes effect from the next point.
            TrackerSharedPreferencesManager trackerSharedPreferencesManager = new TrackerSharedPreferencesManager(MapsToSnowApplication.getAppContext());

            try {
                // An interrupt only cuts this wait short; the loop carries on with the next point.
                Thread.sleep(trackerSharedPreferencesManager.getMinTimeGap());
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Set flag {mIsThreadRunning} as false. In case if on application closing
     * this method should run.
     */
    public void markAsStopped() {
        mIsThreadRunning = false;
    }

    /**
     * Builds a GPS-provider Location. Accuracy is set only when hasAccuracy is true; otherwise
     * Location.hasAccuracy stays false. Every point also carries an extras entry "test" set to
     * "1".
     */
    private static Location createLocation(boolean hasAccuracy, float accuracy,
                                           long time, float speed, double latitude, double longitude, double altitude, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);

        if (hasAccuracy) {
            location.setAccuracy(accuracy);
        }

        location.setLatitude(latitude);
        location.setSpeed(speed);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setTime(time);
        location.setBearing(bearing);

        Bundle bundle = new Bundle();
        bundle.putString("test", "1");
        location.setExtras(bundle);

        return location;
    }

    /**
     * Read points from standard response format
     *
     * @return the parsed response
     */
    private GetTrackerRecordsResponse readFakePolylineServerFormat() {

        // A root object is parsed straight into the response and adds no points; a root array is
        // read as TrackerModel lists, and their points also become Locations in mGeoPoints.
        Gson gson = new Gson();
        GetTrackerRecordsResponse resp = new GetTrackerRecordsResponse();
        try {

            JsonParser parser = new JsonParser();

            BufferedReader bufferedReader = getFakeTrackerFileBufferedReader();
            JsonElement mJson = parser.parse(bufferedReader);

            if (mJson.isJsonObject()) {
                resp = gson.fromJson(mJson, GetTrackerRecordsResponse.class);
            } else {

                if (mJson.isJsonArray()) {

                    // Array entries need the SaveBoolean deserializer registered, so a separate
                    // Gson is built for this case.
                    gson = new GsonBuilder()
                            .registerTypeAdapter(SaveBoolean.class, new SaveBoolean.MyCustomDeserializer())
                            .create();

                    Type listType = new TypeToken<List<TrackerModel>>() {
                    }.getType();
                    List<TrackerModel> trackerModels = gson.fromJson(mJson, listType);
                    resp.setTrackerList(trackerModels);

                    // set time stamps as 1000 for points as on server
                    int i = 0;
                    long startTime = System.currentTimeMillis();
                    for (TrackerModel trackerModel : trackerModels) {

                        for (TrackerPoint trackerModelPoint : trackerModel.getPoints()) {
                            int timeWindow = 1000;
                            // Times ignore the source data. The first point gets the current time
                            // and each later one, across all models, gets 1000 ms more, so three
                            // points get start, start+1000 and start+2000.
                            long time = startTime + i;
                            i = i + timeWindow;

                            double longitude = trackerModelPoint.getDouble("tracker_point_longitude");
                            double latitude = trackerModelPoint.getDouble("tracker_point_latitude");
                            double altitude = trackerModelPoint.getDouble("tracker_point_altitude");

                            // A fixed accuracy of 30, speed of 30 and bearing of 0 are given to
                            // every such point.
                            Location location = createLocation(true, 30, time, 30, latitude,
                                    longitude, altitude, 0);
                            mGeoPoints.add(location);
                        }
                    }
                }

            }

        } catch (Exception mE) {
            // Failures are printed and the response built so far is returned, possibly empty.
            mE.printStackTrace();
        }

        return resp;
    }


    /**
     * This method has simation of GpsLogFormat
     *
     * @param stringJson - string source, can be from file/assets/post
     */
    public static List<Location> readGpsLogFormat(String stringJson) {
        // Wraps the string in a reader and delegates to the private overload, which returns an
        // empty list when the text is not a JSON array.
        StringReader sr = new StringReader(stringJson);
        BufferedReader bufferedReader = new BufferedReader(sr);
        List<Location> geoPoints = new ArrayList<>();

        return readGpsLogFormat(bufferedReader);
    }

    private void readGpsLogFormat() {

        mGeoPoints = new ArrayList<>();
        BufferedReader bufferedReader = null;

        // The source is an asset whose name comes from SharedPreferencesManager, or otherwise the
        // fixed fake tracker file.
        if (TestingConstants.TRACKER_READ_JSON_FROM_FILE) {

            MelonLog.i("faketracker", "getEntityReader TRACKER_READ_JSON_FROM_FILE");

            SharedPreferencesManager sharedPreferences = new SharedPreferencesManager();
            bufferedReader = FileUtils.getAssetsFileBufferedReader(sharedPreferences.getFakeTrackerAccetsFileName());
        } else {
            bufferedReader = getFakeTrackerFileBufferedReader();
        }

        // The reader is closed even if parsing throws; closeQuietly also accepts a null reader.
        try {
            mGeoPoints = readGpsLogFormat(bufferedReader);
        } finally {
            closeQuietly(bufferedReader);
        }
    }

    private BufferedReader getFakeTrackerFileBufferedReader() {
        // All three readers share this reader, so every mode except the asset case reads this one
        // path.
        return FileUtils.getFileBufferedReader("/Pictures/fake_tracker_file_snow.txt");
    }

    /**
     * Close errors are printed rather than thrown so they cannot mask a parse result or exception.
     */
    private static void closeQuietly(BufferedReader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static List<Location> readGpsLogFormat(BufferedReader bufferedReader) {

        List<Location> locations = new ArrayList<>();
        Gson gson = new Gson();

        MelonLog.i("fake", "readGpsLogFormat ");

        try {

            JsonParser parser = new JsonParser();

            JsonElement mJson = parser.parse(bufferedReader);

            // Only a root array is read; any other JSON yields an empty list, and a failure part
            // way through keeps the points added before it.
            if (mJson.isJsonArray()) {

                gson = new Gson();

                Type listType = new TypeToken<List<GpsLogFileFormat>>() {
                }.getType();
                List<GpsLogFileFormat> trackerModels;
                trackerModels = gson.fromJson(mJson, listType);

                for (GpsLogFileFormat trackerModelPoint : trackerModels) {
                    float accuracy = trackerModelPoint.getAccuracy();
                    // For example, an entry with accuracy 12.5 gets it set, while one with 0
                    // leaves the Location without accuracy.
                    boolean hasAccuracy = accuracy > 0;

                    long time = trackerModelPoint.getTimestamp();
                    double longitude = trackerModelPoint.getLongitude();
                    double latitude = trackerModelPoint.getLatitude();
                    double altitude = trackerModelPoint.getAltitude();
                    float speed = trackerModelPoint.getSpeed();
                    float bearing = trackerModelPoint.getBearing();

                    Location location = createLocation(hasAccuracy, accuracy, time, speed,
                            latitude, longitude, altitude, bearing);
                    locations.add(location);
                }
            }

        } catch (Exception mE) {
            mE.printStackTrace();
        }

        return locations;
    }

    /**
     * Simulation of point when have significant accuracy
     */
    private void readFakePolyline() {

        MelonLog.i("faketracker", "readFakePolyline");

        // Log mode takes a separate path, and this GeoJSON parsing is skipped.
        if (TestingConstants.READ_GPS_FILE_LOG_FORMAT) {
            readGpsLogFormat();
            return;
        }

        Gson gson = new Gson();
        FakeTrackerGeoJson parsedFakeTrackerGeoJson = new FakeTrackerGeoJson();
        JsonParser trackerJsonParser = new JsonParser();
        BufferedReader bufferedReader = getFakeTrackerFileBufferedReader();

        // A null reader ends loading with no points.
        if (bufferedReader == null) {
            return;
        }

        JsonElement jsonElement;
        try {
            // A parse error propagates to run after the reader is closed.
            jsonElement = trackerJsonParser.parse(bufferedReader);
        } finally {
            closeQuietly(bufferedReader);
        }
        // A non-object root leaves the empty FakeTrackerGeoJson, whose null feature list ends
        // loading below.
        if (jsonElement.isJsonObject()) {
            parsedFakeTrackerGeoJson = gson.fromJson(jsonElement, FakeTrackerGeoJson.class);
        }

        if (parsedFakeTrackerGeoJson == null) {
            return;
        }

        List<FakeTrackerPolyline> fakePolylines = parsedFakeTrackerGeoJson.getPolylines();

        if (fakePolylines == null || fakePolylines.isEmpty()) {
            return;
        }

        for (FakeTrackerPolyline polyline : fakePolylines) {
            List<List<Double>> pointList = polyline.getGeometryPolyline().getCoordinates();
            List<Double> altitudeList = polyline.getProperties().getAltitudes();
            List<Double> timeList = polyline.getProperties().getTimestamps();

            // The index-based reads below depend on all three lists having the same size; a
            // feature that breaks this is logged and skipped while the others are still read.
            if (pointList == null || altitudeList == null || timeList == null
                    || pointList.size() != altitudeList.size() || altitudeList.size() != timeList.size()) {
                MelonLog.e("FakeTracker", "Data size problem");
                continue;

            } else {

                MelonLog.i("TrackerPoints", "fake tracker " + pointList.size());

                // Starts at -1 so the increment at the top of each pass gives 0 for the first
                // altitude.
                int i = -1;
                double latitude;
                double longitude;
                double altitude;
                long time;
                float speed;

                for (double altitudeInside : altitudeList) {
                    i++;
                    List<Double> position = pointList.get(i);
                    // GeoJSON positions put longitude first, so index 1 is latitude and index 0 is
                    // longitude.
                    latitude = position.get(1);
                    longitude = position.get(0);
                    time = timeList.get(i).longValue();
                    // The first point of each feature keeps speed 0 because there is no previous
                    // point to measure from.
                    speed = 0.0f;

                    if (i != 0) {
                        float[] results = new float[1];
                        // Speed is the distance divided by the timestamp difference, which is in
                        // milliseconds. For example, 100 m between timestamps 3037 apart gives
                        // 32.9 m/s.
                        Location.distanceBetween(pointList.get(i - 1).get(1), pointList.get(i - 1).get(0), latitude, longitude, results);
                        float timeWindow = (float) (time - timeList.get(i - 1));
                        // Equal timestamps would divide by zero, so speed stays 0 for them.
                        if (timeWindow != 0) {
                            speed = results[0] / (timeWindow / 1000);
                        }
                    }

                    altitude = altitudeList.get(i);
                    // Every GeoJSON point gets a fixed accuracy of 10 and a bearing of 0.
                    Location location = createLocation(true, 10, time, speed, latitude,
                            longitude, altitude, 0);
                    mGeoPoints.add(location);
                }

            }


        }


    }


}
