/*
 * Keeps the player's general profile in one shared GeneralState and syncs it with local storage
 * and the server. The profile covers the player id, nick, push token, social network ids and a
 * clock offset. Most changes write into that state and then call Manager.saveState or
 * saveStateIfNeeded. createPlayer asks the network manager for a new user, stores the returned id,
 * gives the player a default nick and pushes the profile back through saveToServer. checkCheater
 * compares a signed server timestamp with the device clock against a baseline offset kept in
 * state. The social network methods fetch user info asynchronously and apply it on the main thread
 * before saving.
 */
package com.torromex.clickercore.model.general;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.helpers.SecureHelper;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.socialCore.ObjectCallback;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.clickercore.model.socialCore.User;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.json.JSONObject;

public class GeneralManager implements IGeneralManager {
    private static final String TAG = GeneralManager.class.getSimpleName();
    /**
     * One hour in milliseconds: the largest drift from the baseline clock offset that checkCheater
     * still accepts as honest.
     */
    private static final int MAX_INTERVAL_NOT_CHEAT = 3600 * 1000;


    /**
     * The single mutable state object every method reads and writes, and the one Manager persists
     * when it saves.
     */
    private GeneralState state;

    /**
     * Falls back to GeneralState.init() when no saved state is passed, so the manager never holds
     * a null state.
     */
    public static GeneralManager newWithState(GeneralState state) {
        if (state == null) {
            state = GeneralState.init();
        }
        return new GeneralManager(state);
    }


    /**
     * Private so that construction always goes through newWithState and its null fallback.
     */
    private GeneralManager(GeneralState state){
        this.state = state;
    }

    public IGeneralState getState() {
        return state;
    }

    /**
     * Writes the id into memory only, with no save call, so the change is stored only when a later
     * step saves the state.
     */
    @Override
    public void updateBordelloVKId(String id) {
        state.setBordelloVkId(id);
    }

    @Override
    public void updateBordelloFBId(String id) {
        state.setBordelloFbId(id);
    }


    @Override
    public void changeNick(String text) {
        state.setCurrentNick(text);
        // Uses saveStateIfNeeded rather than saveState, leaving to Manager the choice of whether
        // to write now.
        Manager.saveStateIfNeeded();
    }

    @Override
    public void updatePushToken(String pushToken) {
        // Skips null tokens and tokens equal to the stored one, so a repeated token does not cause
        // another full save.
        if (pushToken != null && !pushToken.equals(state.getPushToken())){
            state.setPushToken(pushToken);
            Manager.saveState();
        }
    }

    @Override
    public void createPlayer(final Block<Void> callback) {
        Manager.getNetworkManager().createUser(new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                Context appContext = ClickerCoreApplication.getContext();
                // optString with a null fallback leaves the id null when the response has no
                // player_id, and the next check then skips naming and saving.
                state.setPlayerId(object.optString("player_id", null));
                if (state.getPlayerId() != null) {
                    // A nick already set is kept; otherwise the initial_nick resource is formatted
                    // with the new player id.
                    if (state.getCurrentNick() == null) {
                        state.setCurrentNick(appContext.getString(R.string.initial_nick,state.getPlayerId()));
                    }
                    // The local save comes before saveToServer, so the id is kept even if the
                    // server update fails.
                    Manager.saveState();
                    saveToServer();
                }
                if (callback != null) callback.onSuccess(null);
            }

            @Override
            public void onFail(Exception error) {
                Log.i(TAG, "Error creating");
                if (callback != null) {
                    callback.onFail(error);
                }
            }
        });
    }

    /**
     * Sends the player to the server only once a player id exists; the outcome is only logged, so
     * callers never learn of a failure.
     */
    public void saveToServer() {
        if (state.getPlayerId() != null) {
            Manager.getNetworkManager().updateUser(new Block<JSONObject>() {
                @Override
                public void onSuccess(JSONObject object) {
                    Log.i(TAG, "Player update saved to server");
                }

                @Override
                public void onFail(Exception error) {
                    Log.i(TAG, String.format("Error updating player %s", error.getMessage()));
                }
            });
        }
    }

    @Override
    public void saveStatistics() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void requestCheaterCheck(Block<Boolean> callback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void checkCheater(JSONObject context, String inKey, Block<Boolean> callback){
        if (callback != null){
            String outKey;
            try {
                // The expected key is the MD5 of the context's time string, inKey and a fixed
                // suffix joined together; a mismatch fails with Code 2 before any time is
                // compared.
                outKey = SecureHelper.generateMD5(String.format("%s%s%s", context.optString("time"), inKey, "test"));
            } catch (NoSuchAlgorithmException e) {
                callback.onFail(e);
                return;
            }
            if (!outKey.equals(context.optString("out_key"))) {
                callback.onFail(new Exception("Code 2. Invalid key"));
                return;
            }
            Date date = new Date();
            long actualTime = date.getTime();

            // Server time is in seconds, possibly fractional, and is scaled to milliseconds to
            // match Date.getTime; for example 1500000000.5 becomes 1500000000500.
            double rawTime = context.optDouble("time");
            long convertTime = (long)(1000 * rawTime);
            long currentDiffTime = actualTime - convertTime;

            // Zero marks an unset baseline, so the first check stores its own offset and reports
            // false. Later checks compare against that baseline: baseline 2000 ms and a new offset
            // of 3700000 ms give a drift of 3698000 ms, which is over 3600000, so the result is
            // true.
            if (state.getTimeDiffUsual() == 0) {
                state.setTimeDiffUsual(currentDiffTime);
            }
            callback.onSuccess(Math.abs(currentDiffTime - state.getTimeDiffUsual()) > MAX_INTERVAL_NOT_CHEAT);
        }
    }


    @Override
    public void checkAppRevision(Block<Void> callback) {
        // Reports success at once without checking anything.
        if (callback != null) {
            callback.onSuccess(null);
        }
    }


    @Override
    public void showBanner() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void allowFriends() {
        throw new UnsupportedOperationException();
    }

    /**
     * Makes the user's first name from the "vk" or "fb" network the nick; any other value does
     * nothing. The write and save are posted to the main looper, so they run on the main thread
     * whatever thread delivers the callback.
     */
    public void changeNickBySocNetwork(String currentNetwork) {
        if (currentNetwork.equals("vk")) {
            SocialCore.getSocialCore().getVkUserInfo(new ObjectCallback<User>() {
                @Override
                public void onSuccess(final User object) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            state.setCurrentNick(object.getFirstName());
                            Manager.saveState();
                        }
                    });
                }

                @Override
                public void onFail(Exception error) {
                    Log.e(TAG, "changing network nick error", error);
                }
            });
        } else if (currentNetwork.equals("fb")) {
            SocialCore.getSocialCore().getFbUserInfo(new ObjectCallback<User>() {
                @Override
                public void onSuccess(final User object) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            state.setCurrentNick(object.getFirstName());
                            Manager.saveState();
                        }
                    });
                }

                @Override
                public void onFail(Exception error) {
                    Log.e(TAG, "changing network nick error", error);
                }
            });
        }
    }

    @Override
    public void changeCurrentSocNetwork(@NonNull final String network, final Block<Void> callback) {
        if (network.equals("vk")) {
            SocialCore.getSocialCore().getVkUserInfo(new ObjectCallback<User>() {
                @Override
                public void onSuccess(final User object) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            state.setCurrentNick(object.getFirstName());
                            state.setCurrentNetwork(network);
                            state.setCurrentNetworkId(object.getId());
                            // Only one Bordello id is kept at a time, so linking vk clears the fb
                            // id; the fb branch below does the reverse.
                            state.setBordelloVkId(object.getId());
                            state.setBordelloFbId(null);
                            Manager.saveState();
                            callback.onSuccess(null);
                        }
                    });
                }

                @Override
                public void onFail(Exception error) {
                    Log.e(TAG, "changing network error", error);
                    callback.onFail(error);
                }
            });
        } else if (network.equals("fb")) {
            SocialCore.getSocialCore().getFbUserInfo(new ObjectCallback<User>() {
                @Override
                public void onSuccess(final User object) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            state.setCurrentNick(object.getFirstName());
                            state.setCurrentNetwork(network);
                            state.setCurrentNetworkId(object.getId());
                            state.setBordelloFbId(object.getId());
                            state.setBordelloVkId(null);
                            Manager.saveState();
                            callback.onSuccess(null);
                        }
                    });
                }

                @Override
                public void onFail(Exception error) {
                    Log.e(TAG, "changing network error", error);
                    callback.onFail(error);
                }
            });
        }
    }

    @Override
    public void setLastOpenedBuildingAtShop(Building building) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void keepAlive(final Block<Void> callback) {
        Manager.getNetworkManager().requestKeepAlive(state.getPlayerId(), new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.i(TAG, "we are not alive");
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }
    @Override
    public void remindLaterForRate() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void appRated() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stopRatingTimer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startRatingTimer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetPlayer() {
        state.setDBJ(true);
        state.setPlayerId(null);
    }

    @Override
    public void disableFbPosting() {
        throw new UnsupportedOperationException();
    }

}
