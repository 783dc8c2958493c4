/*
 * A checked exception whose only content is the message passed in.
 */
package com.dalvezo.orm.exceptions;

public class JoinDependenceNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public JoinDependenceNotFoundException(String message) {
        super(message);
    }
}
