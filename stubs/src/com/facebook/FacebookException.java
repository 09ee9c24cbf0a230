// Stand-in for the Facebook SDK's FacebookException (com.facebook).
package com.facebook;

/**
 * An error reported by the stand-in SDK.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
