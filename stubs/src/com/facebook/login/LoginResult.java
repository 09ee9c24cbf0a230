// Stand-in for the Facebook SDK's LoginResult (com.facebook.login).
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * A finished login: the session it opened.
 */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
