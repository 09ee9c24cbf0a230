package com.torromex.clickercore.model.shop;

import org.json.JSONObject;

/**
 * A market item: a number of stars sold under a store product id. The product id
 * "shop.item.mopub" stands for watching a video instead of a purchase.
 */
public class ShopItem {
    private int identifier;
    private String iapName;
    private int stars;

    public static ShopItem entityFromDictionary(JSONObject dictionary) {
        ShopItem shopItem = new ShopItem();

        shopItem.identifier = dictionary.optInt("item_id");
        shopItem.iapName = dictionary.optString("iap_name");
        shopItem.stars = dictionary.optInt("stars");

        return shopItem;
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getIapName() {
        return iapName;
    }

    public int getStars() {
        return stars;
    }
}
