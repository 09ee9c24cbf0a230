package com.torromex.clickercore.controller;

import android.graphics.drawable.ColorDrawable;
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
import com.torromex.clickercore.controller.fragments.tutorial.HelpBuildingFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpCollectorFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpFightStartFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpGoalFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpPowerupFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpUnitRecruitingFragment;
import com.torromex.clickercore.controller.viewControllers.CollectorViewController;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingSimpleItemViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.alerts.AlertsManager;
import com.torromex.clickercore.model.alerts.HelpAlert;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    private FragmentActivity activity;
    private ShowAlertController controller;
    private AlertsManager alerts;

    /** An activity with the two help containers of the main screen, and a resumed controller, in a new process. */
    @Before
    public void setUp() {
        TestGame.newProcess();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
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
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The goal lines of the help panels shown in a container. */
    private List<String> goals(int containerId) {
        List<String> goals = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HelpGoalFragment && f.getView() != null && ((View) f.getView().getParent()).getId() == containerId) {
                goals.add(((TextView) f.getView().findViewById(R.id.help_common_goal_text_view)).getText().toString());
            }
        }
        return goals;
    }

    private String goal(int textId) {
        return activity.getString(textId).split("\n")[1].toUpperCase();
    }

    @Test
    public void aHelpKindShowsOnceAndTheNextWaitsForItsGoal() {
        alerts.showHelpDailyReward();
        // MainActivity queues the quest's help again on every resume.
        alerts.showHelpDailyReward();
        alerts.showHelpCollectBank();
        idle();
        assertEquals(Collections.singletonList(goal(R.string.help_daily_reward)), goals(R.id.tutorial_help_container));

        Common.sendIntent("help_daily_reward_collected");
        idle();
        assertEquals(Collections.singletonList(goal(R.string.help_collect_bank)), goals(R.id.tutorial_help_container));

        Common.sendIntent("help_bank_collected");
        idle();
        assertEquals(Collections.emptyList(), goals(R.id.tutorial_help_container));
    }

    @Test
    public void theArmyHelpsShowInTurnBesideTheQuestHelpAndThePushHelpClosesOnATap() {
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
        assertEquals(4, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.microalert_building_complete)));
        assertTrue(ShadowToast.showedToast("The enemy ran away"));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.microalert_league_changed, Manager.getMetaState().getPlayerLeague())));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.microalert_achievement, "Miner")));
    }

    @Test
    public void notesShowOverAnyScreenAndErrorsLookApart() {
        NotificatorViewController.initialize(RuntimeEnvironment.getApplication());
        NotificatorViewController.getInstance().showNotification("Your bank was robbed!");
        View info = ShadowToast.getLatestToast().getView();
        NotificatorViewController.getInstance().showNotification("Sharing failed", true);
        Toast error = ShadowToast.getLatestToast();

        assertEquals("Sharing failed", ((TextView) error.getView()).getText().toString());
        assertEquals("Your bank was robbed!", ((TextView) info).getText().toString());
        assertNotEquals(((ColorDrawable) info.getBackground()).getColor(), ((ColorDrawable) error.getView().getBackground()).getColor());
    }

    private static int quest() {
        return Manager.getHelpState().getCurrentTutorialQuest();
    }

    /** Waits for the quest and its help, alone on the main screen: a goal help's kind, or a help's class. */
    private static void shows(MainActivity main, int quest, Object help) {
        TestGame.waitFor(() -> {
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.tutorial_help_container);
            return quest() == quest && f != null && f.isResumed() && ((ViewGroup) main.findViewById(R.id.tutorial_help_container)).getChildCount() == 1
                    && (help.equals(f.getClass()) || f instanceof HelpGoalFragment && help.equals(f.getArguments().getInt("kind")));
        });
    }

    /** Does the act (a tap) once a turn of the clock until the condition holds. */
    private static void until(BooleanSupplier done, Runnable act) {
        TestGame.waitFor(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            act.run();
            return false;
        });
    }

    private static View find(View view, Predicate<View> test) {
        View found = test.test(view) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), test);
        }
        return found;
    }

    private static void click(View parent, int tabbar, int id) {
        parent.findViewById(tabbar).findViewById(id).performClick();
        TestGame.idle(100);
    }

    /** Taps the buy button of a power-up once the game has put it on sale. */
    private static void buyPowerup(MainActivity main, int id) {
        List<Artifact> sale = Manager.getGameState().getAvailableArtifacts();
        TestGame.waitFor(() -> sale.stream().anyMatch(a -> a.getIdentifier() == id));
        Artifact artifact = sale.stream().filter(a -> a.getIdentifier() == id).findFirst().get();
        RecyclerView list = main.findViewById(R.id.fragment_shop_artifacts_recycler_view);
        list.scrollToPosition(sale.indexOf(artifact));
        TestGame.idle(100);
        list.findViewHolderForAdapterPosition(sale.indexOf(artifact)).itemView.findViewById(R.id.shop_art_item_price_view).performClick();
    }

    /** Builds the building at once for stars, with the stars button of its card. */
    private static void buildForStars(MainActivity main, int id) {
        find(main.findViewById(R.id.activity_main_shop_fragment_container), v -> v instanceof ShopBuildingSimpleItemViewController
                && ((ShopBuildingSimpleItemViewController) v).getBuilding().getIdentifier() == id)
                .findViewById(R.id.layout_shop_building_item_simple_stars_button).performClick();
    }

    @Test
    public void aNewPlayerIsLedThroughEveryTutorialQuestByDoingWhatItAsks() {
        // Only the game's own controller takes from the queues here. The tab glows run without
        // end, so frames come only as the clock is moved.
        controller.onPauseActivity(activity);
        ShadowChoreographer.setPaused(true);
        MainActivity main = TestGame.start().get();
        GameState state = Manager.getGameState();
        View mountain = main.findViewById(R.id.main_button_tap);
        Runnable tap = () -> mountain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ViewGroup help = main.findViewById(R.id.tutorial_help_container);
        shows(main, 1, HelpAlert.HELP_ALERT_KIND_FIRSTMOUNTAIN);

        // 1: the first help passes each tap on to the mountain until the first goal is reached.
        until(() -> quest() != 1, () -> help.getChildAt(0).performClick());
        shows(main, 2, HelpPowerupFragment.class);
        System.err.println("TUT q2 people=" + state.getPeopleTotal().getValue() + " stars=" + state.getStars() + " bank=" + state.getBankCurrent().getValue() + " next=" + state.getBankTimeToNextCharge());

        // 2: coins for the power-up, bought in the power-ups tab that glows.
        double pick = Manager.getEntityManager().artifactWithId(Manager.getGameDefaults().getHelpPowerupId()).getPeoplePrice().getValue();
        until(() -> state.getPeopleTotal().getValue() >= pick, tap);
        click(main, R.id.landing_tabbar, R.id.layout_tabbar_powerup);
        buyPowerup(main, Manager.getGameDefaults().getHelpPowerupId());
        shows(main, 3, HelpAlert.HELP_ALERT_KIND_SOMECOINS);

        // 3: more coins from the mountain.
        until(() -> quest() != 3, tap);
        shows(main, 4, HelpAlert.HELP_ALERT_KIND_DAILYREWARD);

        // 4: the daily reward, first in the market.
        click(main, R.id.shop_tabbar, R.id.layout_tabbar_shop);
        ((RecyclerView) main.findViewById(R.id.fragment_shop_recycler_view)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.layout_shop_market_daily_take_button).performClick();
        shows(main, 5, HelpBuildingFragment.class);

        // 5: the first building, finished at once for stars.
        click(main, R.id.shop_tabbar, R.id.layout_tabbar_build);
        buildForStars(main, Manager.getGameDefaults().getHelpBuildingId());
        shows(main, 6, HelpCollectorFragment.class);

        // 6: back on the street, the building's collector is tapped once it is full (10 s).
        main.findViewById(R.id.activity_main_shop_close_button).performClick();
        until(() -> quest() != 6, () -> find(main.findViewById(R.id.layout_city_controller), v -> v instanceof CollectorViewController
                && v.getVisibility() == View.VISIBLE).performClick());
        shows(main, 9, HelpAlert.HELP_ALERT_KIND_COLLECTBANK);
        System.err.println("TUT q9 people=" + state.getPeopleTotal().getValue() + " stars=" + state.getStars() + " bank=" + state.getBankCurrent().getValue() + " next=" + state.getBankTimeToNextCharge());

        // 9: the bank's savings.
        click(main, R.id.landing_tabbar, R.id.layout_tabbar_bank);
        View collect = main.findViewById(R.id.fragment_shop_bank_collect_button);
        TestGame.waitFor(collect::isEnabled);
        collect.performClick();
        shows(main, 7, HelpAlert.HELP_ALERT_KIND_BANK);

        // 7: the bank's power-up, for coins from the mountain.
        double vault = Manager.getEntityManager().artifactWithId(Manager.getGameDefaults().getHelpBankId()).getPeoplePrice().getValue();
        until(() -> state.getPeopleTotal().getValue() >= vault, tap);
        click(main, R.id.shop_tabbar, R.id.layout_tabbar_powerup);
        buyPowerup(main, Manager.getGameDefaults().getHelpBankId());
        shows(main, 10, HelpAlert.HELP_ALERT_KIND_SECONDBUILDING);

        // 10: the second building.
        click(main, R.id.shop_tabbar, R.id.layout_tabbar_build);
        buildForStars(main, Manager.getGameDefaults().getHelpSecondBuildingId());
        shows(main, 8, HelpAlert.HELP_ALERT_KIND_MORECOINS);

        // 8: the mountain again, up to the coins that open the battles.
        main.findViewById(R.id.activity_main_shop_close_button).performClick();
        until(() -> quest() != 8, tap);
        shows(main, 100, HelpFightStartFragment.class);

        // 100: the battle button ends the tutorial and the army screen's own help follows.
        main.findViewById(R.id.battle_button_image_view).performClick();
        TestGame.waitFor(() -> quest() == 0 && help.getChildCount() == 0
                && main.getSupportFragmentManager().findFragmentById(R.id.activity_main_army_fragment_tutorial) instanceof HelpUnitRecruitingFragment);
    }
}
