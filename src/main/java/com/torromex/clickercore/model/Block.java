package com.torromex.clickercore.model;

/**
 * The result of an asynchronous call: onSuccess with its value, or onFail with the error (which may be null).
 */
public interface Block<T> {
    void onSuccess(T result);

    void onFail(Exception error);
}
