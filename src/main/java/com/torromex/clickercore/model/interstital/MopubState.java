package com.torromex.clickercore.model.interstital;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rewarded-video cool-down, saved so a restart does not reopen it.
 */
public class MopubState {

    private static final String CDR_TIME_TO_AD_BONUS = "time_to_ad_bonus";

    /**
     * Milliseconds until the next video reward may be earned; 0 or less means now.
     */
    private long timeToAdBonus;

    /**
     * Returns null for a null coder; Manager then creates a fresh state.
     */
    public static MopubState initWithCoder(JSONObject coder) {
        if (coder == null) { return null; }
        MopubState state = new MopubState();
        state.timeToAdBonus = coder.optLong(CDR_TIME_TO_AD_BONUS);
        return state;
    }

    public void encodeWithCoder(JSONObject coder) {
        try {
            coder.put(CDR_TIME_TO_AD_BONUS, timeToAdBonus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getTimeToAdBonus() {
        return timeToAdBonus;
    }

    void setTimeToAdBonus(long timeToAdBonus) {
        this.timeToAdBonus = timeToAdBonus;
    }
}
