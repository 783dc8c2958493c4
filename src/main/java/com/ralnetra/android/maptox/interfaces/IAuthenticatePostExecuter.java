/*
 * Declares a single method that hands an Integer result to the implementer.
 */
package com.ralnetra.android.maptox.interfaces;

public interface IAuthenticatePostExecuter {
    void authenticatePostExecuter(Integer result);
}
