package com.torromex.clickercore.model.socialCore;

/**
 * The end of a social network call that brings no value: onSuccess, or onFail with the error.
 */
public interface Callback {
    void onSuccess();

    void onFail(Exception e);
}
