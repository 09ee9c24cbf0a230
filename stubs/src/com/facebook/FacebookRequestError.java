// Stand-in for the Facebook SDK's FacebookRequestError (com.facebook).
package com.facebook;

/**
 * Why a Graph request failed.
 */
public final class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public FacebookException getException() {
        return new FacebookException(errorMessage);
    }
}
