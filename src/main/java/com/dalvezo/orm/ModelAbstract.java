package com.dalvezo.orm;

import android.util.Log;

import com.dalvezo.orm.exceptions.ColumnNotFoundException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The abstraction for models. The supported types for the database are double, float, long, int, blob and string.<BR><BR>
 * <B>Important!!! </B> All methods for setters and getters are working by column name, so the user must know the name and type of the column before using the api. Or reference directly to the column descriptor via method {@link #getColumnDescriptorByName}.
 * 
 */
public abstract class ModelAbstract implements Serializable {
    /**
     * Models are Serializable; changing this value makes earlier serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Debug tag marker
     */
    public static final String DEBUG_TAG = "ORM";

    /**
     * The column will hold integer values, long and integer are both INTEGER for sqlite
     */
    public static final int TYPE_INTEGER = 0;

    /**
     * The column will hold long values, long and integer are both INTEGER for sqlite
     */
    public static final int TYPE_LONG = 1;

    /**
     * The column will hold text values
     */
    public static final int TYPE_TEXT = 2;

    /**
     * The column will hold double values
     */
    public static final int TYPE_DOUBLE = 3;

    /**
     * The column will hold float values, allows floating point numbers, double have more precise
     */
    public static final int TYPE_FLOAT = 4;

    /**
     * Column with NONE type, it is never added to the primary keys
     */
    public static final int TYPE_NONE = 5;

    /**
     * SQL types in text equivalent
     */
    private String[] sqlTypes = { "INTEGER", "INTEGER", "TEXT", "REAL", "REAL", "NONE" };

    /**
     * Indicate if all columns are selectable or not
     */
    private boolean mIsColumnsSelectable = true;

    /**
     * Holds the indexes of the primary key columns of the model.
     * 
     */
    private List<Integer> mPrimaryIndexes = new ArrayList<Integer>();

    /**
     * Holds the indexes of the columns with relations to other tables using foreign keys.
     */
    private List<Integer> mForeignIndexes = new ArrayList<Integer>();

    /**
     * Holds the moderators that will display the columns in the search result. In case if the background use custom column names.
     */
    private List<AdapterModeratorAbstract> mAdapterModerators = new ArrayList<AdapterModeratorAbstract>();

    /**
     * Column definitions of the table columns.
     * 
     * @see ColumnDescriptor
     */
    private List<ColumnDescriptor> mColumnDefinitions = new ArrayList<ColumnDescriptor>();

    /**
     * Column definitions of the custom columns.
     * 
     * @see ColumnDescriptor
     */
    private List<ColumnDescriptor> mCustomColumnDefinitions = new ArrayList<ColumnDescriptor>();

    /**
     * We hold all columns-s as string
     */
    private List<String> mColumns = new ArrayList<String>();

    /**
     * The variable for containing the value from database
     */
    private ModelData mContentData = new ModelData();

    /**
     * Table name in the database
     */
    private String mTableName;

    /**
     * Related models grouped by their table name
     */
    private Map<String, List<ModelAbstract>> mRelatedModels = new HashMap<String, List<ModelAbstract>>();

    /**
     * Create column descriptor, the STATIC version for method from the model!
     * 
     * @return column descriptor
     */
    public static ColumnDescriptor getColumnDescriptor() {
        // Each call returns a new descriptor, so nothing is shared between columns.
        return new ColumnDescriptor();
    }

    /**
     * Create reference for the model and sets the table name. All the others settings are hold in the init() method.
     * 
     * @see ModelAbstract#init
     * @param name unique name for the model
     */
    public ModelAbstract(String name) {
        // The table name is set before init() so that init can use it. The field initializers
        // above have already run, so addColumn works inside init, but fields declared in a
        // subclass are still at their defaults while init runs.
        mTableName = name;
        init();
    }

    /**
     * Add column additionally if the model not holds it. Will be used for special columns and queries.
     * 
     * @param columnDescriptor instance of new ColumnDescriptor
     */
    public void addCustomColumn(ColumnDescriptor columnDescriptor) {
        // Custom columns are not added to mColumns, so setValue and getColumnDescriptorByName
        // reject their names; debugContent still logs them.
        mCustomColumnDefinitions.add(columnDescriptor);
    }

    /**
     * Get the value of the column as string. If you are not sure the value is set, use getNullString() method.
     * 
     * @param column column name
     * @return string
     */
    public String getString(String column) {
        return mContentData.getString(column);
    }

    /**
     * Get the value of the column as string. The value if null will be returned as it is.
     * 
     * @param column column name
     * @return string or null
     */
    public String getNullString(String column) {
        return mContentData.getNullString(column);
    }

    /**
     * Get the value of the column as integer. If you are not sure the value is set, use getNullInt() method.
     * 
     * @param column column name
     * @return integer
     */
    public int getInt(String column) {
        return mContentData.getInt(column);
    }

    /**
     * Get the value of the column as integer. The value if null will be returned as it is.
     * 
     * @param column column name
     * @return integer or null
     */
    public Integer getNullInt(String column) {
        return mContentData.getNullInt(column);
    }

    /**
     * Get the value of the column as long. If you are not sure the value is set, use getNullLong() method.
     * 
     * @param column column name
     * @return long
     */
    public long getLong(String column) {
        return mContentData.getLong(column);
    }

    /**
     * Get the value of the column as long. The value if null will be returned as it is.
     * 
     * @param column column name
     * @return long or null
     */
    public Long getNullLong(String column) {
        return mContentData.getNullLong(column);
    }

    /**
     * Get the value of the column as double. If you are not sure the value is set, use getNullDouble() method.
     * 
     * @param column column name
     * @return double
     */
    public double getDouble(String column) {
        return mContentData.getDouble(column);
    }

    /**
     * Get the value of the column as double. The value if null will be returned as it is.
     * 
     * @param column column name
     * @return double or null
     */
    public Double getNullDouble(String column) {
        return mContentData.getNullDouble(column);
    }

    /**
     * Get the value of the column as float. If you are not sure the value is set, use getNullFloat() method.
     * 
     * @param column column name
     * @return float
     */
    public float getFloat(String column) {
        return mContentData.getFloat(column);
    }

    /**
     * Get the value of the column as float. The value if null will be returned as it is.
     * 
     * @param column column name
     * @return float or null
     */
    public Float getNullFloat(String column) {
        return mContentData.getNullFloat(column);
    }

    /**
     * Get the value of the column as byte array. Careful the value is reference!!!
     * 
     * @param column column name
     * @return byte array
     */
    public byte[] getBlob(String column) {
        return mContentData.getBlob(column);
    }

    /**
     * Add integer value to the column
     * 
     * @param column column name
     * @param value int
     * @return reference for the model (for method chaining)
     * @throws ColumnNotFoundException if the column not found
     */
    public ModelAbstract setValue(String column, int value) throws ColumnNotFoundException {
        // Only columns added with addColumn or appendColumnDefinitions pass. The declared column
        // type is not checked, so an int can be stored under a TEXT column.
        isColumnExist(column);

        mContentData.put(column, value);
        return this;
    }

    /**
     * Add long value to the column
     * 
     * @param column column name
     * @param value long
     * @return reference for the model (for method chaining)
     * @throws ColumnNotFoundException if the column not found
     */
    public ModelAbstract setValue(String column, long value) throws ColumnNotFoundException {
        isColumnExist(column);

        mContentData.put(column, value);
        return this;
    }

    /**
     * Add string value to the column
     * 
     * @param column column name
     * @param value string
     * @return reference for the model (for method chaining)
     * @throws ColumnNotFoundException if the column not found
     */
    public ModelAbstract setValue(String column, String value) throws ColumnNotFoundException {
        isColumnExist(column);

        mContentData.put(column, value);
        return this;
    }

    /**
     * Add double value to the column
     * 
     * @param column column name
     * @param value double
     * @return reference for the model (for method chaining)
     * @throws ColumnNotFoundException if the column not found
     */
    public ModelAbstract setValue(String column, double value) throws ColumnNotFoundException {
        isColumnExist(column);

        mContentData.put(column, value);
        return this;
    }

    /**
     * Add float value to the column
     * 
     * @param column column name
     * @param value float
     * @return reference for the model (for method chaining)
     * @throws ColumnNotFoundException if the column not found
     */
    public ModelAbstract setValue(String column, float value) throws ColumnNotFoundException {
        isColumnExist(column);

        mContentData.put(column, value);
        return this;
    }

    /**
     * Add byte array value to the column
     * 
     * @param column column name
     * @param value byte array
     * @return reference for the model (for method chaining)
     * @throws ColumnNotFoundException if the column not found
     */
    public ModelAbstract setValue(String column, byte[] value) throws ColumnNotFoundException {
        isColumnExist(column);

        mContentData.put(column, value);
        return this;
    }

    /**
     * Append the given value to the integer in the column
     * 
     * @param column column name
     * @param value int
     * @return reference for the model (for method chaining)
     * @throws ColumnNotFoundException if the column not found
     */
    public ModelAbstract appendValue(String column, int value) throws ColumnNotFoundException {
        // Reads the current value through ModelData.getInt, so what an unset column contributes
        // depends on ModelData. int addition wraps: Integer.MAX_VALUE plus 1 stores
        // Integer.MIN_VALUE.
        isColumnExist(column);

        int newValue = mContentData.getInt(column);
        newValue += value;
        mContentData.put(column, newValue);

        return this;
    }

    /**
     * Append the given value to the long in the column
     * 
     * @param column column name
     * @param value long
     * @return reference for the model (for method chaining)
     * @throws ColumnNotFoundException if the column not found
     */
    public ModelAbstract appendValue(String column, long value) throws ColumnNotFoundException {
        // long addition wraps on overflow, like the int version.
        isColumnExist(column);

        long newValue = mContentData.getLong(column);
        newValue += value;
        mContentData.put(column, newValue);

        return this;
    }

    /**
     * Append the given value to the double in the column
     * 
     * @param column column name
     * @param value double
     * @return reference for the model (for method chaining)
     * @throws ColumnNotFoundException if the column not found
     */
    public ModelAbstract appendValue(String column, double value) throws ColumnNotFoundException {
        isColumnExist(column);

        // double and float sums follow IEEE rounding, e.g. 0.1 plus 0.2 stores
        // 0.30000000000000004.
        double newValue = mContentData.getDouble(column);
        newValue += value;
        mContentData.put(column, newValue);

        return this;
    }

    /**
     * Append the given value to the float in the column
     * 
     * @param column column name
     * @param value float
     * @return reference for the model (for method chaining)
     * @throws ColumnNotFoundException if the column not found
     */
    public ModelAbstract appendValue(String column, float value) throws ColumnNotFoundException {
        isColumnExist(column);

        float newValue = mContentData.getFloat(column);
        newValue += value;
        mContentData.put(column, newValue);

        return this;
    }

    /**
     * Get the content data of the model
     * 
     * @return reference to content data
     */
    public ModelData getContent() {
        // Returns the live object; writes through it skip the column check that setValue performs.
        return mContentData;
    }

    /**
     * Add column or text moderator for in search result. May be useful if you need to rebuild the representation for the search result
     * 
     * @param moderator column or text moderator
     * 
     * @see ModelAbstract#getAdapterModerators
     * @see AdapterModeratorAbstract
     * @return reference to model
     */
    public ModelAbstract addAdapterModerator(AdapterModeratorAbstract moderator) {
        // Moderators are shown in the order they are added; with none, toString returns an empty
        // string.
        mAdapterModerators.add(moderator);
        return this;
    }

    /**
     * Get the related models.
     * 
     * @param tableName model unique name
     * 
     * @return list of models or null if the table name was not found
     */
    public <T extends ModelAbstract> List<T> getRelatedModelByName(String tableName) {
        // Unchecked cast: the caller picks T, and a wrong T fails with ClassCastException only
        // when an element is read as T. The stored list itself is returned.
        if (mRelatedModels.containsKey(tableName)) {
            return (List<T>) mRelatedModels.get(tableName);
        } else {
            return null;
        }
    }

    /**
     * Add related model to the object. The related models are grouped by their table name.
     * 
     * @param model related model
     * @return same model but with appended related model
     */
    public ModelAbstract appendRelatedModels(ModelAbstract model) {

        // Grouped by the related model's table name; adding the same instance twice stores it
        // twice.
        if (mRelatedModels.containsKey(model.getTableName())) {
            mRelatedModels.get(model.getTableName()).add(model);
        } else {
            List<ModelAbstract> data = new ArrayList<ModelAbstract>();
            data.add(model);
            mRelatedModels.put(model.getTableName(), data);
        }

        return this;
    }

    /**
     * Remove all related models from the query by the model key.
     * 
     * @param modelName model key
     */
    public void removeRelatedModel(String modelName) {
        if (mRelatedModels.containsKey(modelName)) {
            mRelatedModels.remove(modelName);
        }
    }

    /**
     * Disable columns for select. Default behavior all columns are selectable!!!
     * 
     * @return reference to model definition
     */
    public ModelAbstract disableColumnSelectable() {
        // Only sets the model-wide flag read through isColumnsSelectable; no method here turns it
        // back on.
        mIsColumnsSelectable = false;
        return this;
    }

    /**
     * Add column definition to the model. Required for insert, update, select, etc. methods
     * 
     * @param columnDefinition column definition
     */
    public void addColumn(ColumnDescriptor columnDefinition) {
        // mColumns and mColumnDefinitions grow together, so a name's index in mColumns is also its
        // definition's index; getColumnDescriptorByName and toString rely on that. Duplicate names
        // are not rejected, and lookups find the first.
        mColumns.add(columnDefinition.getColumnName());

        // The index the column gets once appended, e.g. 2 for the third column; the primary and
        // foreign index lists store these positions.
        int columnKey = mColumnDefinitions.size();

        if (columnDefinition.isPrimaryKey()) {
            // TYPE_NONE primary columns are left out of the primary index list, so they are not
            // counted for the single or composite key in createStatement.
            if (columnDefinition.getColumnType() != TYPE_NONE) {
                mPrimaryIndexes.add(columnKey);
            }
        }

        if (columnDefinition.getForeignTableName() != null) {
            mForeignIndexes.add(columnKey);
        }

        mColumnDefinitions.add(columnDefinition);
    }

    /**
     * Get ColumnDescriptor by column name
     * 
     * @param columnName string name
     * @return column definition
     * @throws ColumnNotFoundException if the column does not exist in the model
     */
    public ColumnDescriptor getColumnDescriptorByName(String columnName) throws ColumnNotFoundException {
        // Uses the first match; custom columns are never found here.
        int columnIndex = mColumns.indexOf(columnName);

        if (columnIndex == -1) {
            throw new ColumnNotFoundException(columnName + DatabaseErrorMessages.COLUMN_NOT_FOUND);
        }

        return mColumnDefinitions.get(columnIndex);
    }

    /**
     * Debug information for the model. The method will print column name and value in text mode.
     */
    public void debugContent() {
        ColumnDescriptor column = null;
        int columnSize = mColumnDefinitions.size();

        String value = null;

        Log.i(DEBUG_TAG, "++++++++++++++++++++++++");
        Log.i(DEBUG_TAG, "Debug model: " + mTableName);
        Log.i(DEBUG_TAG, "----------");

        if (columnSize > 0) {
            for (int i = 0; i < columnSize; i++) {
                column = mColumnDefinitions.get(i);
                // TYPE_NONE and unknown types log an empty value.
                value = getContentAsString(column.getColumnType(), column.getColumnName());

                Log.i(DEBUG_TAG, "column: " + column.getColumnName() + ", value: " + value);
            }
        } else {
            Log.i(DEBUG_TAG, "Column not found!");
        }

        columnSize = mCustomColumnDefinitions.size();

        if (columnSize > 0) {
            for (int i = 0; i < columnSize; i++) {
                column = mCustomColumnDefinitions.get(i);
                value = getContentAsString(column.getColumnType(), column.getColumnName());

                Log.i(DEBUG_TAG, "custom column: " + column.getColumnName() + ", value: " + value);
            }
        }

        Log.i(DEBUG_TAG, "++++++++++++++++++++++++");
    }

    boolean isColumnsSelectable() {
        return mIsColumnsSelectable;
    }

    /**
     * Get all column definitions
     * 
     * @return columns
     */
    List<ColumnDescriptor> getColumnDefinitions() {
        // These getters return the internal lists, not copies; changes made through them bypass
        // addColumn's index bookkeeping.
        return mColumnDefinitions;
    }

    /**
     * Get column names as string
     * 
     * @return list with all table columns
     */
    List<String> getColumns() {
        return mColumns;
    }

    /**
     * Insert columns in the model, ignore the previously added, this is used in joins, where the object has more than one model!
     * 
     * @param columnDefinition list with column definition objects
     */
    void appendColumnDefinitions(List<ColumnDescriptor> columnDefinition) {
        // Skips names already present. New columns are appended to both lists together, which
        // keeps them index-aligned. The primary and foreign index lists are not updated here.
        ColumnDescriptor column = null;

        for (int i = 0; i < columnDefinition.size(); i++) {
            column = columnDefinition.get(i);

            if (!mColumns.contains(column.getColumnName())) {
                mColumns.add(column.getColumnName());
                mColumnDefinitions.add(column);
            }
        }
    }

    /**
     * Get custom column definitions
     * 
     * @return custom columns
     */
    List<ColumnDescriptor> getCustomColumnDefinition() {
        return mCustomColumnDefinitions;
    }

    /**
     * Get the indexes of the primary key columns
     * 
     * @return list of indexes
     */
    List<Integer> getPrimaryIndexes() {
        return mPrimaryIndexes;
    }

    /**
     * Get the indexes of the foreign key columns
     * 
     * @return list of indexes
     */
    List<Integer> getForeignIndexes() {
        return mForeignIndexes;
    }

    /**
     * Changes the reference for the content to the value from database
     * 
     * @param response data with column - own value for every result.
     */
    void setContent(ModelData response) {
        // Replaces the reference, so the model and the caller then share the same ModelData
        // object.
        mContentData = response;
    }

    /**
     * Get the name of the table stored in the database
     * 
     * @return table name
     */
    String getTableName() {
        return mTableName;
    }

    /**
     * Create the sql for model with columns definition. The statement is for sqlite database.
     * 
     * @return create table statement or empty string if the model has no columns
     */
    public String createStatement() {
        String sql = "";
        ColumnDescriptor ct = null;

        int columnSize = mColumnDefinitions.size();

        StringBuilder columns = null;

        if (columnSize != 0) {
            columns = new StringBuilder();

            // Counts only the non-NONE primary columns registered by addColumn. One gives an
            // inline PRIMARY KEY; more than one gives a table constraint.
            int primarySize = mPrimaryIndexes.size();

            for (int i = 0; i < columnSize; i++) {
                ct = mColumnDefinitions.get(i);

                columns.append(ct.getColumnName());
                columns.append(" ");
                // The type indexes sqlTypes, whose order matches the TYPE_ constants; a type
                // outside 0 to 5 throws ArrayIndexOutOfBoundsException.
                columns.append(sqlTypes[ct.getColumnType()]);

                // single primary key
                if (ct.isPrimaryKey() && primarySize == 1) {
                    columns.append(" PRIMARY KEY ");
                }

                // Primary key columns never get a DEFAULT clause, and the value is inserted
                // without quoting.
                if (!ct.isPrimaryKey() && ct.getDefaultValue() != null) {
                    columns.append(" DEFAULT " + ct.getDefaultValue());
                }

                if (i < (columnSize - 1)) {
                    columns.append(", ");
                }
            }

            // composite primary key
            if (primarySize > 1) {
                // Example with primary columns a and b of TYPE_INTEGER in table t: CREATE TABLE t
                // (a INTEGER, b INTEGER,  PRIMARY KEY (a, b ) ).
                columns.append(", ");
                columns.append(" PRIMARY KEY (");

                for (int i = 0; i < primarySize; i++) {

                    ct = mColumnDefinitions.get(mPrimaryIndexes.get(i));

                    if (i != 0) {
                        columns.append(", ");
                    }

                    columns.append(ct.getColumnName());
                }

                columns.append(" ) ");
            }

            // Single key example: CREATE TABLE t (id INTEGER PRIMARY KEY , name TEXT DEFAULT 'x').
            // The table name is concatenated as is.
            sql = "CREATE TABLE " + mTableName + " ("
                    + columns.toString()
                    + ")";
        }

        return sql;
    }

    /**
     * Create the sql for model that include drop table if exist.
     * 
     * @return drop table string
     */
    public String dropStatement() {
        return "DROP TABLE IF EXISTS " + mTableName;
    }

    /**
     * Add all given moderators to the model
     * 
     * @param moderators the moderators to add
     * @return reference to model
     */
    ModelAbstract addAdapterModerators(List<AdapterModeratorAbstract> moderators) {
        // Appends after the existing moderators; their order decides the display order in
        // toString.
        for (int i = 0; i < moderators.size(); i++) {
            mAdapterModerators.add(moderators.get(i));
        }
        return this;
    }

    /**
     * Return list of moderators.Can be used to format the output for the results in view.
     * 
     * @see AdapterModeratorAbstract
     * @return moderators
     */
    List<AdapterModeratorAbstract> getAdapterModerators() {
        return mAdapterModerators;
    }

    /**
     * Get a new instance of the model.
     * 
     * @return ModelAbstract
     */
    public abstract ModelAbstract getInstance();

    /**
     * Initialise model description, columns, etc. Called from the constructor; columns are added with {@link #addColumn}.
     * 
     * @see QueryBuilder
     */
    protected abstract void init();

    @Override
    public String toString() {
        StringBuilder displayString = new StringBuilder();

        // Any exception, including a missing column, is printed and swallowed. The text built
        // before the failing moderator is returned, or an empty string if nothing was built.
        try {
            AdapterModeratorAbstract moderator = null;
            String columnName = null;
            String value = null;

            int adaptermoderatorSize = mAdapterModerators.size();

            ColumnDescriptor column = null;

            if (adaptermoderatorSize > 0) {
                for (int i = 0; i < adaptermoderatorSize; i++) {

                    moderator = mAdapterModerators.get(i);

                    if (moderator instanceof AdapterModeratorColumn) {

                        columnName = moderator.getModeratorText();

                        if (!mColumns.contains(columnName)) {
                            throw new ColumnNotFoundException(columnName + DatabaseErrorMessages.COLUMN_IN_RESULT_NOT_FOUND);
                        }

                        column = mColumnDefinitions.get(mColumns.indexOf(columnName));
                        // The value is formatted from the column's declared type first, so only
                        // the String getTranform overload is ever called.
                        value = getContentAsString(column.getColumnType(), columnName);

                        displayString.append(moderator.getTranform(value));

                    } else if (mAdapterModerators.get(i) instanceof AdapterModeratorSeparator) {

                        displayString.append(moderator.getModeratorText());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayString.toString();
    }

    private String getContentAsString(int type, String column) {
        // The cases are the TYPE_ constants 0 to 4; TYPE_NONE and any other type return the empty
        // string.
        String value = "";

        switch (type) {
        case 0:
            value = String.valueOf(mContentData.getInt(column));
            break;
        case 1:
            value = String.valueOf(mContentData.getLong(column));
            break;
        case 2:
            value = mContentData.getString(column);
            break;
        case 3:
            value = String.valueOf(mContentData.getDouble(column));
            break;
        case 4:
            value = String.valueOf(mContentData.getFloat(column));
            break;
        }

        return value;
    }

    private void isColumnExist(String column) throws ColumnNotFoundException {
        // Checks only mColumns, not custom columns.
        if (mColumns.indexOf(column) == -1) {
            throw new ColumnNotFoundException(column + DatabaseErrorMessages.COLUMN_NOT_FOUND);
        }
    }
}
