// Stand-in for the Fyber SDK's RequestCallback (com.fyber.requesters).
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

/**
 * The outcome of an ad request: an intent that shows the ad, no ad, or an error.
 */
public interface RequestCallback {
    void onAdAvailable(Intent intent);

    void onAdNotAvailable(AdFormat adFormat);

    void onRequestError(RequestError requestError);
}
