package com.dalvezo.orm;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalvezo.orm.exceptions.ColumnNotFoundException;
import com.dalvezo.orm.exceptions.DatabaseNotFoundException;
import com.dalvezo.orm.exceptions.JoinDependenceNotFoundException;
import com.dalvezo.orm.exceptions.ModelNotFoundException;
import com.dalvezo.orm.exceptions.MultiplePrimaryKeysException;
import com.dalvezo.orm.exceptions.PrimaryKeyNotIntegerException;
import com.dalvezo.orm.exceptions.SelectClauseNotFoundException;
import com.dalvezo.orm.exceptions.WhereClauseNotFoundException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The QueryBuilder helps to build SQLite queries and to manage the data
 * CRUD actions.
 * @param <T> model class
 */
public final class QueryBuilder<T extends ModelAbstract> extends QueryBuilderAbstract<T>{

    /** INNER JOIN indicator */
    public static final int JOIN_INNER = 0;
    
    /** LEFT JOIN indicator */
    public static final int JOIN_LEFT = 1;

    /** Order by asc */
    public static final int ORDER_ASC = 0;
    
    /** Order by desc */
    public static final int ORDER_DESC = 1;
    
    /**
     * Create instance of QueryBuilder and initialize SQLiteDatabase
     * @param db opened database for writable
     */
    public QueryBuilder(SQLiteDatabase db){
        super(db);
    }
    
    /**
     * Set the main model for current query
     * @param model abstract model class
     * @return result
     */
    public QueryBuilder<T> setModel(T model){
        // insert() and update() use the list from setModel(List) first whenever it is set, so this
        // single model is ignored by them until that list is cleared.
        mModel = model;
        return this;
    }

    /**
     * Set array of models for current query
     * @param listModels list of models
     * @return result self instance
     */
    public QueryBuilder<T> setModel (List<T> listModels){
        mListModels = listModels;
        return this;
    }

    /**
     * Join model with INNER JOIN and no matter for any argument
     * @param model related model
     * @return result self instance
     */
    public QueryBuilder<T> joinModel(ModelAbstract model){
        // Defaults to INNER JOIN with no extra ON arguments.
        joinModel(model, JOIN_INNER, null);
        return this;
    }

    /**
     * Join model with special JOIN type and no matter for any argument
     * @param model related model
     * @param joinType INNER JOIN or LEFT JOIN
     * @return result self instance
     */
    public QueryBuilder<T> joinModel(ModelAbstract model, int joinType){
        joinModel(model, joinType, null);
        return this;
    }
    
    /**
     * Join model with special JOIN type and other optional arguments
     * @param model related model
     * @param joinType INNER JOIN or LEFT JOIN
     * @param optionalArgs array optional arguments about JOIN on statement
     * @return result self instance
     */
    public QueryBuilder<T> joinModel(ModelAbstract model, int joinType, String... optionalArgs){
        QueryJoinElements qje = new QueryJoinElements();
        qje.setJoinType(joinType);
        qje.setTableName(model.getTableName());
        // Each argument is handed to the join element in array order. A null or empty array adds
        // none.
        if(optionalArgs != null && optionalArgs.length > 0){
            for(int i = 0; i < optionalArgs.length; i++){
                qje.setArgs(optionalArgs[i]);
            }
        }
        // mJoinModels and mJoinElements are appended together, so index i in one list always
        // matches index i in the other. Keep both adds side by side.
        mJoinModels.add(model);
        mJoinElements.add(qje);
        return this;
    }

    /**
     * Prepare the SQL fetch query by the current criteria
     * @return result activated Cursor instance
     * @throws SelectClauseNotFoundException in case of empty select clause
     * @throws JoinDependenceNotFoundException in case of missing join dependencies
     * @throws DatabaseNotFoundException if coudn't find database handler
     */
    public Cursor fetch() throws SelectClauseNotFoundException, JoinDependenceNotFoundException, DatabaseNotFoundException{
        Cursor mC = null;
        mStartAssembleTime = System.currentTimeMillis();
        if(mDataBase == null) throw new DatabaseNotFoundException("Missing database handler!!! Check the value of QueryBuilder constructor attribute.");
        // The select flag is tested only after the query string is built, so the check below must
        // stay after this call.
        String query = assembleQuery();
        if(!mHasAtLeastOneSelect) throw new SelectClauseNotFoundException("Empty select clause!!! Probably all columns are disable for select.");
        // End of assembly and start of the request share one timestamp, so the logged phases add
        // up without a gap.
        mEndAssembleTime = mStartRequestTime = System.currentTimeMillis();
        // The returned cursor stays open. The caller owns it and must close it.
        mC = mDataBase.rawQuery(query, null);
        mEndRequestTime = System.currentTimeMillis();
        if (mTimeLog) Log.i("ORM", getDebugTime());
        return mC;
    }

    /**
     * Fire raw SQL query and return cursor
     * @param query under fire
     * @return result Cursor instance
     */
    public Cursor rawSQL(String query){
        mStartRequestTime = System.currentTimeMillis();
        // No database null check here, unlike fetch().
        Cursor mC = mDataBase.rawQuery(query, null);
        mEndRequestTime = System.currentTimeMillis();
        if (mTimeLog) Log.i("ORM", getDebugTime());
        return mC;
    }

    /**
     * Prepare the main model with content and return as list
     * @return result list of filled main model
     * @throws SelectClauseNotFoundException if you forget anything in the main select clause
     * @throws ModelNotFoundException in case of missing model
     * @throws JoinDependenceNotFoundException  in case if you have missing join dependencies
     * @throws DatabaseNotFoundException if coudn't find database handler
     */
    public List<T> fetchList() throws SelectClauseNotFoundException, ModelNotFoundException, JoinDependenceNotFoundException, DatabaseNotFoundException{
        mStartAssembleTime = System.currentTimeMillis();
        if(mDataBase == null) throw new DatabaseNotFoundException("Missing database handler!!! Check the value of QueryBuilder constructor attribute.");
        if(mModel == null) throw new ModelNotFoundException("Empty model!!!Please, use method setModel() before request any query type (fetch, insert, update, delete)");
        String query = assembleQuery();
        if(!mHasAtLeastOneSelect) throw new SelectClauseNotFoundException("Empty select clause!!! Probably all columns are disable for select.");
        if (mQueryLog) Log.i("ORM", query);
        mEndAssembleTime = mStartRequestTime = System.currentTimeMillis();
        Cursor mC = mDataBase.rawQuery(query, null);
        mEndRequestTime = mStartPopulateTime = System.currentTimeMillis();
        // Capacity is taken from the row count so the list does not grow while filling.
        List<T> mReturnList = new ArrayList<T>(mC.getCount());
        if(mC.moveToFirst()){
            do{
                // A row that fails to build is printed and skipped. The remaining rows are still
                // read.
                try{
                    T modelContent = (T) mModel.getInstance();
                    // Each new instance gets the selected column descriptors, so it only knows the
                    // columns this query returned.
                    modelContent.appendColumnDefinitions(mSelectedColumnDescriptors);
                    modelContent.addAdapterModerators(mModel.getAdapterModerators());
                    modelContent.setContent(populateModelData(mSelectedColumnDescriptors, mC));
                    mReturnList.add(modelContent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            } while (mC.moveToNext());
        }
        mC.close();
        mEndPopulateTime = System.currentTimeMillis();
        if (mTimeLog) Log.i("ORM", getDebugTime());
        return mReturnList;
    }

    /**
     * Prepare list of main model with relational models as sub-elements
     * @return result list of related models
     * @throws SelectClauseNotFoundException in case of missing select clause for any table
     * @throws ModelNotFoundException in case of missing main model into the query
     * @throws JoinDependenceNotFoundException in case of missing join dependencies
     * @throws MultiplePrimaryKeysException in case of multiple primary keys
     * @throws DatabaseNotFoundException if coudn't find database handler
     * @throws PrimaryKeyNotIntegerException in case when the primary key is not ModelAbstract.TYPE_INTEGER or ModelAbstract.TYPE_LONG
     * @throws com.dalvezo.orm.exceptions.ColumnNotFoundException
     */
    @SuppressLint("UseSparseArrays")
    public List<T> fetchRelatedList() throws SelectClauseNotFoundException, ModelNotFoundException, JoinDependenceNotFoundException, MultiplePrimaryKeysException, DatabaseNotFoundException, ColumnNotFoundException, PrimaryKeyNotIntegerException{
        mStartAssembleTime = System.currentTimeMillis();
        if(mDataBase == null) throw new DatabaseNotFoundException("Missing database handler!!! Check the value of QueryBuilder constructor attribute.");
        if(mModel == null) throw new ModelNotFoundException("Empty model!!!Please, use method setModel() before request any query type (fetch, insert, update, delete)");
        // A related list needs at least one joined model; otherwise fetchList() is the method to
        // use.
        if(mJoinModels.size() == 0) throw new JoinDependenceNotFoundException("Missing related models!!! Please, add join model to query select.");
        String query = assembleQuery();
        if(!mHasAtLeastOneSelect) throw new SelectClauseNotFoundException("Empty select clause!!! Probably all columns are disable for select.");
        // Exactly one primary key is required. Zero keys also fail this check.
        if(mModel.getPrimaryIndexes().size() != 1) throw new MultiplePrimaryKeysException("There is more than one primary key in the main model!!! To fetch related list you have to put only one primary key in the main model.");
        String primaryIndexName = mModel.getColumns().get(mModel.getPrimaryIndexes().get(0));
        int primaryIndexType = mModel.getColumnDescriptorByName(primaryIndexName).getColumnType();
        // Only integer (0) or long (1) primary keys are allowed
        if(primaryIndexType != 0 && primaryIndexType != 1) throw new PrimaryKeyNotIntegerException("The primary key is not of type ModelAbstract.TYPE_INTEGER or ModelAbstract.TYPE_LONG!!! To fetch related list you have to put only one primary key with ModelAbstract.TYPE_INTEGER or ModelAbstract.TYPE_LONG");
        if (mQueryLog) Log.i("ORM", query);
        mEndAssembleTime = mStartRequestTime = System.currentTimeMillis();
        Cursor mC = mDataBase.rawQuery(query, null);
        mEndRequestTime = mStartPopulateTime = System.currentTimeMillis();
        // Rows are grouped by the main primary key value. Joined rows sharing one key, e.g. three
        // rows with id 7, give one main model with three related models appended. Main models
        // keep the order in which their key first appears in the cursor.
        Map<Long, T> mReturnMap = new LinkedHashMap<Long, T>();
        if(mC.moveToFirst()){
            do{
                try{
                    long currentIndex = 0;
                    if(mC.getColumnIndex(primaryIndexName) != -1){
                        currentIndex = mC.getLong(mC.getColumnIndex(primaryIndexName));
                    }else{
                        // Thrown inside the per-row try; the catch below closes the cursor and
                        // passes it to the caller.
                        throw new SelectClauseNotFoundException("The primary key is not selected!!! Please, add primary index to select clause.");
                    }
                    if(!mReturnMap.containsKey(currentIndex)){
                        // The main model is built only from the first row seen for its key. Later
                        // rows with that key only add related models.
                        T modelContent = (T) mModel.getInstance();
                        modelContent.addAdapterModerators(mModel.getAdapterModerators());
                        modelContent.setContent(populateModelData(mModel.getColumnDefinitions(), mC));
                        mReturnMap.put(currentIndex, modelContent);
                    }
                    for(int i = 0; i < mJoinModels.size(); i++){
                        ModelAbstract rm = mJoinModels.get(i);
                        // Only joined models for which a relation to the main model is found are
                        // appended.
                        if(checkRelationWithMainModel(rm) != null){
                            ModelAbstract relatedModel = rm.getInstance();
                            relatedModel.addAdapterModerators(rm.getAdapterModerators());
                            relatedModel.setContent(populateModelData(rm.getColumnDefinitions(), mC));
                            mReturnMap.get(currentIndex).appendRelatedModels(relatedModel);
                        }
                    }
                }catch(SelectClauseNotFoundException e){
                    mC.close();
                    throw e;
                }catch(Exception e){
                    e.printStackTrace();
                }
            } while (mC.moveToNext());
        }
        mC.close();
        mEndPopulateTime = System.currentTimeMillis();
        if (mTimeLog) Log.i("ORM", getDebugTime());
        return new ArrayList<T>(mReturnMap.values());
    }

    /**
     * Fetch only one row by the current criteria and fill up the main model (like fetchList/1)
     * @return result entity of main model
     * @throws SelectClauseNotFoundException
     * @throws ModelNotFoundException if coudn't find model
     * @throws JoinDependenceNotFoundException
     * @throws DatabaseNotFoundException if coudn't find database handler
     */
    public T fetchRow() throws SelectClauseNotFoundException, ModelNotFoundException, JoinDependenceNotFoundException, DatabaseNotFoundException{
        mStartAssembleTime = System.currentTimeMillis();
        if(mDataBase == null) throw new DatabaseNotFoundException("Missing database handler!!! Check the value of QueryBuilder constructor attribute.");
        if(mModel == null) throw new ModelNotFoundException("Empty model!!!Please, use method setModel() before request any query type (fetch, insert, update, delete)");
        // Overrides any limit set earlier on this builder.
        limit(1);
        String query = assembleQuery();
        if(!mHasAtLeastOneSelect) throw new SelectClauseNotFoundException("Empty select clause!!! Probably all columns are disable for select.");
        if (mQueryLog) Log.i("ORM", query);
        mEndAssembleTime = mStartRequestTime = System.currentTimeMillis();
        Cursor mC = mDataBase.rawQuery(query, null);
        mEndRequestTime = mStartPopulateTime = System.currentTimeMillis();
        if(mC.moveToFirst()){
            try{
                // Fills the main model itself rather than a new instance, so the returned object
                // is the one passed to setModel().
                mModel.setContent(populateModelData(mSelectedColumnDescriptors, mC));
                mC.close();
                mEndPopulateTime = System.currentTimeMillis();
                if (mTimeLog) Log.i("ORM", getDebugTime());
                return mModel;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        mC.close();
        // Null means no row matched or populating it failed. The timing log is written only on the
        // success path.
        return null;
    }
    
    /**
     * Insert new entity by the main model
     * @return result inserted rows count
     * @throws ModelNotFoundException in case of missing model
     * @throws DatabaseNotFoundException if coudn't find database handler
     */
    public long insert() throws ModelNotFoundException, DatabaseNotFoundException{
        mStartRequestTime = System.currentTimeMillis();
        long inserted = 0;
        if(mDataBase == null) throw new DatabaseNotFoundException("Missing database handler!!! Check the value of QueryBuilder constructor attribute.");
        if(mListModels != null){
            // An empty list inserts nothing, returns 0 and stays set on the builder.
            if(mListModels.size() > 0){
                final int modelSize = mListModels.size();
                mDataBase.beginTransaction();
                try {
                    for(int i = 0; i < modelSize; i++){
                        T model = mListModels.get(i);
                        // The counter counts calls, not the row id or result returned by insert.
                        mDataBase.insert(model.getTableName(), null, contentValueBuilder(model, true));
                        inserted += 1;
                    }
                    // If any insert throws, this is skipped and endTransaction rolls back every
                    // row. The counter is then reset to 0.
                    mDataBase.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                    inserted = 0;
                }finally {
                    mDataBase.endTransaction();
                    // The list is dropped even after a failure, so a retry needs setModel(List)
                    // again.
                    mListModels = null;
                }
            }
        }else{
            if(this.mModel == null) throw new ModelNotFoundException("Empty model!!!Please, use method setModel() before request any query type (fetch, insert, update, delete)");
            // Here the result is the value SQLiteDatabase.insert returns (the new row id, or -1),
            // not a count.
            inserted = mDataBase.insert(mModel.getTableName(), null, contentValueBuilder(mModel, true));
            // Cleared so the same builder cannot insert the model twice.
            mModel = null;
        }
        mEndRequestTime = System.currentTimeMillis();
        if (mTimeLog) Log.i("ORM", getDebugTime());
        return inserted;
    }

    /**
     * Update list of entities based on current criteria
     * @return result updated rows count
     * @throws ModelNotFoundException
     * @throws WhereClauseNotFoundException
     * @throws DatabaseNotFoundException
     */
    public int update() throws ModelNotFoundException, WhereClauseNotFoundException, DatabaseNotFoundException{
        mStartRequestTime = System.currentTimeMillis();
        int updated = 0;
        List<String> mLocalWhereElements = new ArrayList<String>();
        StringBuilder mSbAllWhere = new StringBuilder();
        if(mDataBase == null) throw new DatabaseNotFoundException("Missing database handler!!! Check the value of QueryBuilder constructor attribute.");
        if(mListModels == null){
            if(this.mModel == null) throw new ModelNotFoundException("Empty model!!!Please, use method setModel() before request any query type (fetch, insert, update, delete)");
            // Runs before the size check, so the conditions it adds count toward passing it.
            appendPrimaryIndexesToWhere(mModel);
            int size = mWhereElements.size();
            if(size == 0) throw new WhereClauseNotFoundException("Empty where clause!!!You can use method where(string) to match results.");
            StringBuilder mWhereClause = new StringBuilder();
            for(int i = 0; i < size; i++){
                // Conditions are joined with AND, e.g. ["a=1", "id=5"] gives "a=1 AND id=5".
                if(i != 0) mWhereClause.append(" AND ");
                mWhereClause.append(mWhereElements.get(i));
            }
            // Returns the number of rows SQLite changed.
            updated = mDataBase.update(mModel.getTableName(), contentValueBuilder(mModel, false), mWhereClause.toString(), null);
            mWhereClause.setLength(0);
            mModel = null;
            mWhereElements.clear();
        }else{
            final int modelSize = mListModels.size();
            if(modelSize > 0){
                mDataBase.beginTransaction();
                try {
                        for(int i = 0; i < modelSize; i++){
                            T model = mListModels.get(i);
                            List<Integer> primaryIndexes = model.getPrimaryIndexes();
                            List<ColumnDescriptor> columnDefinition = model.getColumnDefinitions();
                            // Models with no primary key are skipped and not counted.
                            if(primaryIndexes.size() > 0){
                                for(int j = 0; j < primaryIndexes.size(); j++){
                                    String whereClause = addWhereByColumnDescriptor(model, columnDefinition.get(primaryIndexes.get(j)));
                                    if(whereClause != null) mLocalWhereElements.add(whereClause);
                                }
                                // The shared where() conditions come first, then this model's key
                                // conditions. For example, where("a=1") plus key id=5 gives "a=1
                                // AND id=5".
                                int difSize = mWhereElements.size() ;
                                int localSize = mLocalWhereElements.size();
                                // Thrown inside the transaction, so the catch prints it and
                                // endTransaction rolls back the updates already made.
                                if(localSize == 0 && difSize == 0) throw new WhereClauseNotFoundException("Empty where clause!!!You can use method where(string) to match results.");
                                for(int j = 0; j < difSize; j++){
                                    if(j != 0) mSbAllWhere.append(" AND ");
                                    mSbAllWhere.append(mWhereElements.get(j));
                                }
                                if(localSize > 0){
                                    if(difSize > 0) mSbAllWhere.append(" AND ");
                                    for(int j = 0; j < localSize; j++){
                                        if(j != 0) mSbAllWhere.append(" AND ");
                                        mSbAllWhere.append(mLocalWhereElements.get(j));
                                    }
                                }
                                mDataBase.update(model.getTableName(), contentValueBuilder(model, false), mSbAllWhere.toString(), null);
                                // The buffers are reset per model so one model's conditions never
                                // reach the next.
                                mSbAllWhere.setLength(0);
                                mLocalWhereElements.clear();
                                // Counts models sent to update, not rows changed.
                                updated += 1;
                            }
                        }
                        // Reached only when every model ran without throwing. After a failure the
                        // list and conditions stay set.
                        mListModels = null;
                        mWhereElements.clear();
                    mDataBase.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                    updated = 0;
                }finally {
                    // Rolls back unless setTransactionSuccessful was reached.
                    mDataBase.endTransaction();
                }
            }
        }
        mEndRequestTime = System.currentTimeMillis();
        if (mTimeLog) Log.i("ORM", getDebugTime());
        return updated;
    }

    /**
     * Delete list of entities based on current criteria
     * @return result deleted rows count
     * @throws ModelNotFoundException
     * @throws WhereClauseNotFoundException
     * @throws DatabaseNotFoundException
     */
    public int delete() throws ModelNotFoundException, WhereClauseNotFoundException, DatabaseNotFoundException{
        mStartAssembleTime = System.currentTimeMillis();
        if(mDataBase == null) throw new DatabaseNotFoundException("Missing database handler!!! Check the value of QueryBuilder constructor attribute.");
        if(this.mModel == null) throw new ModelNotFoundException("Empty model!!!Please, use method setModel() before request any query type (fetch, insert, update, delete)");
        // Runs before the size check, so the conditions it adds count toward it.
        appendAnyContentToWhere();
        int size = mWhereElements.size();
        if(size == 0) throw new WhereClauseNotFoundException("Empty where clause!!!You can use method where(string) to match results.");
        StringBuilder mWhereClause = new StringBuilder();
        for(int i = 0; i < size; i++){
            mWhereClause.append(mWhereElements.get(i));
            // AND goes between elements only, e.g. ["a=1", "b=2"] gives "a=1 AND b=2".
            if(i < size - 1) mWhereClause.append(" AND ");
        }
        mEndAssembleTime = mStartRequestTime = System.currentTimeMillis();
        // Returns the number of rows deleted. Unlike insert and update, the model and conditions
        // stay set afterwards.
        int rc = mDataBase.delete(mModel.getTableName(), mWhereClause.toString(), null);
        mEndRequestTime = System.currentTimeMillis();
        if (mTimeLog) Log.i("ORM", getDebugTime());
        return rc;
    }

    /**
     * Execute a single SQL statement that returns no data
     * @param query SQL statement
     * @throws DatabaseNotFoundException
     */
    public void execSQL(String query) throws DatabaseNotFoundException{
        mStartRequestTime = System.currentTimeMillis();
        if(mDataBase == null) throw new DatabaseNotFoundException("Missing database handler!!! Check the value of QueryBuilder constructor attribute.");
        // A null or empty statement is skipped, yet the timing is still recorded and logged.
        if(query != null && !query.equals("")) mDataBase.execSQL(query);
        mEndRequestTime = System.currentTimeMillis();
        if (mTimeLog) Log.i("ORM", getDebugTime());
    }

    /**
     * Return the database version
     * @return result database version
     * @throws DatabaseNotFoundException
     */
    public int databaseVersion() throws DatabaseNotFoundException{
        if(mDataBase == null) throw new DatabaseNotFoundException("Missing database handler!!! Check the value of QueryBuilder constructor attribute.");
        return mDataBase.getVersion();
    }
    
    /**
     * Create WHERE sub-element 
     * @param args single segment to where element
     * @return result self instance
     */
    public QueryBuilder<T> where(String args){
        // The segment is inserted into the SQL as given and joined with the other segments by AND.
        // Values are not escaped or bound.
        mWhereElements.add(args);
        return this;
    }
    
    /**
     * Create HAVING sub-element 
     * @param args single segment to having element
     * @return result self instance
     */
    public QueryBuilder<T> having(String args){
        mHavingElements.add(args);
        return this;
    }
    
    /**
     * Create ORDER BY sub-element 
     * @param columnName column name
     * @param orderType type of order
     * @return result self instance
     */
    public QueryBuilder<T> order(String columnName, int orderType){
        // Any value other than ORDER_ASC gives DESC, e.g. order("name", 5) gives "name DESC".
        final String part = columnName + (orderType == ORDER_ASC ? " ASC" : " DESC");
        mOrderByElements.add(part);
        return this;
    }
    
    /**
     * Create GROUP BY sub-element 
     * @param columnName column name
     * @return result self instance
     */
    public QueryBuilder<T> group(String columnName){
        mGroupByElements.add(columnName);
        return this;
    }
    
    /**
     * Create LIMIT sub-element by size
     * @param limitTo size of limit to
     * @return result self instance
     */
    public QueryBuilder<T> limit(int limitTo){
        mLimitTo = limitTo;
        return this;
    }
    
    /**
     * Create full limit sub-element (from,to)
     * @param limitFrom limit from
     * @param limitTo limit to
     * @return result self instance
     */
    public QueryBuilder<T> limit(int limitFrom, int limitTo){
        mLimitFrom = limitFrom;
        mLimitTo = limitTo;
        return this;
    }
    
    /**
     * Return last insert id (mostly for fast select if last insert data has auto increment primary key in main model)
     * @return result ID
     * @throws DatabaseNotFoundException
     */
    public long getLastInertId() throws DatabaseNotFoundException{
        if(mDataBase == null) throw new DatabaseNotFoundException("Missing database handler!!! Check the value of QueryBuilder constructor attribute.");
        long id = 0;
        // last_insert_rowid() is per connection. It returns the rowid of the latest successful
        // insert on this database handle, or 0 if there was none.
        final Cursor mC = mDataBase.rawQuery("SELECT last_insert_rowid() as ID", null);
        if(mC.moveToFirst()){
            id = mC.getLong(mC.getColumnIndex("ID"));
        }
        mC.close();
        return id;
    }

    /**
     * Turn on SQL query logs
     * @return result self instance
     */
    public QueryBuilder<T> enableQueryLog(){
        mQueryLog = true;
        return this;
    }

    /**
     * Turn on time log
     * @return result self instance
     */
    public QueryBuilder<T> enableTimeLog(){
        mTimeLog = true;
        return this;
    }

    /**
     * Return debug time messages
     * @return result elapsed milliseconds for request, populate and assemble time
     */
    public String getDebugTime(){
        return ("(Milisec) Assemble time: " + getAssembleTime() + ", Request time: " + getRequstTime() + ", Populate time: " + getPopulateTime());
    }
}
