package com.torromex.clickercore.model.socialCore;

/**
 * The user cancelled the login or the share, as opposed to an error of the network.
 */
public class CancelException extends Exception {
    public CancelException() {
    }
}
