/*
 * Manages rewarded video ads from the Fyber SDK and the countdown to the next ad bonus. initialize
 * starts the SDK and creates a requester when game defaults supply an id and a secret.
 * prepareAdRequest loads an ad, and the request callback stores the show intent; a stored intent
 * means an ad is ready. showAd launches that intent for a result. onActivityResult reads the
 * engagement status, rewards a finished view, notifies the caller, drops the used intent and
 * requests the next ad. MopubState holds the bonus timer, which a reward resets and tickTimeToAd
 * counts down.
 */
package com.torromex.clickercore.model.interstital;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.CancelableBlock;
import com.torromex.clickercore.model.Manager;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;

import java.util.Random;

public class InterstitalManager {
    /**
     * Tags this manager's ad activity so that onActivityResult ignores results with any other
     * request code.
     */
    private static final int REQUEST_CODE = 23042;

    private MopubState state;

    private Random random = new Random();

    //Blocks and listeners
    private CancelableBlock<Void> showAdCallback;

    //Fyber ad system variables
    private RewardedVideoRequester fyberVideoRequester;
    /**
     * Non-null only while a loaded ad waits to be shown; isFyberReady is just this null check.
     */
    private Intent fyberShowIntent;
    /**
     * True while a request is in flight, so prepareAdRequest does not start a second one; every
     * request callback clears it.
     */
    private boolean fyberAdIsRequested;

    public MopubState getState() {
        return state;
    }

    public InterstitalManager(MopubState state){
        // A null state is replaced by a fresh MopubState, so later calls need no null checks.
        this.state = state == null?new MopubState():state;
    }

    public void initialize(@NonNull final Activity activity) {
        initFyber(activity);
    }

    private void initFyber(Activity activity) {
        // Fyber starts only when both the id and the secret are non-empty; otherwise no requester
        // is created and no ad ever becomes ready.
        if (Manager.getGameDefaults().getFyberId() != null &&
                Manager.getGameDefaults().getFyberId().length() != 0 &&
                Manager.getGameDefaults().getFyberSecret() != null &&
                Manager.getGameDefaults().getFyberSecret().length() != 0){
            Fyber.with(Manager.getGameDefaults().getFyberId(), activity)
                    .withSecurityToken(Manager.getGameDefaults().getFyberSecret())
                    .start();
            fyberVideoRequester = RewardedVideoRequester.create(fyberRequestCallback);
        }
    }

    public void showAd(@NonNull final Activity activity, @Nullable CancelableBlock<Void> callback) {
        // Pending alerts are cleared before the attempt, whether or not an ad can be shown.
        Manager.getAlertsManager().cleanAllQueues();
        if (isFyberReady()) {
            // The callback is kept until onActivityResult; a later showAd replaces it.
            showAdCallback = callback;
            activity.startActivityForResult(fyberShowIntent, REQUEST_CODE);
        } else {
            // With no ready ad the caller gets AdNotAvailableException, and the user also sees a
            // toast.
            if (callback != null){
                callback.onFail(new AdNotAvailableException());
            }
            Toast.makeText(activity, activity.getString(R.string.shop_item_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void tickTimeToAd(long dt){
        // Counts down only while positive, so the value can step below zero by at most dt and
        // stays there until a reward resets it; 500 minus a dt of 1000 leaves -500.
        if (state.getTimeToAdBonus() > 0) {
            state.setTimeToAdBonus(state.getTimeToAdBonus() - dt);
        }
    }

    public void prepareAdRequest(Context context){
        //Fyber
        if (fyberVideoRequester != null && !isFyberReady() && !fyberAdIsRequested) {
            fyberAdIsRequested = true;
            fyberVideoRequester.request(context);
        }
    }

    public boolean isAnyInterstitalReadyToShow(){
        return isFyberReady();
    }

    //Fyber logic

    private boolean isFyberReady() {
        return fyberShowIntent != null;
    }

    private RequestCallback fyberRequestCallback = new RequestCallback() {
        @Override
        public void onAdAvailable(Intent intent) {
            InterstitalManager.this.fyberShowIntent = intent;
            fyberAdIsRequested = false;
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            InterstitalManager.this.fyberShowIntent = null;
            fyberAdIsRequested = false;
        }

        @Override
        public void onRequestError(RequestError requestError) {
            InterstitalManager.this.fyberShowIntent = null;
            fyberAdIsRequested = false;
        }
    };


    private void rewardForWatching(){
        addBonusCrystal();
        Common.sendIntent("ui_help_check_quest_state");
    }

    private void addBonusCrystal(){
        // Restarts the bonus countdown from the configured interval.
        state.setTimeToAdBonus(Manager.getGameDefaults().getMopubTimeInterval());
        Manager.getAlertsManager().showVideoRewardAlert(null);
    }

    public void onActivityResult(@NonNull final Activity activity, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            String result = data.getStringExtra("ENGAGEMENT_STATUS");
            // A missing status, or an intent already cleared, returns here without requesting
            // another ad.
            if (result == null || fyberShowIntent == null) {
                return;
            }

            // Each of the three handled statuses clears the used intent; any other status leaves
            // it set.
            switch (result) {
                case "ERROR":
                    if(showAdCallback != null) {
                        showAdCallback.onFail(new AdNotAvailableException());
                    }
                    fyberShowIntent = null;
                    break;
                case "CLOSE_ABORTED":
                    if(showAdCallback != null) {
                        showAdCallback.onCancel();
                    }
                    fyberShowIntent = null;
                    break;
                case "CLOSE_FINISHED":
                    // The reward is applied before the caller's onSuccess, so the caller already
                    // sees the reset timer.
                    rewardForWatching();
                    if(showAdCallback != null) {
                        showAdCallback.onSuccess(null);
                    }
                    fyberShowIntent = null;
                    break;
            }

            // Request the next ad right away
            fyberVideoRequester.request(activity);
        }
    }

}
