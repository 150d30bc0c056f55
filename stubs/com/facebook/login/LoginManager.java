/*
 * Stand-in for the Facebook SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with LoginManager.putAccount signs in.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static AccessToken account;

    private FacebookCallback<LoginResult> callback;

    /** The account that a login signs in; only tests and tries call this. */
    public static void putAccount(String token) {
        account = new AccessToken(token);
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Signs in the account put in; without one the login fails. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (account == null) {
            callback.onError(new FacebookException("no Facebook account signed in"));
            return;
        }
        AccessToken.setCurrentAccessToken(account);
        callback.onSuccess(new LoginResult(account));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
