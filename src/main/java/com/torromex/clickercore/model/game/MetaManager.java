/*
 * Keeps the server-dependent parts of the game in a MetaState container: league standings and
 * rewards, the titans top, in-game friends and the news feed. Public methods send requests through
 * the network manager. Their callbacks parse the JSON, sort the player lists and recompute derived
 * values, such as the local player's position, the rewards and the friend to beat, before
 * reporting to the optional Block callback. Several flows first make sure a player id exists,
 * creating the player and going on only after that succeeds. Changes reach the rest of the app
 * through intents sent via Common, alerts and notifications.
 */
package com.torromex.clickercore.model.game;

import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.helpers.TreeHelperDbj;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.news.BattleNews;
import com.torromex.clickercore.model.game.entities.news.LeagueNews;
import com.torromex.clickercore.model.game.entities.news.News;
import com.torromex.clickercore.model.game.entities.news.SimpleTextNews;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.model.socialCore.ObjectCallback;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.clickercore.model.socialCore.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Управляет мета-данными игры (зависимыми от сервера)
 */
public class MetaManager {

    /**
     * Used only as the log tag in checkJbPlayerForBackground.
     */
    private final static String TAG = MetaManager.class.getSimpleName();

    /**
     * Shared container this manager reads and writes; its public list fields are replaced directly
     * rather than through setters.
     */
    private MetaState state;

    /**
     * Создает менеджера мета-данных игры
     *
     * @param state контейнер с сохраняемыми данными менеджера
     */
    public MetaManager(MetaState state) {
        this.state = state;
    }

    /**
     * Запускает начало сессии - запрашивает у сервера необходимые данные и отправляет результаты в callback
     */
    public void processApplicationStart(final String randKey, final Block<JSONObject> callback) {
        // Without a player id the start data is not requested yet, so the player is created first
        // and the request is made from the creation callback; a creation failure goes straight to
        // callback and no request is sent.
        if (Manager.getGeneralState().getPlayerId() == null) {

            Manager.getGeneralManager().createPlayer(new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    // The stored news id and the given randKey are sent; the result or error is
                    // forwarded unchanged to callback when one was given.
                    Manager.getNetworkManager().requestStartData(state.getNewsId(), randKey, new Block<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject success) {
                            if (callback != null) {
                                callback.onSuccess(success);
                            }
                        }

                        @Override
                        public void onFail(Exception e) {
                            if (callback != null) {
                                callback.onFail(e);
                            }
                        }
                    });
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                }
            });
        } else {
            // With an existing id the same request is made at once, skipping player creation.
            Manager.getNetworkManager().requestStartData(state.getNewsId(), randKey, new Block<JSONObject>() {
                @Override
                public void onSuccess(JSONObject success) {
                    if (callback != null) {
                        callback.onSuccess(success);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                }
            });
        }
    }
    /** Обновляет информацию о локальном игроке в лиге */
    public void updateLocalPlayerInLeague() {
        // Copies the stored league list, swapping the entry whose game id matches the local player
        // for a fresh local-player snapshot so the ranking uses its current score.
        ArrayList<Friend> tempPlayers = new ArrayList<Friend>();
        for (int i = 0; i < state.playersInLeague.size(); i++) {
            Friend friend = state.playersInLeague.get(i);
            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                friend = Friend.getFriendLocalPlayer();
            }
            tempPlayers.add(friend);
        }
        // Highest score first: scores 120, 80 and 100 sort to 120, 100, 80.
        Collections.sort(tempPlayers, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                return rhs.getScore() - lhs.getScore();
            }
        });
        // The position is one-based: with the local player second, the loop stops with index 2. If
        // the local player is absent, the loop runs to the end and index equals the list size.
        int index = 0;
        for (int i = 0; i < tempPlayers.size(); i++) {
            index++;
            if (tempPlayers.get(i).getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                break;
            }
        }
        state.setPlayerPosition(index);
        // The reward depends on the position just stored, so it is recalculated after
        // setPlayerPosition.
        updateLeaguePlaceReward();
        state.playersInLeague = tempPlayers;
    }

    /** Обновляет данные о награде локального игрока, взависимости от текущих позиции и лига. */
    private void updateLeaguePlaceReward() {
        // Both rewards are cleared first, so a league of 0 leaves the crystal reward at zero.
        state.setLeagueCrystalsReward(0);
        state.setLeagueGoldReward(new People(0.0));

        // League numbers are one-based here: league 3 reads crystalRewards[2]. A league past the
        // array end takes the last entry, so with two entries league 5 reads crystalRewards[1].
        int league = state.getPlayerLeague() - 1;
        int[] crystalRewards = Manager.getGameDefaults().getCrystalRewardForLeagues();

        if (league >= 0) {
            if (crystalRewards.length > league) {
                state.setLeagueCrystalsReward(crystalRewards[league]);
            } else {
                state.setLeagueCrystalsReward(crystalRewards[crystalRewards.length - 1]);
            }
        }

        // The gold reward is a factor from goldRewards, indexed directly by the stored position
        // and multiplied by the current bank capacity: position 2 with factors {0.5, 0.3, 0.1} and
        // capacity 1000 gives 0.1 * 1000 = 100. A position past the end uses the last factor.
        double[] goldRewards = Manager.getGameDefaults().getGoldRewardForPlaces();

        if (goldRewards.length > state.getPlayerPosition()) {
            state.setLeagueGoldReward(new People(goldRewards[state.getPlayerPosition()]
                    * Manager.getGameState().getBankCapacity().getValue()));
        } else {
            state.setLeagueGoldReward(new People(goldRewards[goldRewards.length - 1]
                    * Manager.getGameState().getBankCapacity().getValue()));
        }
    }

    /**
     * Обновляет данные об игроках в  заданной лиги. Отправляет результаты в callback
     */
    public void updatePlayersInLeague(int league, final Block<Void> callback) {
        // League 0 is treated as no league: nothing is requested and callback is never called.
        if (league != 0) {
            Manager.getNetworkManager().requestPlayersByLeague(league, new Block<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    // Parsing and storing finish before callback.onSuccess, so callers see the
                    // updated list.
                    updatePlayersInLeagueWithData(data);

                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        // The network error is not passed on; the callback gets a new Exception
                        // with no message.
                        callback.onFail(new Exception());
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the league list from the server JSON. Players with an empty nick are dropped and
     * the rest become Friend objects. These are sorted by score from highest, stored and cached by
     * game id, and then the local position and reward are recomputed the same way as in
     * updateLocalPlayerInLeague.
     */
    public void updatePlayersInLeagueWithData(JSONObject data) {
        ArrayList<JSONObject> unsortedPlayersJson = new ArrayList<>();
        JSONArray playersDictArray = data.optJSONArray("players");

        for (int i = 0; i < playersDictArray.length(); i++) {
            JSONObject player = playersDictArray.optJSONObject(i);
            String nick = player.optString("nick");
            // Only entries with a non-empty nick are kept.
            if (nick != null && nick.length() > 0) {
                unsortedPlayersJson.add(player);
            }
        }

        ArrayList<Friend> unsortedPlayers = Friend.friendsArrayFromDictionary(unsortedPlayersJson);

        if (unsortedPlayers != null) {
            Collections.sort(unsortedPlayers, new Comparator<Friend>() {
                @Override
                public int compare(Friend lhs, Friend rhs) {
                    return rhs.getScore() - lhs.getScore();
                }
            });
            state.playersInLeague = unsortedPlayers;
            // The cache holds these players by game id in addition to the league list.
            storeFriendsArray(unsortedPlayers);
        }

        int index = 0;
        for (int i = 0; i < unsortedPlayers.size(); i++) {
            index++;
            if (unsortedPlayers.get(i).getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                break;
            }
        }
        state.setPlayerPosition(index);
        updateLeaguePlaceReward();
    }

    /**
     * Feeds each player of the list into the id-keyed cache; later entries with the same id
     * replace earlier ones.
     */
    private void storeFriendsArray(ArrayList<Friend> friendsArray) {
        for (Friend inputFriend : friendsArray) {
            storeCacheFriend(inputFriend);
        }
    }

    /**
     * Null friends are ignored.
     */
    private void storeCacheFriend(Friend friend) {
        if (friend != null) {
            // The cache map is created on first store, so state.friendsCache may be null before
            // any list was cached.
            if (state.friendsCache == null) {
                state.friendsCache = new HashMap<>();
            }
            // Any previous entry for the id is dropped and replaced by the newest Friend object.
            if (state.friendsCache.containsKey(friend.getGameId())) {
                state.friendsCache.remove(friend.getGameId());
            }
            state.friendsCache.put(friend.getGameId(), friend);
        }
    }

    /** Обновляет данные о текущей лиге в соответсвии с информацией с сервера. */
    public void updatePlayerLeague(int league) {
        // Delegates to changedLeague, so a league change reported here gives the same rewards,
        // alert and saving as one found by requestPlayerLeague.
        changedLeague(league);
    }

    /** Запрашивает новости с сервера */
    public void askForNewsForBackground(final boolean isBackground, final Block<Void> callback) {
        // With no player id, this check starts player creation and calls this method again once
        // creation succeeds. The request below is sent only with a player id.
        checkJbPlayerForBackground(isBackground, callback);

        // The response is parsed before callback.onSuccess; a request failure passes the error
        // through and leaves the news state unchanged.
        if (Manager.getGeneralState().getPlayerId() != null) {
            Manager.getNetworkManager().requestNews(state.getNewsId(), new Block<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    parseReceivedNews(data, isBackground);

                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                }
            });
        }
    }

    /** Обрабатывает полученные данные о новостях */
    public void processNewsData(JSONObject data, boolean isBackground, Block<Void> callback) {
        // Unlike askForNewsForBackground, the given data is parsed right away even when the check
        // starts player creation. callback.onSuccess is then called here, and may be called again
        // once creation finishes and the news request repeats.
        checkJbPlayerForBackground(isBackground, callback);
        parseReceivedNews(data, isBackground);

        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * Prepares a player id for the news flows. Under the isDBJ and isJellyBrean condition the
     * player is reset. When no id exists, a player is created and askForNewsForBackground is
     * called again with the same arguments; a creation failure goes to callback.
     */
    private void checkJbPlayerForBackground(final boolean isBackground, final Block<Void> callback) {
        if (!Manager.getGeneralState().isDBJ() && TreeHelperDbj.isJellyBrean()) {
            Log.i(TAG, "J-SIX");
            Manager.getGeneralManager().resetPlayer();
        }

        if (Manager.getGeneralState().getPlayerId() == null) {
            Manager.getGeneralManager().createPlayer(new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    askForNewsForBackground(isBackground, callback);
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                }
            });
        }
    }
    /**
     * Turns the news array into News objects by kind and applies the side effects of battle news.
     * It then advances the stored news id and unread count, puts the new items in front of the
     * stored list and, for background calls, runs the background-time processing with the lost
     * offline battles.
     */
    private void parseReceivedNews(JSONObject data, boolean isFromBackground) {

        // The league recalculation id is taken from every response, even one without news; optInt
        // gives 0 when the field is missing.
        state.setCurrentLeagueRecalcId(data.optInt("league_recalc"));

        JSONArray newsArray = data.optJSONArray("news");
        // An empty or missing array skips parsing but still runs the background processing, with
        // null instead of a battle list.
        if (newsArray != null && newsArray.length() >= 1) {
            List<News> newNews = new ArrayList<>();
            List<BattleNews> offlineLoosedBattles = new ArrayList<>();

            // These flags limit the bank-robbed notification and the battle alert to one each per
            // response, however many offline battles it holds.
            boolean battleAlertWasSent = false;
            boolean bankRobbedNoteSent = false;

            int newsCount = newsArray.length();
            for (int i = 0; i < newsCount; i++) {

                JSONObject newsDic = newsArray.optJSONObject(i);

                if (newsDic != null) {
                    News newsObject = null;

                    // Unknown kinds match no case, so newsObject stays null and nothing is added,
                    // though they still count as unread below.
                    int newsKind = newsDic.optInt("kind");

                    switch (newsKind) {
                        case News.NEWS_KIND_LEAGUE:

                            // A NullPointerException from the constructor is swallowed; newsObject
                            // stays null and the item is skipped.
                            try {
                                newsObject = new LeagueNews(newsDic);
                            } catch (NullPointerException n){}

                            break;
                        case News.NEWS_KIND_BATTLE:

                            try {
                                newsObject = new BattleNews(newsDic);
                            } catch (NullPointerException n){
                                // For battle kinds, a failed construction breaks out at once, so
                                // no story is published for that item.
                                break;
                            }

                            SocialCore.getSocialCore().publishBattleFbStory((BattleNews) newsObject);

                            break;
                        case News.NEWS_KIND_OFFLINE_BATTLE:

                            try {
                                newsObject = new BattleNews(newsDic);
                            } catch (NullPointerException n){
                                break;
                            }

                            SocialCore.getSocialCore().publishBattleFbStory((BattleNews) newsObject);

                            BattleNews battleNews = (BattleNews) newsObject;
                            // The reward is taken for every offline battle, won or lost, before
                            // any alert is shown.
                            Manager.getBattleManager().takeRewardForOfflineBattle(battleNews);

                            // Only a lost battle triggers the bank-robbed notification.
                            if (!battleNews.isWin() && !bankRobbedNoteSent) {
                                NotificatorViewController.getInstance().showNotification(ClickerCoreApplication.getContext().getString(R.string.btl_note_bank_robbed));
                                bankRobbedNoteSent = true;
                            }

                            if (!battleAlertWasSent) {
                                Manager.getAlertsManager().showBattleMicroAlert(ClickerCoreApplication.getContext().getString(R.string.btl_alert_offline_atack));
                                battleAlertWasSent = true;
                            }

                            // Only lost battles go into this list, which feeds the background-time
                            // processing below.
                            if (!battleNews.isWin()) {
                                offlineLoosedBattles.add(battleNews);
                            }

                            break;
                        case News.NEWS_KIND_SIMPLE_TEXT:

                            try {
                                newsObject = new SimpleTextNews(newsDic);
                            } catch (NullPointerException n){}

                            break;
                    }

                    if (newsObject != null) {
                        newNews.add(newsObject);
                    }
                }
            }

            if (isFromBackground) {
                // Runs only for background fetches, handing the previous birth time and the lost
                // battles to the game manager.
                Manager.getGameManager().processBackgroundTimeForLastTick(Manager.getGameState().getPreviousBirthTime(), offlineLoosedBattles);
            }

            if (newsArray != null && newsArray.length() > 0) {
                // The first element's id becomes the stored news id, the value sent with the next
                // requestNews or requestStartData call.
                state.setNewsId(newsArray.optJSONObject(0).optInt("id"));
            }

            // The unread count grows by the raw array length, including skipped entries: with 3
            // unread and a 4-item array it becomes 7.
            state.setUnreadNewsCount(state.getUnreadNewsCount() + newsArray.length());

            if (newsArray.length() != 0) {
                Common.sendIntent("news_count_changed");
            }

            // New items go in front: stored news [A, B] and new [C, D] give [C, D, A, B].
            newNews.addAll(state.getAllNews());
            state.setAllNews(newNews);

        } else {
            if (isFromBackground) {
                Manager.getGameManager().processBackgroundTimeForLastTick(Manager.getGameState().getPreviousBirthTime(), null);
            }
        }
    }

    /** Устанавливает все новости как прочитанные */
    public void allNewsRead() {
        // Broadcasts the change so views showing the counter can refresh.
        state.setUnreadNewsCount(0);
        Common.sendIntent("news_count_changed");
    }

    /** Зачисление игроку голды за место в лиге */
    public void takeLeagueGoldReward() {
        // Nothing happens when the state reports that the gold reward cannot be taken.
        if (state.isCanTakeGoldReward()) {
            // The current recalculation id is stored as the one whose gold reward was collected,
            // before the reward is paid.
            state.setLastLeagueRecalcGoldRewardGet(state.getCurrentLeagueRecalcId());
            if (state.getLeagueGoldReward().getValue() > 0) {
                Manager.getGameManager().addPeople(state.getLeagueGoldReward());
            }
            // The pending gold reward is reset to zero after paying.
            state.setLeagueGoldReward(new People(0.0));
        }
    }

    /** Зачисление игроку алмазов за место в лиге */
    public void takeLeagueCrystalsReward() {

        if (state.isCanTakeCrystalReward()) {
            // The analytics event is recorded before the amount check, so it is sent even for a
            // zero reward.
            Manager.getGameAnalyticsManager().addResourceSinkEvent(
                    false,
                    "Diamonds",
                    state.getLeagueCrystalsReward(),
                    "League",
                    "LeagueReward"
            );
            state.setLastLeagueRecalcCrystalRewardGet(state.getCurrentLeagueRecalcId());
            if (state.getLeagueCrystalsReward() > 0) {
                Manager.getGameManager().addStars(state.getLeagueCrystalsReward());
            }
            state.setLeagueCrystalsReward(0);
        }
    }

    /**
     * Запросить текущую лигу игрока. Возвращает результат запроса в callback
     */
    public void requestPlayerLeague(final Block<Void> callback) {
        // Asks the server for the local player and applies the returned league through
        // changedLeague. It then refreshes the league list for the league now stored; callback
        // succeeds only after both steps.
        Manager.getNetworkManager().requestPlayer(Manager.getGeneralState().getPlayerId(), new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                JSONObject playerObject = null;

                if (data != null) {
                    playerObject = data.optJSONObject("player");
                }

                // A null response, or one without a player object, counts as a failure.
                if (playerObject == null) {
                    if (callback != null) {
                        callback.onFail(new Exception("data is incorrect"));
                    }
                    return;
                }

                // A missing league field reads as 0. changedLeague stores it, and
                // updatePlayersInLeague then does nothing, so callback is never called in that
                // case.
                int tempLeague = playerObject.optInt("league");

                changedLeague(tempLeague);

                updatePlayersInLeague(state.getPlayerLeague(), new Block<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        if (callback != null) {
                            callback.onSuccess(success);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A failed list refresh shows a notification before the error reaches
                        // callback.
                        NotificatorViewController.getInstance().showNotification(
                                ClickerCoreApplication.getContext().getResources().getString(R.string.notification_vote_fail, true)
                        );

                        if (callback != null) {
                            callback.onFail(e);
                        }

                    }
                });
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }
    /** Выполняет необходимые действия в ответ на изменение лиги */
    private void changedLeague(int league) {
        // A stored league of 0 means none was known yet, so the first value is just stored, with
        // no alert and no save.
        if (state.getPlayerLeague() != league && state.getPlayerLeague() != 0) {
            // A smaller league number counts as a rise: going from 3 to 2 pays the league-up stars
            // and publishes a story, while 2 to 3 only shows the alert.
            if (state.getPlayerLeague() > league) {
                Manager.getGameManager().addStars(Manager.getGameDefaults().getLeagueUpReward());
                SocialCore.getSocialCore().publishLeagueFbStory(league);
            }
            Manager.getAlertsManager().showLeagueChangedMicroAlert();

            state.setPlayerLeague(league);
            // State is saved only when a known league actually changed.
            Manager.saveState();
        } else {
            state.setPlayerLeague(league);
        }
    }

    // TITANS TOP

    /** Обновляет информацию о локальном игроке в таблице титанов */
    public void updateLocalPlayerInTitansTop() {
        // Same refresh as for the league list, but for the titans top: the local player's entry is
        // swapped for a fresh snapshot and the list is sorted again, with no position or reward
        // derived.
        List<Friend> tempPlayers = new ArrayList<>();

        for (int i = 0; i < state.titansTopPlayers.size(); i++) {
            Friend friend = state.titansTopPlayers.get(i);
            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                friend = Friend.getFriendLocalPlayer();
            }
            tempPlayers.add(friend);
        }

        // Sorted by total sacrifices, highest first, as the server refresh sorts them.
        Collections.sort(tempPlayers, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                return rhs.getTotalSacrifices() - lhs.getTotalSacrifices();
            }
        });

        if (tempPlayers != null) {
            state.titansTopPlayers = tempPlayers;
        }
    }

    /**
     * Запросить данные о топе титанов с сервера. Возвращает результат в callback
     */
    public void requestTopTitansPlayers(final Block<Void> callback) {

        // On success the list is rebuilt from the response before callback.onSuccess; a failure
        // passes the error through and keeps the old list.
        Manager.getNetworkManager().requestPlayerForTitansTop(new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                updatePlayersInTitansTop(data);

                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * Обновляет информацию о игроках в топе титанов в соответствии с данным {@code data}
     *
     * @param data данных с сервера
     */
    private void updatePlayersInTitansTop(JSONObject data) {

        // Players with an empty nick are left out, and each remaining JSON object becomes a Friend
        // via createFriendWithDictionary. The result replaces state.titansTopPlayers; unlike
        // league players, these are not added to the friend cache.
        List<Friend> players = new ArrayList<>();

        JSONArray playerJSONArray = data.optJSONArray("players");

        for (int i = 0; i < playerJSONArray.length(); i++) {

            JSONObject playerObject = playerJSONArray.optJSONObject(i);
            String nick = playerObject.optString("nick");
            if (nick != null && nick.length() > 0) {
                players.add(Friend.createFriendWithDictionary(playerObject));
            }
        }

        // Highest total sacrifices first: 50, 20 and 35 sort to 50, 35, 20.
        Collections.sort(players, new Comparator<Friend>() {
            @Override
            public int compare(Friend lhs, Friend rhs) {
                return rhs.getTotalSacrifices() - lhs.getTotalSacrifices();
            }
        });

        if (players != null) {
            state.titansTopPlayers = players;
        }
    }

    // INGAME FRIENDS

    /** Обновляет информацию об игровых друзьях локального игрока */
    public void updateIngamePlayers(final String network, final Block<Void> callback) {
        // Gets the users of the given social network, sends their ids to the server and builds the
        // in-game friends list from the players it returns.
        SocialCore.getSocialCore().getAppUser(network, new ObjectCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> users) {
                // The ids keep the order of the users list; an empty list is still passed to the
                // request.
                final List<String> friendIds = new ArrayList<>(users.size());
                for (int i = 0; i < users.size(); i++) {
                    friendIds.add(users.get(i).getId());
                }

                Manager.getNetworkManager().requestPlayersBySocIds(friendIds, network, new Block<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {

                        JSONArray tempPlayers = data.optJSONArray("players");
                        List<Friend> friends = new ArrayList<>();

                        for (int i = 0; i < tempPlayers.length(); i++) {
                            Friend friend = Friend.createFriendWithDictionary(tempPlayers.optJSONObject(i));
                            friends.add(friend);
                        }

                        // The local player is added to the server's players on this path, so the
                        // ranking and the friend to beat include them.
                        friends.add(Friend.getFriendLocalPlayer());

                        // Sorted by people per second, highest first; equal values compare as 0.
                        Collections.sort(friends, new Comparator<Friend>() {
                            @Override
                            public int compare(Friend lhs, Friend rhs) {
                                return (lhs.getCity().getPeoplePerSecond().getValue() == rhs.getCity().getPeoplePerSecond().getValue())? 0 : (lhs.getCity().getPeoplePerSecond().getValue() > rhs.getCity().getPeoplePerSecond().getValue()) ? -1 : 1;
                            }
                        });

                        state.setIngameBordelloFriends(friends);
                        // A copy of the list goes to the cache, so each friend is stored by game
                        // id.
                        storeFriendsArray(new ArrayList<>(friends));

                        // The friend to beat is derived only after the new list is stored, since
                        // it reads state.ingameBordelloFriends.
                        updateFriendToBeat();

                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        if (callback != null) {
                            callback.onFail(e);
                        }
                    }
                });

                // Runs right after the request is sent, without waiting for its answer. It uses
                // the number of network users rather than the number of players the server
                // returns.
                bordelloCustomLevelup(friendIds.size());
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    /**
     * For each bordello building, levelDiff is the friend count minus one less than the current
     * level: 5 friends and level 3 give 5 - 2 = 3, which is passed to customLevelUpWithLevel.
     */
    private void bordelloCustomLevelup(int friendsCount) {
        for (Building building : Manager.getGameState().getBuildings()) {
            if (building.getKind() == Building.ENUM_BUILDING_KIND_BORDELLO) {
                int levelDiff = friendsCount - (building.getLevel()-1);
                building.customLevelUpWithLevel(levelDiff);
            }
        }
    }
    /** Обновляет данные о следующем по уровню игроре среди друзей */
    private void updateFriendToBeat () {
        // The list is first refreshed with the local player's current numbers and sorted again, so
        // the neighbour found below reflects the latest values.
        updateLocalPlayerIngameBordelloFriends ();
        for (int i = 0; i < state.ingameBordelloFriends.size(); i++) {
            Friend friend = state.ingameBordelloFriends.get(i);
            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                // The target is the player just above in the sorted list: the local player at
                // index 2 gives the player at index 1. In first place there is nobody to beat, and
                // the field is cleared.
                if (i > 0) {
                    state.setBordelloFriendToBeat(state.ingameBordelloFriends.get(i-1));
                } else {
                    state.setBordelloFriendToBeat(null);
                }

                Common.sendIntent("ui_friend_to_beat_updated");

                return;
            }
        }
        // If the local player is not in the list, the target is also cleared; the UI intent is
        // sent on every path.
        state.setBordelloFriendToBeat(null);

        Common.sendIntent("ui_friend_to_beat_updated");
    }

    /** Обновляет информацию о локальном игроке из списка игровых друзей */
    public void updateLocalPlayerIngameBordelloFriends() {
        // Nothing changes when no in-game friends list has been stored yet. Otherwise the local
        // player's entry is replaced by a fresh snapshot and the list is sorted again by people
        // per second, highest first.
        List<Friend> tempPlayers = new ArrayList<>();

        if (state.ingameBordelloFriends != null) {
            for (int i = 0; i < state.ingameBordelloFriends.size(); i++) {
                Friend friend = state.ingameBordelloFriends.get(i);
                if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                    friend = Friend.getFriendLocalPlayer();
                }
                tempPlayers.add(friend);
            }

            Collections.sort(tempPlayers, new Comparator<Friend>() {
                @Override
                public int compare(Friend lhs, Friend rhs) {
                    return (lhs.getCity().getPeoplePerSecond().getValue() == rhs.getCity().getPeoplePerSecond().getValue())? 0 : (lhs.getCity().getPeoplePerSecond().getValue() > rhs.getCity().getPeoplePerSecond().getValue()) ? -1 : 1;
                }
            });

            state.setIngameBordelloFriends(tempPlayers);
        }
    }

}
