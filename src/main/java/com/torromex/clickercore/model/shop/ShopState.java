package com.torromex.clickercore.model.shop;

import org.json.JSONObject;

/**
 * The shop's saved section. The shop keeps nothing between runs yet, so the section is empty.
 */
public class ShopState {

    /**
     * Never returns null, since Manager hands the result straight to ShopManager and saves it.
     */
    public static ShopState initWithCoder(JSONObject coder) {
        return new ShopState();
    }

    public void encodeWithCoder(JSONObject coder) {
    }
}
