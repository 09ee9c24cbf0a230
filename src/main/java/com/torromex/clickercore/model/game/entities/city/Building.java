/*
 * Models one kind of city building and the player's state for it. Config entries become prototypes
 * through entityFromDictionary, and copy() or newFromDictionary turn a prototype into a live
 * instance with its own level, a re-rolled lucky percentage and its own collector. The level
 * drives the derived values that updateValues recomputes: income per second, an exponentially
 * growing upgrade price and the star price. Upgrades are timed: startUpgrade arms a countdown,
 * tick runs it down and reports the finished upgrade to the game manager, and
 * customLevelUpWithLevel applies the level change and broadcasts "building_done".
 */
package com.torromex.clickercore.model.game.entities.city;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.Tickable;
import com.torromex.clickercore.model.core.FastEntityInterface;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Building implements FastEntityInterface<Building>, Tickable {
    private static final String LOG_TAG = Building.class.getSimpleName();
    public static final String INTENT_KEY = Building.class.getName();

    public static final int ENUM_BUILDING_KIND_SIMPLE = 0;
    public static final int ENUM_BUILDING_KIND_BORDELLO = 1;
    public static final int ENUM_BUILDING_KIND_SACRIFICE = 2;

    public static final int ENUM_BUILDING_SHARED_KIND_NONE = 0;
    /**
     * Bit flags, so one building can record several networks at once through setSharedKind.
     */
    public static final int ENUM_BUILDING_SHARED_KIND_VKONTAKTE = 1 << 0;
    public static final int ENUM_BUILDING_SHARED_KIND_FACEBOOK = 1 << 1;
    public static final int ENUM_BUILDING_SHARED_KIND_TWITTER = 1 << 2;

    /**
     * Keys of the per-building save object; toDictionary writes them and newFromDictionary reads
     * them back.
     */
    private static final String CDR_IDENTIFIER = "identifier";
    private static final String CDR_LEVEL = "level";
    private static final String CDR_COUNT = "buildings_count";
    private static final String CDR_COLLECTOR = "collector";
    private static final String CDR_UPGRADING = "is_upgrading";
    private static final String CDR_TIME_TO_UPGRADE = "time_to_upgrade";
    private static final String CDR_PRODUCTION = "production";
    private static final String CDR_SHARED_AT = "building_shared_at";

    private int identifier;
    private String visualName;
    private People basePPS;
    private People baseUpgradePrice;
    private double priceMultiplier;
    private double baseStarsPrice;
    private double specialStarsPrice;
    private int starsPrice;
    private int collectorId;

    @Nullable
    private int[] requiredBuildingIDs;

    @Nullable
    private Collector collector;

    private int luckyPercentage;
    private int kind;
    private int sortIndex;
    /**
     * Config upgrade duration, already converted from seconds to milliseconds.
     */
    private long baseUpgradeTime;
    /**
     * Remaining countdown of the running upgrade, lowered by tick and set from upgradeTime by
     * startUpgrade.
     */
    private double timeToUpgrade;
    //there we'll count in ms
    private long upgradeTime;

    private boolean isUpgrading;
    private int level;
    private People upgradePrice;
    private People peoplePerSecond;
    private People displayingPPS;
    private boolean prototype = false;
    private int sharedKind;

    /**
     * Number of levels the pending upgrade buys; it is passed to the game manager when the timer
     * ends and then reset to 1.
     */
    private int buildingUpgradesCount;

    public Building() {
    }

    /**
     * Copy constructor, that copies all necessary fields
     */
    public Building(Building b) {
        // Level, upgrade state, collector and the derived prices are not copied and keep their
        // defaults. basePPS and baseUpgradePrice get new People objects, but displayingPPS and
        // peoplePerSecond refer to the same objects as the source.
        this.identifier = b.identifier;
        this.visualName = b.visualName;
        this.basePPS = new People(b.basePPS);
        this.baseUpgradePrice = new People(b.baseUpgradePrice);
        this.priceMultiplier = b.priceMultiplier;
        this.baseStarsPrice = b.baseStarsPrice;
        this.specialStarsPrice = b.specialStarsPrice;
        this.collectorId = b.collectorId;
        this.kind = b.kind;
        this.sortIndex = b.sortIndex;
        this.baseUpgradeTime = b.baseUpgradeTime;
        this.prototype = b.prototype;
        this.displayingPPS = b.displayingPPS;
        this.peoplePerSecond = b.peoplePerSecond;
        this.luckyPercentage = b.luckyPercentage;

        // The required IDs are copied element by element, so the two buildings never share the
        // array.
        if(b.requiredBuildingIDs != null) {
            this.requiredBuildingIDs = new int[b.requiredBuildingIDs.length];

            for (int i = 0; i < requiredBuildingIDs.length; i++) {
                requiredBuildingIDs[i] = b.requiredBuildingIDs[i];
            }
        }
    }

    @Override
    public Building entityFromDictionary(JSONObject dictionary) {
        Building building = new Building();
        // For missing keys the opt getters return 0 or an empty string, and optDouble returns NaN.
        building.identifier = dictionary.optInt("building_id");
        building.visualName = dictionary.optString("name");
        building.basePPS = new People(Common.parseCoolDoubleString(dictionary.optString("pps")));
        building.baseUpgradePrice = new People(Common.parseCoolDoubleString(dictionary.optString("price")));
        building.priceMultiplier = dictionary.optDouble("price_mp");
        building.baseStarsPrice = dictionary.optDouble("price_stars");
        building.specialStarsPrice = dictionary.optDouble("price_stars_special");
        building.collectorId = dictionary.optInt("collector");
        building.kind = dictionary.optInt("kind");
        building.sortIndex = dictionary.optInt("sort_index");
        // The config gives seconds and the building counts in milliseconds, so "upgrade_time" 60
        // becomes 60000.
        building.baseUpgradeTime = dictionary.optLong("upgrade_time") * 1000;
        building.luckyPercentage = dictionary.optInt("lucky_percentage");

        building.upgradeTime = building.baseUpgradeTime;

        building.prototype = true;

        building.displayingPPS = new People(building.basePPS);
        // Prototypes earn nothing, while displayingPPS shows the base rate for the shop view.
        building.peoplePerSecond = new People(0d);
        JSONArray requiredArray = dictionary.optJSONArray("required_buildings");
        // A missing list becomes an empty array, so isAvailable returns true for this building.
        if(requiredArray == null) {
            building.requiredBuildingIDs = new int[0];
        } else {
            building.requiredBuildingIDs = new int[requiredArray.length()];
            for (int i = 0; i < building.requiredBuildingIDs.length; i++) {
                building.requiredBuildingIDs[i] = requiredArray.optInt(i);
            }
        }

        building.prototype = true;

        return building;
    }

    /**
     * Method to create building from server savejson dict
     *
     * @param dict savejson dict
     * @return new building initialized with data
     */
    public static Building newFromDictionary(JSONObject dict) {
        int bId = dict.optInt(CDR_IDENTIFIER);
        // An id with no prototype yields null, and City.newFromDictionary drops such entries.
        Building prototype = Manager.getEntityManager().buildingWithId(bId);

        if(prototype == null) return null;

        // copy() supplies fresh state: level 0, a re-rolled lucky percentage and a collector copy.
        // The saved fields below then overwrite it.
        Building b = new Building(prototype).copy();

        b.level = dict.optInt(CDR_LEVEL);
        // A negative saved level is clamped to 0.
        if(b.level < 0) b.level = 0;

        Collector savedCollector = Collector.newFromDictionary(dict.optJSONObject(CDR_COLLECTOR));
        // The saved collector replaces the fresh copy only when this building has a collector by
        // config and the save holds one with a non-zero identifier; otherwise the fresh copy
        // stays.
        if(b.collector != null && savedCollector != null && savedCollector.getIdentifier() != 0) {
            b.collector = savedCollector;
        }

        b.isUpgrading = dict.optBoolean(CDR_UPGRADING);
        b.timeToUpgrade = dict.optDouble(CDR_TIME_TO_UPGRADE);

        b.buildingUpgradesCount = dict.optInt(CDR_COUNT);
        // A missing or non-positive count falls back to 1, which also covers saves written without
        // a collector.
        if(b.buildingUpgradesCount <= 0) b.buildingUpgradesCount = 1;

        // Recomputes income and prices for the loaded level and pushes that level to the
        // collector.
        b.updateValues();
        b.sharedKind = dict.optInt(CDR_SHARED_AT);

        return b;
    }

    public Building copy() {
        // The copy starts at level 0, is not upgrading and is not a prototype, since prototype
        // keeps its default false. It shares the base People objects with this building.
        Building newBuilding = new Building();

        newBuilding.identifier = this.identifier;
        newBuilding.visualName = this.visualName;
        newBuilding.basePPS = this.basePPS;
        newBuilding.baseUpgradePrice = this.baseUpgradePrice;
        newBuilding.baseStarsPrice = this.baseStarsPrice;
        newBuilding.priceMultiplier = this.priceMultiplier;
        newBuilding.specialStarsPrice = this.specialStarsPrice;
        newBuilding.collectorId = this.collectorId;
        newBuilding.kind = this.kind;
        newBuilding.sortIndex = this.sortIndex;

        newBuilding.baseUpgradeTime = this.baseUpgradeTime;
        newBuilding.upgradeTime = this.baseUpgradeTime;

        newBuilding.buildingUpgradesCount = 1;

        // The lucky percentage is re-rolled from this building's value, so every copy of a
        // prototype gets its own value.
        newBuilding.luckyPercentage = this.calculateLuckyPercentage();

        if(this.requiredBuildingIDs != null) {
            newBuilding.requiredBuildingIDs = new int[this.requiredBuildingIDs.length];

            for (int i = 0; i < requiredBuildingIDs.length; i++) {
                newBuilding.requiredBuildingIDs[i] = this.requiredBuildingIDs[i];
            }
        }

        // This runs at level 0 before the collector is attached below, so the new collector's
        // level is not set by this call.
        newBuilding.updateValues();

        if(newBuilding.collectorId > 0) {
            newBuilding.collector = Manager.getEntityManager().collectorWithId(newBuilding.collectorId).copy();
        }

        return newBuilding;
    }

    /**
     * Calculating actual Lucky Percentage value for each object.
     * @return lucky percentage randomly shifted up or down, clamped to 0..99
     */
    private int calculateLuckyPercentage() {
        int retPerc = this.luckyPercentage;
        // The shift is the factor's share of the percentage: with 20 and a factor of 10, diff is
        // 2, giving 18 or 22.
        float diff = ((this.luckyPercentage / 100f) *
                Manager.getGameDefaults().getBuildingLuckypercentageFactor());
        Random rand = new Random();
        if (rand.nextBoolean()) {
            // Compound assignment to an int truncates the float sum toward zero, so 20 + 2.7
            // becomes 22.
            retPerc += diff;
        } else {
            retPerc -= diff;
        }
        if (retPerc > 99) {
            retPerc = 99;
        }
        if (retPerc < 0) {
            retPerc = 0;
        }
        return retPerc;
    }

    /**
     * Recalculate visual values of building
     */
    private void updateValues() {
        //generating of peoplePerSecond value
        if (this.kind == ENUM_BUILDING_KIND_SIMPLE) {
            // Simple buildings earn base times level, so a base of 5 at level 3 gives 15.
            // Sacrifice buildings keep whatever value they already had.
            this.peoplePerSecond = new People(this.basePPS.getValue() * this.level);
        } else if (this.kind == ENUM_BUILDING_KIND_BORDELLO) {
            this.peoplePerSecond = new People(0d);
        }

        //generating of upgradePrice value
        double priceMultiplier = Math.exp(this.level * this.priceMultiplier);
        this.upgradePrice = new People(this.baseUpgradePrice.getValue() * priceMultiplier);

        this.starsPrice = (int) this.baseStarsPrice;

        // An unowned building gets the special star price once the building with the preceding
        // identifier has reached level 1 or more.
        if (this.level == 0 && Manager.gameStateExist()) {
            for (Building curBuilding : Manager.getGameState().getBuildings()) {
                if (curBuilding.identifier == this.identifier - 1) {
                    if (curBuilding.level > 0) {
                        this.starsPrice = (int) this.specialStarsPrice;
                    }
                    break;
                }
            }
        }

        // Keeps the collector's level in step with the building's level.
        if (this.collector != null) {
            this.collector.setLevel(this.level);
        }
    }

    public JSONObject toDictionary() {
        JSONObject result = new JSONObject();

        // The collector state and the upgrade count are saved only for buildings that have a
        // collector.
        if (collector != null) {
            try {
                result.put(CDR_IDENTIFIER, identifier);
                result.put(CDR_LEVEL, level);
                result.put(CDR_COLLECTOR, collector.toDictionary());
                result.put(CDR_COUNT, buildingUpgradesCount);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Create JSONObject failed", e);
            }

        }

        // These keys are written for every building. Identifier and level repeat the collector
        // branch's values without changing them.
        try {
            result.put(CDR_IDENTIFIER, identifier);
            result.put(CDR_LEVEL, level);
            result.put(CDR_UPGRADING, isUpgrading);
            result.put(CDR_SHARED_AT, sharedKind);
            result.put(CDR_TIME_TO_UPGRADE, timeToUpgrade);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Create JSONObject failed", e);
        }

        return result;
    }

    public String getVisualName() {
        return visualName;
    }

    public People getBasePPS() {
        return basePPS;
    }

    public People getBaseUpgradePrice() {
        return baseUpgradePrice;
    }

    /*** Tickable **/

    @Override
    public void tick(float intervalTime) {
        // A collector at level 0 is idle and does not advance.
        if (collector != null && collector.getLevel() > 0) {
            collector.tick(intervalTime);
        }

        if (isUpgrading) {
            // intervalTime is subtracted in the same units as timeToUpgrade, which starts from the
            // millisecond upgradeTime.
            timeToUpgrade -= intervalTime;

            if (timeToUpgrade < 0) {
                // The game manager receives the number of levels bought; the count is then reset
                // to 1 for the next upgrade.
                Manager.getGameManager().buildingFinishedUpgrading(this, buildingUpgradesCount);
                this.buildingUpgradesCount = 1;

                // isUpgrading is not cleared here. customLevelUpWithLevel clears it.
                Bundle bundle = new Bundle();
                bundle.putInt(INTENT_KEY, this.getIdentifier());
                Common.sendIntent("building_done", bundle);
            }
        }
    }

    /**
     * Method will start upgrading of building, the level up is done when the upgrade time runs out
     */
    public void startUpgrade(int amount) {
        // A call made while an upgrade is running is ignored, so the running count and timer are
        // kept.
        if (!isUpgrading) {
            buildingUpgradesCount = amount;
            isUpgrading = true;
            // The countdown starts from upgradeTime, which setUpgradeTime may have changed from
            // the config value.
            timeToUpgrade = upgradeTime;
        }
    }

    /**
     * @return Level of building
     */
    public int getLevel() {
        return level;
    }

    /**
     * Upgrading level of building
     */
    public void customLevelUpWithLevel(int levelIncrement) {
        // An increment of 0 only records the analytics events, with online time divided by 1000
        // and the overall people, then still resets the upgrade flag and broadcasts.
        if (levelIncrement == 0) {
            Manager.getGameAnalyticsManager().addDesignEvent(String.format("FirstBuilding_%d_TimePlayed", this.getIdentifier()), Manager.getGameState().getTimeOnline() / 1000);
            Manager.getGameAnalyticsManager().addDesignEvent(String.format("FirstBuilding_%d_CoinsCollected", this.getIdentifier()), Manager.getGameState().getOverallPeople());
        }

        isUpgrading = false;

        // A bordello is lifted to level 1 before the increment is added, so its first increment of
        // 1 ends at level 2.
        if (level == 0 && kind == ENUM_BUILDING_KIND_BORDELLO) {
            level = 1;
        }

        level += levelIncrement;
        updateValues();
        // A collector that has just reached level 1 restarts its timer.
        if (collector != null && collector.getLevel() == 1) {
            collector.resetTime();
        }
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_KEY, getIdentifier());
        Common.sendIntent("building_done", bundle);
    }

    public People getDisplayingPPS() {
        return displayingPPS;
    }

    public void setDisplayingPPS(People displayingPPS) {
        this.displayingPPS = displayingPPS;
    }

    public People getPeoplePerSecond() {
        // Returns a copy, or zero when unset, so callers cannot change the stored value.
        return peoplePerSecond == null ? new People(0d) : new People(this.peoplePerSecond);
    }

    public void setPeoplePerSecond(People peoplePerSecond) {
        this.peoplePerSecond = peoplePerSecond;
    }

    public People getUpgradePrice() {
        return upgradePrice;
    }

    public People getUpgradePrice(int buildingsCount) {
        // Sums the price of each level bought in turn: a base of 100 with multiplier 0.1 at level
        // 0 for 2 levels gives 100 + 110.52 = 210.52.
        double summ = 0.0;
        for (int i = 0; i < buildingsCount; i++) {
            double multiplier = Math.exp((level + i) * priceMultiplier);
            summ += baseUpgradePrice.getValue() * multiplier;
        }

        return new People(summ);
    }

    public boolean isAvailable() {
        // Returns false as soon as any required building in the game state is below level 1.
        // Required IDs missing from the game state do not block.
        if(this.requiredBuildingIDs != null) {
            for (int requiredBuildingID : this.requiredBuildingIDs) {
                for (Building building : Manager.getGameState().getBuildings()) {
                    if (building.identifier == requiredBuildingID) {
                        if (building.level < 1) {
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    public int getStarsPrice(int buildingsCount) {
        if (isUpgrading) {
            // While upgrading, the price is the remaining seconds times the crystal rate, plus 1:
            // 30000 ms at a rate of 0.5 gives 16.
            return (int) ((timeToUpgrade / 1000) * Manager.getGameDefaults().getBuildingTimeInCrystals()) + 1;
        }

        int summ = 0;
        for (int i = 0; i < buildingsCount; i++) {
            // Compound addition to an int truncates each step to a whole number.
            summ += baseStarsPrice;
        }
        // The discount multiplier is looked up with buildingsCount itself as the key; a count the
        // config gives none for pays the full price.
        Double multiplier = Manager.getGameDefaults().getBuildingsPurchaseCountMultipliers().get(buildingsCount);
        if (multiplier == null) {
            multiplier = 1.0;
        }

        // The result is capped at 99999.
        return summ * multiplier > 99999 ? 99999 : (int) (summ * multiplier);
    }

    public int getStarsPriceWithoutSale(int buildingsCount) {
        // Uses the same per-building sum as getStarsPrice, without the count discount, the cap or
        // the upgrade-time price.
        int summ = 0;
        for (int i = 0; i < buildingsCount; i++) {
            summ += baseStarsPrice;
        }
        return summ;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }

    public int getKind() {
        return kind;
    }

    @Override
    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public boolean isPrototype() {
        return prototype;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public Collector getCollector() {
        return collector;
    }

    public long getBaseUpgradeTime() {
        return baseUpgradeTime;
    }

    public double getTimeToUpgrade() {
        return timeToUpgrade;
    }

    public long getUpgradeTime() {
        return upgradeTime;
    }

    public void setUpgradeTime(long upgradeTime) {
        this.upgradeTime = upgradeTime;
    }

    public void removeCollector() {
        this.collector = null;
    }

    public int getBuildingUpgradesCount() {
        return buildingUpgradesCount;
    }

    public int getLuckyPercentage() {
        return this.luckyPercentage;
    }

    public int getSharedKind() {
        return this.sharedKind;
    }

    public void setSharedKind(int sharedKind) {
        // The flag is ORed in, never replaced: VKontakte (1) and then Twitter (4) leave 5.
        this.sharedKind |= sharedKind;
    }

    /**
     * Method to get description of building
     *
     * @param ctx Context for getting localize resources
     * @return building description on passed context current language
     */
    public String getDetails(@NonNull Context ctx) {
        // Looks up the string resource named after the lowercased visual name plus "_desc", so
        // "Farm" maps to "farm_desc"; it returns an empty string when no such resource exists.
        int resId = ctx.getResources().getIdentifier(String.format("%s_desc", this.visualName).toLowerCase(), "string", ctx.getPackageName());
        return resId == 0 ? "" : ctx.getString(resId);
    }
}
