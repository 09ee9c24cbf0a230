// Stand-in for the GameAnalytics SDK (com.gameanalytics.sdk): this host sends no analytics; the
// calls are recorded in memory, in order, for a test to read.
package com.gameanalytics.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each call adds a line to EVENTS: "build:<build>", "initialize:<game key>", "design:<event id>",
 * "design:<event id>:<value>", "progression:<status>:<p01>:<p02>:<p03>:<score>".
 */
public final class GameAnalytics {

    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private GameAnalytics() {
    }

    public static void configureBuild(String build) {
        EVENTS.add("build:" + build);
    }

    public static void initializeWithGameKey(Activity activity, String gameKey, String secretKey) {
        EVENTS.add("initialize:" + gameKey);
    }

    public static void addDesignEventWithEventId(String eventId) {
        EVENTS.add("design:" + eventId);
    }

    public static void addDesignEventWithEventId(String eventId, double value) {
        EVENTS.add("design:" + eventId + ":" + value);
    }

    public static void addProgressionEventWithProgressionStatus(GAProgressionStatus status, String progression01,
                                                                String progression02, String progression03, double score) {
        EVENTS.add("progression:" + status + ":" + progression01 + ":" + progression02 + ":" + progression03 + ":" + score);
    }
}
