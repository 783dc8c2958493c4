/*
 * Converts between MIFCategory objects and rows of the MIFCATEGORY table for greenDAO. Properties
 * fixes each column's ordinal and name; createTable and dropTable run the DDL; bindValues writes
 * an entity into a prepared statement; and both readEntity forms read a cursor row back. The key
 * is the category id itself, not a separate local id. attachEntity hands each loaded entity the
 * session, which its lazy getLocalizedCategories needs to query the localized rows.
 */
package com.jalmeria.instantfeedback.model.generatedDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MIFCategory to table MIFCATEGORY, keyed by the server's category id in column CATEGORY_ID.
 */
public class MIFCategoryDao extends AbstractDao<MIFCategory, Long> {

    public static final String TABLENAME = "MIFCATEGORY";

    /**
     * Properties of entity MIFCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 must match bind position 1 and cursor offset + 0; the true flag marks the
         * primary key.
         */
        public final static Property CategoryID = new Property(0, Long.class, "categoryID", true, "CATEGORY_ID");
        public final static Property Icon = new Property(1, String.class, "icon", false, "ICON");
        public final static Property CreatedAt = new Property(2, String.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(3, String.class, "updatedAt", false, "UPDATED_AT");
        /**
         * Boolean stored as INTEGER, true as 1 and false as 0.
         */
        public final static Property IsDefault = new Property(4, Boolean.class, "isDefault", false, "IS_DEFAULT");
    };

    /**
     * Stays null when the one-argument constructor is used; entities attached then get a null
     * session, and MIFCategory.getLocalizedCategories throws DaoException.
     */
    private DaoSession daoSession;

    public MIFCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public MIFCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS "MIFCATEGORY"",
        // so running it twice does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // CATEGORY_ID is declared INTEGER PRIMARY KEY, which SQLite treats as the rowid, so
        // inserting a NULL key gets a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "\"MIFCATEGORY\" (" + //
                "\"CATEGORY_ID\" INTEGER PRIMARY KEY ," + // 0: categoryID
                "\"ICON\" TEXT," + // 1: icon
                "\"CREATED_AT\" TEXT," + // 2: createdAt
                "\"UPDATED_AT\" TEXT," + // 3: updatedAt
                "\"IS_DEFAULT\" INTEGER);"); // 4: isDefault
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MIFCATEGORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MIFCategory entity) {
        // The statement is reused between entities; clearing first makes a null field bind as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long categoryID = entity.getCategoryID();
        if (categoryID != null) {
            // Bind positions are 1-based, one past the property ordinal.
            stmt.bindLong(1, categoryID);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(2, icon);
        }
 
        String createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindString(3, createdAt);
        }
 
        String updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindString(4, updatedAt);
        }
 
        Boolean isDefault = entity.getIsDefault();
        if (isDefault != null) {
            // true binds 1 and false binds 0; a null Boolean leaves the parameter NULL.
            stmt.bindLong(5, isDefault ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(MIFCategory entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity's columns start later in a wider row, for example in a join; the
        // key is always the first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MIFCategory readEntity(Cursor cursor, int offset) {
        // Arguments follow the property order. isDefault becomes true for any non-zero stored
        // value, and NULL stays null.
        MIFCategory entity = new MIFCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // categoryID
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // icon
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createdAt
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // updatedAt
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0 // isDefault
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MIFCategory entity, int offset) {
        // Overwrites every field of an existing object, including setting fields to null where the
        // column is NULL.
        entity.setCategoryID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIcon(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatedAt(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdatedAt(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsDefault(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MIFCategory entity, long rowId) {
        // Because CATEGORY_ID is the rowid, the returned rowId is the key itself; inserting a
        // category with id 7 yields rowId 7, which is written back.
        entity.setCategoryID(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MIFCategory entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getCategoryID();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class update existing rows of this entity in place.
        return true;
    }
    
}
