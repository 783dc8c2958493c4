/*
 * A checked exception that carries only a message string, nothing more.
 */
package com.dalvezo.orm.exceptions;

public class ColumnNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public ColumnNotFoundException(String message) {
        super(message);
    }
}
