// Stand-in for the Facebook SDK's LoginManager (com.facebook.login): sign-in through an activity
// result that the host supplies, since this host has no Facebook service.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A login starts an activity for result with ACTION_LOGIN and the permissions asked for. The host
 * (a test, or whoever plays the host) answers it: RESULT_OK with the string extras EXTRA_USER_ID and
 * EXTRA_USER_NAME for the signed-in user and EXTRA_FRIENDS, the user's friends who play the game as
 * a JSON array of {"id", "name"}. A result without a
 * user keeps the signed-in user, so a second login only adds permissions. Any other result code
 * is a cancel. The session then holds the permissions asked for.
 */
public class LoginManager {

    public static final int REQUEST_CODE = 31001;
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_USER_ID = "id";
    public static final String EXTRA_USER_NAME = "name";
    public static final String EXTRA_FRIENDS = "friends";

    private static LoginManager instance;

    private final Map<CallbackManager, FacebookCallback<LoginResult>> callbacks = new HashMap<>();
    private Set<String> askedPermissions = new HashSet<>();

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbacks.put(callbackManager, callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * Called by the CallbackManager that got the activity result; false when the result is not a
     * login's.
     */
    public boolean onActivityResult(CallbackManager callbackManager, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        FacebookCallback<LoginResult> callback = callbacks.get(callbackManager);
        if (resultCode != Activity.RESULT_OK) {
            if (callback != null) {
                callback.onCancel();
            }
            return true;
        }
        try {
            AccessToken accessToken = openSession(data);
            if (callback != null) {
                callback.onSuccess(new LoginResult(accessToken));
            }
        } catch (FacebookException e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
        return true;
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        askedPermissions = new HashSet<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private AccessToken openSession(Intent data) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        String currentId = current == null ? null : Profile.getCurrentProfile().getId();
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (userId == null) {
            userId = currentId;
        }
        if (userId == null) {
            throw new FacebookException("The login result carries no user");
        }
        boolean sameUser = userId.equals(currentId);

        try {
            JSONObject user = new JSONObject();
            user.put("id", userId);
            String name = data == null ? null : data.getStringExtra(EXTRA_USER_NAME);
            user.put("name", name != null ? name : sameUser ? current.getUser().optString("name") : "");

            String friendsJson = data == null ? null : data.getStringExtra(EXTRA_FRIENDS);
            JSONArray friends = friendsJson != null ? new JSONArray(friendsJson)
                    : sameUser ? current.getFriends() : new JSONArray();

            Set<String> permissions = new HashSet<>(askedPermissions);
            if (sameUser) {
                permissions.addAll(current.getPermissions());
            }

            AccessToken accessToken = new AccessToken(permissions, user, friends);
            AccessToken.setCurrentAccessToken(accessToken);
            Profile.setCurrentProfile(new Profile(userId));
            return accessToken;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
