/*
 * Stand-in for the Facebook SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with LoginManager.putAccount signs in.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
