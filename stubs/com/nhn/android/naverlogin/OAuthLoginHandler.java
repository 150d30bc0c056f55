/*
 * Stand-in for the Naver login SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with OAuthLogin.putAccount signs in.
 */
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
