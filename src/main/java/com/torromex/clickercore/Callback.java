/*
 * Three-way result listener: a success value, a cancellation or an error.
 */
package com.torromex.clickercore;

public interface Callback<T> {
    void onSuccess(T result);

    void onCancel();

    void OnError(Exception e);
}
