/*
 * Models a collector building that periodically yields people or stars. Prototypes are built from
 * config JSON. Player instances come from newFromDictionary, which copies the prototype for the
 * saved id and then restores the level and the remaining time; toDictionary writes those three
 * values back. tick counts timeToReady down until the collector becomes ready, and take pays out
 * itemsCount and restarts the countdown. itemsCount is only recomputed by update, which setLevel
 * calls and newFromDictionary does not.
 */
package com.torromex.clickercore.model.game.entities.city;

import android.os.Bundle;
import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.core.FastEntityInterface;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Collector implements FastEntityInterface<Collector>, Serializable {
    public static final String INTENT_KEY = "identifier";

    public static final int COLLECTOR_KIND_PEOPLE = 0;
    public static final int COLLECTOR_KIND_STARS = 1;

    private static final String CDR_IDENTIFIER = "id";
    private static final String CDR_LEVEL = "level";
    private static final String CDR_TTR = "ttr";

    private static final String LOG_TAG = Collector.class.getSimpleName();

    private int identifier;
    private String captionInternal;
    private long baseReadyTime;
    private double itemsMax;
    private double baseItems;
    private double itemsMultiplier;

    private int level;
    private long timeToReady;

    private boolean isPrototype = false;

    private int kind;
    private double itemsCount;

    private boolean isReady;

    @Override
    public Collector entityFromDictionary(JSONObject dictionary) {
        Collector collector = new Collector();

        collector.identifier = dictionary.optInt("collector_id");
        collector.captionInternal = dictionary.optString("name");
        // The config gives the time in seconds; it is stored in milliseconds to match timeToReady,
        // for example 60 becomes 60000.
        collector.baseReadyTime = dictionary.optLong("time") * 1000;
        collector.itemsMax = Common.parseCoolDoubleString(dictionary.optString("max"));
        collector.baseItems = Common.parseCoolDoubleString(dictionary.optString("items_base"));
        collector.itemsMultiplier = dictionary.optDouble("items_multiplier");
        collector.level = 0;
        collector.isPrototype = true;
        // Any name other than "COLLECTOR_PEOPLE" yields a stars collector, including an empty name
        // when the key is missing.
        collector.kind = collector.captionInternal.equals("COLLECTOR_PEOPLE") ? COLLECTOR_KIND_PEOPLE
                : COLLECTOR_KIND_STARS;

        return collector;
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }

    @Override
    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    @Override
    public boolean isPrototype() {
        return isPrototype;
    }

    /**
     * Only the config fields and the level are copied. The copy starts with timeToReady 0, not
     * ready, itemsCount 0 and isPrototype false.
     */
    public Collector copy() {
        Collector collector = new Collector();

        collector.identifier = this.identifier;
        collector.captionInternal = this.captionInternal;
        collector.kind = this.kind;
        collector.baseReadyTime = this.baseReadyTime;
        collector.itemsMax = this.itemsMax;
        collector.baseItems = this.baseItems;
        collector.itemsMultiplier = this.itemsMultiplier;
        collector.level = this.level;

        return collector;
    }

    public static Collector newFromDictionary(JSONObject dictionary) {
        if (dictionary == null)
            return null;

        Collector collector = Manager.getEntityManager().collectorWithId(dictionary.optInt(CDR_IDENTIFIER)).
                copy();
        collector.level = dictionary.optInt(CDR_LEVEL);
        // The saved value is fractional seconds, for example 12.5 becomes 12500 ms.
        collector.timeToReady = (long) (dictionary.optDouble(CDR_TTR) * 1000.0);

        return collector;
    }

    public JSONObject toDictionary() {
        JSONObject dictionary = new JSONObject();

        try {
            dictionary.put(CDR_IDENTIFIER, identifier);
            dictionary.put(CDR_LEVEL, level);
            // Writes seconds as a float, the inverse of the read in newFromDictionary: 12500 ms
            // becomes 12.5.
            dictionary.put(CDR_TTR, timeToReady / 1000.0F);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Create dictionary fail", e);
        }

        return dictionary;
    }

    /**
     * Multiplies baseItems once per level and clamps at itemsMax. Example: base 10, multiplier 2,
     * max 50, level 3 gives 20, 40, then 80, which clamps to 50. At level 0 baseItems is used
     * unclamped.
     */
    public void update() {
        double value = baseItems;

        for (int i = 0; i < level; i++) {
            value *= itemsMultiplier;

            if (value > itemsMax) {
                value = itemsMax;
                break;
            }
        }

        itemsCount = value;
    }

    public void take() {
        // On the very first collect the tutorial flag is set and the payout is halved, for example
        // 40 to 20. This changes the itemsCount field itself until update runs again.
        if (!Manager.getHelpState().isCollectorShowed()) {
            Manager.getHelpManager().collectorShowed();
            itemsCount /= 2;
        }

        if (kind == COLLECTOR_KIND_PEOPLE)
            Manager.getGameManager().addPeople(new People(itemsCount));
        else {
            // The star count is truncated to an int, while analytics receives the untruncated
            // double.
            Manager.getGameManager().addStars((int)itemsCount);
            Manager.getGameAnalyticsManager().addResourceSinkEvent(false, "Diamonds",
                    itemsCount, "Collect", "CollectFromBuilding");
        }

        resetTime();
    }

    public void tick(float dt) {
        // The first tick after the collector building exists forces a 10 second countdown,
        // overriding any saved timeToReady.
        if (!Manager.getHelpState().isCollectorBuildingBuilt()) {
            Manager.getHelpManager().collectorBuildingBuilt();
            timeToReady = 10 * 1000;
        }

        if (!isReady) {
            // Readiness flips only once the countdown goes strictly below zero, and the isReady
            // guard keeps setReady(true) from firing again every tick.
            timeToReady -= (long) dt;

            if (timeToReady < 0)
                setReady(true);
        }
    }

    public void resetTime() {
        setReady(false);
        timeToReady = baseReadyTime;
    }

    /**
     * The broadcast is sent on every call, even when the flag does not change; resetTime therefore
     * always notifies.
     */
    public void setReady(boolean isReady) {
        this.isReady = isReady;

        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_KEY, identifier);
        Common.sendIntent("collector_ready_changed", bundle);
    }

    /**
     * Returns the elapsed fraction, for example base 60000 with 15000 left gives 0.75. It returns
     * 0 when the countdown has run out or the base time is under 100 ms.
     */
    public double partReady() {
        return timeToReady > 0 && baseReadyTime >= 100 ?
                1.0 - (double) timeToReady / baseReadyTime : 0;
    }

    public int getKind() {
        return kind;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        update();
    }

    public boolean isReady() {
        return isReady;
    }

    public double getItemsCount() {
        return itemsCount;
    }

    public long getTimeToReady() {
        return timeToReady;
    }
}
