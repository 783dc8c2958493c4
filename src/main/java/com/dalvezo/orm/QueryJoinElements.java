package com.dalvezo.orm;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one joined table: its name, the join type and the extra
 * conditions added inside the join.
 */
class QueryJoinElements {

	// joined table name
	private String mTableName;

	// where argument inside join
	private List<String> mWhereArguments = new ArrayList<String>();

	//define join types
	String[] mJoinTypes = { "INNER", "LEFT" };

	// represent joined type
	private int mJoinType = 0;

	/**
	 * set the name of the joined table
	 * 
	 * @param value
	 *            table name
	 */
	QueryJoinElements setTableName(String value) {
		this.mTableName = value;
		return this;
	}

	String getTableName() {
		return this.mTableName;
	}

	QueryJoinElements setJoinType(int value) {
		this.mJoinType = value;
		return this;
	}

	String getJoinType() {
		String joinType;
		try {
			// Index 0 is INNER and 1 is LEFT. Any other value, such as 2 or -1, falls back to
			// INNER.
			joinType = mJoinTypes[this.mJoinType];
		} catch (IndexOutOfBoundsException e) {
			joinType = mJoinTypes[0];
		}
		return joinType;
	}

	/**
	 * add a condition to the join
	 * 
	 * @param arg
	 *            condition expression
	 */
	QueryJoinElements setArgs(String arg) {
		// Each call adds one more condition. These are ANDed inside the ON clause after the key
		// match.
		this.mWhereArguments.add(arg);
		return this;
	}

	List<String> getArgs() {
		// Returns the live list, so changes made through it alter the join.
		return this.mWhereArguments;
	}

}
