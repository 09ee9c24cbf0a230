/*
 * Drains AlertsManager's queues into the activity each time showNext runs: on resume, on either
 * queue broadcast, after a dialog is dismissed and after a help fragment is hidden. Each pass
 * turns every queued micro alert into a toast. It then takes full alerts until one yields a
 * dialog, and moves help alerts into a local waiting list, attaching one fragment per free
 * container. currentDialog, shownHelpFragments and shownHelpKinds remember what is on screen
 * between passes. While paused, showNext returns at once, so the queues are left untouched.
 */
package com.torromex.clickercore.controller;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.ShopMarketRecyclerAdapter;
import com.torromex.clickercore.controller.fragments.tutorial.HelpBuildingFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpCollectorFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpCombatFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpFightStartFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpGoalFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpPowerupFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpUnitRecruitingFragment;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.CancelableBlock;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.alerts.Alert;
import com.torromex.clickercore.model.alerts.HelpAlert;
import com.torromex.clickercore.model.alerts.MicroAlert;
import com.torromex.clickercore.model.gameAnalytics.GameAnalyticsManager;
import com.torromex.clickercore.model.shop.ShopItem;
import com.torromex.clickercore.view.toasts.MicroAlertToast;
import com.torromex.clickercore.view.toasts.MicroAlertToastBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Shows what AlertsManager queues while the activity is resumed: micro alerts as toasts, one full
 * alert dialog at a time and one help fragment per help container. A help kind that is showing or
 * already waiting is dropped, since the activity queues the current quest's help on every resume.
 */
public class ShowAlertController {

    /**
     * Replaced on every resume, so dialogs and fragments are attached to the activity that is in
     * front now.
     */
    private FragmentActivity activity;
    /**
     * Starts false: nothing is shown between construction and the first onResumeActivity.
     */
    private boolean isResumed;

    /**
     * Non-null while a full alert's dialog is up; only the dismiss listener clears it, and that is
     * what lets the next alert open.
     */
    private Dialog currentDialog;

    /**
     * Help alerts already taken out of AlertsManager but not yet shown, mostly because their
     * container is taken; they live only here until a later pass shows or drops them.
     */
    private List<HelpAlert> waitingHelpAlerts = new ArrayList<>();
    // Keyed by the fragment container, so the main screen and the army screen each show one help.
    private Map<Integer, HelpFragment> shownHelpFragments = new HashMap<>();
    /**
     * Container id to the kind of the help shown there, added and removed together with
     * shownHelpFragments and searched by value to spot a repeated kind.
     */
    private Map<Integer, Integer> shownHelpKinds = new HashMap<>();

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any delivery of either queue action just runs a full pass over every queue.
            showNext();
        }
    };

    private HelpFragment.HelpFragmentListener helpFragmentListener = new HelpFragment.HelpFragmentListener() {
        @Override
        public void onHelpHidden(HelpFragment fragment) {
            // Finds the container by fragment identity and frees both map entries for it, so a
            // help waiting for that container can attach on the pass below; the break right after
            // the removal stops the loop before the changed map is iterated again.
            for (Map.Entry<Integer, HelpFragment> entry : shownHelpFragments.entrySet()) {
                if (entry.getValue() == fragment) {
                    shownHelpKinds.remove(entry.getKey());
                    shownHelpFragments.remove(entry.getKey());
                    break;
                }
            }
            showNext();
        }
    };

    private DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clearing it before the pass lets the dialog loop in showNext open the next queued
            // alert.
            currentDialog = null;
            showNext();
        }
    };

    public ShowAlertController(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Takes the activity again because the same controller can outlive one activity instance.
     */
    public void onResumeActivity(FragmentActivity activity) {
        this.activity = activity;
        isResumed = true;

        // Both actions share one receiver, so a single unsubscribe on pause drops both.
        Common.subscribeToIntent("alert_added_to_queue", broadcastReceiver);
        Common.subscribeToIntent("alert_help_added_to_queue", broadcastReceiver);

        // Shows whatever was queued while the activity was paused.
        showNext();
    }

    /**
     * Queued items wait for the next resume.
     */
    public void onPauseActivity(FragmentActivity activity) {
        // Also makes dismiss and hide callbacks that arrive after the pause do nothing, since
        // showNext checks this flag first.
        isResumed = false;

        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    private void showNext() {
        if (!isResumed) {
            return;
        }

        MicroAlert microAlert;
        // Every queued micro alert is shown at once as its own toast; a kind the builder cannot
        // make, or a toast it cannot build, is still taken from the queue and dropped.
        while ((microAlert = Manager.getAlertsManager().nextMicroAlert()) != null) {
            MicroAlertToast microAlertToast = MicroAlertToastBuilder.instantiateMicroAlertToast(activity, microAlert.getKind());
            if (microAlertToast != null) {
                microAlertToast.setMicroAlert(microAlert);
                Toast toast = microAlertToast.generateMicroAlert();
                if (toast != null) {
                    toast.show();
                }
            }
        }

        // Keeps at most one dialog up; an alert whose kind createDialog does not handle gives null
        // and is skipped, so the loop moves on to the next alert instead of stalling, and the loop
        // stops once a dialog is showing or the queue is empty.
        while (currentDialog == null) {
            Alert alert = Manager.getAlertsManager().nextAlert();
            if (alert == null) {
                break;
            }
            currentDialog = createDialog(alert);
            if (currentDialog != null) {
                // The listener is set before show so that every dismissal clears currentDialog and
                // calls showNext again.
                currentDialog.setOnDismissListener(onDismissListener);
                currentDialog.show();
            }
        }

        // Helps are handled after the dialog step on every pass, whether or not a dialog is now
        // showing.
        showHelps();
    }

    private void showHelps() {
        HelpAlert helpAlert;
        // Drains the ordinary help queue first and then the battle help queue; the short-circuit
        // means the battle queue is polled only once the ordinary one returns null. A kind that is
        // already shown or waiting is dropped here and never requeued.
        while ((helpAlert = Manager.getAlertsManager().nextHelpAlert()) != null
                || (helpAlert = Manager.getAlertsManager().nextBattleHelpAlert()) != null) {
            if (!isHelpKindShownOrWaiting(helpAlert.getKind())) {
                waitingHelpAlerts.add(helpAlert);
            }
        }

        // Each waiting help is tried once per pass: one whose container is busy stays for a later
        // pass, every other one is removed whether it was shown or not.
        Iterator<HelpAlert> iterator = waitingHelpAlerts.iterator();
        while (iterator.hasNext()) {
            helpAlert = iterator.next();
            // A kind with no fragment class is removed without being shown.
            HelpFragment fragment = createHelpFragment(helpAlert.getKind());
            if (fragment != null) {
                // The container comes from the new fragment itself, so two kinds sharing a
                // container are shown one after the other.
                int container = fragment.getFragmentContainer();
                // Waits until the help shown in the same container is hidden.
                if (shownHelpFragments.containsKey(container)) {
                    continue;
                }
                // If prepare refuses the alert, it is removed unshown and the container stays free
                // for the next waiting help in this same pass.
                if (fragment.prepare(helpAlert)) {
                    fragment.setListener(helpFragmentListener);
                    // Both maps are filled before the transaction, so a later help in this loop
                    // that wants the same container sees it as busy and waits.
                    shownHelpFragments.put(container, fragment);
                    shownHelpKinds.put(container, helpAlert.getKind());
                    // The transaction is committed only while resumed, because showNext returns
                    // early otherwise.
                    activity.getSupportFragmentManager().beginTransaction().add(container, fragment).commit();
                }
            }
            // Shown, refused and unknown helps all leave the waiting list here; only the
            // busy-container case skips this line.
            iterator.remove();
        }
    }

    /**
     * Looks at the shown kinds across all containers first, then at the waiting list; either match
     * counts as a duplicate.
     */
    private boolean isHelpKindShownOrWaiting(int kind) {
        if (shownHelpKinds.containsValue(kind)) {
            return true;
        }
        for (HelpAlert helpAlert : waitingHelpAlerts) {
            if (helpAlert.getKind() == kind) {
                return true;
            }
        }
        return false;
    }

    private HelpFragment createHelpFragment(int kind) {
        // Six kinds have their own fragment class, the goal kinds share HelpGoalFragment built
        // with their kind, and any other kind gives null.
        switch (kind) {
            case HelpAlert.HELP_ALERT_KIND_POWERUP:
                return new HelpPowerupFragment();
            case HelpAlert.HELP_ALERT_KIND_BUILDING:
                return new HelpBuildingFragment();
            case HelpAlert.HELP_ALERT_KIND_COLLECTOR:
                return new HelpCollectorFragment();
            case HelpAlert.HELP_ALERT_KIND_STARTFIGHT:
                return new HelpFightStartFragment();
            case HelpAlert.HELP_ALERT_KIND_UNITRECRUITING:
                return new HelpUnitRecruitingFragment();
            case HelpAlert.HELP_ALERT_KIND_COMBAT:
                return new HelpCombatFragment();
            case HelpAlert.HELP_ALERT_KIND_FIRSTMOUNTAIN:
            case HelpAlert.HELP_ALERT_KIND_SOMECOINS:
            case HelpAlert.HELP_ALERT_KIND_DAILYREWARD:
            case HelpAlert.HELP_ALERT_KIND_BANK:
            case HelpAlert.HELP_ALERT_KIND_MORECOINS:
            case HelpAlert.HELP_ALERT_KIND_COLLECTBANK:
            case HelpAlert.HELP_ALERT_KIND_SECONDBUILDING:
            case HelpAlert.HELP_ALERT_KIND_PUSHENABLING:
                return HelpGoalFragment.newInstance(kind);
        }
        return null;
    }

    /**
     * Builds the dialog of a full alert, or null for a kind the game never queues.
     */
    private Dialog createDialog(Alert alert) {
        // Only the star shop and league reward cases read info, and both accept it being null.
        Map<String, Object> info = alert.getInfo();

        switch (alert.getKind()) {
            case Alert.ALERT_KIND_STAR_SHOP:
                return createStarShopDialog(info);
            case Alert.ALERT_KIND_HELP_PPS:
                // The help manager is told while the dialog is being built, which happens just
                // before showNext shows it.
                Manager.getHelpManager().ppsShowed();
                return createMessageDialog(R.string.alert_help_pps_title, activity.getString(R.string.alert_help_pps_desc));
            case Alert.ALERT_KIND_LEAGUE_REWARD:
                // Only a Boolean true under "aboutGold" picks the gold text; null info, a missing
                // key or any other value falls through to the crystal text.
                if (info != null && Boolean.TRUE.equals(info.get("aboutGold"))) {
                    Manager.getHelpManager().leagueGoldHelpShowed();
                    return createMessageDialog(R.string.alert_league_gold_reward_title, activity.getString(R.string.alert_league_gold_reward_desc));
                }
                return createMessageDialog(R.string.alert_league_crystal_reward_title, activity.getString(R.string.alert_league_crystal_reward_desc));
            case Alert.ALERT_KIND_VIDEO_REWARD:
                // The finished video has only queued this alert: the crystals of the market's
                // video item are given here.
                ShopItem videoItem = Manager.getEntityManager().getShopItem("shop.item.mopub");
                // A missing item gives 0 crystals, which are still added and shown in the message,
                // e.g. the text is formatted with 0.
                int stars = videoItem != null ? videoItem.getStars() : 0;
                // The crystals are granted when the dialog is built, not when the player presses
                // OK.
                Manager.getGameManager().addStars(stars);
                return createMessageDialog(R.string.alert_video_reward_title, activity.getString(R.string.alert_video_reward_desc, stars));
            case Alert.ALERT_KIND_HELP_AFTER_COMBAT:
                return createMessageDialog(R.string.alert_help_after_combat_title, activity.getString(R.string.alert_help_after_combat_desc));
        }
        return null;
    }

    private Dialog createMessageDialog(int titleId, String message) {
        // The OK button has no listener of its own; it just dismisses, which reaches the shared
        // dismiss listener set in showNext.
        return new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setMessage(message)
                .setPositiveButton(R.string.alert_ok, null)
                .create();
    }

    /**
     * The crystal market. With "stars" only the offers above the missing crystals are listed, and
     * a purchase runs the stored "onSuccess" block, which goes on with what the crystals were for.
     */
    @SuppressWarnings("unchecked")
    private Dialog createStarShopDialog(Map<String, Object> info) {
        // Left at 0 unless "stars" holds an Integer, and 0 picks the plain market title instead of
        // the need title.
        int starsRequired = 0;
        Block<Void> onSuccess = null;
        if (info != null) {
            if (info.get("stars") instanceof Integer) {
                starsRequired = (Integer) info.get("stars");
            }
            // Null when info has no "onSuccess" entry; the purchase callback then only closes the
            // market.
            onSuccess = (Block<Void>) info.get("onSuccess");
        }
        // Copied into a final local so the anonymous purchase callback can reach it.
        final Block<Void> successBlock = onSuccess;

        Manager.getGameAnalyticsManager().addDesignEvent(GameAnalyticsManager.GA_DESIGN_ALERT_OPEN);
        // As the market does, so that its video row can be used.
        Manager.getInterstitalManager().prepareAdRequest(activity);

        // The adapter is given the missing amount and also supplies the grid's span count and span
        // sizes, so the layout manager is built from it.
        ShopMarketRecyclerAdapter adapter = new ShopMarketRecyclerAdapter(starsRequired);
        RecyclerView recyclerView = new RecyclerView(activity);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, adapter.getSpanCount());
        layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Close dismisses without running the stored block, so whatever needed the crystals does
        // not go on.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(starsRequired > 0 ? R.string.alert_star_shop_need_title : R.string.alert_star_shop_title)
                .setView(recyclerView)
                .setNegativeButton(R.string.alert_close, null)
                .create();

        adapter.setListener(new ShopMarketRecyclerAdapter.ShopMarketRecyclerAdapterListener() {
            @Override
            public void onShopItemSelected(ShopItem shopItem) {
                // Items without an IAP name do nothing on tap and the market stays open.
                if (shopItem.getIapName() == null) {
                    return;
                }
                // As in the market, the video item shows an ad instead of a purchase.
                if ("shop.item.mopub".equals(shopItem.getIapName())) {
                    // The market is left open; only the ad is shown here.
                    Manager.getInterstitalManager().showAd(activity, null);
                    return;
                }
                Manager.getShopManager().buyShopItem(activity, shopItem, new CancelableBlock<Void>() {
                    @Override
                    public void onSuccess(Void object) {
                        // The event is recorded only after a successful purchase, not on cancel or
                        // failure.
                        Manager.getGameAnalyticsManager().addDesignEvent(GameAnalyticsManager.GA_DESIGN_ALERT_BUY);
                        // Closing the market goes through the dismiss listener, which frees
                        // currentDialog for the next queued alert; then the stored block resumes
                        // what the crystals were for.
                        dialog.dismiss();
                        if (successBlock != null) {
                            successBlock.onSuccess(null);
                        }
                    }

                    // A cancelled purchase leaves the market open for another choice.
                    @Override
                    public void onCancel() {

                    }

                    // A failed purchase likewise leaves the market open and runs nothing.
                    @Override
                    public void onFail(Exception e) {

                    }
                });
            }
        });

        return dialog;
    }
}
