/*
 * Models an army of three unit types with a build queue, created from the local battle state, as a
 * fixed or randomized opponent, or from a server JSON reply. The JSON constructor reads the units,
 * the queue and the charge time. It then advances the queue by the elapsed time in recalcArmy,
 * spreads the squad over the unit types in addSquad, and totals the counts into a rate from
 * BattleManager. queuedUnits holds the same ArmyUnit objects as armyUnits, so building from the
 * queue changes the counts in the map. toServerDictionary writes back the keys the constructor
 * reads and converts milliseconds to seconds.
 */
package com.torromex.clickercore.model.battle;

import com.torromex.clickercore.model.Manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Army {

    private static final String CDR_ARMY_UNITS = "armyUnits";
    private static final String CDR_QUEUED_UNITS = "queuedUnits";
    private static final String CDR_CHARGE_TIME = "unitChargeTime";
    private static final String CDR_MILITIA_NUMBER = "militiaCount";

    private Map<Integer, ArmyUnit> armyUnits = new HashMap<>();
    private List<ArmyUnit> queuedUnits = new LinkedList<>(); // references to armyUnits

    /**
     * Milliseconds between the server's time_update and curtime; only the JSON constructor sets
     * it, so other factories leave it at zero.
     */
    private long timeIntervalSinceLastTick;

    /**
     * Milliseconds until the head of the queue yields a unit; recalcArmy can leave it negative
     * when the queue runs out.
     */
    private long timeToNextUnit;
    private int squad;

    /**
     * Sum of every unit's count after the squad is added; negative counts lower it.
     */
    private int unitsCount;
    private int armyRate;

    private static final Random RANDOM = new Random();

    /**
     * Each unit is duplicated through createFrom, which builds a new ArmyUnit with copied fields,
     * so later changes here leave the battle state's unit objects alone.
     */
    public static Army getLocalArmy() {
        Army army = new Army();

        // armyUnits
        Map<Integer, ArmyUnit> unitsDic = new HashMap<>();
        for (ArmyUnit unit : Manager.getBattleState().getArmyUnits()) {
            unitsDic.put(unit.getArmyUnitType(), ArmyUnit.createFrom(unit));
        }
        army.armyUnits = unitsDic;

        // queuedUnits
        List<ArmyUnit> buildQueue = Manager.getBattleState().unitsBuildQueue;
        // Queue entries are looked up by type in this army's map, so the queue points at the
        // copies, not at the battle state's units.
        for (int i = 0; i < buildQueue.size(); i++) {
            army.queuedUnits.add(army.armyUnits.get(buildQueue.get(i).getArmyUnitType()));
        }

        // time
        army.timeToNextUnit = Manager.getBattleState().getTimeToNextUnit();

        // squad
        army.squad = Manager.getGameState().getSquad();

        // count & rate
        int result = 0;
        for (ArmyUnit unit : army.armyUnits.values()) {
            result += unit.getCount();
        }
        army.unitsCount = result;
        army.armyRate = BattleManager.getArmyRateForUnitsCount(army.unitsCount);

        return army;
    }

    /**
     * Fixed opponent: blue gets 5 units and every other type gets -1, so unitsCount is 5 - 1 - 1 =
     * 3; the queue stays empty and the timer and squad stay zero.
     */
    public static Army getFirstEnemyTrainingArmy() {
        Army army = new Army();

        Map<Integer, ArmyUnit> unitsDic = new HashMap<>();

        for (int unitType: ArmyUnit.getArrayOfTypes()) {
            ArmyUnit unit;
            if (unitType == ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE) {
                unit = new ArmyUnit(unitType, 5);
            } else {
                unit = new ArmyUnit(unitType, -1);
            }
            unitsDic.put(unitType, unit);
            army.unitsCount += unit.getCount();
        }

        army.armyUnits = unitsDic;
        army.armyRate = BattleManager.getArmyRateForUnitsCount(army.unitsCount);

        return army;
    }

    /**
     * Mirrors the battle state's units, with each type's count shifted randomly up or down by a
     * share set in the game defaults.
     */
    public static Army getGeneratedBotArmy() {
        Army army = new Army();

        Map<Integer, ArmyUnit> unitsDic = new HashMap<>();

        ArmyUnit[] units = Manager.getBattleState().getArmyUnits();

        for (int unitType : ArmyUnit.getArrayOfTypes()) {
            ArmyUnit pUnit = null;

            // Takes the first non-null battle-state unit whose type matches.
            for (int i = 0; i < units.length; i++) {
                if (units[i] != null && units[i].getArmyUnitType() == unitType) {
                    pUnit = units[i];
                    break;
                }
            }

            // The cast truncates: with count 10 and factor 0.35, diff is 3, so the bot gets 13 or
            // 7 with equal chance.
            int unitCountDiff = (int)(pUnit.getCount() *
                    Manager.getGameDefaults().getBattleBotArmyUnitFactor());
            int unitCount = pUnit.getCount();
            if (RANDOM.nextBoolean()) {
                unitCount += unitCountDiff;
            } else {
                unitCount -= unitCountDiff;
            }

            ArmyUnit unit = null;
            // Only the three known types produce a unit; any other type is left out of the map and
            // the total.
            switch (unitType) {
                case ArmyUnit.ENUM_ARMY_UNIT_TYPE_RED:
                case ArmyUnit.ENUM_ARMY_UNIT_TYPE_GREEN:
                case ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE:
                    unit = new ArmyUnit(unitType, unitCount);
                    break;
            }

            if (unit != null) {
                unitsDic.put(unitType, unit);
                army.unitsCount += unit.getCount();
            }
        }

        army.armyUnits = unitsDic;
        army.armyRate = BattleManager.getArmyRateForUnitsCount(army.unitsCount);

        return army;
    }

    private Army() {
    }

    public Army(JSONObject serverDict) {
        // True whenever the flag is anything but exactly 1, including when the key is missing and
        // optInt returns 0.
        boolean wasFighted = serverDict.optInt("is_update_after_attack") != 1;

        // getting timeInterval between now and last server update
        double currentTime = serverDict.optDouble("curtime") * 1000;
        double lastUpdateTime = serverDict.optDouble("time_update") * 1000;
        timeIntervalSinceLastTick = (long)currentTime - (long)lastUpdateTime;

        JSONObject dataDict = serverDict.optJSONObject("data");
        if (dataDict != null) {
            JSONArray unitDics = dataDict.optJSONArray(CDR_ARMY_UNITS);
            if (unitDics != null) {
                Map<Integer, ArmyUnit> armyUnits = new HashMap<>();

                for (int i = 0; i < unitDics.length(); i++) {
                    JSONObject unitDic = unitDics.optJSONObject(i);
                    ArmyUnit unit = new ArmyUnit(unitDic);

                    // Replaced by an empty unit of the same type: count and queue zero, base
                    // price.
                    if (wasFighted) {
                        unit = new ArmyUnit(unit.getArmyUnitType());
                    }

                    armyUnits.put(unit.getArmyUnitType(), unit);
                }

                JSONArray queuedUnitsNumbers = dataDict.optJSONArray(CDR_QUEUED_UNITS);
                List<ArmyUnit> queuedUnits = new ArrayList<>();

                // When wasFighted holds, the queue stays empty; otherwise each type number is
                // resolved against this reply's units, so queue entries share objects with the
                // map.
                if (!wasFighted) {
                    for (int i = 0; i < queuedUnitsNumbers.length(); i++) {
                        queuedUnits.add(armyUnits.get(queuedUnitsNumbers.optInt(i)));
                    }
                }

                this.armyUnits.putAll(armyUnits);
                this.queuedUnits.addAll(queuedUnits);

                this.timeToNextUnit = (long)(dataDict.optDouble(CDR_CHARGE_TIME) * 1000);
                this.squad = dataDict.optInt(CDR_MILITIA_NUMBER);

                // The queue is processed first, then the squad is added, and the counts are
                // totalled last so the total includes both.
                this.recalcArmy();
                this.addSquad();

                int result = 0;
                // Iterates the local map, but its values are the same objects stored in
                // this.armyUnits, so squad additions are counted.
                for (ArmyUnit unit : armyUnits.values()) {
                    result += unit.getCount();
                }
                this.unitsCount = result;
                this.armyRate = BattleManager.getArmyRateForUnitsCount(this.unitsCount);
            }
        }
    }

    public ArmyUnit getArmyUnitByType(int unitType) {
        return armyUnits.get(unitType);
    }

    public int getSquad() {
        return squad;
    }

    public int getUnitsCount() {
        return unitsCount;
    }

    public int getArmyRate() {
        return armyRate;
    }

    public long getTimeIntervalSinceLastTick() {
        return timeIntervalSinceLastTick;
    }

    public JSONObject toServerDictionary() {
        JSONObject result = new JSONObject();

        try {
            // Converted back to seconds, the unit the constructor reads.
            result.put(CDR_CHARGE_TIME, this.timeToNextUnit / 1000.0);
            result.put(CDR_MILITIA_NUMBER, this.squad);

            JSONArray unitDics = new JSONArray();
            for (ArmyUnit unit : this.armyUnits.values()) {
                unitDics.put(unit.toDictionary());
            }
            result.put(CDR_ARMY_UNITS, unitDics);

            JSONArray queuedUnitNumbers = new JSONArray();
            // Queued units are stored as their type numbers; repeats of a type are kept in order.
            for (ArmyUnit unit : this.queuedUnits) {
                queuedUnitNumbers.put(unit.getArmyUnitType());
            }
            result.put(CDR_QUEUED_UNITS, queuedUnitNumbers);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * With timeToNextUnit 2000, dt 7000 and build time 3000: the timer drops to -5000, one unit is
     * built (-2000), another is built (1000), and the loop stops.
     */
    private void recalcArmy() {
        double dt = this.timeIntervalSinceLastTick;

        this.timeToNextUnit -= dt;
        while (this.timeToNextUnit < 0.0 && this.queuedUnits.size() > 0) {
            final ArmyUnit unit = this.queuedUnits.get(0);
            if (unit.getUnitsQueued() > 0) {
                unit.moveUnitFromQueueToArmy();
                // The head entry stays until its type's whole queued count has been built.
                if (unit.getUnitsQueued() <= 0) {
                    this.queuedUnits.remove(0);
                }
            } else {
                // Entries with nothing queued are dropped but still use up one build interval
                // below.
                this.queuedUnits.remove(0);
            }
            this.timeToNextUnit += Manager.getGameState().getUnitBuildingTime();
        }
    }

    private void addSquad() {
        if (this.squad != 0) {
            int[] unitTypes = ArmyUnit.getArrayOfTypes();
            int[] squads = new int[unitTypes.length];

            // Splits the squad into three parts that add up to it: with squad 9, the first part is
            // below max(1, 6), say 4; the second is below 9 - 4, say 2; the third is the remaining
            // 3.
            squads[0] = Math.abs(RANDOM.nextInt()) % Math.max(1, this.squad * 2 / 3);
            squads[1] = Math.abs(RANDOM.nextInt()) % (this.squad - squads[0]);
            squads[2] = this.squad - (squads[0] + squads[1]);

            // Part i goes to the type at index i of getArrayOfTypes; types missing from the map
            // lose their part.
            for (int i = 0; i < unitTypes.length; i++) {
                ArmyUnit unit = this.armyUnits.get(unitTypes[i]);
                if (unit != null) {
                    unit.setCount(unit.getCount() + squads[i]);
                }
            }
        }
    }
}
