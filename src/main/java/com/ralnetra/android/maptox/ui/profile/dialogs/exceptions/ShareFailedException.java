package com.ralnetra.android.maptox.ui.profile.dialogs.exceptions;

/**
 * An exception to be thrown if sharing request failed.
 */
public class ShareFailedException extends Exception {
	private static final String MESSAGE = "Failed sharing post";
	private static final long serialVersionUID = 1L;

	/**
	 * Always carries the fixed message "Failed sharing post"; no cause is attached.
	 */
	public ShareFailedException() {
		super(MESSAGE);
	}

}
