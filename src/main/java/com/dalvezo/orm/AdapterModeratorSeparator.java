package com.dalvezo.orm;

/**
 * Moderator for the separator between columns in the view nodes.
 * 
 */
public class AdapterModeratorSeparator extends AdapterModeratorAbstract {

    /**
     * Create separator. The text is displayed as it is.
     * 
     * @param separatorText text for the separator
     */
    public AdapterModeratorSeparator(String separatorText) {
        // The text is appended unchanged, with no transform applied.
        super(separatorText);
    }
}
