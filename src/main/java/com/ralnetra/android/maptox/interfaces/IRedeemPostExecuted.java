/*
 * Reports redeem and sent-code results, plus the two matching not-logged-in cases.
 */
package com.ralnetra.android.maptox.interfaces;

public interface IRedeemPostExecuted {
    void onRedeem(boolean success);

    void onSentCode(boolean success);

    void notLoggedIn();

    void notLoggedInSentCode();
}
