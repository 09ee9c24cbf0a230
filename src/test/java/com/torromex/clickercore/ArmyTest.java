/*
 * Plays recruiting and battles in the army panel through the real MainActivity, then checks battle
 * state, coins, stars and the views that are shown. Most tests open the panel with openArmy and
 * then call small helpers that click by id and wait. A flow such as buy an RGB unit, find an
 * enemy, then fight reads in order, and it must run in that order because each helper waits for
 * the view the previous step brings up. Opponents are players created on the game server over
 * plain HTTP by serverPlayer and post, each carrying a copy of this player's city. The @Before
 * step applies to every test, so frames advance only with the looper's clock.
 */
package com.torromex.clickercore;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torromex.clickercore.controller.core.FriendCityActivity;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.battle.Army;
import com.torromex.clickercore.model.battle.ArmyUnit;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.model.game.entities.news.BattleNews;
import com.torromex.server.GameServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArmyTest {

    /**
     * The battle cloud of the army panel animates for ever; with frames that run by themselves the
     * main looper would never be idle. Frames then follow the looper's clock, as on a phone.
     */
    @Before
    public void framesFollowTheClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** Starts the game past the tutorial and opens the army panel with its button. */
    private static Activity openArmy() {
        Activity activity = TestGame.start().get();
        // Both tutorial steps are marked done before the battle button is clicked.
        Manager.getHelpManager().introTutorialComplete();
        Manager.getHelpManager().battleTapped();
        activity.findViewById(R.id.battle_button_image_view).performClick();
        // The panel is ready once the recruit list exists with its four rows; buyRgbUnit clicks
        // the one at position 3.
        TestGame.waitFor(() -> activity.findViewById(R.id.layout_army_buy_recycer_view) != null
                && ((RecyclerView) activity.findViewById(R.id.layout_army_buy_recycer_view)).getChildCount() == 4);
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by a short idle before the next step or check.
        TestGame.idle(100);
    }

    private static void clickUnit(Activity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.layout_army_buy_recycer_view)).getChildAt(position).performClick();
        TestGame.idle(100);
    }

    private static int units(int type) {
        return Manager.getBattleState().getArmyUnitByType(type).getCount();
    }

    private static double coins() {
        return Manager.getGameState().getPeopleTotal().getValue();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** One unit of each colour for stars: it beats the training enemy, which has only mages. */
    private static void buyRgbUnit(Activity activity) {
        // Exactly the RGB row's star price is added, so the stars return to their earlier value
        // after the purchase; from none they fall back to 0, as the star-shop test asserts.
        Manager.getGameManager().addStars(Manager.getGameDefaults().getMomentaryUnitStarsPrice());
        clickUnit(activity, 3);
    }

    private static void findEnemy(Activity activity) {
        click(activity, R.id.layout_army_buy_find_button);
        TestGame.waitFor(() -> shown(activity, R.id.layout_battle_choose_info_container));
    }

    /** Closes the won battle's result, recruits again and, with coins at hand, searches for the next enemy. */
    private static void findTheNextEnemyAfterTheWin(Activity activity) {
        click(activity, R.id.layout_battle_process_complete_button);
        buyRgbUnit(activity);
        // Enough coins to pay for searching for enemies, which the later tests measure.
        Manager.getGameManager().addPeople(new People(100000));
        findEnemy(activity);
    }

    private static void fight(Activity activity) {
        click(activity, R.id.layout_army_battle_start_battle_button);
        TestGame.waitFor(() -> shown(activity, R.id.layout_battle_process_complete_container));
    }

    @Test
    public void recruitingPaysCoinsQueuesTheUnitsAndBuildsThemOnTime() {
        Activity activity = openArmy();
        Manager.getGameManager().addPeople(new People(100000));
        double price = 0;
        // The summed price of one unit of every type is what the three clicks below must spend,
        // which relies on rows 0 to 2 being one per type.
        for (int type : ArmyUnit.getArrayOfTypes()) {
            price += Manager.getBattleState().getArmyUnitByType(type).getPrice().getValue();
        }
        double coins = coins();

        // The clicks have no idle between them, so all three units enter the build queue before
        // any is built.
        for (int position = 0; position < 3; position++) {
            ((RecyclerView) activity.findViewById(R.id.layout_army_buy_recycer_view)).getChildAt(position).performClick();
        }

        assertEquals(coins - price, coins(), 0.001);
        assertEquals(3, Manager.getBattleState().getBuildQueue().length);
        TestGame.idle(100);
        assertTrue(shown(activity, R.id.layout_army_buy_queue_container));
        assertTrue(shown(activity, R.id.layout_army_buy_unit_build_item_3));
        assertTrue(shown(activity, R.id.layout_army_buy_rate_timer));
        // The first queued unit, type 0, completes on its own over time, while type 1 is still
        // waiting, so units are built one after another.
        TestGame.waitFor(() -> units(0) == 1);
        assertEquals("1", text(activity, R.id.layout_army_buy_red_level_text));
        assertEquals(0, units(1));
    }

    @Test
    public void theRgbUnitAndTheBoostCostStarsAndTooFewStarsOpenTheStarShop() {
        Activity activity = openArmy();
        // Adding the negative of the current stars sets them to zero, so the RGB row cannot be
        // paid for.
        Manager.getGameManager().addStars(-Manager.getGameState().getStars());
        clickUnit(activity, 3);
        // Without stars the RGB click opens the star shop dialog and buys nothing.
        Dialog starShop = ShadowDialog.getLatestDialog();
        assertTrue(starShop != null && starShop.isShowing());
        assertEquals(0, units(2));
        starShop.dismiss();

        buyRgbUnit(activity);
        assertEquals(0, Manager.getGameState().getStars());
        assertEquals(1, units(0));
        assertEquals(1, units(1));
        // One RGB unit adds one unit to each of the three colour types.
        assertEquals(1, units(2));
        // The city's army, which goes to the server, keeps them as RGB units.
        assertEquals(1, Manager.getGameState().getLocalCity().getArmy().getArmyUnitByType(0).getRgbUnitCount());

        Manager.getGameManager().addPeople(new People(1000));
        clickUnit(activity, 0);
        Manager.getHelpManager().combatShowed();
        // The boost's star cost is read after the unit is queued, and exactly that many stars are
        // given.
        int boost = Manager.getBattleState().getCostOfUnitMomentaryBuilding();
        Manager.getGameManager().addStars(boost);
        click(activity, R.id.layout_army_buy_fast_buy_button);
        // The boost empties the queue at once: the queued unit becomes a second type 0 unit, and
        // the stars are spent.
        assertEquals(0, Manager.getBattleState().getBuildQueue().length);
        assertEquals(2, units(0));
        assertEquals(0, Manager.getGameState().getStars());
    }

    @Test
    public void theFirstEnemyIsTheTrainingCampAndTheFightIsWonWithCupsBankAndNews() {
        Activity activity = openArmy();
        buyRgbUnit(activity);
        int score = Manager.getGameState().getScore();

        findEnemy(activity);
        // The first search must meet the training enemy, with no next-enemy button offered.
        assertEquals(activity.getString(R.string.friend_training_enemy_nick), text(activity, R.id.layout_army_battle_enemy_name_text));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_army_battle_next_enemy_button).getVisibility());
        // The cup figure on the choose screen is what the win must add to the score.
        int cups = Integer.parseInt(text(activity, R.id.layout_army_battle_win_cup));
        double coins = coins();

        fight(activity);

        assertTrue(shown(activity, R.id.layout_battle_proccess_win_container));
        assertEquals(1, Manager.getBattleState().getCombatsWon());
        assertEquals(score + cups, Manager.getGameState().getScore());
        assertTrue(coins() > coins);
        // No units remain after this won fight.
        assertEquals(0, Manager.getBattleState().getUnitsCount());
        // News arrives asynchronously after the fight, and its first entry must be battle news.
        TestGame.waitFor(() -> !Manager.getMetaState().getAllNews().isEmpty());
        assertTrue(Manager.getMetaState().getAllNews().get(0) instanceof BattleNews);
        click(activity, R.id.layout_battle_process_complete_button);
        assertTrue(shown(activity, R.id.fragment_army_general_battle_view_controller));
    }

    @Test
    public void afterAWinTheSearchFindsAPlayerOrElseABotAndTheNextEnemyCostsCoins() throws Exception {
        Activity activity = openArmy();
        buyRgbUnit(activity);
        findEnemy(activity);
        fight(activity);

        findTheNextEnemyAfterTheWin(activity);
        String first = text(activity, R.id.layout_army_battle_enemy_name_text);
        // The second search may meet a server player or the bot; either is accepted, told apart by
        // the bot nick or by an enemy game id that is set.
        assertTrue(first.equals(activity.getString(R.string.friend_bot_nick)) || Manager.getBattleState().getEnemyFriend().getGameId() != null);

        // The rival is created after the first search, so the loop has to page through paid next
        // enemies to reach it.
        String rival = serverPlayer("Rival");
        double coins = coins();
        double cost = Manager.getBattleState().getPoweredBattleCost().getValue();
        // Each next enemy costs coins. The loop stops on the rival, or once coins fall to half of
        // what they were before it, so a rival that never comes up fails the assertion instead of
        // looping forever.
        do {
            click(activity, R.id.layout_army_battle_next_enemy_button);
            TestGame.waitFor(() -> shown(activity, R.id.layout_battle_choose_info_container));
        } while (!rival.equals(Manager.getBattleState().getEnemyFriend().getGameId()) && coins() > 0.5 * coins);

        assertEquals("Rival", text(activity, R.id.layout_army_battle_enemy_name_text));
        // At least one paid step happened, and each step raises the price, so the cost now exceeds
        // the cost first read.
        assertTrue(coins() <= coins - cost);
        assertTrue(Manager.getBattleState().getPoweredBattleCost().getValue() > cost);
    }

    @Test
    public void aNextEnemyTooDearForTheCoinsLeftShowsTheLastEnemyAgain() {
        Activity activity = openArmy();
        buyRgbUnit(activity);
        findEnemy(activity);
        fight(activity);
        findTheNextEnemyAfterTheWin(activity);
        String enemy = text(activity, R.id.layout_army_battle_enemy_name_text);

        // All coins are removed, leaving nothing to pay for another enemy.
        Manager.getGameManager().addPeople(new People(-coins()));
        click(activity, R.id.layout_army_battle_next_enemy_button);

        // The click leaves the choose screen in place: the same enemy stays and the next button is
        // disabled.
        assertTrue(shown(activity, R.id.layout_battle_choose_info_container));
        assertEquals(enemy, text(activity, R.id.layout_army_battle_enemy_name_text));
        assertTrue(!activity.findViewById(R.id.layout_army_battle_next_enemy_button).isEnabled());
    }

    @Test
    public void afterAFriendsBattleASearchStillPaysForTheNextEnemy() throws Exception {
        MainActivity activity = TestGame.start().get();
        Manager.getHelpManager().introTutorialComplete();
        Manager.getHelpManager().unitRecruitShowed();
        // The selected friend is a server player, so the battle below is started from a friend's
        // city rather than from a search.
        Manager.getGameState().setSelectedFriend(new Friend(serverPlayer("Friend")));
        // Two RGB units are bought through the battle manager directly, because the army panel is
        // not open yet.
        for (int i = 0; i < 2; i++) {
            Manager.getGameManager().addStars(Manager.getGameDefaults().getMomentaryUnitStarsPrice());
            Manager.getBattleManager().buyRGBUnit(null);
        }
        activity.startActivityForResult(new Intent(activity, FriendCityActivity.class), MainActivity.START_BATTLE);
        // The city activity is never run; its RESULT_OK is delivered straight to the main
        // activity, as if its attack button had been pressed.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        TestGame.waitFor(() -> activity.findViewById(R.id.layout_battle_choose_info_container) != null
                && shown(activity, R.id.layout_battle_choose_info_container));
        fight(activity);
        findTheNextEnemyAfterTheWin(activity);
        double coins = coins();

        click(activity, R.id.layout_army_battle_next_enemy_button);
        TestGame.waitFor(() -> shown(activity, R.id.layout_battle_choose_info_container));

        // Only the friend's battle was won, and the search after it still cost coins.
        assertEquals(1, Manager.getBattleState().getCombatsWon());
        assertTrue(coins() < coins);
    }

    @Test
    public void aShieldedPlayerIsWarnedBeforeTheBattleAndLosesTheShieldToAttack() throws Exception {
        ActivityController<MainActivity> first = TestGame.start();
        // This player's server record gets a shield lasting an hour from now, marked as not
        // bought.
        TestGame.server().getPlayer(Manager.getGeneralState().getPlayerId())
                .put("time_shield", System.currentTimeMillis() / 1000 + 3600).put("is_buy_shield", false);
        TestGame.idle(100);
        // The first game is stopped, and openArmy starts a new one, whose state must show the
        // shield.
        first.pause().stop();
        Activity activity = openArmy();
        assertTrue(Manager.getGameState().getTimeToRevokeShield() > 0);
        buyRgbUnit(activity);
        findEnemy(activity);

        // With a shield active, the start button only warns; no battle is fought until the warning
        // is confirmed.
        click(activity, R.id.layout_army_battle_start_battle_button);
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals(0, Manager.getBattleState().getCombatsWon());
        ((AlertDialog) warning).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestGame.waitFor(() -> shown(activity, R.id.layout_battle_process_complete_container));

        assertEquals(1, Manager.getBattleState().getCombatsWon());
        // Attacking drops the shield, leaving its remaining time at zero or less.
        assertTrue(Manager.getGameState().getTimeToRevokeShield() <= 0);
    }

    @Test
    public void anAttackWhileAwayRobsTheBankKillsHalfTheUnitsAndLeavesANote() throws Exception {
        Activity activity = openArmy();
        buyRgbUnit(activity);
        buyRgbUnit(activity);
        int swordsmen = units(0);
        JSONObject self = TestGame.server().getPlayer(Manager.getGeneralState().getPlayerId());
        // A lost defence built by hand: won is 0, and the raider's army rate of 9 is above this
        // player's 6.
        JSONObject news = new JSONObject().put("won", 0).put("enemy_id", "0").put("enemy_nick", "Raider")
                .put("enemy_soc_data", new JSONObject().put("soc_id", "").put("soc_type", ""))
                .put("user_army", new JSONObject().put("armyRate", 6))
                .put("enemy_army", new JSONObject().put("armyRate", 9));
        TestGame.server().addNews(self, 3, news);

        // The news fetch runs asynchronously; the loss count reaching 1 shows the attack was
        // applied.
        Manager.getMetaManager().askForNewsForBackground(false, null);
        TestGame.waitFor(() -> Manager.getBattleState().getCombatsLosed() == 1);

        // Half the type 0 units are lost, and the survivors are rounded up: 2 become 1, and 3
        // become 2.
        assertEquals((swordsmen + 1) / 2, units(0));
        boolean noted = false;
        for (Toast toast : shadowOf(activity.getApplication()).getShownToasts()) {
            // Any shown toast whose TextView reads the bank-robbed note counts; all other toasts
            // are ignored.
            noted |= toast.getView() instanceof TextView && activity.getString(R.string.btl_note_bank_robbed)
                    .equals(((TextView) toast.getView()).getText().toString());
        }
        assertTrue(noted);
    }

    @Test
    public void aServerArmyWithAMilitiaOfOneGetsThatUnit() throws Exception {
        TestGame.start();
        JSONArray units = new JSONArray();
        for (int type : ArmyUnit.getArrayOfTypes()) {
            units.put(new ArmyUnit(type).toDictionary());
        }
        JSONObject data = new JSONObject().put("armyUnits", units).put("queuedUnits", new JSONArray()).put("militiaCount", 1);

        // With is_update_after_attack set and a militia count of 1, the army must count exactly
        // one unit, even though each unit entry comes from a new ArmyUnit.
        assertEquals(1, new Army(new JSONObject().put("is_update_after_attack", 1).put("data", data)).getUnitsCount());
    }

    /** A player of the stand-in server whose city is a copy of this player's, open to attacks. */
    private static String serverPlayer(String nick) throws Exception {
        // The create call answers with JSON, and the new player's id is read from
        // response.player_id.
        String id = new JSONObject(post("/api/player/create", "")).getJSONObject("response").getString("player_id");
        JSONObject data = Manager.getGameState().getLocalCity().toDictionary();
        // The new player gets the nick, can be attacked, has this player's army rating, and
        // carries this player's city as URL-encoded JSON.
        post("/api/player/update", "Player[player_id]=" + id + "&Player[nick]=" + nick + "&Player[can_attack]=1"
                + "&Player[army_rating_current]=" + Manager.getBattleState().getArmyRate()
                + "&Player[data]=" + URLEncoder.encode(data.toString(), "UTF-8"));
        return id;
    }

    private static String post(String path, String form) throws Exception {
        GameServer server = TestGame.server();
        // Proxy.NO_PROXY keeps the request on the local server port even if a system proxy is
        // configured.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path)
                .openConnection(Proxy.NO_PROXY);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The form is written and the stream closed before the response is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // The whole answer is read and decoded as UTF-8; try-with-resources closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
