/*
 * Drives the tutorial from the flags in HelpState. Most event methods set a flag. If that flag
 * finishes the current quest, they re-select the quest with checkCurrentHelpStep and broadcast
 * "ui_help_check_quest_state", then log analytics and save. The constructor selects the quest
 * once, so the state passed in must already be loaded. Quest numbers do not follow completion
 * order: bank collect (9) precedes bank upgrade (7), and second building (10) precedes more gold
 * (8).
 */
package com.torromex.clickercore.model.game.help;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

public class HelpManager {

    public HelpState getState() {
        return state;
    }

    private HelpState state;

    public HelpManager(HelpState state) {
        this.state = state;

        checkCurrentHelpStep();
    }

    // Selects the first unfinished tutorial quest; 0 means no quest.
    private void checkCurrentHelpStep() {
        // Once the intro is complete, the quest is 0 no matter which other flags are set.
        if (state.isIntroTutorialComplete()) {
            state.setCurrentTutorialQuest(0);
        } else if (!state.isFirstMountainGoalAchieved()) {
            state.setCurrentTutorialQuest(1);
        } else if (!state.isPowerupBought()) {
            state.setCurrentTutorialQuest(2);
        } else if (!state.isSomeCoinsCollected()) {
            state.setCurrentTutorialQuest(3);
        } else if (!state.isDailyCollected()) {
            state.setCurrentTutorialQuest(4);
        } else if (!state.isBuildingBought()) {
            state.setCurrentTutorialQuest(5);
        } else if (!state.isCollectorCollected()) {
            state.setCurrentTutorialQuest(6);
        } else if (!state.isBankCollected()) {
            state.setCurrentTutorialQuest(9);
        } else if (!state.isBankUpgraded()) {
            state.setCurrentTutorialQuest(7);
        } else if (!state.isSecondBuildingBuilt()) {
            state.setCurrentTutorialQuest(10);
        } else if (!state.isMoreGoldCollected()) {
            state.setCurrentTutorialQuest(8);
        } else if (!state.isBattleTapped()) {
            // 100 is the final quest, reached only after every earlier flag is set.
            state.setCurrentTutorialQuest(100);
        } else {
            state.setCurrentTutorialQuest(0);
        }
    }

    public void mountainFirstStepShowed() {
        getState().setMountainFirstStepShowed(true);
    }

    public void firstGoalAchieved() {
        getState().setFirstMountainGoalAchieved(true);

        // The re-check happens only when this event completes the current quest. A flag set out of
        // order is still honored later, because the chain skips every flag already set.
        if (state.getCurrentTutorialQuest() == 1) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }

        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("tutorial", "t.1.01.mineFewCoins");

        Manager.saveState();
    }

    public void powerupBought() {
        getState().setPowerupBought(true);
        Common.sendIntent("help_powerup_bought");

        if (state.getCurrentTutorialQuest() == 2) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("tutorial", "t.1.02.buyFirstPowerup");

        Manager.saveState();
    }

    public void bankBought() {
        getState().setBankUpgraded(true);

        Common.sendIntent("help_bank_upgraded");

        if (state.getCurrentTutorialQuest() == 7) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("tutorial", "t.1.08.buyBankUpgrade");

        Manager.saveState();
    }

    public void someCoinsCollected() {
        state.setSomeCoinsCollected(true);
        Common.sendIntent("help_some_coins_collected");

        if (state.getCurrentTutorialQuest() == 3) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }
        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("tutorial", "t.1.03.mineSomeCoins");

        Manager.saveState();
    }

    public void dailyRewardCollected() {
        state.setDailyCollected(true);

        Common.sendIntent("help_daily_reward_collected");

        if (state.getCurrentTutorialQuest() == 4) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }

        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("tutorial", "t.1.04.collectDaily");

        Manager.saveState();
    }

    public void buildingBuilt() {
        getState().setBuildingBought(true);
        Common.sendIntent("help_building_built");

        if (state.getCurrentTutorialQuest() == 5) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }

        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("tutorial", "t.1.05.buildWell");

        Manager.saveState();
    }

    public void moreCoinsCollected() {
        getState().setMoreGoldCollected(true);

        Common.sendIntent("help_more_coins_collected");

        if (state.getCurrentTutorialQuest() == 8) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }

        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("tutorial", "t.1.10.mineMoreCoins");

        Manager.saveState();
    }

    /**
     * Neither saves nor re-selects the quest, so the current quest still reads as before until the
     * next check or save.
     */
    public void introTutorialComplete() {
        getState().setMountainFirstStepShowed(true);
        getState().setFirstMountainGoalAchieved(true);
        getState().setIntroTutorialComplete(true);

        Common.sendIntent("ui_tutorial_complete");
    }

    /**
     * Re-selects the quest unconditionally rather than only when quest 100 is current, and logs no
     * analytics.
     */
    public void battleTapped() {
        getState().setBattleTapped(true);

        Common.sendIntent("help_fight_started");
        checkCurrentHelpStep();
        Common.sendIntent("ui_help_check_quest_state");

        Manager.saveState();
    }

    public void unitRecruitShowed() {
        getState().setUnitsRecruitShowed(true);

        Manager.saveState();
    }

    public void combatShowed() {
        getState().setCombatShowed(true);

        Manager.saveState();
    }

    /**
     * Its flag is not a condition in checkCurrentHelpStep, so the re-check here just refreshes the
     * quest from the existing flags.
     */
    public void afterCombatShowed() {
        getState().setAfterCombatShowed(true);

        checkCurrentHelpStep();
        Common.sendIntent("ui_help_check_quest_state");

        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("tutorial", "t.1.11.firstBattle");

        Manager.saveState();
    }

    public void pushingEnablingShowed() {
    }

    public void collectBankShowed() {
        getState().setBankCollected(true);

        Common.sendIntent("help_bank_collected");

        if (state.getCurrentTutorialQuest() == 9) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }

        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("tutorial", "t.1.07.collectBank");

        Manager.saveState();
    }

    public void secondBuildingBuildShowed() {
        getState().setSecondBuildingBuilt(true);

        Common.sendIntent("help_second_building_built");

        if (state.getCurrentTutorialQuest() == 10) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }

        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("tutorial", "t.1.09.buildHut");

        Manager.saveState();
    }

    public void caravanShowed() {
        getState().setCaravanShowed(true);

        Manager.saveState();
    }

    /**
     * Collector.tick calls this on its first run; it persists the flag so the forced 10 second
     * countdown happens only once.
     */
    public void collectorBuildingBuilt() {
        getState().setCollectorBuildingBuilt(true);

        Manager.saveState();
    }

    /**
     * Called by Collector.take on the first collect. It sets both the shown flag, which stops the
     * payout halving, and the collected flag, which completes quest 6.
     */
    public void collectorShowed() {
        getState().setCollectorShowed(true);
        getState().setCollectorCollected(true);

        if (state.getCurrentTutorialQuest() == 6) {
            checkCurrentHelpStep();
            Common.sendIntent("ui_help_check_quest_state");
        }

        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("tutorial", "t.1.06.collectCollector");

        Common.sendIntent("help_collector_collected");

        Manager.saveState();
    }

    /**
     * The building and the pps flags below are set without saving, so they persist only when
     * another call saves the state.
     */
    public void collectorHelpWithBuilding(Building b) {
        getState().setBuildingForCollectorHelp(b);
    }

    public void ppsNeedShow() {
        getState().setPpsNeedShow(true);
    }

    public void ppsShowed() {
        getState().setPpsShowed(true);
    }

    public void leagueGoldHelpShowed() {
        getState().setGoldLeagueRewardHelpShowed(true);
    }
}
