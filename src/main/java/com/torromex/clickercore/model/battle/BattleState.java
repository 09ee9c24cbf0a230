/*
 * Holds the player's battle progress: one ArmyUnit per unit type, a build queue of those units,
 * combat counters, and transient data about the battle in progress. State comes either from the
 * public constructor, which seeds red, green and blue units, or from initWithCoder, which reads a
 * JSON object written by encodeWithCoder. The queue timing and cost helpers combine queue counts
 * with values read through Manager. Enemy friend, attacking army, battle cost, last result and the
 * battleNow flag are not written to JSON, so they hold their defaults after a decode.
 */
package com.torromex.clickercore.model.battle;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.social.Friend;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BattleState {

    private static final String CDR_ARMY_UNIT = "armyUnit";
    private static final String CDR_UNIT_TIME_CHARGE = "unitTimeCharge";
    private static final String CDR_COMBATS_WON = "combatsWon";
    private static final String CDR_COMBATS_LOST = "combatsLost";
    private static final String CDR_UNITS_HIRED = "unitsHired";
    private static final String CDR_WIN_WITH_MILITIA = "militiaWon";
    private static final String CDR_BOUGHT_UNITS = "boughtUnits";
    private static final String CDR_PUSH_SHOWN = "pushShown";
    private static final String CDR_UNIT_QUEUE = "unitQueue";


    /**
     * Keyed by each unit's own type, so a type appears at most once; a later unit with the same
     * type replaces the earlier one.
     */
    private Map<Integer, ArmyUnit> armyUnits = new HashMap<>();
    /**
     * List order is build order, and the head is the unit currently being built; when decoded,
     * entries are looked up from armyUnits, so they are the same objects held in that map.
     */
    LinkedList<ArmyUnit> unitsBuildQueue = new LinkedList<>();

    /**
     * Remaining time for the head unit of the queue; getTimeToUnitsBuilding adds it on top of the
     * time for units not yet started.
     */
    private long timeToNextUnit;
    private int combatsWon;
    private int combatsLosed;
    private int lastBattleResult;
    private int unitsHired;
    private int wonWithSquad;
    private People poweredBattleCost;
    private Friend enemyFriend;
    private Army attackingArmy;
    private boolean battleNow;
    private boolean pushAlertWasShown;

    private int boughtUnits;

    /**
     * A null coder yields null instead of an empty state, so callers must handle both results.
     */
    public static BattleState initWithCoder(JSONObject coder) {
        if (coder == null) { return null; }
        return new BattleState(coder);
    }

    public BattleState() {
        ArmyUnit unit0 = new ArmyUnit(ArmyUnit.ENUM_ARMY_UNIT_TYPE_RED);
        ArmyUnit unit1 = new ArmyUnit(ArmyUnit.ENUM_ARMY_UNIT_TYPE_GREEN);
        ArmyUnit unit2 = new ArmyUnit(ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE);

        armyUnits.put(unit0.getArmyUnitType(), unit0);
        armyUnits.put(unit1.getArmyUnitType(), unit1);
        armyUnits.put(unit2.getArmyUnitType(), unit2);
    }

    /**
     * Army units must be read before the queue, because queue entries are resolved through
     * getArmyUnitByType against the map filled here.
     */
    private BattleState(JSONObject decoder) {
        JSONArray armyUnitJSONArray = decoder.optJSONArray(CDR_ARMY_UNIT);
        for (int i = 0; i < armyUnitJSONArray.length(); i++) {
            ArmyUnit unit = new ArmyUnit(armyUnitJSONArray.optJSONObject(i));
            armyUnits.put(unit.getArmyUnitType(), unit);
        }

        timeToNextUnit = decoder.optLong(CDR_UNIT_TIME_CHARGE);
        combatsWon = decoder.optInt(CDR_COMBATS_WON);
        combatsLosed = decoder.optInt(CDR_COMBATS_LOST);
        unitsHired = decoder.optInt(CDR_UNITS_HIRED);
        wonWithSquad = decoder.optInt(CDR_WIN_WITH_MILITIA);
        pushAlertWasShown = decoder.optBoolean(CDR_PUSH_SHOWN);

        // The queue is stored as unit types only; a stored type with no matching army unit is
        // dropped rather than queued as null.
        JSONArray queueUnitArray = decoder.optJSONArray(CDR_UNIT_QUEUE);
        List<ArmyUnit> tempQueue = new ArrayList<>();

        for (int i = 0; i < queueUnitArray.length(); i++) {
            ArmyUnit unit = getArmyUnitByType(queueUnitArray.optInt(i));

            if(unit != null) {
                tempQueue.add(unit);
            }
        }

        unitsBuildQueue = new LinkedList<>(tempQueue);

        boughtUnits = decoder.optInt(CDR_BOUGHT_UNITS);
    }

    /**
     * Each element is replaced by ArmyUnit.createFrom of the stored unit, so callers get those
     * results rather than the map's own objects; order follows the HashMap.
     */
    ArmyUnit[] getArmyUnits() {
        Collection<ArmyUnit> collection = armyUnits.values();
        ArmyUnit[] result = collection.toArray(new ArmyUnit[collection.size()]);
        for (int i = 0; i < result.length; i++) {
            result[i] = ArmyUnit.createFrom(result[i]);
        }
        return result;
    }

    public long getTimeToNextUnit() {
        return timeToNextUnit;
    }

    void setTimeToNextUnit(long timeToNextUnit) {
        this.timeToNextUnit = timeToNextUnit;
    }

    public int getUnitsHired() {
        return unitsHired;
    }

    void setUnitsHired(int unitsHired) {
        this.unitsHired = unitsHired;
    }

    public int getBoughtUnits() {
        return boughtUnits;
    }

    void setBoughtUnits(int boughtUnits) {
        this.boughtUnits = boughtUnits;
    }

    boolean isBattleNow() {
        return battleNow;
    }

    void setBattleNow(boolean battleNow) {
        this.battleNow = battleNow;
    }

    /**
     * Builds a new People from the stored cost on every call instead of handing out the field
     * itself.
     */
    public People getPoweredBattleCost() {
        return new People(poweredBattleCost);
    }

    void setPoweredBattleCost(People poweredBattleCost) {
        this.poweredBattleCost = poweredBattleCost;
    }

    public Army getAttackingArmy() {
        return attackingArmy;
    }

    void setAttackingArmy(Army attackingArmy) {
        this.attackingArmy = attackingArmy;
    }

    public Friend getEnemyFriend() {
        return enemyFriend;
    }

    void setEnemyFriend(Friend enemyFriend) {
        this.enemyFriend = enemyFriend;
    }

    public int getCombatsWon() {
        return combatsWon;
    }

    void setCombatsWon(int combatsWon) {
        this.combatsWon = combatsWon;
    }

    public int getCombatsLosed() {
        return combatsLosed;
    }

    void setCombatsLosed(int combatsLosed) {
        this.combatsLosed = combatsLosed;
    }

    public int getLastBattleResult() {
        return lastBattleResult;
    }

    void setLastBattleResult(int lastBattleResult) {
        this.lastBattleResult = lastBattleResult;
    }

    public int getWonWithSquad() {
        return wonWithSquad;
    }

    void setWonWithSquad(int wonWithSquad) {
        this.wonWithSquad = wonWithSquad;
    }

    public boolean isPushAlertWasShown() {
        return pushAlertWasShown;
    }

    void setPushAlertWasShown(boolean pushAlertWasShown) {
        this.pushAlertWasShown = pushAlertWasShown;
    }

    /**
     * Writes the queue as a list of type ids and each army unit in its toDictionary form; a
     * JSONException skips every later put, leaving the coder partly filled.
     */
    public void encodeWithCoder(JSONObject coder) {

        try {
            JSONArray buildQueueOrderArray = new JSONArray();
            for(ArmyUnit unit : unitsBuildQueue) {
                buildQueueOrderArray.put(unit.getArmyUnitType());
            }
            coder.put(CDR_UNIT_QUEUE, buildQueueOrderArray);


            JSONArray armyUnitJSONArray = new JSONArray();
            Iterator<Integer> iterator = armyUnits.keySet().iterator();
            while(iterator.hasNext()) {
                Integer unitType = iterator.next();
                armyUnitJSONArray.put(armyUnits.get(unitType).toDictionary());
            }
            coder.put(CDR_ARMY_UNIT, armyUnitJSONArray);

            coder.put(CDR_UNIT_TIME_CHARGE, timeToNextUnit);
            coder.put(CDR_COMBATS_WON, combatsWon);
            coder.put(CDR_COMBATS_LOST, combatsLosed);
            coder.put(CDR_UNITS_HIRED, unitsHired);
            coder.put(CDR_WIN_WITH_MILITIA, wonWithSquad);
            coder.put(CDR_BOUGHT_UNITS, boughtUnits);
            coder.put(CDR_PUSH_SHOWN, pushAlertWasShown);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getUnitsCount() {
        int count = 0;
        for(ArmyUnit armyUnit : armyUnits.values()) {
            count += armyUnit.getCount();
        }
        return count;
    }

    /**
     * Sums getUnitsQueued over the queued entries, so one entry can stand for several units of its
     * type.
     */
    public int getUnitsCountInBuildQueue() {
        int count = 0;
        for(ArmyUnit unit : unitsBuildQueue) {
            count += unit.getUnitsQueued();
        }
        return count;
    }

    /**
     * Returns -1 when nothing is queued or the head entry is null.
     */
    public int getBuildingUnitType() {
        if(unitsBuildQueue.size() == 0 || unitsBuildQueue.get(0) == null) {
            return -1;
        } else {
            return unitsBuildQueue.get(0).getArmyUnitType();
        }
    }

    /**
     * Only the head unit is partly built: for 3 queued units, a build time of 10 and
     * timeToNextUnit of 4, it gives 2 * 10 + 4 = 24; an empty queue clamps to 0 and returns
     * timeToNextUnit alone.
     */
    public long getTimeToUnitsBuilding() {

        int notStartedCount = getUnitsCountInBuildQueue() - 1;
        if(notStartedCount < 0) notStartedCount = 0;
        return notStartedCount * Manager.getGameState().getUnitBuildingTime() + timeToNextUnit;

    }

    /**
     * Starts at 1, so the result is never below 1, even when every count is 0.
     */
    public int getMaxUnitCount() {
        int maxCount = 1;
        for(ArmyUnit unit : armyUnits.values()) {
            if(maxCount < unit.getCount()) maxCount = unit.getCount();
        }
        return maxCount;
    }

    /**
     * Cost grows with the queued unit count and is capped: 5 units at a burst cost of 3 give 15,
     * cut to 10 when the maximum price is 10. The product is truncated to int before the cap is
     * applied.
     */
    public int getCostOfUnitMomentaryBuilding() {
        int cost =(int) (getUnitsCountInBuildQueue() * Manager.getGameDefaults().getUnitBurstBuildCost());
        int maxPrice = Manager.getGameDefaults().getMomentaryUnitsMaximumPrice();

        if(cost > maxPrice) cost = maxPrice;
        return cost;
    }

    public ArmyUnit getArmyUnitByType(int armyUnitType) {
        return armyUnits.get(armyUnitType);
    }

    public ArmyUnit[] getBuildQueue() {
        ArmyUnit[] res = new ArmyUnit[unitsBuildQueue.size()];
        return unitsBuildQueue.toArray(res);
    }

    /**
     * The rate depends only on the total unit count summed across all types.
     */
    public int getArmyRate() {
        return BattleManager.getArmyRateForUnitsCount(getUnitsCount());
    }

    /**
     * Only the push-alert flag goes into the backup; restoreStateFromBackup reads the same key and
     * unboxes it, so it expects a map built by this method.
     */
    public Map<String, Object> backupState() {
        Map<String, Object> backup = new HashMap<>();

        backup.put(CDR_PUSH_SHOWN, pushAlertWasShown);
        return backup;
    }

    public void restoreStateFromBackup(Map<String, Object> backup) {
        pushAlertWasShown = (Boolean)backup.get(CDR_PUSH_SHOWN);
    }
}
