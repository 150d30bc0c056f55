/*
 * Stand-in for the Kakao login SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with Session.putAccount signs in.
 */
package com.kakao.usermgmt;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public final class UserManagement {
    public static void requestMe(MeResponseCallback callback) {
        Session.Account account = Session.getAccount();
        if (account == null) {
            callback.onSessionClosed(new ErrorResult(-401, "session closed"));
        } else {
            callback.onSuccess(new UserProfile(account.userId, account.nickname));
        }
    }

    public static void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }
}
