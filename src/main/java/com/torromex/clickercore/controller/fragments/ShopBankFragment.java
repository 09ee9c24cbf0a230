/*
 * Drives the bank page of the shop: a store with a current amount, a capacity and a PPS value,
 * plus two upgrades bought for people. onStart looks up the views, wires one click listener to the
 * collect button and both upgrade buttons, attaches the tips pager, subscribes to bank and tick
 * broadcasts, and draws once. onStop unsubscribes. Every click and every broadcast received ends
 * in updateView, which reads all figures afresh from the game state, so the page keeps no bank
 * values of its own.
 */
package com.torromex.clickercore.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.BankHelpPagerAdapter;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

/**
 * Bank shop page: collect the coins the bank has saved, upgrade its income and its capacity, and
 * page through the bank tips.
 */
public class ShopBankFragment extends BaseShopFragment {

    private PriceView currentPriceView;
    private PriceView capacityPriceView;
    private PriceView ppsPriceView;
    private ProgressBar fillProgressBar;
    private View collectButton;
    private PriceView ppsUpgradeButton;
    private PriceView capacityUpgradeButton;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation happens here. The views are looked up in onStart, once getView() returns
        // this layout.
        return inflater.inflate(R.layout.fragment_shop_bank, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both sounds the click listener plays are loaded before any button is wired.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap, R.raw.effect_bank_collect);

        View v = getView();
        currentPriceView = v.findViewById(R.id.fragment_shop_bank_current_price_view);
        capacityPriceView = v.findViewById(R.id.fragment_shop_bank_capacity_price_view);
        ppsPriceView = v.findViewById(R.id.fragment_shop_bank_pps_price_view);
        fillProgressBar = v.findViewById(R.id.fragment_shop_bank_fill_progress);
        collectButton = v.findViewById(R.id.fragment_shop_bank_collect_button);
        ppsUpgradeButton = v.findViewById(R.id.fragment_shop_bank_pps_upgrade_button);
        capacityUpgradeButton = v.findViewById(R.id.fragment_shop_bank_capacity_upgrade_button);

        collectButton.setOnClickListener(buttonClickListener);
        ppsUpgradeButton.setOnClickListener(buttonClickListener);
        capacityUpgradeButton.setOnClickListener(buttonClickListener);

        ((ViewPager) v.findViewById(R.id.fragment_shop_bank_tips_view_pager)).setAdapter(new BankHelpPagerAdapter());

        // The receiver treats all four actions the same way, so any bank broadcast or second tick
        // redraws the whole page.
        Common.subscribeToIntent("ui_bank_pdated", broadcastReceiver);
        Common.subscribeToIntent("ui_bank_pps_updated", broadcastReceiver);
        Common.subscribeToIntent("ui_bank_capacity_updated", broadcastReceiver);
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);

        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();

        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Override
    public int getShopKind() {
        return 3;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Buttons are told apart by identity, and the two upgrade calls pass null as their
            // argument.
            if (v == collectButton) {
                SoundPlayer.getPlayer().playSound(R.raw.effect_bank_collect);
                Manager.getGameManager().collectBank();
            } else if (v == ppsUpgradeButton) {
                SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
                Manager.getGameManager().buyBankPPSUpgrade(null);
            } else if (v == capacityUpgradeButton) {
                SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
                Manager.getGameManager().buyBankCapacityUpgrade(null);
            }
            // Redraws after every click, so the result shows without waiting for a broadcast.
            updateView();
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateView();
        }
    };

    private void updateView() {
        GameState state = Manager.getGameState();

        // The bank's own figures are parsed with false and the two prices below with true, and
        // each resulting structure feeds a PriceView.
        currentPriceView.setPeopleStructure(Common.parsePeople(state.getBankCurrent(), false));
        capacityPriceView.setPeopleStructure(Common.parsePeople(state.getBankCapacity(), false));
        ppsPriceView.setPeopleStructure(Common.parsePeople(state.getBankPPS(), false));
        // The fill fraction is scaled by 100 and truncated to an int. For example, a part of 0.456
        // gives progress 45.
        fillProgressBar.setProgress((int) (state.getBankPart() * 100));
        // Collecting is offered only while the bank holds a positive amount.
        collectButton.setEnabled(state.getBankCurrent().getValue() > 0);

        ppsUpgradeButton.setPeopleStructure(Common.parsePeople(state.getBankPPSPrice(), true));
        // Each upgrade button is enabled only when the game manager reports that its current price
        // can be paid.
        ppsUpgradeButton.setEnabled(Manager.getGameManager().canBuyForPeople(state.getBankPPSPrice()));
        capacityUpgradeButton.setPeopleStructure(Common.parsePeople(state.getBankCapacityPrice(), true));
        capacityUpgradeButton.setEnabled(Manager.getGameManager().canBuyForPeople(state.getBankCapacityPrice()));
    }
}
