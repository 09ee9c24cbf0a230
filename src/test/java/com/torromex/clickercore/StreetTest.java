/*
 * Robolectric tests that run the whole game through TestGame.start() and check the street. Each
 * lot is a ViewGroup: child 0 is the building cell, child 1 is the level badge and child 2 is the
 * collector. The helpers lot, building and level find a lot by its visual name, or find the
 * player's building in Manager's static game state. Each test changes state through Manager's game
 * manager, then turns the main looper with TestGame.idle or waitFor so the views catch up before
 * the asserts.
 */
package com.torromex.clickercore;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.viewControllers.CityViewController;
import com.torromex.clickercore.controller.viewControllers.CollectorViewController;
import com.torromex.clickercore.controller.viewControllers.street.BuildingViewController;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.view.misc.ValueFlyingCloudView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StreetTest {

    @After
    public void signOut() {
        // The current access token is static state that TestGame.newProcess does not clear,
        // because it resets only ClickerCoreApplication's and Manager's fields. Without this, the
        // token set by the airship test would carry into later tests.
        AccessToken.setCurrentAccessToken(null);
    }

    /** The lot of the street that stands for the visual name: the cell, its level badge, its collector. */
    private static ViewGroup lot(Activity activity, String visualName) {
        // The street controller's first child holds one child per lot.
        ViewGroup lots = (ViewGroup) ((CityViewController) activity.findViewById(R.id.layout_city_controller))
                .getStreetViewController().getChildAt(0);
        // Expects exactly one lot per visual building, so a missing or extra cell fails here and
        // not as a wrong match below.
        assertEquals(Manager.getEntityManager().getVisualBuildings().size(), lots.getChildCount());
        for (int i = 0; i < lots.getChildCount(); i++) {
            ViewGroup lot = (ViewGroup) lots.getChildAt(i);
            // Matches on the visual name of the BuildingViewController in the lot's first slot;
            // the first match is returned.
            if (visualName.equals(((BuildingViewController) lot.getChildAt(0)).getVisualBuilding().getVisualName())) {
                return lot;
            }
        }
        // An unknown name fails the test instead of returning null.
        throw new AssertionError("no lot " + visualName);
    }

    /**
     * Searches the game state, not the views, so it sees purchases before any redraw.
     */
    private static Building building(String visualName) {
        for (Building building : Manager.getGameState().getBuildings()) {
            if (building.getVisualName().equals(visualName)) {
                return building;
            }
        }
        throw new AssertionError("no building " + visualName);
    }

    private static String level(ViewGroup lot) {
        // A badge that is not VISIBLE reads as "", whatever text it still holds, so a lot that was
        // never built gives "".
        return lot.getChildAt(1).getVisibility() == View.VISIBLE ? ((TextView) lot.getChildAt(1)).getText().toString() : "";
    }

    @Test
    public void theStreetShowsThePlayersBuildingsAtTheirLevels() {
        // The first game is paused and stopped before a second TestGame.start(), whose newProcess
        // clears the static state. The level read back in the second game must therefore come from
        // what the game kept across the restart, not from static fields.
        ActivityController<MainActivity> first = TestGame.start();
        Manager.getGameManager().addStars(100);
        for (int i = 0; i < 3; i++) {
            // Each call asks for one level. The resulting level is read back rather than assumed,
            // and the test only requires at least 3.
            Manager.getGameManager().buyUpgradeForBuildingByStars(building("BUILDING_WELL"), 1);
        }
        int level = building("BUILDING_WELL").getLevel();
        // Lets pending main-looper work run before the first activity goes away.
        TestGame.idle(100);
        first.pause().stop();

        Activity activity = TestGame.start().get();

        assertTrue(level >= 3);
        assertEquals(View.VISIBLE, lot(activity, "BUILDING_WELL").getChildAt(0).getVisibility());
        assertEquals(Integer.toString(level), level(lot(activity, "BUILDING_WELL")));
        // The farm was never bought, so its cell is INVISIBLE (not GONE) and its badge reads "".
        assertEquals(View.INVISIBLE, lot(activity, "BUILDING_FARM").getChildAt(0).getVisibility());
        assertEquals("", level(lot(activity, "BUILDING_FARM")));
    }

    @Test
    public void aFinishedBuildingUpdatesItsCell() {
        Activity activity = TestGame.start().get();
        ViewGroup farm = lot(activity, "BUILDING_FARM");
        assertEquals(View.INVISIBLE, farm.getChildAt(0).getVisibility());

        // Gives enough people currency to pay for the farm's first level.
        Manager.getGameManager().addPeople(new People(1000));
        // The cell does not update at once, so the test waits on its visibility rather than
        // asserting right after the purchase.
        Manager.getGameManager().buyUpgradeForBuilding(building("BUILDING_FARM"), 1, null);
        TestGame.waitFor(() -> farm.getChildAt(0).getVisibility() == View.VISIBLE);

        // A first purchase shows the badge "1".
        assertEquals("1", level(farm));
    }

    @Test
    public void aPictureTheStreetLetsGoLeavesTheWindowAndComesBack() {
        ActivityController<MainActivity> main = TestGame.start();
        ViewGroup cell = (ViewGroup) lot(main.get(), "BUILDING_WELL").getChildAt(0);
        // Waits until the cell holds exactly one child, the building's picture.
        TestGame.waitFor(() -> cell.getChildCount() == 1);
        View picture = cell.getChildAt(0);

        // Pausing takes the picture out of the cell and off the window. Resuming puts one attached
        // child back; the test checks the new child, not the old picture object.
        main.pause();
        assertEquals(0, cell.getChildCount());
        assertTrue(!picture.isAttachedToWindow());
        main.resume();
        TestGame.waitFor(() -> cell.getChildCount() == 1);
        assertTrue(cell.getChildAt(0).isAttachedToWindow());
    }

    @Test
    public void aReadyCollectorTappedGivesItsCoinsWithACloud() {
        // The power-up quest's tab glow runs without end: frames come only as the clock is moved.
        ShadowChoreographer.setPaused(true);
        Activity activity = TestGame.start().get();
        // Finishes the first quest, whose help otherwise takes the taps meant for the street.
        TestGame.passFirstQuest(activity);
        Manager.getGameManager().addStars(100);
        Building well = building("BUILDING_WELL");
        Manager.getGameManager().buyUpgradeForBuildingByStars(well, 1);
        CollectorViewController collector = (CollectorViewController) lot(activity, "BUILDING_WELL").getChildAt(2);
        // The game clock is the wall clock: the collector of a first building gets ready in 10 s.
        long deadline = System.currentTimeMillis() + 70000;
        // Each pass moves the looper clock by 100 ms but is bounded by real time, because
        // readiness follows the wall clock. 70 s leaves ample margin over the 10 s wait.
        while (!well.getCollector().isReady() && System.currentTimeMillis() < deadline) {
            TestGame.idle(100);
        }
        assertEquals(View.VISIBLE, collector.getVisibility());
        // the street turns to the ready collector first
        TestGame.idle(300);
        // Records every view added to the button container from here on; the tap should add
        // exactly one, the flying cloud.
        List<View> clouds = new ArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.main_button_container)).setOnHierarchyChangeListener(
                new ViewGroup.OnHierarchyChangeListener() {
                    public void onChildViewAdded(View parent, View child) {
                        clouds.add(child);
                    }

                    public void onChildViewRemoved(View parent, View child) {
                    }
                });
        // The people total before the tap, as the baseline for the gain.
        double coins = Manager.getGameState().getPeopleTotal().getValue();

        // TestGame.tap sends a real down/up pair to the collector's centre through the window, so
        // a help panel lying on top would take it instead.
        TestGame.tap(collector);

        // The check uses >= because other income may also arrive. The items count is read after
        // the tap.
        assertTrue(Manager.getGameState().getPeopleTotal().getValue() >= coins + well.getCollector().getItemsCount());
        assertTrue(!well.getCollector().isReady());
        // Runs the remaining posted tasks so that the cloud has been added before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clouds.size());
        assertTrue(clouds.get(0) instanceof ValueFlyingCloudView);
    }

    @Test
    public void theAirshipOpensTheFriendsPanelOnceANetworkIsConnected() throws Exception {
        Activity activity = TestGame.start().get();
        View friends = activity.findViewById(R.id.activity_main_bordello_fragment_container);
        View airship = lot(activity, "BUILDING_AIRSHIP").getChildAt(0);

        // With no network connected, a click on the airship leaves the friends panel GONE.
        airship.performClick();
        TestGame.idle(100);
        assertEquals(View.GONE, friends.getVisibility());

        // Builds a token with the public_profile permission and a user object, then makes "fb" the
        // current network. onFail rethrows, so a failed switch fails the test.
        AccessToken.setCurrentAccessToken(new AccessToken(Collections.singleton("public_profile"),
                new JSONObject().put("id", "fb-7").put("name", "Ann"), new JSONArray()));
        Manager.getGeneralManager().changeCurrentSocNetwork("fb", new Block<Void>() {
            public void onSuccess(Void nothing) {
            }

            public void onFail(Exception e) {
                throw new AssertionError(e);
            }
        });
        // The switch completes later, so the test waits until the general state reports "fb"
        // before the second click.
        TestGame.waitFor(() -> "fb".equals(Manager.getGeneralState().getCurrentNetwork()));
        airship.performClick();
        TestGame.idle(100);

        // Once a network is connected, the same click opens the friends panel.
        assertEquals(View.VISIBLE, friends.getVisibility());
    }

    @Test
    public void theAltarOpensTheAltarPanel() {
        Activity activity = TestGame.start().get();
        View altarPanel = activity.findViewById(R.id.activity_main_sacrifice_fragment_container);
        // The altar panel starts GONE, so the later VISIBLE can only come from the click.
        assertEquals(View.GONE, altarPanel.getVisibility());

        lot(activity, "BUILDING_SACRIFICE").getChildAt(0).performClick();
        // Lets the panel's show run on the looper before the check.
        TestGame.idle(100);

        assertEquals(View.VISIBLE, altarPanel.getVisibility());
    }
}
