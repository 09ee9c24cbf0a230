/*
 * Drives MainActivity's main screen through its views. It covers a tap on the mountain, a second
 * of game ticks, the flying star bonus, the shop and power-up panels and the stats panel. Each
 * test starts the game with TestGame and acts through touches, clicks or intents. It then steps
 * the main looper or waits before reading GameState through Manager. Two static helpers hit-test
 * the view tree to tell whether a row is hidden by a view drawn after it.
 */
package com.torromex.clickercore;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.fragments.NewsStatsFragment;
import com.torromex.clickercore.controller.fragments.ShopBuildingFragment;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.view.misc.ValueFlyingCloudView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void aTapOnTheMountainAddsTheClickValueAndShowsItsCloud() {
        MainActivity activity = TestGame.start().get();
        GameState state = Manager.getGameState();
        double before = state.getPeopleTotal().getValue();
        // The expected gain is the per-click value times the tester multiplier times one plus the
        // heat multiplier; for example, 1 × 1 × 1.5 gives 1.5.
        double click = state.getPeoplePerClick().getValue() * Manager.getGameDefaults().getTesterMultiplier()
                * (1 + state.getHeatMultiplier());
        ViewGroup clouds = activity.findViewById(R.id.main_button_container);
        // The child count before the tap means the new cloud is the child at that index.
        int views = clouds.getChildCount();

        // A single ACTION_DOWN at (10, 10) is enough to count as a tap.
        activity.findViewById(R.id.main_button_tap).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));

        // A positive click value keeps the next equality from passing with nothing added.
        assertTrue(click > 0);
        assertEquals(before + click, state.getPeopleTotal().getValue(), 1e-9);
        assertEquals(views + 1, clouds.getChildCount());
        assertTrue(clouds.getChildAt(views) instanceof ValueFlyingCloudView);
    }

    @Test
    public void aSecondOfGameTicksAddsTheIncome() {
        TestGame.start();
        final GameState state = Manager.getGameState();
        // the first building that earns, bought with crystals so that it is built at once
        for (Building building : state.getBuildings()) {
            // Picks the first building with a positive base income and adds exactly its star price
            // before buying it.
            if (building.getBasePPS().getValue() > 0) {
                Manager.getGameManager().addStars(building.getStarsPrice(1));
                Manager.getGameManager().buyUpgradeForBuildingByStars(building, 1);
                break;
            }
        }
        // The previous birth time moves forward with each tick, so its growth measures how much
        // game time the ticks covered.
        final long start = state.getPreviousBirthTime();
        double before = state.getPeopleTotal().getValue();
        // The heat multiplier is left out here, unlike in the tap test.
        double perSecond = state.getPeoplePerSecond().getValue() * Manager.getGameDefaults().getTesterMultiplier();

        TestGame.waitFor(() -> state.getPreviousBirthTime() - start >= 1000);

        assertTrue(perSecond > 0);
        // The expected gain uses the time that actually passed; for example, 2 per second over
        // 1250 ms gives 2.5.
        double expected = perSecond * (state.getPreviousBirthTime() - start) / 1000;
        // The tolerance is one millionth of the expected gain.
        assertEquals(before + expected, state.getPeopleTotal().getValue(), expected * 1e-6);
    }

    @Test
    public void catchingTheFlyingStarBonusAddsStars() {
        MainActivity activity = TestGame.start().get();
        GameState state = Manager.getGameState();
        View bonus = activity.findViewById(R.id.activity_main_flying_bonus);
        // what GameManager sends when the star bonus's time comes
        Common.sendIntent("bonus_stars_appeared");
        // one task at a time, since a whole idle also runs the five-second flight to its end
        for (int i = 0; i < 1000 && bonus.getVisibility() != View.VISIBLE; i++) {
            // The cap of 1000 tasks ends the loop even if the bonus never shows.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The star count is read only after the bonus is visible.
        int stars = state.getStars();

        bonus.performClick();

        assertTrue(state.getBonusStars() >= 1);
        // The stars added equal the bonus amount cast to int.
        assertEquals(stars + (int) state.getBonusStars(), state.getStars());
    }

    @Test
    public void aTabOpensItsPanelAndTheCloseButtonClosesIt() {
        MainActivity activity = TestGame.start().get();
        View shop = activity.findViewById(R.id.activity_main_shop_container);

        // The build tab is clicked inside the tab bar; idling runs the fragment change.
        activity.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_build).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, shop.getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_shop_fragment_container)
                instanceof ShopBuildingFragment);
        View close = activity.findViewById(R.id.activity_main_shop_close_button);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, shop.getVisibility());
        // Closing removes the fragment, not only the container's visibility.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_shop_fragment_container));
    }

    /** Whether a view drawn after this one, with a background of its own, lies over its middle on the screen. */
    private static boolean covered(View view) {
        // The middle point is taken in window coordinates so views in different parents can be
        // compared.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        // Climbs the ancestors; at each level, the siblings after v in child order are drawn after
        // it.
        for (View v = view; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            ViewGroup parent = (ViewGroup) v.getParent();
            // Only siblings after v are checked; views before it are drawn underneath.
            for (int i = parent.indexOfChild(v) + 1; i < parent.getChildCount(); i++) {
                if (paints(parent.getChildAt(i), x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean paints(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view that isn't shown, or whose half-open bounds don't contain the point, paints
        // nothing there.
        if (!view.isShown() || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return false;
        }
        // Only a background counts; without one, a descendant that paints at the point is searched
        // for depth-first.
        boolean paints = view.getBackground() != null;
        for (int i = 0; !paints && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            paints = paints(((ViewGroup) view).getChildAt(i), x, y);
        }
        return paints;
    }

    @Test
    public void aPanelOpenedDuringAQuestShowsWholeOverItsGoalBar() {
        // The power-up quest's tab glow runs without end: frames come only as the clock is moved.
        ShadowChoreographer.setPaused(true);
        MainActivity activity = TestGame.start().get();
        // Getting through the first quest puts the goal bar on screen.
        TestGame.passFirstQuest(activity);
        // The bar is the parent of the goal text view.
        View bar = (View) activity.findViewById(R.id.help_common_goal_text_view).getParent();

        TestGame.tap(activity.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_powerup));
        // A one-element array lets the lambda keep the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        // Waits until the list exists and has laid out rows, since findChildViewUnder needs
        // children.
        TestGame.waitFor(() -> (list[0] = activity.findViewById(R.id.fragment_shop_artifacts_recycler_view)) != null
                && list[0].getChildCount() > 0);

        // the power-up at the middle of the list, where the goal bar lies on the main screen
        View row = list[0].findChildViewUnder(list[0].getWidth() / 2f, list[0].getHeight() / 2f);
        // The bar must still be shown for the cover check to mean anything.
        assertTrue(bar.isShown());
        assertFalse(covered(row));
    }

    @Test
    public void theMenuButtonOpensTheStatsPanelAndBackClosesIt() {
        MainActivity activity = TestGame.start().get();
        View stats = activity.findViewById(R.id.activity_main_stats_container);

        activity.findViewById(R.id.layout_city_info_panel_statistic_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, stats.getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_stats_fragment_container)
                instanceof NewsStatsFragment);
        // The info panel's button row is hidden while the stats panel is open.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_city_info_panel_button_container).getVisibility());

        // Back closes the stats panel instead of leaving the activity, and the button row comes
        // back.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, stats.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_city_info_panel_button_container).getVisibility());
    }
}
