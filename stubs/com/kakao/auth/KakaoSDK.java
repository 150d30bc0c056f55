/*
 * Stand-in for the Kakao login SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with Session.putAccount signs in.
 */
package com.kakao.auth;

public final class KakaoSDK {
    private static KakaoAdapter adapter;

    public static void init(KakaoAdapter kakaoAdapter) {
        adapter = kakaoAdapter;
    }

    public static KakaoAdapter getAdapter() {
        return adapter;
    }
}
