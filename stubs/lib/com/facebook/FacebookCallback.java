// Stand-in for com.facebook.FacebookCallback of the Facebook Android SDK (login).
package com.facebook;

/**
 * Receives the outcome of a Facebook operation, such as a login.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
