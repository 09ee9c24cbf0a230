package com.torromex.clickercore.model;

/**
 * A Block whose call can also end in a cancel by the user.
 */
public interface CancelableBlock<T> extends Block<T> {
    void onCancel();
}
