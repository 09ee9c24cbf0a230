/*
 * Stores the meta values under the CDR_ keys of one JSON object. initWithCoder builds a state from
 * that object and encodeWithCoder writes it. backupState and restoreStateFromBackup round-trip the
 * same form through a map. The player lists and bordelloFriendToBeat are never encoded. League
 * rewards are gated per recalculation: the two isCanTake methods compare the id of the recalc
 * whose reward was last taken with the current one, and they also require a positive reward.
 */
package com.torromex.clickercore.model.game;

import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.entities.news.BattleNews;
import com.torromex.clickercore.model.game.entities.news.LeagueNews;
import com.torromex.clickercore.model.game.entities.news.News;
import com.torromex.clickercore.model.game.entities.news.SimpleTextNews;
import com.torromex.clickercore.model.social.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server-driven meta data: news, league and rewards, and the player lists. The lists of players
 * live only in memory; the rest is saved and survives a progress reset, so news already taken
 * are not asked for again.
 */
public class MetaState {

    /**
     * These are the keys of the saved JSON. A missing key loads as 0, so renaming a key resets
     * that value in saves already written.
     */
    private static final String CDR_NEWS_ID = "news_id";
    private static final String CDR_NEWS = "news";
    private static final String CDR_UNREAD_NEWS_COUNT = "unread_news_count";
    private static final String CDR_PLAYER_LEAGUE = "player_league";
    private static final String CDR_PLAYER_POSITION = "player_position";
    private static final String CDR_LEAGUE_CRYSTALS_REWARD = "league_crystals_reward";
    private static final String CDR_LEAGUE_GOLD_REWARD = "league_gold_reward";
    private static final String CDR_CURRENT_LEAGUE_RECALC_ID = "current_league_recalc_id";
    private static final String CDR_LAST_RECALC_GOLD_REWARD_GET = "last_recalc_gold_reward_get";
    private static final String CDR_LAST_RECALC_CRYSTAL_REWARD_GET = "last_recalc_crystal_reward_get";
    private static final String CDR_TITANS_TOP_PLACE = "titans_top_place";

    /**
     * Written by MetaManager directly. The cache and the in-game friends may be null.
     */
    public List<Friend> playersInLeague = new ArrayList<>();
    /**
     * Nothing in this class creates the cache, so it is null until assigned.
     */
    public Map<String, Friend> friendsCache;
    public List<Friend> titansTopPlayers = new ArrayList<>();
    public List<Friend> ingameBordelloFriends;

    /**
     * Kept in memory only; encodeWithCoder does not write it.
     */
    private Friend bordelloFriendToBeat;

    /**
     * Id of the newest news taken; sent so the server returns only newer ones.
     */
    private int newsId;
    /**
     * Newest first.
     */
    private List<News> allNews = new ArrayList<>();
    /**
     * Saved and restored as given; nothing here counts it from allNews.
     */
    private int unreadNewsCount;
    /**
     * 1 is the best league, 0 means none.
     */
    private int playerLeague;
    private int playerPosition;
    private int leagueCrystalsReward;
    /**
     * Starts at 0, so a fresh state has no gold reward to take.
     */
    private People leagueGoldReward = new People(0.0);
    /**
     * The recalc ids all start at 0 and so are equal. Nothing can be taken until
     * currentLeagueRecalcId differs from the last taken id and a reward is set.
     */
    private int currentLeagueRecalcId;
    private int lastLeagueRecalcGoldRewardGet;
    private int lastLeagueRecalcCrystalRewardGet;
    private int titansTopPlace;

    /**
     * Returns null for a null coder; Manager then creates a fresh state.
     */
    public static MetaState initWithCoder(JSONObject coder) {
        if (coder == null) { return null; }
        MetaState state = new MetaState();
        // optInt gives 0 for a missing key, so an older save loads those values as 0; for the
        // league, 0 means none.
        state.newsId = coder.optInt(CDR_NEWS_ID);
        // A missing array parses as an empty list, and the saved order, newest first, is kept.
        state.allNews = newsFromArray(coder.optJSONArray(CDR_NEWS));
        state.unreadNewsCount = coder.optInt(CDR_UNREAD_NEWS_COUNT);
        state.playerLeague = coder.optInt(CDR_PLAYER_LEAGUE);
        state.playerPosition = coder.optInt(CDR_PLAYER_POSITION);
        state.leagueCrystalsReward = coder.optInt(CDR_LEAGUE_CRYSTALS_REWARD);
        // The gold reward is saved as the People's double value, and it is 0.0 when absent.
        state.leagueGoldReward = new People(coder.optDouble(CDR_LEAGUE_GOLD_REWARD, 0.0));
        state.currentLeagueRecalcId = coder.optInt(CDR_CURRENT_LEAGUE_RECALC_ID);
        state.lastLeagueRecalcGoldRewardGet = coder.optInt(CDR_LAST_RECALC_GOLD_REWARD_GET);
        state.lastLeagueRecalcCrystalRewardGet = coder.optInt(CDR_LAST_RECALC_CRYSTAL_REWARD_GET);
        state.titansTopPlace = coder.optInt(CDR_TITANS_TOP_PLACE);
        return state;
    }

    /**
     * Each entry is rebuilt by its kind, as MetaManager does for news from the server. Entries that
     * fail to parse are dropped.
     */
    private static List<News> newsFromArray(JSONArray array) {
        List<News> result = new ArrayList<>();
        // The null check sits in the loop condition, so a null array simply gives no entries.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject newsDic = array.optJSONObject(i);
            // A non-object entry comes back null from optJSONObject, so its optInt throws
            // NullPointerException, as a news constructor may on a bad entry. The catch drops that
            // entry and moves on to the next.
            try {
                // A kind matching no case is skipped without error.
                switch (newsDic.optInt("kind")) {
                    case News.NEWS_KIND_LEAGUE:
                        result.add(new LeagueNews(newsDic));
                        break;
                    case News.NEWS_KIND_BATTLE:
                    // Online and offline battles share BattleNews.
                    case News.NEWS_KIND_OFFLINE_BATTLE:
                        result.add(new BattleNews(newsDic));
                        break;
                    case News.NEWS_KIND_SIMPLE_TEXT:
                        result.add(new SimpleTextNews(newsDic));
                        break;
                }
            } catch (NullPointerException n) {}
        }
        return result;
    }

    public void encodeWithCoder(JSONObject coder) {
        // If a put throws, for example because the gold reward is NaN or infinite, the keys after
        // it are not written and the error is only printed.
        try {
            coder.put(CDR_NEWS_ID, newsId);
            JSONArray newsArray = new JSONArray();
            for (News news : allNews) {
                // newsFromArray reads these back by their "kind" value, so an entry without a
                // known kind does not survive a load.
                newsArray.put(news.toDictionary());
            }
            coder.put(CDR_NEWS, newsArray);
            coder.put(CDR_UNREAD_NEWS_COUNT, unreadNewsCount);
            coder.put(CDR_PLAYER_LEAGUE, playerLeague);
            coder.put(CDR_PLAYER_POSITION, playerPosition);
            coder.put(CDR_LEAGUE_CRYSTALS_REWARD, leagueCrystalsReward);
            coder.put(CDR_LEAGUE_GOLD_REWARD, leagueGoldReward.getValue());
            coder.put(CDR_CURRENT_LEAGUE_RECALC_ID, currentLeagueRecalcId);
            coder.put(CDR_LAST_RECALC_GOLD_REWARD_GET, lastLeagueRecalcGoldRewardGet);
            coder.put(CDR_LAST_RECALC_CRYSTAL_REWARD_GET, lastLeagueRecalcCrystalRewardGet);
            coder.put(CDR_TITANS_TOP_PLACE, titansTopPlace);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every saved value is kept, in the coder's own form.
     */
    public Map<String, Object> backupState() {
        // The whole encoded state goes under the "news" key alone, which restoreStateFromBackup
        // reads back.
        Map<String, Object> backup = new HashMap<>();
        JSONObject coder = new JSONObject();
        encodeWithCoder(coder);
        backup.put(CDR_NEWS, coder);
        return backup;
    }

    public void restoreStateFromBackup(Map<String, Object> backup) {
        // Decodes the backup into a scratch state and copies the saved fields over; the player
        // lists, the friend cache and the friend to beat are left as they are.
        MetaState saved = initWithCoder((JSONObject) backup.get(CDR_NEWS));
        newsId = saved.newsId;
        // The news list is replaced by the decoded one, not merged with it.
        allNews = saved.allNews;
        unreadNewsCount = saved.unreadNewsCount;
        playerLeague = saved.playerLeague;
        playerPosition = saved.playerPosition;
        leagueCrystalsReward = saved.leagueCrystalsReward;
        leagueGoldReward = saved.leagueGoldReward;
        currentLeagueRecalcId = saved.currentLeagueRecalcId;
        lastLeagueRecalcGoldRewardGet = saved.lastLeagueRecalcGoldRewardGet;
        lastLeagueRecalcCrystalRewardGet = saved.lastLeagueRecalcCrystalRewardGet;
        titansTopPlace = saved.titansTopPlace;
    }

    public int getNewsId() {
        return newsId;
    }

    /**
     * The setters are package-private, so only classes in this package can change these values.
     */
    void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    /**
     * Returns the live list, so changes made through it change what is saved.
     */
    public List<News> getAllNews() {
        return allNews;
    }

    void setAllNews(List<News> allNews) {
        this.allNews = allNews;
    }

    public int getUnreadNewsCount() {
        return unreadNewsCount;
    }

    void setUnreadNewsCount(int unreadNewsCount) {
        this.unreadNewsCount = unreadNewsCount;
    }

    public int getPlayerLeague() {
        return playerLeague;
    }

    void setPlayerLeague(int playerLeague) {
        this.playerLeague = playerLeague;
    }

    public int getPlayerPosition() {
        return playerPosition;
    }

    void setPlayerPosition(int playerPosition) {
        this.playerPosition = playerPosition;
    }

    public int getLeagueCrystalsReward() {
        return leagueCrystalsReward;
    }

    void setLeagueCrystalsReward(int leagueCrystalsReward) {
        this.leagueCrystalsReward = leagueCrystalsReward;
    }

    public People getLeagueGoldReward() {
        return leagueGoldReward;
    }

    void setLeagueGoldReward(People leagueGoldReward) {
        this.leagueGoldReward = leagueGoldReward;
    }

    public int getCurrentLeagueRecalcId() {
        return currentLeagueRecalcId;
    }

    void setCurrentLeagueRecalcId(int currentLeagueRecalcId) {
        this.currentLeagueRecalcId = currentLeagueRecalcId;
    }

    public int getLastLeagueRecalcGoldRewardGet() {
        return lastLeagueRecalcGoldRewardGet;
    }

    void setLastLeagueRecalcGoldRewardGet(int lastLeagueRecalcGoldRewardGet) {
        this.lastLeagueRecalcGoldRewardGet = lastLeagueRecalcGoldRewardGet;
    }

    void setLastLeagueRecalcCrystalRewardGet(int lastLeagueRecalcCrystalRewardGet) {
        this.lastLeagueRecalcCrystalRewardGet = lastLeagueRecalcCrystalRewardGet;
    }

    /**
     * A reward can be taken once per league recalculation, and only when there is one.
     */
    public boolean isCanTakeGoldReward() {
        // A current recalc of 5, a last taken id of 4 and a reward of 100 give true. Once the last
        // taken id is set to 5, it gives false until the current id changes. A reward of 0 gives
        // false whatever the ids.
        return lastLeagueRecalcGoldRewardGet != currentLeagueRecalcId && leagueGoldReward.getValue() > 0;
    }

    public boolean isCanTakeCrystalReward() {
        // The same rule applies to crystals, with their own last taken id.
        return lastLeagueRecalcCrystalRewardGet != currentLeagueRecalcId && leagueCrystalsReward > 0;
    }

    void setIngameBordelloFriends(List<Friend> ingameBordelloFriends) {
        this.ingameBordelloFriends = ingameBordelloFriends;
    }

    /**
     * The in-game friend ranked just above the local player; null when the player leads.
     */
    public Friend getBordelloFriendToBeat() {
        return bordelloFriendToBeat;
    }

    void setBordelloFriendToBeat(Friend bordelloFriendToBeat) {
        this.bordelloFriendToBeat = bordelloFriendToBeat;
    }

    public int getTitansTopPlace() {
        return titansTopPlace;
    }

    void setTitansTopPlace(int titansTopPlace) {
        this.titansTopPlace = titansTopPlace;
    }
}
