/*
 * A checked exception holding just a message; it adds no fields beyond Exception.
 */
package com.dalvezo.orm.exceptions;

public class MultiplePrimaryKeysException extends Exception {

    private static final long serialVersionUID = 1L;

    public MultiplePrimaryKeysException(String message) {
        super(message);
    }
}
