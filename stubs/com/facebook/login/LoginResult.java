/*
 * Stand-in for the Facebook SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with LoginManager.putAccount signs in.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
