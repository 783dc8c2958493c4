/*
 * Declares a single method that receives the integer result of a registration.
 */
package com.ralnetra.android.maptox.interfaces;

public interface IRegisterOnPostExecutor {
    void onRegistartionExecutor(int result);
}
