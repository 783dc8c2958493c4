// Stand-in for the Facebook SDK's FacebookCallback (result callback of the stand-in login and share).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
