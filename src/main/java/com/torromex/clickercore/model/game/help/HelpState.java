/*
 * Holds the tutorial flags in fields and moves them between two forms: a JSON coder for saving
 * (initWithCoder and encodeWithCoder) and a map of boxed values for a temporary backup
 * (backupState and restoreStateFromBackup). All four methods use the same CDR_ key set, so a key
 * added to one must be added to the others, or that flag is lost on that path. Setters are
 * package-private, so only the help package changes progress, while the getters are public. The
 * collector hint building is kept as an identifier and turned back into a Building by searching
 * the game state's building list.
 */
package com.torromex.clickercore.model.game.help;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tutorial progress: one flag per step the player has seen or done, and the current quest. All of
 * it survives a progress reset, so a sacrifice does not replay the tutorial.
 */
public class HelpState {

    /**
     * Each key names one field both in the saved JSON and in the backup map; renaming a key makes
     * saves written under the old name load that flag as false.
     */
    private static final String CDR_INTRO_TUTORIAL_COMPLETE = "intro_tutorial_complete";
    private static final String CDR_MOUNTAIN_FIRST_STEP_SHOWED = "mountain_first_step_showed";
    private static final String CDR_FIRST_MOUNTAIN_GOAL_ACHIEVED = "first_mountain_goal_achieved";
    private static final String CDR_POWERUP_BOUGHT = "powerup_bought";
    private static final String CDR_SOME_COINS_COLLECTED = "some_coins_collected";
    private static final String CDR_DAILY_COLLECTED = "daily_collected";
    private static final String CDR_BUILDING_BOUGHT = "building_bought";
    private static final String CDR_COLLECTOR_COLLECTED = "collector_collected";
    private static final String CDR_BANK_COLLECTED = "bank_collected";
    private static final String CDR_BANK_UPGRADED = "bank_upgraded";
    private static final String CDR_SECOND_BUILDING_BUILT = "second_building_built";
    private static final String CDR_MORE_GOLD_COLLECTED = "more_gold_collected";
    private static final String CDR_BATTLE_TAPPED = "battle_tapped";
    private static final String CDR_UNITS_RECRUIT_SHOWED = "units_recruit_showed";
    private static final String CDR_COMBAT_SHOWED = "combat_showed";
    private static final String CDR_AFTER_COMBAT_SHOWED = "after_combat_showed";
    private static final String CDR_CARAVAN_SHOWED = "caravan_showed";
    private static final String CDR_COLLECTOR_BUILDING_BUILT = "collector_building_built";
    private static final String CDR_COLLECTOR_SHOWED = "collector_showed";
    private static final String CDR_PPS_NEED_SHOW = "pps_need_show";
    private static final String CDR_PPS_SHOWED = "pps_showed";
    private static final String CDR_GOLD_LEAGUE_REWARD_HELP_SHOWED = "gold_league_reward_help_showed";
    /**
     * This key holds an int building identifier, not a boolean, and is read with a default of -1
     * rather than 0.
     */
    private static final String CDR_BUILDING_FOR_COLLECTOR_HELP = "building_for_collector_help";

    /**
     * 0 means no quest. HelpManager picks it again from the flags whenever it is built, so it is
     * not saved.
     */
    private int currentTutorialQuest;

    /**
     * Every flag starts false on a fresh state; initWithCoder and restoreStateFromBackup each
     * assign every one of them.
     */
    private boolean introTutorialComplete;
    private boolean mountainFirstStepShowed;
    private boolean firstMountainGoalAchieved;
    private boolean powerupBought;
    private boolean someCoinsCollected;
    private boolean dailyCollected;
    private boolean buildingBought;
    private boolean collectorCollected;
    private boolean bankCollected;
    private boolean bankUpgraded;
    private boolean secondBuildingBuilt;
    private boolean moreGoldCollected;
    private boolean battleTapped;
    private boolean unitsRecruitShowed;
    private boolean combatShowed;
    private boolean afterCombatShowed;
    private boolean caravanShowed;
    private boolean collectorBuildingBuilt;
    private boolean collectorShowed;
    private boolean ppsNeedShow;
    private boolean ppsShowed;
    private boolean goldLeagueRewardHelpShowed;
    /**
     * Identifier of the building the collector hint points at, -1 for none.
     */
    private int buildingForCollectorHelpId = -1;

    /**
     * Returns null for a null coder; Manager then creates a fresh state.
     */
    public static HelpState initWithCoder(JSONObject coder) {
        // A null coder yields null rather than an empty state, so the caller can tell a missing
        // save from a save with every flag false.
        if (coder == null) { return null; }
        HelpState state = new HelpState();
        // optBoolean gives false when a key is absent or not a boolean, so a save written before a
        // flag existed loads with that step treated as not yet done.
        state.introTutorialComplete = coder.optBoolean(CDR_INTRO_TUTORIAL_COMPLETE);
        state.mountainFirstStepShowed = coder.optBoolean(CDR_MOUNTAIN_FIRST_STEP_SHOWED);
        state.firstMountainGoalAchieved = coder.optBoolean(CDR_FIRST_MOUNTAIN_GOAL_ACHIEVED);
        state.powerupBought = coder.optBoolean(CDR_POWERUP_BOUGHT);
        state.someCoinsCollected = coder.optBoolean(CDR_SOME_COINS_COLLECTED);
        state.dailyCollected = coder.optBoolean(CDR_DAILY_COLLECTED);
        state.buildingBought = coder.optBoolean(CDR_BUILDING_BOUGHT);
        state.collectorCollected = coder.optBoolean(CDR_COLLECTOR_COLLECTED);
        state.bankCollected = coder.optBoolean(CDR_BANK_COLLECTED);
        state.bankUpgraded = coder.optBoolean(CDR_BANK_UPGRADED);
        state.secondBuildingBuilt = coder.optBoolean(CDR_SECOND_BUILDING_BUILT);
        state.moreGoldCollected = coder.optBoolean(CDR_MORE_GOLD_COLLECTED);
        state.battleTapped = coder.optBoolean(CDR_BATTLE_TAPPED);
        state.unitsRecruitShowed = coder.optBoolean(CDR_UNITS_RECRUIT_SHOWED);
        state.combatShowed = coder.optBoolean(CDR_COMBAT_SHOWED);
        state.afterCombatShowed = coder.optBoolean(CDR_AFTER_COMBAT_SHOWED);
        state.caravanShowed = coder.optBoolean(CDR_CARAVAN_SHOWED);
        state.collectorBuildingBuilt = coder.optBoolean(CDR_COLLECTOR_BUILDING_BUILT);
        state.collectorShowed = coder.optBoolean(CDR_COLLECTOR_SHOWED);
        state.ppsNeedShow = coder.optBoolean(CDR_PPS_NEED_SHOW);
        state.ppsShowed = coder.optBoolean(CDR_PPS_SHOWED);
        state.goldLeagueRewardHelpShowed = coder.optBoolean(CDR_GOLD_LEAGUE_REWARD_HELP_SHOWED);
        // The -1 default matches the field initializer; optInt's usual default of 0 would instead
        // be looked up as a real building identifier by getBuildingForCollectorHelp.
        state.buildingForCollectorHelpId = coder.optInt(CDR_BUILDING_FOR_COLLECTOR_HELP, -1);
        // The returned state has currentTutorialQuest at 0 until the help code sets it.
        return state;
    }

    /**
     * Adds the keys to the caller's object instead of returning a new one, so they share a coder
     * with whatever else the caller writes; currentTutorialQuest is not written.
     */
    public void encodeWithCoder(JSONObject coder) {
        try {
            // Values go in as JSON booleans, which optBoolean in initWithCoder reads back
            // unchanged.
            coder.put(CDR_INTRO_TUTORIAL_COMPLETE, introTutorialComplete);
            coder.put(CDR_MOUNTAIN_FIRST_STEP_SHOWED, mountainFirstStepShowed);
            coder.put(CDR_FIRST_MOUNTAIN_GOAL_ACHIEVED, firstMountainGoalAchieved);
            coder.put(CDR_POWERUP_BOUGHT, powerupBought);
            coder.put(CDR_SOME_COINS_COLLECTED, someCoinsCollected);
            coder.put(CDR_DAILY_COLLECTED, dailyCollected);
            coder.put(CDR_BUILDING_BOUGHT, buildingBought);
            coder.put(CDR_COLLECTOR_COLLECTED, collectorCollected);
            coder.put(CDR_BANK_COLLECTED, bankCollected);
            coder.put(CDR_BANK_UPGRADED, bankUpgraded);
            coder.put(CDR_SECOND_BUILDING_BUILT, secondBuildingBuilt);
            coder.put(CDR_MORE_GOLD_COLLECTED, moreGoldCollected);
            coder.put(CDR_BATTLE_TAPPED, battleTapped);
            coder.put(CDR_UNITS_RECRUIT_SHOWED, unitsRecruitShowed);
            coder.put(CDR_COMBAT_SHOWED, combatShowed);
            coder.put(CDR_AFTER_COMBAT_SHOWED, afterCombatShowed);
            coder.put(CDR_CARAVAN_SHOWED, caravanShowed);
            coder.put(CDR_COLLECTOR_BUILDING_BUILT, collectorBuildingBuilt);
            coder.put(CDR_COLLECTOR_SHOWED, collectorShowed);
            coder.put(CDR_PPS_NEED_SHOW, ppsNeedShow);
            coder.put(CDR_PPS_SHOWED, ppsShowed);
            coder.put(CDR_GOLD_LEAGUE_REWARD_HELP_SHOWED, goldLeagueRewardHelpShowed);
            coder.put(CDR_BUILDING_FOR_COLLECTOR_HELP, buildingForCollectorHelpId);
        } catch (JSONException e) {
            // One try covers every put, so if one throws, the keys after it are not written and
            // the coder holds a partial set.
            e.printStackTrace();
        }
    }

    /**
     * Every saved value is kept, boxed as Boolean and Integer.
     */
    public Map<String, Object> backupState() {
        // Each call builds a new map of boxed values, so later setter calls do not change a backup
        // already taken.
        Map<String, Object> backup = new HashMap<>();
        // Uses the same keys as the JSON coder, so one key set describes a flag in both forms.
        backup.put(CDR_INTRO_TUTORIAL_COMPLETE, introTutorialComplete);
        backup.put(CDR_MOUNTAIN_FIRST_STEP_SHOWED, mountainFirstStepShowed);
        backup.put(CDR_FIRST_MOUNTAIN_GOAL_ACHIEVED, firstMountainGoalAchieved);
        backup.put(CDR_POWERUP_BOUGHT, powerupBought);
        backup.put(CDR_SOME_COINS_COLLECTED, someCoinsCollected);
        backup.put(CDR_DAILY_COLLECTED, dailyCollected);
        backup.put(CDR_BUILDING_BOUGHT, buildingBought);
        backup.put(CDR_COLLECTOR_COLLECTED, collectorCollected);
        backup.put(CDR_BANK_COLLECTED, bankCollected);
        backup.put(CDR_BANK_UPGRADED, bankUpgraded);
        backup.put(CDR_SECOND_BUILDING_BUILT, secondBuildingBuilt);
        backup.put(CDR_MORE_GOLD_COLLECTED, moreGoldCollected);
        backup.put(CDR_BATTLE_TAPPED, battleTapped);
        backup.put(CDR_UNITS_RECRUIT_SHOWED, unitsRecruitShowed);
        backup.put(CDR_COMBAT_SHOWED, combatShowed);
        backup.put(CDR_AFTER_COMBAT_SHOWED, afterCombatShowed);
        backup.put(CDR_CARAVAN_SHOWED, caravanShowed);
        backup.put(CDR_COLLECTOR_BUILDING_BUILT, collectorBuildingBuilt);
        backup.put(CDR_COLLECTOR_SHOWED, collectorShowed);
        backup.put(CDR_PPS_NEED_SHOW, ppsNeedShow);
        backup.put(CDR_PPS_SHOWED, ppsShowed);
        backup.put(CDR_GOLD_LEAGUE_REWARD_HELP_SHOWED, goldLeagueRewardHelpShowed);
        // Stored as Integer, which restoreStateFromBackup casts back; -1 survives the round trip
        // as no building.
        backup.put(CDR_BUILDING_FOR_COLLECTOR_HELP, buildingForCollectorHelpId);
        return backup;
    }

    /**
     * Expects a map from backupState: a missing key unboxes null and throws NullPointerException,
     * and a value of another type throws ClassCastException. Fields assigned before the failing
     * key keep their restored values, so a failure leaves a mix of old and restored flags.
     */
    public void restoreStateFromBackup(Map<String, Object> backup) {
        introTutorialComplete = (Boolean) backup.get(CDR_INTRO_TUTORIAL_COMPLETE);
        mountainFirstStepShowed = (Boolean) backup.get(CDR_MOUNTAIN_FIRST_STEP_SHOWED);
        firstMountainGoalAchieved = (Boolean) backup.get(CDR_FIRST_MOUNTAIN_GOAL_ACHIEVED);
        powerupBought = (Boolean) backup.get(CDR_POWERUP_BOUGHT);
        someCoinsCollected = (Boolean) backup.get(CDR_SOME_COINS_COLLECTED);
        dailyCollected = (Boolean) backup.get(CDR_DAILY_COLLECTED);
        buildingBought = (Boolean) backup.get(CDR_BUILDING_BOUGHT);
        collectorCollected = (Boolean) backup.get(CDR_COLLECTOR_COLLECTED);
        bankCollected = (Boolean) backup.get(CDR_BANK_COLLECTED);
        bankUpgraded = (Boolean) backup.get(CDR_BANK_UPGRADED);
        secondBuildingBuilt = (Boolean) backup.get(CDR_SECOND_BUILDING_BUILT);
        moreGoldCollected = (Boolean) backup.get(CDR_MORE_GOLD_COLLECTED);
        battleTapped = (Boolean) backup.get(CDR_BATTLE_TAPPED);
        unitsRecruitShowed = (Boolean) backup.get(CDR_UNITS_RECRUIT_SHOWED);
        combatShowed = (Boolean) backup.get(CDR_COMBAT_SHOWED);
        afterCombatShowed = (Boolean) backup.get(CDR_AFTER_COMBAT_SHOWED);
        caravanShowed = (Boolean) backup.get(CDR_CARAVAN_SHOWED);
        collectorBuildingBuilt = (Boolean) backup.get(CDR_COLLECTOR_BUILDING_BUILT);
        collectorShowed = (Boolean) backup.get(CDR_COLLECTOR_SHOWED);
        ppsNeedShow = (Boolean) backup.get(CDR_PPS_NEED_SHOW);
        ppsShowed = (Boolean) backup.get(CDR_PPS_SHOWED);
        goldLeagueRewardHelpShowed = (Boolean) backup.get(CDR_GOLD_LEAGUE_REWARD_HELP_SHOWED);
        buildingForCollectorHelpId = (Integer) backup.get(CDR_BUILDING_FOR_COLLECTOR_HELP);
    }

    /**
     * It is also left out of backupState, so restoreStateFromBackup does not change it.
     */
    public int getCurrentTutorialQuest() {
        return currentTutorialQuest;
    }

    /**
     * Package-private like every setter here, so quest and flag changes come only from classes in
     * the help package.
     */
    void setCurrentTutorialQuest(int currentTutorialQuest) {
        this.currentTutorialQuest = currentTutorialQuest;
    }

    /**
     * The building is looked up by identifier among the current buildings; null when none is set.
     */
    public Building getBuildingForCollectorHelp() {
        // A negative identifier means no building is set, so the list is not searched.
        if (buildingForCollectorHelpId < 0) { return null; }
        // Searches the current building list on every call and returns the first match, so the
        // result follows the game state: with identifier 3 set and buildings 1 to 5 present it
        // returns building 3; if building 3 is no longer in the list it returns null even though
        // the identifier stays 3.
        for (Building b : Manager.getGameState().getBuildings()) {
            if (b.getIdentifier() == buildingForCollectorHelpId) {
                return b;
            }
        }
        return null;
    }

    void setBuildingForCollectorHelp(Building building) {
        // Clearing with null stores -1, which the getter above reads as none; only the identifier
        // is kept, so a later call returns whatever Building the game state then holds with that
        // identifier.
        this.buildingForCollectorHelpId = building == null ? -1 : building.getIdentifier();
    }

    /**
     * Public getters let any code read progress, while changes go through the package-private
     * setters.
     */
    public boolean isIntroTutorialComplete() {
        return introTutorialComplete;
    }

    void setIntroTutorialComplete(boolean introTutorialComplete) {
        this.introTutorialComplete = introTutorialComplete;
    }

    /**
     * mountainFirstStepShowed has no getter in this class; its value leaves it only through
     * encodeWithCoder and backupState.
     */
    void setMountainFirstStepShowed(boolean mountainFirstStepShowed) {
        this.mountainFirstStepShowed = mountainFirstStepShowed;
    }

    public boolean isFirstMountainGoalAchieved() {
        return firstMountainGoalAchieved;
    }

    void setFirstMountainGoalAchieved(boolean firstMountainGoalAchieved) {
        this.firstMountainGoalAchieved = firstMountainGoalAchieved;
    }

    public boolean isPowerupBought() {
        return powerupBought;
    }

    void setPowerupBought(boolean powerupBought) {
        this.powerupBought = powerupBought;
    }

    public boolean isSomeCoinsCollected() {
        return someCoinsCollected;
    }

    void setSomeCoinsCollected(boolean someCoinsCollected) {
        this.someCoinsCollected = someCoinsCollected;
    }

    public boolean isDailyCollected() {
        return dailyCollected;
    }

    /**
     * Setters take a value rather than only setting true, so the help package can also clear a
     * step.
     */
    void setDailyCollected(boolean dailyCollected) {
        this.dailyCollected = dailyCollected;
    }

    public boolean isBuildingBought() {
        return buildingBought;
    }

    void setBuildingBought(boolean buildingBought) {
        this.buildingBought = buildingBought;
    }

    public boolean isCollectorCollected() {
        return collectorCollected;
    }

    void setCollectorCollected(boolean collectorCollected) {
        this.collectorCollected = collectorCollected;
    }

    public boolean isBankCollected() {
        return bankCollected;
    }

    void setBankCollected(boolean bankCollected) {
        this.bankCollected = bankCollected;
    }

    public boolean isBankUpgraded() {
        return bankUpgraded;
    }

    void setBankUpgraded(boolean bankUpgraded) {
        this.bankUpgraded = bankUpgraded;
    }

    public boolean isSecondBuildingBuilt() {
        return secondBuildingBuilt;
    }

    void setSecondBuildingBuilt(boolean secondBuildingBuilt) {
        this.secondBuildingBuilt = secondBuildingBuilt;
    }

    public boolean isMoreGoldCollected() {
        return moreGoldCollected;
    }

    void setMoreGoldCollected(boolean moreGoldCollected) {
        this.moreGoldCollected = moreGoldCollected;
    }

    public boolean isBattleTapped() {
        return battleTapped;
    }

    void setBattleTapped(boolean battleTapped) {
        this.battleTapped = battleTapped;
    }

    public boolean isUnitsRecruitShowed() {
        return unitsRecruitShowed;
    }

    void setUnitsRecruitShowed(boolean unitsRecruitShowed) {
        this.unitsRecruitShowed = unitsRecruitShowed;
    }

    public boolean isCombatShowed() {
        return combatShowed;
    }

    /**
     * Setting a flag does not touch any other flag; any order between steps is kept by the callers
     * in the help package, not here.
     */
    void setCombatShowed(boolean combatShowed) {
        this.combatShowed = combatShowed;
    }

    public boolean isAfterCombatShowed() {
        return afterCombatShowed;
    }

    void setAfterCombatShowed(boolean afterCombatShowed) {
        this.afterCombatShowed = afterCombatShowed;
    }

    /**
     * Like mountainFirstStepShowed, caravanShowed is written here and read back only by the save
     * and backup methods.
     */
    void setCaravanShowed(boolean caravanShowed) {
        this.caravanShowed = caravanShowed;
    }

    public boolean isCollectorBuildingBuilt() {
        return collectorBuildingBuilt;
    }

    void setCollectorBuildingBuilt(boolean collectorBuildingBuilt) {
        this.collectorBuildingBuilt = collectorBuildingBuilt;
    }

    public boolean isCollectorShowed() {
        return collectorShowed;
    }

    void setCollectorShowed(boolean collectorShowed) {
        this.collectorShowed = collectorShowed;
    }

    /**
     * ppsNeedShow and ppsShowed are kept as two independent flags; setting one does not change the
     * other.
     */
    void setPpsNeedShow(boolean ppsNeedShow) {
        this.ppsNeedShow = ppsNeedShow;
    }

    void setPpsShowed(boolean ppsShowed) {
        this.ppsShowed = ppsShowed;
    }

    /**
     * Like the other setters, this only records the flag; nothing here saves it, so it reaches
     * storage only when encodeWithCoder next runs.
     */
    void setGoldLeagueRewardHelpShowed(boolean goldLeagueRewardHelpShowed) {
        this.goldLeagueRewardHelpShowed = goldLeagueRewardHelpShowed;
    }
}
