/*
 * Builds SQL condition fragments of the form field, operator, value, with no surrounding AND or
 * parentheses; string values are escaped and quoted, while numbers are written bare as Java prints
 * them.
 */
package com.dalvezo.orm;

public final class QueryClause {

	/**
	 * Quotes are doubled before wrapping, so equal("name", "O'Neil") gives name = 'O''Neil'.
	 */
	public static String equal(String asField, String withValue) {
		return asField + " = '" + escape(withValue) + "'";
	}

	public static String equal(String asField, int withValue) {
		return asField + " = " + withValue;
	}

	public static String equal(String asField, long withValue) {
		return asField + " = " + withValue;
	}

	/**
	 * A float is written in Java's decimal form, so equal("price", 2.5f) gives price = 2.5.
	 */
	public static String equal(String asField, float withValue) {
		return asField + " = " + withValue;
	}

	public static String equal(String asField, double withValue) {
		return asField + " = " + withValue;
	}

	public static String greater(String asField, int withValue) {
		return asField + " > " + withValue;
	}

	public static String greater(String asField, long withValue) {
		return asField + " > " + withValue;
	}

	public static String greater(String asField, float withValue) {
		return asField + " > " + withValue;
	}

	public static String greater(String asField, double withValue) {
		return asField + " > " + withValue;
	}

	public static String lower(String asField, int withValue) {
		return asField + " < " + withValue;
	}

	public static String lower(String asField, long withValue) {
		return asField + " < " + withValue;
	}

	public static String lower(String asField, float withValue) {
		return asField + " < " + withValue;
	}

	public static String lower(String asField, double withValue) {
		return asField + " < " + withValue;
	}

	public static String notEqual(String asField, String withValue) {
		return asField + " != '" + escape(withValue) + "'" ;
	}

	public static String notEqual(String asField, int withValue) {
		return asField + " != " + withValue;
	}

	public static String notEqual(String asField, long withValue) {
		return asField + " != " + withValue;
	}

	public static String notEqual(String asField, float withValue) {
		return asField + " != " + withValue;
	}

	public static String notEqual(String asField, double withValue) {
		return asField + " != " + withValue;
	}

	/**
	 * Only quotes are escaped, so a % or _ inside the value still acts as a LIKE wildcard;
	 * likeWrap("name", "an") gives name LIKE '%an%'.
	 */
	public static String likeWrap(String asField, String value) {
		return  asField + " LIKE '%" + escape(value) + "%'";
	}
	
	/**
	 * The wildcard goes before the value, so likeStart("name", "an") gives name LIKE '%an', which
	 * matches values ending in an.
	 */
	public static String likeStart(String asField, String value) {
		return  asField + " LIKE '%" + escape(value) + "'";
	}
	
	/**
	 * The wildcard goes after the value, so likeEnd("name", "an") gives name LIKE 'an%', which
	 * matches values beginning with an.
	 */
	public static String likeEnd(String asField, String value) {
		return  asField + " LIKE '" + escape(value) + "%'";
	}

	// doubles single quotes so the value stays inside its SQL string literal
	private static String escape(String value) {
		// String.valueOf turns a null value into the text null, so equal("f", null) yields f =
		// 'null' instead of throwing.
		return String.valueOf(value).replace("'", "''");
	}

}
