package com.dalvezo.orm;

/**
 * Column definition object. Will hold information about the columns in the database, name, type, selectable, default value, etc.
 * 
 */

public class ColumnDescriptor {

    /**
     * Column name. Will be matched in the database result
     */
    private String mColumnName = null;

    /**
     * Column type What type you have selected with the query
     */
    private int mColumnType = 0;

    /**
     * Column expression Will be included in the select query, this can be a function, subquery, etc.
     */
    private String mColumnExpression = null;

    /**
     * Indicate if the column is primary key
     */
    private boolean mIsPrimary = false;

    /**
     * Indicate if the column is Auto increment
     */
    private boolean mHasAutoIncrement = true;

    /**
     * The default value of the column in the create table statement
     */
    private String mDefaultValue = null;

    /**
     * Holds the foreign key reference for external table
     */
    private String mForeignTableNane = null;

    /**
     * Holds the foreign key reference for external column
     */
    private String mForeignColumnName = null;

    /**
     * Indicates if the column is dependent on others columns
     */
    private boolean mHasDependences = false;

    /**
     * Indicates if the column will be included or excluded in the select clause
     */
    private boolean mIsSelectable = true;

    /**
     * Set column name
     * 
     * @param value column name
     * @return @see ColumnDescriptor
     */
    public ColumnDescriptor setColumnName(String value) {
        // Setters return this so a descriptor can be built in one chain and handed to
        // ModelAbstract.addColumn. Configure it fully first: addColumn reads the primary-key and
        // foreign-key settings only once, when the column is added.
        mColumnName = value;
        return this;
    }

    /**
     * Set column type.
     * <BR>
     * <BR>
     * Constant<BR>
     * TYPE_INTEGER - set the type to INTEGER<BR>
     * TYPE_LONG - set the type to INTEGER<BR>
     * TYPE_DOUBLE - set the type to REAL<BR>
     * TYPE_FLOAT - set the type to REAL<BR>
     * TYPE_TEXT - set the type to TEXT<BR>
     * TYPE_NONE - set the type to NONE<BR>
     * 
     * @param value column type
     * @return @see ColumnDescriptor
     */
    public ColumnDescriptor setColumnType(int value) {
        // Not checked here. The value indexes the type name table in
        // ModelAbstract.createStatement, so it must be 0 to 5 (TYPE_INTEGER to TYPE_NONE); an
        // unset type stays 0, which is INTEGER.
        mColumnType = value;
        return this;
    }

    /**
     * Set column expression. Can be inner column name, function, subquery, or other number or text (as mathematics expressions, like +0 or +1, etc.)<BR><BR>
     * Example for function:<BR>
     * sum(order_total) AS total 
     * 
     * @param value string for insert in query
     * @return @see ColumnDescriptor
     */
    public ColumnDescriptor setColumnExpression(String value) {
        mColumnExpression = value;
        return this;
    }

    /**
     * Set column as primary key
     * 
     * @return @see ColumnDescriptor
     */
    public ColumnDescriptor setPrimaryKey() {
        // A primary key of TYPE_NONE is not registered by addColumn as a primary key column.
        mIsPrimary = true;
        return this;
    }

    /**
     * Set default value, for example 0 or textual string or other
     * 
     * @param value string for insert in query
     * @return @see ColumnDescriptor
     */
    public ColumnDescriptor setDefaultValue(String value) {
        // Appended verbatim after DEFAULT in createStatement, so text needs its own quotes, e.g.
        // "'none'" gives DEFAULT 'none'. It is ignored for primary-key columns.
        mDefaultValue = value;
        return this;
    }

    /**
     * Will be used to match columns names between two tables to indicate some relation. External table and external column holds addresses to some id's or other column to which we build relations.
     * 
     * @param tableName other table
     * @param columnName other column in other table, this can be a primary key
     * @return @see ColumnDescriptor
     */
    public ColumnDescriptor setForeignKey(String tableName, String columnName) {
        // A non-null table name makes addColumn record this column in the foreign index list; the
        // column name is not checked there.
        mForeignTableNane = tableName;
        mForeignColumnName = columnName;
        return this;
    }

    /**
     * Mark the column as selectable or non-selectable, so we can omit some column values in the result object.
     * 
     * @param flag true if the column is selectable
     * @return @see ColumnDescriptor object
     */
    public ColumnDescriptor changeSelectable(boolean flag) {
        // Per column; ModelAbstract.disableColumnSelectable sets a separate model-wide flag.
        mIsSelectable = flag;
        return this;
    }

    /**
     * Make the column NON AUTOincrement.
     * 
     * @return - @see ColumnDescriptor
     */
    public ColumnDescriptor disableAutoIncrement() {
        // Auto increment is on by default, and this is the only way to turn it off.
        mHasAutoIncrement = false;
        return this;
    }

    /**
     * Get column name
     * 
     * @return column name
     */
    String getColumnName() {
        return mColumnName;
    }

    /**
     * Get column type
     * 
     * @return column type
     */
    int getColumnType() {
        return mColumnType;
    }

    /**
     * Get column expression
     * 
     * @return column expression
     */
    String getColumnExpression() {
        return mColumnExpression;
    }

    /**
     * Get the default value that is set
     * 
     * @return string for insert query
     */
    String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Get the external table name that is set
     * 
     * @return string with table name
     */
    String getForeignTableName() {
        return mForeignTableNane;
    }

    /**
     * Get the external column name that is set
     * 
     * @return string with column name
     */
    String getForeignColumnName() {
        return mForeignColumnName;
    }

    /**
     * Indicate if the column is primary key
     * 
     * @return true if column is primary key
     */
    boolean isPrimaryKey() {
        return mIsPrimary;
    }

    /**
     * Check if is selectable
     * 
     * @return true if column is add to select query
     */
    boolean isColumnSelectable() {
        return mIsSelectable;
    }

    /**
     * Check if column depends on other columns
     * 
     * @return true if the column has dependences
     */
    boolean hasDependences() {
        return mHasDependences;
    }

    /**
     * Check if the column is auto increment
     * 
     * @return true if auto increment is not disabled
     */
    boolean hasAutoIncrements() {
        return mHasAutoIncrement;
    }

    @Override
    public String toString() {
        return "ColumnDescriptor [mColumnName="
                + mColumnName
                + ", mColumnType="
                + mColumnType
                + ", mColumnExpression="
                + mColumnExpression
                + ", mIsPrimary="
                + mIsPrimary
                + ", mHasAutoIncrement="
                + mHasAutoIncrement
                + ", mDefaultValue="
                + mDefaultValue
                + ", mForeignTableNane="
                + mForeignTableNane
                + ", mForeignColumnName="
                + mForeignColumnName
                + ", mHasDependences="
                + mHasDependences
                + ", mIsSelectable="
                + mIsSelectable
                + "]";
    }
}
