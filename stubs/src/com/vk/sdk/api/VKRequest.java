// Stand-in for the VK SDK's VKRequest (com.vk.sdk.api): the API methods the game calls, answered
// from the signed-in session instead of VK's servers.
package com.vk.sdk.api;

import com.vk.sdk.VKAccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Answers at once, from the session of the current token:
 * users.get gives the users named in user_ids (the signed-in user and friends), or the signed-in
 * user without user_ids; friends.getAppUsers gives the ids of the friends who play the game;
 * wall.post reports the post done with a new post_id. A request without a signed-in user, out of
 * the scope asked for at login, or of another method is an error. While the host has set offline
 * (the network is down) every request fails without an answer of the service.
 */
public class VKRequest {

    public static boolean offline;
    private static int lastPostId;

    private final String methodName;
    private final VKParameters parameters;

    public VKRequest(String methodName) {
        this(methodName, new VKParameters());
    }

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        this.parameters = parameters;
    }

    public void executeWithListener(VKRequestListener listener) {
        if (offline) {
            listener.onError(new VKError("The network is down", false));
            return;
        }
        VKAccessToken token = VKAccessToken.currentToken();
        if (token == null) {
            listener.onError(new VKError("User authorization failed: no access token"));
            return;
        }
        try {
            Object response;
            switch (methodName) {
                case "users.get":
                    response = getUsers(token);
                    break;
                case "friends.getAppUsers":
                    checkScope(token, "friends");
                    response = getAppUsers(token);
                    break;
                case "wall.post":
                    checkScope(token, "wall");
                    response = new JSONObject().put("post_id", ++lastPostId);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown method " + methodName);
            }
            listener.onComplete(new VKResponse(new JSONObject().put("response", response)));
        } catch (JSONException | IllegalArgumentException e) {
            listener.onError(new VKError(e.getMessage()));
        }
    }

    private void checkScope(VKAccessToken token, String permission) {
        if (!Arrays.asList(token.scope).contains(permission)) {
            throw new IllegalArgumentException("Permission to perform this action is denied");
        }
    }

    private JSONArray getUsers(VKAccessToken token) {
        JSONArray users = new JSONArray();
        Object userIds = parameters.get("user_ids");
        if (userIds == null) {
            users.put(token.user);
            return users;
        }
        for (String id : String.valueOf(userIds).split(",")) {
            JSONObject user = findUser(token, id.trim());
            if (user != null) {
                users.put(user);
            }
        }
        return users;
    }

    private JSONObject findUser(VKAccessToken token, String id) {
        if (id.equals(token.userId)) {
            return token.user;
        }
        for (int i = 0; i < token.friends.length(); i++) {
            JSONObject friend = token.friends.optJSONObject(i);
            if (friend != null && id.equals(friend.optString("id"))) {
                return friend;
            }
        }
        return null;
    }

    private JSONArray getAppUsers(VKAccessToken token) {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < token.friends.length(); i++) {
            JSONObject friend = token.friends.optJSONObject(i);
            if (friend != null) {
                ids.put(friend.optInt("id"));
            }
        }
        return ids;
    }

    /**
     * Hears the answer; both methods do nothing unless overridden.
     */
    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
