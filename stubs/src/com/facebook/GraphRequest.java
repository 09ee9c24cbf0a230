// Stand-in for the Facebook SDK's GraphRequest (com.facebook): the "me" and "my friends" requests,
// answered from the signed-in session instead of Facebook's servers.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers from the session of the token it was made with, at once. The "fields" parameter picks the
 * keys of each user object; without it a user object is given whole. Without a token the "me"
 * request answers null and the friends request an empty array. While the host has set offline (the
 * network is down) a request answers an error, with a null object or array.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public static boolean offline;

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback,
                         GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        GraphResponse response = new GraphResponse(offline ? new FacebookRequestError("The network is down") : null);
        if (offline) {
            if (objectCallback != null) {
                objectCallback.onCompleted(null, response);
            } else if (arrayCallback != null) {
                arrayCallback.onCompleted(null, response);
            }
        } else if (objectCallback != null) {
            objectCallback.onCompleted(accessToken == null ? null : pickFields(accessToken.getUser()), response);
        } else if (arrayCallback != null) {
            JSONArray friends = new JSONArray();
            if (accessToken != null) {
                for (int i = 0; i < accessToken.getFriends().length(); i++) {
                    JSONObject friend = accessToken.getFriends().optJSONObject(i);
                    if (friend != null) {
                        friends.put(pickFields(friend));
                    }
                }
            }
            arrayCallback.onCompleted(friends, response);
        }
    }

    private JSONObject pickFields(JSONObject user) {
        String fields = parameters.getString("fields");
        if (fields == null) {
            return user;
        }
        JSONObject picked = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (user.has(field.trim())) {
                    picked.put(field.trim(), user.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return picked;
    }
}
