/*
 * Stand-in for the Kakao login SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with Session.putAccount signs in.
 */
package com.kakao.usermgmt.callback;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

public abstract class MeResponseCallback extends ApiResponseCallback<UserProfile> {
}
