package com.dalvezo.orm;

/**
 * Default implementation for moderator
 * 
 * The moderator offers transformation methods for the different types from database. These methods are usually used in the view nodes to display formated text from database.
 * 
 * @see QueryBuilder
 * 
 */
abstract class AdapterModeratorAbstract {

    /**
     * Internally stored text (can be column or separator)
     */
    protected String mModeratorText = "";

    /**
     * Create moderator with text
     * 
     * @param moderatorText text for the moderator (can be column or separator)
     */
    public AdapterModeratorAbstract(String moderatorText) {
        // Stored as given; a null separator text is appended by ModelAbstract.toString as the four
        // letters "null", since StringBuilder does that.
        mModeratorText = moderatorText;
    }

    /**
     * Get stored text
     * 
     * @return text
     */
    String getModeratorText() {
        return mModeratorText;
    }

    /**
     * Default string conversion
     * 
     * @param valueFromDatabase string from database
     * @return string
     */
    public String getTranform(String valueFromDatabase) {
        // ModelAbstract.toString calls only this String overload, even for numeric columns,
        // because it turns every value into text first; override this one to change the displayed
        // text.
        return valueFromDatabase;
    }

    /**
     * Default int to string conversion
     * 
     * @param valueFromDatabase integer
     * @return string
     */
    public String getTranform(int valueFromDatabase) {
        // The numeric overloads are not called from ModelAbstract.toString; they are for direct
        // callers.
        return String.valueOf(valueFromDatabase);
    }

    /**
     * Default long to string conversion
     * 
     * @param valueFromDatabase long
     * @return string
     */
    public String getTranform(long valueFromDatabase) {
        return String.valueOf(valueFromDatabase);
    }

    /**
     * Default double to string conversion
     * 
     * @param valueFromDatabase double
     * @return string
     */
    public String getTranform(double valueFromDatabase) {
        return String.valueOf(valueFromDatabase);
    }

    /**
     * Default float to string conversion
     * 
     * @param valueFromDatabase float
     * @return string
     */
    public String getTranform(float valueFromDatabase) {
        return String.valueOf(valueFromDatabase);
    }
}
