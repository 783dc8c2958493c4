/*
 * Maps MIFFeedback objects to the 16 columns of the MIFFEEDBACK table. Dates are stored as epoch
 * milliseconds in INTEGER columns, Booleans as 0 or 1, Floats as REAL, Integer and Long fields as
 * INTEGER, and null fields as NULL. The local _id key is assigned by SQLite on insert and copied
 * back into the entity; FEEDBACK_ID is a separate plain column. Properties, createTable,
 * bindValues and both readEntity forms must keep the same order: property ordinal n is bind
 * position n + 1 and cursor column offset + n.
 */
package com.jalmeria.instantfeedback.model.generatedDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MIFFeedback to table MIFFEEDBACK, keyed by a Long in column _id.
 */
public class MIFFeedbackDao extends AbstractDao<MIFFeedback, Long> {

    public static final String TABLENAME = "MIFFEEDBACK";

    /**
     * Properties of entity MIFFeedback.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Local row key in column _id, distinct from the FEEDBACK_ID column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Integer fields are read back with getInt, so they hold values only in int range.
         */
        public final static Property ApiKeyID = new Property(1, Integer.class, "apiKeyID", false, "API_KEY_ID");
        public final static Property CategoryID = new Property(2, Long.class, "categoryID", false, "CATEGORY_ID");
        public final static Property Comment = new Property(3, String.class, "comment", false, "COMMENT");
        /**
         * The three Date properties are stored as milliseconds since the epoch and rebuilt with
         * new Date(long).
         */
        public final static Property CreatedAt = new Property(4, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property Details = new Property(5, String.class, "details", false, "DETAILS");
        /**
         * AddInformationActivity sets this to true for a new record; it is stored as 1 or 0.
         */
        public final static Property Dirty = new Property(6, Boolean.class, "dirty", false, "DIRTY");
        /**
         * Plain nullable column, separate from the _id key; nothing in this class fills it.
         */
        public final static Property FeedbackID = new Property(7, Integer.class, "feedbackID", false, "FEEDBACK_ID");
        /**
         * Coordinates are Float in the entity and REAL in SQLite; they keep only float precision
         * when read back.
         */
        public final static Property Longitude = new Property(8, Float.class, "longitude", false, "LONGITUDE");
        public final static Property Latitude = new Property(9, Float.class, "latitude", false, "LATITUDE");
        public final static Property Altitude = new Property(10, Float.class, "altitude", false, "ALTITUDE");
        /**
         * Local file path of the photo copy; NULL when none was chosen.
         */
        public final static Property LocalImageURL = new Property(11, String.class, "localImageURL", false, "LOCAL_IMAGE_URL");
        public final static Property MarkedAt = new Property(12, java.util.Date.class, "markedAt", false, "MARKED_AT");
        public final static Property RemoteImageURL = new Property(13, String.class, "remoteImageURL", false, "REMOTE_IMAGE_URL");
        public final static Property UpdatedAt = new Property(14, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        /**
         * Long, read with getLong, unlike the Integer id columns.
         */
        public final static Property UserID = new Property(15, Long.class, "userID", false, "USER_ID");
    };

    /**
     * Null when the one-argument constructor is used; attachEntity then gives each entity a null
     * session.
     */
    private DaoSession daoSession;

    public MIFFeedbackDao(DaoConfig config) {
        super(config);
    }
    
    public MIFFeedbackDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // true yields "CREATE TABLE IF NOT EXISTS ", so a repeated create does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY is SQLite's rowid, so a NULL id on insert gets the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"MIFFEEDBACK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"API_KEY_ID\" INTEGER," + // 1: apiKeyID
                "\"CATEGORY_ID\" INTEGER," + // 2: categoryID
                "\"COMMENT\" TEXT," + // 3: comment
                "\"CREATED_AT\" INTEGER," + // 4: createdAt
                "\"DETAILS\" TEXT," + // 5: details
                "\"DIRTY\" INTEGER," + // 6: dirty
                "\"FEEDBACK_ID\" INTEGER," + // 7: feedbackID
                "\"LONGITUDE\" REAL," + // 8: longitude
                "\"LATITUDE\" REAL," + // 9: latitude
                "\"ALTITUDE\" REAL," + // 10: altitude
                "\"LOCAL_IMAGE_URL\" TEXT," + // 11: localImageURL
                "\"MARKED_AT\" INTEGER," + // 12: markedAt
                "\"REMOTE_IMAGE_URL\" TEXT," + // 13: remoteImageURL
                "\"UPDATED_AT\" INTEGER," + // 14: updatedAt
                "\"USER_ID\" INTEGER);"); // 15: userID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MIFFEEDBACK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MIFFeedback entity) {
        // Clearing the reused statement makes every null field below bind as NULL rather than a
        // value left from the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A new entity has a null id, so position 1 stays NULL and SQLite picks the key.
            stmt.bindLong(1, id);
        }
 
        Integer apiKeyID = entity.getApiKeyID();
        if (apiKeyID != null) {
            // Integer is widened to long for binding; the value is unchanged.
            stmt.bindLong(2, apiKeyID);
        }
 
        Long categoryID = entity.getCategoryID();
        if (categoryID != null) {
            stmt.bindLong(3, categoryID);
        }
 
        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(4, comment);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            // Stored as milliseconds; a Date 1500 ms after the epoch binds 1500.
            stmt.bindLong(5, createdAt.getTime());
        }
 
        String details = entity.getDetails();
        if (details != null) {
            stmt.bindString(6, details);
        }
 
        Boolean dirty = entity.getDirty();
        if (dirty != null) {
            // true binds 1 and false binds 0; a null flag stays NULL.
            stmt.bindLong(7, dirty ? 1L: 0L);
        }
 
        Integer feedbackID = entity.getFeedbackID();
        if (feedbackID != null) {
            stmt.bindLong(8, feedbackID);
        }
 
        Float longitude = entity.getLongitude();
        if (longitude != null) {
            // The float is widened to double exactly, so no precision is gained; getFloat narrows
            // it again on read.
            stmt.bindDouble(9, longitude);
        }
 
        Float latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(10, latitude);
        }
 
        Float altitude = entity.getAltitude();
        if (altitude != null) {
            stmt.bindDouble(11, altitude);
        }
 
        String localImageURL = entity.getLocalImageURL();
        if (localImageURL != null) {
            // The path is stored as given; no check is made that the file exists.
            stmt.bindString(12, localImageURL);
        }
 
        java.util.Date markedAt = entity.getMarkedAt();
        if (markedAt != null) {
            // Same millisecond encoding as createdAt.
            stmt.bindLong(13, markedAt.getTime());
        }
 
        String remoteImageURL = entity.getRemoteImageURL();
        if (remoteImageURL != null) {
            // An empty string is stored as an empty string, not NULL, so it reads back as "" and
            // not null.
            stmt.bindString(14, remoteImageURL);
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(15, updatedAt.getTime());
        }
 
        Long userID = entity.getUserID();
        if (userID != null) {
            // Last bind position, 16, matching property ordinal 15.
            stmt.bindLong(16, userID);
        }
    }

    @Override
    protected void attachEntity(MIFFeedback entity) {
        super.attachEntity(entity);
        // Gives each loaded entity this session, the same step MIFCategoryDao takes.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MIFFeedback readEntity(Cursor cursor, int offset) {
        // Arguments follow the property order; each NULL column yields null, and each INTEGER date
        // column is rebuilt as a Date.
        MIFFeedback entity = new MIFFeedback( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // apiKeyID
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // categoryID
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // comment
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // createdAt
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // details
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // dirty
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // feedbackID
            cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8), // longitude
            cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // latitude
            cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10), // altitude
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // localImageURL
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // markedAt
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // remoteImageURL
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // updatedAt
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // userID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MIFFeedback entity, int offset) {
        // Overwrites every field of an existing object in place, nulling those whose column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApiKeyID(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setCategoryID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setComment(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreatedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setDetails(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDirty(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setFeedbackID(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setLongitude(cursor.isNull(offset + 8) ? null : cursor.getFloat(offset + 8));
        entity.setLatitude(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9));
        entity.setAltitude(cursor.isNull(offset + 10) ? null : cursor.getFloat(offset + 10));
        entity.setLocalImageURL(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMarkedAt(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setRemoteImageURL(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUpdatedAt(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setUserID(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MIFFeedback entity, long rowId) {
        // rowId is the new _id and is copied into the entity; the first insert into an empty table
        // gives 1.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MIFFeedback entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class update existing feedback rows in place.
        return true;
    }
    
}
