/*
 * Application object that holds process-wide state: a static context, the loading state of the
 * defaults configuration, and a count of started activities. processStartGame runs
 * retryDefaultsUpdate, which gets the config path from ConfigLoader on a worker thread. Back on
 * the main thread it stores the path, initializes Manager and marks the state INITIALIZED, and
 * each state change is broadcast as a defaults_state_changed intent. Activities report
 * onActivityStart and onActivityStop, so the first visible activity starts the music and resumes
 * the game and the last one to stop pauses both. checkApplicationState sends an activity back to
 * MainLoaderActivity while the defaults are not initialized.
 */
package com.torromex.clickercore.controller.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.gcm.RegistrationIntentService;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.CancelableBlock;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.sound.SoundPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.fabric.sdk.android.Fabric;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class ClickerCoreApplication extends MultiDexApplication {

    // Log cat implementation
    private static final String LOG_TAG = ClickerCoreApplication.class.getSimpleName();

    // Constants

    public static final int ENUM_DEFAULTS_STATE_NOT_DETERMINED = 0;
    /**
     * Defaults states go from NOT_DETERMINED to UPDATING, then to INITIALIZED on success or ERROR
     * on failure; a new update can start only from NOT_DETERMINED or ERROR.
     */
    public static final int ENUM_DEFAULTS_STATE_UPDATING = 1;
    public static final int ENUM_DEFAULTS_STATE_INITIALIZED = 2;
    public static final int ENUM_DEFAULTS_STATE_ERROR = 3;

    public static final int ENUM_BACK_TO_GAME_KIND_NONE = 0;
    public static final int ENUM_BACK_TO_GAME_KIND_LOCAL = 1;
    public static final int ENUM_BACK_TO_GAME_KIND_REMOTE = 2;

    //Class Variables

    private static Context context;
    private static int defaultState = ENUM_DEFAULTS_STATE_NOT_DETERMINED;
    private static String pathToConfig;
    private static int backToGameKind = ENUM_BACK_TO_GAME_KIND_NONE;

    // Instance vars
    private Set<Activity> startedActivities = new HashSet<Activity>();
    /**
     * Counts the entries of startedActivities. The set blocks duplicates, so a second start of the
     * same activity does not raise the count.
     */
    private AtomicInteger activityCounter = new AtomicInteger(0);

    public static Context getContext() {
        return context;
    }

    public static int getDefaultState() {
        return defaultState;
    }

    /**
     * Every change sends the defaults_state_changed intent through Common.sendIntent, even one
     * that sets the current value again.
     */
    private static void setDefaultState(int value) {
        defaultState = value;

        Common.sendIntent("defaults_state_changed");
    }

    /**
     * Returns true only in the INITIALIZED state. Otherwise it restarts the game from the loader
     * activity, and the caller should stop its own setup.
     */
    public boolean checkApplicationState(Activity activity) {
        boolean result;
        if (defaultState != ENUM_DEFAULTS_STATE_INITIALIZED) {
            this.fullGameRestart(activity);
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public static String getPathToConfig() {
        return pathToConfig;
    }

    public static void setBackToGameKind(int value) {
        backToGameKind = value;
    }

    public static int getBackToGameKind() {
        return backToGameKind;
    }

    @Override
    public void onCreate() {

        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // getContext returns this base context. It is null until onCreate runs, and SoundPlayer
        // and SocialCore are initialized right after it is set.
        context = getBaseContext();
        SoundPlayer.init(context);
        SocialCore.init(this);
    }

    void processStartGame(){
        this.retryDefaultsUpdate(new CancelableBlock<Void>() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess(Void success) {
                Manager.init();
            }

            @Override
            public void onFail(Exception error) {
            }
        });
    }

    public void onActivityStart(Activity activity) {
        if (activity != null && !startedActivities.contains(activity)) {
            startedActivities.add(activity);
            int activityCount = activityCounter.incrementAndGet();
            // Music and resume happen only when the count goes from zero to one: with A started
            // and then B started, only A's start triggers them.
            if (defaultState == ENUM_DEFAULTS_STATE_INITIALIZED && activityCount == 1) {
                SoundPlayer.getPlayer().setBackgroundResource(R.raw.music_bg);
                if (Manager.isGamePaused()) {
                    Manager.resumeGame(activity);
                }
            }
        }
    }

    public void onActivityStop(Activity activity) {
        if (activity != null && startedActivities.contains(activity)) {
            startedActivities.remove(activity);
            int activityCount = activityCounter.decrementAndGet();
            // Mirrors onActivityStart: the pause happens when the count returns to zero, for
            // example once A and B have both stopped.
            if (defaultState == ENUM_DEFAULTS_STATE_INITIALIZED && activityCount == 0) {
                SoundPlayer.getPlayer().pauseBackgroundSound();
                if (!Manager.isGamePaused()) {
                    Manager.pauseGame();
                }
            }
        }
    }

    @Override
    public void onTerminate() {
        Manager.saveState();
        super.onTerminate();
    }

    /**
     * Unlike fullGameRestart, this passes reset_key true to MainLoaderActivity; both clear the
     * activities above it and finish the caller.
     */
    public void restartGame(Activity activity) {
        Intent intent = new Intent(this, MainLoaderActivity.class);
        intent.putExtra("reset_key", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    private void fullGameRestart(Activity activity) {
        Intent intent = new Intent(this, MainLoaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    private void retryDefaultsUpdate(final Block<Void> callback) {
        // Skips the call while the state is INITIALIZED or UPDATING, so a loaded config is kept;
        // from ERROR or NOT_DETERMINED a new attempt begins.
        if (defaultState != ENUM_DEFAULTS_STATE_INITIALIZED && defaultState != ENUM_DEFAULTS_STATE_UPDATING) {
            setDefaultState(ENUM_DEFAULTS_STATE_NOT_DETERMINED);
            final ConfigLoader configLoader = new ConfigLoader();
            new Thread() {
                @Override
                public void run() {
                    // UPDATING is set from the worker thread. getPathByFileName then blocks this
                    // thread with file and network work and runs its callback on it.
                    setDefaultState(ENUM_DEFAULTS_STATE_UPDATING);
                    configLoader.getPathByFileName("defaults-sqbd.json", ConfigLoader.CONFIG_KEY, new Block<String>() {
                        @Override
                        public void onSuccess(final String success) {
                            // Moves the result to the main thread, so Manager.init and the state
                            // listeners run there.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    ClickerCoreApplication.pathToConfig = success;
                                    if (callback != null) {
                                        callback.onSuccess(null);
                                    }

                                    // Set after the callback, so listeners that see INITIALIZED
                                    // find Manager already initialized.
                                    setDefaultState(ENUM_DEFAULTS_STATE_INITIALIZED);
                                }
                            });
                        }

                        @Override
                        public void onFail(Exception error) {
                            // Runs on the worker thread. pathToConfig stays unchanged and the
                            // state becomes ERROR, which lets a later retryDefaultsUpdate try
                            // again.
                            setDefaultState(ENUM_DEFAULTS_STATE_ERROR);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Starts RegistrationIntentService only when Google Play services are available on the device.
     */
    static void checkGcmToken(@NonNull Activity activity) {
        if (checkPlayServices(activity)) {
            Intent intent = new Intent(activity, RegistrationIntentService.class);
            activity.startService(intent);
        }
    }

    private static boolean checkPlayServices(@NonNull Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        boolean success;
        // A user-resolvable problem and an unsupported device both return false; they differ only
        // in the message logged.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.e(LOG_TAG, "get token error by user");
            } else {
                Log.e(LOG_TAG, "services is not supported");
            }
            success = false;
        } else {
            success = true;
        }
        return success;
    }

}
