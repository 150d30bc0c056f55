/*
 * Stand-in for the Facebook SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with LoginManager.putAccount signs in.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}
