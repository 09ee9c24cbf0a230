// Stand-in for the Fyber SDK's RewardedVideoRequester (com.fyber.requesters): this host has no ad
// network; once Fyber is started a video is always available.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;

/**
 * A request answers at once: an intent with ACTION_SHOW_VIDEO, which the game starts for result,
 * or an error while Fyber is not started. The host (a test, or whoever plays the host) answers
 * that activity: RESULT_OK with the string extra "ENGAGEMENT_STATUS" set to "CLOSE_FINISHED"
 * (watched to the end), "CLOSE_ABORTED" or "ERROR".
 */
public class RewardedVideoRequester {

    public static final String ACTION_SHOW_VIDEO = "com.fyber.ads.SHOW_REWARDED_VIDEO";

    private final RequestCallback callback;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public void request(Context context) {
        if (Fyber.isStarted()) {
            callback.onAdAvailable(new Intent(ACTION_SHOW_VIDEO));
        } else {
            callback.onRequestError(new RequestError("Fyber was not started"));
        }
    }
}
