/*
 * Stand-in for the Kakao login SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with Session.putAccount signs in.
 */
package com.kakao.auth.network.response;

public class AccessTokenInfoResponse {
    private final long userId;
    private final long expiresInMillis;

    public AccessTokenInfoResponse(long userId, long expiresInMillis) {
        this.userId = userId;
        this.expiresInMillis = expiresInMillis;
    }

    public long getUserId() {
        return userId;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }
}
