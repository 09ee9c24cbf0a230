package com.torromex.clickercore.model.social;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.City;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Another player as the game sees one: a league or titans top entry, an in-game friend or a
 * battle enemy. It may also stand for the local player, the training enemy or a bot. The city is
 * null until the player's data is loaded.
 */
public class Friend {

    /**
     * Game id of the training enemy, which is never asked from the server.
     */
    public static final String TRAINING_ENEMY_ID = "-1";

    private String gameId;
    private String nick;
    private String socialId;
    /**
     * "vk" or "fb".
     */
    private String stringType;
    private int score;
    private int totalSacrifices;
    private int amuletsOverall;
    /**
     * End of the player's shield, in ms since the epoch.
     */
    private long shieldTime;
    private City city;

    public Friend(String gameId) {
        this.gameId = gameId;
    }

    /**
     * socData holds "soc_id" and "soc_type" and may be null; empty values count as none.
     */
    public Friend(String gameId, JSONObject socData, String nick) {
        this.gameId = gameId;
        this.nick = nick;
        if (socData != null) {
            this.socialId = emptyToNull(socData.optString("soc_id"));
            this.stringType = emptyToNull(socData.optString("soc_type"));
        }
    }

    /**
     * Builds a player from the server's player object: "player_id", "nick", "score",
     * "sacrifices", "amulets_overall", "time_shield" (seconds), and "data", the city the player
     * uploaded with its army and its current network ("cur_soc_id", "cur_soc_type"). Until the
     * player has uploaded a city (data with "buildings") the city stays null. A null object gives
     * null.
     */
    public static Friend createFriendWithDictionary(JSONObject dict) {
        if (dict == null) { return null; }
        JSONObject data = dict.optJSONObject("data");

        Friend friend = new Friend(dict.optString("player_id"));
        friend.nick = dict.optString("nick");
        friend.score = dict.optInt("score");
        friend.totalSacrifices = dict.optInt("sacrifices");
        friend.amuletsOverall = dict.optInt("amulets_overall");
        friend.shieldTime = (long) (dict.optDouble("time_shield", 0) * 1000);
        if (data != null && data.has("buildings")) {
            friend.socialId = emptyToNull(data.optString("cur_soc_id"));
            friend.stringType = emptyToNull(data.optString("cur_soc_type"));
            friend.city = City.newFromDictionary(dict);
        }
        return friend;
    }

    /**
     * Null only for a null list.
     */
    public static ArrayList<Friend> friendsArrayFromDictionary(ArrayList<JSONObject> dicts) {
        if (dicts == null) { return null; }
        ArrayList<Friend> friends = new ArrayList<>(dicts.size());
        for (JSONObject dict : dicts) {
            Friend friend = createFriendWithDictionary(dict);
            if (friend != null) {
                friends.add(friend);
            }
        }
        return friends;
    }

    /**
     * Loads the player again from the server (/player/get), with its city. A player the server
     * does not send, or sends without data, is a failure.
     */
    public static void friendUpdate(final Friend friend, final Block<Friend> callback) {
        Manager.getNetworkManager().requestPlayer(friend.getGameId(), new Block<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                Friend updated = data == null ? null : createFriendWithDictionary(data.optJSONObject("player"));
                if (updated == null || updated.getCity() == null) {
                    callback.onFail(new Exception("data is incorrect"));
                } else {
                    callback.onSuccess(updated);
                }
            }

            @Override
            public void onFail(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * The local player, read afresh from the current states. Its city follows the game state.
     */
    public static Friend getFriendLocalPlayer() {
        Friend friend = new Friend(Manager.getGeneralState().getPlayerId());
        friend.nick = Manager.getGeneralState().getCurrentNick();
        friend.socialId = Manager.getGeneralState().getCurrentNetworkId();
        friend.stringType = Manager.getGeneralState().getCurrentNetwork();
        friend.score = Manager.getGameState().getScore();
        friend.totalSacrifices = Manager.getSacrificeState().getTotalSacrifices();
        friend.amuletsOverall = Manager.getSacrificeState().getAmuletsOverall();
        friend.shieldTime = new Date().getTime() + Manager.getGameState().getTimeToRevokeShield();
        friend.city = Manager.getGameState().getLocalCity();
        return friend;
    }

    /**
     * The first enemy of a new player, with game id "-1", so no battle with it is asked from the
     * server.
     */
    public static Friend getFirstEnemyTrainingFriend() {
        Friend friend = new Friend(TRAINING_ENEMY_ID);
        friend.nick = ClickerCoreApplication.getContext().getString(R.string.friend_training_enemy_nick);
        friend.city = City.getFirstEnemyTrainingCity();
        return friend;
    }

    /**
     * A made-up enemy for when the server has none. Its game id is null, so the battle is not
     * posted.
     */
    public static Friend createBotFriend() {
        Friend friend = new Friend(null);
        friend.nick = ClickerCoreApplication.getContext().getString(R.string.friend_bot_nick);
        friend.city = City.createBotCity();
        return friend;
    }

    private static String emptyToNull(String value) {
        return value == null || value.length() == 0 ? null : value;
    }

    public String getGameId() {
        return gameId;
    }

    public String getNick() {
        return nick;
    }

    public String getSocialId() {
        return socialId;
    }

    public String getStringType() {
        return stringType;
    }

    public int getScore() {
        return score;
    }

    public int getTotalSacrifices() {
        return totalSacrifices;
    }

    public int getAmuletsOverall() {
        return amuletsOverall;
    }

    public City getCity() {
        return city;
    }

    public boolean isUnderProtection() {
        return shieldTime > new Date().getTime();
    }
}
