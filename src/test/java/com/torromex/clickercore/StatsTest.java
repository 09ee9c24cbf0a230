/*
 * Drives MainActivity's stats panel through its views, with data arranged on the GameServer from
 * TestGame. openTab clicks the city panel's statistic button and then the tab bar, and
 * pullToRefresh calls a fragment's private refreshListener by reflection instead of swiping. rival
 * creates and updates players over HTTP on the server's /api endpoints, and news is added to the
 * player's own record from self(). League tests go through openLeague, which waits until the
 * player is in MetaState.playersInLeague. Rows are then reached by position, with the header at
 * adapter position 0, so the player at list index i sits at i + 1.
 */
package com.torromex.clickercore;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torromex.clickercore.controller.core.FriendCityActivity;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.MetaState;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.SoundToggleButton;
import com.torromex.clickercore.view.TextStatisticView;
import com.torromex.server.GameServer;
import com.torromex.sound.SoundPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stats panel's tabs as a player uses them: news, tournament and nick, achievements,
 * statistics.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

    @Test
    public void refreshingTheNewsShowsABattleThatOpensThatPlayersCity() throws Exception {
        MainActivity activity = TestGame.start().get();
        String rival = rival("Rival", 3, 0);
        // The battle news names the rival as enemy_id, which the row click later resolves to that
        // player's city.
        TestGame.server().addNews(self(), 2, new JSONObject().put("won", 1).put("enemy_id", rival)
                .put("enemy_nick", "Rival").put("user_army", new JSONObject().put("armyRate", 2))
                .put("enemy_army", new JSONObject().put("armyRate", 1)));
        RecyclerView list = openTab(activity, 0).getView().findViewById(R.id.fragment_news_stats_recycler_view);

        // The news reaches the list only through the refresh, so the rows are awaited after it.
        pullToRefresh(fragment(activity));
        TestGame.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // peek waits without removing the start, leaving it for getNextStartedActivity below.
        TestGame.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(FriendCityActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the battle must select the rival as the friend and clear the unread news count.
        assertEquals("Rival", Manager.getGameState().getSelectedFriend().getNick());
        assertEquals(0, Manager.getMetaState().getUnreadNewsCount());
    }

    @Test
    public void aTextNewsOpensItsLinkAndALeagueNewsShowsTheLeague() throws Exception {
        MainActivity activity = TestGame.start().get();
        TestGame.server().addNews(self(), 1, new JSONObject().put("league", 4));
        // The text entry is added second, so with newest first it lands in row 0.
        TestGame.server().addNews(self(), 4, new JSONObject().put("text", "Hello").put("link", "http://example.com/n"));
        RecyclerView list = openTab(activity, 0).getView().findViewById(R.id.fragment_news_stats_recycler_view);

        pullToRefresh(fragment(activity));
        TestGame.waitFor(() -> list.getChildCount() > 1);

        // newest first: the text, then the league
        assertEquals(activity.getString(R.string.stats_news_league, 4),
                ((TextView) list.getChildAt(1).findViewById(R.id.news_league_text)).getText().toString());
        assertEquals("Hello", ((TextView) list.getChildAt(0).findViewById(R.id.news_simple_text)).getText().toString());
        // Clicking the text row must start an ACTION_VIEW on its link.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://example.com/n", opened.getDataString());
    }

    @Test
    public void theTournamentListsTheLeagueAndPaysItsCrystalReward() throws Exception {
        MainActivity activity = TestGame.start().get();
        MetaState meta = Manager.getMetaState();
        RecyclerView list = openLeague(activity);
        TestGame.idle(100);
        assertTrue(meta.isCanTakeCrystalReward());
        // Reward and stars are read before the click; 10 stars and a reward of 3 must give 13.
        int reward = meta.getLeagueCrystalsReward();
        int stars = Manager.getGameState().getStars();

        View take = list.getChildAt(0).findViewById(R.id.tournament_header_crystal_take_button);
        take.performClick();
        TestGame.idle(100);

        assertTrue(reward > 0);
        assertEquals(stars + reward, Manager.getGameState().getStars());
        // The button is looked up again after the click and must be disabled, so the reward cannot
        // be taken twice.
        assertFalse(list.getChildAt(0).findViewById(R.id.tournament_header_crystal_take_button).isEnabled());
        // the player's own row follows the header, at the player's place
        View own = row(list, meta.getPlayerPosition());
        // getPlayerPosition is used directly as the adapter position, so the test expects it to
        // equal the player's list index plus one, as playerRow computes; the own row must be
        // activated.
        assertTrue(own.isActivated());
        assertEquals(Manager.getGeneralState().getCurrentNick(),
                ((TextView) own.findViewById(R.id.player_row_nick_text)).getText().toString());
    }

    @Test
    public void anAttackFromALeagueRowIsFoughtOverTheStatsPanel() throws Exception {
        // The army panel's battle cloud runs without end: frames come only as the clock is moved.
        ShadowChoreographer.setPaused(true);
        String rival = rival("Rival", 0, 0);
        MainActivity activity = TestGame.start().get();
        Manager.getGameManager().addStars(1000);
        // The 1000 stars pay for one RGB unit bought before the attack.
        Manager.getBattleManager().buyRGBUnit(null);
        // past the army's tutorial, whose helps lie over the army panel
        Manager.getHelpManager().unitRecruitShowed();
        Manager.getHelpManager().combatShowed();
        Manager.getHelpManager().introTutorialComplete();
        // Clicking the rival's row starts FriendCityActivity with the visit intent, awaited with
        // peek.
        playerRow(openLeague(activity), rival).performClick();
        TestGame.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent visit = shadowOf(activity).getNextStartedActivity();
        // The visited city is built from that intent and its army button pressed; RESULT_OK with
        // no data then goes back to the main activity, which must open the army panel.
        Robolectric.buildActivity(FriendCityActivity.class, visit).setup().get()
                .findViewById(R.id.activity_city_friend_button_army).performClick();
        shadowOf(activity).receiveResult(visit, Activity.RESULT_OK, null);
        View army = activity.findViewById(R.id.activity_main_army_fragment_container);
        View stats = activity.findViewById(R.id.activity_main_stats_container);
        View close = activity.findViewById(R.id.activity_main_army_close_button);
        // isShown is true only once the close button and all its ancestors are visible.
        TestGame.waitFor(close::isShown);

        TestGame.tap(close);
        TestGame.idle(1000);

        // Closing the army panel must hide it fully and show the stats panel again.
        assertEquals(View.GONE, army.getVisibility());
        assertEquals(View.VISIBLE, stats.getVisibility());
    }

    @Test
    public void theNickDialogSavesAndSendsANameOfTwoToNineCharactersOnly() throws Exception {
        MainActivity activity = TestGame.start().get();
        RecyclerView list = openLeague(activity);
        TestGame.idle(100);
        String nick = Manager.getGeneralState().getCurrentNick();

        ownRow(list).performClick();
        // Ninechars0 has ten characters, one over the limit, so the nick stays and the wrong-name
        // toast shows.
        confirmNick("Ninechars0");
        assertEquals(nick, Manager.getGeneralState().getCurrentNick());
        assertEquals(activity.getString(R.string.actionsheet_note_wrong_name),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        ownRow(list).performClick();
        // Tester, with six characters, is saved at once, and the server's record must catch up
        // with it.
        confirmNick("Tester");
        assertEquals("Tester", Manager.getGeneralState().getCurrentNick());
        TestGame.waitFor(() -> "Tester".equals(self().optString("nick")));
    }

    @Test
    public void theAchievementsTabShowsTheLevelsReached() {
        MainActivity activity = TestGame.start().get();
        View tap = activity.findViewById(R.id.main_button_tap);
        for (int i = 0; i < 10; i++) {
            tap.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        // what the game clock does once a second
        Achievement tapper = null;
        // Every active achievement is ticked; if none has the taps caption, tapper stays null and
        // the level check throws NullPointerException.
        for (Achievement a : Manager.getGameState().getActiveAchievements()) {
            a.tick();
            if (a.getCaption(activity).equals(activity.getString(R.string.achievement_taps))) {
                tapper = a;
            }
        }

        RecyclerView list = openTab(activity, 2).getView().findViewById(R.id.fragment_achievements_recycler_view);
        TestGame.idle(100);

        assertTrue(tapper.getLevel() >= 1);
        // The taps achievement is expected in the first row.
        assertEquals(activity.getString(R.string.achievement_taps),
                ((TextView) list.getChildAt(0).findViewById(R.id.achievement_item_caption)).getText().toString());
        assertEquals(activity.getString(R.string.achievements_level, tapper.getLevel()),
                ((TextView) list.getChildAt(0).findViewById(R.id.achievement_item_level)).getText().toString());
    }

    @Test
    public void theStatisticsShowTheFiguresAndTheToggleSwitchesTheSound() {
        MainActivity activity = TestGame.start().get();
        Building building = Manager.getGameState().getBuildings().get(0);
        // Three bordello upgrades on the first building; the statistic must show the level total
        // over all buildings, so levels 4, 1 and 0 give "5".
        Manager.getGameManager().buyBordelloUpgradeForBuilding(building, 3);
        View v = openTab(activity, 4).getView();
        int levels = 0;
        for (Building b : Manager.getGameState().getBuildings()) {
            levels += b.getLevel();
        }

        assertEquals(Integer.toString(levels), ((TextStatisticView) v.findViewById(R.id.fragment_statistic_buildings))
                .getInfoText().getText().toString());
        // The user id is shown with a leading #.
        assertEquals("#" + Manager.getGeneralState().getPlayerId(),
                ((TextView) v.findViewById(R.id.fragment_statistic_user_id_text)).getText().toString());

        SoundToggleButton toggle = v.findViewById(R.id.fragment_statistic_sound_toggle);
        boolean sound = SoundPlayer.getPlayer().isSoundEnabled();
        toggle.performClick();
        // One click must flip the sound setting and leave the toggle checked exactly when sound is
        // on.
        assertNotEquals(sound, SoundPlayer.getPlayer().isSoundEnabled());
        assertEquals(SoundPlayer.getPlayer().isSoundEnabled(), toggle.isChecked());
    }

    @Test
    public void writingToTheDevelopersOpensAMailWithThePlayerId() {
        MainActivity activity = TestGame.start().get();
        View v = openTab(activity, 4).getView();

        v.findViewById(R.id.fragment_statistic_write_mail_button).performClick();

        // The started intent is a chooser whose EXTRA_INTENT holds the mail.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Only the first recipient is checked.
        assertEquals(activity.getString(R.string.statistics_to_developers_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(Manager.getGeneralState().getPlayerId()));
    }

    // helpers

    /** Opens the stats panel from the city panel's menu button, then the tab at the index. */
    static Fragment openTab(MainActivity activity, int tab) {
        // Every call clicks the statistic button again, even when the panel is already open.
        activity.findViewById(R.id.layout_city_info_panel_statistic_button).performClick();
        TestGame.idle(10);
        // Index to tab id: 0 news, 1 tournament, 2 achievements, 3 collections, 4 statistics; an
        // index outside 0 to 4 throws ArrayIndexOutOfBoundsException.
        int[] tabs = {R.id.layout_tabbar_news, R.id.layout_tabbar_tournament, R.id.layout_tabbar_achievements,
                R.id.layout_tabbar_collections, R.id.layout_tabbar_statistics};
        // Tab 0 is never clicked, since the news tab is taken to be what the panel shows on
        // opening.
        if (tab != 0) {
            activity.findViewById(R.id.stats_tabbar).findViewById(tabs[tab]).performClick();
            TestGame.idle(10);
        }
        // Returns whichever fragment the stats container holds after the clicks.
        return fragment(activity);
    }

    /**
     * The tournament tab's list, pulled to refresh once the server has the player's nick: a new
     * player's first league list may come before it, without the player.
     */
    static RecyclerView openLeague(MainActivity activity) throws Exception {
        Fragment tab = openTab(activity, 1);
        // The wait reads the server's record of the player, not the game's state.
        TestGame.waitFor(() -> !self().optString("nick").isEmpty());
        pullToRefresh(tab);
        // A null list, or a list without the player, keeps the wait going.
        TestGame.waitFor(() -> Manager.getMetaState().playersInLeague != null && Manager.getMetaState().playersInLeague.stream()
                .anyMatch(player -> player.getGameId().equals(Manager.getGeneralState().getPlayerId())));
        return tab.getView().findViewById(R.id.fragment_tournament_stats_recycler_view);
    }

    /** The row at the adapter position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // Scrolling first makes the layout manager lay the row out; findViewByPosition returns
        // null for a position that is not laid out.
        list.scrollToPosition(position);
        TestGame.idle(100);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The player's own row of the league list. */
    static View ownRow(RecyclerView list) {
        return playerRow(list, Manager.getGeneralState().getPlayerId());
    }

    /** The row of the league list that shows the player with the id. */
    static View playerRow(RecyclerView list, String id) {
        List<Friend> players = Manager.getMetaState().playersInLeague;
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getGameId().equals(id)) {
                // Adapter position 0 is the tournament header, so list index i is row i + 1.
                return row(list, i + 1);
            }
        }
        // A player missing from playersInLeague fails the test here rather than returning null.
        throw new AssertionError("the player is not in the league list");
    }

    static Fragment fragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_stats_fragment_container);
    }

    /** What a swipe down does: the fragment's refresh listener runs. */
    static void pullToRefresh(Fragment fragment) throws Exception {
        // getDeclaredField looks only at the fragment's own class, so a refreshListener declared
        // in a superclass throws NoSuchFieldException.
        Field field = fragment.getClass().getDeclaredField("refreshListener");
        // The field may be private; setAccessible lets it be read.
        field.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) field.get(fragment)).onRefresh();
    }

    static void confirmNick(String nick) {
        // The latest shown dialog is taken to be the nick dialog the row click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.layout_alert_edit_text)).setText(nick);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestGame.idle(10);
    }

    static JSONObject self() {
        // The server's JSON record for the game's current player id.
        return TestGame.server().getPlayer(Manager.getGeneralState().getPlayerId());
    }

    /** Another player on the server, with a city, as the game would have uploaded it. */
    static String rival(String nick, int score, int sacrifices) throws Exception {
        // Defaults to pps 5 and no extra form fields.
        return rival(nick, score, sacrifices, 5, "");
    }

    static String rival(String nick, int score, int sacrifices, double pps, String moreForm) throws Exception {
        GameServer server = TestGame.server();
        // An empty create form yields a new player, whose id is read from response.player_id.
        String id = new JSONObject(post(server, "player/create", "")).getJSONObject("response").getString("player_id");
        // The city data holds only an empty building list and the pps, and goes URL-encoded into
        // the form.
        JSONObject data = new JSONObject().put("buildings", new org.json.JSONArray()).put("pps", pps);
        // The other fields are joined as they stand, amulets_overall gets the sacrifices value,
        // and moreForm is appended unchanged, so it must begin with &.
        post(server, "player/update", "Player[player_id]=" + id + "&Player[nick]=" + nick + "&Player[score]=" + score
                + "&Player[sacrifices]=" + sacrifices + "&Player[amulets_overall]=" + sacrifices
                + "&Player[data]=" + URLEncoder.encode(data.toString(), "UTF-8") + moreForm);
        return id;
    }

    private static String post(GameServer server, String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/" + endpoint).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter makes the whole body one token; an empty body makes next() throw
        // NoSuchElementException.
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }
}
