// Stand-in for the Fyber SDK's entry point (com.fyber): this host has no ad network.
package com.fyber;

import android.app.Activity;

/**
 * Starting with an app id and a security token lets rewarded videos be requested.
 */
public final class Fyber {

    private static boolean started;

    private final String appId;
    private String securityToken;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public Fyber start() {
        started = appId != null && appId.length() > 0 && securityToken != null && securityToken.length() > 0;
        return this;
    }

    public static boolean isStarted() {
        return started;
    }
}
