/*
 * A checked exception that only passes its message up to Exception.
 */
package com.dalvezo.orm.exceptions;

public class PrimaryKeyNotIntegerException extends Exception {

    private static final long serialVersionUID = 1L;

    public PrimaryKeyNotIntegerException(String message) {
        super(message);
    }
}
