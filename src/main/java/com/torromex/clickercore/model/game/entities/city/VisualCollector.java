package com.torromex.clickercore.model.game.entities.city;

import org.json.JSONObject;

/**
 * Picture of a collector on the street, keyed by the collector's identifier.
 */
public class VisualCollector {
    public int identifier;
    public String name;

    /**
     * Returns null when the entry has no collector id.
     */
    public static VisualCollector entityFromDictionary(JSONObject dictionary) {
        if (!dictionary.has("collector_id")) {
            return null;
        }

        VisualCollector visualCollector = new VisualCollector();
        visualCollector.identifier = dictionary.optInt("collector_id");
        visualCollector.name = dictionary.optString("name");

        return visualCollector;
    }
}
