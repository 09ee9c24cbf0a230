// Stand-in for the VK SDK's VKSdk (com.vk.sdk): sign-in through an activity result that the host
// supplies, since this host has no VK service.
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login starts an activity for result with ACTION_LOGIN and the scope asked for. The host (a
 * test, or whoever plays the host) answers it: RESULT_OK with the string extras EXTRA_USER_ID (a
 * number), EXTRA_FIRST_NAME and EXTRA_LAST_NAME for the signed-in user and EXTRA_FRIENDS, the user's
 * friends who play the game as a JSON array of {"id", "first_name", "last_name"}. Any other result code is a cancel. Results of other requests are left alone.
 */
public final class VKSdk {

    public static final int REQUEST_CODE = 31002;
    public static final String ACTION_LOGIN = "com.vk.sdk.LOGIN";
    public static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_USER_ID = "id";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_FRIENDS = "friends";

    private static String[] askedScope = new String[0];

    private VKSdk() {
    }

    /**
     * An app start has no signed-in user and nobody tracking the token yet.
     */
    public static void initialize(Context context) {
        VKAccessToken.trackers.clear();
        VKAccessToken.setCurrentToken(null);
    }

    public static void login(Activity activity, String... scope) {
        askedScope = scope;
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_SCOPE, scope);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new VKError("Login canceled"));
        } else if (userId == null) {
            callback.onError(new VKError("The login result carries no user"));
        } else {
            try {
                JSONObject user = new JSONObject();
                user.put("id", Integer.parseInt(userId));
                user.put("first_name", data.getStringExtra(EXTRA_FIRST_NAME));
                user.put("last_name", data.getStringExtra(EXTRA_LAST_NAME));
                String friends = data.getStringExtra(EXTRA_FRIENDS);
                VKAccessToken token = new VKAccessToken(askedScope, user,
                        friends == null ? new JSONArray() : new JSONArray(friends));
                VKAccessToken.setCurrentToken(token);
                callback.onResult(token);
            } catch (JSONException | NumberFormatException e) {
                callback.onError(new VKError(e.getMessage()));
            }
        }
        return true;
    }

    public static boolean isLoggedIn() {
        return VKAccessToken.currentToken() != null;
    }

    public static void logout() {
        VKAccessToken.setCurrentToken(null);
    }
}
