package com.torromex.clickercore.model.game.entities.news;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * News of kind 1: the player's league was recalculated. "data" holds the new "league".
 */
public class LeagueNews extends News {
    public int getLeague() {
        return league;
    }

    private int league;

    /**
     * dict must hold a "data" object, or NullPointerException is thrown, as in BattleNews.
     */
    public LeagueNews(JSONObject dict) throws NullPointerException {
        super(dict);

        this.league = dict.optJSONObject("data").optInt("league");
    }

    @Override
    public JSONObject toDictionary() {
        JSONObject mainDict = super.toDictionary();
        try {
            mainDict.put("data", new JSONObject().put("league", this.league));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainDict;
    }
}
