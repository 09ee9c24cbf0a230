package com.torromex.clickercore.model.socialCore;

/**
 * A login that came back without a logged-in session.
 */
public class UnrecognizedLoginException extends Exception {
    public UnrecognizedLoginException(String detailMessage) {
        super(detailMessage);
    }
}
