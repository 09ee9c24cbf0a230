/*
 * Keeps four FIFO queues of pending notices: general alerts, micro alerts, help alerts and battle
 * help alerts. Each show method builds a notice of a fixed kind with an optional parameter map and
 * passes it to a private add helper. The helper appends it and then broadcasts a named intent
 * through Common.sendIntent. Listeners can then drain the matching queue through the next methods,
 * which return null once it is empty. The help and battle help queues send the same intent name,
 * so the intent alone does not say which one grew.
 */
package com.torromex.clickercore.model.alerts;

import android.view.View;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AlertsManager {

    private Queue<Alert> alertQueue = new LinkedList<>();
    private Queue<MicroAlert> microAlertQueue = new LinkedList<>();
    private Queue<HelpAlert> helpAlertQueue = new LinkedList<>();
    private Queue<HelpAlert> battleHelpAlertQueue = new LinkedList<>();

    /**
     * poll removes the head, so each alert is handed out once; null means the queue is empty.
     */
    public Alert nextAlert() {
        return alertQueue.isEmpty() ? null : alertQueue.poll();
    }

    public MicroAlert nextMicroAlert() {
        return microAlertQueue.isEmpty() ? null : microAlertQueue.poll();
    }

    public HelpAlert nextHelpAlert() {
        return helpAlertQueue.isEmpty() ? null : helpAlertQueue.poll();
    }

    public HelpAlert nextBattleHelpAlert() {
        return battleHelpAlertQueue.isEmpty() ? null : battleHelpAlertQueue.poll();
    }

    private void addAlertToQueue(Alert alert) {
        alertQueue.add(alert);
        // The intent is sent after the add, so a receiver that polls at once finds the new alert.
        Common.sendIntent("alert_added_to_queue");
    }

    public void showStarShopAlert() {
        addAlertToQueue(new Alert(Alert.ALERT_KIND_STAR_SHOP,
                null));
    }

    public void showStarShopAlertWithStarsNeeded(int starsNeeded, Block<Void> callback) {
        Map<String, Object> params = new HashMap<>();

        // "stars" holds the needed star count as a boxed Integer.
        params.put("stars", starsNeeded);
        // Without a callback the "onSuccess" key is absent rather than mapped to null, so a
        // consumer has to check for the key.
        if (callback != null)
            params.put("onSuccess", callback);

        addAlertToQueue(new Alert(Alert.ALERT_KIND_STAR_SHOP,
                params));
    }

    /**
     * Like showHelpAfterBattle, this puts a general Alert on alertQueue rather than a HelpAlert,
     * so it is read through nextAlert.
     */
    public void showHelpPPS() {
        addAlertToQueue(new Alert(Alert.ALERT_KIND_HELP_PPS, null));
    }

    public void showHelpLeagueReward(boolean aboutGold) {
        Map<String, Object> params = new HashMap<>();
        params.put("aboutGold", aboutGold);
        addAlertToQueue(new Alert(Alert.ALERT_KIND_LEAGUE_REWARD, params));
    }

    public void showVideoRewardAlert(Map<String, Object> params) {
        addAlertToQueue(new Alert(Alert.ALERT_KIND_VIDEO_REWARD, params));
    }

    //end region -   Alert -

    private void addMicroAlertToQueue(MicroAlert alert) {
        microAlertQueue.add(alert);
        Common.sendIntent("alert_added_to_queue");
    }

    public void showAchievementMicroAlert(Achievement achievement) {
        // A null achievement queues nothing and sends no intent.
        if (achievement != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("achievement", achievement);
            addMicroAlertToQueue(new MicroAlert(MicroAlert.MICRO_ALERT_KIND_ACHIEVEMENT,
                    params));
        }
    }

    public void showLeagueChangedMicroAlert() {
        addMicroAlertToQueue(new MicroAlert(MicroAlert.MICRO_ALERT_KIND_LEAGUE,
                null));
    }

    public void showBattleMicroAlert(String text) {
        Map<String, Object> params = new HashMap<>();
        // The text is stored under "text" even when it is null.
        params.put("text",
                text);
        addMicroAlertToQueue(new MicroAlert(MicroAlert.MICRO_ALERT_KIND_BATTLE,
                params));
    }

    public void showCompleteBuildingMicroAlert() {
        addMicroAlertToQueue(new MicroAlert(MicroAlert.MICRO_ALERT_KIND_BUILDINGCOMPLETE,
                null));
    }

    //end region -   Micro Alerts -

    private void addHelpAlertToQueue(HelpAlert alert) {
        helpAlertQueue.add(alert);
        Common.sendIntent("alert_help_added_to_queue");
    }

    /**
     * Battle help alerts go to their own queue but send the same "alert_help_added_to_queue"
     * intent as ordinary help alerts.
     */
    private void addHelpBattleAlertToQueue(HelpAlert alert) {
        battleHelpAlertQueue.add(alert);
        Common.sendIntent("alert_help_added_to_queue");
    }

    public void showHelpMountainFirst() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_FIRSTMOUNTAIN,
                null));
    }

    public void showHelpPowerup() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_POWERUP,
                null));
    }

    public void showHelpSomeCoins() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_SOMECOINS,
                null));
    }

    public void showHelpDailyReward() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_DAILYREWARD,
                null));
    }

    public void showHelpBuilding() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_BUILDING,
                null));
    }

    public void showHelpCollector() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_COLLECTOR,
                null));
    }

    public void showHelpBank() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_BANK,
                null));
    }

    public void showHelpMoreCoins() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_MORECOINS,
                null));
    }

    public void showHelpStartFight() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_STARTFIGHT,
                null));
    }

    /**
     * This routes to the battle help queue, while showHelpCombat uses the ordinary help queue;
     * both store their View under "view".
     */
    public void showHelpUnitRecruiting(View battleView) {
        Map<String, Object> params = new HashMap<>();
        params.put("view", battleView);
        addHelpBattleAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_UNITRECRUITING,
                params));
    }

    public void showHelpCombat(View searchEnemyView) {
        Map<String, Object> params = new HashMap<>();
        params.put("view", searchEnemyView);
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_COMBAT,
                params));
    }

    public void showPushEnablingAlert() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_PUSHENABLING,
                null));
    }

    /**
     * Despite the help-style name, this queues a general Alert of kind
     * ALERT_KIND_HELP_AFTER_COMBAT, which is read through nextAlert rather than nextHelpAlert.
     */
    public void showHelpAfterBattle() {
        addAlertToQueue(new Alert(Alert.ALERT_KIND_HELP_AFTER_COMBAT,
                null));
    }

    public void showHelpCollectBank() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_COLLECTBANK, null));
    }

    public void showHelpSecondBuilding() {
        addHelpAlertToQueue(new HelpAlert(HelpAlert.HELP_ALERT_KIND_SECONDBUILDING, null));
    }

    //end region -   Help Alerts -

    public void cleanMicroAlertQueue() {
        // The clean methods drop pending entries without sending any intent.
        microAlertQueue.clear();
    }

    public void cleanHelpQueue() {
        helpAlertQueue.clear();
    }

    public void cleanAlertQueue() {
        alertQueue.clear();
    }

    /**
     * Clears the general, micro and help queues, in that order.
     */
    public void cleanAllQueues() {
        cleanAlertQueue();
        cleanMicroAlertQueue();
        cleanHelpQueue();
    }

}
