/*
 * Drives the game's economy over one shared GameState: it turns taps and elapsed wall time into
 * people, and it charges the bank. It also runs the x7 and star bonuses, sells artifacts and
 * upgrades, and levels buildings. A main-looper Handler reposts HandlerTick every task time. Each
 * tick runs under a one-permit semaphore, credits people for the elapsed milliseconds and, on
 * fixed steps of a ten-step cycle, runs achievements, artifact availability, a UI intent and
 * keep-alive. updatePPStuff rebuilds every final rate from "next" base values plus "additional"
 * parts that artifacts and altar upgrades add, so each purchase, bonus change or level-up calls it
 * afterwards. pause drops the handler reference, which ends the loop;
 * processBackgroundTimeForLastTick catches up buildings, units, ads and the bank for the time away
 * and then resumes.
 */
package com.torromex.clickercore.model.game;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.core.GameDefaults;
import com.torromex.clickercore.model.game.entities.DailyReward;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.model.game.entities.artifacts.Artifacts;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.news.BattleNews;
import com.torromex.clickercore.model.socialCore.SocialCore;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class GameManager {

    private static final String LOG_TAG = GameManager.class.getSimpleName();

    /**
     * Source of the random building ids in giveChestWithPower and of the jitter in both bonus
     * appearance timers.
     */
    private Random rand;
    private Timer timer;
    private Handler handlerTimer;
    /**
     * Position in the tick cycle. tick pre-increments it and wraps it, so it runs 1..9, then 0.
     */
    private int currentTick;
    /**
     * Length of the tick cycle. Steps 1, 6, 8 and 9 each do their extra work once per this many
     * ticks.
     */
    private static final int TICK_LOOP_COUNT = 10;
    private GameState state;
    private GameDefaults defaults;
    /**
     * One permit. Only tick acquires it, so a tick never starts while another is still running.
     */
    private Semaphore mutex = new Semaphore(1);

    /**
     * The x7 revoke timer is set to -1 before the first rate calculation, so the starting rates
     * are built with that timer cleared. The timer loop itself only starts in init.
     */
    public GameManager(@NonNull GameState state) {
        this.defaults = Manager.getGameDefaults();
        rand = new Random();
        this.state = state;
        this.state.setTimeToBonusX7Revoke(-1);
        updatePPStuff();
    }

    public void init() {
        resumeTimeProcessing();
    }

    /**
     * Per-tap yield is the per-click value times the tester multiplier, raised by heat:
     * yield*(1+heat). For example, 10 per click, multiplier 1 and heat 0.5 give 15 people.
     */
    public void processPeopleClick() {
        People bornPeople = state.getPeoplePerClick().multiply(defaults.getTesterMultiplier());

        bornPeople = bornPeople.sum(bornPeople.multiply(state.getHeatMultiplier()));
        state.setPeopleByClickTotal(state.getPeopleByClickTotal().sum(bornPeople));
        // Each tap raises heat by a fixed step up to the current maximum and restarts the unheat
        // countdown. Steady tapping keeps heat up, and processPeopleTime drops it to 0 once that
        // countdown passes below zero.
        state.setHeatMultiplier(Math.min(state.getHeatMultiplier() + Manager.getGameDefaults().getHeatMultiplierPerClick(), state.getHeatMultiplierMax()));
        state.setTimeToUnheat(Manager.getGameDefaults().getHeatMultiplierCooldownTime());

        state.setOverallTaps(state.getOverallTaps() + 1);

        addPeople(bornPeople);
    }

    /**
     * Also the spending path: buyForPeople passes a negative amount, so the tutorial threshold
     * checks here run after purchases too.
     */
    public void addPeople(People people) {
        state.setPeopleTotal(state.getPeopleTotal().sum(people));

        // Quest steps up to 3 watch the first coin threshold, and quest step 8 watches the second.
        // Each check only fires while its tutorial flag is still unset.
        if(!Manager.getHelpState().isSomeCoinsCollected() && Manager.getHelpState().getCurrentTutorialQuest() <= 3){
            if(state.getPeopleTotal().getValue() > Manager.getGameDefaults().getHelpSomeCoins().getValue()) {
                Manager.getHelpManager().someCoinsCollected();
            }
        }else if(!Manager.getHelpState().isMoreGoldCollected() && Manager.getHelpState().getCurrentTutorialQuest() == 8){
            if(state.getPeopleTotal().getValue() > Manager.getGameDefaults().getHelpMoreCoins()) {
                Manager.getHelpManager().moreCoinsCollected();
            }
        }

        // Only positive amounts reach the lifetime total, so spending never lowers it.
        if (people.getValue() > 0)
            state.addOverallPeople(people);
    }

    public void addStars(int stars) {
        state.addStars(stars);
    }

    public void buildingFinishedUpgrading(Building building, int level) {

        finishUpgradeForBuilding(building, level);
        // The micro alert is shown only when the building has a level above zero after the
        // level-up.
        if (building.getLevel() > 0) Manager.getAlertsManager().showCompleteBuildingMicroAlert();
    }

    /**
     * Sets the level, then publishes the story and the analytics event. Rates are recomputed
     * before the tutorial checks and before the save, so the saved state already holds the new
     * output. The sacrifice feature unlocks once a sacrifice-kind building has any level.
     */
    private void finishUpgradeForBuilding(Building building, int value){
        building.customLevelUpWithLevel(value);
        SocialCore.getSocialCore().publishBuildingFbStory(building);
        if (building.getKind() == Building.ENUM_BUILDING_KIND_SACRIFICE && building.getLevel() > 0)
            Manager.getSacrificeState().setSacrificeAvailable(true);

        Manager.getGameAnalyticsManager().addProgressionCompleteEvent("building",
                building.getVisualName().toLowerCase(), building.getLevel());

        updatePPStuff();
        if(!Manager.getHelpState().isBuildingBought()) {
            if (building.getIdentifier() == Manager.getGameDefaults().getHelpBuildingId()) {
                Manager.getHelpManager().buildingBuilt();
            }
        }
        if(!Manager.getHelpState().isSecondBuildingBuilt()) {
            if (building.getIdentifier() == Manager.getGameDefaults().getHelpSecondBuildingId()) {
                Manager.getHelpManager().secondBuildingBuildShowed();
            }
        }
        Manager.saveStateIfNeeded();

        Manager.getSacrificeManager().resetImaginaryAmulets();
    }

    //Здесь происходит подсчет пп и производные расчеты (влияния эффектов, зданий и т.п.)
    //Базовые значения находятся в next** переменных, итоговые - в переменных без next.
    private void updatePPStuff(){
        state.setPowerPPCByPPS(0);
        People pps = defaults.getBasePeoplePerSecond();

        // Base PPS is the default base plus every building's own output. Each building's displayed
        // value starts as a copy of its output; a bordello's display is replaced further down.
        for (Building b : state.getBuildings()){
            b.setDisplayingPPS(new People(b.getPeoplePerSecond()));
            pps = pps.sum(b.getPeoplePerSecond());
        }

        // The "additional" parts start at zero and the "next" parts at the base. Artifact and
        // altar effects then add to them before the final sums at 210-215.
        state.setAltarPowerPPS(new People(0));
        state.setNextPPS(pps);
        state.setBasePPS(pps);
        state.setAdditionalPPS(new People(0));

        state.setAltarAdditionalPPC(new People(0));

        People ppc = defaults.getBasePeoplePerClick();

        state.setNextPPC(ppc);
        state.setAdditionalPPC(new People(0));

        state.setNextHeatMultiplierMax(defaults.getHeatMultiplierMax());
        state.setNextBuildingSpeedMultiplier(1.0);
        state.setAdditionalBuildingSpeedMultiplier(0.0);
        state.setBackgroundPeopleMultiplier(defaults.getBaseBackgroundPPSMultiplier());

        state.setBonusX3Time(defaults.getBonusX3Time());
        state.setBonusX7Time(defaults.getBonusX7Time());
        state.setBonusStars(defaults.getBonusStars());

        state.setAltarPowerBankPPS(new People(1));

        // Bank values grow exponentially with level: base*exp(level*multiplier). For example, base
        // 10 and multiplier 0.1 give 10 at level 0 and about 27.18 at level 10.
        state.setBankPPS(new People(defaults.getBankPPSBase() * Math.exp(state.getBankPPSLevel() * defaults.getBankPPSMultiplier())));
        state.setBankPPSPrice(new People(defaults.getBankPPSPriceBase() * Math.exp(state.getBankPPSLevel() * defaults.getBankPPSPriceMultiplier())));
        state.setBankCapacity(new People(defaults.getBankCapacityBase() * Math.exp(state.getBankCapacityLevel() * defaults.getBankCapacityMultiplier())));
        state.setBankCapacityPrice(new People(defaults.getBankCapacityPriceBase() * Math.exp(state.getBankCapacityLevel() * defaults.getBankCapacityPriceMultiplier())));
        state.setBankPPSIncrement(new People(defaults.getBankPPSBase() * Math.exp((state.getBankPPSLevel()+1) * defaults.getBankPPSMultiplier()) - state.getBankPPS().getValue()));
        state.setBankCapacityIncrement(new People(defaults.getBankCapacityBase() * Math.exp((state.getBankCapacityLevel()+1) * defaults.getBankCapacityMultiplier()) - state.getBankCapacity().getValue()));

        People bankPPS = new People(state.getBankPPS());
        state.setNextBankPPS(bankPPS);
        state.setAdditionalBankPPS(new People(0));
        People bankCapacity = new People(state.getBankCapacity());
        state.setNextBankCapacity(bankCapacity);
        state.setAdditionalBankCapacity(new People(0));

        state.setTempProccessingUnitPriceFactor(1);
        // An active artifact whose revoke date has passed goes back to the available list and out
        // of the bought set without applying its effect. The rest apply their effects to the fresh
        // accumulators.
        for (Artifact a : state.getBoughtArtifacts()) {
            if (a.isActive() && (a.getRevokeDate() - new Date().getTime()) < 0) {
                state.addAvailableArtifacts(a);
                state.deleteBoughtArtifacts(a.getIdentifier());

                continue;
            }

            a.applyEffect();
        }
        // Null entries and altar upgrades at level 0 are skipped.
        for (AltarUpgrade altarUpgrade : Manager.getSacrificeState().getAltarUpgrades())
        {
            if (altarUpgrade != null && altarUpgrade.getLevel() > 0)
                altarUpgrade.applyEffect();
        }

        // Raises the additional part so that next+additional ends up m times its old sum. For
        // example, next 100, additional 20 and m 7 give additional = 20 + 120*6 = 740, and the
        // total becomes 840 = 7*120.
        if (state.isBonusX7Active()){
            state.setAdditionalPPS(new People(state.getAdditionalPPS().getValue() + (state.getAdditionalPPS().getValue() + state.getNextPPS().getValue()) * (Manager.getGameDefaults().getBonusX7Multiplier() - 1)));
            state.setAdditionalPPC(new People(state.getAdditionalPPC().getValue() + (state.getAdditionalPPC().getValue() + state.getNextPPC().getValue()) * (Manager.getGameDefaults().getBonusX7Multiplier() - 1)));
        }

        // Clamped at zero so the upgrade times below never go negative. A smaller multiplier gives
        // shorter upgrades.
        state.setBuildingSpeedMultiplier(state.getNextBuildingSpeedMultiplier() + state.getAdditionalBuildingSpeedMultiplier());
        if(state.getBuildingSpeedMultiplier() < 0){
            state.setBuildingSpeedMultiplier(0);
        }
        for (Building b : state.buildings) {
            b.setUpgradeTime((long) ((b.getBaseUpgradeTime()) * state.getBuildingSpeedMultiplier()));
            // The bordello percentage follows max - (max-min)*slope/(level+slope). It starts at
            // min and approaches max as the level grows. For example, min 1, max 11, slope 10 and
            // level 10 give 11 - 100/20 = 6, which is 6% of the unmodified bank rate plus the
            // additional PPS gathered so far, x7 share included.
            if (b.getKind() == Building.ENUM_BUILDING_KIND_BORDELLO && b.getLevel() > 0){
                People base = new People(state.getBankPPS().getValue() + state.getAdditionalPPS().getValue());
                GameDefaults gd = Manager.getGameDefaults();
                double v = (gd.getBuildingBordelloMax() - (gd.getBuildingBordelloMax() - gd.getBuildingBordelloMin()) * gd.getBuildingBordelloSlope() / (b.getLevel() + gd.getBuildingBordelloSlope()));
                state.setBordelloPPS(new People(v*0.01*base.getValue()));
                state.setAdditionalPPS(state.getAdditionalPPS().sum(state.getBordelloPPS()));
                b.setDisplayingPPS(state.getBordelloPPS());
            }
        }
        // Per-click output gains the fraction set in PowerPPCByPPS of the total PPS before the
        // altar share.
        state.setAdditionalPPC(state.getAdditionalPPC().sum(state.getPowerPPCByPPS() * state.getAdditionalPPS().sum(state.getNextPPS()).getValue()));
        // The altar bonus is a fraction of next+additional PPS and is added only to the final PPS.
        People altarAdditionalPPS = new People((state.getNextPPS().getValue() + state.getAdditionalPPS().getValue()) * state.getAltarPowerPPS().getValue());
        state.setPeoplePerSecond(state.getNextPPS().sum(state.getAdditionalPPS()).sum(altarAdditionalPPS));
        state.setPeoplePerClick(state.getNextPPC().sum(state.getAdditionalPPC()).sum(state.getAltarAdditionalPPC()));
        state.setBankPPS(state.getNextBankPPS().sum(state.getAdditionalBankPPS()).multiply(state.getAltarPowerBankPPS()));
        state.setBankCapacity(state.getNextBankCapacity().sum(state.getAdditionalBankCapacity()));
        state.setUnitPriceFactor(state.getTempProccessingUnitPriceFactor());
        state.setHeatMultiplierMax(state.getNextHeatMultiplierMax());

        // Every recalculation rerolls both bonus appearance countdowns.
        updateTimeToNextX7Bonus();
        updateTimeToNextStarsBonus();
    }

    /**
     * Refreshes the bank charge interval from the defaults before recomputing the rates.
     */
    private void updateBankPPS() {
        state.setBankPartChargeTime(defaults.getBankPartChargeTime());

        updatePPStuff();
    }

    /**
     * If the wait is interrupted, this tick is skipped. There is nothing to release, because no
     * permit was acquired.
     */
    private  void tick(){
        try {
            mutex.acquire();
        }catch (InterruptedException e){
            Log.e(LOG_TAG, "Acquire mutex fail", e);
            return;
        }

        if (++currentTick >= TICK_LOOP_COUNT)
            currentTick = 0;

        processPeopleTime();
        if (currentTick == 1) {
            processAchievements();
        } else if (currentTick == 6) {
            processArtifactsAvailability();
        } else if (currentTick == 8) {
            Common.sendIntent("ui_second_tick");
        } else if (currentTick == 9) {
            // keepAlive is sent without a callback, and the counter is cleared at once.
            // resumeTimeProcessing, by contrast, clears it only on success.
            if (state.getTimeAlive() > Manager.getGameDefaults().getKeepAliveTimeout()) {
                Manager.getGeneralManager().keepAlive(null);
                state.setTimeAlive(0);
            }
        }

        mutex.release();
    }

    private void processAchievements(){
        for (Achievement a: state.getActiveAchievements()) {
            if (a != null) a.tick();
        }
    }

    private void processPeopleTime(){
        Date now = new Date();
        long dt = now.getTime() - state.getPreviousBirthTime();

        state.addTimeOnline(dt);
        state.setTimeAlive((state.getTimeAlive() + dt));
        Manager.getBattleManager().processUnitBuild(dt);
        // The shield, star and x7 timers are scaled by the tester multiplier. The heat and bank
        // timers below use raw dt.
        state.setTimeToRevokeShield(state.getTimeToRevokeShield() - (long) (dt * Manager.getGameDefaults().getTesterMultiplier()));
        state.setTimeToStarsBonusAppearance(state.getTimeToStarsBonusAppearance() - (long) (dt * Manager.getGameDefaults().getTesterMultiplier()));

        if(state.getTimeToStarsBonusAppearance() < 0)
        {
            //появляем звезду
            processStarsBonusAppearance();
        }

        People bornPeople = state.getPeoplePerSecond().multiply(dt * defaults.getTesterMultiplier());
        //для бонуса x7
        if (state.isBonusX7Active()) {
            state.setTimeToBonusX7Revoke(state.getTimeToBonusX7Revoke() - (long) (dt * Manager.getGameDefaults().getTesterMultiplier()));
            if(!state.isBonusX7Active()) {
                updatePPStuff();
                Common.sendIntent("ui_bonus_active_changed");
            }
        } else {
            state.setTimeToBonusX7Appearance(state.getTimeToBonusX7Appearance() - (long) (dt * Manager.getGameDefaults().getTesterMultiplier()));
            if(state.getTimeToBonusX7Appearance() < 0){
                processBonusX7Appearance();
            }

        }

        addPeople(bornPeople.multiply(0.001));

        if(state.getHeatMultiplier() > 0) {
            state.setTimeToUnheat(state.getTimeToUnheat() - dt);
            if (state.getTimeToUnheat() < 0) {
                state.setHeatMultiplier(0);
            }
        }

        // An expired active artifact triggers a rate rebuild, which also moves it back to
        // available, and ends this tick early.
        for (Artifact a : state.getBoughtArtifacts()) {
            if(a.isActive() && (a.getRevokeDate() - new Date().getTime()) < 0){
                updatePPStuff();
                return;
            }
        }

        long timeToNextCharge = state.getBankTimeToNextCharge();

        // Charging runs only while the countdown is positive and the bank is below capacity. When
        // the countdown reaches zero, one whole part (bank rate times tester multiplier) is added
        // and the countdown restarts at the part charge time.
        if(timeToNextCharge > 0 && state.getBankCurrent().getValue() < state.getBankCapacity().getValue()) {
            state.setBankTimeToNextCharge(timeToNextCharge-dt);
            if (state.getBankTimeToNextCharge() <= 0 && state.getBankCurrent().getValue() < state.getBankCapacity().getValue()) {
                state.setBankCurrent(new People(state.getBankCurrent().getValue() + state.getBankPPS().getValue() * defaults.getTesterMultiplier()));
                state.setBankTimeToNextCharge(state.getBankPartChargeTime());
            }
        }

        for(Building b : state.getBuildings()){
            b.tick(dt);
        }

        Manager.getInterstitalManager().tickTimeToAd(dt);

        state.setPreviousBirthTime(now.getTime());
    }

    private void processBonusX7Appearance(){

        Common.sendIntent("bonus_x7_appeared");

        updateTimeToNextX7Bonus();
        Log.e("APPEARANCE", "X7");

    }

    private void processStarsBonusAppearance(){

        Common.sendIntent("bonus_stars_appeared");

        updateTimeToNextStarsBonus();

    }

    // Two random buildings get one level; a higher power picks them from further down the list.
    public void giveChestWithPower(double power) {

        // nextInt(5) gives 0..4, so each id falls in 2..6. Power above 1.5 shifts the range to
        // 7..11, and above 2.5 to 12..16. Both ids may match, which gives that building two
        // levels. An id with no building is skipped.
        int firstId = rand.nextInt(5) + 1 + 1;
        int secondId = rand.nextInt(5) + 1 + 1;

        if(power>1.5){
            firstId += 5;
            secondId += 5;
        }
        if (power>2.5){
            firstId += 5;
            secondId += 5;
        }

        Building b1 = null;
        Building b2 = null;

        for (Building b: Manager.getGameState().getBuildings()){
            if(b.getIdentifier() == firstId){
                b1 = b;
            }
            if(b.getIdentifier() == secondId){
                b2 = b;
            }
        }

        if (b1 != null){
            finishUpgradeForBuilding(b1, 1);
        }
        if (b2 != null){
            finishUpgradeForBuilding(b2, 1);
        }

    }

    /**
     * The rates are rebuilt right after the PPS decrease multiplier returns to 1, so the change
     * shows at once.
     */
    public void resetPermanentPPSDecrease() {
        state.setPermanentPPSDecreaseMultiplier(1.0);
        state.setTimeToTemporaryPPSDecreaseRevoke(-1);
        updatePPStuff();
    }

    /**
     * Unlike canBuyForPeople, this compares the structures that Common.parsePeople returns rather
     * than the raw values.
     */
    public boolean isEnoughPeoples(@NonNull People price) {
        Common.PeopleStructure ps = Common.parsePeople(price, true);

        Common.PeopleStructure st = Common.parsePeople(state.getPeopleTotal(), false);

        return st.compareTo(ps) >= 0;
    }

    /**
     * People are taken first. A shield purchase also needs the server's confirmation, and if that
     * request fails the price is refunded. On a refund, or when the player cannot pay, the
     * callback gets neither result.
     */
    public void buyArtifactByPeople(Artifact artifact, Block<Void> callback) {
        buyForPeople(artifact.getPeoplePrice(), new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                if (artifact instanceof Artifacts.ArtifactShield) {
                    Manager.getNetworkManager().requestForBuyShield(new Block<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            state.setTimeToRevokeShield(artifact.getActionTime());
                            state.setShieldNormal(false);
                            boughtArtifact(artifact);
                            if (callback != null) callback.onSuccess(null);
                        }

                        @Override
                        public void onFail(Exception ex) {
                            addPeople(artifact.getPeoplePrice());
                        }
                    });
                } else {
                    boughtArtifact(artifact);
                    // Buying the tutorial's powerup or bank artifact advances the matching
                    // tutorial step.
                    if (artifact.getIdentifier() == Manager.getGameDefaults().getHelpPowerupId()){
                        Manager.getHelpManager().powerupBought();
                    }else if (artifact.getIdentifier() == Manager.getGameDefaults().getHelpBankId()){
                        Manager.getHelpManager().bankBought();
                    }
                    if (callback != null) callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception ex) {

            }
        });

    }

    /**
     * The analytics sink is recorded as soon as the stars are spent, before any shield
     * confirmation, so a refunded shield is still logged.
     */
    public void buyArtifactByStars(final Artifact artifact, Block<Void> callback) {
        buyForStars(artifact.getStarsPrice(), new Block<Void>() {
            @Override
            public void onSuccess(Void success) {

                //GA
                Manager.getGameAnalyticsManager().addResourceSinkEvent(true, "Diamonds", artifact.getStarsPrice(), "Upgrade",
                        artifact.getCaptionInternal().toLowerCase());

                if (artifact instanceof Artifacts.ArtifactShield) {

                    Manager.getNetworkManager().requestForBuyShield(new Block<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            state.setTimeToRevokeShield(artifact.getActionTime());
                            state.setShieldNormal(false);
                            boughtArtifact(artifact);
                            if (callback != null) callback.onSuccess(null);
                        }

                        @Override
                        public void onFail(Exception ex) {
                            addStars(artifact.getStarsPrice());
                        }
                    });
                } else {
                    boughtArtifact(artifact);
                    if (artifact.getIdentifier() == Manager.getGameDefaults().getHelpPowerupId()){
                        Manager.getHelpManager().powerupBought();
                    }else if (artifact.getIdentifier() == Manager.getGameDefaults().getHelpBankId()){
                        Manager.getHelpManager().bankBought();
                    }
                    if (callback != null) callback.onSuccess(null);
                }

            }

            @Override
            public void onFail(Exception ex) {

            }
        });
    }

    /**
     * The modifier lies in [0.5, 1). The delay is the base plus whole seconds of
     * modifier/probability. The long cast truncates before the multiply by 1000. For example,
     * probability 0.01 and modifier 0.75 give the base plus 75000 ms.
     */
    private void updateTimeToNextStarsBonus() {
        double modifier = (double)rand.nextInt(10000)/10000 * 0.5 + 0.5;
        state.setTimeToStarsBonusAppearance(Manager.getGameDefaults().getBonusStarsTimeAppearance()+((long) (1.0/Manager.getGameDefaults().getBonusStarsProbability() * modifier) * 1000L));

    }

    private void updateTimeToNextX7Bonus() {
        double modifier = (double)rand.nextInt(10000)/10000 * 0.5 + 0.5;
        state.setTimeToBonusX7Appearance(Manager.getGameDefaults().getBonusX7Appearance()+((long) (1.0/Manager.getGameDefaults().getBonusX7Probability() * modifier) * 1000L));
    }

    /**
     * Zeroes the remaining shield time and clears the shield flag.
     */
    public void nullifyShield() {
        state.setTimeToRevokeShield(0L);
        state.setShieldNormal(false);
    }

    /**
     * The star bonus amount is truncated to int when it is added.
     */
    public void takeStarsBonus() {
        state.setStars(state.getStars()+(int)state.getBonusStars());
        updateTimeToNextStarsBonus();

        //GA
        Manager.getGameAnalyticsManager().addResourceSinkEvent(false, "Diamonds", state.getBonusStars(),
                "FlyingBonus", "CollectFlyingBonus");

    }
    /**
     * Starts the revoke countdown that processPeopleTime runs down. The rates are rebuilt so the
     * multiplier applies at once, and the UI is told.
     */
    public void takeBonusX7() {
        state.setBonusesCollectedTotal(state.getBonusesCollectedTotal() + 1);
        state.setTimeToBonusX7Revoke(state.getBonusX7Time());
        updateTimeToNextX7Bonus();
        updatePPStuff();
        Common.sendIntent("ui_bonus_active_changed");
    }

    /**
     * An active artifact gets a revoke date of now plus its action time. updatePPStuff and
     * processPeopleTime compare that date against the clock.
     */
    private void boughtArtifact(Artifact a) {
        if (a.isActive()) a.setRevokeDate(new Date().getTime() + a.getActionTime());

        // A single-use artifact is kept in the bought set by identifier and leaves the available
        // and waiting lists. A multi-use one moves to waiting and applies its effect now, and
        // processArtifactsAvailability returns it to available once it reports available.
        if (!a.isMultiusable()) {
            state.addBoughtArtifact(a.getIdentifier(), a);
            state.removeAvailableArtifacts(a);
            state.deleteWaitingArtifacts(a);
        } else {
            state.removeAvailableArtifacts(a);
            state.addWaitingArtifacts(a);
            a.applyEffect();
        }

        processArtifactsAvailability();
        updatePPStuff();

        Common.sendIntent("ui_available_artifacts_changed");
        Manager.saveStateIfNeeded();
    }

    /**
     * Spends through addPeople with a negative amount. On a shortage the callback gets
     * onFail(null).
     */
    public void buyForPeople(@NonNull People price, Block<Void> callback) {
        if (canBuyForPeople(price)) {
            addPeople(new People(-price.getValue()));
            if(callback != null) callback.onSuccess(null);
        } else {
            if(callback != null) callback.onFail(null);
        }
    }

    /**
     * The state is saved right after stars are spent. On a shortage the shop alert shows the
     * missing amount, and a success there re-enters this method with the same price and callback.
     */
    public void buyForStars(final int price, final Block<Void> callback) {
        if (canBuyForStars(price)) {
            addStars(-price);
            Manager.saveState();
            if(callback != null) callback.onSuccess(null);
        } else {
            Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(price - state.getStars(), new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    buyForStars(price, callback);
                }

                @Override
                public void onFail(Exception e) {

                }
            });
        }
    }

    /**
     * A raw numeric compare. An equal amount is enough.
     */
    public boolean canBuyForPeople(People price) {
        return price.getValue() <= state.getPeopleTotal().getValue();
    }

    public boolean canBuyForStars(int price) {
        return price <= state.getStars();
    }

    /**
     * The price was computed by the last updatePPStuff. updateBankPPS then recomputes the rates
     * and the next price for the new level.
     */
    public void buyBankPPSUpgrade(final Block<Void> block) {
        buyForPeople(state.getBankPPSPrice(), new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                state.setBankPPSLevel(state.getBankPPSLevel() + 1);
                updateBankPPS();
                if(block != null) block.onSuccess(null);
            }

            @Override
            public void onFail(Exception e) {
                if (block != null) block.onFail(e);
            }
        });
    }

    public void buyBankCapacityUpgrade(final Block<Void> block) {
        buyForPeople(state.getBankCapacityPrice(), new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                state.setBankCapacityLevel(state.getBankCapacityLevel() + 1);
                updateBankPPS();
                if(block != null) block.onSuccess(null);
            }

            @Override
            public void onFail(Exception e) {
                if (block != null)
                    block.onFail(e);
            }
        });
    }

    /**
     * The first pass only checks whether any waiting artifact is available, so a tick with none
     * returns early. The second pass removes through the iterator so the list can change during
     * the loop. Both passes lock the list object itself.
     */
    public void processArtifactsAvailability() {
        synchronized (state.getWaitingArtifacts()) {
            boolean needUpdate = false;
            for (Artifact a : state.getWaitingArtifacts()) {
                if (a.isAvailable()) {
                    needUpdate = true;
                    break;
                }
            }

            if (!needUpdate) return;
        }

        synchronized (state.getWaitingArtifacts()) {
            Iterator<Artifact> iter = state.getWaitingArtifacts().iterator();

            while (iter.hasNext()) {
                Artifact a = iter.next();

                if (a.isAvailable()) {

                    state.addAvailableArtifacts(a);
                    iter.remove();

                    Common.sendIntent("ui_available_artifacts_changed");
                }
            }
        }
    }

    /**
     * Clears the x7 timer so the bonus never outlives the background gap. Calling updatePPStuff
     * and then updateBankPPS rebuilds the rates twice, the second time with the charge interval
     * refreshed.
     */
    public void processBackgroundTimeForLastTick(long timeAtLastTick, List<BattleNews> news) {
        state.setTimeToBonusX7Revoke(-1);
        updatePPStuff();
        updateBankPPS();

        Date now = new Date();
        long dt = now.getTime() - timeAtLastTick;

        // The notification analytics event fires only for gaps longer than the back-to-game
        // interval. The kind is always reset afterwards.
        if (dt > Manager.getGameDefaults().getBackToGameTimeInterval())
        {

            switch (ClickerCoreApplication.getBackToGameKind()) {
                case ClickerCoreApplication.ENUM_BACK_TO_GAME_KIND_LOCAL:
                    Manager.getGameAnalyticsManager().addDesignEvent("Notification_Local");
                    break;
                case ClickerCoreApplication.ENUM_BACK_TO_GAME_KIND_REMOTE:
                    Manager.getGameAnalyticsManager().addDesignEvent("Notification_Remote");
                    break;
            }

        }
        // Only the return that the notification's tap caused is counted.
        ClickerCoreApplication.setBackToGameKind(ClickerCoreApplication.ENUM_BACK_TO_GAME_KIND_NONE);

        Manager.getBattleManager().processBackgroundUnitBuild(dt);

        for(Building b : state.getBuildings()){
            b.tick(dt);
        }

        Manager.getInterstitalManager().tickTimeToAd(dt);


        //считаем банк

        Log.i(LOG_TAG, "считаем банк");
        Log.i(LOG_TAG, String.format("ДО : %f", state.getBankCurrent().getValue()));
        // The bank charges in segments split by the battle news dates, which are read in list
        // order. Before each battle the charge is applied and then the loss factor. For example,
        // with news at t1 and t2 the steps are: charge last-to-t1, loss, charge t1-to-t2, loss,
        // charge t2-to-now.
        if (news == null || news.size() == 0) {
            Log.i(LOG_TAG, "новостей нет");
            dt = now.getTime() - timeAtLastTick;
            recalculateBankForTime(dt);
        } else {
            Log.i(LOG_TAG, "новости есть");
            // A single news entry has its own branch. In the loop below the i == 0 case is checked
            // first, so a lone entry would never get its trailing segment to now.
            if(news.size() == 1){
                BattleNews n = news.get(0);
                dt = n.getDate() - timeAtLastTick;
                recalculateBankForTime(dt);
                state.setBankCurrent(new People(state.getBankCurrent().getValue()* Manager.getGameDefaults().getBattleBankLossFactor()));
                dt = now.getTime() - n.getDate();
                recalculateBankForTime(dt);
            }else{
                for (int i = 0; i<news.size(); i++) {
                    BattleNews n = news.get(i);
                    if (i == 0) {
                        dt = n.getDate() - timeAtLastTick;
                        recalculateBankForTime(dt);
                        state.setBankCurrent(new People(state.getBankCurrent().getValue() * Manager.getGameDefaults().getBattleBankLossFactor()));
                    } else if (i == news.size() - 1) {
                        BattleNews before = news.get(i - 1);
                        dt = n.getDate() - before.getDate();
                        recalculateBankForTime(dt);
                        state.setBankCurrent(new People(state.getBankCurrent().getValue() * Manager.getGameDefaults().getBattleBankLossFactor()));
                        dt = now.getTime() - n.getDate();
                        recalculateBankForTime(dt);
                    } else {
                        BattleNews before = news.get(i - 1);
                        dt = n.getDate() - before.getDate();
                        recalculateBankForTime(dt);
                        state.setBankCurrent(new People(state.getBankCurrent().getValue() * Manager.getGameDefaults().getBattleBankLossFactor()));
                    }
                }
            }
        }

        Log.i(LOG_TAG, String.format("ПОСЛЕ : %f", state.getBankCurrent().getValue()));

        // Moving the birth time to now starts the first tick's dt after resume rather than at the
        // last tick.
        state.setPreviousBirthTime(now.getTime());

        resumeTimeProcessing();
    }

    /**
     * Each full part charge time covered by the interval adds one part while the bank is below
     * capacity. For example, a countdown of 2000, an interval of 7000 and a part time of 3000 give
     * -5000, then -2000, then 1000: two parts. Charging stops at capacity with the countdown
     * possibly still negative.
     */
    private void recalculateBankForTime(long timeEnterval) {
        state.setBankTimeToNextCharge(state.getBankTimeToNextCharge() - timeEnterval);

        while (state.getBankTimeToNextCharge() < 0 && state.getBankCurrent().getValue() < state.getBankCapacity().getValue()) {
            state.setBankCurrent(state.getBankCurrent().sum(state.getBankPPS().multiply(Manager.getGameDefaults().getTesterMultiplier())));
            state.setBankTimeToNextCharge(state.getBankTimeToNextCharge() + state.getBankPartChargeTime());
        }

        // At exactly full, the countdown restarts at one whole part charge time.
        if (state.getBankCurrent().getValue() == state.getBankCapacity().getValue()) {
            state.setBankTimeToNextCharge(state.getBankPartChargeTime());
        }
    }

    /**
     * Moves the whole bank into people and empties it. A negative countdown becomes 1 ms so the
     * positive check in processPeopleTime resumes charging on the next tick.
     */
    public void collectBank() {
        if (!Manager.getHelpState().isBankCollected()){
            Manager.getHelpManager().collectBankShowed();
        }

        Manager.getGameAnalyticsManager().addDesignEvent("Bank", state.getBankPart()*100);

        addPeople(state.getBankCurrent());
        state.setBankCurrent(new People(0));

        if(state.getBankTimeToNextCharge() < 0)
            state.setBankTimeToNextCharge(1L);

    }

    /**
     * Reward ids cycle through 1..5 and wrap from 5 back to 1. The next reward time is now plus
     * the daily interval.
     */
    public void collectDailyReward() {
        DailyReward r = Manager.getEntityManager().dailyRewardWithId(state.getNextDailyRewardId());
        if (r.getCoinsReward().getValue()>0){
            addPeople(r.getCoinsReward());
        }

        if (r.getCrystalsReward()>0){
            addStars(r.getCrystalsReward());
        }

        if(state.getNextDailyRewardId() == 5){
            state.setNextDailyRewardId(1);
        }else {
            state.setNextDailyRewardId(state.getNextDailyRewardId()+1);
        }

        state.setNextDailyRewardTime(new Date().getTime() + Manager.getGameDefaults().getDailyRewardInterval());
        Manager.saveStateIfNeeded();
    }

    /**
     * After the people are paid, this only starts a timed upgrade on the building. The stars path
     * finishes the upgrade at once.
     */
    public void buyUpgradeForBuilding(final Building building, final int level, final Block<Void> callback) {
        buyForPeople(building.getUpgradePrice(level), new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                startUpgradeBuilding(building, level);
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null)
                    callback.onFail(null);
            }
        });

    }

    /**
     * With stars the level is applied at once and logged to analytics. A failed purchase does
     * nothing here.
     */
    public void buyUpgradeForBuildingByStars(final Building building, final int level) {
        final int price = building.getStarsPrice(level);

        buyForStars(price, new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                finishUpgradeForBuilding(building, level);

                //GA
                Manager.getGameAnalyticsManager().addResourceSinkEvent(false, "Diamonds", price, "Building",
                        building.getVisualName().toLowerCase());
            }

            @Override
            public void onFail(Exception e) {

            }
        });


    }

    /**
     * Applies the levels with no payment taken in this method.
     */
    public void buyBordelloUpgradeForBuilding(@NonNull Building building, int level){
        finishUpgradeForBuilding(building, level);
    }

    private void startUpgradeBuilding(Building building, int level) {
        building.startUpgrade(level);
    }

    private void finishUpgradeForBuilding(Building building){
        building.customLevelUpWithLevel(1);
        Manager.getSacrificeManager().resetImaginaryAmulets();
    }

    /**
     * Paused means there is no live handler. pause clears it, and resumeTimeProcessing creates it.
     */
    public boolean isPaused(){
        return handlerTimer==null;
    }

    /**
     * Does nothing while a loop is already running. Ticks run on the main thread, and the first
     * comes one task time after resume.
     */
    public void resumeTimeProcessing(){
        if (handlerTimer == null) {

            Manager.getGeneralManager().keepAlive(new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    state.setTimeAlive(0);
                }

                @Override
                public void onFail(Exception e) {

                }
            });

            long timeDelay = defaults.getTaskTime();
            handlerTimer = new Handler(Looper.getMainLooper());
            handlerTimer.postDelayed(new HandlerTick(handlerTimer), timeDelay);
        }
    }

    /**
     * With the reference gone, the pending HandlerTick finds a mismatch and neither ticks nor
     * reposts. Pausing then resuming before it fires therefore still leaves only one loop. The
     * state is saved on pause.
     */
    public void pause(){
        if (handlerTimer != null) {
            handlerTimer = null;
            Manager.saveState();
        }
    }

    /**
     * Adds the cups to the score. The silent flag only skips the UI intent; the save still
     * happens.
     */
    public void increaseScoreByCups(int cups, boolean silent) {
        state.setScore(state.getScore() + cups);

        if(!silent) Common.sendIntent("score_update");

        Manager.saveStateIfNeeded();
    }

    /**
     * Holds the handler it was posted with. The identity check in run ties each runnable to one
     * start of the loop.
     */
    private class HandlerTick implements Runnable {
        private Handler handler;

        private HandlerTick(@NonNull Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            if (handlerTimer == handler) {
                tick();
                handlerTimer.postDelayed(this, defaults.getTaskTime());
            }
        }
    }

    public void updatePlayerWithData(JSONObject data, Block<Void> callback) {
        JSONObject playerJson = data.optJSONObject("player-get");

        // time_shield is read as seconds since the epoch and turned into milliseconds remaining.
        // For example, a value 600 seconds ahead of now gives 600000 ms.
        long timeToRevoke = (long) (playerJson.optDouble("time_shield") * 1000);
        timeToRevoke = timeToRevoke - Calendar.getInstance().getTimeInMillis();
        state.setTimeToRevokeShield(timeToRevoke);
        // A shield bought by the player is marked as not normal.
        state.setShieldNormal(!playerJson.optBoolean("is_buy_shield"));

        int league = playerJson.optInt("league");
        Manager.getMetaManager().updatePlayerLeague(league);
        Manager.getMetaManager().updatePlayersInLeagueWithData(data.optJSONObject("league"));

        if (data.has("titan_place")) {
            Manager.getMetaState().setTitansTopPlace(data.optInt("titan_place"));
        }
        state.setTimeAlive(0);

        if (callback != null) callback.onSuccess(null);
    }

    /**
     * Empties the bank without crediting the player. As in collectBank, a negative countdown
     * becomes 1 ms so charging resumes.
     */
    public void robBank(){
        state.setBankCurrent(new People());
        if(state.getBankTimeToNextCharge() < 0)
            state.setBankTimeToNextCharge(1L);
    }

    /**
     * Clears heat and its countdown together, so the next tap starts from zero heat.
     */
    public void unheatMountain(){
        state.setHeatMultiplier(0);
        state.setTimeToUnheat(0);
    }

    public void setBankNotificationShowed(boolean bankNotificationShowed){
        state.setBankNotificationShowed(bankNotificationShowed);
    }

    /**
     * Sets the bordello-bought flag and saves if needed.
     */
    public void bordelloBought(){
        state.setBordelloBought(true);
        Manager.saveStateIfNeeded();
    }
}
