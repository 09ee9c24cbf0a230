/*
 * Exercises the game's Facebook and VK flows from the player's side. Each test starts MainActivity
 * with TestGame.start and reaches a share or friends button through the building shop, the
 * statistics tab or the airship. It clicks the button and answers the sign-in activity the game
 * starts for a result through answerLogin. Results are read from game state held by Manager, from
 * toasts, from the server's player record via StatsTest, and from the static lists
 * GameAnalytics.EVENTS and GameRequestDialog.SENT. Tests that set the static offline flag of
 * GraphRequest or VKRequest clear it in a finally block, so a failed assertion cannot leave it
 * set.
 */
package com.torromex.clickercore;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.gameanalytics.sdk.GameAnalytics;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingBordelloItemViewController;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingSimpleItemViewController;
import com.torromex.clickercore.controller.viewControllers.street.AirshipViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.socialCore.Callback;
import com.torromex.clickercore.model.socialCore.ObjectCallback;
import com.torromex.clickercore.model.socialCore.Post;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.clickercore.model.socialCore.User;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The social jobs from the game's start as a player does them, the host answering the sign-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /** The host's answer to the sign-in the game asked for: a user (null: the same), or a cancel. */
    private static void answerLogin(Activity activity, String action, boolean ok, String userId) {
        // Each getNextStartedActivityForResult call removes the start it returns, so starts
        // skipped here are gone for later calls; null means none is left.
        ShadowActivity.IntentForResult login;
        do { // the host's earlier starts (the main screen) come first
            login = shadowOf(activity).getNextStartedActivityForResult();
        } while (login != null && !action.equals(login.intent.getAction()));
        // If the queue runs out before a start with the action, the loop ends on null and this
        // fails with the action as its message.
        assertNotNull(action, login);
        // With no user id the result carries no extras; signInFb's second answer and the cancelled
        // sign-in both rely on that.
        Intent data = new Intent();
        // The action picks the extras: a VK login gets VK's keys and any other action gets
        // LoginManager's, so VKSdk.ACTION_LOGIN with "42" fills the first name Vera that the VK
        // tests expect as the nick.
        if (userId != null && action.equals(VKSdk.ACTION_LOGIN)) { // VK's ids are numbers
            data.putExtra(VKSdk.EXTRA_USER_ID, userId).putExtra(VKSdk.EXTRA_FIRST_NAME, "Vera")
                    .putExtra(VKSdk.EXTRA_LAST_NAME, "V").putExtra(VKSdk.EXTRA_FRIENDS, "[]");
        } else if (userId != null) {
            // Facebook answers name the user Ann with one friend, fb-bob, the soc_id that
            // unlockAirshipAndOpenFriends gives the rival Bob, which is how the airship test finds
            // Bob among the friends.
            data.putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_USER_NAME, "Ann")
                    .putExtra(LoginManager.EXTRA_FRIENDS, "[{\"id\":\"fb-bob\",\"name\":\"Bob\"}]");
        }
        // The result goes back under the intent the game started, so the activity handles it as
        // the answer to that request; ok false sends RESULT_CANCELED with the same data.
        shadowOf(activity).receiveResult(login.intent, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        // Callers assert straight after this returns, so the game's handling of the result must
        // have run within this idle.
        TestGame.idle(100);
    }

    /** Facebook's sign-in, then its grant of publish_actions. */
    private static void signInFb(Activity activity) {
        answerLogin(activity, LoginManager.ACTION_LOGIN, true, "fb-ann");
        // Both answers look for the same LoginManager action, so this call takes the next such
        // start after the one the first call answered.
        answerLogin(activity, LoginManager.ACTION_LOGIN, true, null);
    }

    private static Building building(int kind) {
        // The first building of the kind in the game state's order; get() throws
        // NoSuchElementException when there is none.
        return Manager.getGameState().getBuildings().stream().filter(b -> b.getKind() == kind).findFirst().get();
    }

    private static View find(View view, Class<?> type) {
        // Depth-first, parent before children: the loop runs only while the view is an unmatched
        // ViewGroup, and the first match in child order is returned.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // A leaf, or a group with no match below it, returns itself if it matches, else null.
        return type.isInstance(view) ? view : null;
    }

    /** Opens the building shop on the building's page, a page of the given kind. */
    private static View shopPage(MainActivity activity, Building building, Class<?> page) {
        // The landing tab bar's build tab opens the building shop, whose pager is looked up after
        // the idle.
        activity.findViewById(R.id.landing_tabbar).findViewById(R.id.layout_tabbar_build).performClick();
        TestGame.idle(100);
        ViewPager pager = activity.findViewById(R.id.fragment_shop_building_view_pager);
        // The page index is the building's index in getBuildings, so the pages are taken to follow
        // that list; false jumps there without a scroll animation.
        pager.setCurrentItem(Manager.getGameState().getBuildings().indexOf(building), false);
        TestGame.idle(100);
        // Only the pager's descendants are searched, for the first view of the page class.
        return find(pager, page);
    }

    /** Whether a Facebook story of the kind went out since the analytics event at the index. */
    private static boolean told(int from, String story) {
        // Only events added at or after from count; told(from, "League") looks for
        // "design:Facebook_Story_League".
        return GameAnalytics.EVENTS.subList(from, GameAnalytics.EVENTS.size()).contains("design:Facebook_Story_" + story);
    }

    private static String toast() {
        // The latest toast's view is cast to TextView, so a toast with another kind of view throws
        // ClassCastException here.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void sharingABuildingOnFacebookSignsInAndGivesTheStarsOnce() {
        MainActivity activity = TestGame.start().get();
        Building well = building(Building.ENUM_BUILDING_KIND_SIMPLE);
        // The 100 stars pay for the one level bought next; both come before stars is read, so
        // afterwards only the share moves the count.
        Manager.getGameManager().addStars(100);
        Manager.getGameManager().buyUpgradeForBuildingByStars(well, 1);
        View page = shopPage(activity, well, ShopBuildingSimpleItemViewController.class);
        // In the default locale the VK share container is gone; the VK tests run with the ru
        // qualifier.
        assertEquals(View.GONE, page.findViewById(R.id.layout_building_share_panel_vk_container).getVisibility());
        int stars = Manager.getGameState().getStars();

        // The first click starts the Facebook sign-in that signInFb answers; the second click
        // shares again, and the star check allows a single bonus for both.
        page.findViewById(R.id.layout_building_share_panel_fb_button).performClick();
        signInFb(activity);
        page.findViewById(R.id.layout_building_share_panel_fb_button).performClick();

        // With 40 stars before and a bonus of 5 the count must be 45, not 50, so a bonus for each
        // click fails.
        assertEquals(stars + Manager.getGameDefaults().getShopBuildingShareFbBonus(), Manager.getGameState().getStars());
        assertEquals("Ann", Manager.getGeneralState().getCurrentNick());
    }

    @Test
    @Config(qualifiers = "ru")
    public void sharingABuildingOnVkSignsInAndGivesTheStars() {
        MainActivity activity = TestGame.start().get();
        Building well = building(Building.ENUM_BUILDING_KIND_SIMPLE);
        Manager.getGameManager().addStars(100);
        Manager.getGameManager().buyUpgradeForBuildingByStars(well, 1);
        View page = shopPage(activity, well, ShopBuildingSimpleItemViewController.class);
        int stars = Manager.getGameState().getStars();

        // One VK answer signs in here, with no separate grant as Facebook needs.
        page.findViewById(R.id.layout_building_share_panel_vk_button).performClick();
        answerLogin(activity, VKSdk.ACTION_LOGIN, true, "42");
        TestGame.idle(1000);

        assertEquals(stars + Manager.getGameDefaults().getShopBuildingShareVkBonus(), Manager.getGameState().getStars());
        // After the bonus the price container is INVISIBLE, keeping its space in the layout, not
        // GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.building_share_panel_vk_price_container).getVisibility());
        assertEquals("Vera", Manager.getGeneralState().getCurrentNick());
    }

    @Test
    public void theStatisticsFacebookShareFailsOnACancelledSignInThenSharesAfterOne() {
        MainActivity activity = TestGame.start().get();
        // Index 4 is the statistics tab in StatsTest.openTab's list.
        View fb = StatsTest.openTab(activity, 4).getView().findViewById(R.id.fragment_statistic_fb_button);

        fb.performClick();
        // The cancel answer alone must produce the failed toast.
        answerLogin(activity, LoginManager.ACTION_LOGIN, false, null);
        assertEquals(activity.getString(R.string.microalert_share_failed), toast());
        // The retry clicks again and answers both Facebook starts; toast() reads only the latest
        // toast, which must be the success one.
        fb.performClick();
        signInFb(activity);

        assertEquals(activity.getString(R.string.microalert_share_success), toast());
    }

    @Test
    @Config(qualifiers = "ru")
    public void theStatisticsVkShareSignsInAndPosts() {
        MainActivity activity = TestGame.start().get();
        StatsTest.openTab(activity, 4).getView().findViewById(R.id.fragment_statistic_vk_button).performClick();
        // No second click follows: the post must go out once the VK sign-in returns.
        answerLogin(activity, VKSdk.ACTION_LOGIN, true, "42");

        assertEquals(activity.getString(R.string.microalert_share_success), toast());
    }

    @Test
    public void aFacebookPostToAFriendReportsItsEndAndWithTheNetworkDownTheFriendsAndNameRequestsFail() {
        MainActivity activity = TestGame.start().get();
        StatsTest.openTab(activity, 4).getView().findViewById(R.id.fragment_statistic_fb_button).performClick();
        signInFb(activity);
        String[] end = new String[2];
        // end[0] is read with no idle in between, so the callback must run before post returns;
        // the 7 is passed as it stands.
        SocialCore.getSocialCore().post(new Post("Title", "Text", null, null, "http://example.com"), 7, new Callback() {
            public void onSuccess() { end[0] = "success"; }
            public void onFail(Exception e) { end[0] = "fail"; }
        });
        assertEquals("success", end[0]);

        GraphRequest.offline = true;
        try {
            // With the network down the nick from the sign-in, Ann, must survive the attempt to
            // change it by Facebook.
            Manager.getGeneralManager().changeNickBySocNetwork("fb");
            TestGame.idle(100);
            assertEquals("Ann", Manager.getGeneralState().getCurrentNick());
            // end[1] is read straight after the call, so onFail must run before it returns.
            SocialCore.getSocialCore().getFbAppUserFriends(new ObjectCallback<List<User>>() {
                public void onSuccess(List<User> users) { end[1] = "success"; }
                public void onFail(Exception e) { end[1] = "fail"; }
            });
            assertEquals("fail", end[1]);
        } finally {
            GraphRequest.offline = false;
        }
    }

    @Test
    @Config(qualifiers = "ru")
    public void withTheNetworkDownTheVkShareAndFriendsRequestReportFailure() {
        MainActivity activity = TestGame.start().get();
        View vk = StatsTest.openTab(activity, 4).getView().findViewById(R.id.fragment_statistic_vk_button);
        vk.performClick();
        answerLogin(activity, VKSdk.ACTION_LOGIN, true, "42");
        // Set only after the VK sign-in, so the sign-in works and only the later share and user
        // request meet the flag.
        VKRequest.offline = true;
        try {
            // Now signed in, the second click must end in the failed toast.
            vk.performClick();
            assertEquals(activity.getString(R.string.microalert_share_failed), toast());
            Exception[] failed = new Exception[1];
            // failed[0] is read at once, so getAppUser must reach onFail before it returns.
            SocialCore.getSocialCore().getAppUser(new ObjectCallback<List<User>>() {
                public void onSuccess(List<User> users) { }
                public void onFail(Exception e) { failed[0] = e; }
            });
            assertNotNull(failed[0]);
        } finally {
            VKRequest.offline = false;
        }
    }

    /** Unlocks the airship in the shop with a Facebook friend who plays, then opens the friends from the street. */
    private static RecyclerView unlockAirshipAndOpenFriends(MainActivity activity) throws Exception {
        // Score 0, sacrifices 0 and pps 5; the extra form fields tie this rival to the Facebook id
        // fb-bob that answerLogin lists as Ann's friend.
        StatsTest.rival("Bob", 0, 0, 5, "&Player[soc][0][network]=fb&Player[soc][0][soc_id]=fb-bob");
        Building airship = building(Building.ENUM_BUILDING_KIND_BORDELLO);
        // The bordello-kind building is the airship; its build button opens a dialog whose confirm
        // leads to the Facebook sign-in answered below.
        shopPage(activity, airship, ShopBuildingBordelloItemViewController.class).findViewById(R.id.layout_shop_building_item_bordello_build_button_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGame.idle(100);
        signInFb(activity);
        // The blimp share event marks the unlock as finished.
        TestGame.waitFor(() -> GameAnalytics.EVENTS.contains("design:Facebook_Share_Blimp"));
        assertEquals(2, airship.getLevel()); // built, and a level for each friend who plays
        activity.findViewById(R.id.activity_main_shop_close_button).performClick();
        TestGame.idle(100);
        find(activity.getWindow().getDecorView(), AirshipViewController.class).performClick();
        TestGame.idle(100);
        RecyclerView friends = activity.findViewById(R.id.fragment_bordello_friends_recycler_view);
        // Two rows are awaited because the test expects both Bob and the player.
        TestGame.waitFor(() -> friends.getChildCount() >= 2);
        return friends;
    }

    @Test
    public void theAirshipUnlocksWithFacebookFriendsWhoPlayAndListsThem() throws Exception {
        MainActivity activity = TestGame.start().get();
        RecyclerView friends = unlockAirshipAndOpenFriends(activity);

        assertEquals("fb", Manager.getGeneralState().getCurrentNetwork());
        // The server's player record must hold the Facebook id from the sign-in as its first soc
        // entry.
        assertEquals("fb-ann", StatsTest.self().getJSONArray("soc").getJSONObject(0).getString("soc_id"));
        String nicks = "";
        for (int i = 0; i < friends.getChildCount(); i++) {
            // The nicks are joined with semicolons, and the joined string is also the failure
            // message.
            nicks += ((TextView) friends.getChildAt(i).findViewById(R.id.player_row_nick_text)).getText() + ";";
        }
        assertTrue(nicks, nicks.contains("Bob") && nicks.contains("Ann"));
    }

    @Test
    public void theFriendsPanelInvitesFacebookFriends() throws Exception {
        MainActivity activity = TestGame.start().get();
        unlockAirshipAndOpenFriends(activity);

        activity.findViewById(R.id.fragment_bordello_invite_button).performClick();

        // The newest entry in GameRequestDialog.SENT must carry the invite title as its message.
        assertEquals(activity.getString(R.string.friends_invite_fb_title),
                GameRequestDialog.SENT.get(GameRequestDialog.SENT.size() - 1).getMessage());
    }

    @Test
    public void theFriendsPanelSharesThePictureThroughTheSystem() throws Exception {
        MainActivity activity = TestGame.start().get();
        unlockAirshipAndOpenFriends(activity);

        activity.findViewById(R.id.fragment_bordello_share_button).performClick();

        // The started intent wraps the ACTION_SEND intent in its EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT), link = Manager.getGameDefaults().socialLinkOfKind("common");
        // indexOf finds the first copy, so equality puts the only copy at the end: text "go L"
        // with link "L" gives 3 == 4 - 1.
        assertEquals(text.length() - link.length(), text.indexOf(link)); // once, at the end
        // The stream URI's path is read as a local file and must equal the English raw share
        // picture byte for byte.
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream raw = activity.getResources().openRawResource(R.raw.common_social_share_en)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(new File(picture.getPath()).toPath()));
        }
    }

    @Test
    public void aSignedInPlayerGetsFacebookStoriesOfABuildingAnAchievementALeagueAndABattle() throws Exception {
        MainActivity activity = TestGame.start().get();
        StatsTest.openTab(activity, 4).getView().findViewById(R.id.fragment_statistic_fb_button).performClick();
        signInFb(activity);
        // Events already logged, including those of the sign-in, are left out of told.
        int from = GameAnalytics.EVENTS.size();

        Manager.getGameManager().addStars(100);
        // Buying a level of the well is what the building_well story is awaited from.
        Manager.getGameManager().buyUpgradeForBuildingByStars(building(Building.ENUM_BUILDING_KIND_SIMPLE), 1);
        View tap = activity.findViewById(R.id.main_button_tap);
        // Ten ACTION_DOWN events at (10, 10) with no ACTION_UP, after which the taps achievement
        // story is awaited.
        for (int i = 0; i < 10; i++) {
            tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        TestGame.waitFor(() -> told(from, "achievement_taps"));
        for (int i = 0; i < 10; i++) {
            // Ten rivals scoring 1000000, after which a league refresh must move the league number
            // above 1.
            StatsTest.rival("Rival", 1000000, 0);
        }
        StatsTest.pullToRefresh(StatsTest.openTab(activity, 1));
        TestGame.waitFor(() -> Manager.getMetaState().getPlayerLeague() > 1);
        // Raising the player's score on the server to 1e9 puts the rivals behind, and the next
        // refresh must bring the league back to 1.
        StatsTest.self().put("score", 1e9); // the rivals fall behind
        StatsTest.pullToRefresh(StatsTest.fragment(activity));
        TestGame.waitFor(() -> Manager.getMetaState().getPlayerLeague() == 1);
        // A won battle against enemy id "1"; refreshing the news tab must then log the Battle
        // story.
        TestGame.server().addNews(StatsTest.self(), 2, new JSONObject().put("won", 1).put("enemy_id", "1")
                .put("enemy_nick", "Rival").put("user_army", new JSONObject().put("armyRate", 2))
                .put("enemy_army", new JSONObject().put("armyRate", 1)));
        StatsTest.openTab(activity, 0);
        StatsTest.pullToRefresh(StatsTest.fragment(activity));
        TestGame.waitFor(() -> told(from, "Battle"));

        assertTrue(told(from, "building_well"));
        assertTrue(told(from, "League"));
    }
}

