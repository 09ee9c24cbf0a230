/*
 * Describes one short queued notice as an integer kind plus optional parameters, built by
 * AlertsManager for achievements, league changes, battle text and finished buildings.
 */
package com.torromex.clickercore.model.alerts;

import java.util.HashMap;
import java.util.Map;

public class MicroAlert {
    //alert kinds
    public static final int MICRO_ALERT_KIND_UNKNOWN = 0;
    public static final int MICRO_ALERT_KIND_ACHIEVEMENT = 1;
    public static final int MICRO_ALERT_KIND_LEAGUE = 2;
    public static final int MICRO_ALERT_KIND_CARAVAN = 3;
    public static final int MICRO_ALERT_KIND_BATTLE = 4;
    public static final int MICRO_ALERT_KIND_BUILDINGCOMPLETE = 5;
    public static final int MICRO_ALERT_KIND_CHAT = 6;
    public static final int MICRO_ALERT_KIND_WATCHBONUS = 7;
    /**
     * Public, so unlike info it can also be read or reassigned directly without going through
     * getKind.
     */
    public int kind;
    private Map<String, Object> info;

    public int getKind() {
        return kind;
    }

    public Map<String, Object> getInfo() {
        // Returns a shallow copy of the map, or null when none was given.
        return info == null ? null : new HashMap<>(info);
    }

    public MicroAlert(int kind, Map<String, Object> info) {
        this.kind = kind;
        this.info = info;
    }

}
