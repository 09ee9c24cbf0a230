package com.torromex.clickercore.model.core;

import org.json.JSONObject;

/**
 * A catalogue entity: a prototype is read from the defaults file by entityFromDictionary and
 * found again by its identifier.
 */
public interface FastEntityInterface<T> {
    T entityFromDictionary(JSONObject dictionary);

    int getIdentifier();

    void setIdentifier(int identifier);

    boolean isPrototype();
}
