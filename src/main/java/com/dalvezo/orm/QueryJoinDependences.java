package com.dalvezo.orm;

/**
 * Every join dependece has to have fields set.
 */
class QueryJoinDependences {

	// name of joined table
	private String mJoinedTableName = null;

	// name of joined table key
	private String mJoinedColumnName = null;

	// name of foreign key table
	private String mForeignTableName = null;

	// name of foreign table key
	private String mForeignColumnName = null;

	/**
	 * "Joined" is the table holding the foreign key and its column; "foreign" is the table and
	 * column it references. Left empty, all four names stay null. findJoinDependences calls equals
	 * on the table names, so they must be set before the object reaches a builder.
	 */
	QueryJoinDependences() {
		super();
	}

	/**
	 * QueryJoinDependence constructor to store join table and foreign table
	 * names with columns names
	 * 
	 * @param joinedTableName
	 * @param joinedColumnName
	 * @param foreignTableName
	 * @param foreignColumnName
	 */
	QueryJoinDependences(String joinedTableName, String joinedColumnName, String foreignTableName, String foreignColumnName) {

		// appendJoinDependence fills these in order: model table, foreign key column, referenced
		// table, referenced column.
		this.mJoinedTableName = joinedTableName;
		this.mJoinedColumnName = joinedColumnName;
		this.mForeignTableName = foreignTableName;
		this.mForeignColumnName = foreignColumnName;

	}

	/**
	 * @return the joinedTableName
	 */
	String getJoinedTableName() {
		return mJoinedTableName;
	}

	/**
	 * @param joinedTableName
	 *            the joinedTableName to set
	 */
	void setJoinedTableName(String joinedTableName) {
		mJoinedTableName = joinedTableName;
	}

	/**
	 * @return the joinedColumnName
	 */
	String getJoinedColumnName() {
		return mJoinedColumnName;
	}

	/**
	 * @param joinedColumnName
	 *            the joinedColumnName to set
	 */
	void setJoinedColumnName(String joinedColumnName) {
		mJoinedColumnName = joinedColumnName;
	}

	/**
	 * @return the foreignTableName
	 */
	String getForeignTableName() {
		return mForeignTableName;
	}

	/**
	 * @param foreignTableName
	 *            the foreignTableName to set
	 */
	void setForeignTableName(String foreignTableName) {
		mForeignTableName = foreignTableName;
	}

	/**
	 * @return the foreignColumnName
	 */
	String getForeignColumnName() {
		return mForeignColumnName;
	}

	/**
	 * @param foreignColumnName
	 *            the foreignColumnName to set
	 */
	void setForeignColumnName(String foreignColumnName) {
		mForeignColumnName = foreignColumnName;
	}

}
