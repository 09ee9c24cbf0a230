/*
 * Buys stars with money through the Play Store's in-app billing service and keeps the store's
 * prices for the shop screen. Binding the service triggers a price query; buyShopItem starts the
 * store's purchase screen and parks the item and callback until onActivityResult receives the
 * answer for the same request code. A paid purchase is sent to the game server with its signature,
 * and only that approval adds the stars, saves, logs the analytics event and consumes the
 * purchase. Sales come from the entity catalogue once initializeSales has run.
 */
package com.torromex.clickercore.model.shop;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.torromex.clickercore.Common;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.CancelableBlock;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.gameAnalytics.GameAnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app purchases of stars through the store's billing service. Prices come from the store; a
 * paid purchase is checked with the game server before its stars are added, and then consumed so
 * that the item can be bought again.
 */
public class ShopManager {

    private static final String LOG_TAG = ShopManager.class.getSimpleName();

    /**
     * Tags the purchase activity so onActivityResult can ignore results meant for other requests.
     */
    private static final int REQUEST_CODE = 10001;
    private static final int BILLING_API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    /**
     * Product id of the video-watching item, which the store does not sell and so is never priced
     * or bought here.
     */
    private static final String MOPUB_ITEM = "shop.item.mopub";

    private ShopState state;

    private IInAppBillingService billingService;
    private boolean serviceBound;

    /**
     * Store price text keyed by product id; amounts holds the same price as a number in currency
     * units.
     */
    private final Map<String, String> prices = new HashMap<>();
    private final Map<String, Float> amounts = new HashMap<>();
    private List<ShopSale> sales = new ArrayList<>();

    /**
     * The purchase waiting for the store's activity result. A new purchase replaces it.
     */
    private ShopItem purchasingItem;
    private CancelableBlock<Void> purchaseCallback;

    /**
     * Prices are fetched as soon as the service connects, so they are usually known before the
     * shop is opened.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
            updatePrices();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

    private ShopManager(ShopState state) {
        this.state = state;
    }

    public static ShopManager newWithState(ShopState state) {
        return new ShopManager(state);
    }

    /**
     * Until this runs the list is empty and getSale always returns null.
     */
    public void initializeSales() {
        sales = Manager.getEntityManager().getAllShopSales();
    }

    /**
     * The item's sale that is running now, or null.
     */
    public ShopSale getSale(ShopItem item) {
        long now = System.currentTimeMillis();
        for (ShopSale sale : sales) {
            // The sale window is half-open: a sale ending at time T no longer applies at T.
            if (sale.getItemId() == item.getIdentifier() && sale.getStartTime() <= now && now < sale.getEndTime()) {
                return sale;
            }
        }
        return null;
    }

    public void bindService(Activity activity) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Records whether the bind was accepted, so unbindService only unbinds a real binding.
        serviceBound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Activity activity) {
        if (serviceBound) {
            activity.unbindService(serviceConnection);
            serviceBound = false;
        }
        // Cleared even when no binding existed, so later purchases fail at once rather than
        // calling a dead service.
        billingService = null;
    }

    /**
     * The store's price text for the item, or null while the store has given none.
     */
    public String getPrice(ShopItem item) {
        return prices.get(item.getIapName());
    }

    /**
     * Asks the store for the prices of every item bought with money and sends "prices_updated".
     * Without a store, the prices stay as they are.
     */
    public void updatePrices() {
        if (billingService == null) {
            // Without a service the earlier prices are kept and no "prices_updated" intent is
            // sent.
            return;
        }
        ArrayList<String> skus = new ArrayList<>();
        for (ShopItem item : Manager.getEntityManager().getAllShopItems()) {
            // Items with no product id and the video item are left out of the query.
            if (item.getIapName() != null && !MOPUB_ITEM.equals(item.getIapName())) {
                skus.add(item.getIapName());
            }
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        try {
            Bundle details = billingService.getSkuDetails(BILLING_API_VERSION, getPackageName(), ITEM_TYPE_INAPP, query);
            // A refused query leaves prices untouched and sends no intent.
            if (details.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                return;
            }
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            if (list != null) {
                for (String json : list) {
                    JSONObject detail = new JSONObject(json);
                    String sku = detail.getString("productId");
                    prices.put(sku, detail.getString("price"));
                    // Micros become currency units: 990000 micros give 0.99. A missing field gives
                    // 0.
                    amounts.put(sku, detail.optLong("price_amount_micros") / 1000000f);
                }
            }
            // Sent after any successful query, even one whose details list was null.
            Common.sendIntent("prices_updated");
        } catch (RemoteException | JSONException e) {
            Log.e(LOG_TAG, "Prices were not updated", e);
        }
    }

    /**
     * Starts the store's purchase of the item. The callback hears onCancel when the buyer cancels,
     * onFail when the store or the game server refuses, and onSuccess once the stars are added.
     */
    public void buyShopItem(Activity activity, ShopItem item, CancelableBlock<Void> callback) {
        if (billingService == null) {
            // With no store connected, the buyer gets onFail at once and nothing is parked.
            if (callback != null) {
                callback.onFail(new Exception("The store is not connected"));
            }
            return;
        }
        try {
            Bundle buy = billingService.getBuyIntent(BILLING_API_VERSION, getPackageName(), item.getIapName(),
                    ITEM_TYPE_INAPP, null);
            int responseCode = buy.getInt("RESPONSE_CODE");
            if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                // Store code 1 means the buyer cancelled and becomes onCancel; every other
                // non-zero code becomes onFail.
                finishWithStoreCode(callback, responseCode);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Parked before the purchase screen opens, so its result can find them; this replaces
            // any earlier purchase still waiting.
            purchasingItem = item;
            purchaseCallback = callback;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Cleared so a later activity result with this request code is not taken for this
            // failed start.
            purchasingItem = null;
            purchaseCallback = null;
            if (callback != null) {
                callback.onFail(e);
            }
        }
    }

    /**
     * The store's answer to the purchase started by buyShopItem. A paid purchase is sent to the game
     * server with its signature; the server's approval adds the item's stars.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results for other requests, or arriving when no purchase is waiting, are ignored.
        if (requestCode != REQUEST_CODE || purchasingItem == null) {
            return;
        }
        final ShopItem item = purchasingItem;
        final CancelableBlock<Void> callback = purchaseCallback;
        // The pending purchase is cleared before the asynchronous server check, and the local
        // copies keep the item and callback for the server's answer.
        purchasingItem = null;
        purchaseCallback = null;

        // With no data the purchase counts as cancelled; data lacking a response code counts as
        // OK.
        int responseCode = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK) {
            // Any activity result other than RESULT_OK is treated as a cancel, whatever code the
            // data carries.
            responseCode = BILLING_RESPONSE_RESULT_USER_CANCELED;
        }
        if (responseCode != BILLING_RESPONSE_RESULT_OK) {
            finishWithStoreCode(callback, responseCode);
            return;
        }

        final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        final String purchaseToken;
        try {
            JSONObject purchase = new JSONObject(purchaseData);
            // Purchase data for a product other than the one started is refused, so the stars
            // added always match the item bought.
            if (!item.getIapName().equals(purchase.getString("productId"))) {
                throw new JSONException("The purchase is of another item");
            }
            purchaseToken = purchase.getString("purchaseToken");
        } catch (JSONException | NullPointerException e) {
            // Unreadable purchase data or a mismatched product ends here, without the server ever
            // being asked.
            if (callback != null) {
                callback.onFail(e);
            }
            return;
        }

        Float amount = amounts.get(item.getIapName());
        Manager.getNetworkManager().requestCheckBilling(Manager.getGeneralState().getPlayerId(), signature, purchaseData,
                amount == null ? 0 : amount, new Block<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Stars are added and saved before the purchase is consumed, so a crash
                        // after consuming cannot lose them.
                        Manager.getGameManager().addStars(item.getStars());
                        Manager.saveState();
                        Manager.getGameAnalyticsManager().addResourceSinkEvent(false, "Diamonds", item.getStars(),
                                GameAnalyticsManager.GA_CRYSTALS_FROM_IAP, item.getIapName());
                        // Consuming only after approval leaves an unapproved purchase owned in the
                        // store, and owned items cannot be bought again until consumed.
                        consumePurchase(purchaseToken);
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFail(Exception error) {
                        // A server refusal leaves the purchase unconsumed and no stars are added.
                        if (callback != null) {
                            callback.onFail(error);
                        }
                    }
                });
    }

    private void consumePurchase(String purchaseToken) {
        // With the service gone the purchase stays unconsumed; only the log line reports a refused
        // consume.
        if (billingService == null) {
            return;
        }
        try {
            int responseCode = billingService.consumePurchase(BILLING_API_VERSION, getPackageName(), purchaseToken);
            if (responseCode != BILLING_RESPONSE_RESULT_OK) {
                Log.e(LOG_TAG, "The purchase was not consumed: " + responseCode);
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "The purchase was not consumed", e);
        }
    }

    /**
     * With no callback, the store's code is dropped silently.
     */
    private void finishWithStoreCode(CancelableBlock<Void> callback, int responseCode) {
        if (callback == null) {
            return;
        }
        if (responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            callback.onCancel();
        } else {
            callback.onFail(new Exception("The store refused the purchase: " + responseCode));
        }
    }

    private String getPackageName() {
        // The billing calls need the application's package name, which is read from the
        // application context.
        return ClickerCoreApplication.getContext().getPackageName();
    }
}
