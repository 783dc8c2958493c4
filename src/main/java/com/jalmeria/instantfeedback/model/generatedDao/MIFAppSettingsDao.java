/*
 * Maps MIFAppSettings objects to rows of the MIFAPP_SETTINGS SQLite table, keyed by a Long id, for
 * greenDAO's AbstractDao to drive. The column order appears in five places: the Properties
 * ordinals, the CREATE TABLE column list, the 1-based bind indexes in bindValues, and the 0-based
 * cursor offsets in both readEntity methods. Adding or moving a column therefore means changing
 * all five together. After an insert, the SQLite row id is written back into the entity as its
 * key.
 */
package com.jalmeria.instantfeedback.model.generatedDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class MIFAppSettingsDao extends AbstractDao<MIFAppSettings, Long> {

    /**
     * createTable and dropTable spell this table name out literally, so renaming the table means
     * changing them as well.
     */
    public static final String TABLENAME = "MIFAPP_SETTINGS";

    /**
     * Properties of entity MIFAppSettings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag mark id as the key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ApplicationKey = new Property(1, String.class, "applicationKey", false, "APPLICATION_KEY");
        public final static Property Color1 = new Property(2, String.class, "color1", false, "COLOR1");
        public final static Property Color2 = new Property(3, String.class, "color2", false, "COLOR2");
        public final static Property Color3 = new Property(4, String.class, "color3", false, "COLOR3");
        /**
         * Held as Integer in the entity; bindValues widens it to long for writing, and both
         * readEntity methods read it back with getInt.
         */
        public final static Property CurrentUserExternalID = new Property(5, Integer.class, "currentUserExternalID", false, "CURRENT_USER_EXTERNAL_ID");
        public final static Property S3BucketCredentials = new Property(6, String.class, "s3BucketCredentials", false, "S3_BUCKET_CREDENTIALS");
        public final static Property S3BucketName = new Property(7, String.class, "s3BucketName", false, "S3_BUCKET_NAME");
        public final static Property S3FolderName = new Property(8, String.class, "s3FolderName", false, "S3_FOLDER_NAME");
    };


    /**
     * Builds the DAO without a session; DaoSession always uses the two-argument form below.
     */
    public MIFAppSettingsDao(DaoConfig config) {
        super(config);
    }
    
    public MIFAppSettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which SQLite treats as the row id, so an insert
        // with no id bound gets a fresh one.
        db.execSQL("CREATE TABLE " + constraint + "\"MIFAPP_SETTINGS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"APPLICATION_KEY\" TEXT," + // 1: applicationKey
                "\"COLOR1\" TEXT," + // 2: color1
                "\"COLOR2\" TEXT," + // 3: color2
                "\"COLOR3\" TEXT," + // 4: color3
                "\"CURRENT_USER_EXTERNAL_ID\" INTEGER," + // 5: currentUserExternalID
                "\"S3_BUCKET_CREDENTIALS\" TEXT," + // 6: s3BucketCredentials
                "\"S3_BUCKET_NAME\" TEXT," + // 7: s3BucketName
                "\"S3_FOLDER_NAME\" TEXT);"); // 8: s3FolderName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MIFAPP_SETTINGS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MIFAppSettings entity) {
        // The compiled statement is reused across entities; clearing it first makes each null
        // field below go in as SQL NULL instead of the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null field is skipped, which leaves its parameter NULL; each bind index is the
        // Properties ordinal plus one, so id at ordinal 0 binds at 1.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String applicationKey = entity.getApplicationKey();
        if (applicationKey != null) {
            stmt.bindString(2, applicationKey);
        }
 
        String color1 = entity.getColor1();
        if (color1 != null) {
            stmt.bindString(3, color1);
        }
 
        String color2 = entity.getColor2();
        if (color2 != null) {
            stmt.bindString(4, color2);
        }
 
        String color3 = entity.getColor3();
        if (color3 != null) {
            stmt.bindString(5, color3);
        }
 
        Integer currentUserExternalID = entity.getCurrentUserExternalID();
        if (currentUserExternalID != null) {
            // The Integer is unboxed and widened to long for bindLong.
            stmt.bindLong(6, currentUserExternalID);
        }
 
        String s3BucketCredentials = entity.getS3BucketCredentials();
        if (s3BucketCredentials != null) {
            stmt.bindString(7, s3BucketCredentials);
        }
 
        String s3BucketName = entity.getS3BucketName();
        if (s3BucketName != null) {
            stmt.bindString(8, s3BucketName);
        }
 
        String s3FolderName = entity.getS3FolderName();
        if (s3FolderName != null) {
            stmt.bindString(9, s3FolderName);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the cursor, and that slice starts
        // at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MIFAppSettings readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the column order, and each NULL column becomes a null
        // field; for example, with offset 3, color1 comes from cursor column 5.
        MIFAppSettings entity = new MIFAppSettings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // applicationKey
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // color1
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // color2
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // color3
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // currentUserExternalID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // s3BucketCredentials
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // s3BucketName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // s3FolderName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MIFAppSettings entity, int offset) {
        // Overwrites every field of an existing entity in place, in the same column order, so an
        // object can be refreshed instead of a new one being created.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApplicationKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColor1(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColor2(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setColor3(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCurrentUserExternalID(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setS3BucketCredentials(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setS3BucketName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setS3FolderName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MIFAppSettings entity, long rowId) {
        // Stores the SQLite row id as the entity's id, which equals _id because that column is the
        // row id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MIFAppSettings entity) {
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
        // Returning true lets the library issue UPDATE statements for this entity.
        return true;
    }
    
}
