/*
 * Holds the mutable state of one game session: people totals and rates, bonus, heat and cataclysm
 * values, bank charge figures, daily reward progress, and per-session copies of buildings,
 * collectors, achievements and artifacts. init builds a fresh state from the game defaults and
 * copies of the entity catalogue. initWithCoder starts from that fresh state, overlays the saved
 * JSON values, and merges the saved entity lists with the fresh ones by identifier.
 * encodeWithCoder writes every key that initWithCoder reads, while backupState and
 * restoreFromBackup carry a much smaller subset. Many setters broadcast a UI intent string right
 * after storing, and peopleTotal and waitingArtifacts are each guarded by their own monitor.
 */
package com.torromex.clickercore.model.game;

import android.support.annotation.NonNull;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.City;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.clickercore.model.game.entities.city.LocalCity;
import com.torromex.clickercore.model.social.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameState {

    /**
     * Running sum of every amount passed to addOverallPeople, kept as a plain double and saved
     * under overall_people.
     */
    private double overallPeople;
    private int overallTaps;

    /**
     * Taken from the game defaults in both init and initWithCoder and never written to the save,
     * so a loaded state always carries the current default.
     */
    private int squad;

    private int stars;
    private int score;

    /**
     * Set and cleared only inside setPeopleTotal; addTotalPeople leaves it unchanged.
     */
    private boolean isCheater;
    /**
     * Final so its monitor stays the same object; the value is changed in place under that lock,
     * and getPeopleTotal hands out copies so callers cannot change it without going through a
     * setter.
     */
    private final People peopleTotal = new People(0);
    private People peopleByClickTotal = new People(0);
    private int bonusesCollectedTotal;
    private int cataclysmsHappenedCount;
    /**
     * Starts at 1.0 in a fresh state; a loaded state takes whatever optDouble returns for
     * cataclysm_current.
     */
    private double cataclysmCurrent;
    private long cataclysmTime;

    private People nextPPC = new People(0);
    private People nextPPS = new People(0);

    /**
     * A fresh state starts at 1 per click, while every other rate field starts at 0.
     */
    private People peoplePerClick = new People(1);
    private People peoplePerSecond = new People(0);

    private People basePPS = new People(0);
    private People additionalPPC = new People(0);
    private People additionalPPS = new People(0);

    private People bordelloPPS = new People(0);

    private double unitPriceFactor;

    private double heatMultiplier;
    private double heatMultiplierMax;
    private long timeToUnheat;
    private double nextHeatMultiplierMax;
    private double tempProccessingUnitPriceFactor;
    private boolean isDoubleIapActive;

    private long timeToPreCataclysm;
    private long timeToCataclysm;
    private double powerPPCByPPS;
    /**
     * Final list used as its own lock by init, addWaitingArtifacts and deleteWaitingArtifacts;
     * initWithCoder removes from it each artifact that the save marks as bought.
     */
    private final List<Artifact> waitingArtifacts = new ArrayList<>();
    private long timeToBonusX7Appearance;
    private long timeToStarsBonusAppearance;
    private long timeToRevokeShield;
    private boolean shieldNormal;
    private long timeToBonusX7Revoke;
    /**
     * Plain stored value, read and written through getTimeToFullBank and setTimeToFullBank; the
     * timeToFullBank() method computes its result from the bank fields instead of reading this
     * one.
     */
    private long timeToFullBank;
    /**
     * Stored unscaled; getBankPartChargeTime multiplies it by 1000, so a stored 5 is reported as
     * 5000.
     */
    private long bankPartChargeTime;
    private double bankChargePart;
    private People bankCurrent = new People(0);
    private People bankPPS = new People(0);
    private People additionalBankPPS = new People(0);
    private People bankPPSIncrement = new People(0);
    private People bankPPSPrice = new People(0);
    private People nextBankPPS = new People(0);
    private int bankPPSLevel;
    private People bankCapacity = new People(0);
    private People nextBankCapacity = new People(0);
    private People bankCapacityIncrement = new People(0);
    private People bankCapacityPrice = new People(0);
    private People additionalBankCapacity = new People(0);
    private int bankCapacityLevel;
    private double buildingSpeedMultiplier;
    private double additionalBuildingSpeedMultiplier;
    private double nextBuildingSpeedMultiplier;

    long getTimeToBonusX7Appearance() {
        return timeToBonusX7Appearance;
    }

    void setTimeToBonusX7Appearance(long timeToBonusX7Appearance) {
        this.timeToBonusX7Appearance = timeToBonusX7Appearance;
    }

    long getTimeToStarsBonusAppearance() {
        return timeToStarsBonusAppearance;
    }

    void setTimeToStarsBonusAppearance(long timeToStarsBonusAppearance) {
        this.timeToStarsBonusAppearance = timeToStarsBonusAppearance;
    }

    public int getScore() {
        return score;
    }

    void setScore(int score) {
        this.score = score;
    }

    public long getTimeToRevokeShield() {
        return timeToRevokeShield;
    }

    void setTimeToRevokeShield(long timeToRevokeShield) {
        this.timeToRevokeShield = timeToRevokeShield;
    }

    public boolean isShieldNormal() {
        return shieldNormal;
    }

    void setShieldNormal(boolean shieldNormal) {
        this.shieldNormal = shieldNormal;
    }

    public long getTimeAlive() {
        return timeAlive;
    }

    void setTimeAlive(long timeAlive) {
        this.timeAlive = timeAlive;
    }

    public Friend getSelectedFriend() {
        return selectedFriend;
    }

    public void setSelectedFriend(Friend selectedFriend) {
        this.selectedFriend = selectedFriend;
    }

    private long timeAlive;

    /**
     * Epoch milliseconds from Date.getTime; saved under birth_time, and a save without that key
     * falls back to the current time.
     */
    private long previousBirthTime;

    private long unitBuildingTime;

    private boolean wasSocialBonusGiven;

    private long timeOnline;
    private double backgroundPeopleMultiplier;
    private long timeToTemporaryPPSDecreaseRevoke;
    private double bonusX3Probability;
    private double bonusX7Probability;
    private double bonusX3Time;
    private long bonusX7Time;
    private double bonusStars;

    private double permanentPPSDecreaseMultiplier;
    private boolean isTemporaryPPSDecreaseActive;

    private boolean isBonusX3Active;
    private boolean isBonusX7Active;
    private Friend selectedFriend;

    private static final String HEAT_MULTIPLIER_PER_CLICK = "heat_multiplier_per_click";

    /**
     * These three may stay null. getAltarPowerPPS and getAltarPowerBankPPS return a zero People in
     * that case, and every setter stores a copy of the argument.
     */
    private People altarAdditionalPPC;
    private People altarPowerPPS;
    private People altarPowerBankPPS;

    /**
     * Seeded from the game defaults, then raised in initWithCoder so that one building past the
     * furthest built one is counted, and capped at the number of buildings.
     */
    private int maxBuildingCount;
    /**
     * A fresh state starts at 1; processGameState resets it to 1 when the reward window has passed
     * and otherwise restores it from the save.
     */
    private int nextDailyRewardId;
    private long nextDailyRewardTime;

    /**
     * Estimates how long the current rate takes to afford the first building still at level 0,
     * scanning in list order, which is sortIndex order. The rate is peoplePerSecond times
     * backgroundPeopleMultiplier. Example: price 500, total 200, rate 10, multiplier 1.5 gives
     * (500 - 200) / 15 = 20. When people already exceed the price, the result is negative.
     */
    public double timeToNextBuilding() {
        // Treats an effective rate below 0.00001 as zero and returns -1, so the division below
        // never runs with a zero or near-zero divisor.
        if (peoplePerSecond.multiply(backgroundPeopleMultiplier).getValue() < 0.00001d) {
            return -1;
        } else {
            for (Building b : buildings) {
                if (b.getLevel() == 0) {
                    return (b.getUpgradePrice().sum(-peopleTotal.getValue()).getValue()) / (peoplePerSecond.getValue() * backgroundPeopleMultiplier);
                }
            }
            // Also returns -1 when every building has a level above 0, or when the list is empty.
            return -1;
        }
    }

    public float timeToFullBank() {
        // Returns 0 once the bank is within 0.01 of capacity. Otherwise it adds the remaining
        // charge time to whole rounded-up charge steps, all in ms. Example: capacity 100, current
        // 40, bank rate 20, part time 5000 gives ceil(60 / 20 * 5000) = 15000, plus
        // bankTimeToNextCharge.
        return bankCurrent.getValue() + 0.01 >= bankCapacity.getValue() ? 0 : (float) (bankTimeToNextCharge + Math.ceil((bankCapacity.getValue() - bankCurrent.getValue()) / bankPPS.getValue() * getBankPartChargeTime()));
    }

    /**
     * Sums building levels rather than counting buildings. Example: levels 3, 0 and 2 give 5. An
     * empty list gives 0.
     */
    public int buildingsTotal() {
        int res = 0;
        for (Building building : buildings) {
            res += building.getLevel();
        }
        return res;
    }


    /**
     * Package-private, so other model classes in this package can reach it. init replaces the list
     * object, while initWithCoder clears and refills the list init created; both leave it sorted
     * by ascending sortIndex.
     */
    List<Building> buildings = new ArrayList<>();
    private List<Achievement> activeAchievements = new ArrayList<>();

    private List<Artifact> availableArtifacts = new ArrayList<>();
    /**
     * Keyed by achievement identifier, so a duplicate identifier in the save keeps only the entry
     * decoded last.
     */
    private Map<Integer, Achievement> completedAchievements = new HashMap<>();
    /**
     * Keyed by artifact identifier; initWithCoder replaces this map even when the saved array is
     * empty.
     */
    private Map<Integer, Artifact> boughtArtifacts = new HashMap<>();
    /**
     * Holds the collectors of the current buildings. init fills it from the building copies, and
     * initWithCoder rebuilds it to match the merged building list.
     */
    private List<Collector> collectors = new ArrayList<>();

    /**
     * Saved and restored under bank_time_to_charge, and added to the step time in
     * timeToFullBank().
     */
    private long bankTimeToNextCharge;

    private boolean bankNotificationShowed;
    private boolean bordelloBought;

    public List<Collector> getCollectors() {
        return collectors;
    }

    public List<Building> getBuildings() {
        return buildings;
    }

    public void addBuilding(Building b) {
        buildings.add(b);
    }

    public People getPeoplePerClick() {
        return peoplePerClick;
    }

    /**
     * Stores the caller's object itself, not a copy, and then broadcasts; later changes to that
     * object are visible here without a new broadcast.
     */
    public void setPeoplePerClick(People ppc) {
        peoplePerClick = ppc;
        Common.sendIntent("ui_people_per_click_updated");
    }

    public double getHeatMultiplier() {
        return heatMultiplier;
    }

    public void setHeatMultiplier(double multiplier) {
        heatMultiplier = multiplier;
        Common.sendIntent("ui_heat_miltiplier_updated");
    }

    public People getPeopleByClickTotal() {
        return peopleByClickTotal;
    }

    public void setPeopleByClickTotal(People total) {

        peopleByClickTotal = total;
    }

    public int getOverallTaps() {
        return overallTaps;
    }

    public void setOverallTaps(int taps) {
        overallTaps = taps;
    }


    /**
     * Returns a copy, so a change to the result does not alter the stored total.
     */
    public People getPeopleTotal() {
        return new People(peopleTotal);
    }

    /**
     * Copies the incoming value into the shared object under its lock, so that object stays the
     * same one init locked on. The cheater flag is sticky: once set, only a positive total clears
     * it.
     */
    public void setPeopleTotal(People peopleTotal) {
        synchronized (this.peopleTotal) {
            this.peopleTotal.setValue(peopleTotal.getValue());
            if(isCheater) {
                if(peopleTotal.getValue() > 0) {
                    isCheater = false;
                }
            } else {
                // The flag is set when the total drops below the per-second rate multiplied by
                // -1000. Example: a rate of 5 gives a threshold of -5000, so a total of -6000 sets
                // it. A later total of 0 keeps it set, and a total of 1 clears it.
                isCheater = peopleTotal.getValue() < peoplePerSecond.multiply(-1000).getValue();
            }

        }
        // Broadcasts after the lock is released, so listeners that read the total do not wait on
        // this monitor.
        Common.sendIntent("ui_people_total_updated");
    }

    public double getOverallPeople() {
        return overallPeople;
    }

    public void addOverallPeople(@NonNull People overallPeople) {
        this.overallPeople += overallPeople.getValue();
    }

    public People getPeoplePerSecond() {
        return peoplePerSecond;
    }

    public void setPeoplePerSecond(People peoplePerSecond) {
        this.peoplePerSecond = peoplePerSecond;
        Common.sendIntent("ui_people_per_second_updated");
    }

    /**
     * Adds under the same lock as setPeopleTotal, but sends no intent and does not update the
     * cheater flag.
     */
    public void addTotalPeople(People toAdd) {
        synchronized (peopleTotal) {
            peopleTotal.setValue(peopleTotal.sum(toAdd).getValue());
        }
    }


    public int getMaxBuildingCount() {
        return maxBuildingCount;
    }

    public void setMaxBuildingCount(int maxBuildingCount) {
        this.maxBuildingCount = maxBuildingCount;
    }

    public double getPowerPPCByPPS() {
        return powerPPCByPPS;
    }

    public void setPowerPPCByPPS(double powerPPCByPPS) {
        this.powerPPCByPPS = powerPPCByPPS;
    }

    public People getNextPPS() {
        return nextPPS;
    }

    public void setNextPPS(People nextPPS) {
        this.nextPPS = nextPPS;
    }

    public People getBasePPS() {
        return basePPS;
    }

    public void setBasePPS(People basePPS) {
        this.basePPS = basePPS;
    }

    /**
     * Returns a copy, or a fresh zero when the field is null. The setter also stores a copy, so
     * neither side shares the object with callers.
     */
    @NonNull
    public People getAdditionalPPS() {
        return additionalPPS == null ? new People(0) : new People(additionalPPS);
    }

    public void setAdditionalPPS(@NonNull People pps) {
        additionalPPS = new People(pps);
    }

    public People getNextPPC() {
        return nextPPC;
    }

    public void setNextPPC(People nextPPC) {
        this.nextPPC = nextPPC;
    }

    void addTimeOnline(long timeOnline) {
        this.timeOnline += timeOnline;
    }

    public long getPreviousBirthTime() {
        return previousBirthTime;
    }

    public void setPreviousBirthTime(long previousBirthTime) {
        this.previousBirthTime = previousBirthTime;
    }

    public People getAdditionalPPC() {
        return additionalPPC;
    }

    public void setAdditionalPPC(People additionalPPC) {
        this.additionalPPC = additionalPPC;
    }

    public List<Achievement> getActiveAchievements() {
        return activeAchievements;
    }

    public void addAchievement(Achievement achievement) {
        activeAchievements.add(achievement);
    }

    public long getTimeOnline() {
        return timeOnline;
    }

    public Map<Integer, Achievement> getCompletedAchievements() {
        return completedAchievements;
    }

    /**
     * Returns null when no artifact with that id has been bought, following HashMap.get.
     */
    public Artifact getBoughtArtifact(int id) {
        return boughtArtifacts.get(id);
    }

    /**
     * Snapshot list of the map values; the order follows HashMap iteration, not purchase order,
     * and changes to the list do not affect the map.
     */
    public List<Artifact> getBoughtArtifacts() {
        return new ArrayList<>(boughtArtifacts.values());
    }

    public void addBoughtArtifact(Integer key, Artifact value) {
        boughtArtifacts.put(key, value);
    }

    /**
     * JSON keys shared by encodeWithCoder, initWithCoder, backupState and restoreFromBackup;
     * renaming one makes existing saves load that field as missing.
     */
    private static final String CDR_BIRTH_TIME = "birth_time";
    private static final String CDR_PEOPLE_TOTAL = "people";
    private static final String CDR_PEOPLE_BY_CLICK_TOTAL = "people_by_click";
    private static final String CDR_TIME_ONLINE = "time_online";
    private static final String CDR_BUILDINGS = "buildings";
    private static final String CDR_BUILDING_MAX_ID = "building_max_id";
    private static final String CDR_BONUSES_TOTAL = "bonuses_total";
    private static final String CDR_WAS_SOCIAL_BONUS_GIVEN = "social_bonus_given";
    private static final String CDR_CATACLYSMS_COUNT = "cataclysms_count";
    private static final String CDR_CATACLYSM_CURRENT = "cataclysm_current";
    private static final String CDR_SCORE = "score";
    private static final String CDR_STARS = "stars";
    private static final String CDR_OVERALL_TAPS = "overall_taps";
    private static final String CDR_OVERALL_PEOPLE = "overall_people";
    private static final String CDR_PERMANENT_PPS_DECREASE = "permanent_decrease";
    private static final String CDR_TEMPORARY_DECREASE_TIME = "temporary_decrease_time";
    private static final String CDR_CATACLYSM_TIME = "cataclysm_time";
    private static final String BASE_PEOPLE_PER_CLICK = "base_people_per_click";
    private static final String CDR_NEXT_DAILY_REWARD_TIME = "daily_reward_next_time";
    private static final String CDR_NEXT_DAILY_REWARD_ID = "daily_reward_next_id";
    private static final String CDR_BANK_TIME_TO_CHARGE = "bank_time_to_charge";
    private static final String CDR_BANK_PPS_LEVEL = "bank_pps_level";
    private static final String CDR_BANK_CAPACITY_LEVEL = "bank_capacity_level";
    private static final String CDR_BANK_PARTS_CURRENT = "bank_parts_current";

    private static final String CDR_BORDELLO_BOUGHT = "bordello_bought";

    private static final String CDR_ACHIEVEMENTS = "achievements";
    private static final String CDR_COMPLETED_ACHIEVEMENTS = "completed_achievements";
    private static final String CDR_BACKUP_ACTIVE_ACHIEVEMENTS = "active_achievements";
    private static final String CDR_ARTIFACTS = "artifacts";

    /**
     * Private, so instances come only from init or initWithCoder, which fill in the defaults.
     */
    private GameState() {

    }

    /**
     * Builds a fresh state from Manager's game defaults and entity catalogue, so Manager must be
     * ready before this is called. Catalogue buildings, achievements and artifacts are replaced by
     * their copy() results, and achievement or artifact copies that come back null are dropped.
     */
    public static GameState init() {
        final GameState state = new GameState();
        state.squad = Manager.getGameDefaults().getSquad();
        synchronized (state.peopleTotal) {
            state.peopleTotal.setValue(Manager.getGameDefaults().getInitialPeople());
        }
        state.peopleByClickTotal = new People(0);
        state.previousBirthTime = new Date().getTime();
        state.bonusesCollectedTotal = 0;
        state.cataclysmsHappenedCount = 0;
        state.cataclysmCurrent = 1.0;
        state.stars = Manager.getGameDefaults().getInitialStar();
        state.score = Manager.getGameDefaults().getInitialScore();
        state.permanentPPSDecreaseMultiplier = 1.0;
        state.heatMultiplierMax = Manager.getGameDefaults().getHeatMultiplierMax();
        state.nextDailyRewardId = 1;
        state.unitBuildingTime = Manager.getGameDefaults().getUnitBuildingTime();
        state.nextDailyRewardTime = new Date().getTime();
        state.maxBuildingCount = Manager.getGameDefaults().getBuildingMaxStartId();

        List<Building> allBuildings = Manager.getEntityManager().getBuildings();
        List<Building> buildings = new ArrayList<>(allBuildings.size());
        // Each collector is taken from the building copy, not from the catalogue entry, so the
        // collectors list refers to the same objects the state's buildings hold.
        for(Building b : allBuildings) {
            Building copy = b.copy();
            buildings.add(copy);
            if(copy.getCollector() != null) {
                state.addCollector(copy.getCollector());
            }
        }
        state.buildings = buildings;
        // Orders by ascending sortIndex through subtraction. Example: sortIndex values 3 and 1
        // compare as 2, so the building with 1 comes first.
        Collections.sort(state.buildings, new Comparator<Building>() {
            @Override
            public int compare(Building lhs, Building rhs) {
                return lhs.getSortIndex() - rhs.getSortIndex();
            }
        });

        List<Achievement> allAchievements = Manager.getEntityManager().getAchievements();
        List<Achievement> achievements = new ArrayList<>(allAchievements.size());
        for(Achievement a : allAchievements) {
            Achievement copy = a.copy();
            if(copy != null) {
                achievements.add(copy);
            }
        }
        state.activeAchievements = achievements;

        List<Artifact> allArtifacts = Manager.getEntityManager().getArtifacts();
        List<Artifact> artifacts = new ArrayList<>();
        for(Artifact a : allArtifacts) {
            Artifact copy = a.copy();
            if(copy != null) {
                artifacts.add(copy);
            }
        }
        // Refills the final list in place under its own lock rather than assigning a new list.
        synchronized (state.waitingArtifacts) {
            state.waitingArtifacts.clear();
            state.waitingArtifacts.addAll(artifacts);
        }
        return state;
    }

    /**
     * Starts from init so that every entity and default exists, then overlays saved values. For
     * keys missing from the save, org.json fallbacks apply: NaN from optDouble, 0 from optInt and
     * optLong, false from optBoolean. birth_time and permanent_decrease are the exceptions, since
     * they are checked with has first and otherwise keep the current time and 1.0.
     */
    public static GameState initWithCoder(JSONObject aDecoder) {
        final GameState state = init();
        state.squad = Manager.getGameDefaults().getSquad();
        state.peopleTotal.setValue(aDecoder.optDouble(CDR_PEOPLE_TOTAL));
        state.peopleByClickTotal = new People(aDecoder.optDouble(CDR_PEOPLE_BY_CLICK_TOTAL));
        state.previousBirthTime = aDecoder.has(CDR_BIRTH_TIME) ? aDecoder.optLong(CDR_BIRTH_TIME) : new Date().getTime();
        state.timeOnline = aDecoder.optLong(CDR_TIME_ONLINE);
        state.bonusesCollectedTotal = aDecoder.optInt(CDR_BONUSES_TOTAL);
        state.wasSocialBonusGiven = aDecoder.optBoolean(CDR_WAS_SOCIAL_BONUS_GIVEN);
        state.cataclysmsHappenedCount = aDecoder.optInt(CDR_CATACLYSMS_COUNT);
        state.cataclysmCurrent = aDecoder.optDouble(CDR_CATACLYSM_CURRENT);
        state.stars = aDecoder.optInt(CDR_STARS);
        state.score = aDecoder.optInt(CDR_SCORE);
        state.overallTaps = aDecoder.optInt(CDR_OVERALL_TAPS);
        state.overallPeople = aDecoder.optDouble(CDR_OVERALL_PEOPLE);
        state.cataclysmTime = aDecoder.optLong(CDR_CATACLYSM_TIME);
        state.permanentPPSDecreaseMultiplier = aDecoder.has(CDR_PERMANENT_PPS_DECREASE) ? aDecoder.optDouble(CDR_PERMANENT_PPS_DECREASE) : state.permanentPPSDecreaseMultiplier;
        state.bankPPSLevel = aDecoder.optInt(CDR_BANK_PPS_LEVEL);
        state.bankCapacityLevel = aDecoder.optInt(CDR_BANK_CAPACITY_LEVEL);
        // Sets the value in place rather than through setBankCurrent, which would clamp it to
        // bankCapacity, still 0 here, and would broadcast.
        state.bankCurrent.setValue(aDecoder.optDouble(CDR_BANK_PARTS_CURRENT));
        state.bankTimeToNextCharge = aDecoder.optLong(CDR_BANK_TIME_TO_CHARGE);
        // Reset to the default here and recomputed from the merged buildings further down.
        state.maxBuildingCount = Manager.getGameDefaults().getBuildingMaxStartId();
        state.nextDailyRewardTime = aDecoder.optLong(CDR_NEXT_DAILY_REWARD_TIME);
        state.bordelloBought = aDecoder.optBoolean(CDR_BORDELLO_BOUGHT);

        // Also restores the next daily reward id
        state.processGameState(aDecoder);

        // Saved buildings come first, in saved order; newFromDictionary results that are null are
        // skipped. Each saved building's collector goes into a new collectors list.
        JSONArray buildingsDics = aDecoder.optJSONArray(CDR_BUILDINGS);
        List<Building> buildings = new ArrayList<>(buildingsDics.length());
        List<Collector> collectors = new ArrayList<>();
        for (int i = 0; i < buildingsDics.length(); i++) {
            Building b = Building.newFromDictionary(buildingsDics.optJSONObject(i));
            if (b != null) {
                if(b.getCollector() != null) {
                    collectors.add(b.getCollector());
                }
                buildings.add(b);
            }
        }
        // Appends each fresh building whose identifier is missing from the save, together with its
        // collector, so catalogue entries added after the save still appear.
        for(Building b : state.buildings) {
            boolean isOld = false;
            for(Building e : buildings) {
                if(e.getIdentifier() == b.getIdentifier()) {
                    isOld = true;
                    break;
                }
            }
            if(!isOld) {
                if(b.getCollector() != null) {
                    collectors.add(b.getCollector());
                }
                buildings.add(b);
            }
        }
        // Refills only when the merge produced something; otherwise the fresh buildings from init
        // stay as they are.
        if (buildings.size() > 0) {
            state.buildings.clear();
            state.buildings.addAll(buildings);
        }
        // For each built building at an index at or past maxBuildingCount - 1, raises the count to
        // that index + 2, so one building beyond it is counted. Example: default 3 and a level-1
        // building at index 4 gives 4 >= 2, so the count becomes 6. The indices are taken before
        // the sort below.
        for(Building b : state.buildings) {
            if(b.getLevel() > 0 && state.buildings.indexOf(b) >= state.maxBuildingCount - 1) {
                state.maxBuildingCount = state.buildings.indexOf(b) + 2;
            }
        }
        // Caps the count at the list size. Continuing the example, with 5 buildings the count of 6
        // drops to 5.
        if(state.maxBuildingCount > state.buildings.size()) {
            state.maxBuildingCount = state.buildings.size();
        }
        // Sorted only after maxBuildingCount is computed, so that count reflects saved order and
        // not sortIndex order.
        Collections.sort(state.buildings, new Comparator<Building>() {
            @Override
            public int compare(Building lhs, Building rhs) {
                return lhs.getSortIndex() - rhs.getSortIndex();
            }
        });

        // Replaces init's collectors with the ones gathered during the merge, so the collectors
        // list matches the merged buildings.
        state.collectors = collectors;

        // Same merge as for buildings: saved achievements first, then fresh ones whose identifier
        // is not in the save. The active list is replaced only when the result is non-empty.
        JSONArray activeAchievementDics = aDecoder.optJSONArray(CDR_ACHIEVEMENTS);
        List<Achievement> activeAchievements = new ArrayList<>(activeAchievementDics.length());
        for(int i = 0; i < activeAchievementDics.length(); i++) {
            JSONObject dic = activeAchievementDics.optJSONObject(i);
            Achievement a = Achievement.newFromDictionary(dic);
            if (a != null) {
                activeAchievements.add(a);
            }
        }
        for(Achievement a : state.activeAchievements) {
            boolean contains = false;
            for(Achievement e : activeAchievements) {
                if(e.getIdentifier() == a.getIdentifier()) {
                    contains = true;
                    break;
                }
            }
            if(!contains) {
                activeAchievements.add(a);
            }
        }
        if(activeAchievements.size() > 0) {
            state.activeAchievements = activeAchievements;
        }

        // Decoded into a map by identifier; when nothing decodes, init's empty map stays.
        JSONArray completedAchievementDics = aDecoder.optJSONArray(CDR_COMPLETED_ACHIEVEMENTS);
        Map<Integer, Achievement> completedAchievements = new HashMap<>(completedAchievementDics.length());
        for(int i = 0; i < completedAchievementDics.length(); i++) {
            Achievement a = Achievement.newFromDictionary(completedAchievementDics.optJSONObject(i));
            if (a != null) {
                completedAchievements.put(a.getIdentifier(), a);
            }
        }
        if (completedAchievements.size() > 0) {
            state.completedAchievements = completedAchievements;
        }


        // Bought artifacts replace the map outright. Each one then removes the first waiting
        // artifact with the same identifier, so an artifact is not both bought and waiting.
        JSONArray artifactsDics = aDecoder.optJSONArray(CDR_ARTIFACTS);
        Map<Integer, Artifact> artifacts = new HashMap<>(artifactsDics.length());
        for(int i = 0; i < artifactsDics.length(); i++) {
            Artifact a = Artifact.newFromDictionary(artifactsDics.optJSONObject(i));
            if (a != null) {
                artifacts.put(a.getIdentifier(), a);
            }
        }
        state.boughtArtifacts = artifacts;
        for(Artifact a : state.boughtArtifacts.values()) {
            for (Iterator<Artifact> iterator = state.waitingArtifacts.iterator(); iterator.hasNext();) {
                final Artifact e = iterator.next();
                if (a.getIdentifier() == e.getIdentifier()) {
                    iterator.remove();
                    break;
                }
            }

        }
        return state;
    }

    /**
     * Writes into the caller's object. A JSONException is caught and printed, so keys after the
     * failing put are left out of the object while the ones before it stay.
     */
    public void encodeWithCoder(JSONObject aCoder) {
        try {
            aCoder.put(CDR_PEOPLE_TOTAL, this.peopleTotal.getValue());
            aCoder.put(CDR_PEOPLE_BY_CLICK_TOTAL, this.peopleByClickTotal.getValue());
            aCoder.put(CDR_BIRTH_TIME, previousBirthTime);
            aCoder.put(CDR_TIME_ONLINE, timeOnline);
            aCoder.put(CDR_BONUSES_TOTAL, bonusesCollectedTotal);
            aCoder.put(CDR_WAS_SOCIAL_BONUS_GIVEN, wasSocialBonusGiven);
            aCoder.put(CDR_CATACLYSMS_COUNT, cataclysmsHappenedCount);
            aCoder.put(CDR_CATACLYSM_CURRENT, cataclysmCurrent);
            aCoder.put(CDR_CATACLYSM_TIME, cataclysmTime);
            aCoder.put(CDR_PERMANENT_PPS_DECREASE, permanentPPSDecreaseMultiplier);
            aCoder.put(CDR_NEXT_DAILY_REWARD_TIME, nextDailyRewardTime);
            aCoder.put(CDR_NEXT_DAILY_REWARD_ID, nextDailyRewardId);
            aCoder.put(CDR_STARS, this.stars);
            aCoder.put(CDR_SCORE, this.score);
            aCoder.put(CDR_OVERALL_TAPS, this.overallTaps);
            aCoder.put(CDR_OVERALL_PEOPLE, this.overallPeople);
            aCoder.put(CDR_BANK_PPS_LEVEL, bankPPSLevel);
            aCoder.put(CDR_BANK_PARTS_CURRENT, bankCurrent.getValue());
            aCoder.put(CDR_BANK_TIME_TO_CHARGE, bankTimeToNextCharge);
            aCoder.put(CDR_BANK_CAPACITY_LEVEL, bankCapacityLevel);

            // Goes through the getter, which returns the same field the other lines read directly.
            aCoder.put(CDR_BORDELLO_BOUGHT, isBordelloBought());

            // Each list is written as a JSON array of toDictionary results, which is the shape
            // initWithCoder decodes with newFromDictionary.
            JSONArray buildingsDic = new JSONArray();
            for (Building building : this.buildings) {
                buildingsDic.put(building.toDictionary());
            }
            aCoder.put(CDR_BUILDINGS, buildingsDic);

            JSONArray activeAchievementsDic = new JSONArray();
            for(Achievement a : activeAchievements) {
                activeAchievementsDic.put(a.toDictionary());
            }
            aCoder.put(CDR_ACHIEVEMENTS, activeAchievementsDic);

            JSONArray completedAchievementsDic = new JSONArray();
            for(Achievement a : completedAchievements.values()) {
                completedAchievementsDic.put(a.toDictionary());
            }
            aCoder.put(CDR_COMPLETED_ACHIEVEMENTS, completedAchievementsDic);


            JSONArray artifactsDic = new JSONArray();
            for(Artifact a : boughtArtifacts.values()) {
                artifactsDic.put(a.toDictionary());
            }
            aCoder.put(CDR_ARTIFACTS, artifactsDic);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the daily reward when more than one interval has passed since nextDailyRewardTime:
     * the next time becomes now plus the interval, and the id becomes 1. Example with an interval
     * of 1000: a next time of 5000 and now 7000 differ by 2000, which is more than 1000, so it
     * resets. Now 5500 differs by only 500, so it keeps the id.
     */
    public void processGameState(JSONObject aDecoder) {
        if (new Date().getTime() - nextDailyRewardTime > Manager.getGameDefaults().getDailyRewardInterval()) {
            nextDailyRewardTime = new Date().getTime() + Manager.getGameDefaults().getDailyRewardInterval();
            nextDailyRewardId = 1;
        } else {
            // Inside the window, a save supplies the id (1 when the key is absent). A null
            // argument only turns an id of 0 into 1.
            if (aDecoder != null) {
                nextDailyRewardId = aDecoder.optInt(CDR_NEXT_DAILY_REWARD_ID, 1);
            } else {
                if (nextDailyRewardId == 0) {
                    nextDailyRewardId = 1;
                }
            }
        }

    }


    public double getBackgroundPeopleMultiplier() {
        return backgroundPeopleMultiplier;
    }

    public void setBackgroundPeopleMultiplier(double backgroundPeopleMultiplier) {
        this.backgroundPeopleMultiplier = backgroundPeopleMultiplier;
    }

    public double getBonusX3Probability() {
        return bonusX3Probability;
    }

    public void setBonusX3Probability(double bonusX3Probability) {
        this.bonusX3Probability = bonusX3Probability;
    }

    public double getBonusX7Probability() {
        return bonusX7Probability;
    }

    public void setBonusX7Probability(double bonusX7Probability) {
        this.bonusX7Probability = bonusX7Probability;
    }

    public double getBonusX3Time() {
        return bonusX3Time;
    }

    public void setBonusX3Time(double bonusX3Time) {
        this.bonusX3Time = bonusX3Time;
    }

    public long getBonusX7Time() {
        return bonusX7Time;
    }

    public void setBonusX7Time(long bonusX7Time) {
        this.bonusX7Time = bonusX7Time;
    }

    public double getBonusStars() {
        return bonusStars;
    }

    public void setBonusStars(double bonusStars) {
        this.bonusStars = bonusStars;
    }

    public double getPermanentPPSDecreaseMultiplier() {
        return permanentPPSDecreaseMultiplier;
    }

    public void setPermanentPPSDecreaseMultiplier(double permanentPPSDecreaseMultiplier) {
        this.permanentPPSDecreaseMultiplier = permanentPPSDecreaseMultiplier;
    }

    public long getTimeToTemporaryPPSDecreaseRevoke() {
        return timeToTemporaryPPSDecreaseRevoke;
    }

    public void setTimeToTemporaryPPSDecreaseRevoke(long timeToTemporaryPPSDecreaseRevoke) {
        this.timeToTemporaryPPSDecreaseRevoke = timeToTemporaryPPSDecreaseRevoke;
    }

    /**
     * The available and bought collections change without locks or intents; only the waiting list
     * is locked and broadcast.
     */
    public void addAvailableArtifacts(Artifact artifact) {
        this.availableArtifacts.add(artifact);
    }
    public void removeAvailableArtifacts(Artifact artifact) {
        this.availableArtifacts.remove(artifact);
    }
    public void deleteBoughtArtifacts(Integer id) {
        this.boughtArtifacts.remove(id);
    }
    /**
     * Broadcasts while still holding the list's lock, and does so even when the artifact was not
     * in the list.
     */
    public void deleteWaitingArtifacts(Artifact artifact) {
        synchronized (waitingArtifacts) {
            this.waitingArtifacts.remove(artifact);
            Common.sendIntent("ui_available_artifacts_changed");
        }
    }
    public void addWaitingArtifacts(Artifact artifact) {
        synchronized (waitingArtifacts) {
            waitingArtifacts.add(artifact);
            Common.sendIntent("ui_available_artifacts_changed");
        }
    }


    public long getBankTimeToNextCharge() {
        return bankTimeToNextCharge;
    }

    public void setBankTimeToNextCharge(long bankTimeToNextCharge) {
        this.bankTimeToNextCharge = bankTimeToNextCharge;
    }

    /**
     * Returns a copy; the setter also copies, so callers never share the stored object.
     */
    public People getBordelloPPS() {
        return new People(bordelloPPS);
    }

    void setBordelloPPS(People bordelloPPS) {
        this.bordelloPPS = new People(bordelloPPS);
    }

    public long getBankPartChargeTime() {
        return bankPartChargeTime * 1000;
    }

    public void setBankPartChargeTime(long bankPartChargeTime) {
        this.bankPartChargeTime = bankPartChargeTime;
    }


    /**
     * Fraction of the bank that is filled. Example: current 30 and capacity 120 give 0.25. With
     * capacity 0, double division gives Infinity, or NaN when current is also 0.
     */
    public double getBankPart() {
        return bankCurrent.getValue() / bankCapacity.getValue();
    }

    public double getBankChargePart() {
        return bankChargePart;
    }

    public void setBankChargePart(double bankChargePart) {
        this.bankChargePart = bankChargePart;
    }

    public People getBankCurrent() {
        return bankCurrent;
    }

    /**
     * A null argument becomes new People(). Values above bankCapacity are clamped to it. Example:
     * capacity 100 and a value of 130 store 100. A copy is stored and an intent follows.
     */
    void setBankCurrent(People bankCurrent) {
        if(bankCurrent == null) {
            bankCurrent = new People();
        }
        People newVal = bankCurrent.getValue() > bankCapacity.getValue() ? bankCapacity : bankCurrent;
        this.bankCurrent = new People(newVal);
        Common.sendIntent("ui_bank_pdated");
    }

    public People getBankPPS() {
        return bankPPS;
    }

    public void setBankPPS(People bankPPS) {
        this.bankPPS = bankPPS;
        Common.sendIntent("ui_bank_pps_updated");
    }

    public People getBankPPSIncrement() {
        return bankPPSIncrement;
    }

    public void setBankPPSIncrement(People bankPPSIncrement) {
        this.bankPPSIncrement = bankPPSIncrement;
    }

    public People getBankPPSPrice() {
        return bankPPSPrice;
    }

    public void setBankPPSPrice(People bankPPSPrice) {
        this.bankPPSPrice = bankPPSPrice;
    }

    public int getBankPPSLevel() {
        return bankPPSLevel;
    }

    public void setBankPPSLevel(int bankPPSLevel) {
        this.bankPPSLevel = bankPPSLevel;
    }


    public People getBankCapacity() {
        return bankCapacity;
    }

    public void setBankCapacity(People bankCapacity) {
        this.bankCapacity = bankCapacity;
        Common.sendIntent("ui_bank_capacity_updated");
    }

    public People getBankCapacityIncrement() {
        return bankCapacityIncrement;
    }

    public void setBankCapacityIncrement(People bankCapacityIncrement) {
        this.bankCapacityIncrement = bankCapacityIncrement;
    }

    public People getBankCapacityPrice() {
        return bankCapacityPrice;
    }

    public void setBankCapacityPrice(People bankCapacityPrice) {
        this.bankCapacityPrice = bankCapacityPrice;
    }

    public int getBankCapacityLevel() {
        return bankCapacityLevel;
    }

    public void setBankCapacityLevel(int bankCapacityLevel) {
        this.bankCapacityLevel = bankCapacityLevel;
    }

    /**
     * Returns the stored field set through setTimeToFullBank, not the result computed by
     * timeToFullBank().
     */
    public long getTimeToFullBank() {
        return timeToFullBank;
    }

    public void setTimeToFullBank(long timeToFullBank) {
        this.timeToFullBank = timeToFullBank;
    }

    /**
     * Returns the live list, not a copy; the methods here that change it lock on it.
     */
    public List<Artifact> getWaitingArtifacts() {
        return waitingArtifacts;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
        Common.sendIntent("ui_stars_updated");
    }

    /**
     * Adds to the current count, so a negative argument lowers it; it broadcasts the same intent
     * as setStars.
     */
    public void addStars(int stars) {
        this.stars += stars;
        Common.sendIntent("ui_stars_updated");
    }

    public List<Artifact> getAvailableArtifacts() {
        return availableArtifacts;
    }

    public void addCollector(Collector collector) {
        collectors.add(collector);
    }

    public long getNextDailyRewardTime() {
        return nextDailyRewardTime;
    }

    public void setNextDailyRewardTime(long nextDailyRewardTime) {
        this.nextDailyRewardTime = nextDailyRewardTime;
    }

    public int getNextDailyRewardId() {
        return nextDailyRewardId;
    }

    void setNextDailyRewardId(int nextDailyRewardId) {
        this.nextDailyRewardId = nextDailyRewardId;
    }

    public double getHeatMultiplierMax() {
        return heatMultiplierMax;
    }

    public void setHeatMultiplierMax(double heatMultiplierMax) {
        this.heatMultiplierMax = heatMultiplierMax;
    }

    public long getTimeToUnheat() {
        return timeToUnheat;
    }

    public void setTimeToUnheat(long timeToUnheat) {
        this.timeToUnheat = timeToUnheat;
    }

    public double getNextHeatMultiplierMax() {
        return nextHeatMultiplierMax;
    }

    public void setNextHeatMultiplierMax(double nextHeatMultiplierMax) {
        this.nextHeatMultiplierMax = nextHeatMultiplierMax;
    }

    public People getNextBankPPS() {
        return nextBankPPS;
    }

    public void setNextBankPPS(People nextBankPPS) {
        this.nextBankPPS = nextBankPPS;
    }

    public People getAdditionalBankPPS() {
        return additionalBankPPS;
    }

    public void setAdditionalBankPPS(People additionalBankPPS) {
        this.additionalBankPPS = additionalBankPPS;
    }

    public People getNextBankCapacity() {
        return nextBankCapacity;
    }

    public void setNextBankCapacity(People nextBankCapacity) {
        this.nextBankCapacity = nextBankCapacity;
    }

    public People getAdditionalBankCapacity() {
        return additionalBankCapacity;
    }

    public void setAdditionalBankCapacity(People additionalBankCapacity) {
        this.additionalBankCapacity = additionalBankCapacity;
    }

    private City localCity;

    /**
     * Created on first call and kept afterwards; it is not written by encodeWithCoder.
     */
    public City getLocalCity() {
        if(localCity == null) {
            localCity = new LocalCity();
        }
        return localCity;
    }

    public double getUnitPriceFactor() {
        return unitPriceFactor;
    }

    void setUnitPriceFactor(double unitPriceFactor) {
        this.unitPriceFactor = unitPriceFactor;
    }

    public double getTempProccessingUnitPriceFactor() {
        return tempProccessingUnitPriceFactor;
    }

    public void setTempProccessingUnitPriceFactor(int tempProccessingUnitPriceFactor) {
        this.tempProccessingUnitPriceFactor = tempProccessingUnitPriceFactor;
    }

    public long getUnitBuildingTime() {
        return unitBuildingTime;
    }

    public int getSquad() {
        return squad;
    }

    public int getBonusesCollectedTotal() {
        return bonusesCollectedTotal;
    }

    void setBonusesCollectedTotal(int bonusesCollectedTotal) {
        this.bonusesCollectedTotal = bonusesCollectedTotal;
    }

    void setTimeToBonusX7Revoke(long timeToBonusX7Revoke) {
        this.timeToBonusX7Revoke = timeToBonusX7Revoke;
    }

    long getTimeToBonusX7Revoke() {
        return timeToBonusX7Revoke;
    }

    /**
     * Reads the revoke timer, not the isBonusX7Active field: any positive time left counts as
     * active.
     */
    public boolean isBonusX7Active() {
        return timeToBonusX7Revoke > 0;
    }

    /**
     * Returns a copy, or a zero People when the field is null.
     */
    People getAltarPowerPPS() {
        return altarPowerPPS == null ? new People(0) : new People(altarPowerPPS);
    }

    void setAltarPowerPPS(People altarPowerPPS) {
        this.altarPowerPPS = new People(altarPowerPPS);
    }

    public double getBuildingSpeedMultiplier() {
        return buildingSpeedMultiplier;
    }

    public void setBuildingSpeedMultiplier(double buildingSpeedMultiplier) {
        this.buildingSpeedMultiplier = buildingSpeedMultiplier;
    }

    public double getAdditionalBuildingSpeedMultiplier() {
        return additionalBuildingSpeedMultiplier;
    }

    public void setAdditionalBuildingSpeedMultiplier(double additionalBuildingSpeedMultiplier) {
        this.additionalBuildingSpeedMultiplier = additionalBuildingSpeedMultiplier;
    }

    public double getNextBuildingSpeedMultiplier() {
        return nextBuildingSpeedMultiplier;
    }

    public void setNextBuildingSpeedMultiplier(double nextBuildingSpeedMultiplier) {
        this.nextBuildingSpeedMultiplier = nextBuildingSpeedMultiplier;
    }

    People getAltarPowerBankPPS() {
        return altarPowerBankPPS == null ? new People(0) : new People(altarPowerBankPPS);
    }

    void setAltarPowerBankPPS(People altarPowerBankPPS) {
        this.altarPowerBankPPS = new People(altarPowerBankPPS);
    }

    /**
     * Builds a copy from the stored field; setAltarAdditionalPPC is the only code here that
     * assigns it.
     */
    People getAltarAdditionalPPC() {
        return new People(altarAdditionalPPC);
    }

    public void setAltarAdditionalPPC(People altarAdditionalPPC) {
        this.altarAdditionalPPC = new People(altarAdditionalPPC);
    }

    /**
     * Captures a subset that restoreFromBackup puts back: stars, score, the daily reward id and
     * time, and only those completed and active achievements whose identifier equals the
     * altar-sacrificed achievement id from the defaults.
     */
    public Map<String, Object> backupState() {
        Map<String, Object> backupDic = new HashMap<>();
        backupDic.put(CDR_STARS, stars);
        backupDic.put(CDR_SCORE, score);
        backupDic.put(CDR_NEXT_DAILY_REWARD_ID, nextDailyRewardId);
        backupDic.put(CDR_NEXT_DAILY_REWARD_TIME, nextDailyRewardTime);

        List<JSONObject> completedAchievementDics = new ArrayList<>();
        for(Achievement a : completedAchievements.values()) {
            if(a.getIdentifier() == Manager.getGameDefaults().getAltarSacrificedAchievementId()) {
                completedAchievementDics.add(a.toDictionary());
            }
        }
        backupDic.put(CDR_COMPLETED_ACHIEVEMENTS, completedAchievementDics);

        List<JSONObject> activeAchievementDics = new ArrayList<>();
        for(Achievement a : activeAchievements) {
            if(a.getIdentifier() == Manager.getGameDefaults().getAltarSacrificedAchievementId()) {
                activeAchievementDics.add(a.toDictionary());
            }
        }
        backupDic.put(CDR_BACKUP_ACTIVE_ACHIEVEMENTS, activeAchievementDics);

        return backupDic;
    }

    /**
     * Reverses backupState. The casts to int and long unbox the map values, so the map must carry
     * Integer and Long values exactly as backupState put them.
     */
    @SuppressWarnings("unchecked")
    public void restoreFromBackup(Map<String, Object> backup) {
        stars = (int) backup.get(CDR_STARS);
        score = (int) backup.get(CDR_SCORE);
        nextDailyRewardId = (int) backup.get(CDR_NEXT_DAILY_REWARD_ID);
        nextDailyRewardTime = (long) backup.get(CDR_NEXT_DAILY_REWARD_TIME);
        // Only achievements with the altar-sacrificed id survive, and the completed map is
        // replaced only when at least one does.
        List<JSONObject> completedAchievementDics = (List<JSONObject>) backup.get(CDR_COMPLETED_ACHIEVEMENTS);
        Map<Integer, Achievement> completedAchievements = new HashMap<>();
        for (JSONObject dic : completedAchievementDics) {
            Achievement achievement = Achievement.newFromDictionary(dic);
            if (achievement.getIdentifier() == Manager.getGameDefaults().getAltarSacrificedAchievementId()) {
                completedAchievements.put(achievement.getIdentifier(), achievement);
            }
        }
        if (!completedAchievements.isEmpty()) {
            this.completedAchievements = completedAchievements;
        }

        // Restored active achievements come first, followed by current ones whose identifier is
        // not among them. Example: restored {7} and current {7, 9} give 7 from the backup, then 9
        // from the current list.
        List<JSONObject> activeAchievementDics = (List<JSONObject>) backup.get(CDR_BACKUP_ACTIVE_ACHIEVEMENTS);
        List<Achievement> activeAchievements = new ArrayList<>();
        for(JSONObject dic : activeAchievementDics) {
            Achievement a = Achievement.newFromDictionary(dic);
            if(a != null) {
                activeAchievements.add(a);
            }
        }
        for(Achievement a : this.activeAchievements) {
            boolean isOld = false;
            for(Achievement e : activeAchievements) {
                if(e.getIdentifier() == a.getIdentifier()) {
                    isOld = true;
                    break;
                }
            }
            if(!isOld) {
                activeAchievements.add(a);
            }
        }

        // An empty result leaves the current active list in place.
        if (!activeAchievements.isEmpty()) {
            this.activeAchievements = activeAchievements;
        }
    }

    public boolean isBankNotificationShowed() {
        return bankNotificationShowed;
    }

    void setBankNotificationShowed(boolean bankNotificationShowed) {
        this.bankNotificationShowed = bankNotificationShowed;
    }

    void setBordelloBought(boolean bordelloBought) {
        this.bordelloBought = bordelloBought;
    }

    public boolean isBordelloBought() {
        return bordelloBought;
    }
}
