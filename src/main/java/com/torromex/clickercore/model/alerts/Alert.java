/*
 * Describes one queued alert as an integer kind plus an optional map of parameters. AlertsManager
 * builds these and puts them on its general queue. Whoever reads them uses the kind to choose what
 * to show and pulls parameters such as "stars", "onSuccess" or "aboutGold" from the info map.
 */
package com.torromex.clickercore.model.alerts;

import java.util.HashMap;
import java.util.Map;

public class Alert {
    //Alert kinds
    public static final int ALERT_KIND_UNKNOWN = 0;
    /**
     * Kinds are plain int codes, and the constructor stores any int unchanged, including one
     * outside this list.
     */
    public static final int ALERT_KIND_PRE_CATACLYSM = 1;
    public static final int ALERT_KIND_CATACLYSM = 2;
    public static final int ALERT_KIND_FRIEND_GOOD = 3;
    public static final int ALERT_KIND_FRIEND_BAD = 4;
    public static final int ALERT_KIND_STAR_SHOP = 5;
    public static final int ALERT_KIND_HELP = 6;
    public static final int ALERT_KIND_FORTUNE_OUTCOME = 8;
    public static final int ALERT_KIND_RATING = 9;
    public static final int ALERT_KIND_PUSH = 10;
    public static final int ALERT_KIND_HELP_UNIT_RECRUITING = 11;
    public static final int ALERT_KIND_HELP_COMBAT = 12;
    public static final int ALERT_KIND_HELP_AFTER_COMBAT = 13;
    public static final int ALERT_KIND_HELP_CARAVAN = 14;
    public static final int ALERT_KIND_HELP_PPS = 15;
    public static final int ALERT_KIND_FIRST_PURCHASE = 16;
    public static final int ALERT_KIND_LEAGUE_REWARD = 17;
    public static final int ALERT_KIND_VIDEO_REWARD = 18;
    public static final int ALERT_KIND_FB_PUBLISH = 19;
    /**
     * Codes from 1000 upward form a separate block from the low codes; AlertsManager in this
     * document enqueues none of them.
     */
    public static final int ALERT_KIND_HELP_MOUNTAIN_FIRST = 1000;
    public static final int ALERT_KIND_HELP_OPEN_POWERUPS = 1001;
    public static final int ALERT_KIND_HELP_BUY_POWERUP = 1002;
    public static final int ALERT_KIND_HELP_MOUNTAIN_SECOND = 1003;
    public static final int ALERT_KIND_HELP_OPEN_BUIDLINGS = 1004;
    public static final int ALERT_KIND_HELP_BUY_BUILDING = 1005;
    public static final int ALERT_KIND_HELP_OPEN_MARKET = 1006;
    public static final int ALERT_KIND_HELP_COLLECT_DAILY_REWARD = 1007;


    /**
     * Null when the alert carries no parameters; otherwise it is the same map reference passed to
     * the constructor.
     */
    private Map<String, Object> info;
    private int kind;


    //end region -   Private Properties -

    //region -   Getters And Setters -

    public int getKind() {
        return kind;
    }

    public Map<String, Object> getInfo() {
        // Returns a shallow copy, so callers cannot add or remove entries in the stored map,
        // though the values themselves are shared.
        return info == null ? null : new HashMap<>(info);
    }

    //end region -   Getters And Setters -

    //region -   Constructors -

    public Alert(int kind, Map<String, Object> info) {
        this.kind = kind;
        this.info = info;
    }

    //end region -   Constructors -
}
