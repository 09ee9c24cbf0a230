/*
 * Acts as the program's single static registry of game managers and their state objects, creates
 * them lazily or rebuilds them from a saved JSON file, and schedules local notification alarms
 * when the game pauses. init() prepares the defaults, network and alert managers and then calls
 * restoreState(), which decodes each section of the private "state" file, optionally overlays
 * backup maps, and sets the stateRestored flag. saveState() and the throttled saveStateIfNeeded()
 * write every state back under the same keys, but only after a restore has finished.
 * resetGameProgress() backs up selected states, clears fields, deletes the file and restores
 * again. pauseGame() reschedules alarms, and resumeGame() runs processAppStart(), which restarts
 * the game or validates it against server data. Methods such as gotAchievement(), addPeople() and
 * saveState() read the fields directly, so they need init() to have run first.
 */
package com.torromex.clickercore.model;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.core.MainLoaderActivity;
import com.torromex.clickercore.controller.receivers.AlarmReceiver;
import com.torromex.clickercore.helpers.SecureHelper;
import com.torromex.clickercore.model.alerts.AlertsManager;
import com.torromex.clickercore.model.battle.BattleManager;
import com.torromex.clickercore.model.battle.BattleState;
import com.torromex.clickercore.model.core.EntityManager;
import com.torromex.clickercore.model.core.GameDefaults;
import com.torromex.clickercore.model.core.network.NetworkManager;
import com.torromex.clickercore.model.game.GameManager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.MetaManager;
import com.torromex.clickercore.model.game.MetaState;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.achievement.Achievements;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.clickercore.model.game.help.HelpManager;
import com.torromex.clickercore.model.game.help.HelpState;
import com.torromex.clickercore.model.game.sacrifice.SacrificeManager;
import com.torromex.clickercore.model.game.sacrifice.SacrificeState;
import com.torromex.clickercore.model.gameAnalytics.GameAnalyticsManager;
import com.torromex.clickercore.model.gameAnalytics.GameAnalyticsState;
import com.torromex.clickercore.model.general.GeneralManager;
import com.torromex.clickercore.model.general.GeneralState;
import com.torromex.clickercore.model.interstital.InterstitalManager;
import com.torromex.clickercore.model.interstital.MopubState;
import com.torromex.clickercore.model.shop.ShopManager;
import com.torromex.clickercore.model.shop.ShopState;
import com.torromex.clickercore.model.socialCore.SocialCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every caller shares one set of managers and states. Each field
 * stays null until its getter or restoreState() fills it.
 */
public class Manager {

    private static EntityManager entityManager;

    private static ShopManager shopManager;
    private static ShopState shopState;

    private static GameState gameState;

    private static GeneralManager generalManager;
    private static GeneralState generalState;

    private static BattleManager battleManager;
    private static BattleState battleState;

    private static AlertsManager alertsManager;

    private static GameManager gameManager;

    private static GameDefaults gameDefaults;

    private static MetaManager metaManager;
    private static MetaState metaState;

    private static SacrificeManager sacrificeManager;
    private static SacrificeState sacrificeState;

    private static HelpManager helpManager;
    private static HelpState helpState;

    private static GameAnalyticsState gameAnalyticsState;
    private static GameAnalyticsManager gameAnalyticsManager;

    private static MopubState mopubState;
    private static InterstitalManager interstitalManager;

    private static NetworkManager networkManager;

    /**
     * Stays false until restoreState() completes, and resetGameProgress() clears it before nulling
     * fields. This keeps saveState() from encoding objects that are absent or half rebuilt.
     */
    private static boolean stateRestored = false;

    private static final String LOG_TAG = Manager.class.getSimpleName();

    /**
     * 1000 × 60 × 4 = 240000 ms. processAppStart() compares the time since lastSaveTime against it
     * to choose between a full restart and a server check.
     */
    private static final long MAX_INTERVAL_WITHOUT_RELOAD = 1000 * 60 * 4;  //4 minutes

    /**
     * 1000 × 5 = 5000 ms, the shortest gap saveStateIfNeeded() allows between two saves.
     */
    private static final long MIN_SAVE_INTERVAL = 1000 * 5;  //5 seconds
    /**
     * Set by init() and saveStateIfNeeded() but not by a direct saveState() call.
     * processAppStart() also reads it as the time of the last activity.
     */
    private static long lastSaveTime; //in milliseconds



    //region STATES

    private static final String FILE_STATE_NAME = "state";

    /**
     * Keys of the root JSON object in the saved file, also reused as keys of the backup map that
     * resetGameProgress() builds.
     */
    private static final String CDR_STATE_SHOP = "shop";
    private static final String CDR_STATE_GAME = "game";
    private static final String CDR_STATE_GENERAL = "general";
    private static final String CDR_STATE_BATTLE = "battle";
    /**
     * The MetaState section is stored under "news", and saveState, restoreState and the backup map
     * all use this key for it.
     */
    private static final String CDR_STATE_NEWS = "news";
    private static final String CDR_STATE_SACRIFICE = "sacrifice";
    private static final String CDR_STATE_HELP = "help";
    private static final String CDR_STATE_GA = "gameAnalytics";
    private static final String CDR_STATE_MOPUB = "mopub";

    //endregion


    //region LOCAL NOTIFICATION ID'S RESERVED VALUES
    private static final int ENUM_NOTIFICATION_BANK = 1;
    /**
     * Together with BANK (1) above, these values are both the notification ids cancelled in
     * removeLocalNotifications() and the PendingIntent request codes, so each alarm type owns one
     * distinct PendingIntent.
     */
    private static final int ENUM_NOTIFICATION_BATTLE = 2;
    private static final int ENUM_NOTIFICATION_COLLECTOR = 3;
    private static final int ENUM_NOTIFICATION_BUILDING = 4;
    private static final int ENUM_NOTIFICATION_DAILY = 5;
    //endregion

    //region SINGLETON MANAGER GETTERS

    public static EntityManager getEntityManager() {
        // Created on the first request and reused afterwards, until restoreState() or
        // resetGameProgress() assigns or clears the field.
        if(entityManager == null){
            entityManager = new EntityManager();
        }
        return entityManager;
    }

    public static ShopManager getShopManager() {
        if(shopManager == null) {
            // Builds the state through getShopState() first, so the manager and the object that
            // saveState() encodes are the same ShopState.
            shopManager = ShopManager.newWithState(getShopState());
        }
        return shopManager;
    }

    /**
     * Private, so outside code reaches shop state only through the manager.
     */
    private static ShopState getShopState() {
        if (shopState == null) {
            shopState = new ShopState();
        }
        return shopState;
    }

    public static GameState getGameState() {
        if (gameState == null) {
            // Lazy creation uses GameState.init(), while restoreState() uses initWithCoder() when
            // a saved file exists.
            gameState = GameState.init();
        }
        return gameState;
    }

    public static GeneralManager getGeneralManager() {
        if (generalManager == null) {
            generalManager = GeneralManager.newWithState(getGeneralState());
        }
        return generalManager;
    }

    public static GeneralState getGeneralState() {
        if (generalState == null) {
            generalState = GeneralState.init();
        }
        return generalState;
    }

    public static AlertsManager getAlertsManager() {
        if (alertsManager == null) {
            alertsManager = new AlertsManager();
        }
        return alertsManager;
    }

    public static GameAnalyticsManager getGameAnalyticsManager() {
        if (gameAnalyticsManager == null) {
            gameAnalyticsManager = new GameAnalyticsManager(getGameAnalyticsState());
        }
        return gameAnalyticsManager;
    }


    /**
     * Tests the field without creating it, unlike getGameState(), so callers can tell whether a
     * game state is already loaded.
     */
    public static boolean gameStateExist(){
        return gameState != null;
    }

    public static GameManager getGameManager() {
        if(gameManager == null){
            gameManager = new GameManager(getGameState());
            // init() is called only on this lazy path. restoreState() builds GameManager with the
            // constructor alone, and getGameManager() then returns that instance without calling
            // init().
            gameManager.init();
        }
        return gameManager;
    }

    public static GameDefaults getGameDefaults(){
        if(gameDefaults == null){
            gameDefaults = GameDefaults.init();
        }

        return gameDefaults;
    }

    public static BattleManager getBattleManager() {
        if(battleManager == null) {
            battleManager = BattleManager.newWithState(getBattleState());
        }
        return battleManager;
    }

    public static BattleState getBattleState() {
        if (battleState == null) {
            battleState = new BattleState();
        }
        return battleState;
    }

    public static MetaManager getMetaManager(){
        if(metaManager == null){
            metaManager = new MetaManager(getMetaState());
        }

        return metaManager;
    }

    public static MetaState getMetaState(){
        if(metaState == null){
            metaState = new MetaState();
        }

        return metaState;
    }

    public static SacrificeManager getSacrificeManager() {
        if(sacrificeManager == null) {
            sacrificeManager = new SacrificeManager(getSacrificeState());
        }
        return sacrificeManager;
    }

    public static SacrificeState getSacrificeState() {
        if (sacrificeState == null) {
            sacrificeState = new SacrificeState();
        }
        return sacrificeState;
    }

    public static HelpManager getHelpManager() {
        if(helpManager == null) {
            helpManager = new HelpManager(getHelpState());
        }
        return helpManager;
    }

    public static HelpState getHelpState() {
        if (helpState == null) {
            helpState = new HelpState();
        }
        return helpState;
    }

    public static InterstitalManager getInterstitalManager() {
        if (interstitalManager == null) {
            interstitalManager = new InterstitalManager(getMopubState());
        }
        return interstitalManager;
    }

    public static MopubState getMopubState() {
        if (mopubState == null) {
            mopubState = new MopubState();
        }

        return mopubState;
    }

    /**
     * Not lazy: returns null until init() has created the NetworkManager.
     */
    public static NetworkManager getNetworkManager(){
        return networkManager;
    }

    public static GameAnalyticsState getGameAnalyticsState() {
        if(gameAnalyticsState == null){
            gameAnalyticsState = new GameAnalyticsState();
        }

        return gameAnalyticsState;
    }

    //endregion

    public static void gotAchievement(Achievement achievement){
        // The record stored in the completed map is the result of copy(), keyed by its identifier,
        // so a repeated identifier replaces the earlier entry.
        Achievement achievementCpy = achievement.copy();

        gameState.getCompletedAchievements().put(achievementCpy.getIdentifier(), achievementCpy);

        // Hidden achievements are still recorded as completed, but they are neither published
        // through SocialCore nor shown as a micro alert.
        if (!achievement.isHidden()) {
            // The building-count achievement subtype is routed to its own publish method. Every
            // other visible achievement uses the generic one.
            if(achievement instanceof Achievements.AchievementTotalBuildingsOfKind)
                SocialCore.getSocialCore().publishTotalBuildingAchievementFbStory((Achievements.AchievementTotalBuildingsOfKind) achievement);
            else
                SocialCore.getSocialCore().publishAchievementFbStory(achievement);

            getAlertsManager().showAchievementMicroAlert(achievementCpy);
        }
    }

    /**
     * The same People value is added to both the total and the overall counters. Both calls use
     * the gameState field directly, so a restored state is required.
     */
    public static void addPeople(People people) {
        gameState.addTotalPeople(people);
        gameState.addOverallPeople(people);
    }


    //region SAVE & RESTORE
    //--------------------------------------------------------------------------------------------
    public static void saveStateIfNeeded(){
        Date now = new Date();
        long nowInMills = now.getTime();
        // Throttles saves. With the last save at 10000 ms, a call at 14000 skips (4000 < 5000) and
        // a call at 15000 saves. The timestamp is updated before saveState(), so the window
        // restarts even when saveState() does nothing because no restore has happened.
        if(nowInMills - Manager.lastSaveTime >= Manager.MIN_SAVE_INTERVAL){
            Manager.lastSaveTime = nowInMills;
            Manager.saveState();
        }
    }

    public static void saveState() {
        // Skips all work until restoreState() has run, including during resetGameProgress().
        if (stateRestored) {

            try {
                JSONObject root = new JSONObject();


                JSONObject gameStateJson = new JSONObject();
                // Each state encodes itself into a fresh JSONObject, which is put under its key.
                // restoreState() reads the same keys back with optJSONObject.
                gameState.encodeWithCoder(gameStateJson);
                root.put(CDR_STATE_GAME, gameStateJson);

                JSONObject shopJson = new JSONObject();
                shopState.encodeWithCoder(shopJson);
                root.put(CDR_STATE_SHOP, shopJson);

                JSONObject generalJson = new JSONObject();
                generalState.encodeWithCoder(generalJson);
                root.put(CDR_STATE_GENERAL, generalJson);

                JSONObject battleJson = new JSONObject();
                battleState.encodeWithCoder(battleJson);
                root.put(CDR_STATE_BATTLE, battleJson);

                JSONObject metaJson = new JSONObject();
                metaState.encodeWithCoder(metaJson);
                root.put(CDR_STATE_NEWS, metaJson);

                JSONObject sacrificeJson = new JSONObject();
                sacrificeState.encodeWithCoder(sacrificeJson);
                root.put(CDR_STATE_SACRIFICE, sacrificeJson);

                JSONObject helpJson = new JSONObject();
                helpState.encodeWithCoder(helpJson);
                root.put(CDR_STATE_HELP, helpJson);

                JSONObject gameAnalyticsJson = new JSONObject();
                gameAnalyticsState.encodeWithCoder(gameAnalyticsJson);
                root.put(CDR_STATE_GA, gameAnalyticsJson);

                JSONObject mopubJson = new JSONObject();
                mopubState.encodeWithCoder(mopubJson);
                root.put(CDR_STATE_MOPUB, mopubJson);

                // The whole document is written as one string and replaces the previous file
                // contents.
                saveJsonToFile(root.toString(), FILE_STATE_NAME);

                Log.d(LOG_TAG, "==== State saved. ====");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void init(){
        // Starting the clock now means a saveStateIfNeeded() call within 5 seconds is skipped, and
        // an immediate processAppStart() takes the server path, not the restart path.
        lastSaveTime = Calendar.getInstance().getTimeInMillis();

        // The defaults are created before restoreState(), ahead of any later getGameDefaults()
        // calls such as those in addLocalNotifications().
        getGameDefaults();

        networkManager = new NetworkManager(ClickerCoreApplication.getContext());

        // Assigned directly, so any earlier AlertsManager is replaced, not reused.
        alertsManager = new AlertsManager();

        // A null backup map means states come only from the saved file, or are created fresh when
        // no file exists.
        restoreState(null);
    }

    /**
     * Chooses between two paths. If 240000 ms or more has passed since lastSaveTime (last save at
     * t, now t + 300000), the game restarts and the battle ends. Otherwise server data is checked
     * before play continues.
     */
    public static void processAppStart(final Activity activity, final Block<Void> callback){
        Date now = new Date();
        long nowInMills = now.getTime();

        if(nowInMills - Manager.lastSaveTime >= MAX_INTERVAL_WITHOUT_RELOAD){
            ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
            battleManager.endOfBattle();
        }else{
            // The same random key is passed to both processApplicationStart and checkCheater.
            final String randKey = SecureHelper.generateRandomSimpleString();

            getMetaManager().processApplicationStart(randKey, new Block<JSONObject>() {
                @Override
                public void onSuccess(final JSONObject data) {

                            // Only the "anticheat-time" section goes to the cheat check.
                            // optJSONObject yields null when that section is absent.
                            getGeneralManager().checkCheater(data.optJSONObject("anticheat-time"), randKey, new Block<Boolean>() {
                                @Override
                                public void onSuccess(Boolean isCheater) {
                                    // For a non-cheater, news and player data are applied and only
                                    // then is the callback told of success. A detected cheater
                                    // gets a restart and the callback is never called.
                                    if(!isCheater){
                                        getMetaManager().processNewsData(data.optJSONObject("news-get"), true, null);
                                        getGameManager().updatePlayerWithData(data, null);

                                        if(callback != null){
                                            callback.onSuccess(null);
                                        }
                                    }else{
                                        ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
                                        battleManager.endOfBattle();
                                    }
                                }

                                @Override
                                public void onFail(Exception exception) {

                                    // On either failure the callback hears first, and the restart
                                    // and battle end follow.
                                    if(callback != null){
                                        callback.onFail(exception);
                                    }

                                    ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
                                    battleManager.endOfBattle();
                                }
                            });
                }

                @Override
                public void onFail( Exception exception) {
                    if(callback != null){
                        callback.onFail(exception);
                    }

                    ((ClickerCoreApplication) activity.getApplication()).restartGame(activity);
                    battleManager.endOfBattle();
                }
            });
        }
    }

    /**
     * Rebuilds every state and manager. An empty string from loadJsonFromFile (missing file, empty
     * file, or nothing read) takes the first branch, where states are created fresh or from
     * backups. Otherwise each state is decoded from its JSON section and backups are overlaid on
     * top.
     */
    public static void restoreState(Map<String, Object> backupStates) {

        String stateJson = loadJsonFromFile(FILE_STATE_NAME);

        if (stateJson.equals("")) {
            // On the no-file path, shop, analytics and the state behind getInterstitalManager()
            // come from their lazy getters and never from the backup map.
            getShopManager();

            getGameAnalyticsManager();

            getInterstitalManager();

            if(backupStates == null){

                // Without backups, the lazy getters return any instance already in a field and
                // create the rest.
                getGameManager();
                getGeneralManager();
                getMetaManager();
                getSacrificeManager();
                getHelpManager();
                getBattleManager();


            } else {
                // Each state is created lazily if its field is null, then overwritten from its
                // backup map, and a new manager is built around it. restoreFromBackup receives
                // null for a key the map lacks.
                getGameState().restoreFromBackup((Map<String, Object>) backupStates.get(CDR_STATE_GAME));
                gameManager = new GameManager(getGameState());

                getGeneralState().restoreFromBackup((Map<String, Object>) backupStates.get(CDR_STATE_GENERAL));
                generalManager = GeneralManager.newWithState(getGeneralState());

                getMetaState().restoreStateFromBackup((Map<String, Object>) backupStates.get(CDR_STATE_NEWS));
                metaManager = new MetaManager(getMetaState());

                getSacrificeState().restoreFromBackup((Map<String, Object>) backupStates.get(CDR_STATE_SACRIFICE));
                sacrificeManager = new SacrificeManager(getSacrificeState());

                getHelpState().restoreStateFromBackup((Map<String, Object>) backupStates.get(CDR_STATE_HELP));
                helpManager = new HelpManager(getHelpState());

                getBattleState().restoreStateFromBackup((Map<String, Object>) backupStates.get(CDR_STATE_BATTLE));
                battleManager = new BattleManager(getBattleState());
            }


        } else {
            JSONObject stateData = null;

            try {
                stateData = new JSONObject(stateJson);
            } catch (JSONException e) {
                e.printStackTrace();
                // An unreadable file is dropped, so restoreState takes the no-file path.
                deleteFile(FILE_STATE_NAME);
                // Deleting the file first makes loadJsonFromFile return an empty string, so the
                // recursive call ends in the no-file branch, and backupStates is passed on
                // unchanged.
                restoreState(backupStates);
                return;
            }

            // A section missing from the file reaches initWithCoder as null. When backups exist,
            // they are applied after decoding, so backup values override the file values.
            gameState = GameState.initWithCoder(stateData.optJSONObject(CDR_STATE_GAME));
            if(backupStates != null) {
                getGameState().restoreFromBackup((Map<String, Object>) backupStates.get(CDR_STATE_GAME));
            }
            gameManager = new GameManager(getGameState());

            // Shop state is never overlaid with backups. initializeSales() runs only here, on the
            // file path.
            shopState = ShopState.initWithCoder(stateData.optJSONObject(CDR_STATE_SHOP));
            shopManager = ShopManager.newWithState(shopState);
            shopManager.initializeSales();

            generalState = GeneralState.initWithCoder(stateData.optJSONObject(CDR_STATE_GENERAL));
            if(backupStates != null) {
                getGeneralState().restoreFromBackup((Map<String, Object>) backupStates.get(CDR_STATE_GENERAL));
            }
            generalManager = GeneralManager.newWithState(getGeneralState());

            battleState = BattleState.initWithCoder(stateData.optJSONObject(CDR_STATE_BATTLE));
            battleManager = BattleManager.newWithState(getBattleState());

            metaState = MetaState.initWithCoder(stateData.optJSONObject(CDR_STATE_NEWS));
            if(backupStates != null) {
                getMetaState().restoreStateFromBackup((Map<String, Object>) backupStates.get(CDR_STATE_NEWS));
            }
            metaManager = new MetaManager(getMetaState());

            sacrificeState = new SacrificeState();
            // initWithCoder reports whether the decoded sacrifice was active. If it was not, the
            // field is cleared, and getSacrificeState() below creates a new empty SacrificeState.
            boolean isSacActiveOnLastRestore = sacrificeState.initWithCoder(stateData.optJSONObject(CDR_STATE_SACRIFICE));
            if(!isSacActiveOnLastRestore){
                sacrificeState = null;
            }
            if(backupStates != null) {
                getSacrificeState().restoreFromBackup((Map<String, Object>) backupStates.get(CDR_STATE_SACRIFICE));
            }
            sacrificeManager = new SacrificeManager(getSacrificeState());

            helpState = HelpState.initWithCoder(stateData.optJSONObject(CDR_STATE_HELP));
            if(backupStates != null) {
                getHelpState().restoreStateFromBackup((Map<String, Object>) backupStates.get(CDR_STATE_HELP));
            }
            helpManager = new HelpManager(getHelpState());

            // Analytics and the last state section are restored only from the file and have no
            // backup overlay.
            gameAnalyticsState = GameAnalyticsState.initWithCoder(stateData.optJSONObject(CDR_STATE_GA));
            gameAnalyticsManager = new GameAnalyticsManager(getGameAnalyticsState());

            mopubState = MopubState.initWithCoder(stateData.optJSONObject(CDR_STATE_MOPUB));
            interstitalManager = new InterstitalManager(getMopubState());

        }

        // Replays a push token that updatePushToken() stored in preferences when no GeneralManager
        // existed. By this point both branches have set generalManager, so the token goes to the
        // server.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ClickerCoreApplication.getContext());
        if(preferences.getBoolean(NetworkManager.SENT_TOKEN_TO_SERVER, false)){
            String token = preferences.getString(NetworkManager.SENT_TOKEN_VALUE, null);
            Manager.updatePushToken(token);
        }

        // The flag is set only after every field is assigned, and then the "states_restored"
        // broadcast is sent through Common.sendIntent.
        stateRestored = true;
        Common.sendIntent("states_restored");
    }

    /**
     * Clears the flag first so saveState() does nothing while fields are null. Six states are
     * backed up under the same keys restoreState() reads. Shop, analytics and the state under
     * CDR_STATE_MOPUB are not in the backup.
     */
    public static void resetGameProgress(){
        stateRestored = false;

        Map<String, Object> backupStates = new HashMap<>();
        backupStates.put(CDR_STATE_GENERAL, getGeneralState().backupState());
        backupStates.put(CDR_STATE_GAME, getGameState().backupState());
        backupStates.put(CDR_STATE_NEWS, getMetaState().backupState());
        backupStates.put(CDR_STATE_HELP, getHelpState().backupState());
        backupStates.put(CDR_STATE_SACRIFICE, getSacrificeState().backupState());
        backupStates.put(CDR_STATE_BATTLE, getBattleState().backupState());

        // Listeners get "states_will_reset" before any manager is paused or dropped.
        Common.sendIntent("states_will_reset");

        // getGameManager() creates a manager if none exists, so pause() always has an object to
        // act on.
        getGameManager().pause();
        // Only these fields are cleared. battleState, sacrificeState, helpManager, the analytics
        // manager and the interstitial manager keep their objects, so the backup branch of
        // restoreState() applies backups to the existing battle and sacrifice states and reuses
        // the other two managers.
        gameManager = null;
        gameState = null;
        shopManager = null;
        shopState = null;
        generalManager = null;
        generalState = null;
        metaManager = null;
        metaState = null;
        helpState = null;

        // Removing the file forces restoreState() into its no-file branch, where the backups are
        // applied to fresh or kept states.
        deleteFile(FILE_STATE_NAME);
        restoreState(backupStates);
        // Alert queues are emptied after the rebuild, so alerts raised for the old progress are
        // dropped.
        getAlertsManager().cleanAllQueues();
    }

    /**
     * Prefix for extra files: saveAddJsonToFile(s, "x") writes "add_x", which keeps these files
     * apart from the "state" file.
     */
    private static final String SAVE_ADD_PATH = "add_%s";
    public static void saveAddJsonToFile(String str, String filename){
        String path = String.format(SAVE_ADD_PATH, filename);
        saveJsonToFile(str, path);
    }


    /**
     * MODE_PRIVATE creates or truncates the file in app-private storage. Any exception is only
     * logged, so callers cannot tell whether the write failed.
     */
    private static void saveJsonToFile(String str, String filename){
        FileOutputStream fos;
        try {
            fos = ClickerCoreApplication.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
            fos.write(str.getBytes());
            fos.close();
        }catch (Exception e){
            Log.e(LOG_TAG, e.getMessage());
        }

    }

    private static void deleteFile(String filename){
        ClickerCoreApplication.getContext().deleteFile(filename);
    }

    public static String loadAddJsonFromFile(String filename){
        String path = String.format(SAVE_ADD_PATH, filename);
        return loadJsonFromFile(path);
    }

    /**
     * Returns an empty string for a missing file. readLine strips line breaks, so the lines are
     * joined with no separator. After an IOException it returns whatever was read so far, and a
     * partial JSON text then fails to parse in restoreState(), which deletes the file.
     */
    private static String loadJsonFromFile(String filename){
        String result = "";

        File file = ClickerCoreApplication.getContext().getFileStreamPath(filename);

        if(!file.exists())
            return result;

        StringBuilder text = new StringBuilder();

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
            }
        }catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage());
        }
        return text.toString();
    }

    //--------------------------------------------------------------------------------------------
    //endregion

    public static void resumeGame(final Activity activity) {
        // Resumes only a manager that exists and is paused, and runs the start check with no
        // callback.
        if (gameManager != null && gameManager.isPaused()) {
            Manager.processAppStart(activity, null);
        }
    }

    public static void pauseGame() {
        // Removing before adding cancels the old alarms under the same request codes, so only
        // alarms based on the state at pause time remain.
        if(gameManager != null && !gameManager.isPaused()) {
            gameManager.pause();
            removeLocalNotifications();
            addLocalNotifications();
        }
    }

    public static void onCreateMainActivity(MainActivity activity) {
        // Binding and unbinding are skipped when no ShopManager exists yet.
        if(shopManager != null) {
            shopManager.bindService(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(shopManager != null) {
            shopManager.onActivityResult(activity, requestCode, resultCode, data);
            // The interstitial manager receives results only when a ShopManager exists, because it
            // sits inside the same check.
            interstitalManager.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void onDestroyMainActivity(Activity activity) {
        if(shopManager != null) {
            shopManager.unbindService(activity);
        }
    }

    public static boolean isGamePaused() {
        // A missing game manager counts as paused.
        if (gameManager == null)
            return true;
        return gameManager.isPaused();
    }

    public static boolean isStateRestored() {
        return stateRestored;
    }

    /**
     * Sets up to four conditional alarms (bank, empty army, collectors, building upgrades) and
     * always a daily return alarm. minSetTime tracks the earliest fire time among the conditional
     * alarms so that the return alarm comes after them.
     */
    private static void addLocalNotifications() {

        final Context ctx = ClickerCoreApplication.getContext();
        Intent notificationIntent = new Intent(ctx, MainLoaderActivity.class);
        PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

        // -1 means no conditional alarm has been set yet. Real fire times are current epoch
        // milliseconds and so are positive.
        long minSetTime = -1;


        long mMsTillFull = (long) gameState.timeToFullBank();
        // A bank reminder is set only when more than 60000 ms (one minute) remain. For example,
        // 30000 ms sets no alarm, and 600000 ms fires 10 minutes from now.
        if (mMsTillFull > 60000) {
            long mfire = System.currentTimeMillis() + mMsTillFull;

            Intent mIntet = new Intent(ctx, AlarmReceiver.class);
            mIntet.putExtra("key", ENUM_NOTIFICATION_BANK);
            mIntet.putExtra("title", ctx.getString(R.string.push_local_bank));
            mIntet.putExtra("text", ctx.getString(R.string.push_local_bank_b));
            mIntet.putExtra("ticker", ctx.getString(R.string.app_name));
            mIntet.putExtra("small_icon", R.drawable.notification_small);
            mIntet.putExtra("large_icon", R.drawable.notification_bank);
            mIntet.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            // The request code equals the notification key, and FLAG_UPDATE_CURRENT replaces the
            // extras of an existing PendingIntent with the same code.
            PendingIntent mPIntent = PendingIntent.getBroadcast(ctx, ENUM_NOTIFICATION_BANK, mIntet, PendingIntent.FLAG_UPDATE_CURRENT);

            // The bank alarm fires once. The other alarms repeat.
            am.set(AlarmManager.RTC_WAKEUP, mfire, mPIntent);

            if (minSetTime < 0) {
                minSetTime = mfire;
            } else {
                minSetTime = Math.min(minSetTime, mfire);
            }
        }

        // Fires only when the army is empty: zero units built and zero in the build queue. It
        // repeats daily, starting after getEmptyArmyPushTime().
        if (battleState.getUnitsCountInBuildQueue() + battleState.getUnitsCount() < 1) {

            long mfire = System.currentTimeMillis() + getGameDefaults().getEmptyArmyPushTime();

            Intent mIntet = new Intent(ctx, AlarmReceiver.class);
            mIntet.putExtra("key", ENUM_NOTIFICATION_BATTLE);
            mIntet.putExtra("title", ctx.getString(R.string.btl_push_no_army_action));
            mIntet.putExtra("text", ctx.getString(R.string.btl_push_no_army_body));
            mIntet.putExtra("ticker", ctx.getString(R.string.app_name));
            mIntet.putExtra("small_icon", R.drawable.notification_small);
            mIntet.putExtra("large_icon", R.drawable.notification_battle);
            mIntet.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            PendingIntent mPIntent = PendingIntent.getBroadcast(ctx, ENUM_NOTIFICATION_BATTLE, mIntet, PendingIntent.FLAG_UPDATE_CURRENT);

            am.setRepeating(AlarmManager.RTC_WAKEUP, mfire, AlarmManager.INTERVAL_DAY, mPIntent);

            if (minSetTime < 0) {
                minSetTime = mfire;
            } else {
                minSetTime = Math.min(minSetTime, mfire);
            }
        }


        // Keeps collectors that are non-null, have a level above zero and need more than 60000 ms
        // to be ready.
        ArrayList<Collector> collectors = new ArrayList<>(gameState.getCollectors().size());

        for (Collector collector : gameState.getCollectors()) {
            if (collector == null) continue;
            if (collector.getLevel() <= 0) continue;
            if (collector.getTimeToReady() > 60000) {
                collectors.add(collector);
            }
        }

        if (collectors.size() > 0) {
            // Sorts by time to ready in ascending order, so the element taken at size − 1 is the
            // slowest.
            Collections.sort(collectors, new Comparator<Collector>() {
                @Override
                public int compare(Collector lhs, Collector rhs) {
                    return lhs.getTimeToReady() < rhs.getTimeToReady() ? -1 : lhs.getTimeToReady() > rhs.getTimeToReady() ? 1 : 0;
                }
            });

            // The alarm targets the last collector to be ready. For times of 90000, 120000 and
            // 300000 ms, it fires at now + 300000.
            long mfire = collectors.get(collectors.size() - 1).getTimeToReady() + System.currentTimeMillis();


            Intent mIntet = new Intent(ctx, AlarmReceiver.class);
            mIntet.putExtra("key", ENUM_NOTIFICATION_COLLECTOR);
            mIntet.putExtra("title", ctx.getString(R.string.push_local_collector));
            mIntet.putExtra("text", ctx.getString(R.string.push_local_collector_b));
            mIntet.putExtra("small_icon", R.drawable.notification_small);
            mIntet.putExtra("large_icon", R.drawable.notification_collector);
            mIntet.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            PendingIntent mPIntent = PendingIntent.getBroadcast(ctx, ENUM_NOTIFICATION_COLLECTOR, mIntet, PendingIntent.FLAG_UPDATE_CURRENT);

            // Repeats every 7 days (INTERVAL_DAY × 7) from the first fire time.
            am.setRepeating(AlarmManager.RTC_WAKEUP, mfire, AlarmManager.INTERVAL_DAY * 7, mPIntent);

            if (minSetTime < 0) {
                minSetTime = mfire;
            } else {
                minSetTime = Math.min(minSetTime, mfire);
            }
        }

        // Takes every upgrading building, with no minimum-time filter, unlike the collectors.
        ArrayList<Building> buildings = new ArrayList<>();
        for (Building building : gameState.getBuildings()) {
            if (building.isUpgrading()) {
                buildings.add(building);
            }
        }

        if (buildings.size() > 0) {

            Collections.sort(buildings, new Comparator<Building>() {
                @Override
                public int compare(Building lhs, Building rhs) {
                    if (lhs.getTimeToUpgrade() < rhs.getTimeToUpgrade()) return -1;
                    if (lhs.getTimeToUpgrade() > rhs.getTimeToUpgrade()) return 1;
                    return 0;
                }
            });

            // As with collectors, the longest upgrade after sorting sets the fire time, cast to
            // long from getTimeToUpgrade().
            long mfire = (long) buildings.get(buildings.size() - 1).getTimeToUpgrade() + System.currentTimeMillis();


            Intent mIntet = new Intent(ctx, AlarmReceiver.class);
            mIntet.putExtra("key", ENUM_NOTIFICATION_BUILDING);
            mIntet.putExtra("title", ctx.getString(R.string.push_local_building));
            mIntet.putExtra("text", ctx.getString(R.string.push_local_building_b));
            mIntet.putExtra("small_icon", R.drawable.notification_small);
            mIntet.putExtra("large_icon", R.drawable.notification_building);
            mIntet.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            PendingIntent mPIntent = PendingIntent.getBroadcast(ctx, ENUM_NOTIFICATION_BUILDING, mIntet, PendingIntent.FLAG_UPDATE_CURRENT);

            am.setRepeating(AlarmManager.RTC_WAKEUP, mfire, AlarmManager.INTERVAL_DAY * 7, mPIntent);

            if (minSetTime < 0) {
                minSetTime = mfire;
            } else {
                minSetTime = Math.min(minSetTime, mfire);
            }
        }

        // The return alarm fires getReturnPushDelay() after the earliest conditional alarm. For
        // example, with the earliest at now + 300000 and a delay D, it fires at now + 300000 + D,
        // or at now + D when no conditional alarm was set.
        final long fire;
        if (minSetTime < 0) {
            fire = getGameDefaults().getReturnPushDelay() + System.currentTimeMillis();
        } else {
            fire = getGameDefaults().getReturnPushDelay() + minSetTime;
        }

        Intent mIntet = new Intent(ctx, AlarmReceiver.class);
        mIntet.putExtra("key", ENUM_NOTIFICATION_DAILY);
        mIntet.putExtra("title", ctx.getString(R.string.push_local_return));
        mIntet.putExtra("text", ctx.getString(R.string.push_local_return_b));
        mIntet.putExtra("small_icon", R.drawable.notification_small);
        mIntet.putExtra("large_icon", R.drawable.notification_simple);
        mIntet.putExtra("defaults", Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        PendingIntent mPIntent = PendingIntent.getBroadcast(ctx, ENUM_NOTIFICATION_DAILY, mIntet, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set on every pause, whatever the game state, and repeats daily.
        am.setRepeating(AlarmManager.RTC_WAKEUP, fire, AlarmManager.INTERVAL_DAY, mPIntent);
    }

    private static void removeLocalNotifications() {
        final Context ctx = ClickerCoreApplication.getContext();

        // Cancels notifications already shown, using the ids the receiver is given as "key".
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(ENUM_NOTIFICATION_BANK);
        nm.cancel(ENUM_NOTIFICATION_BATTLE);
        nm.cancel(ENUM_NOTIFICATION_COLLECTOR);
        nm.cancel(ENUM_NOTIFICATION_BUILDING);
        nm.cancel(ENUM_NOTIFICATION_DAILY);

        AlarmManager aManager = (AlarmManager) ctx
                .getSystemService(Context.ALARM_SERVICE);

        // PendingIntent matching ignores extras, so this bare intent with the same receiver class
        // and request code identifies each alarm set in addLocalNotifications().
        Intent updateServiceIntent = new Intent(ctx, AlarmReceiver.class);

        int[] types = {ENUM_NOTIFICATION_BANK, ENUM_NOTIFICATION_BATTLE, ENUM_NOTIFICATION_COLLECTOR, ENUM_NOTIFICATION_BUILDING, ENUM_NOTIFICATION_DAILY};

        for (int i = 0; i < types.length; i++) {
            // must match the broadcast PendingIntents used when the alarms were set
            PendingIntent pendingUpdateIntent = PendingIntent.getBroadcast(ctx, types[i],
                    updateServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            try {
                // A failure is logged, and the loop goes on to cancel the remaining types.
                aManager.cancel(pendingUpdateIntent);
            } catch (Exception e) {
                Log.e(LOG_TAG, "AlarmManager update was not canceled. " + e.toString());
            }
        }
    }

    /**
     * A null token is ignored. If a GeneralManager exists, the token is sent to the server now.
     * Otherwise it is stored in preferences with a flag, and restoreState() replays it.
     */
    public static void updatePushToken(final String token){
        if(token != null){
            if(generalManager != null){
                generalManager.updatePushToken(token);
                generalManager.saveToServer();
            }else{
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ClickerCoreApplication.getContext());
                preferences.edit().putBoolean(NetworkManager.SENT_TOKEN_TO_SERVER, true).putString(NetworkManager.SENT_TOKEN_VALUE, token).apply();
            }
        }
    }
}
