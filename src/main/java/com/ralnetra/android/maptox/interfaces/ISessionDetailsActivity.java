/*
 * Declares a single method that asks the implementer to open the pin tab.
 */
package com.ralnetra.android.maptox.interfaces;

public interface ISessionDetailsActivity {
    void openPinTab();
}
