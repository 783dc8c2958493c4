/*
 * A checked exception whose single constructor forwards a message to Exception.
 */
package com.dalvezo.orm.exceptions;

public class SelectClauseNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public SelectClauseNotFoundException(String message) {
        super(message);
    }
}
