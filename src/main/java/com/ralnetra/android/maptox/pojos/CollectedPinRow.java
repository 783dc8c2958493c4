package com.ralnetra.android.maptox.pojos;

import com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pins of one grid row, at most three; a row with three pins accepts no more.
 */
public class CollectedPinRow {
	private List<IPinAwardingCompletedTask> mRowPins = new ArrayList<IPinAwardingCompletedTask>();

	/**
	 * Return a set pin for certain position everyone of which is similar to
	 * <code>android.widget.GridView</code>, it takes place horizontally in some
	 * kind of rows and stores it in some kind of arrays
	 * 
	 * @param positionInRow
	 *            : the index position of a pin in its row
	 * @return a
	 *         <code>com.ralnetra.android.maptox.interfaces.IPinAwardingCompletedTask</code>
	 *         pin when found or <code>null</code> otherwise
	 */
	public IPinAwardingCompletedTask getCollectedPin(final int positionInRow) {
		// A position at or past the stored count yields null, so the trailing cells of a short row
		// read as empty.
		return (positionInRow < mRowPins.size()) ? mRowPins.get(positionInRow)
				: null;
	}

	/**
	 * Add a set pin for certain row everyone of which is similar to
	 * <code>android.widget.GridView</code>, it takes place horizontally in some
	 * kind of rows and stores it in some kind of arrays
	 * 
	 * @param currentCollectedPin
	 *            : the pin to add to this row
	 * @return <code>true</code> when a pin added successfully to a row below 3
	 *         pins or <code>false</code> otherwise
	 */
	public boolean addCollectedPin(
			final IPinAwardingCompletedTask currentCollectedPin) {

		boolean returnValue = true;

		if (mRowPins.size() < 3) {

			mRowPins.add(currentCollectedPin);

			// The pin is stored here, but the result reports whether room is left. Adding to a row
			// of 2 stores the pin and returns false.
			returnValue = (mRowPins.size() < 3);

		} else {

			// The row already holds three pins; the pin is not stored.
			returnValue = false;

		}

		return returnValue;
	}

}
