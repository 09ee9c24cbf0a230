/*
 * Reads one daily reward from a config JSON object into a read-only holder: its id, the coin
 * reward as People and the crystal count.
 */
package com.torromex.clickercore.model.game.entities;

import com.torromex.clickercore.model.People;

import org.json.JSONObject;

/**
 * One day of the daily reward cycle (ids 1 to 5).
 */
public class DailyReward {
    private int identifier;
    private People coinsReward;
    private int crystalsReward;

    public static DailyReward entityFromDictionary(JSONObject dictionary) {
        DailyReward dailyReward = new DailyReward();

        dailyReward.identifier = dictionary.optInt("reward_id");
        // A missing "coins" key gives a People of 0, and a missing "reward_id" or "crystals" gives
        // 0 through optInt.
        dailyReward.coinsReward = new People(dictionary.optDouble("coins", 0));
        dailyReward.crystalsReward = dictionary.optInt("crystals");

        return dailyReward;
    }

    public int getIdentifier() {
        return identifier;
    }

    public People getCoinsReward() {
        return coinsReward;
    }

    public int getCrystalsReward() {
        return crystalsReward;
    }
}
