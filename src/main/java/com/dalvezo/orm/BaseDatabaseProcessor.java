package com.dalvezo.orm;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dalvezo.orm.exceptions.DatabaseNotFoundException;
import com.dalvezo.orm.exceptions.ModelNotFoundException;
import com.dalvezo.orm.exceptions.WhereClauseNotFoundException;

import java.util.List;

/**
 * Base pattern for create processor for operations with the database. The implementation of this class holds the connection and creates the query builders.
 * 
 */
public abstract class BaseDatabaseProcessor {

    /**
     * Connection interface
     * 
     * @see IDatabaseConnector
     */
    private IDatabaseConnector mConnector;

    /**
     * Holds the id value of the last insert operation
     */
    private long mLastInsertId = 0;

    /**
     * Indicate if query metrics will be collected or not
     */
    private boolean mIsTimeLog = false;

    /**
     * Create database processor with connector (connection will be used by that object)
     * 
     * @param connector implementation for connector interface
     */
    public BaseDatabaseProcessor(IDatabaseConnector connector) {
        // The connector is asked for a writable database on every getQueryBuilder and
        // truncateTable call, so each operation uses the handle it returns at that time.
        mConnector = connector;
    }

    /**
     * Insert object in the database
     * 
     * @param model sub class of the ModelAbstract
     * @return the result of the insert query
     * @throws ModelNotFoundException if model is null
     * @throws DatabaseNotFoundException if database is null
     */
    public <T extends ModelAbstract> long insert(T model) throws ModelNotFoundException, DatabaseNotFoundException {
        // A fresh builder per call; the time-log flag is read now, so toggling it later does not
        // affect this query.
        QueryBuilder<T> query = getQueryBuilder();
        query.setModel(model);

        if (mIsTimeLog) {
            query.enableTimeLog();
        }

        long result = query.insert();
        // Read after insert() so it holds this insert's id; only this single-model overload
        // updates it.
        mLastInsertId = query.getLastInertId();

        return result;
    }

    /**
     * Insert list of models in the database
     * 
     * @param models list of items for insert
     * @return the result of the insert query
     * @throws ModelNotFoundException if there is no model for insert
     * @throws DatabaseNotFoundException if database is null
     */
    public <T extends ModelAbstract> long insert(List<T> models) throws ModelNotFoundException, DatabaseNotFoundException {
        // This overload leaves mLastInsertId unchanged, so getLastInsertId still reports the
        // previous single-model insert.
        QueryBuilder<T> query = getQueryBuilder();
        query.setModel(models);

        if (mIsTimeLog) query.enableTimeLog();

        return query.insert();
    }

    /**
     * Update item in the database
     * 
     * @param model sub class of the ModelAbstract
     * @return the result of the update query
     * @throws ModelNotFoundException if there is no model
     * @throws WhereClauseNotFoundException if there is no where clause for the selected item
     * @throws DatabaseNotFoundException if database is null
     */
    public <T extends ModelAbstract> int update(T model) throws ModelNotFoundException, WhereClauseNotFoundException, DatabaseNotFoundException {
        QueryBuilder<T> query = getQueryBuilder();
        query.setModel(model);

        if (mIsTimeLog) {
            query.enableTimeLog();
        }

        return query.update();
    }

    /**
     * Update list of models in the database
     * 
     * @param models list of items for update
     * @return the result of the update query
     * @throws ModelNotFoundException if there is no model for update
     * @throws WhereClauseNotFoundException if there is no where clause for the selected item
     * @throws DatabaseNotFoundException if database is null
     */
    public <T extends ModelAbstract> int update(List<T> models) throws ModelNotFoundException, WhereClauseNotFoundException, DatabaseNotFoundException {
        QueryBuilder<T> query = getQueryBuilder();
        query.setModel(models);

        if (mIsTimeLog) query.enableTimeLog();

        return query.update();
    }

    /**
     * Delete item in the database
     * 
     * @param model sub class of the ModelAbstract
     * @return the result of the delete query
     * @throws ModelNotFoundException if there is no model
     * @throws WhereClauseNotFoundException if there is no where clause for the selected item
     * @throws DatabaseNotFoundException if database is null
     */
    public <T extends ModelAbstract> int delete(T model) throws ModelNotFoundException, WhereClauseNotFoundException, DatabaseNotFoundException {
        QueryBuilder<T> query = getQueryBuilder();
        query.setModel(model);

        if (mIsTimeLog) {
            query.enableTimeLog();
        }

        return query.delete();
    }

    /**
     * Create new @see QueryBuilder for the processor object
     * 
     * @return QueryBuilder for processor object
     */
    public <T extends ModelAbstract> QueryBuilder<T> getQueryBuilder() {
        // Each call returns a new builder with no model set; setModel must come before insert,
        // update or delete.
        return new QueryBuilder<T>(mConnector.getWritableDatabase());
    }

    /**
     * Get raw id of the last inserted row from the single model insert.
     * 
     * @return id value
     */
    public long getLastInsertId() {
        return mLastInsertId;
    }

    /**
     * Delete all data from model table
     * 
     * @param model sub class of the ModelAbstract to clean the table
     * @return true if any row was deleted
     * @throws SQLException if there is problem with sql query
     */
    public <T extends ModelAbstract> boolean truncateTable(T model) throws SQLException {
        SQLiteDatabase db = mConnector.getWritableDatabase();
        // A null where clause deletes every row, and delete returns the row count, so an already
        // empty table gives false.
        return db.delete(model.getTableName(), null, null) > 0;
    }

    /**
     * Close the connection
     */
    public void closeDatabase() {
        mConnector.closeDatabase();
    }

    /**
     * Turn on query metrics collector
     */
    public void enableTimeLog() {
        // Affects only builders created by later operations; builders already returned by
        // getQueryBuilder are not switched on.
        mIsTimeLog = true;
    }

    /**
     * Turn off query metrics collector
     */
    public void disableTimeLog() {
        mIsTimeLog = false;
    }
}
