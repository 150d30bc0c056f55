/*
 * Stand-in for the Facebook SDK, which no registry serves. Sign-in services are not rebuilt:
 * only an account that a test or a try put in with LoginManager.putAccount signs in.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
