// Stand-in for the store's in-app billing service (the store app that ShopManager binds to with
// the action "com.android.vending.billing.InAppBillingService.BIND"): this host has no store, and
// the stand-in answers unpaid.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The host hands it to bindService (in Robolectric, ShadowApplication's
 * setComponentNameAndServiceForBindService). It sells nothing: it knows no product, so it gives
 * no price; a purchase is refused with BILLING_UNAVAILABLE, so the buyer gets no buy intent and
 * nothing is paid; and there is no purchase to consume.
 */
public class UnpaidBillingService extends IInAppBillingService.Stub {

    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
    }
}
