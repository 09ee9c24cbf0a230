package com.torromex.clickercore.controller;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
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
import com.torromex.clickercore.controller.fragments.tutorial.HelpPowerupFragment;
import com.torromex.clickercore.controller.fragments.tutorial.HelpUnitRecruitingFragment;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.alerts.AlertsManager;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;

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

    @Test
    public void aNewPlayerTapsTheMountainThroughTheFirstQuestToThePowerupQuest() {
        // Only the game's own controller takes from the queues here. The tab glow of quest 2 runs
        // without end, so frames come only as the clock is moved.
        controller.onPauseActivity(activity);
        ShadowChoreographer.setPaused(true);
        MainActivity main = TestGame.start().get();
        assertEquals(1, Manager.getHelpState().getCurrentTutorialQuest());
        ViewGroup help = (ViewGroup) main.findViewById(R.id.tutorial_help_container);
        TestGame.waitFor(() -> help.getChildCount() == 1);

        // The first help passes each tap on to the mountain until the first goal is reached.
        TestGame.waitFor(() -> {
            if (Manager.getHelpState().getCurrentTutorialQuest() == 2) {
                return true;
            }
            help.getChildAt(0).performClick();
            return false;
        });
        TestGame.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.tutorial_help_container) instanceof HelpPowerupFragment);
        TestGame.idle(500);

        assertEquals(1, help.getChildCount());
    }
}
