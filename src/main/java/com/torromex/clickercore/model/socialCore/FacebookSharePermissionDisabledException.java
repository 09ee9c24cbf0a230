/*
 * A checked exception with no fields of its own; its four constructors cover the usual
 * combinations of message and cause and pass them unchanged to Exception.
 */
package com.torromex.clickercore.model.socialCore;

public class FacebookSharePermissionDisabledException extends Exception {
    public FacebookSharePermissionDisabledException() {
    }

    public FacebookSharePermissionDisabledException(String detailMessage) {
        super(detailMessage);
    }

    public FacebookSharePermissionDisabledException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public FacebookSharePermissionDisabledException(Throwable throwable) {
        super(throwable);
    }
}
