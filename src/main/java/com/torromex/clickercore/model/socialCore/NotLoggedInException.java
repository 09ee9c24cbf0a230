package com.torromex.clickercore.model.socialCore;

/**
 * The network asked for is not logged in.
 */
public class NotLoggedInException extends Exception {
    public NotLoggedInException() {
    }

    public NotLoggedInException(String detailMessage) {
        super(detailMessage);
    }
}
