/*
 * Stand-in for the Naver login SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with OAuthLogin.putAccount signs in.
 */
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();
    private static String accountToken;

    private String accessToken;

    /** The account (its access token) that a login signs in; only tests and tries call this. */
    public static void putAccount(String accessToken) {
        accountToken = accessToken;
    }

    public static OAuthLogin getInstance() {
        return instance;
    }

    /** Signs in the account put in and tells the handler whether it did. */
    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        accessToken = accountToken;
        handler.run(accessToken != null);
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public void logout(Context context) {
        accessToken = null;
    }
}
