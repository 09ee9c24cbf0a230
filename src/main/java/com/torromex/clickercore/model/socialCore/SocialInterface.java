/*
 * Contract that each social network client meets, so callers can log in, read users and publish
 * posts the same way on any network; results arrive through the callback types.
 */
package com.torromex.clickercore.model.socialCore;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * What SocialCore asks of each social network client.
 */
public interface SocialInterface {
    void authorize(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data, Callback callback);

    boolean isLoggedIn();

    void logOut();

    void getUserInfo(ObjectCallback<User> callback);

    void getAppUser(ObjectCallback<List<User>> callback);

    /**
     * userId is varargs, so a call may name zero or more recipients.
     */
    void massivePost(Post post, Activity activity, MassivePostCallback callback, int... userId);

    void selfPost(Post post, Callback callback);

    void post(Post post, Integer userId, Callback callback);

    String getSocialId();
}
