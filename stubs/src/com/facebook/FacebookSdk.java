// Stand-in for the Facebook SDK's FacebookSdk (com.facebook): this host has no Facebook service.
package com.facebook;

import android.content.Context;

/**
 * Starts the stand-in SDK. An app start has no signed-in user until a login result brings one.
 */
public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
