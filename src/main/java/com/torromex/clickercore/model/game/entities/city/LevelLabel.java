package com.torromex.clickercore.model.game.entities.city;

import org.json.JSONObject;

/**
 * Label of a building level on the street, keyed by the level it starts at.
 */
public class LevelLabel {
    public int identifier;
    public String name;

    /**
     * Returns null when the entry has no level.
     */
    public static LevelLabel entityFromDictionary(JSONObject dictionary) {
        if (!dictionary.has("level")) {
            return null;
        }

        LevelLabel levelLabel = new LevelLabel();
        levelLabel.identifier = dictionary.optInt("level");
        levelLabel.name = dictionary.optString("name");

        return levelLabel;
    }
}
