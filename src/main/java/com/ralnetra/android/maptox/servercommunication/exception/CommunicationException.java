/*
 * Checked exception that server-communication code can raise with no detail, a message, or a
 * wrapped cause.
 */
package com.ralnetra.android.maptox.servercommunication.exception;

public class CommunicationException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public CommunicationException() {
		super();
	}

	public CommunicationException(String error) {
		super(error);
	}

	public CommunicationException(Exception e) {
		super(e);
	}
}
