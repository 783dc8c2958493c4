/*
 * A checked exception carrying only a message string; no other state.
 */
package com.dalvezo.orm.exceptions;

public class WhereClauseNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public WhereClauseNotFoundException(String message) {
        super(message);
    }
}
