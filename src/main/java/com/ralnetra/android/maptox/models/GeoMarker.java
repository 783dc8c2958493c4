/*
 * Defines the ORM model for geo_marker rows. Each row links to an adventure action, a creator and
 * an area, and holds a name, a remark, an image path and URL, coordinates, timestamps and three
 * flag columns that read as true when non-zero. The constructor passes the table name up through
 * MapCaseModel, and init declares the columns with that class's helpers. Typed accessors read the
 * column values. setImageUrl, setMarkerCommitted and setColumnServerId change the flags and then
 * persist this object at once through a fresh GeoMarkerDatabaseProcessor. equals and hashCode
 * depend only on the primary key column.
 */
package com.ralnetra.android.maptox.models;

import com.dalvezo.orm.ModelAbstract;
import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.ralnetra.android.maptox.database.GeoMarkerDatabaseProcessor;
import com.ralnetra.android.maptox.util.MelonLog;

public class GeoMarker extends MapCaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * These column name constants are static but not final, so reassigning one changes it for
     * every GeoMarker.
     */
    public static String COLUMN_AUTO_ID       = "geo_marker_id";
    public static String COLUMN_ACTION_ID     = "geo_marker_action_id";
    public static String COLUMN_USER_ID       = "geo_marker_creator_id";
    public static String COLUMN_AREA_ID       = "geo_marker_area_id";
    public static String COLUMN_SERVER_ID     = "geo_marker_server_id";
    public static String COLUMN_NAME          = "geo_marker_name";
    public static String COLUMN_REMARK        = "geo_marker_remark";
    public static String COLUMN_IMAGE_PATH    = "geo_marker_image_path";
    public static String COLUMN_IMAGE_URL     = "geo_marker_image_url";
    public static String COLUMN_LONGITUDE     = "geo_marker_longitude";
    public static String COLUMN_LATITUDE      = "geo_marker_latitude";
    public static String COLUMN_IS_COMMITTED  = "geo_marker_is_committed";
    public static String COLUMN_IS_CHANGED    = "geo_marker_is_changed";
    public static String COLUMN_IS_SAVED      = "geo_marker_is_saved";
    public static String COLUMN_MARKED_TIME   = "geo_marker_marked_time";
    public static String COLUMN_UPDATED_TIME  = "geo_marker_updated_time";
    public static String COLUMN_CREATED_TIME  = "geo_marker_created_time";

    public static final String NAME = "geo_marker";


    public GeoMarker() {
        super(NAME);
    }

    @Override
    protected void init() {
        // Primary key is assigned explicitly, not auto-incremented
        addColumn(ModelAbstract.getColumnDescriptor().setColumnName(COLUMN_AUTO_ID).setColumnType(1)
                .disableAutoIncrement().setPrimaryKey());

        // Each reference column comes from makeForeignKeyColumn, so all three share one type code,
        // point at the named table's id column and default to "0".
        makeForeignKeyColumn(COLUMN_ACTION_ID, "adventure_action", "adventure_action_id");
        makeForeignKeyColumn(COLUMN_USER_ID, "users", "user_id");
        makeForeignKeyColumn(COLUMN_AREA_ID, "area_box", "area_box_session_record_id");

        // Every remaining column gets a "0" default through makeBasicColumn, whatever its type
        // code; the server id and the three flags share one code and are read back with getInt.
        makeBasicColumn(COLUMN_SERVER_ID,       0);
        makeBasicColumn(COLUMN_NAME,            2);
        makeBasicColumn(COLUMN_REMARK,          2);
        makeBasicColumn(COLUMN_IMAGE_PATH,      2);
        makeBasicColumn(COLUMN_IMAGE_URL,       2);
        makeBasicColumn(COLUMN_LONGITUDE,       3);
        makeBasicColumn(COLUMN_LATITUDE,        3);
        makeBasicColumn(COLUMN_IS_COMMITTED,    0);
        makeBasicColumn(COLUMN_IS_CHANGED,      0);
        makeBasicColumn(COLUMN_IS_SAVED,        0);
        makeBasicColumn(COLUMN_MARKED_TIME,     1);
        makeBasicColumn(COLUMN_CREATED_TIME,    1);
        makeBasicColumn(COLUMN_UPDATED_TIME,    1);
    }

    @Override
    public GeoMarker getInstance() {
        return new GeoMarker();
    }



    @Override
    public int hashCode() {
        // Narrows the long key to int, so equal keys always give equal hashes, as equals requires;
        // for example, key 42 hashes to 42.
        return (int)getLong(COLUMN_AUTO_ID);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match rather than instanceof, so a subclass instance never
        // equals a GeoMarker, even with the same key.
        if (getClass() != obj.getClass())
            return false;
        GeoMarker other = (GeoMarker) obj;
        // Compares only the primary key, so two markers with the same id but different names or
        // coordinates are equal.
        if (getLong(COLUMN_AUTO_ID) != other.getLong(COLUMN_AUTO_ID))
            return false;
        return true;
    }

    public int autoId() {
        return getInt(COLUMN_AUTO_ID);
    }
    public int actionId() {
        return getInt(COLUMN_ACTION_ID);
    }
    public int userId()  {
        return getInt(COLUMN_USER_ID);
    }

    public int serverId() {
        return getInt(COLUMN_SERVER_ID);
    }
    public String name() {
        return getString(COLUMN_NAME);
    }

    public String imageUrl() {
        return getString(COLUMN_IMAGE_URL);
    }

    public String imagePath() {
        return getString(COLUMN_IMAGE_PATH);
    }

    public double latitude() {
        return getDouble(COLUMN_LATITUDE);
    }

    public double longitude() {
        return getDouble(COLUMN_LONGITUDE);
    }

    public long markedAt() {
        return getLong(COLUMN_MARKED_TIME);
    }

    public boolean isCommitted() {
        // Flags are stored as integers, and any non-zero value counts as true, not only 1.
        return getInt(COLUMN_IS_COMMITTED) != 0;
    }

    public boolean isSaved() {return getInt(COLUMN_IS_SAVED) != 0; }

    /**
     * Marks the row both saved and changed, then writes it at once; setValue can throw
     * ColumnNotFoundException, which the caller must handle.
     */
    public void setImageUrl(final String imageUrl) throws ColumnNotFoundException {
        setValue(COLUMN_IMAGE_URL, imageUrl);
        setValue(COLUMN_IS_SAVED, 1);
        setValue(COLUMN_IS_CHANGED, 1);
        update();
    }

    /**
     * Sets committed and clears changed, then writes the row. A later setImageUrl sets changed
     * back to 1 while committed stays 1.
     */
    public void setMarkerCommitted() throws ColumnNotFoundException  {
        setValue(COLUMN_IS_COMMITTED, 1);
        setValue(COLUMN_IS_CHANGED, 0);
        update();
    }

    public void setColumnServerId(long serverId) throws ColumnNotFoundException  {
        // Narrows the id to int to match serverId(), which reads it with getInt; for example,
        // 4294967297 would be stored as 1.
        setValue(COLUMN_SERVER_ID, (int)serverId);
        MelonLog.i("Marker Log: setting id  ", String.valueOf(serverId));
        // setMarkerCommitted persists the row itself, so the server id set just above is part of
        // that write.
        setMarkerCommitted();
        update();
    }

    private void update(){
        // Builds a new processor on every call and hands it this whole object, so each setter
        // persists right after changing its values.
        GeoMarkerDatabaseProcessor dbProcessor = new GeoMarkerDatabaseProcessor ();
        dbProcessor.updateMarker(this);
    }

    /**
     * Logs only some fields: the remark, coordinates, creator, area and every timestamp except the
     * marked time are not printed.
     */
    public void logSelf(){
        MelonLog.i("Marker Log:              ", "----------------------------------");
        MelonLog.i("Marker Log: server    -> ", String.valueOf(serverId()));
        MelonLog.i("Marker Log: action    -> ", String.valueOf(actionId()));
        MelonLog.i("Marker Log: name      -> ", String.valueOf(name()));
        MelonLog.i("Marker Log: imageUrl  -> ", String.valueOf(imageUrl()));
        MelonLog.i("Marker Log: imagePath -> ", String.valueOf(imagePath()));
        MelonLog.i("Marker Log: markedAt  -> ", String.valueOf(markedAt()));
        MelonLog.i("Marker Log: Saved     -> ", String.valueOf(isSaved()));
        MelonLog.i("Marker Log: Committed -> ", String.valueOf(isCommitted()));
    }
}
