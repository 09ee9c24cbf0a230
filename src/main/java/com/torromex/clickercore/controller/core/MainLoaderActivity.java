/*
 * Splash activity that gates entry into MainActivity. It loads or waits for the app's defaults,
 * then runs a chain of asynchronous server steps (startup request, anti-cheat, revision, news,
 * player update), each of which advances the integer state field. The spinner animation loops on
 * its own, and checkResultProcessing reads the state only at the end of each animation cycle. At
 * that point it either loops again, launches MainActivity, or shows an error panel. Broadcasts
 * relayed by IntentService drive the steps that wait on the application, and the repeat button
 * restarts the sequence from processAppCheck.
 */
package com.torromex.clickercore.controller.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.helpers.SecureHelper;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.utils.AnimationQueueListener;
import com.gameanalytics.sdk.GameAnalytics;

import org.json.JSONObject;

public class MainLoaderActivity extends Activity  {
    /**
     * These are the credentials passed to GameAnalytics.initializeWithGameKey in processAppCheck.
     */
    private final static String GA_GAME_KEY = "YOUR_GAMEANALYTICS_GAME_KEY";
    private final static String GA_SECRET_KEY = "YOUR_GAMEANALYTICS_SECRET_KEY";

    /**
     * States 1 to 5 are in-progress steps and must stay below STATE_SUCCESS, while failures must
     * stay above it. checkResultProcessing keeps looping while state < 10, and checkDefaultsState
     * restarts only when state is 0 or greater than 10.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_UPDATING_DEFAULTS = 1;
    private static final int STATE_UPDATING_CHEATER = 2;
    private static final int STATE_UPDATING_NEWS = 3;
    private static final int STATE_UPDATING_REVISION = 4;
    private static final int STATE_UPDATING_PLAYER = 5;
    private static final int STATE_SUCCESS = 10;
    private static final int STATE_FAILED_INTERNET = 11;
    private static final int STATE_FAILED_CHEATER = 12;
    private static final int STATE_FAILED_REVISION = 13;
    private static final int STATE_FAILED_PLAYER = 14;
    private static final int STATE_FAILED_NEWS = 15;

    /**
     * Written from the asynchronous Block callbacks but read only when an animation ends, so a
     * change takes effect at the next animation boundary, not immediately.
     */
    private int state = STATE_IDLE;

    /**
     * Boolean extra. When true, onCreate clears all alert queues and goes straight to
     * checkDefaultsState, which skips config loading and GameAnalytics setup in processAppCheck.
     */
    public final static String BUNDLE_RESET_KEY = "reset_key";

    private View loaderView;
    private TextView errorTextView;
    private View errorContainer;
    private View repeatButton;

    private Animation animationShow;
    private Animation errorAnimationShow;
    private Animation animationHide;
    private Animation animationProcess;

    /**
     * Set to true by processEndListener when a queued animation ends. It is cleared before each
     * new animation so that an earlier end is not counted.
     */
    private boolean animationFinished;

    private AnimationQueueListener queueListener;

    public boolean isAnimationFinished() {
        return animationFinished;
    }

    /**
     * Every change re-runs checkResultProcessing. Setting false makes that call do nothing,
     * because both of its branches require a finished animation.
     */
    private void setAnimationFinished(boolean animationFinished) {
        this.animationFinished = animationFinished;
        checkResultProcessing();
    }

    private Animation.AnimationListener processEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setAnimationFinished(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * One receiver serves both subscriptions: a defaults-state change re-runs checkDefaultsState,
     * and a restored-states broadcast starts the server chain directly.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case IntentService.UI_DEFAULTS_STATE_CHANGED:
                        checkDefaultsState();
                        break;
                    case IntentService.UI_STATES_RESTORED:
                        processStartup();
                        break;
                }
            }
        }
    };

    // Ok logic for this loader should look simple:
    // 1. Show loader
    // 2. Check defaultsState
    // 3. Wait while defaults loaded
    // 4. Check cheating
    // 5. Check revision
    // 6. Update news
    // 7. Update player
    // 8. Hide loader
    // 9. Start MainActivity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificatorViewController.initialize(getBaseContext());
        setContentView(R.layout.activity_main_loader);
        loaderView = findViewById(R.id.main_loader_spinner);
        errorContainer = findViewById(R.id.main_loader_error_container);
        errorContainer.setVisibility(View.INVISIBLE);
        errorTextView = findViewById(R.id.main_loader_error_message);
        repeatButton = findViewById(R.id.main_loader_error_repeat_button);
        repeatButton.setOnClickListener(onClickListener);
        animationShow = AnimationUtils.loadAnimation(this, R.anim.loader_show);
        errorAnimationShow = AnimationUtils.loadAnimation(this, R.anim.loader_show);
        animationHide = AnimationUtils.loadAnimation(this, R.anim.loader_hide);
        animationProcess = AnimationUtils.loadAnimation(this, R.anim.main_loader_process);

        // The queue listener plays animationProcess after animationShow on loaderView and reports
        // the end to processEndListener, which is what first triggers checkResultProcessing.
        queueListener = new AnimationQueueListener(processEndListener);
        queueListener.setAnimationAfter(animationShow, animationProcess);
        queueListener.setAnimatedView(loaderView);

        // Subscribe to read defaults state
        Common.subscribeToIntent(IntentService.UI_DEFAULTS_STATE_CHANGED, broadcastReceiver);

        boolean reset = getIntent().getBooleanExtra(BUNDLE_RESET_KEY, false);
        if (reset) {
            Manager.getAlertsManager().cleanAllQueues();
            checkDefaultsState();
        } else {
            processAppCheck();
        }
        // The flag is cleared before animationShow starts, so results are acted on only after the
        // first animation cycle, even if the calls above already moved state.
        setAnimationFinished(false);
        loaderView.startAnimation(animationShow);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with both subscriptions made with this receiver, in onCreate and in
        // checkDefaultsState.
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void checkResultProcessing() {
        // While still working (below STATE_SUCCESS, idle included), the process animation restarts
        // and the state is checked again when it ends. For example, state 4 during the revision
        // request keeps the spinner looping; once a callback sets 10, the next animation end
        // launches MainActivity.
        if (state < STATE_SUCCESS && isAnimationFinished()) {
            loaderView.clearAnimation();
            setAnimationFinished(false);
            loaderView.startAnimation(animationProcess);
        } else if (isAnimationFinished()) {
            if (state == STATE_FAILED_REVISION) {
                showAlertForUpdate();
            } else if (state == STATE_SUCCESS) {
                // Interstitial setup happens only on success, just before MainActivity takes over.
                // finish() removes the loader so Back does not return to it.
                Manager.getInterstitalManager().initialize(this);
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                // The remaining outcomes are FAILED_INTERNET, FAILED_CHEATER, FAILED_PLAYER and
                // FAILED_NEWS. Only the cheater case hides the repeat button; the others show the
                // no-internet text with a retry option.
                boolean cheater = (state == STATE_FAILED_CHEATER);
                errorTextView.setText(cheater ? getString(R.string.loading_cheater) : getString(R.string.loading_no_internet));
                repeatButton.setVisibility(cheater ? View.INVISIBLE : View.VISIBLE);
                errorContainer.setVisibility(View.VISIBLE);
                errorContainer.startAnimation(errorAnimationShow);
                loaderView.clearAnimation();
                loaderView.startAnimation(animationHide);
            }
        }
    }

    private void checkDefaultsState() {
        // Runs only from idle or a failure, so duplicate UI_DEFAULTS_STATE_CHANGED broadcasts
        // during an active chain or after success are ignored.
        if ((state < STATE_UPDATING_DEFAULTS) || (state > STATE_SUCCESS)) {
            state = STATE_UPDATING_DEFAULTS;
            if (ClickerCoreApplication.getDefaultState() == ClickerCoreApplication.ENUM_DEFAULTS_STATE_ERROR) {
                state = STATE_FAILED_INTERNET;
            } else if ((ClickerCoreApplication.getDefaultState() == ClickerCoreApplication.ENUM_DEFAULTS_STATE_INITIALIZED) && !Manager.isStateRestored()) {
                // Defaults are ready but saved state is not yet restored, so the loader waits for
                // UI_STATES_RESTORED, whose handler calls processStartup. Meanwhile state stays at
                // UPDATING_DEFAULTS, which blocks re-entry through the guard.
                Common.subscribeToIntent(IntentService.UI_STATES_RESTORED, broadcastReceiver);
            } else if (ClickerCoreApplication.getDefaultState() == ClickerCoreApplication.ENUM_DEFAULTS_STATE_INITIALIZED) {
                processStartup();
            } else {
                // Defaults are neither ready nor failed, so state returns to idle and a later
                // defaults broadcast can pass the guard and retry.
                state = STATE_IDLE;
            }
        }
    }

    private void processAppCheck() {
        // The application's defaults state, not the loader's state field.
        int defaultState = ClickerCoreApplication.getDefaultState();
        // With undetermined or failed defaults, loading goes through the application. The loader
        // then depends on a UI_DEFAULTS_STATE_CHANGED broadcast to continue, since nothing else on
        // this path calls checkDefaultsState.
        if (defaultState == ClickerCoreApplication.ENUM_DEFAULTS_STATE_NOT_DETERMINED || defaultState == ClickerCoreApplication.ENUM_DEFAULTS_STATE_ERROR) {
            processConfigLoading();
        } else if (defaultState == ClickerCoreApplication.ENUM_DEFAULTS_STATE_INITIALIZED) {
            // GameAnalytics is configured only once defaults exist, because the build string comes
            // from them. The calls rely on the native library loaded in the static block.
            GameAnalytics.configureBuild(Manager.getGameDefaults().getServiceAppVersion());
            GameAnalytics.initializeWithGameKey(this, GA_GAME_KEY, GA_SECRET_KEY);
            checkDefaultsState();
        }
    }

    private void processConfigLoading() {
        ClickerCoreApplication application = (ClickerCoreApplication) getApplication();
        application.processStartGame();
    }

    private void processStartup() {
        // The same random key goes to the startup request and to the anti-cheat check, so both use
        // one value for a given startup attempt.
        final String randKey = SecureHelper.generateRandomSimpleString();
        // The steps run nested: each success starts the next step, and each failure sets its own
        // failed state, which ends the chain. The startup response data is reused later for
        // anti-cheat, news and the player update.
        Manager.getMetaManager().processApplicationStart(randKey, new Block<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject data) {
                state = STATE_UPDATING_CHEATER;
                processAntiCheat(data, randKey, new Block<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        state = STATE_UPDATING_REVISION;
                        Manager.getGeneralManager().checkAppRevision(new Block<Void>() {
                            @Override
                            public void onSuccess(Void success) {
                                 state = STATE_UPDATING_NEWS;
                                 processNewsWithData(data);
                            }

                            @Override
                            public void onFail(Exception e) {
                                state = STATE_FAILED_REVISION;
                            }
                        });
                    }

                    @Override
                    public void onFail(Exception e) {
                        state = STATE_FAILED_CHEATER;
                    }
                });
            }

            @Override
            public void onFail(Exception e) {
                state = STATE_FAILED_INTERNET;
            }
        });
    }

    private void processAntiCheat(final JSONObject data, final String randKey, final Block<Void>callback) {
        // optJSONObject yields null when "anticheat-time" is missing or is not an object, and that
        // null is passed to checkCheater as it is.
        JSONObject anticheat = data.optJSONObject("anticheat-time");
        Manager.getGeneralManager().checkCheater(anticheat, randKey, new Block<Boolean>() {
            @Override
            public void onSuccess(Boolean isCheater) {
                // A detected cheater sets the failed state directly and never calls the callback,
                // so the revision check is never started.
                if (isCheater) {
                    state = STATE_FAILED_CHEATER;
                } else {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
            }
        });
    }

    private void processNewsWithData(final JSONObject data) {
        // The news step reads its own "news-get" section from the same startup response, then
        // hands the whole response on to the player update.
        JSONObject newsData = data.optJSONObject("news-get");
        Manager.getMetaManager().processNewsData(newsData, true, new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                updatePlayerWithData(data, new Block<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        state = STATE_SUCCESS;
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A failed player update is reported as STATE_FAILED_NEWS, so the error
                        // panel shows the no-internet text with a repeat button.
                        state = STATE_FAILED_NEWS;
                    }
                });
            }

            @Override
            public void onFail(Exception e) {
                state = STATE_FAILED_NEWS;
            }
        });
    }


    private void updatePlayerWithData(final JSONObject data, final Block<Void> callback) {
        // The player step is marked before the request so the spinner keeps looping. A null
        // callback is allowed and simply drops the result.
        state = STATE_UPDATING_PLAYER;
        Manager.getGameManager().updatePlayerWithData(data, new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    private void showAlertForUpdate() {

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry happens only from the error panel, where state is a failure above
            // STATE_SUCCESS, so checkDefaultsState's guard lets the sequence run again from
            // processAppCheck.
            setAnimationFinished(false);
            errorContainer.startAnimation(animationHide);
            errorContainer.setVisibility(View.INVISIBLE);
            loaderView.startAnimation(animationShow);
            processAppCheck();
        }
    };

    static
    {
        // The library is loaded when the class is initialized, before onCreate can reach the
        // GameAnalytics calls in processAppCheck.
        System.loadLibrary("GameAnalytics");
    }
}
