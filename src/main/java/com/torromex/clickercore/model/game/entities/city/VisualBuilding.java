package com.torromex.clickercore.model.game.entities.city;

import org.json.JSONObject;

/**
 * A place on the street. Its visual name names the drawable, and the building with the same
 * visual name stands there; a name no building has is scenery.
 */
public class VisualBuilding {
    private int identifier;
    private String visualName;

    public static VisualBuilding entityFromDictionary(JSONObject dictionary) {
        VisualBuilding visualBuilding = new VisualBuilding();

        visualBuilding.identifier = dictionary.optInt("visual_id");
        visualBuilding.visualName = dictionary.optString("name");

        return visualBuilding;
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getVisualName() {
        return visualName;
    }
}
