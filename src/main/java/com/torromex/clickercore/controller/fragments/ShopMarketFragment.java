/*
 * Shows the market shop as a grid RecyclerView whose column count and per-item span sizes come
 * from its adapter. Picking an item shows an interstitial ad for the "shop.item.mopub" entry; any
 * other item with an IAP name starts a purchase through the shop manager. A receiver refreshes the
 * list on every second tick and whenever prices are updated. onStart also prepares an ad request
 * and asks for fresh prices, and onDestroy removes the receiver and reports to analytics whether a
 * purchase succeeded.
 */
package com.torromex.clickercore.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.ShopMarketRecyclerAdapter;
import com.torromex.clickercore.controller.core.ClickerCoreActivity;
import com.torromex.clickercore.model.CancelableBlock;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.shop.ShopItem;

public class ShopMarketFragment extends BaseShopFragment {

    private RecyclerView recyclerView;

    private ShopMarketRecyclerAdapter shopAdapter;

    private int REWARDED_VIDEO_REQUEST_CODE = 20001;

    /**
     * Set by a successful purchase callback and read in onDestroy; once true, it stays true for
     * this fragment instance.
     */
    private boolean isIapBought = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_market, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        recyclerView = getView().findViewById(R.id.fragment_shop_recycler_view);
        shopAdapter = new ShopMarketRecyclerAdapter();
        shopAdapter.setListener(adapterListener);
        // The adapter supplies both the column count and the span lookup, so it decides how many
        // columns each item takes.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), shopAdapter.getSpanCount());
        lm.setSpanSizeLookup(shopAdapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(shopAdapter);

        //listeners & receivers
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        // Subscribing before updatePrices is called lets the receiver catch a prices_updated
        // broadcast sent in reply.
        Common.subscribeToIntent("prices_updated", broadcastReceiver);

        //MoPub
        Manager.getInterstitalManager().prepareAdRequest(getContext());

        //updating prices
        Manager.getShopManager().updatePrices();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The receiver registered in onStart is removed here, in onDestroy.
        Common.unsubcribeFromIntent(broadcastReceiver);

        // Reports whether a purchase succeeded while the market was open.
        Manager.getGameAnalyticsManager().marketClosedSuccessful(isIapBought);

    }

    @Override
    public int getShopKind() {
        return 4;
    }

    private ShopMarketRecyclerAdapter.ShopMarketRecyclerAdapterListener adapterListener =
            new ShopMarketRecyclerAdapter.ShopMarketRecyclerAdapterListener() {
                @Override
                public void onShopItemSelected(ShopItem item) {
                    // Items with no IAP name are ignored; the mopub name leads to an ad rather
                    // than a purchase.
                    if(item != null && item.getIapName() != null) {
                        if("shop.item.mopub".equals(item.getIapName())) {
                            showMopubRequest(item);
                        } else {
                            buyRequest(item);
                        }
                    }
                }
            };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action switch runs only for a non-null intent.
            if(intent != null) {
                switch (intent.getAction()) {
                    case "ui_second_tick":
                        shopAdapter.onSecondTick();
                        break;
                    case "prices_updated":
                        shopAdapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    };

    private void showMopubRequest(ShopItem item) {
        // The ad is shown only when the host is a ClickerCoreActivity; the selected item is not
        // used.
        if ( getActivity() instanceof ClickerCoreActivity) {
            Manager.getInterstitalManager().showAd(getActivity(), null);
        }
    }

    private void buyRequest(ShopItem item) {

        // The event is logged when the purchase starts, before its outcome is known.
        Manager.getGameAnalyticsManager().addDesignEvent("boughtFromShop");

        Manager.getShopManager().buyShopItem(getActivity(), item, new CancelableBlock<Void>() {
            @Override
            public void onSuccess(Void object) {
                // Only success marks this visit as having a purchase; cancel and failure leave the
                // flag unchanged.
                isIapBought = true;
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }
}
