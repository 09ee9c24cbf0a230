/*
 * Contract the app uses for the player-profile manager: state access, profile and social network
 * updates, player creation and server sync, the clock check, keep-alive, and rating, banner and
 * friends hooks. Asynchronous results come back through Block callbacks, as onSuccess or onFail.
 */
package com.torromex.clickercore.model.general;

import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.game.entities.city.Building;

import org.json.JSONObject;

public interface IGeneralManager {
    IGeneralState getState();
    void updateBordelloVKId(String id);
    void updateBordelloFBId(String id);
    void changeNick(String text);
    void updatePushToken(String pushToken);
    void createPlayer(final Block<Void> callback);
    void saveToServer();
    void saveStatistics();
    void requestCheaterCheck(Block<Boolean> callback);
    void checkCheater(JSONObject context, String inKey, Block<Boolean> callback);
    void checkAppRevision(Block<Void> callback);
    void showBanner();
    void allowFriends();
    void changeCurrentSocNetwork(final String network, final Block<Void> callback);
    void setLastOpenedBuildingAtShop(Building building);
    void keepAlive(final Block<Void> callback);
    void remindLaterForRate();
    void appRated();
    void stopRatingTimer();
    void startRatingTimer();
    void resetPlayer();
    void disableFbPosting();
}
