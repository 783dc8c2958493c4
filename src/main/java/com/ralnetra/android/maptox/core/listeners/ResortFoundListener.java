/*
 * Single-method callback interface for receiving the outcome of a resort search.
 */
package com.ralnetra.android.maptox.core.listeners;

public interface ResortFoundListener {

	public void onResortFound(boolean foundAndResortChanged);
}
