/*
 * Stand-in for the Kakao login SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with Session.putAccount signs in.
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * The login session: open() signs in the account put in, and tells the callbacks.
 */
public class Session {
    private static final Session currentSession = new Session();
    private static Account account;

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private TokenInfo tokenInfo;

    /** The account that open() signs in; only tests and tries call this. */
    public static void putAccount(long userId, String nickname, String accessToken, String refreshToken) {
        account = new Account(userId, nickname, new TokenInfo(accessToken, refreshToken));
    }

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    /** Opens without asking when a token is kept: false here unless already open. */
    public boolean checkAndImplicitOpen() {
        return isOpened();
    }

    public void open(AuthType authType, Activity activity) {
        if (account == null) {
            for (ISessionCallback callback : callbacks) {
                callback.onSessionOpenFailed(new KakaoException("no Kakao account signed in"));
            }
            return;
        }
        tokenInfo = account.tokenInfo;
        for (ISessionCallback callback : callbacks) {
            callback.onSessionOpened();
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return tokenInfo != null;
    }

    public TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    /** The signed-in account, or null while closed. */
    public static Account getAccount() {
        return currentSession.isOpened() ? account : null;
    }

    public void close() {
        tokenInfo = null;
    }

    public static class TokenInfo {
        private final String accessToken;
        private final String refreshToken;

        TokenInfo(String accessToken, String refreshToken) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }

    public static class Account {
        public final long userId;
        public final String nickname;
        final TokenInfo tokenInfo;

        Account(long userId, String nickname, TokenInfo tokenInfo) {
            this.userId = userId;
            this.nickname = nickname;
            this.tokenInfo = tokenInfo;
        }
    }
}
