/*
 * A checked exception holding just a message; callers must catch or declare it.
 */
package com.dalvezo.orm.exceptions;

public class DatabaseNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public DatabaseNotFoundException(String message) {
        super(message);
    }
}
