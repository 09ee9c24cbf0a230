/*
 * Holds one unit type's built count, queued count, RGB count and current price, with conversion to
 * and from JSON. Changes to the queue or the built count go through package-private methods that
 * re-run recalculatePrice, which reads factors from Manager's game state and defaults.
 * addUnitWithoutQueue and addRGBUnit change counts without repricing.
 */
package com.torromex.clickercore.model.battle;

import android.support.annotation.NonNull;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;

import org.json.JSONException;
import org.json.JSONObject;

public class ArmyUnit {

    private static final String CDR_TYPE = "unitType";
    private static final String CDR_UNIT_COUNT = "unitCount";
    private static final String CDR_UNITS_QUEUED = "unitsQueued";
    private static final String CDR_UNIT_RGB_COUNT = "unitRGBCount";

    public static final int ENUM_ARMY_UNIT_TYPE_RED = 0;
    public static final int ENUM_ARMY_UNIT_TYPE_GREEN = 1;
    public static final int ENUM_ARMY_UNIT_TYPE_BLUE = 2;

    /**
     * Returns a new array on each call, so a caller editing it cannot change the list other
     * callers see.
     */
    public static int[] getArrayOfTypes() {
        return new int[] { ENUM_ARMY_UNIT_TYPE_RED, ENUM_ARMY_UNIT_TYPE_GREEN, ENUM_ARMY_UNIT_TYPE_BLUE };
    }

    public static ArmyUnit createFrom(ArmyUnit other) {
        if (other == null) {
            return null;
        }

        return new ArmyUnit(other);
    }

    private int count;

    public int getCount() {
        return count;
    }

    void setCount(int count) {
        this.count = count;
    }

    /**
     * Units excluded from pricing; recalculatePrice caps it at count.
     */
    private int rgbUnitCount;

    public int getRgbUnitCount() {
        return rgbUnitCount;
    }

    void setRgbUnitCount(int rgbUnitCount) {
        this.rgbUnitCount = rgbUnitCount;
    }

    private int unitsQueued;

    public int getUnitsQueued() {
        return unitsQueued;
    }

    void setUnitsQueued(int unitsQueued) {
        this.unitsQueued = unitsQueued;
    }

    private int armyUnitType;

    public int getArmyUnitType() {
        return armyUnitType;
    }

    private People price;

    /**
     * Hands out a new People built from the field rather than the field itself.
     */
    public People getPrice() {
        return new People(price);
    }

    /**
     * Changes the held People in place through setValue instead of swapping the reference.
     */
    public void setPrice(People price) {this.price.setValue(price);}

    public ArmyUnit(int armyUnitType) {
        this.armyUnitType = armyUnitType;
        this.count = 0;
        this.unitsQueued = 0;
        this.price = Manager.getGameDefaults().getUnitBasePrice();
    }

    /**
     * Count is taken as given, including negatives such as the -1 used for enemy armies; price
     * stays at the base price rather than being derived from count.
     */
    public ArmyUnit(int armyUnitType, int count) {
        this.armyUnitType = armyUnitType;
        this.count = count;
        this.unitsQueued = 0;
        this.price = Manager.getGameDefaults().getUnitBasePrice();
    }

    /**
     * Price goes through getPrice, so the copy holds its own People object instead of sharing
     * other's.
     */
    private ArmyUnit(@NonNull ArmyUnit other) {
        this.armyUnitType = other.armyUnitType;
        this.count = other.count;
        this.unitsQueued = other.unitsQueued;
        this.rgbUnitCount = other.rgbUnitCount;
        this.price = other.getPrice();
    }

    /**
     * Missing keys read as 0; the price is derived from the counts instead of being read.
     */
    public ArmyUnit(JSONObject dictionary) {
        this.armyUnitType = dictionary.optInt(CDR_TYPE);
        this.count = dictionary.optInt(CDR_UNIT_COUNT);
        this.unitsQueued = dictionary.optInt(CDR_UNITS_QUEUED);
        this.rgbUnitCount = dictionary.optInt(CDR_UNIT_RGB_COUNT);

        this.recalculatePrice();
    }

    void addUnitToQueue() {
        this.addUnitToQueue(1);
    }

    void addUnitToQueue(int count) {
        this.unitsQueued += count;
        this.recalculatePrice();
    }

    void moveUnitFromQueueToArmy() {
        this.moveUnitFromQueueToArmy(1);
    }

    /**
     * @param count The number of units to move from queue into army.
     */
    void moveUnitFromQueueToArmy(int count) {
        // Asking for more than are queued changes nothing: with 1 queued, moving 2 is a no-op.
        if (this.unitsQueued >= count) {
            this.unitsQueued -= count;
            this.count += count;
            this.recalculatePrice();
        }
    }

    void addUnitWithoutQueue() {
        this.addUnitWithoutQueue(1);
    }

    void addUnitWithoutQueue(int count) {
        this.count += count;
    }

    void addRGBUnit() {
        this.addRGBUnit(1);
    }

    void addRGBUnit(int count) {
        this.rgbUnitCount += count;
    }

    /**
     * Example: count 5, rgb 2, queued 1 gives priced count 3 and price = base × factor × e^((1 +
     * 3) × unitMultiplier).
     */
    public void recalculatePrice() {
        final double factor = Manager.getGameState().getUnitPriceFactor();
        int unitPricedCount = this.count;

        // The cap writes back to the field, so the stored RGB count shrinks too.
        if (this.rgbUnitCount > unitPricedCount) {
            this.rgbUnitCount = unitPricedCount;
        }

        unitPricedCount -= this.rgbUnitCount;

        final double multiplier = factor * Math.exp((this.unitsQueued + unitPricedCount) *
                Manager.getGameDefaults().getUnitMultiplier());
        this.price = Manager.getGameDefaults().getUnitBasePrice().multiply(multiplier);
    }

    /**
     * Writes the same keys the JSON constructor reads; price is not stored, since that constructor
     * recomputes it.
     */
    public JSONObject toDictionary() {
        JSONObject result = new JSONObject();

        try {
            result.put(CDR_TYPE, this.armyUnitType);
            result.put(CDR_UNIT_COUNT, this.count);
            result.put(CDR_UNITS_QUEUED, this.unitsQueued);
            result.put(CDR_UNIT_RGB_COUNT, this.rgbUnitCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
