/*
 * Converts MIFLocalizedCategory objects to and from rows of their SQLite table for greenDAO's
 * AbstractDao. bindValues writes the fields to statement positions 1 to 5, and readEntity reads
 * them back from cursor columns offset+0 to offset+4. readKey, getKey and updateKeyAfterInsert
 * handle the _id key. createTable and dropTable are static, so schema code can call them without a
 * DAO instance. _queryMIFCategory_LocalizedCategories answers the category-to-localized-categories
 * lookup through one cached query. The Properties ordinals, the CREATE TABLE column order, the
 * bind positions and the cursor offsets must stay aligned, so a new column means changing all
 * four.
 */
package com.jalmeria.instantfeedback.model.generatedDao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * Maps MIFLocalizedCategory to table MIFLOCALIZED_CATEGORY, keyed by a Long in column _id.
 */
public class MIFLocalizedCategoryDao extends AbstractDao<MIFLocalizedCategory, Long> {

    /**
     * Must match the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "MIFLOCALIZED_CATEGORY";

    /**
     * Properties of entity MIFLocalizedCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position, which is also its cursor offset. The
         * boolean marks the primary key, and the last argument is the SQL column name used by
         * QueryBuilder conditions.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CategoryID = new Property(1, Long.class, "categoryID", false, "CATEGORY_ID");
        public final static Property Desc = new Property(2, String.class, "desc", false, "DESC");
        public final static Property Locale = new Property(3, String.class, "locale", false, "LOCALE");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
    };

    /**
     * Built lazily on the first call of _queryMIFCategory_LocalizedCategories and reused
     * afterwards.
     */
    private Query<MIFLocalizedCategory> mIFCategory_LocalizedCategoriesQuery;

    public MIFLocalizedCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public MIFLocalizedCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // For example, ifNotExists true gives CREATE TABLE IF NOT EXISTS "MIFLOCALIZED_CATEGORY"
        // (...), which does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting a row whose id is NULL gets
        // a fresh row id. updateKeyAfterInsert copies that id back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"MIFLOCALIZED_CATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CATEGORY_ID\" INTEGER," + // 1: categoryID
                "\"DESC\" TEXT," + // 2: desc
                "\"LOCALE\" TEXT," + // 3: locale
                "\"TITLE\" TEXT);"); // 4: title
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MIFLOCALIZED_CATEGORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MIFLocalizedCategory entity) {
        // Statements are reused across entities and a null field is skipped below, so without
        // clearing, a value bound for the previous entity would stay at that index.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one past the Property ordinal. An unbound id stays NULL,
            // so on insert SQLite assigns the key.
            stmt.bindLong(1, id);
        }
 
        Long categoryID = entity.getCategoryID();
        if (categoryID != null) {
            stmt.bindLong(2, categoryID);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(3, desc);
        }
 
        String locale = entity.getLocale();
        if (locale != null) {
            stmt.bindString(4, locale);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in the cursor; the key is always the
        // first of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MIFLocalizedCategory readEntity(Cursor cursor, int offset) {
        // Each isNull check turns a NULL column into null instead of the cursor's primitive value.
        MIFLocalizedCategory entity = new MIFLocalizedCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // categoryID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // desc
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // locale
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // title
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MIFLocalizedCategory entity, int offset) {
        // Overwrites every field of an existing instance from the row, with the same offsets as
        // the constructing overload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCategoryID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDesc(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocale(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MIFLocalizedCategory entity, long rowId) {
        // The new row id becomes the entity's id and is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MIFLocalizedCategory entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao's update operations run for this entity.
        return true;
    }
    
    /** Internal query to resolve the "localizedCategories" to-many relationship of MIFCategory. */
    public List<MIFLocalizedCategory> _queryMIFCategory_LocalizedCategories(Long categoryID) {
        // The query is built once with a placeholder and reused; each call binds its categoryID.
        synchronized (this) {
            // The null check sits inside the lock so that two threads cannot both build the query
            // on the first call.
            if (mIFCategory_LocalizedCategoriesQuery == null) {
                QueryBuilder<MIFLocalizedCategory> queryBuilder = queryBuilder();
                // eq(null) creates parameter 0 as a placeholder that setParameter fills on each
                // call.
                queryBuilder.where(Properties.CategoryID.eq(null));
                mIFCategory_LocalizedCategoriesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own Query instance, so binding categoryID here
        // cannot change the parameter of a call running on another thread.
        Query<MIFLocalizedCategory> query = mIFCategory_LocalizedCategoriesQuery.forCurrentThread();
        query.setParameter(0, categoryID);
        // Runs the query and loads every row whose CATEGORY_ID equals the bound value into a new
        // list.
        return query.list();
    }

}
