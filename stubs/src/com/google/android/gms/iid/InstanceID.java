// Stand-in for Google Play services' InstanceID (com.google.android.gms.iid), the push token call:
// this host has no push service. A token is made for each install of the app and kept.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * The first request for a sender and scope makes a random token and keeps it in the app's
 * preferences; later requests on the same install get the same token.
 */
public class InstanceID {

    private static final String PREFERENCES = "com.google.android.gms.iid";

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b));
            }
            token = builder.toString();
            if (!preferences.edit().putString(key, token).commit()) {
                throw new IOException("The token could not be kept");
            }
        }
        return token;
    }
}
