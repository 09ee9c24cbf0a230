// Stand-in for the Facebook SDK's ShareApi (com.facebook.share): shares without a dialog. This host
// has no Facebook service; a share by a user who granted publish_actions reports done.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

/**
 * Sharing needs a signed-in user whose session holds publish_actions; otherwise it is an error.
 */
public final class ShareApi {

    private ShareApi() {
    }

    public static void share(ShareContent content, FacebookCallback<Sharer.Result> callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && accessToken.getPermissions().contains("publish_actions")) {
            callback.onSuccess(new Sharer.Result());
        } else {
            callback.onError(new FacebookException("Sharing needs the publish_actions permission"));
        }
    }
}
