package com.torromex.clickercore.model.general;

/**
 * Read-only view of the player's identity and account data.
 */
public interface IGeneralState {
    String getPlayerId();
    String getCurrentNick();
    String getPushToken();
    String getCurrentNetwork();
    String getCurrentNetworkId();
    String getBordelloVkId();
    String getBordelloFbId();
    long getTimeDiffUsual();
    boolean isDBJ();
}
