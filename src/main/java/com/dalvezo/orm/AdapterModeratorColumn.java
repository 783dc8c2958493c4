package com.dalvezo.orm;

/**
 * Moderator for columns will store column name, which value will be displayed in the view.
 * 
 */
public class AdapterModeratorColumn extends AdapterModeratorAbstract {

    /**
     * Create moderator for the column in the view
     * 
     * @param columnName column name
     */
    public AdapterModeratorColumn(String columnName) {
        // The name must be a column of the model, or toString stops its output at this moderator.
        super(columnName);
    }
}
