// Stand-in for the Facebook SDK's FacebookException (Facebook login is a sign-in service not
// available here): a failed login, handed to FacebookCallback.onError.
package com.facebook;

public class FacebookException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
