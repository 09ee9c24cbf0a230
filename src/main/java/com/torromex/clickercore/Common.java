package com.torromex.clickercore;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.People;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The local broadcast bus between the model and the views, and the number formats they share.
 */
public final class Common {

    /** The largest mantissa shown before the next stage: six digits. */
    private static final double STAGE_LIMIT = 1000000;

    /** Each stage multiplies the shown value by a thousand. */
    private static final double STAGE_STEP = 1000;

    private Common() {
    }

    /**
     * A number as it is shown: value times 1000 to the power of multiplier, value below a million.
     */
    public static class PeopleStructure implements Comparable<PeopleStructure> {
        private int value;
        private int multiplier;

        public PeopleStructure(int value, int multiplier) {
            this.value = value;
            this.multiplier = multiplier;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public int getMultiplier() {
            return multiplier;
        }

        @Override
        public int compareTo(PeopleStructure other) {
            if (multiplier != other.multiplier) {
                return multiplier < other.multiplier ? -1 : 1;
            }
            return Integer.compare(value, other.value);
        }
    }

    // Broadcast bus

    public static void sendIntent(String action) {
        sendIntent(action, null);
    }

    /**
     * Safe from any thread: LocalBroadcastManager delivers on the main looper.
     */
    public static void sendIntent(String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        LocalBroadcastManager.getInstance(ClickerCoreApplication.getContext()).sendBroadcast(intent);
    }

    public static void subscribeToIntent(String action, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(ClickerCoreApplication.getContext()).registerReceiver(receiver, new IntentFilter(action));
    }

    /** Drops every action the receiver was subscribed to. */
    public static void unsubcribeFromIntent(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(ClickerCoreApplication.getContext()).unregisterReceiver(receiver);
    }

    // Numbers

    public static PeopleStructure parsePeople(People people, boolean roundUp) {
        return people == null ? null : parsePeople(people.getValue(), roundUp);
    }

    /**
     * Prices round up (roundUp true), amounts held round down.
     */
    public static PeopleStructure parsePeople(double value, boolean roundUp) {
        if (Double.isNaN(value) || value < 0) {
            value = 0;
        }
        int multiplier = 0;
        while (value >= STAGE_LIMIT && !Double.isInfinite(value)) {
            value /= STAGE_STEP;
            multiplier++;
        }
        double rounded = roundUp ? Math.ceil(value) : Math.floor(value);
        if (rounded >= STAGE_LIMIT) {
            rounded /= STAGE_STEP;
            multiplier++;
        }
        return new PeopleStructure((int) Math.min(rounded, Integer.MAX_VALUE), multiplier);
    }

    /** A config number such as "10", "1.5" or "2.5e30"; empty is 0. */
    public static double parseCoolDoubleString(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        return Double.parseDouble(text.trim());
    }

    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> getMapFromJSONObject(JSONObject object) {
        Map<String, T> map = new HashMap<>();
        if (object != null) {
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, (T) object.opt(key));
            }
        }
        return map;
    }

    /** Removes, in place and in nested objects, numbers beyond the range of a long, infinities and NaN. */
    public static void removeLargeNumbersFromJSONObject(JSONObject object) {
        List<String> large = new ArrayList<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value instanceof JSONObject) {
                removeLargeNumbersFromJSONObject((JSONObject) value);
            } else if (value instanceof Number) {
                double number = ((Number) value).doubleValue();
                if (Double.isNaN(number) || Double.isInfinite(number) || Math.abs(number) > Long.MAX_VALUE) {
                    large.add(key);
                }
            }
        }
        for (String key : large) {
            object.remove(key);
        }
    }

    /** Milliseconds as HH:MM:SS. */
    public static String formatTimeForInterval(long millis) {
        long seconds = Math.max(0, millis) / 1000L;
        return String.format("%02d:%02d:%02d", seconds / 3600L, (seconds / 60L) % 60L, seconds % 60L);
    }
}
