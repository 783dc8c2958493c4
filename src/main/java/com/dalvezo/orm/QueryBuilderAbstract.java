package com.dalvezo.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalvezo.orm.exceptions.JoinDependenceNotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * Assembles one SELECT from the clause lists below and reads cursor rows back into ModelData. The
 * build methods share mStringBuilder and reset it on entry, so each result must be turned into a
 * String before the next build method runs.
 */
abstract class QueryBuilderAbstract<T extends ModelAbstract> {

	// Needed string builder
	protected StringBuilder mStringBuilder = new StringBuilder();

	// Time measurements
	protected long mStartRequestTime = 0;
	protected long mEndRequestTime = 0;
	
	protected long mStartAssembleTime = 0;
	protected long mEndAssembleTime = 0;
	
	protected long mStartPopulateTime = 0;
	protected long mEndPopulateTime = 0;

	// Main model
	protected T mModel = null;
	
	// List of one result
	protected List<T> mListModels = null;

	// List of selected column elements
	protected List<ColumnDescriptor> mSelectedColumnDescriptors = new ArrayList<ColumnDescriptor>();

	// Joined Tables
	protected List<ModelAbstract> mJoinModels = new ArrayList<ModelAbstract>();

	// Joined parameters
	protected List<QueryJoinElements> mJoinElements = new ArrayList<QueryJoinElements>();

	// Where clause
	protected List<String> mWhereElements = new ArrayList<String>();

	// Having clause
	protected List<String> mHavingElements = new ArrayList<String>();

	// Group by clause
	protected List<String> mGroupByElements = new ArrayList<String>();

	// Order by clause
	protected List<String> mOrderByElements = new ArrayList<String>();

	// Limit by clause
	protected int mLimitFrom = 0;
	protected int mLimitTo = 0;

	// Table join checking
	protected List<QueryJoinDependences> mJoinDependences = new ArrayList<QueryJoinDependences>();

	// statistics 
	protected boolean mHasAtLeastOneSelect = false;

	// Query log
	protected boolean mQueryLog = false;

	// Log requestTime
	protected boolean mTimeLog = false;

	// Android db controller
	protected static SQLiteDatabase mDataBase = null;

	/**
	 * QueryBuilderAbstract Constructor with SQLiteDatabase parameter.
	 * 
	 */
	public QueryBuilderAbstract(SQLiteDatabase db) {
		// mDataBase is static, so every new builder replaces the database used by all existing
		// builders.
		mDataBase = db;
	}

	/**
	 * Build content values for insert or update into SQLite.
	 * 
	 * @param model
	 *            instance that implements ModelAbstract
	 */
	protected ContentValues contentValueBuilder(T model, boolean withoutId) {
		ContentValues values = new ContentValues();
		List<ColumnDescriptor> columnDefinitions = model.getColumnDefinitions();
		int automatiIncrementsCount = model.getPrimaryIndexes().size();
		for (int i = 0; i < columnDefinitions.size(); i++) {
			ColumnDescriptor columnDefinition = columnDefinitions.get(i);
			// The key column is skipped only when it is the sole primary key, auto-increments and
			// withoutId is set. Composite keys and keys without auto-increment are always written.
			if (!(automatiIncrementsCount == 1 && columnDefinition.isPrimaryKey() && columnDefinition.hasAutoIncrements() && withoutId)) {
				switch (columnDefinition.getColumnType()) {

					// Null values are left out, so an insert takes the column default and an
					// update leaves the column unchanged.
					case 0: // int
						Integer cvn = model.getNullInt(columnDefinition.getColumnName());
						if (cvn != null) {
							values.put(columnDefinition.getColumnName(), cvn);
						}
						break;

					case 1: // long
						Long cvl = model.getNullLong(columnDefinition.getColumnName());
						if (cvl != null) {
							values.put(columnDefinition.getColumnName(), cvl);
						}
						break;

					case 2: // string
						String cvs = model.getNullString(columnDefinition.getColumnName());
						if (cvs != null) {
							values.put(columnDefinition.getColumnName(), cvs);
						}
						break;

					case 3: // double
						Double cvd = model.getNullDouble(columnDefinition.getColumnName());
						if (cvd != null) {
							values.put(columnDefinition.getColumnName(), cvd);
						}
						break;

					case 4: // float
						Float cvf = model.getNullFloat(columnDefinition.getColumnName());
						if (cvf != null) {
							values.put(columnDefinition.getColumnName(), cvf);
						}
						break;

					case 5: // blob
						// Blobs are put even when null, so the column is written as NULL.
						values.put(columnDefinition.getColumnName(), model.getBlob(columnDefinition.getColumnName()));
						break;

				}
			}
		}
		return values;
	}

	/**
	 * Add primary keys to where clause if exists.
	 * 
	 * @param model
	 *            instance that implements ModelAbstract
	 */
	protected void appendPrimaryIndexesToWhere(T model) {
		// Primary indexes are positions in getColumnDefinitions(). A key whose value is null,
		// empty or zero adds no condition.
		List<Integer> primaryIndexes = model.getPrimaryIndexes();
		List<ColumnDescriptor> columnDefinitions = model.getColumnDefinitions();
		if (primaryIndexes.size() > 0) {
			for (int i = 0; i < primaryIndexes.size(); i++) {
				ColumnDescriptor cdp = columnDefinitions.get(primaryIndexes.get(i));
				String expression = addWhereByColumnDescriptor(model, cdp);
				if (expression != null) {
					mWhereElements.add(expression);
				}
			}
		}
	}

	/**
	 * Add any content value to where clause.
	 * 
	 */
	protected void appendAnyContentToWhere() {
		// Adds one equality per column holding a non-empty, non-zero value. Unset columns do not
		// narrow the query.
		List<ColumnDescriptor> columnDefinitions = mModel.getColumnDefinitions();
		for (int i = 0; i < columnDefinitions.size(); i++) {
			ColumnDescriptor cdp = columnDefinitions.get(i);
			String expression = addWhereByColumnDescriptor(mModel, cdp);
			if (expression != null) {
				mWhereElements.add(expression);
			}
		}
	}

	/**
	 * Assemble Query from setting elements into specific query. Query look like
	 * this
	 * "SELECT (column1, column2, ...) FROM (mainTable) SPECIFIC JOIN (joinTable on (foreignNey=joinedKey, ...)) WHERE (expression1 AND ...) GROUP BY (expression1, ...) HAVING (expression1, ...) ORDER BY (expression1, ...) LIMIT (,)"
	 */
	protected String assembleQuery() throws JoinDependenceNotFoundException {

		// Clauses go in the order SQLite requires. buildSelect must run first because it fills
		// mSelectedColumnDescriptors, which populateModelData reads.
		StringBuilder finalSqlBuilder = new StringBuilder();

		finalSqlBuilder.append(buildSelect());

		finalSqlBuilder.append(" FROM  (");

		finalSqlBuilder.append(mModel.getTableName());

		finalSqlBuilder.append(") ");

		finalSqlBuilder.append(buildSpecificFrom());

		finalSqlBuilder.append(buildWhere());

		finalSqlBuilder.append(buildGroup());

		finalSqlBuilder.append(buildHaving());

		finalSqlBuilder.append(buildOrder());

		finalSqlBuilder.append(buildLimit());

		return finalSqlBuilder.toString();

	}

	/**
	 * Create result model instance with data sent from database cursor.
	 * @param partialDescriptorList partial descriptor
	 * @param cursor 
	 * 
	 * @return ModelData with fields set into.
	 */
	protected ModelData populateModelData(List<ColumnDescriptor> partialDescriptorList, Cursor cursor) {
		ModelData md = new ModelData();
		// Only columns written by buildSelect are read. A non-empty partial list narrows them by
		// name.
		List<ColumnDescriptor> finalColumnDescriptorsList = checkRelatedDescriptor(mSelectedColumnDescriptors, partialDescriptorList);
		for (int v = 0; v < finalColumnDescriptorsList.size(); v++) {
			ColumnDescriptor cdp = finalColumnDescriptorsList.get(v);
			switch (cdp.getColumnType()) {
				case 0: // int
					// Lookup is by column name. Expression columns are found because buildSelect
					// aliases them with AS and the column name.
					md.put(cdp.getColumnName(), cursor.getInt(cursor.getColumnIndex(cdp.getColumnName())));
					break;
				case 2: // string
					// A NULL string is not put, so its key is absent from ModelData. Numeric and
					// blob columns are always put.
					if(cursor.getString(cursor.getColumnIndex(cdp.getColumnName())) != null) {
						md.put(cdp.getColumnName(), cursor.getString(cursor.getColumnIndex(cdp.getColumnName())));
					}
					break;
				case 3: // double
					md.put(cdp.getColumnName(), cursor.getDouble(cursor.getColumnIndex(cdp.getColumnName())));
					break;
				case 4: // float
					md.put(cdp.getColumnName(), cursor.getFloat(cursor.getColumnIndex(cdp.getColumnName())));
					break;
				case 1: // long
					md.put(cdp.getColumnName(), cursor.getLong(cursor.getColumnIndex(cdp.getColumnName())));
					break;
				case 5: // blob
					md.put(cdp.getColumnName(), cursor.getBlob(cursor.getColumnIndex(cdp.getColumnName())));
					break;
			}
		}
		return md;
	}

	/**
	 * Check if there is partial column selection
	 * @param selectedDescriptor main selected descriptors
	 * @param partialDescriptorList select one or two columns
	 */

	private List<ColumnDescriptor> checkRelatedDescriptor(List<ColumnDescriptor> selectedDescriptor, List<ColumnDescriptor> partialDescriptorList) {

		// A null or empty partial list means every selected column is read.
		if (partialDescriptorList == null || partialDescriptorList.size() == 0) {
			return selectedDescriptor;
		}

		List<ColumnDescriptor> list = new ArrayList<ColumnDescriptor>();

		// The result keeps the order of selectedDescriptor. Example: selected [id, name, age] with
		// partial [age, id] gives [id, age].
		for (int i = 0; i < selectedDescriptor.size(); i++) {
			for (int j = 0; j < partialDescriptorList.size(); j++) {
				if (selectedDescriptor.get(i).getColumnName().equals(partialDescriptorList.get(j).getColumnName())) {
					list.add(selectedDescriptor.get(i));
				}
			}
		}

		return list;

	}

	private String buildSelect() {

		String tmp = "";

		mStringBuilder.setLength(0);

		mStringBuilder.append("SELECT ");

		// Current table fields
		List<ColumnDescriptor> columnDefinitionsMain = mModel.getCustomColumnDefinition();
		int mainCustomColumnDefinitionsSize = columnDefinitionsMain.size();
		List<ColumnDescriptor> columnDefinitionsMainNormal = mModel.getColumnDefinitions();
		int mainColumnDefinitionsSize = columnDefinitionsMainNormal.size();

		if (mModel.isColumnsSelectable()) {

			if (columnDefinitionsMain.size() > 0) {

				tmp = loopSelectDescriptors(columnDefinitionsMain, mainCustomColumnDefinitionsSize);

				mStringBuilder.append(tmp);

			} else {

				tmp = loopSelectDescriptors(columnDefinitionsMainNormal, mainColumnDefinitionsSize);

				mStringBuilder.append(tmp);

			}
		}

		// Joined tables fields
		int joinModelsSize = mJoinModels.size();

		if (joinModelsSize > 0) {
			for (int i = 0; i < joinModelsSize; i++) {

				if (mJoinModels.get(i).isColumnsSelectable()) {

					// Add coma if a column was already written and this model writes one
					if (mStringBuilder.length() > "SELECT ".length() && hasSelectableDescriptor(mJoinModels.get(i))) {
						mStringBuilder.append(", ");
					}

					// The same custom-over-normal choice is applied to each joined model, in join
					// order.
					columnDefinitionsMain = mJoinModels.get(i).getCustomColumnDefinition();
					mainCustomColumnDefinitionsSize = columnDefinitionsMain.size();
					columnDefinitionsMainNormal = mJoinModels.get(i).getColumnDefinitions();
					mainColumnDefinitionsSize = columnDefinitionsMainNormal.size();

					if (mainCustomColumnDefinitionsSize > 0) {

						tmp = loopSelectDescriptors(columnDefinitionsMain, mainCustomColumnDefinitionsSize);

						mStringBuilder.append(tmp);

					} else {

						tmp = loopSelectDescriptors(columnDefinitionsMainNormal, mainColumnDefinitionsSize);

						mStringBuilder.append(tmp);

					}
				}
			}
		}

		return mStringBuilder.toString();

	}

	private boolean hasSelectableDescriptor(ModelAbstract model) {
		List<ColumnDescriptor> descriptors = model.getCustomColumnDefinition();
		if (descriptors.size() == 0) {
			descriptors = model.getColumnDefinitions();
		}
		for (int i = 0; i < descriptors.size(); i++) {
			if (descriptors.get(i).isColumnSelectable()) {
				return true;
			}
		}
		return false;
	}

	private String loopSelectDescriptors(List<ColumnDescriptor> descriptors, int size) {

		// Writes the selectable descriptors among the first size entries, comma-separated, and
		// records each in mSelectedColumnDescriptors. Example: expression COUNT(id) named total
		// gives "COUNT(id) AS total".
		StringBuilder tmp = new StringBuilder();

		for (int i = 0; i < size; i++) {

			ColumnDescriptor cdp = descriptors.get(i);

			if (cdp.isColumnSelectable()) {

				// separate from a column that was already written
				if (tmp.length() > 0) {
					tmp.append(", ");
				}

				if (cdp.getColumnExpression() != null) {

					tmp.append(cdp.getColumnExpression());
					tmp.append(" AS ");

				}

				tmp.append(cdp.getColumnName());

				mSelectedColumnDescriptors.add(cdp);

				mHasAtLeastOneSelect = true;

			}

		}

		return tmp.toString();

	}

	private String buildSpecificFrom() throws JoinDependenceNotFoundException {

		mStringBuilder.setLength(0);

		String temporaryWheres = "";

		// Join dependences are computed only when at least one join is set.
		if (mJoinElements.size() > 0) {

			calculateJoinDependences();

			List<String> leftTables = new ArrayList<String>();
			leftTables.add(mModel.getTableName());

			for (int i = 0; i < mJoinElements.size(); i++) {

				// Each join becomes "TYPE JOIN table ON (keys AND arg1 AND ...) ". Example: table
				// b with foreign key a_id to a.id, joined LEFT with the argument b.x = 1, gives
				// "LEFT JOIN b ON (a.id = b.a_id AND b.x = 1) ".
				QueryJoinElements qje = mJoinElements.get(i);

				mStringBuilder.append(qje.getJoinType());

				mStringBuilder.append(" JOIN ");

				mStringBuilder.append(qje.getTableName());

				mStringBuilder.append(" ON (");

				// Throws JoinDependenceNotFoundException when no foreign key links this table to
				// another table.
				mStringBuilder.append(findJoinDependences(qje.getTableName(), leftTables));
				leftTables.add(qje.getTableName());

				int subElements = qje.getArgs().size();

				if (subElements > 0) {

					temporaryWheres = " AND ";

					mStringBuilder.append(temporaryWheres);

					for (int y = 0; y < subElements; y++) {

						mStringBuilder.append(qje.getArgs().get(y));

						// in this case we are going to append AND between
						// arguments
						if (y < subElements - 1) {

							mStringBuilder.append(" AND ");

						}
					}

				}

				mStringBuilder.append(") ");

			}

		}

		return mStringBuilder.toString();

	}

	private String buildWhere() {

		mStringBuilder.setLength(0);

		// Conditions are combined with AND only. An OR has to be written inside a single element.
		int whereSize = mWhereElements.size();
		if (whereSize > 0) {

			mStringBuilder.append(" WHERE ");

			for (int i = 0; i < whereSize; i++) {

				// append and before each where clause
				if (i > 0) {
					mStringBuilder.append(" AND ");
				}

				mStringBuilder.append(mWhereElements.get(i));

			}

		}

		return mStringBuilder.toString();

	}

	private String buildGroup() {

		mStringBuilder.setLength(0);

		int groupSize = mGroupByElements.size();
		if (groupSize > 0) {

			mStringBuilder.append(" GROUP BY ");

			for (int i = 0; i < groupSize; i++) {

				// append , before each group clause
				if (i > 0) {
					mStringBuilder.append(" , ");
				}

				mStringBuilder.append(mGroupByElements.get(i));

			}

		}

		return mStringBuilder.toString();

	}

	private String buildHaving() {

		mStringBuilder.setLength(0);

		int havingSize = mHavingElements.size();
		if (havingSize > 0) {

			mStringBuilder.append(" HAVING ");

			for (int i = 0; i < havingSize; i++) {

				// append AND before each having clause
				if (i > 0) {
					mStringBuilder.append(" AND ");
				}

				mStringBuilder.append(mHavingElements.get(i));

			}

		}

		return mStringBuilder.toString();

	}

	private String buildOrder() {

		mStringBuilder.setLength(0);

		int orderSize = mOrderByElements.size();
		if (orderSize > 0) {

			mStringBuilder.append(" ORDER BY ");

			for (int i = 0; i < orderSize; i++) {

				// append , before each order clause
				if (i > 0) {
					mStringBuilder.append(" , ");
				}

				mStringBuilder.append(mOrderByElements.get(i));

			}

		}

		return mStringBuilder.toString();

	}

	private String buildLimit() {

		mStringBuilder.setLength(0);

		// Uses SQLite's "offset, count" form: mLimitFrom is the number of rows skipped and
		// mLimitTo the row count. Example: from 20 and to 10 give " LIMIT 20, 10", which returns
		// rows 21 to 30. No LIMIT is written when mLimitTo is 0 or negative.
		if (mLimitTo > 0) {

			mStringBuilder.append(" LIMIT ");

			if (mLimitFrom > 0) {

				mStringBuilder.append(mLimitFrom + ", ");

			}

			mStringBuilder.append(mLimitTo);
		}

		return mStringBuilder.toString();

	}

	/**
	 * check relate main entry model with some model in loop
	 * 
	 */
	protected ColumnDescriptor checkRelationWithMainModel(ModelAbstract model) {
		// Returns the first foreign key column of model that points to the main table, or null
		// when there is none.
		String mainModelName = mModel.getTableName();
		ColumnDescriptor tmp = null;
		int foreignIndexesSize = model.getForeignIndexes().size();
		if (foreignIndexesSize > 0) {
			for (int x = 0; x < foreignIndexesSize; x++) {
				tmp = (ColumnDescriptor) model.getColumnDefinitions().get((Integer) model.getForeignIndexes().get(x));
				if (tmp.getForeignTableName().equals(mainModelName)) {
					return tmp;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Add column descriptor value to WHERE clause
	 * 
	 * @param model
	 *            instance that implements ModelAbstract
	 * @param cdp
	 *            column descriptor
	 */
	protected String addWhereByColumnDescriptor(T model, ColumnDescriptor cdp) {
		// Returns "column = 'value'" or null. Null values, empty strings, int and long values of
		// zero or below, and float or double zero all give null, so such values are never matched
		// this way. Blob columns always give null.
		String fieldName = null;
		String fieldValue = null;
		String setter = null;
		fieldName = cdp.getColumnName();
		switch (cdp.getColumnType()) {
			case 2: // string
				String svalue = model.getNullString(fieldName);
				if (svalue != null && !svalue.equals("")) {
					fieldValue = svalue;
				}
				break;
			case 0: // int
				Integer ivalue = model.getNullInt(fieldName);
				if (ivalue != null && ivalue > 0) {
					fieldValue = ivalue.toString();
				}
				break;
			case 1: // long
				Long lvalue = model.getNullLong(fieldName);
				if (lvalue != null && lvalue > 0) {
					fieldValue = lvalue.toString();
				}
				break;
			case 4: // float
				Float fvalue = model.getNullFloat(fieldName);
				if (fvalue != null && Float.compare(fvalue, 0) != 0) {
					fieldValue = fvalue.toString();
				}
				break;
			case 3: // double
				Double dvalue = model.getNullDouble(fieldName);
				if (dvalue != null && Double.compare(dvalue, 0) != 0) {
					fieldValue = dvalue.toString();
				}
				break;
		}

		// Example: a title of it's gives title = 'it''s'.
		if (fieldValue != null && !fieldValue.equals("")) {
			// quotes inside the value are doubled to keep the literal intact
			setter = fieldName + " = " + "'" + fieldValue.replace("'", "''") + "'";

		}
		return setter;
	}

	/**
	 * Just create the string to check what elements are dependent in tables Per
	 * example, if we have a join like that "Users join Clients join Invoices",
	 * we have to check if user has any dependences to clients, and clients has
	 * dependences to invoices. If there are no dependences, then exeption
	 * "JoinDependenceNotFoundException" will be raised.
	 * 
	 * @param requestedTableName
	 *            name of requested table
	 * 
	 */
	private String findJoinDependences(String requestedTableName, List<String> leftTables) throws JoinDependenceNotFoundException {

		// A dependence matches when the table is on either side, so one foreign key serves both
		// tables it links. It is written in the ON clause of the later of its two tables, so no ON
		// clause names a table joined after it; a table linked only to later ones is joined ON 1.
		// All matches are joined with AND.
		StringBuilder tmp = new StringBuilder();

		boolean hasJoinDependences = false;

		int dependenceLength = mJoinDependences.size();

		for (int i = 0; i < dependenceLength; i++) {

			QueryJoinDependences joinDependence = mJoinDependences.get(i);

			if (joinDependence.getJoinedTableName().equals(requestedTableName) || joinDependence.getForeignTableName().equals(requestedTableName)) {

				hasJoinDependences = true;
			}

			if ((joinDependence.getJoinedTableName().equals(requestedTableName) && leftTables.contains(joinDependence.getForeignTableName()))
					|| (joinDependence.getForeignTableName().equals(requestedTableName) && leftTables.contains(joinDependence.getJoinedTableName()))) {

				if (!tmp.toString().equals("")) {

					tmp.append(" AND ");

				}

				// Written as referenced table.column = foreign key table.column.
				tmp.append(joinDependence.getForeignTableName() + "." + joinDependence.getForeignColumnName() + " = "
						+ joinDependence.getJoinedTableName() + "." + joinDependence.getJoinedColumnName());

			}

		}

		if (!hasJoinDependences) {

			throw new JoinDependenceNotFoundException(requestedTableName + " does not have join dependences!!! "
					+ "Please use setForeignKey(String tableName, String column) in columns that are related.");

		}

		return tmp.length() == 0 ? "1" : tmp.toString();

	}

	/**
	 * Method to establish the joined dependences on tables.
	 * 
	 */
	private void calculateJoinDependences() {

		// find dependence on main entry
		// all dependences on main entry are entered
		appendJoinDependence(mModel);

		// The main model's foreign keys are collected first, then those of each joined model in
		// join order.
		int joinEntriesSize = mJoinModels.size();
		if (joinEntriesSize > 0) {

			for (int i = 0; i < joinEntriesSize; i++) {

				appendJoinDependence(mJoinModels.get(i));

			}

		}

	}

	private void appendJoinDependence(ModelAbstract model) {

		// Main entry column descriptor that have foreign key
		ColumnDescriptor mainModelColumnDescriptor;

		// indexes of all foreign keys on model
		List<Integer> mainForeignKeyIndexes = model.getForeignIndexes();

		// Only foreign keys whose target is the main table or a joined table are kept. All others
		// are ignored.
		int foreignKeysSize = mainForeignKeyIndexes.size();

		if (foreignKeysSize > 0) {

			for (int i = 0; i < foreignKeysSize; i++) {

				// get foreign key index
				int foreignKeyIndex = mainForeignKeyIndexes.get(i);

				// get column descriptor with foreign key set
				mainModelColumnDescriptor = (ColumnDescriptor) model.getColumnDefinitions().get(foreignKeyIndex);

				// check if main entry table name equal to model have foreign
				// table name
				if (checkIsModelInJoin(mainModelColumnDescriptor.getForeignTableName())) {

					// save

					mJoinDependences.add(new QueryJoinDependences(model.getTableName(), mainModelColumnDescriptor.getColumnName(),
							mainModelColumnDescriptor.getForeignTableName(), mainModelColumnDescriptor.getForeignColumnName()));

				}

			}

		}

	}

	/**
	 * Method to check if table joined to from defined join models.
	 * 
	 * @param modelNale
	 *            name of model
	 * @return true if table found in join models, false if not
	 */
	private boolean checkIsModelInJoin(String modelNale) {

		// Join membership is checked against the table names in mJoinElements, not against
		// mJoinModels.
		if (mModel.getTableName().equals(modelNale)) {

			// the main entry in join?
			return true;

		}

		int joinSize = mJoinElements.size();

		if (joinSize > 0) {

			for (int i = 0; i < joinSize; i++) {

				if (mJoinElements.get(i).getTableName().equals(modelNale)) {

					// found!!!
					return true;

				}
			}

		}

		return false;

	}

	/**
	 * @return the request time
	 */
	protected long getRequstTime() {
		// Each duration is end minus start. It stays 0 while neither time is set.
		return mEndRequestTime - mStartRequestTime;
	}
	
	/**
	 * @return the assembleTime
	 */
	protected long getAssembleTime() {
		return mEndAssembleTime - mStartAssembleTime;
	}
	
	/**
	 * @return the populateTime
	 */
	protected long getPopulateTime() {
		return mEndPopulateTime - mStartPopulateTime;
	}
	
}
