/*
 * Drives the altar and friend screens through real activities and fragments under Robolectric, and
 * reads the outcomes from the Manager state. Each test begins with TestGame.start() and acts as a
 * player would: it sends the intents the UI sends, clicks views found by id and confirms dialogs.
 * It then waits with TestGame.idle or TestGame.waitFor before checking views and state. The
 * private helpers at the end hold the steps most tests share: buildForAmulets prepares a city
 * worth sacrificing, openAltar shows the sacrifice panel, and sacrifice confirms a sacrifice and
 * checks it is no longer offered.
 */
package com.torromex.clickercore;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.controller.core.FriendCityActivity;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.core.MainLoaderActivity;
import com.torromex.clickercore.controller.fragments.ArmyFragment;
import com.torromex.clickercore.controller.fragments.SacrificeCitiesFragment;
import com.torromex.clickercore.controller.fragments.SacrificeFragment;
import com.torromex.clickercore.controller.fragments.SacrificeTopFragment;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.AltarUpgrade;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.model.socialCore.SocialCore;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The altar (sacrifice, upgrades, sacrificed cities, titans top) and a friend's city, as a player
 * uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class AltarTest {

    @Test
    public void aSacrificeResetsTheCityAndKeepsTheAmuletsAndTheStars() {
        // 21 building levels are what the later checks rest on: this sacrifice must add exactly 2
        // amulets, and the sacrificed city's row must show 2.
        MainActivity activity = TestGame.start().get();
        buildForAmulets(21);
        // Read before sacrificing, so each assertion below compares against the state the
        // sacrifice started from.
        int stars = Manager.getGameState().getStars();
        int sacrifices = Manager.getSacrificeState().getTotalSacrifices();
        int amulets = Manager.getSacrificeState().getAmuletsOverall();

        sacrifice(activity);

        assertEquals(sacrifices + 1, Manager.getSacrificeState().getTotalSacrifices());
        assertEquals(amulets + 2, Manager.getSacrificeState().getAmuletsOverall());
        // The city is emptied, so the building count falls to 0, while stars and amulets carry
        // across the reset.
        assertEquals(0, Manager.getGameState().buildingsTotal());
        assertEquals(stars, Manager.getGameState().getStars());
        // The sacrifice restarts the game through MainLoaderActivity with the reset extra set;
        // theSacrificedCitiesListTheCityGivenUp replays this same intent.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainLoaderActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra(MainLoaderActivity.BUNDLE_RESET_KEY, false));
    }

    @Test
    public void theSacrificedCitiesListTheCityGivenUp() {
        ActivityController<MainActivity> main = TestGame.start();
        buildForAmulets(21);
        sacrifice(main.get());
        Intent restart = shadowOf(main.get()).getNextStartedActivity();
        // The old main activity is paused, stopped and destroyed first, so only the restarted one
        // is alive once the loader passes into the game.
        main.pause().stop().destroy();
        // The loader is built from the restart intent, so it sees the reset extra;
        // TestGame.enterMain takes the loader's controller and yields the main activity's
        // controller.
        MainActivity restarted = TestGame.enterMain(Robolectric.buildActivity(MainLoaderActivity.class, restart).setup()).get();

        Fragment altar = openAltar(restarted);
        altar.getView().findViewById(R.id.fragment_sacrifice_cities_button).performClick();
        TestGame.idle(100);

        Fragment cities = sacrificePanel(restarted);
        assertTrue(cities instanceof SacrificeCitiesFragment);
        RecyclerView list = cities.getView().findViewById(R.id.fragment_sacrifice_cities_recycler_view);
        // Exactly one row: the city given up in this test, shown with the 2 amulets it earned.
        assertEquals(1, list.getChildCount());
        assertEquals(restarted.getString(R.string.altar_city_amulets, 2),
                ((TextView) list.getChildAt(0).findViewById(R.id.player_row_value_text)).getText().toString());
    }

    @Test
    public void anAltarUpgradeIsBoughtWithAmuletsAndRaisesTheIncome() {
        MainActivity activity = TestGame.start().get();
        // A sacrifice worth 3 gives amulets to spend; the free balance is then worked out by the
        // test itself rather than read from the UI.
        Manager.getSacrificeState().addSacrifice(3);
        int free = Manager.getSacrificeState().getAmuletsOverall();
        AltarUpgrade pps = null;
        for (AltarUpgrade upgrade : Manager.getSacrificeState().getAltarUpgrades()) {
            // Amulets already spent are subtracted as each upgrade's price times its level; with 5
            // overall and one upgrade of price 1 at level 2, 5 - 1*2 = 3 stay free.
            free -= upgrade.getPrice() * upgrade.getLevel();
            // The upgrade is found by its internal caption, so the test does not depend on the
            // order of the list.
            if (upgrade.getCaptionInternal().equals("ALTAR_UPGRADE_PPS")) {
                pps = upgrade;
            }
        }
        int level = pps.getLevel();
        double income = Manager.getGameState().getPeoplePerSecond().getValue();
        ViewGroup upgrades = openAltar(activity).getView().findViewById(R.id.fragment_sacrifice_upgrades_container);
        View buy = null;
        for (int i = 0; i < upgrades.getChildCount(); i++) {
            View button = upgrades.getChildAt(i).findViewById(R.id.altar_upgrade_item_buy_button);
            // Each buy button carries its AltarUpgrade as its tag, and the identity comparison
            // picks the PPS upgrade's row.
            if (button.getTag() == pps) {
                buy = button;
            }
        }

        buy.performClick();
        // the effect counts from the next recalculation of the income
        Manager.getGameManager().resetPermanentPPSDecrease();

        assertEquals(level + 1, pps.getLevel());
        // After the purchase the amulets label must show the free balance less one price, so
        // buying a level costs the upgrade's price.
        assertEquals(activity.getString(R.string.altar_amulets, free - pps.getPrice()),
                ((TextView) activity.findViewById(R.id.fragment_sacrifice_amulets_text)).getText().toString());
        // The per-level bonus is given in percent and turned into a fraction here; a setting of 10
        // would give 0.1.
        double share = Manager.getGameDefaults().getAltarPercentagePerLevel() / 100.0;
        // The income multiplier goes from 1 + level*share to 1 + (level+1)*share. From level 2
        // with share 0.1, that is 1.2 to 1.3, so the income grows by 13/12. The tolerance is
        // relative: a billionth of the old income.
        assertEquals(income * (1 + (level + 1) * share) / (1 + level * share),
                Manager.getGameState().getPeoplePerSecond().getValue(), income * 1e-9);
    }

    @Test
    public void theTitansTopRanksThePlayersBySacrificesAndOpensTheirCities() throws Exception {
        MainActivity activity = TestGame.start().get();
        // Another player named Titan, whom the top must rank first.
        StatsTest.rival("Titan", 0, 50);
        // More amulets than the Titan, but fewer sacrifices, which rank the top.
        Manager.getSacrificeState().addSacrifice(1000);

        openAltar(activity).getView().findViewById(R.id.fragment_sacrifice_top_button).performClick();
        TestGame.idle(100);
        Fragment top = sacrificePanel(activity);
        assertTrue(top instanceof SacrificeTopFragment);
        RecyclerView list = top.getView().findViewById(R.id.titan_top_recycler_view);
        // Rows appear asynchronously, so the test waits for more than one row instead of asserting
        // at once.
        TestGame.waitFor(() -> list.getChildCount() > 1);

        assertEquals("Titan", ((TextView) list.getChildAt(0).findViewById(R.id.player_row_nick_text)).getText().toString());
        // Clicking the Titan's row must start FriendCityActivity and select that player as the
        // friend to show.
        list.getChildAt(0).performClick();
        // peek leaves the started intent queued, so getNextStartedActivity below can still take
        // it.
        TestGame.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(FriendCityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Titan", Manager.getGameState().getSelectedFriend().getNick());
    }

    @Test
    public void fromAFriendsCityTheAttackOpensTheArmyPanelOnThatPlayer() throws Exception {
        ActivityController<MainActivity> main = TestGame.start();
        String rival = StatsTest.rival("Rival", 1, 0);
        final Friend[] loaded = new Friend[1];
        // The update reports through a Block; the one-element array lets the anonymous callback
        // hand the loaded friend to the wait condition below.
        Friend.friendUpdate(new Friend(rival), new Block<Friend>() {
            @Override
            public void onSuccess(Friend friend) {
                loaded[0] = friend;
            }

            @Override
            public void onFail(Exception e) {
            }
        });
        TestGame.waitFor(() -> loaded[0] != null);
        Manager.getGameState().setSelectedFriend(loaded[0]);
        // The stars pay for one RGB unit, so the player has an army when the attack button is
        // checked; the recruit hint is marked as already shown.
        Manager.getGameManager().addStars(1000);
        Manager.getBattleManager().buyRGBUnit(null);
        Manager.getHelpManager().unitRecruitShowed();

        // as the lists open it
        main.get().startActivityForResult(new Intent(main.get(), FriendCityActivity.class), MainActivity.START_BATTLE);
        // Robolectric does not launch started activities by itself, so the queued intent is taken
        // and built into a real FriendCityActivity.
        Intent visit = shadowOf(main.get()).getNextStartedActivity();
        FriendCityActivity city = Robolectric.buildActivity(FriendCityActivity.class, visit).setup().get();
        assertEquals("Rival", ((TextView) city.findViewById(R.id.activity_city_friend_name)).getText().toString());
        View attack = city.findViewById(R.id.activity_city_friend_button_army);
        assertTrue(attack.isEnabled());
        attack.performClick();

        // The attack must finish the city with RESULT_OK; receiveResult then hands that result
        // back to the main activity under the request code START_BATTLE, which was used to start
        // it.
        assertTrue(city.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(city).getResultCode());
        shadowOf(main.get()).receiveResult(visit, Activity.RESULT_OK, null);
        // only the panel's opening: the battle's own animations are left to the army's tests
        main.get().getSupportFragmentManager().executePendingTransactions();
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.activity_main_army_fragment_container).getVisibility());
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.activity_main_army_fragment) instanceof ArmyFragment);
        // The battle's enemy must be the visited player, matched by the game id the rival was
        // created with.
        assertEquals(rival, Manager.getBattleState().getEnemyFriend().getGameId());
    }

    @Test
    public void theFriendsPanelListsTheFriendsWhoPlayAndTheOneToBeat() throws Exception {
        MainActivity activity = TestGame.start().get();
        // The extra form fields give this rival a VK account with social id 101, the same id as
        // the one friend in the sign-in answer below, which links the two.
        StatsTest.rival("Friend", 0, 0, 1e12, "&Player[soc][0][network]=vk&Player[soc][0][soc_id]=101");
        // the game's VK sign-in, answered as the stand-in's host answers it
        SocialCore.getSocialCore().vkAuthorize(activity);
        // The answer names this player 100 with one VK friend, 101; both callbacks stay empty
        // because the test waits on the network switch instead.
        VKSdk.onActivityResult(VKSdk.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(VKSdk.EXTRA_USER_ID, "100")
                .putExtra(VKSdk.EXTRA_FIRST_NAME, "Me").putExtra(VKSdk.EXTRA_LAST_NAME, "Player")
                .putExtra(VKSdk.EXTRA_FRIENDS, "[{\"id\":101,\"first_name\":\"F\",\"last_name\":\"G\"}]"),
                new VKCallback<VKAccessToken>() {
                    @Override
                    public void onResult(VKAccessToken res) {
                    }

                    @Override
                    public void onError(VKError error) {
                    }
                });
        // The switch to vk completes asynchronously, so the test waits until the general state
        // reports vk before opening the panel.
        Manager.getGeneralManager().changeCurrentSocNetwork("vk", new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
            }

            @Override
            public void onFail(Exception e) {
            }
        });
        TestGame.waitFor(() -> "vk".equals(Manager.getGeneralState().getCurrentNetwork()));

        Common.sendIntent("ui_show_bordello");
        TestGame.idle(100);
        RecyclerView list = activity.findViewById(R.id.fragment_bordello_friends_recycler_view);
        TestGame.waitFor(() -> list.getChildCount() > 1);

        // The first row must name the friend to beat, and the second row must be activated.
        assertEquals(activity.getString(R.string.bordello_friend_to_beat, "Friend"),
                ((TextView) list.getChildAt(0).findViewById(R.id.player_row_nick_text)).getText().toString());
        assertTrue(list.getChildAt(1).isActivated());
    }

    @Test
    public void theScreenTurnedWithTheAltarOrTheFriendsOpenIsMadeAgain() {
        ActivityController<MainActivity> main = TestGame.start();
        openAltar(main.get());
        // recreate stands in for a screen turn: the activity is destroyed and made again from its
        // saved state, first with the altar panel open and then with the friends panel open.
        main.recreate();
        TestGame.idle(300);
        Common.sendIntent("ui_show_bordello");
        TestGame.idle(100);
        main.recreate();
        TestGame.idle(300);

        // Passing means neither re-creation left the activity finishing or threw.
        assertFalse(main.get().isFinishing());
    }

    // helpers

    /** Builds the altar and raises the first building so that the city has the given building levels. */
    private static void buildForAmulets(int levels) {
        Building altar = null;
        Building first = null;
        for (Building b : Manager.getGameState().getBuildings()) {
            // The first building of kind 0 becomes the one to raise, and the building of kind 2
            // gets a single level first.
            if (b.getKind() == 2) {
                altar = b;
            } else if (first == null && b.getKind() == 0) {
                first = b;
            }
        }
        // The altar's level counts toward the total, so the second purchase is sized by what
        // remains; if the city starts empty, 21 - 1 = 20 levels go to the first building.
        Manager.getGameManager().buyBordelloUpgradeForBuilding(altar, 1);
        Manager.getGameManager().buyBordelloUpgradeForBuilding(first, levels - Manager.getGameState().buildingsTotal());
        // The helper fails at once if the purchases did not reach exactly the requested total.
        assertEquals(levels, Manager.getGameState().buildingsTotal());
    }

    /** What the altar on the street sends. */
    private static Fragment openAltar(MainActivity activity) {
        Common.sendIntent("show_sacrifice");
        TestGame.idle(100);
        // The sacrifice container also holds the cities and top panels, so the check ensures the
        // main altar panel is the one showing.
        Fragment altar = sacrificePanel(activity);
        assertTrue(altar instanceof SacrificeFragment);
        return altar;
    }

    private static Fragment sacrificePanel(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_sacrifice_fragment);
    }

    private static void sacrifice(MainActivity activity) {
        View button = openAltar(activity).getView().findViewById(R.id.fragment_sacrifice_button);
        assertTrue(button.isEnabled());
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGame.idle(100);
        // Right after the sacrifice the altar must no longer offer one.
        assertFalse(Manager.getSacrificeState().isSacrificeAvailable());
    }
}
