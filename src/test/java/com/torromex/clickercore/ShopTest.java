/*
 * Plays the shop's tasks through the shop panel and its dialogs. It covers coin and star
 * buildings, a paid star purchase answered by a stub billing service, an unpaid market purchase,
 * rewarded videos, power-ups, the shield, the daily reward and the bank. Helpers open a tab,
 * search the view tree for a card, or scroll a RecyclerView to a position and return its holder.
 * Billing and the ad screen are played through Robolectric: the buy intent is caught as an
 * IntentSender request and answered through onActivityResult. The video's result is handed back
 * with an engagement status. Changes that the game clock or server make are awaited with
 * TestGame.waitFor.
 */
package com.torromex.clickercore;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.fyber.requesters.RewardedVideoRequester;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingSimpleItemViewController;
import com.torromex.clickercore.controller.viewHolders.MarketItemViewHolder;
import com.torromex.clickercore.model.CancelableBlock;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.model.game.entities.artifacts.Artifacts;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.interstital.InterstitalManager;
import com.torromex.clickercore.model.shop.ShopItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop's jobs as a player does them, from the start command, through the shop panel's tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** A store that a test sets to paid: it sells every item, and the host answers its buy intent. */
    private static class PaidStore extends IInAppBillingService.Stub {
        /**
         * An empty bundle: no SKU details are given.
         */
        public Bundle getSkuDetails(int api, String pkg, String type, Bundle skus) {
            return new Bundle();
        }

        /**
         * The buy intent is a PendingIntent for the action "buy" under the key BUY_INTENT;
         * FLAG_IMMUTABLE is needed on newer platform levels.
         */
        public Bundle getBuyIntent(int api, String pkg, String sku, String type, String payload) {
            Bundle answer = new Bundle();
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        /**
         * 0 is the billing API's OK code, so every consume succeeds.
         */
        public int consumePurchase(int api, String pkg, String token) {
            return 0;
        }
    }

    private static GameState state() {
        return Manager.getGameState();
    }

    /** Opens the shop with the main tab bar, then goes to the tab with the shop's own tab bar. */
    private static View open(Activity activity, int tab) {
        // Each click is followed by TestGame.idle(100) so the panel and fragment change are
        // settled before the next lookup.
        activity.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_build).performClick();
        TestGame.idle(100);
        activity.findViewById(R.id.shop_tabbar).findViewById(tab).performClick();
        TestGame.idle(100);
        return activity.findViewById(R.id.activity_main_shop_fragment_container);
    }

    /**
     * A depth-first search in pre-order that returns the first match, or null when nothing
     * matches.
     */
    private static View find(View view, Predicate<View> test) {
        View found = test.test(view) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), test);
        }
        return found;
    }

    /** The first building's card in the buildings tab. */
    private static ShopBuildingSimpleItemViewController firstCard(Activity activity) {
        // The card is matched by identity with the first building in the game state.
        return (ShopBuildingSimpleItemViewController) find(open(activity, R.id.layout_tabbar_build), v -> v instanceof
                ShopBuildingSimpleItemViewController && ((ShopBuildingSimpleItemViewController) v).getBuilding() == state().getBuildings().get(0));
    }

    private static RecyclerView.ViewHolder row(View tab, int id, int position) {
        RecyclerView list = tab.findViewById(id);
        // Scrolls first, because a RecyclerView only has holders for laid-out rows and returns
        // null for others.
        list.scrollToPosition(position);
        TestGame.idle(100);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The market tab's row: the daily reward, then the video, then the offers of stars. */
    private static RecyclerView.ViewHolder market(Activity activity, int position) {
        return row(open(activity, R.id.layout_tabbar_shop), R.id.fragment_shop_recycler_view, position);
    }

    @Test
    public void buildingIsBuiltForCoinsOnlyWhenTheyAreEnoughAndAfterItsTime() {
        ShopBuildingSimpleItemViewController card = firstCard(TestGame.start().get());
        Building building = card.getBuilding();
        int level = building.getLevel();
        double price = building.getUpgradePrice(1).getValue();
        // Half the price must not be enough: nothing is built and nothing is spent.
        state().setPeopleTotal(new People(price / 2));
        card.findViewById(R.id.layout_shop_building_item_simple_build_price_view).performClick();
        assertFalse(building.isUpgrading());
        assertEquals(price / 2, state().getPeopleTotal().getValue(), 0.001);

        // With 5 over the price, what is left shows that exactly the price was taken.
        state().setPeopleTotal(new People(price + 5));
        card.findViewById(R.id.layout_shop_building_item_simple_build_price_view).performClick();

        // The upgrade starts at once, but the level only rises later.
        assertTrue(building.isUpgrading());
        assertEquals(5, state().getPeopleTotal().getValue(), 0.001);
        // The game clock finishes it once its upgrade time has passed.
        TestGame.waitFor(() -> building.getLevel() == level + 1);
    }

    @Test
    public void tooFewStarsOpenTheStarShopWhosePaidPurchaseIsCheckedAndFinishesTheBuilding() throws Exception {
        TestGame.server();
        var loader = TestGame.launch();
        // The stub store is registered for the billing bind intent before the main screen is
        // entered.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new PaidStore());
        MainActivity activity = TestGame.enterMain(loader).get();
        ShopBuildingSimpleItemViewController card = firstCard(activity);
        Building building = card.getBuilding();
        int level = building.getLevel();
        int price = building.getStarsPrice(1);
        // Zero stars force the button to open the star shop instead of building.
        state().setStars(0);

        card.findViewById(R.id.layout_shop_building_item_simple_stars_button).performClick();
        TestGame.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog starShop = ShadowDialog.getLatestDialog();
        // The building is unchanged while the dialog is open.
        assertEquals(level, building.getLevel());
        // The offers are the first RecyclerView in the dialog's view tree.
        RecyclerView offers = (RecyclerView) find(starShop.getWindow().getDecorView(), v -> v instanceof RecyclerView);
        // The largest offer: more than the stars missing.
        MarketItemViewHolder offer = (MarketItemViewHolder) offers.findViewHolderForAdapterPosition(offers.getAdapter().getItemCount() - 1);
        ShopItem bought = offer.getShopItem();
        offer.itemView.performClick();
        // The click started the buy PendingIntent for a result; its request code ties the answer
        // to it.
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        // The purchase data names the bought item's product; nanoTime keeps the order id different
        // on each run.
        Intent paid = new Intent().putExtra("INAPP_DATA_SIGNATURE", "signature").putExtra("INAPP_PURCHASE_DATA", new JSONObject()
                .put("orderId", "order-" + System.nanoTime()).put("productId", bought.getIapName()).put("purchaseToken", "t").toString());
        // Answering with RESULT_OK hands the purchase to the activity, which checks it.
        shadowOf(activity).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, paid);
        // The check and the finishing of the building happen asynchronously, so the test waits for
        // the new level.
        TestGame.waitFor(() -> building.getLevel() == level + 1);

        // Stars began at 0, so the remainder is the offer's stars minus the building's star price;
        // for example, 500 − 30 = 470.
        assertEquals(bought.getStars() - price, state().getStars());
        assertFalse(starShop.isShowing());
    }

    @Test
    public void anUnpaidPurchaseInTheMarketGrantsNothing() {
        MainActivity activity = TestGame.start().get();
        int stars = state().getStars();
        // Position 2 is the first offer of stars.
        MarketItemViewHolder offer = (MarketItemViewHolder) market(activity, 2);

        // Without the paid store no purchase can be made; the direct call below captures the
        // outcome.
        offer.itemView.performClick();
        String[] end = new String[1];
        Manager.getShopManager().buyShopItem(activity, offer.getShopItem(), new CancelableBlock<Void>() {
            public void onSuccess(Void object) { end[0] = "success"; }
            public void onCancel() { end[0] = "cancel"; }
            public void onFail(Exception e) { end[0] = "fail"; }
        });

        // No buy intent may have been started.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        // The callback reports failure and the star count is unchanged.
        assertEquals("fail", end[0]);
        assertEquals(stars, state().getStars());
    }

    @Test
    public void aVideoWatchedToTheEndGivesItsStars() {
        MainActivity activity = TestGame.start().get();
        int stars = state().getStars();
        // Position 1 is the video row.
        MarketItemViewHolder video = (MarketItemViewHolder) market(activity, 1);

        video.itemView.performClick();
        // The ad screen is started for a result; its action identifies the rewarded video.
        ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RewardedVideoRequester.ACTION_SHOW_VIDEO, ad.intent.getAction());
        // The CLOSE_FINISHED status marks a video watched to the end.
        shadowOf(activity).receiveResult(ad.intent, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
        // The reward arrives asynchronously as the item's star count.
        TestGame.waitFor(() -> state().getStars() == stars + video.getShopItem().getStars());
    }

    @Test
    public void aVideoShownForACallerTellsItOfItsEndAndNoneIsAskedWithoutFyberSettings() throws Exception {
        MainActivity activity = TestGame.start().get();
        Manager.getInterstitalManager().prepareAdRequest(activity); // as the market tab does
        String[] end = new String[1];
        Manager.getInterstitalManager().showAd(activity, new CancelableBlock<Void>() {
            public void onSuccess(Void object) { end[0] = "success"; }
            public void onCancel() { end[0] = "cancel"; }
            public void onFail(Exception e) { end[0] = "fail"; }
        });
        ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(ad.intent, Activity.RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));
        // The callback has already run when the result is received.
        assertEquals("success", end[0]);

        // An empty Fyber id in the defaults stands for missing settings.
        Manager.getGameDefaults().getValuesFromDictionary(new JSONObject().put("fyber_id_android", ""));
        // A new manager, so its initialization reads the changed defaults.
        InterstitalManager ads = new InterstitalManager(null);
        ads.initialize(activity);
        ads.prepareAdRequest(activity);
        assertFalse(ads.isAnyInterstitalReadyToShow());
    }

    @Test
    public void theStarShopsVideoRowIsReadyBeforeTheMarketTabIsOpened() {
        MainActivity activity = TestGame.start().get();
        // The city panel's market button opens the star shop dialog without the market tab.
        activity.findViewById(R.id.layout_city_info_panel_market_button).performClick();
        TestGame.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        RecyclerView offers = (RecyclerView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof RecyclerView);
        // Row 1 must already be bound to the video item.
        View video = offers.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(activity.getString(R.string.shop_market_video),
                ((TextView) video.findViewById(R.id.layout_shop_market_item_button_text)).getText().toString());
    }

    /** The first power-up on sale that the test takes (the game clock puts those whose needs are met on sale). */
    private static Artifact onSale(Predicate<Artifact> take) {
        // Refreshes availability directly instead of waiting for a tick.
        Manager.getGameManager().processArtifactsAvailability();
        // get() throws if no power-up on sale passes the test.
        return state().getAvailableArtifacts().stream().filter(take).findFirst().get();
    }

    private static View powerUp(Activity activity, Artifact artifact) {
        // A power-up's index in the available list is taken as its adapter position.
        return row(open(activity, R.id.layout_tabbar_powerup), R.id.fragment_shop_artifacts_recycler_view,
                state().getAvailableArtifacts().indexOf(artifact)).itemView;
    }

    @Test
    public void powerUpIsBoughtWithCoins() {
        Activity activity = TestGame.start().get();
        // Any power-up on sale with a coin price, except the shield.
        Artifact artifact = onSale(a -> !(a instanceof Artifacts.ArtifactShield) && a.getPeoplePrice().getValue() > 0);
        // Exactly the price, so nothing should be left afterwards.
        state().setPeopleTotal(new People(artifact.getPeoplePrice().getValue()));

        powerUp(activity, artifact).findViewById(R.id.shop_art_item_price_view).performClick();
        // A bought power-up leaves the available list.
        TestGame.waitFor(() -> !state().getAvailableArtifacts().contains(artifact));

        assertEquals(0, state().getPeopleTotal().getValue(), 0.001);
    }

    @Test
    public void theShieldBoughtForStarsShieldsThePlayerOnTheServerForItsTime() throws Exception {
        ActivityController<MainActivity> game = TestGame.start();
        Activity activity = game.get();
        // The player's record on the test server, which is polled below.
        JSONObject me = TestGame.server().getPlayer(Manager.getGeneralState().getPlayerId());
        // 100 stars, so the remainder shows exactly the shield's star price was taken.
        state().setStars(100);
        Artifact shield = onSale(a -> a instanceof Artifacts.ArtifactShield);

        powerUp(activity, shield).findViewById(R.id.shop_art_item_crystal_button).performClick();
        // Both the server flag and the local revoke timer must be set.
        TestGame.waitFor(() -> me.optBoolean("is_buy_shield") && state().getTimeToRevokeShield() > 0);

        assertEquals(100 - shield.getStarsPrice(), state().getStars());
        game.pause().stop();
        TestGame.start(); // the next start reads the server's shield
        // After a restart the remaining shield time lies in (0, action time].
        assertTrue(state().getTimeToRevokeShield() > 0 && state().getTimeToRevokeShield() <= shield.getActionTime());
    }

    @Test
    public void dailyRewardIsTakenOnceItIsDue() {
        Activity activity = TestGame.start().get();
        // The id of the reward due now, before taking it.
        int rewardId = state().getNextDailyRewardId();
        int stars = state().getStars();
        View take = market(activity, 0).itemView.findViewById(R.id.layout_shop_market_daily_take_button);
        // The button is enabled while a reward is due.
        assertTrue(take.isEnabled());

        // The second click must have no effect: the reward is taken once.
        take.performClick();
        take.performClick();

        // Ids cycle from 1 to 5: for example, 2 goes to 3 and 5 goes back to 1.
        assertEquals(rewardId % 5 + 1, state().getNextDailyRewardId());
        assertEquals(stars + Manager.getEntityManager().dailyRewardWithId(rewardId).getCrystalsReward(), state().getStars());
        assertTrue(Manager.getHelpState().isDailyCollected());
        // Once taken, the button is disabled.
        assertFalse(take.isEnabled());
    }

    @Test
    public void bankSavingsAreCollectedAndItsIncomeAndCapacityUpgradedForCoins() {
        View bank = open(TestGame.start().get(), R.id.layout_tabbar_bank);
        // An hour away fills the bank.
        Manager.getGameManager().processBackgroundTimeForLastTick(new Date().getTime() - 3600000L, null);
        double saved = state().getBankCurrent().getValue();
        // With the coins at zero, the total after collecting equals the savings.
        state().setPeopleTotal(new People(0));

        bank.findViewById(R.id.fragment_shop_bank_collect_button).performClick();
        assertTrue(saved > 0);
        assertEquals(saved, state().getPeopleTotal().getValue(), 0.001);
        assertEquals(0, state().getBankCurrent().getValue(), 0.001);

        // The two bank levels are summed so that both upgrades can be checked at once.
        int levels = state().getBankPPSLevel() + state().getBankCapacityLevel();
        // Exactly both prices, read before either upgrade, so 0 is left if each is bought once.
        state().setPeopleTotal(new People(state().getBankPPSPrice().getValue() + state().getBankCapacityPrice().getValue()));
        bank.findViewById(R.id.fragment_shop_bank_pps_upgrade_button).performClick();
        bank.findViewById(R.id.fragment_shop_bank_capacity_upgrade_button).performClick();

        // Both upgrades happened and all the coins were spent.
        assertEquals(levels + 2, state().getBankPPSLevel() + state().getBankCapacityLevel());
        assertEquals(0, state().getPeopleTotal().getValue(), 0.001);
    }
}
