// Stand-in for the VK SDK's VKAccessTokenTracker (com.vk.sdk).
package com.vk.sdk;

/**
 * Hears each change of the current token: a login (null to a token) and a logout (a token to
 * null).
 */
public abstract class VKAccessTokenTracker {

    public abstract void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken);

    public void startTracking() {
        VKAccessToken.trackers.add(this);
    }
}
