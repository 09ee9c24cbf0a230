/*
 * Describes one queued help prompt as an integer kind plus an optional parameter map.
 * AlertsManager puts unit recruiting prompts on its battle help queue and every other kind on its
 * ordinary help queue.
 */
package com.torromex.clickercore.model.alerts;

import java.util.HashMap;
import java.util.Map;

public class HelpAlert {

    public static final int HELP_ALERT_KIND_NONE = 0;
    public static final int HELP_ALERT_KIND_FIRSTMOUNTAIN = 1;
    public static final int HELP_ALERT_KIND_POWERUP = 2;
    public static final int HELP_ALERT_KIND_SOMECOINS = 3;
    public static final int HELP_ALERT_KIND_DAILYREWARD = 4;
    public static final int HELP_ALERT_KIND_BUILDING = 5;
    public static final int HELP_ALERT_KIND_COLLECTOR = 6;
    public static final int HELP_ALERT_KIND_BANK = 7;
    public static final int HELP_ALERT_KIND_MORECOINS = 8;
    public static final int HELP_ALERT_KIND_STARTFIGHT = 9;
    public static final int HELP_ALERT_KIND_COLLECTBANK = 10;
    public static final int HELP_ALERT_KIND_SECONDBUILDING = 11;
    /**
     * Of the codes from 100 up, AlertsManager gives unit recruiting and combat a View under the
     * "view" key; push enabling carries no map.
     */
    public static final int HELP_ALERT_KIND_UNITRECRUITING = 100;
    public static final int HELP_ALERT_KIND_COMBAT = 101;
    public static final int HELP_ALERT_KIND_PUSHENABLING = 102;

    private Map<String, Object> info;
    private int kind;

    public int getKind() {
        return kind;
    }

    public Map<String, Object> getInfo() {
        // Shallow copy: entries cannot be added or removed through it, but the View and other
        // values are the same objects.
        return info == null ? null : new HashMap<>(info);
    }

    public HelpAlert(int kind, Map<String, Object> info) {
        this.kind = kind;
        this.info = info;
    }
}
