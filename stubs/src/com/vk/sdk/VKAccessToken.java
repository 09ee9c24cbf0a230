// Stand-in for the VK SDK's VKAccessToken (com.vk.sdk): the signed-in session that a login result
// brought, kept in memory.
package com.vk.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The session of the signed-in user: the user's id, the scope asked for, the user
 * ({"id", "first_name", "last_name"}) and the user's friends who play the game (an array of such
 * objects).
 */
public class VKAccessToken {

    static final List<VKAccessTokenTracker> trackers = new ArrayList<>();
    private static VKAccessToken currentToken;

    public final String userId;
    public final String[] scope;
    public final JSONObject user;
    public final JSONArray friends;

    VKAccessToken(String[] scope, JSONObject user, JSONArray friends) {
        this.userId = user.optString("id");
        this.scope = scope;
        this.user = user;
        this.friends = friends;
    }

    public static VKAccessToken currentToken() {
        return currentToken;
    }

    /**
     * Trackers hear only a real change.
     */
    static void setCurrentToken(VKAccessToken token) {
        VKAccessToken oldToken = currentToken;
        currentToken = token;
        if (oldToken != token) {
            for (VKAccessTokenTracker tracker : new ArrayList<>(trackers)) {
                tracker.onVKAccessTokenChanged(oldToken, token);
            }
        }
    }
}
