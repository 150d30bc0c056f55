/*
 * Stand-in for the Kakao login SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with Session.putAccount signs in.
 */
package com.kakao.usermgmt.response.model;

public class UserProfile {
    private final long id;
    private final String nickname;

    public UserProfile(long id, String nickname) {
        this.id = id;
        this.nickname = nickname;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }
}
