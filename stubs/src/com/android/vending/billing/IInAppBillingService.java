// Stand-in for the store's in-app billing service interface (com.android.vending.billing,
// version 3), with the calls that ShopManager makes. This host has no store app to bind to: the
// store's side is UnpaidBillingService.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Answers are bundles with "RESPONSE_CODE" (0 = ok, 1 = canceled by the user, others = failed):
 * getSkuDetails reads "ITEM_ID_LIST" and answers "DETAILS_LIST" (JSON strings with "productId",
 * "price", "price_amount_micros"); getBuyIntent answers "BUY_INTENT", a PendingIntent whose
 * activity result carries "RESPONSE_CODE", "INAPP_PURCHASE_DATA" (JSON with "productId",
 * "purchaseToken") and "INAPP_DATA_SIGNATURE".
 */
public interface IInAppBillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /**
     * The service's side, served in this process.
     */
    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder that bindService handed over; null when there is none, or
         * when the binder is not one served in this process.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface service = binder.queryLocalInterface(DESCRIPTOR);
            return service instanceof IInAppBillingService ? (IInAppBillingService) service : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
