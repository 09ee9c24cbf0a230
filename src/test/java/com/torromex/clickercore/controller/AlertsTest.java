/*
 * Tests of how AlertsManager's queued alerts appear through ShowAlertController: tutorial help
 * panels, the army helps, micro-alert toasts and a full tutorial run. setUp resets the process's
 * static state and builds a bare FragmentActivity holding only the main screen's two help
 * containers, then resumes a controller on it. Most tests queue alerts, idle the looper, and read
 * which HelpGoalFragments sit in which container. The last two tests run the real MainActivity
 * through TestGame. The helpers tap and click always return false, so they can sit after || inside
 * a waitFor condition and repeat on each turn until the game moves on.
 */
package com.torromex.clickercore.controller;

import android.app.AlarmManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.TestGame;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.fragments.tutorial.HelpGoalFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpUnitRecruitingFragment;
import com.torromex.clickercore.controller.viewControllers.CollectorViewController;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingSimpleItemViewController;
import com.torromex.clickercore.controller.viewHolders.ShopArtifactViewHolder;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.alerts.AlertsManager;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    /**
     * The bare host activity that setUp builds; it holds only the two help containers.
     */
    private FragmentActivity activity;
    /**
     * The controller that setUp resumes on the bare activity; the tutorial test pauses it so that
     * only the game's own controller takes from the queues.
     */
    private ShowAlertController controller;
    /**
     * Fetched after newProcess has cleared Manager's static fields.
     */
    private AlertsManager alerts;
    /**
     * Set only by the tutorial test; shows, tap, click and the buying helpers read it.
     */
    private MainActivity main;

    /** An activity with the two help containers of the main screen, and a resumed controller, in a new process. */
    @Before
    public void setUp() {
        // Resets static state first, so the alerts manager and broadcast bus used below belong to
        // this test.
        TestGame.newProcess();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // The controller places help fragments by container id, so these two ids are all it needs.
        for (int id : new int[]{R.id.tutorial_help_container, R.id.activity_main_army_fragment_tutorial}) {
            FrameLayout container = new FrameLayout(activity);
            container.setId(id);
            root.addView(container);
        }
        activity.setContentView(root);
        alerts = Manager.getAlertsManager();
        controller = new ShowAlertController(activity);
        controller.onResumeActivity(activity);
    }

    private static void idle() {
        // Runs the tasks that are due without moving the clock, which is enough for pending
        // fragment transactions to commit.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The goal lines of the help panels shown in a container. */
    private List<String> goals(int containerId) {
        List<String> goals = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Compares the id of the parent of each fragment's view, so the two containers are
            // told apart. Fragments that have no view are skipped.
            if (f instanceof HelpGoalFragment && f.getView() != null && ((View) f.getView().getParent()).getId() == containerId) {
                goals.add(((TextView) f.getView().findViewById(R.id.help_common_goal_text_view)).getText().toString());
            }
        }
        return goals;
    }

    private String goal(int textId) {
        // The goal is the second line of the help string, in upper case. For example, "Do
        // this\nGet gold" gives "GET GOLD". A string with a single line would throw here.
        return activity.getString(textId).split("\n")[1].toUpperCase();
    }

    @Test
    public void aHelpKindShowsOnceAndTheNextWaitsForItsGoal() {
        // The repeated request must not add a second panel. The bank help waits behind the daily
        // reward's help.
        alerts.showHelpDailyReward();
        // MainActivity queues the quest's help again on every resume.
        alerts.showHelpDailyReward();
        alerts.showHelpCollectBank();
        idle();
        assertEquals(Collections.singletonList(goal(R.string.help_daily_reward)), goals(R.id.tutorial_help_container));

        // Broadcasting the daily-reward goal closes that help and lets the queued bank help show.
        Common.sendIntent("help_daily_reward_collected");
        idle();
        assertEquals(Collections.singletonList(goal(R.string.help_collect_bank)), goals(R.id.tutorial_help_container));

        Common.sendIntent("help_bank_collected");
        idle();
        // After the bank goal's broadcast, no help is left in the container.
        assertEquals(Collections.emptyList(), goals(R.id.tutorial_help_container));
    }

    @Test
    public void theArmyHelpsShowInTurnBesideTheQuestHelpAndThePushHelpClosesOnATap() {
        // A minimal army screen: the units recycler and three views under the ids of the army
        // screen's buttons.
        FrameLayout battleView = new FrameLayout(activity);
        RecyclerView units = new RecyclerView(activity);
        units.setId(R.id.layout_army_buy_recycer_view);
        battleView.addView(units);
        for (int id : new int[]{R.id.layout_army_buy_fast_buy_button, R.id.layout_army_buy_rate_text, R.id.layout_army_buy_find_button}) {
            View view = new View(activity);
            view.setId(id);
            battleView.addView(view);
        }
        alerts.showHelpDailyReward();
        // After the first battle: the push help, then the recruiting help again.
        alerts.showPushEnablingAlert();
        alerts.showHelpUnitRecruiting(battleView);
        idle();
        // The quest help and the push help show at the same time, each in its own container.
        assertEquals(Collections.singletonList(goal(R.string.help_daily_reward)), goals(R.id.tutorial_help_container));
        assertEquals(Collections.singletonList(goal(R.string.help_push_enabling)), goals(R.id.activity_main_army_fragment_tutorial));

        ((ViewGroup) activity.findViewById(R.id.activity_main_army_fragment_tutorial)).getChildAt(0).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_army_fragment_tutorial) instanceof HelpUnitRecruitingFragment);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.activity_main_army_fragment_tutorial)).getChildCount());
        assertEquals(Collections.singletonList(goal(R.string.help_daily_reward)), goals(R.id.tutorial_help_container));
    }

    @Test
    public void microAlertsWaitWhilePausedThenShowAsToasts() throws Exception {
        // While the controller is paused, queued micro alerts wait and no toast is shown.
        controller.onPauseActivity(activity);
        alerts.showCompleteBuildingMicroAlert();
        alerts.showBattleMicroAlert("The enemy ran away");
        alerts.showLeagueChangedMicroAlert();
        alerts.showAchievementMicroAlert(new Achievement().entityFromDictionary(
                new JSONObject("{\"achievement_id\": 9, \"name\": \"Miner\", \"kind\": 1}")));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());

        controller.onResumeActivity(activity);
        idle();
        // On resume, all four micro alerts show as toasts. The league text is formatted with the
        // player's current league.
        assertEquals(4, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.microalert_building_complete)));
        assertTrue(ShadowToast.showedToast("The enemy ran away"));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.microalert_league_changed, Manager.getMetaState().getPlayerLeague())));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.microalert_achievement, "Miner")));
    }

    @Test
    public void comingBackToABankThatFilledMeanwhileShowsTheBankFullNote() {
        ActivityController<MainActivity> game = TestGame.start();
        // The game is stopped so the birth time can be changed while it is away.
        game.pause().stop();
        // Moves the previous birth time back one day (AlarmManager.INTERVAL_DAY ms), so the bank
        // has had a day to fill.
        Manager.getGameState().setPreviousBirthTime(System.currentTimeMillis() - AlarmManager.INTERVAL_DAY);

        game.start().resume();

        String note = game.get().getString(R.string.microalert_bank_full);
        // The note comes some time after the resume, so the test waits for the latest toast's text
        // to match it.
        TestGame.waitFor(() -> ShadowToast.getLatestToast() != null
                && note.equals(((TextView) ShadowToast.getLatestToast().getView()).getText().toString()));
    }

    private static int quest() {
        return Manager.getHelpState().getCurrentTutorialQuest();
    }

    /** Waits for the quest and its help, alone on the main screen, by the first line of its text. */
    private void shows(int quest, int text) {
        ViewGroup help = main.findViewById(R.id.tutorial_help_container);
        // Requires the quest number, a single help child, and a description equal to the first
        // line of the string, ignoring case.
        TestGame.waitFor(() -> quest() == quest && help.getChildCount() == 1 && ((TextView) help.findViewById(R.id.help_common_goal_desc_text_view))
                .getText().toString().equalsIgnoreCase(main.getString(text).split("\n")[0]));
    }

    /** Five taps on the mountain, too few to pass the power-up's quest by. */
    private boolean tap() {
        for (int i = 0; i < 5; i++) {
            // Dispatches ACTION_DOWN events at (0, 0) straight to the mountain view rather than
            // through the window, so a help lying on top does not take them.
            main.findViewById(R.id.main_button_tap).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        // Returns false, so `done || tap()` keeps waitFor turning and tapping until the condition
        // holds.
        return false;
    }

    private static View find(View view, Predicate<View> test) {
        // Depth-first search, with each view tested before its children. The first match is
        // returned, and a null view gives null.
        View found = view != null && test.test(view) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), test);
        }
        return found;
    }

    /** Opens the tab, then clicks the button (0: the view itself) of the first view under the id's that passes the test. */
    private boolean click(int tabbar, int tab, int id, Predicate<View> test, int button) {
        // A tabbar of 0 clicks without opening a tab first.
        if (tabbar != 0) {
            main.findViewById(tabbar).findViewById(tab).performClick();
        }
        View[] found = new View[1];
        // Waits because the list or shop may not have built the wanted view yet.
        TestGame.waitFor(() -> (found[0] = find(main.findViewById(id), test)) != null);
        (button == 0 ? found[0] : found[0].findViewById(button)).performClick();
        // Returns false so that click can sit inside a waitFor condition and repeat.
        return false;
    }

    /** Taps the mountain for the power-up's coins and buys it in its tab, once it is on sale. */
    private void buyPowerup(int tabbar, int id) {
        // The price check comes first and short-circuits tap, so taps happen only while the
        // power-up is still too dear.
        TestGame.waitFor(() -> Manager.getGameManager().canBuyForPeople(Manager.getEntityManager().artifactWithId(id).getPeoplePrice()) || tap());
        // Finds the power-up's item through its view holder in the recycler and clicks the item's
        // price view.
        click(tabbar, R.id.layout_tabbar_powerup, R.id.fragment_shop_artifacts_recycler_view, v -> v.getParent() instanceof RecyclerView && ((ShopArtifactViewHolder)
                ((RecyclerView) v.getParent()).getChildViewHolder(v)).getArtifact().getIdentifier() == id, R.id.shop_art_item_price_view);
    }

    private void buildForStars(int id) {
        // Clicks the stars button of the shop item for the building with this id.
        click(R.id.shop_tabbar, R.id.layout_tabbar_build, R.id.activity_main_shop_fragment_container, v -> v instanceof ShopBuildingSimpleItemViewController
                && ((ShopBuildingSimpleItemViewController) v).getBuilding().getIdentifier() == id, R.id.layout_shop_building_item_simple_stars_button);
    }

    @Test
    public void aNewPlayerIsLedThroughEveryTutorialQuestByDoingWhatItAsks() {
        // Only the game's own controller takes from the queues here. The tab glows run without
        // end, so frames come only as the clock is moved.
        controller.onPauseActivity(activity);
        // Pauses the frames here as well, because the tab glows keep requesting new frames.
        ShadowChoreographer.setPaused(true);
        main = TestGame.start().get();
        ViewGroup help = main.findViewById(R.id.tutorial_help_container);
        shows(1, R.string.help_mountain_first);

        // The first help passes each tap on to the mountain until the first goal is reached.
        TestGame.passFirstQuest(main);
        shows(2, R.string.help_powerup);
        // The power-up that the second quest asks for comes from the game defaults.
        buyPowerup(R.id.landing_tabbar, Manager.getGameDefaults().getHelpPowerupId());
        shows(3, R.string.help_some_coins);
        // Taps until the game leaves quest 3.
        TestGame.waitFor(() -> quest() != 3 || tap());
        shows(4, R.string.help_daily_reward);
        // A button value of 0 clicks the daily take button itself.
        click(R.id.shop_tabbar, R.id.layout_tabbar_shop, R.id.activity_main_shop_fragment_container, v -> v.getId() == R.id.layout_shop_market_daily_take_button, 0);
        shows(5, R.string.help_building);
        buildForStars(Manager.getGameDefaults().getHelpBuildingId());
        shows(6, R.string.help_collector);
        // Back on the street, the building's collector is full in 10 s.
        main.findViewById(R.id.activity_main_shop_close_button).performClick();
        // The click is repeated on each turn until the quest leaves 6. isShown skips collectors
        // that are not on screen.
        TestGame.waitFor(() -> quest() != 6 || click(0, 0, R.id.layout_city_controller, v -> v instanceof CollectorViewController && v.isShown(), 0));
        // The quest numbers do not run in order: after 6 come 9, 7, 10, 8 and then 100, and shows
        // checks each by number.
        shows(9, R.string.help_collect_bank);
        // Waits until the bank's collect button is enabled before clicking it.
        click(R.id.landing_tabbar, R.id.layout_tabbar_bank, R.id.activity_main_shop_fragment_container, v -> v.getId() == R.id.fragment_shop_bank_collect_button && v.isEnabled(), 0);
        shows(7, R.string.help_bank);
        // The bank power-up is bought from the shop tabbar, not the landing tabbar.
        buyPowerup(R.id.shop_tabbar, Manager.getGameDefaults().getHelpBankId());
        shows(10, R.string.help_second_building);
        buildForStars(Manager.getGameDefaults().getHelpSecondBuildingId());
        shows(8, R.string.help_more_coins);
        main.findViewById(R.id.activity_main_shop_close_button).performClick();
        TestGame.waitFor(() -> quest() != 8 || tap());
        shows(100, R.string.help_battle);

        // The battle button ends the tutorial, and the army screen's own help follows.
        main.findViewById(R.id.battle_button_image_view).performClick();
        // Quest 0 together with an empty help container marks the end of the tutorial; the
        // recruiting help must then be in the army container.
        TestGame.waitFor(() -> quest() == 0 && help.getChildCount() == 0
                && main.getSupportFragmentManager().findFragmentById(R.id.activity_main_army_fragment_tutorial) instanceof HelpUnitRecruitingFragment);
    }
}
