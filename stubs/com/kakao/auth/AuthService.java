/*
 * Stand-in for the Kakao login SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with Session.putAccount signs in.
 */
package com.kakao.auth;

import com.kakao.auth.network.response.AccessTokenInfoResponse;
import com.kakao.network.ErrorResult;

public final class AuthService {
    private static final long EXPIRES_IN_MILLIS = 12 * 60 * 60 * 1000L;

    public static void requestAccessTokenInfo(ApiResponseCallback<AccessTokenInfoResponse> callback) {
        Session.Account account = Session.getAccount();
        if (account == null) {
            callback.onSessionClosed(new ErrorResult(-401, "session closed"));
        } else {
            callback.onSuccess(new AccessTokenInfoResponse(account.userId, EXPIRES_IN_MILLIS));
        }
    }
}
