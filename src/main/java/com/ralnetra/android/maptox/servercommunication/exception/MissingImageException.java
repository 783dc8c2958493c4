/*
 * Checked exception for a missing image, built with no detail, a message, or a wrapped cause.
 */
package com.ralnetra.android.maptox.servercommunication.exception;

public class MissingImageException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public MissingImageException() {
		super();
	}

	public MissingImageException(String error) {
		super(error);
	}

	public MissingImageException(Exception e) {
		super(e);
	}

}
