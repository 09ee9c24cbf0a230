/*
 * Wraps the VK SDK behind SocialInterface for login, reading friends and users, and posting to
 * walls. init initializes the SDK and starts a token tracker; when the token is removed, the
 * tracker logs out and fires the token-invalid callback. Login is two steps: authorize opens the
 * SDK login, and the host Activity must forward its result to onActivityResult. Every data request
 * runs asynchronously and reports to an optional callback; getAppUser feeds the app-user IDs into
 * getUsers to build User objects. massivePost starts one wall post per ID and waits on a
 * background thread until all have answered, then reports the success and failure counts.
 */
package com.torromex.clickercore.model.socialCore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialVk implements SocialInterface {
    private static final String LOG_TAG = SocialVk.class.getSimpleName();
    /**
     * Top-level key that each VK JSON response is read from.
     */
    private static final String RESPONSE = "response";

    @NonNull
    private Context context;
    /**
     * Optional; when null, a removed token only triggers the logout.
     */
    private Callback callbackTokenInvalid;
    /**
     * Permission scopes passed to VKSdk.login by authorize.
     */
    private final String[] vkScope = new String[]{
            "friends",
            "wall",
    };

    /**
     * Reacts only when the new token is null; a replaced non-null token is ignored.
     */
    private VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null) {
                logOut();
                if (callbackTokenInvalid != null) {
                    callbackTokenInvalid.onSuccess();
                }
            }
        }
    };

    /**
     * Private so instances come only from init, which initializes the SDK before any request and
     * starts the tracker.
     */
    private SocialVk(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Initializes the SDK before creating the instance, then starts token tracking so later token
     * loss is reported.
     */
    public static SocialVk init(Context context) {
        VKSdk.initialize(context);
        SocialVk bordelloVk = new SocialVk(context);
        bordelloVk.vkAccessTokenTracker.startTracking();
        return bordelloVk;
    }

    public void setCallbackTokenInvalid(Callback callbackTokenInvalid) {
        this.callbackTokenInvalid = callbackTokenInvalid;
    }

    @Override
    public void authorize(Activity activity) {
        // The login result comes back through the Activity's onActivityResult, which must be
        // passed to this class's onActivityResult to complete the flow.
        VKSdk.login(activity, vkScope);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, @Nullable final Callback callback) {
        isLoggedIn();
        // The SDK parses the login result and calls onResult on success or onError on failure.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(VKError error) {
                if (callback != null) {
                    // Uses error.errorMessage directly, whereas the request methods prefer the
                    // nested apiError message.
                    callback.onFail(new Exception(error.errorMessage));
                }
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        return VKSdk.isLoggedIn();
    }

    @Override
    public void logOut() {
        VKSdk.logout();
    }

    @Override
    public void getAppUser(@Nullable final ObjectCallback<List<User>> callback) {
        // The response is an array of user IDs, which are then resolved into full users by
        // getUsers.
        VKRequest request = new VKRequest("friends.getAppUsers");
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                if (callback != null) {
                    callback.onFail(new Exception((error.apiError != null ? error.apiError : error).errorMessage));
                }
            }

            @Override
            public void onComplete(VKResponse response) {
                JSONArray responseArray = response.json.optJSONArray(RESPONSE);
                // A missing array gives onSuccess(null), not an empty list, so callers must handle
                // null.
                if (responseArray == null) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    return;
                }

                // Indices match responseArray; slots for entries that are not integers stay null.
                String[] vkUserId = new String[responseArray.length()];

                for (int i = 0; i < responseArray.length(); i++) {
                    int id = responseArray.optInt(i, -1);
                    if (id != -1) {
                        vkUserId[i] = Integer.toString(id);
                    }
                }
                // getUsers reports to the same callback, so this method's caller receives the
                // final list or the failure.
                getUsers(callback, vkUserId);
            }
        });
    }

    /**
     * Reads the response object's "items" array and reports the IDs that parse as integers.
     */
    public void getAllFriends(@Nullable final ObjectCallback<List<Integer>> callback) {
        VKRequest request = new VKRequest("friends.get");
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                if (callback != null) {
                    callback.onFail(new Exception((error.apiError != null ? error.apiError : error).errorMessage));
                }
            }

            @Override
            public void onComplete(VKResponse response) {
                JSONObject responseObject = response.json.optJSONObject(RESPONSE);
                // If the response object or its items array is missing, neither callback method is
                // called.
                if (responseObject == null) {
                    return;
                }
                JSONArray responseArray = responseObject.optJSONArray("items");
                if (responseArray == null) {
                    return;
                }
                List<Integer> friends = new ArrayList<>();

                for (int i = 0; i < responseArray.length(); i++) {
                    // optInt falls back to -1 for non-numeric entries, which are then skipped; for
                    // example, [5, "x", 7] yields [5, 7].
                    int id = responseArray.optInt(i, -1);
                    if (id != -1) {
                        friends.add(id);
                    }
                }

                if (callback != null) {
                    callback.onSuccess(friends);
                }
            }
        });
    }

    @Override
    public void getUserInfo(@Nullable final ObjectCallback<User> callback) {
        // Reads the first element of the response array as the user.
        VKRequest request = VKApi.users().get();
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                JSONArray arr = response.json.optJSONArray(RESPONSE);
                User user = User.getUserFromVk(arr.optJSONObject(0));
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onError(VKError error) {
                super.onError(error);
                if (callback != null) {
                    callback.onFail(new Exception(error.errorMessage));
                }
            }
        });
    }

    /**
     * Builds a comma-separated ID list with a trailing comma; for example, "1" and "2" become
     * "1,2,". It also asks for photo_100 so each User can get a photo.
     */
    private void getUsers(final ObjectCallback<List<User>> callback, String... userId) {
        StringBuilder builder = new StringBuilder();
        for (String id : userId) {
            builder.append(id);
            builder.append(",");
        }

        VKParameters parameters = VKParameters.from("user_ids", builder.toString());
        parameters.put("fields", "photo_100");

        VKRequest request = new VKRequest("users.get", parameters);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onError(VKError error) {
                if (callback != null) {
                    callback.onFail(new Exception((error.apiError != null ? error.apiError : error).errorMessage));
                }
            }

            @Override
            public void onComplete(VKResponse response) {
                JSONArray array = response.json.optJSONArray(RESPONSE);
                // With no response array, the callback is not invoked.
                if (array == null) {
                    return;
                }

                List<User> users = new ArrayList<>(array.length());

                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    // Entries that are not JSON objects are skipped, so the list can be shorter
                    // than the response array.
                    if (object == null) {
                        continue;
                    }

                    User user = User.getUserFromVk(object);
                    users.add(user);
                }

                if (callback != null) {
                    callback.onSuccess(users);
                }
            }
        });
    }

    @Override
    public void massivePost(final Post post, final Activity activity, @Nullable final MassivePostCallback callback, int... usersId) {
        // One count per target, so the latch opens only after every post has reported. With no
        // IDs, it starts at zero and the result is reported at once as (0, 0).
        final CountDownLatch countDownLatch = new CountDownLatch(usersId.length);
        // Shared by all the per-post callbacks to tally their outcomes.
        final Counter counter = new Counter();
        for (int id : usersId) {
            post(post, id, new Callback() {
                @Override
                public void onSuccess() {
                    counter.success();
                    countDownLatch.countDown();
                }

                @Override
                public void onFail(Exception e) {
                    counter.fail();
                    countDownLatch.countDown();
                }
            });
        }

        // Waits on a new thread so the caller is not blocked; MassivePostCallback is therefore
        // invoked on that thread, not the calling one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                    if (callback != null) {
                        callback.onSuccess(counter.getSuccess(), counter.getFails());
                    }
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, "Await fail", e);
                    if (callback != null) {
                        callback.onFail();
                    }
                }
            }
        }).start();
    }

    @Override
    public void selfPost(Post post, @Nullable Callback callback) {
        // Passes 0 rather than null, so owner_id is sent as 0; post omits owner_id only when
        // userId is null.
        post(post, 0, callback);
    }

    @Override
    public void post(Post post, Integer userId, @Nullable final Callback callback) {
        // The image is attached through post.vkImageUrl.
        VKParameters parameters = VKParameters.from("attachments", post.vkImageUrl);

        // A null message is sent as an empty string.
        if (post.message == null) {
            parameters.put("message", "");
        } else {
            parameters.put("message", post.message);
        }

        // Without owner_id, the request carries no explicit wall owner.
        if (userId != null) {
            parameters.put("owner_id", userId);
        }

        VKRequest request = VKApi.wall().post(parameters);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(VKError error) {
                if (callback != null) {
                    callback.onFail(new Exception((error.apiError != null ? error.apiError : error).errorMessage));
                }
            }
        });
    }

    @Override
    public String getSocialId() {
        // Returns null when no token is held; otherwise returns the current token's user ID.
        return VKAccessToken.currentToken() == null ?
                null :
                VKAccessToken.currentToken().userId;
    }

    /**
     * Counts the successes and failures reported by massivePost's per-post callbacks.
     */
    private class Counter {
        private int success;
        private int fails;

        public Counter() {
            this.success = 0;
            this.fails = 0;
        }

        public void success() {
            success++;
        }

        public void fail() {
            fails++;
        }

        public int getSuccess() {
            return success;
        }

        public int getFails() {
            return fails;
        }
    }
}
