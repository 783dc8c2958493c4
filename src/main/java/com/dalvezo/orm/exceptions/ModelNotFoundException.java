/*
 * A checked exception carrying only a message, adding nothing to Exception.
 */
package com.dalvezo.orm.exceptions;

public class ModelNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModelNotFoundException(String message) {
        super(message);
    }
}
