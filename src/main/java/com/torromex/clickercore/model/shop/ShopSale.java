/*
 * Turns one sale entry from JSON config into a record of which item is on sale and from when to
 * when, with the times converted to ms.
 */
package com.torromex.clickercore.model.shop;

import org.json.JSONObject;

/**
 * A sale of a market item between two dates (epoch ms).
 */
public class ShopSale {
    private int identifier;
    private int itemId;
    private long startTime;
    private long endTime;

    /**
     * Missing keys read as 0 through optInt and optLong, so an absent "end" gives an end time of
     * 0; "start": 90 becomes 90000.
     */
    public static ShopSale entityFromDictionary(JSONObject dictionary) {
        ShopSale shopSale = new ShopSale();

        shopSale.identifier = dictionary.optInt("sale_id");
        shopSale.itemId = dictionary.optInt("item_id");
        // Config gives epoch seconds.
        shopSale.startTime = dictionary.optLong("start") * 1000;
        shopSale.endTime = dictionary.optLong("end") * 1000;

        return shopSale;
    }

    public int getIdentifier() {
        return identifier;
    }

    public int getItemId() {
        return itemId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
