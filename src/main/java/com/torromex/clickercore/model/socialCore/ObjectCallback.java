package com.torromex.clickercore.model.socialCore;

/**
 * The end of a social network call that brings a value: onSuccess with it, or onFail with the
 * error.
 */
public interface ObjectCallback<T> {
    void onSuccess(T object);

    void onFail(Exception e);
}
