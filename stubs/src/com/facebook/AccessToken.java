// Stand-in for the Facebook SDK's AccessToken (com.facebook): the signed-in session that a login
// result brought, kept in memory.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;

/**
 * The session of the signed-in user: the permissions asked for and granted, the user
 * ({"id", "name"}) and the user's friends who play the game (an array of such objects).
 */
public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final Set<String> permissions;
    private final JSONObject user;
    private final JSONArray friends;

    public AccessToken(Set<String> permissions, JSONObject user, JSONArray friends) {
        this.permissions = Collections.unmodifiableSet(permissions);
        this.user = user;
        this.friends = friends;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public JSONObject getUser() {
        return user;
    }

    public JSONArray getFriends() {
        return friends;
    }
}
