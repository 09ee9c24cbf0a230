package com.torromex.clickercore.model;

import android.content.Context;

import com.torromex.clickercore.TestGame;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.model.game.entities.news.BattleNews;
import com.torromex.clickercore.model.game.entities.news.LeagueNews;
import com.torromex.clickercore.model.game.entities.news.News;
import com.torromex.clickercore.model.game.entities.news.SimpleTextNews;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.server.GameServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StateTest {

    /** Changes every section the player can change: news, stars, nick, tutorial, altar. */
    private static int playSomeOfTheGame(GameServer server) throws Exception {
        JSONObject me = server.getPlayer(Manager.getGeneralState().getPlayerId());
        server.addNews(me, News.NEWS_KIND_BATTLE, new JSONObject().put("won", 1).put("cups", 7)
                .put("user_army", new JSONObject().put("armyRate", 6)).put("enemy_army", new JSONObject().put("armyRate", 9)));
        server.addNews(me, News.NEWS_KIND_LEAGUE, new JSONObject().put("league", 3));
        server.addNews(me, News.NEWS_KIND_SIMPLE_TEXT, new JSONObject().put("text", "Hello").put("link", "http://localhost/news"));
        Manager.getMetaManager().askForNewsForBackground(false, null);
        TestGame.waitFor(() -> Manager.getMetaState().getAllNews().size() == 3);

        Manager.getGameManager().addStars(7);
        Manager.getGeneralManager().changeNick("Tester");
        Manager.getHelpManager().powerupBought();
        Manager.getSacrificeState().addSacrifice(4);
        Manager.getSacrificeState().getAltarUpgrades().iterator().next().setLevel(2);
        Manager.getSacrificeState().setSacrificeAvailable(true);
        return Manager.getGameState().getStars();
    }

    private static void assertNewsKept(int newestId) {
        List<News> news = Manager.getMetaState().getAllNews();
        assertEquals(newestId, Manager.getMetaState().getNewsId());
        assertEquals("http://localhost/news", ((SimpleTextNews) news.get(0)).getLinkString());
        assertEquals(3, ((LeagueNews) news.get(1)).getLeague());
        assertEquals(7, ((BattleNews) news.get(2)).getCupsResult());
    }

    @Test
    public void aSaveAndTheNextStartBringBackEverySection() throws Exception {
        GameServer server = TestGame.server();
        ActivityController<MainActivity> first = TestGame.start();
        int stars = playSomeOfTheGame(server);
        int newestId = Manager.getMetaState().getNewsId();
        int unread = Manager.getMetaState().getUnreadNewsCount();
        Manager.getGameState().setPermanentPPSDecreaseMultiplier(0.5);
        Manager.saveState();
        first.pause().stop().destroy();

        TestGame.start();

        assertEquals(stars, Manager.getGameState().getStars());
        assertEquals(0.5, Manager.getGameState().getPermanentPPSDecreaseMultiplier(), 0);
        assertEquals("Tester", Manager.getGeneralState().getCurrentNick());
        assertNewsKept(newestId);
        assertEquals(unread, Manager.getMetaState().getUnreadNewsCount());
        assertTrue(Manager.getHelpState().isPowerupBought());
        assertTrue(Manager.getSacrificeState().isSacrificeAvailable());
        assertEquals(4, Manager.getSacrificeState().getAmuletsOverall());
        assertEquals(2, Manager.getSacrificeState().getAltarUpgrades().iterator().next().getLevel());
    }

    @Test
    public void aProgressResetKeepsThePlayerTheNewsTheTutorialAndTheStars() throws Exception {
        GameServer server = TestGame.server();
        TestGame.start();
        String playerId = Manager.getGeneralState().getPlayerId();
        int stars = playSomeOfTheGame(server);
        int newestId = Manager.getMetaState().getNewsId();
        Manager.getGameManager().addPeople(new People(123456));

        Manager.resetGameProgress();

        assertEquals(playerId, Manager.getGeneralState().getPlayerId());
        assertEquals("Tester", Manager.getGeneralState().getCurrentNick());
        assertEquals(stars, Manager.getGameState().getStars());
        assertEquals(Manager.getGameDefaults().getInitialPeople().getValue(), Manager.getGameState().getPeopleTotal().getValue(), 0.001);
        assertNewsKept(newestId);
        assertTrue(Manager.getHelpState().isPowerupBought());
        assertEquals(4, Manager.getSacrificeState().getAmuletsOverall());
    }

    @Test
    public void aSaveFileCutShortStartsANewGame() throws Exception {
        TestGame.server();
        try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("state", Context.MODE_PRIVATE)) {
            out.write("{\"game\":{\"stars\":".getBytes(StandardCharsets.UTF_8));
        }

        TestGame.start();

        assertEquals(Manager.getGameDefaults().getInitialStar(), Manager.getGameState().getStars());
    }

    @Test
    public void newsAskedBeforeThePlayerIsMadeAreAskedOnceItIs() {
        TestGame.start();
        Manager.getGeneralManager().resetPlayer();
        int[] answers = new int[2];
        Manager.getMetaManager().askForNewsForBackground(false, new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                answers[0]++;
            }

            @Override
            public void onFail(Exception error) {
                answers[1]++;
            }
        });
        TestGame.waitFor(() -> answers[0] + answers[1] > 0 && Manager.getGeneralState().getPlayerId() != null);
        TestGame.idle(1000);

        assertEquals(1, answers[0]);
        assertEquals(0, answers[1]);
    }

    @Test
    public void aPlayerLoadedFromTheServerCarriesItsCityAndArmy() throws Exception {
        GameServer server = TestGame.server();
        TestGame.start();
        String playerId = Manager.getGeneralState().getPlayerId();
        Manager.getGameManager().addStars(9);
        int stars = Manager.getGameState().getStars();
        Manager.getGeneralManager().saveToServer();
        TestGame.waitFor(() -> server.getPlayer(playerId).optJSONObject("data").optInt("stars") == stars);

        Friend[] loaded = new Friend[1];
        Friend.friendUpdate(new Friend(playerId), new Block<Friend>() {
            @Override
            public void onSuccess(Friend friend) {
                loaded[0] = friend;
            }

            @Override
            public void onFail(Exception error) {
                throw new AssertionError(error);
            }
        });
        TestGame.waitFor(() -> loaded[0] != null);

        assertEquals(playerId, loaded[0].getGameId());
        assertEquals(Manager.getGeneralState().getCurrentNick(), loaded[0].getNick());
        assertEquals(stars, loaded[0].getCity().getStars());
        assertEquals(server.getPlayer(playerId).getJSONObject("data").getDouble("people"), loaded[0].getCity().getPeopleTotal().getValue(), 0.001);
        assertNotNull(loaded[0].getCity().getArmy().getArmyUnitByType(2));
        assertEquals(Manager.getGameState().getSquad(), loaded[0].getCity().getArmy().getUnitsCount());
    }
}
