/*
 * Holds fixed message texts for the ORM's exceptions, readable only from code in com.dalvezo.orm.
 * Some texts start with a space and are completed by a name put in front; ModelAbstract does this
 * when it builds a ColumnNotFoundException.
 */
package com.dalvezo.orm;

/**
 * Predefined error messages for different error handlers
 * 
 */
final class DatabaseErrorMessages {

    final static String MISSING_DATABASE = "Missing database handler!!! Check the value of QueryBuilder constructor attribute.";

    final static String EMPTY_MODEL = "Empty model!!!Please, use method setModel() before request any query type (fetch, insert, update, delete)";

    final static String EMPTY_RELATED_MODEL = "Empty model!!!Please, use method addRelatedModel() before getting the model";

    final static String MISSING_RELATED_MODELS = "Missing related models!!! Please, add join model to query select.";

    final static String EMPTY_SELECT_CLAUSE = "Empty select clause!!! Probably all columns are disable for select.";

    final static String EMPTY_WHERE_CLAUSE = "Empty where clause!!!You can use method where(string) to match results.";

    /**
     * Starts with a space because ModelAbstract puts the column name first, giving for example
     * "age column does not exist!!!".
     */
    final static String COLUMN_NOT_FOUND = " column does not exist!!!";

    /**
     * ModelAbstract.toString puts a column moderator's column name first when that name is not in
     * the model's columns.
     */
    final static String COLUMN_IN_RESULT_NOT_FOUND = " column does not exist!!!"
            + " Check if the column is added to select ot remove disabled for selection.";

    final static String EMPTY_PRIMARY_KEY = "The primary key does not have value!!!"
            + " Please, add value to primary keys in model.";

    /**
     * Also begins with a space, so it reads as a sentence only after a name is put in front.
     */
    final static String EMPTY_JOIN_DEPENDENCES = " does not have join dependences!!!"
            + " Please use setForeignKey(String tableName, String column) in columns that are related.";

    final static String PRIMARY_KEY_NOT_SELECTED = "The primary key is not selected!!! Please, add primary index to select clause.";

    final static String MULTIPLE_PRIMARY_KEYS = "There is more than one primary key in the main model!!!"
            + " To fetch related list you have to put only one primary key in the main model.";

    /**
     * The two allowed types, TYPE_INTEGER (0) and TYPE_LONG (1), both map to SQLite INTEGER in
     * ModelAbstract.
     */
    final static String PRIMARY_KEY_NOT_REAL = "The primary key is not of type ModelAbstract.TYPE_INTEGER or ModelAbstract.TYPE_LONG!!!" + " To fetch related list you have to put only one primary key with ModelAbstract.TYPE_INTEGER or ModelAbstract.TYPE_LONG";
}
