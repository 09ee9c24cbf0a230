/*
 * Wraps the Facebook SDK for login, friend and profile queries, game requests, feed posts and Open
 * Graph stories. init sets up the SDK, creates one CallbackManager and registers a single login
 * callback on it. Login, permission and game-request results reach that manager only when
 * onActivityResult forwards them, so the host activity must call it. Login outcomes go to the
 * callback passed to the latest onActivityResult call. Session state is read live from the SDK's
 * current access token, while two flags record whether a session and the publish permission have
 * been seen, so a connection event can be logged the first time a session appears.
 */
package com.torromex.clickercore.model.socialCore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.GameRequestDialog;
import com.torromex.clickercore.model.Manager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class SocialFb implements SocialInterface {
    /**
     * Context given to init; it hosts the feed web dialog opened by post.
     */
    private final Context context;
    /**
     * Receives login results; replaced on every onActivityResult, and while it is null login
     * outcomes are dropped.
     */
    private Callback callback;
    /**
     * One manager shared by the login callback and every game request dialog; it only acts on
     * results forwarded through onActivityResult.
     */
    private CallbackManager callbackManager;
    /**
     * Both flags start false and only ever become true in this class; they let onActivityResult
     * notice the first time a session appears.
     */
    private boolean isPreviouslyCanShare;
    private boolean isPreviouslyLoggedIn;

    /**
     * Publish permission requested by getPublishPermission and looked for by canShare.
     */
    private final String[] permissions = {"publish_actions"};
    /**
     * Read permission asked for on an ordinary login through authorize.
     */
    private final String[] readPermissions = {"user_friends"};

    private SocialFb(@NonNull Context context) {
        this.context = context;
    }

    public static SocialFb init(@NonNull final Context context) {
        // The SDK is initialized before the CallbackManager and LoginManager are touched, hence
        // this comes first.
        FacebookSdk.sdkInitialize(context);
        final SocialFb socialFb = new SocialFb(context);
        socialFb.callbackManager = CallbackManager.Factory.create();

        // Registered once per instance; it reports to whatever the callback field holds when the
        // result is dispatched.
        LoginManager.getInstance().registerCallback(socialFb.callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The flags are refreshed only when a callback is present; they then hold
                        // the state right after the login.
                        if (socialFb.callback != null) {
                            socialFb.callback.onSuccess();
                            socialFb.isPreviouslyLoggedIn = socialFb.isLoggedIn();
                            socialFb.isPreviouslyCanShare = socialFb.canShare();
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (socialFb.callback != null) {
                            socialFb.callback.onFail(new CancelException());
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        if (socialFb.callback != null) {
                            socialFb.callback.onFail(error);
                        }
                    }
                });

        return socialFb;
    }

    @Override
    public void authorize(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(readPermissions));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, @Nullable Callback callback) {
        // Stored before dispatch so the login callback registered in init reports to this
        // callback.
        this.callback = callback;

        callbackManager.onActivityResult(requestCode,
                resultCode,
                data);

        // Sends Facebook_Connected when a token exists and the flag is still false; if the login
        // callback already set the flag during dispatch, no event is sent for that login.
        if (!isPreviouslyLoggedIn && isLoggedIn()) {
            isPreviouslyLoggedIn = true;
            Manager.getGameAnalyticsManager().addDesignEvent("Facebook_Connected");
        }

        if (!isPreviouslyCanShare && canShare()) {
            isPreviouslyCanShare = true;
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Only checks that a token exists; its permissions are not examined here.
        AccessToken token = AccessToken.getCurrentAccessToken();
        return  token != null;
    }

    @Override
    public void logOut() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void getUserInfo(@Nullable final ObjectCallback<User> callback) {

        // Asks the Graph API for the current user's id, name and link; a response error goes to
        // onFail with its exception, otherwise the JSON becomes a User.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (response.getError() != null) {
                            if (callback != null) {
                                callback.onFail(response.getError().getException());
                            }
                            return;
                        }
                        User user = User.getUserFromFb(object);
                        if (callback != null) {
                            callback.onSuccess(user);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void getAppUser(@Nullable final ObjectCallback<List<User>> callback) {
        // Fetches the user's friends list with the same fields; entries that are not JSON objects
        // are skipped, so the list can be shorter than the response array.
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                if (response.getError() != null) {
                    if (callback != null) {
                        callback.onFail(response.getError().getException());
                    }
                    return;
                }
                List<User> users = new ArrayList<>(objects.length());
                for(int i = 0; i < objects.length(); i++) {
                    JSONObject userObject = objects.optJSONObject(i);
                    if(userObject != null) {
                        User user = User.getUserFromFb(userObject);
                        users.add(user);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(users);
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Opens a game request dialog limited to friends who do not use the app yet, with post.message
     * as the invitation text. The callback hears how many friends the request went to.
     */
    @Override
    public void massivePost(Post post, Activity activity, @Nullable MassivePostCallback callback, int... userId) {
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(post.message)
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                .build();

        GameRequestDialog requestDialog = new GameRequestDialog(activity);
        // Registered on the shared CallbackManager, so this result only arrives after the activity
        // forwards it through onActivityResult.
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // The second argument is always 0; cancel and error both map to the same
                // argument-less onFail.
                if (callback != null) callback.onSuccess(result.getRequestRecipients().size(), 0);
            }

            @Override
            public void onCancel() {
                if (callback != null) callback.onFail();
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null) callback.onFail();
            }
        });
        requestDialog.show(content);
    }

    @Override
    public void selfPost(Post post, @Nullable final Callback callback) {
        // Shares straight through ShareApi with no dialog, using the post's image, title and
        // message; the link is added only when present.
        Uri uri = Uri.parse(post.fbImageUrl);

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();

        builder.setImageUrl(uri)
                .setContentTitle(post.title)
                .setContentDescription(post.message);

        if (post.link != null) {
            builder.setContentUrl(Uri.parse(post.link));
        }

        ShareLinkContent content = builder.build();

        ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onFail(new CancelException());
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    @Override
    public void post(Post post, Integer userId, @Nullable Callback callback) {
        // A null userId means the user's own feed; otherwise a feed web dialog opens addressed to
        // that id with the post's title and link.
        if (userId == null) {
            selfPost(post, callback);
        } else {
            Bundle params = new Bundle();

            params.putString("name", post.title);
            params.putString("link", post.link);
            params.putString("to", Integer.toString(userId));

            WebDialog feedDialog = new WebDialog.Builder(context, "feed", params)
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values, FacebookException error) {
                            // Success only when the dialog reports no error; any error reaches
                            // onFail.
                            if (callback != null && error == null) {
                                callback.onSuccess();
                            } else if (callback != null) {
                                callback.onFail(error);
                            }
                        }
                    })
                    .build();
            feedDialog.show();
        }
    }

    @Override
    public String getSocialId() {
        // Null until the SDK has a current profile loaded.
        Profile profile = Profile.getCurrentProfile();
        return profile == null ? null : profile.getId();
    }

    public void fbStory(ClickerKingdomActions action, Post post) {
        Manager.getGameAnalyticsManager().addDesignEvent("Facebook_Story");
        // Defaults used by NewLeague, NewTitle and Battle; Building and Achievement replace the
        // property key, and an action outside the switch leaves type and action type empty.
        String propertyKey = "object";
        String type = "";
        String actionType = "";
        switch (action) {
            case NewLeague:
                type = "clicker-kingdom:new_league";
                actionType = "clicker-kingdom:reach";
                break;
            case NewTitle:
                type = "clicker-kingdom:new_title";
                actionType = "clicker-kingdom:got";
                break;
            case Building:
                type = "clicker-kingdom:building";
                actionType = "clicker-kingdom:build";
                propertyKey = "building";
                break;
            case Battle:
                type = "clicker-kingdom:battle";
                actionType = "clicker-kingdom:won";
                break;
            case Achievement:
                type = "game.achievement";
                actionType = "games.achieves";
                propertyKey = "achievement";
                break;
        }

        // The object carries type, title, description and image from the post; achievement objects
        // also get game:points, set to 1.
        ShareOpenGraphObject.Builder objectBuilder = new ShareOpenGraphObject.Builder()
                .putString("og:type", type)
                .putString("og:title", post.title)
                .putString("og:description", post.message)
                .putString("og:image", post.fbImageUrl);
        if (action == ClickerKingdomActions.Achievement) {
            objectBuilder.putInt("game:points", 1);
        }
        ShareOpenGraphObject object = objectBuilder
                .build();

        // The same key names the object in the action and the preview property, so the two stay
        // equal; e.g. Building uses building for both.
        final ShareOpenGraphAction graphAction = new ShareOpenGraphAction.Builder()
                .setActionType(actionType)
                .putObject(propertyKey, object)
                .build();

        ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(propertyKey)
                .setAction(graphAction)
                .build();

        // The outcome is only logged; callers get no result.
        ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i("123123", "ok");
            }

            @Override
            public void onCancel() {
                Log.i("123123", "cancel");
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
            }
        });
    }

    public void getPublishPermission(Activity activity) {
        // The result comes back through the login callback set up in init, after onActivityResult
        // forwards it.
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(permissions));
    }

    /**
     * True only with a current token whose granted permissions include publish_actions; false with
     * no token or a null permission set.
     */
    public boolean canShare() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            Set<String> permissions = token.getPermissions();
            return permissions != null && permissions.contains("publish_actions");
        }
        return false;
    }
}
