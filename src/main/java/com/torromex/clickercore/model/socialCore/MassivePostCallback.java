package com.torromex.clickercore.model.socialCore;

/**
 * The outcome of a post to several users: how many posts went through and how many failed, or
 * onFail when nothing could be sent.
 */
public interface MassivePostCallback {
    void onSuccess(int successPosts, int failPosts);

    void onFail();
}
