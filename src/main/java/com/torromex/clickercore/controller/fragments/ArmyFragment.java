/*
 * Drives the army screen, which switches between a general battle panel and a combat panel inside
 * one inflated layout. If a friend was set before the view is created, the combat panel opens at
 * once against that friend. Otherwise the player opens combat with the general panel's find-enemy
 * button and comes back through the combat listener's close request. While started, the fragment
 * listens for "ui_second_tick" and "unitBuilt" broadcasts to refresh the general panel. The burst
 * button builds all units, going through the star shop alert when the player has too few stars.
 */
package com.torromex.clickercore.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.CombatViewController;
import com.torromex.clickercore.controller.viewControllers.GeneralBattleViewController;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.sound.SoundPlayer;

public class ArmyFragment extends BaseFragment {

    // views
    private GeneralBattleViewController generalBattleViewController;
    private CombatViewController combatViewController;

    /**
     * Enemy friend for a direct attack. Only onCreateView reads it, so setFriend must be called
     * before the view is created. Null means the general panel is shown first.
     */
    private Friend friend;

    public Friend getFriend() {
        return friend;
    }

    public void setFriend(Friend friend) {
        this.friend = friend;
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View res = inflater.inflate(R.layout.fragment_army, container, false);

        generalBattleViewController = res.findViewById(R.id.fragment_army_general_battle_view_controller);
        generalBattleViewController.setListener(generalBattleViewControllerListener);
        combatViewController = res.findViewById(R.id.fragment_army_combat_view_controller);
        combatViewController.setListener(combatControllerListener);

        // Direct-attack path: the general panel is hidden and search is disabled, so the player
        // cannot look for another enemy. The battle manager is given the attacking army and the
        // friend before searchEnemy is called. Unlike openCombatRequest, this path does not call
        // startController.
        if (friend != null) {
            generalBattleViewController.setVisibility(View.GONE);
            combatViewController.reset();
            Manager.getBattleManager().updateFirstEnemyFindCost();
            combatViewController.setSearchEnabled(false);
            combatViewController.prepare(friend);
            Manager.getBattleManager().prepareAttackingArmy();
            Manager.getBattleManager().setEnemyFriend(friend);
            combatViewController.searchEnemy();
            combatViewController.setVisibility(View.VISIBLE);
        }

        return res;
    }

    // create & start & stop
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
    }

    @Override
    public void onStart() {
        super.onStart();
        // subscribe
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("unitBuilt", broadcastReceiver);

        // Refreshes once on start so the panel is current before the first tick arrives.
        updateGeneralAll();

        // load sounds on start
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
    }

    @Override
    public void onStop() {
        super.onStop();
        // unsubscribe
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    // update
    private void updateGeneralAll() {
        generalBattleViewController.updateModelAll();
    }

    private void updateGeneralTime() {
        generalBattleViewController.updateModelTime();
    }

    // callbacks
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A tick refreshes only the time fields; a built unit refreshes the whole model.
                switch (intent.getAction()) {
                    case "ui_second_tick":
                        updateGeneralTime();
                        break;
                    case "unitBuilt":
                        updateGeneralAll();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private GeneralBattleViewController.GeneralBattleViewControllerListener generalBattleViewControllerListener = new GeneralBattleViewController.GeneralBattleViewControllerListener() {
        @Override
        public void onBurstButtonClick() {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            burstRequest();

        }

        @Override
        public void onFindEnemyButtonClick() {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            openCombatRequest();
        }
    };

    // requests
    private void burstRequest() {

        // Compares stars with the instant-build cost. For example, with 12 stars and a cost of 30,
        // the alert asks for 30 - 12 = 18 more stars. In that case units are built only in the
        // alert's success callback, which also records the star spend in analytics.
        if (Manager.getGameState().getStars() < Manager.getBattleState().getCostOfUnitMomentaryBuilding()) {

            Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(
                    Manager.getBattleState().getCostOfUnitMomentaryBuilding() -
                            Manager.getGameState().getStars(), new Block<Void>() {
                        @Override
                        public void onSuccess(Void success) {
                            Manager.getBattleManager().buildAllUnits();
                            Manager.getGameAnalyticsManager().addResourceSinkEvent(
                                    true,
                                    "Diamonds",
                                    Manager.getBattleState().getCostOfUnitMomentaryBuilding(),
                                    "Battle",
                                    "BoostUnits");
                        }

                        @Override
                        public void onFail(Exception e) {

                        }
                    });

        } else {
            Manager.getBattleManager().buildAllUnits();
        }

        // Runs right after the alert is shown, not after its callback, so in the shop branch this
        // refresh happens before any units are built.
        updateGeneralAll();
    }

    private void openCombatRequest(){
        // The visibility check makes repeated taps while combat is open do nothing, so the
        // analytics event and the search fire once per opening.
        if (combatViewController.getVisibility() != View.VISIBLE){

            Manager.getGameAnalyticsManager().addDesignEvent("Battle_Search");

            generalBattleViewController.setVisibility(View.GONE);
            combatViewController.reset();
            combatViewController.prepare();
            combatViewController.startController();
            Manager.getBattleManager().updateFirstEnemyFindCost();
            combatViewController.searchEnemy();
            combatViewController.setVisibility(View.VISIBLE);
        }
    }

    private void closeCombatRequest(){
        // The general model is updated before the panel is shown again, so it doesn't show values
        // from before the combat. Repeated close requests while the panel is already visible are
        // ignored.
        if (generalBattleViewController.getVisibility() != View.VISIBLE){
            combatViewController.setVisibility(View.GONE);
            generalBattleViewController.updateModelAll();
            generalBattleViewController.setVisibility(View.VISIBLE);
            generalBattleViewController.checkHelp();
        }
    }

    private CombatViewController.ViewControllerListener combatControllerListener = new CombatViewController.ViewControllerListener() {
        @Override
        public void onEnemyNotFind() {
            // When no enemy is found, the fragment pops the back stack and removes itself. This is
            // skipped if the fragment has already lost its activity.
            if (getActivity() != null) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
                fm.beginTransaction().remove(ArmyFragment.this).commit();
            }
        }

        @Override
        public void onCloseCombatRequest() {
            ArmyFragment.this.closeCombatRequest();
        }
    };
}
