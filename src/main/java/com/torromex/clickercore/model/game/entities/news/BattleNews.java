/*
 * Battle-result news, parsed from the base news fields plus a nested "data" object holding the
 * outcome, the enemy identity, both armies and the cups. Army rates are derived from the unit
 * counts through BattleManager rather than read. toDictionary writes the same keys back, so a
 * saved item reloads with the same values.
 */
package com.torromex.clickercore.model.game.entities.news;

import com.torromex.clickercore.model.battle.BattleManager;
import com.torromex.clickercore.model.social.Friend;

import org.json.JSONException;
import org.json.JSONObject;

public class BattleNews extends News {
    public boolean isWin() {
        return win;
    }

    private boolean win;

    public Friend getEnemyFriend() {
        return enemyFriend;
    }

    private Friend enemyFriend;

    public int getPlayerUnitsCount() {
        return playerUnitsCount;
    }

    private int playerUnitsCount;

    public int getEnemyUnitsCount() {
        return enemyUnitsCount;
    }

    private int enemyUnitsCount;

    public int getPlayerArmyRate() {
        return playerArmyRate;
    }

    private int playerArmyRate;

    public int getEnemyArmyRate() {
        return enemyArmyRate;
    }

    private int enemyArmyRate;

    public int getCupsResult() {
        return cupsResult;
    }

    private int cupsResult;

    public BattleNews(JSONObject dict) throws NullPointerException{
        super(dict);

        // A missing "data" object makes this null, and the next line then throws the
        // NullPointerException the constructor declares.
        JSONObject dataDict = dict.optJSONObject("data");

        // "won" is accepted either as a nonzero number or as boolean true; either form sets win.
        this.win = dataDict.optInt("won", 0) != 0;
        this.win = dataDict.optBoolean("won", false) || this.win;
        this.enemyFriend = new Friend(
                dataDict.optString("enemy_id"),
                dataDict.optJSONObject("enemy_soc_data"),
                dataDict.optString("enemy_nick"));

        JSONObject playerUnitsDict = dataDict.optJSONObject("user_army");
        JSONObject enemyUnitsDict = dataDict.optJSONObject("enemy_army");

        if (playerUnitsDict != null) {
            // The value stored under "armyRate" is kept as a unit count; the actual rates are
            // computed from it below.
            this.playerUnitsCount = playerUnitsDict.optInt("armyRate");
        }
        if (enemyUnitsDict != null) {
            this.enemyUnitsCount = enemyUnitsDict.optInt("armyRate");
        }

        this.playerArmyRate = BattleManager.getArmyRateForUnitsCount(this.playerUnitsCount);
        this.enemyArmyRate = BattleManager.getArmyRateForUnitsCount(this.enemyUnitsCount);

        // A stored cups value takes precedence. Only older data without "cups" is recomputed from
        // the outcome and unit counts, and toDictionary always writes "cups".
        if (dataDict.has("cups")) {
            this.cupsResult = dataDict.optInt("cups");
        } else {
            this.cupsResult = BattleManager.calcCupsForWin(win, playerUnitsCount, enemyUnitsCount);
        }
    }

    @Override
    public JSONObject toDictionary() {
        JSONObject mainDict = super.toDictionary();
        JSONObject dataDict = new JSONObject();
        try {
            // Written as 1 or 0 so the constructor's optInt path reads it back.
            dataDict.put("won", this.win ? 1 : 0);
            dataDict.put("cups", this.cupsResult);

            if (this.enemyFriend != null) {
                if (enemyFriend.getGameId() != null)
                    dataDict.put("enemy_id", enemyFriend.getGameId());

                if (enemyFriend.getNick() != null)
                    dataDict.put("enemy_nick", enemyFriend.getNick());
            }

            // Always written, as an empty object when there is no enemy friend, so the Friend
            // constructor receives an object on reload.
            JSONObject socDataDict = new JSONObject();

            if (enemyFriend != null) {
                if (enemyFriend.getSocialId() != null)
                    socDataDict.put("soc_id", enemyFriend.getSocialId());

                String socStrType = enemyFriend.getStringType();

                if (socStrType != null)
                    socDataDict.put("soc_type", socStrType);
            }

            dataDict.put("enemy_soc_data", socDataDict);

            JSONObject userArmyDict = new JSONObject();
            userArmyDict.put("armyRate", this.playerUnitsCount);

            dataDict.put("user_army", userArmyDict);

            JSONObject enemyArmyDict = new JSONObject();
            enemyArmyDict.put("armyRate", this.enemyUnitsCount);

            dataDict.put("enemy_army", enemyArmyDict);

            mainDict.put("data", dataDict);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mainDict;
    }
}
