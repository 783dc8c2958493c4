/*
 * Loads resort areas from a JSON array and writes them into the SQLite tables area_box,
 * area_polygons, branded_info and area_localized_strings. downloadAreas first fills an empty
 * area_box table from the request's offline JSON reader, then fetches from the server, either in
 * full or only the areas changed since the newest stored update. Each top-level area and its
 * nested children form one tree, written inside its own transaction. The tree is walked
 * breadth-first, and the root is written last. The instance maps hold per-tree state that children
 * read from their parents, and they are cleared at the start of each tree. insertAreas assigns the
 * database handle, so it must run before any other write method here.
 */
package com.ralnetra.android.maptox.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.ralnetra.android.maptox.MapsToSnowApplication;
import com.ralnetra.android.maptox.database.AreasDatabaseProcessor;
import com.ralnetra.android.maptox.database.MapToSnowConnector;
import com.ralnetra.android.maptox.models.AreaBox;
import com.ralnetra.android.maptox.pojos.TrackingAreaStatus;
import com.ralnetra.android.maptox.servercommunication.ServerCommunicator;
import com.ralnetra.android.maptox.servercommunication.dataobjects.request.objects.get.GetAreasRequest;
import com.ralnetra.android.maptox.servercommunication.exception.CommunicationException;
import com.ralnetra.android.maptox.servercommunication.gson.models.CoordinatesPoint;
import com.ralnetra.android.maptox.servercommunication.gson.models.CoordinatesPolygon;
import com.ralnetra.android.maptox.servercommunication.gson.models.ResortAreaModel;
import com.ralnetra.android.maptox.servercommunication.gson.models.TranslationStrings;
import com.ralnetra.android.maptox.util.BroadcastHelper;
import com.ralnetra.android.maptox.util.DateHelper;
import com.ralnetra.android.maptox.util.MelonLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DownloadAreasManager {
    /**
     * Built once in the static block below; its four placeholders are bound in order (point index,
     * latitude, longitude, owning area box id) by insertOrUpdateResortAreaPolygon.
     */
    private static String insertPolygonSql;
    /**
     * Assigned only by insertAreas; emptyAreasDatabase and every insert helper use it, so
     * insertAreas must have run first.
     */
    private SQLiteDatabase sQLiteDatabase;
    /**
     * Per tree, maps an area id to the session record id stored for it, so a delegating child can
     * copy its parent's value.
     */
    private Map<Integer, Integer> mAreaIdSessionTrackerIdMap = new HashMap();
    /**
     * Per tree, maps an area id to the should-track flag stored for it, read by delegating
     * children.
     */
    private Map<Integer, Integer> mAreaIdSessionShouldTrackMap = new HashMap();
    /**
     * Every area of the tree being written, keyed by id, so branded info and localized strings can
     * fall back to the parent's values.
     */
    private Map<Integer, ResortAreaModel> mAresMap = new HashMap();
    AreasDatabaseProcessor mAdbProcessor = new AreasDatabaseProcessor();
    /**
     * Set while building content values when a layer-1 area has at least one visible child; reset
     * by insertArea for each tree.
     */
    private boolean mIsRootAreaRegion;
    /**
     * While true, downloadAreas does nothing and returns true.
     */
    private Boolean mCurrentlyDownloading = Boolean.valueOf(false);
    /**
     * Cleared at the start of insertAreas and set when an exception escapes it, because
     * insertAreas itself returns nothing.
     */
    private boolean mInsertFailed;

    static {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("insert into ");
        stringBuilder.append("area_polygons");
        stringBuilder.append("(");
        stringBuilder.append("area_polygon_index");
        stringBuilder.append(",");
        stringBuilder.append("area_polygon_latitude");
        stringBuilder.append(",");
        stringBuilder.append("area_polygon_longitude");
        stringBuilder.append(",");
        stringBuilder.append("area_polygon_area_box_id");
        stringBuilder.append(") values (?, ?, ?, ?);");
        insertPolygonSql = stringBuilder.toString();
    }

    /**
     * Returns null when no area box is stored yet, which makes the request download the full set;
     * otherwise "since" is the stored update time divided by 1000, e.g. 1700000000123 becomes
     * "1700000000".
     */
    private Map<String, String> deltaSyncParamsForAreas() {
        AreaBox lastUpdatedAreaBox = new AreasDatabaseProcessor().getLastUpdatedAreaBox();
        if (lastUpdatedAreaBox == null) {
            return null;
        }
        Map<String, String> params = new HashMap();
        params.put("since", String.valueOf(lastUpdatedAreaBox.getUpdatedAt() / 1000));
        return params;
    }

    /**
     * Local saved areas are inserted before the server call, and only when the area table is
     * empty; the result is that of the server step, or true when a download is already running.
     */
    public boolean downloadAreas(Boolean onlyDelta) {
        boolean value = true;
        if (!this.mCurrentlyDownloading.booleanValue()) {
            this.mCurrentlyDownloading = Boolean.valueOf(true);
            readAndInsertAreasFromSavedJsonAtStart();
            value = downloadAndInsertAreasFromServer(onlyDelta);
            this.mCurrentlyDownloading = Boolean.valueOf(false);
        }
        return value;
    }

    /**
     * With onlyDelta false the params stay null and the full area list is requested; the result is
     * true only after a 200 response and an insert that did not fail.
     */
    private boolean downloadAndInsertAreasFromServer(Boolean onlyDelta) {
        boolean value = false;
        Map<String, String> params = null;
        if (onlyDelta.booleanValue()) {
            params = deltaSyncParamsForAreas();
        }
        GetAreasRequest resortsRequest = new GetAreasRequest(params);
        ServerCommunicator serverComunicator;
        try {
            serverComunicator = ServerCommunicator.getInstance();
            serverComunicator.sendRequest(resortsRequest);
            if (resortsRequest.getHttpStatusCode() != 200) {
                MelonLog.e("DownloadArea", "Resorts Download Manager error response: " + resortsRequest.getHttpStatusCode());
                SessionManager.setCurrentResortState(ResortLockEnum.RESORT_ERROR);
            } else {
                MelonLog.i("DownloadArea", "Areas downloaded");
                insertAreas(resortsRequest, Boolean.valueOf(false));
                // insertAreas swallows its exceptions, so this flag is the only sign that the
                // insert failed.
                if (this.mInsertFailed) {
                    SessionManager.setCurrentResortState(ResortLockEnum.RESORT_ERROR);
                    return false;
                }
                MelonLog.i("DownloadArea", "Areas inserted");
                // Listeners are told to refresh, and quests are downloaded, only after the areas
                // are stored.
                BroadcastHelper.sendLocalBroadcst(MapsToSnowApplication.getAppContext(), "event_areas_resfresh", null);
                SessionManager.setCurrentResortState(ResortLockEnum.RESORT_DONE);
                new DownloadQuestsManager().downloadQuests();
                value = true;
            }
        } catch (CommunicationException e) {
            SessionManager.setCurrentResortState(ResortLockEnum.RESORT_ERROR);
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Skipped whenever area_box holds any row; the resort state is set to done even when this
     * insert failed.
     */
    public void readAndInsertAreasFromSavedJsonAtStart() {
        if (!hasAreas()) {
            GetAreasRequest request = new GetAreasRequest((Map) null);
            insertAreas(request, Boolean.valueOf(true));
            SessionManager.setCurrentResortState(ResortLockEnum.RESORT_DONE);
        }
    }

    /**
     * Removes every row from the four area tables; it needs the handle that insertAreas assigns.
     */
    public void emptyAreasDatabase() {
        this.sQLiteDatabase.delete("area_box", null, null);
        this.sQLiteDatabase.delete("area_polygons", null, null);
        this.sQLiteDatabase.delete("branded_info", null, null);
        this.sQLiteDatabase.delete("area_localized_strings", null, null);
    }

    /**
     * Inserts all areas read from the JSON of the given request and afterwards
     * adds an area box with id -1 if it does not exist yet.
     *
     * @param areaRequest The request that holds the areas to insert.
     * @param offline     Passed on to the request when obtaining the JSON reader.
     */
    public void insertAreas(GetAreasRequest areaRequest, Boolean offline) {
        this.sQLiteDatabase = MapToSnowConnector.instance().getWritableDatabase();
        this.mInsertFailed = false;
        try {
            insertAreasFromJson(areaRequest.getAreaJsonReader(offline));

            // With a null area and a root id of -1, the content values hold only area_box_id = -1;
            // the existence check keeps repeated runs from inserting a second such row.
            ContentValues contentValue = getAreaBoxContentValue(null, -1, -1);
            if (this.mAdbProcessor.getAreaBoxIdWithoutJoinModels(-1) == null) {
                this.sQLiteDatabase.insert("area_box", null, contentValue);
            }
        } catch (Exception ex) {
            this.mInsertFailed = true;
            ex.printStackTrace();
        }
    }

    /**
     * Streams the array one element at a time, so only one top-level area is deserialized at once.
     * A failing area rolls back only its own transaction and the loop continues. The counter is
     * raised in finally, so the logged total includes failed areas.
     */
    private void insertAreasFromJson(JsonReader jsonReader) throws IOException {
        Gson gson2 = new Gson();
        // The custom deserializer is needed to map the tracking field into TrackingAreaStatus
        // values.
        Gson gson = new GsonBuilder().registerTypeAdapter(TrackingAreaStatus.class, new TrackingAreaStatus.MyCustomDeserializer()).create();
        try {
            jsonReader.beginArray();
            int i = 0;
            while (jsonReader.hasNext()) {
                // A parse error here happens outside any transaction and ends the whole loop; it
                // reaches insertAreas, which sets mInsertFailed.
                ResortAreaModel resortAreaModel = (ResortAreaModel) gson.fromJson(jsonReader, ResortAreaModel.class);
                this.sQLiteDatabase.beginTransaction();
                try {
                    insertArea(resortAreaModel);
                    // Reached only if insertArea returned normally; otherwise endTransaction rolls
                    // back everything written for this tree.
                    this.sQLiteDatabase.setTransactionSuccessful();
                } catch (Exception e) {
                    MelonLog.i("DeltaSync", e.getMessage());
                } finally {
                    this.sQLiteDatabase.endTransaction();
                    i++;
                }
            }
            MelonLog.i("DeltaSync", "Inserted: " + String.valueOf(i) + " areas (children not included)");
            jsonReader.endArray();
        } finally {
            // The reader is closed even when parsing or inserting throws.
            jsonReader.close();
        }
    }

    /**
     * Breadth-first walk with two parallel queues that stay aligned, because each queued child
     * gets exactly one layer entry. Parents are handled before their children, so the tracking
     * maps already hold a parent's values when a child reads them. The root is written last,
     * because the region flag is only known after all layer-1 areas are seen. Example: root R with
     * children A and B, and A with child C: content values are built for R, A, B and C in that
     * order, then R is written.
     */
    public void insertArea(ResortAreaModel resortArea) {
        this.mIsRootAreaRegion = false;
        int layer = 0;
        // Ids from the previous tree must not leak into this tree's inheritance lookups.
        this.mAreaIdSessionTrackerIdMap.clear();
        this.mAreaIdSessionShouldTrackMap.clear();
        this.mAresMap.clear();
        List<ResortAreaModel> allAreasQueue = new LinkedList();
        List<Integer> layerQueue = new LinkedList();
        allAreasQueue.add(resortArea);
        layerQueue.add(Integer.valueOf(layer));
        ResortAreaModel rootArea = null;
        ContentValues rootContentValues = null;
        while (!allAreasQueue.isEmpty()) {
            ResortAreaModel area = (ResortAreaModel) allAreasQueue.get(0);
            layer = ((Integer) layerQueue.remove(0)).intValue();
            this.mAresMap.put(Integer.valueOf(area.getAreaId()), area);
            // Every node gets the top-level area's id as its resort area id, whatever its depth.
            ContentValues contentValues = getAreaBoxContentValue(area, layer, resortArea.getAreaId());
            if (layer == 0) {
                rootArea = area;
                rootContentValues = contentValues;
            } else {
                insertOrUpdateArea(area, contentValues);
            }
            allAreasQueue.remove(0);
            if (!(area.getChildAreas() == null || area.getChildAreas().isEmpty())) {
                // Each child sits one layer below the area it came from.
                for (int i = 0; i < area.getChildAreas().size(); i++) {
                    layerQueue.add(Integer.valueOf(layer + 1));
                }
                allAreasQueue.addAll(area.getChildAreas());
            }
        }
        // rootContentValues is set on the first pass, since the first dequeued entry is always
        // layer 0.
        if (this.mIsRootAreaRegion) {
            rootContentValues.put("area_box_is_region", Integer.valueOf(1));
        }
        insertOrUpdateArea(rootArea, rootContentValues);
    }

    private Boolean doesAreaAlreadyExist(ResortAreaModel resortAreaModel) {
        return Boolean.valueOf(this.mAdbProcessor.getAreaBoxById(resortAreaModel.getAreaId()) != null);
    }

    /**
     * Writes the area box, then its polygon, then its branded info, whose row id links the
     * localized strings. Any exception is only logged, so the surrounding transaction in
     * insertAreasFromJson is still marked successful with whatever was written.
     */
    private void insertOrUpdateArea(ResortAreaModel resortAreaModel, ContentValues contentValues) {
        try {
            Boolean doesAreaExist = doesAreaAlreadyExist(resortAreaModel);
            if (doesAreaExist.booleanValue()) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("area_box_id = ");
                stringBuilder.append(resortAreaModel.getAreaId());
                this.sQLiteDatabase.update("area_box", contentValues, stringBuilder.toString(), null);
            } else {
                this.sQLiteDatabase.insert("area_box", null, contentValues);
            }
            insertOrUpdateResortAreaPolygon(resortAreaModel, this.sQLiteDatabase);
            long brandedInfoID = insertOrUpdateResortAreaBrandedInfo(resortAreaModel, this.sQLiteDatabase, doesAreaExist);
            insertOrUpdateResortAreaLoacalizedStrings(resortAreaModel, brandedInfoID, this.sQLiteDatabase, doesAreaExist);
        } catch (Exception e) {
            MelonLog.i("DeltaSync", e.getMessage());
        }
    }

    /**
     * Three cases: a null area with root id -1 gives only area_box_id = -1; a null area with any
     * other root id gives empty values; otherwise it gives a full row. It also records this area's
     * tracking values in the two maps, which its children read later.
     */
    private ContentValues getAreaBoxContentValue(ResortAreaModel area, int layer, int rootAreaId) {
        ContentValues contentValue = new ContentValues();
        if (area == null) {
            if (rootAreaId == -1) {
                contentValue.put("area_box_id", Integer.valueOf(rootAreaId));
            }
        } else {
            contentValue.put("area_box_id", Integer.valueOf(area.getAreaId()));
            CoordinatesPoint center = area.getCenter();
            if (center != null) {
                contentValue.put("area_box_center_latitude", Double.valueOf(center.getLatitude()));
                contentValue.put("area_box_center_longituder", Double.valueOf(center.getLongitude()));
            }
            // Delegating areas inherit the tracking settings of their parent
            int sessionShouldTrack = 1;
            if (area.getTracking() != TrackingAreaStatus.DELIGATE) {
                sessionShouldTrack = TrackingAreaStatus.getTrackingStatusForDatabase(area.getTracking());
            } else if (this.mAreaIdSessionShouldTrackMap.containsKey(Integer.valueOf(area.getParentAreaId()))) {
                sessionShouldTrack = ((Integer) this.mAreaIdSessionShouldTrackMap.get(Integer.valueOf(area.getParentAreaId()))).intValue();
            }
            contentValue.put("area_box_should_track", Integer.valueOf(sessionShouldTrack));
            this.mAreaIdSessionShouldTrackMap.put(Integer.valueOf(area.getAreaId()), Integer.valueOf(sessionShouldTrack));
            // Delegation chains resolve to the first non-delegating ancestor. Example: R (id 10,
            // not delegating) gets 10, its delegating child A (id 11) gets 10, and A's delegating
            // child C (id 12) also gets 10, because A's map entry already holds 10.
            int id = area.getAreaId();
            if (TrackingAreaStatus.DELIGATE == area.getTracking() && this.mAreaIdSessionTrackerIdMap.containsKey(Integer.valueOf(area.getParentAreaId()))) {
                id = ((Integer) this.mAreaIdSessionTrackerIdMap.get(Integer.valueOf(area.getParentAreaId()))).intValue();
            }
            contentValue.put("area_box_session_record_id", Integer.valueOf(id));
            this.mAreaIdSessionTrackerIdMap.put(Integer.valueOf(area.getAreaId()), Integer.valueOf(id));
            // Both timestamps are parsed with this UTC pattern into epoch values;
            // deltaSyncParamsForAreas later divides the stored update time by 1000.
            contentValue.put("area_box_created_at", Long.valueOf(DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", area.getCreatedAt())));
            contentValue.put("area_box_updated_at", Long.valueOf(DateHelper.convertStringDateToEpoch("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", area.getUpdatedAt())));
            contentValue.put("area_box_resort_area_id", Integer.valueOf(rootAreaId));
            contentValue.put("area_box_layer", Integer.valueOf(layer));
            contentValue.put("area_box_visible", Boolean.valueOf(area.isVisible()));
            List<ResortAreaModel> childAreas = area.getChildAreas();
            // Only layer-1 areas can mark the root as a region, and one visible child is enough;
            // the early return is safe because every column is already set.
            if (!(childAreas == null || childAreas.isEmpty() || layer != 1)) {
                Iterator it = childAreas.iterator();
                while (it.hasNext()) {
                    if (((ResortAreaModel) it.next()).isVisible()) {
                        this.mIsRootAreaRegion = true;
                        return contentValue;
                    }
                }
            }
        }
        return contentValue;
    }

    /**
     * Old points of this area are deleted before inserting, so an update replaces the outline
     * instead of appending to it. When the outline or its point list is null, stored points are
     * left untouched. The statement is compiled per call and closed in finally.
     */
    private void insertOrUpdateResortAreaPolygon(ResortAreaModel resortArea, SQLiteDatabase sqLiteDatabase) {
        CoordinatesPolygon coordinatesPolygon = resortArea.getPolygonOutline();
        if (coordinatesPolygon != null) {
            List<List<Double>> polygon = coordinatesPolygon.getPolygon();
            if (polygon != null) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("area_polygon_area_box_id = ");
                stringBuilder.append(resortArea.getAreaId());
                sqLiteDatabase.delete("area_polygons", stringBuilder.toString(), null);
                SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement(insertPolygonSql);
                int index = 0;
                int areaId = resortArea.getAreaId();
                try {
                    for (List<Double> coordinatesPoint : polygon) {
                        double latitude = CoordinatesPoint.getLatitude(coordinatesPoint);
                        double longitude = CoordinatesPoint.getLongitude(coordinatesPoint);
                        // Points with a latitude or longitude of exactly 0.0 are skipped, and
                        // index advances only for stored points, so indices stay contiguous.
                        // Example: (47, 11), (0, 11), (47.1, 11.1) are stored as indices 0 and 1.
                        if (!(latitude == 0.0d || longitude == 0.0d)) {
                            int index2 = index + 1;
                            sqLiteStatement.bindLong(1, (long) index);
                            sqLiteStatement.bindDouble(2, latitude);
                            sqLiteStatement.bindDouble(3, longitude);
                            long j = (long) areaId;
                            sqLiteStatement.bindLong(4, j);
                            sqLiteStatement.executeInsert();
                            sqLiteStatement.clearBindings();
                            index = index2;
                        }
                    }
                } finally {
                    sqLiteStatement.close();
                }
            }
        }
    }

    /**
     * Icon, logo and title image fall back to the parent's value when null or empty. Each resolved
     * value is written back onto the model, so descendants handled later in the walk inherit it
     * too. Returns the branded_info row id that the localized strings refer to.
     */
    private long insertOrUpdateResortAreaBrandedInfo(ResortAreaModel resortArea, SQLiteDatabase sqLiteDatabase, Boolean shouldUpdate) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("branded_info_area_box_id", Integer.valueOf(resortArea.getAreaId()));
        contentValue.put("branded_info_contact_name", resortArea.getContactName());
        contentValue.put("branded_info_phone", resortArea.getContactPhone());
        contentValue.put("branded_info_email", resortArea.getContactMail());
        contentValue.put("branded_info_facebook", resortArea.getFacebookURL());
        contentValue.put("branded_info_twitter", resortArea.getTwitterURL());
        contentValue.put("branded_info_website", resortArea.getWebsiteURL());
        String iconURL = getBrandedInfoMissing(resortArea.getIconURL(), getParentArea(resortArea.getParentAreaId(), resortArea).getIconURL());
        resortArea.setIconURL(iconURL);
        contentValue.put("branded_info_premium_image", iconURL);
        String logoURL = getBrandedInfoMissing(resortArea.getLogoURL(), getParentArea(resortArea.getParentAreaId(), resortArea).getLogoURL());
        resortArea.setLogoURL(logoURL);
        contentValue.put("branded_info_resort_logo_image", logoURL);
        String titleImageURL = getBrandedInfoMissing(resortArea.getTitleImageURL(), getParentArea(resortArea.getParentAreaId(), resortArea).getTitleImageURL());
        resortArea.setTitleImageURL(titleImageURL);
        contentValue.put("branded_info_title_image", titleImageURL);
        if (!shouldUpdate.booleanValue()) {
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
            return sqLiteDatabase.insert("branded_info", null, contentValue);
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("branded_info_area_box_id = ");
        stringBuilder.append(resortArea.getAreaId());
        sqLiteDatabase.update("branded_info", contentValue, stringBuilder.toString(), null);
        // update returns only a count, so the row id is read back from the stored branded info.
        long rowcount = (long) this.mAdbProcessor.getBrandedInfo(resortArea.getAreaId()).getBrandedInfoAutoId();
        return rowcount;
    }

    /**
     * When the parent is not part of the current tree, for example for the root, the area itself
     * is returned, so the fallback leaves the value unchanged.
     */
    private ResortAreaModel getParentArea(int parentId, ResortAreaModel actualResortArea) {
        return this.mAresMap.get(Integer.valueOf(parentId)) != null ? (ResortAreaModel) this.mAresMap.get(Integer.valueOf(parentId)) : actualResortArea;
    }

    /**
     * An empty string counts as missing, the same as null.
     */
    private String getBrandedInfoMissing(String actualString, String parentString) {
        return (actualString == null || actualString.length() <= 0) ? parentString : actualString;
    }

    /**
     * Writes or updates one row for each of the three language codes, all linked to the same
     * branded info row.
     */
    private void insertOrUpdateResortAreaLoacalizedStrings(ResortAreaModel resortArea, long rowCount, SQLiteDatabase sqLiteDatabase, Boolean shouldUpdate) {
        insertOrUpdateResortAreaLocalizedString(resortArea, rowCount, sqLiteDatabase, "US", shouldUpdate);
        insertOrUpdateResortAreaLocalizedString(resortArea, rowCount, sqLiteDatabase, "DE", shouldUpdate);
        insertOrUpdateResortAreaLocalizedString(resortArea, rowCount, sqLiteDatabase, "FR", shouldUpdate);
    }

    /**
     * The update matches both the branded info id and the language. The result is the new row id
     * on insert, or the number of updated rows on update.
     */
    private long insertOrUpdateResortAreaLocalizedString(ResortAreaModel resortArea, long rowCount, SQLiteDatabase sqLiteDatabase, String migrationString, Boolean shouldUpdate) {
        ContentValues contentValue = getLocalizedString(resortArea, rowCount, migrationString);
        long exitCode;
        if (!shouldUpdate.booleanValue()) {
            return sqLiteDatabase.insert("area_localized_strings", null, contentValue);
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("area_localized_strings_branden_info_id = ");
        stringBuilder.append(String.valueOf(rowCount));
        stringBuilder.append(" and ");
        stringBuilder.append("area_localized_strings_language");
        stringBuilder.append(" = '");
        stringBuilder.append(migrationString);
        stringBuilder.append("'");
        exitCode = sqLiteDatabase.update("area_localized_strings", contentValue, stringBuilder.toString(), null);
        return exitCode;
    }

    /**
     * The name is taken only from the area itself, while country and region fall back to the
     * parent's; a null TranslationStrings leaves that column out of the row.
     */
    private ContentValues getLocalizedString(ResortAreaModel resortArea, long rowCount, String migrationString) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("area_localized_strings_language", migrationString);
        contentValue.put("area_localized_strings_branden_info_id", Long.valueOf(rowCount));
        TranslationStrings name = resortArea.getName();
        if (name != null) {
            contentValue.put("area_localized_strings_name", name.getStringByLocale(migrationString));
        }
        TranslationStrings coutnry = getAreaLocalizedStringsMissing(resortArea.getCountry(), getParentArea(resortArea.getParentAreaId(), resortArea).getCountry());
        if (coutnry != null) {
            contentValue.put("area_localized_strings_country", coutnry.getStringByLocale(migrationString));
        }
        TranslationStrings region = getAreaLocalizedStringsMissing(resortArea.getRegion(), getParentArea(resortArea.getParentAreaId(), resortArea).getRegion());
        if (region != null) {
            contentValue.put("area_localized_strings_region", region.getStringByLocale(migrationString));
        }
        return contentValue;
    }

    /**
     * Unlike getBrandedInfoMissing, only null counts as missing here.
     */
    private TranslationStrings getAreaLocalizedStringsMissing(TranslationStrings actualString, TranslationStrings parentSTring) {
        return actualString == null ? parentSTring : actualString;
    }

    /**
     * Any row counts, including the -1 placeholder, so after one successful insertAreas call this
     * returns true even if the JSON held no areas.
     */
    public static boolean hasAreas() {
        SQLiteDatabase db = MapToSnowConnector.instance().getWritableDatabase();

        Cursor cursor = db.query(
                "area_box",
                new String[]{"area_box_id"},
                null,
                null,
                null,
                null,
                null);

        // moveToFirst returns false on an empty result, which makes the method return false.
        boolean hasRows = cursor.moveToFirst();
        cursor.close();
        return hasRows;
    }

}
