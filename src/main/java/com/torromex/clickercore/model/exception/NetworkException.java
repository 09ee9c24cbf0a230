package com.torromex.clickercore.model.exception;

/**
 * The game server answered with a non-zero error_code.
 */
public class NetworkException extends Exception {
    public int errorCode;

    public NetworkException(int errorCode) {
        super("Server error " + errorCode);
        this.errorCode = errorCode;
    }
}
