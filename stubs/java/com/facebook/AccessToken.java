// Stand-in for the Facebook SDK's AccessToken (Facebook login is a sign-in service not available
// here): the token of the signed-in account, as LoginResult carries it.
package com.facebook;

public class AccessToken {

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
