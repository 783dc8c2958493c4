/*
 * Converts MIFUser objects to and from rows of the MIFUSER table for greenDAO's AbstractDao.
 * bindValues writes the fields to statement positions 1 to 4, readEntity reads them back from
 * cursor columns offset+0 to offset+3, and the key methods use USER_ID. acceptedTerms is stored as
 * 0 or 1 because SQLite has no boolean type. The Properties ordinals, column order, bind positions
 * and offsets must change together.
 */
package com.jalmeria.instantfeedback.model.generatedDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MIFUser to table MIFUSER, keyed by the server's user id in column USER_ID.
 */
public class MIFUserDao extends AbstractDao<MIFUser, Long> {

    public static final String TABLENAME = "MIFUSER";

    /**
     * Properties of entity MIFUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * USER_ID, declared INTEGER PRIMARY KEY, aliases SQLite's rowid, so an explicit userID
         * becomes the row id.
         */
        public final static Property UserID = new Property(0, Long.class, "userID", true, "USER_ID");
        public final static Property AcceptedTerms = new Property(1, Boolean.class, "acceptedTerms", false, "ACCEPTED_TERMS");
        public final static Property Email = new Property(2, String.class, "email", false, "EMAIL");
        public final static Property ExternalUserID = new Property(3, Integer.class, "externalUserID", false, "EXTERNAL_USER_ID");
    };

    public MIFUserDao(DaoConfig config) {
        super(config);
    }
    
    public MIFUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, ifNotExists false gives plain CREATE TABLE "MIFUSER", which fails if the
        // table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MIFUSER\" (" + //
                "\"USER_ID\" INTEGER PRIMARY KEY ," + // 0: userID
                "\"ACCEPTED_TERMS\" INTEGER," + // 1: acceptedTerms
                "\"EMAIL\" TEXT," + // 2: email
                "\"EXTERNAL_USER_ID\" INTEGER);"); // 3: externalUserID
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MIFUSER\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MIFUser entity) {
        // Clears the last entity's values, since null fields below are skipped rather than bound.
        stmt.clearBindings();
 
        Long userID = entity.getUserID();
        if (userID != null) {
            stmt.bindLong(1, userID);
        }
 
        Boolean acceptedTerms = entity.getAcceptedTerms();
        if (acceptedTerms != null) {
            // true binds 1 and false binds 0; null leaves the column NULL.
            stmt.bindLong(2, acceptedTerms ? 1L: 0L);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(3, email);
        }
 
        Integer externalUserID = entity.getExternalUserID();
        if (externalUserID != null) {
            // The Integer widens to a long for binding.
            stmt.bindLong(4, externalUserID);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads USER_ID from the first of the entity's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MIFUser readEntity(Cursor cursor, int offset) {
        // Any nonzero stored value reads as true, for example 1 gives true and 0 gives false; NULL
        // stays null.
        MIFUser entity = new MIFUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // userID
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // acceptedTerms
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // email
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // externalUserID
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MIFUser entity, int offset) {
        // Refreshes an existing instance with the same column mapping as the constructing
        // overload.
        entity.setUserID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAcceptedTerms(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setEmail(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExternalUserID(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MIFUser entity, long rowId) {
        // For an INTEGER PRIMARY KEY the row id equals the USER_ID that was bound, so an explicit
        // userID comes back unchanged. A null one becomes the assigned id.
        entity.setUserID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MIFUser entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getUserID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets AbstractDao's update operations run for users.
        return true;
    }
    
}
