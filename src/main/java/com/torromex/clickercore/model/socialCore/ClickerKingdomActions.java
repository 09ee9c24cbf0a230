package com.torromex.clickercore.model.socialCore;

/**
 * The kinds of Facebook story the game publishes.
 */
public enum ClickerKingdomActions {
    Building,
    Achievement,
    NewLeague,
    Battle,
    NewTitle
}
