/*
 * Stores and queries map markers created by a user, keeping three integer flags per marker (saved,
 * changed, committed) that decide which sync list a marker appears in. createGeoMarker builds a
 * row through makeMarker and inserts it. The fetch methods select by user id plus flag
 * combinations, and updateMarker writes an edited model back. Query errors are caught here:
 * inserts and updates turn failures into 0, createGeoMarker into null, row lookups into null, and
 * list lookups into an empty list.
 */
package com.ralnetra.android.maptox.database;

import android.support.annotation.NonNull;

import com.dalvezo.orm.QueryBuilder;
import com.dalvezo.orm.QueryClause;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.dalvezo.orm.exceptions.DatabaseNotFoundException;
import com.dalvezo.orm.exceptions.ModelNotFoundException;
import com.ralnetra.android.maptox.models.GeoMarker;
import com.ralnetra.android.maptox.util.Helper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.util.ArrayList;
import java.util.List;

public class GeoMarkerDatabaseProcessor
    extends DatabaseProcessor {
    private static Object mLock = new Object();

    /**
     * Returns the built model when the insert reports a non-zero id and null otherwise; null also
     * covers any exception caught inside insertMarker. ColumnNotFoundException can still escape
     * from makeMarker.
     */
    public GeoMarker createGeoMarker(int userId, int actionId, double longitude, double latitude,
                                     String markerName, String description, String imagePath,
                                     String imageUrl, int areaId)
        throws ColumnNotFoundException, ModelNotFoundException, DatabaseNotFoundException {
        GeoMarker geoMarker = makeMarker(userId, actionId, longitude, latitude, markerName,
                                        description, imagePath, imageUrl, areaId);

        long markerId = insertMarker(geoMarker);
        if (0 == markerId) {
            geoMarker = null;
        }
        return geoMarker;
    }

    public List<GeoMarker> fetchMarkers(int userId) {
        QueryBuilder<GeoMarker> queryBuilder = getQueryBuilder();
        GeoMarker model = new GeoMarker();
        queryBuilder.setModel(model);
        queryBuilder.where(QueryClause.equal(GeoMarker.COLUMN_USER_ID, userId));
        return fetchList(queryBuilder);
    }

    /**
     * Looks up one marker by its auto id and returns null if the lookup throws.
     */
    public GeoMarker reload(long markerId) {
        QueryBuilder<GeoMarker> queryBuilder = getQueryBuilder();
        GeoMarker model = new GeoMarker();
        queryBuilder.setModel(model);
        queryBuilder.where(QueryClause.equal(GeoMarker.COLUMN_AUTO_ID, markerId));
        return fetchRow(queryBuilder);
    }

    /**
     * Selects the user's markers whose image is not yet saved (is_saved 0). With isCommited true
     * only committed markers qualify; with false the committed flag is not checked, so both states
     * are returned.
     */
    public List<GeoMarker> fetchMarkersForImageUpload(int userId, boolean isCommited) {
        QueryBuilder<GeoMarker> queryBuilder = getQueryBuilder();
        GeoMarker model = new GeoMarker();
        queryBuilder.setModel(model);
        queryBuilder.where(QueryClause.equal(GeoMarker.COLUMN_USER_ID, userId));
        queryBuilder.where(QueryClause.equal(GeoMarker.COLUMN_IS_SAVED, 0));
        if (isCommited) {
            queryBuilder.where(QueryClause.equal(GeoMarker.COLUMN_IS_COMMITTED, 1));
        }
        return fetchList(queryBuilder);
    }

    /**
     * Selects markers never committed (is_committed 0), which includes every freshly created
     * marker, since makeMarker writes 0.
     */
    public List<GeoMarker> fetchMarkersToBeCreated(int userId) {
        QueryBuilder<GeoMarker> queryBuilder = getQueryBuilder();
        GeoMarker model = new GeoMarker();
        queryBuilder.setModel(model);
        queryBuilder.where(QueryClause.equal(GeoMarker.COLUMN_USER_ID, userId));
        queryBuilder.where(QueryClause.equal(GeoMarker.COLUMN_IS_COMMITTED, 0));
        return fetchList(queryBuilder);
    }

    /**
     * Selects markers that need a server update: the user id plus saved, changed and committed
     * flags all set, and a non-zero server id.
     */
    public List<GeoMarker> fetchMarkersToBeUpdated(int userId) {
        QueryBuilder<GeoMarker> queryBuilder = getQueryBuilder();
        GeoMarker model = new GeoMarker();
        queryBuilder.setModel(model);
        queryBuilder.where(QueryClause.equal(GeoMarker.COLUMN_USER_ID, userId));
        queryBuilder.where(QueryClause.equal(GeoMarker.COLUMN_IS_SAVED, 1));
        queryBuilder.where(QueryClause.equal(GeoMarker.COLUMN_IS_CHANGED, 1));
        queryBuilder.where(QueryClause.equal(GeoMarker.COLUMN_IS_COMMITTED, 1));
        queryBuilder.where(QueryClause.notEqual(GeoMarker.COLUMN_SERVER_ID, 0));
        return fetchList(queryBuilder);
    }

    @NonNull
    private GeoMarker makeMarker(int userId, int actionId, double longitude, double latitude,
                                 String markerName, String description, String imagePath,
                                 String imageUrl, int areaId) throws ColumnNotFoundException {
        GeoMarker geoMarker;
        geoMarker = new GeoMarker();
        geoMarker.setValue(GeoMarker.COLUMN_USER_ID, userId);
        geoMarker.setValue(GeoMarker.COLUMN_ACTION_ID, actionId);
        geoMarker.setValue(GeoMarker.COLUMN_AREA_ID, areaId);

        geoMarker.setValue(GeoMarker.COLUMN_LONGITUDE, longitude);
        geoMarker.setValue(GeoMarker.COLUMN_LATITUDE, latitude);
        geoMarker.setValue(GeoMarker.COLUMN_NAME, markerName);
        geoMarker.setValue(GeoMarker.COLUMN_REMARK, description);
        geoMarker.setValue(GeoMarker.COLUMN_IMAGE_PATH, imagePath);
        geoMarker.setValue(GeoMarker.COLUMN_IMAGE_URL, imageUrl);

        // The marked time is wall-clock milliseconds since the epoch.
        long now = System.currentTimeMillis();
        geoMarker.setValue(GeoMarker.COLUMN_MARKED_TIME, now);
        // A local image that has no uploaded URL yet still has to be saved
        boolean isSaved = (Helper.isStringNullOrEmpty(imagePath) || !Helper.isStringNullOrEmpty(imageUrl));
        // Worked cases: no image path gives 1; a path with a URL gives 1; a path with a null or
        // empty URL gives 0, and a 0 puts the marker in fetchMarkersForImageUpload.
        geoMarker.setValue(GeoMarker.COLUMN_IS_SAVED, isSaved ? 1 : 0);
        // New markers start as changed and uncommitted, so they match fetchMarkersToBeCreated and
        // not fetchMarkersToBeUpdated.
        geoMarker.setValue(GeoMarker.COLUMN_IS_CHANGED, 1);
        geoMarker.setValue(GeoMarker.COLUMN_IS_COMMITTED, 0);
        return geoMarker;
    }

    private long insertMarker(GeoMarker geoMarker) {
        // 0 doubles as the failure value, and createGeoMarker checks for it.
        long markerId = 0;
        QueryBuilder<GeoMarker> qB = getQueryBuilder();
        try {
            markerId = qB.setModel(geoMarker).insert();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return markerId;
    }

    /**
     * Returns the builder's update() result, or 0 for a null marker or on any exception.
     */
    public long updateMarker(GeoMarker geoMarker) {
        long markerId = 0;
        if (null != geoMarker) {
            QueryBuilder<GeoMarker> qB = getQueryBuilder();
            try {
                markerId = qB.setModel(geoMarker).update();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return markerId;
    }

    private GeoMarker fetchRow(QueryBuilder<GeoMarker> queryBuilder) {
        GeoMarker geoMarker = null;
        try {
            geoMarker = queryBuilder.fetchRow();
        } catch (Exception e) {
            e.printStackTrace();
            MelonLog.i("createMarker", "No such marker");
        }
        return geoMarker;
    }

    /**
     * On any exception an empty list is returned, so callers of the public fetch methods never see
     * the query error.
     */
    private List<GeoMarker> fetchList(QueryBuilder<GeoMarker> queryBuilder) {
        List<GeoMarker> geoMarkers;
        try {
            geoMarkers = queryBuilder.fetchList();
        } catch (Exception e) {
            e.printStackTrace();
            geoMarkers = new ArrayList<>();
        }
        return geoMarkers;
    }
}
