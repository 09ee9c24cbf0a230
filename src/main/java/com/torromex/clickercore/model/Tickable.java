/*
 * Something advanced step by step through tick, given a float interval.
 */
package com.torromex.clickercore.model;

public interface Tickable {
    void tick(float intervalTime);
}
