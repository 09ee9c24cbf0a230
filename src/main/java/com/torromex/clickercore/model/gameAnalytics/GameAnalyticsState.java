/*
 * Holds eleven pairs of started and finished flags for tutorial steps and moves them to and from a
 * JSONObject. initWithCoder builds an instance from saved JSON, or returns null for null input,
 * and encodeWithCoder writes every flag back under the same key set, so a save followed by a load
 * keeps them all. Getters are public while setters have package access, so only code in this
 * package, such as GameAnalyticsManager's once-only event logic, can change a flag.
 */
package com.torromex.clickercore.model.gameAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game analytics state, read from and saved to a JSONObject coder
 */
public class GameAnalyticsState {

    // Coder definitions

    private static final String CDR_T101_FINISH = "t.1.01_finish";
    /**
     * JSON keys for the flags, separate from the progression ids the manager sends; renaming a key
     * makes previously saved data read as false for that flag.
     */
    private static final String CDR_T102_FINISH = "t.1.02_finish";
    private static final String CDR_T103_FINISH = "t.1.03_finish";
    private static final String CDR_T104_FINISH = "t.1.04_finish";
    private static final String CDR_T105_FINISH = "t.1.05_finish";
    private static final String CDR_T106_FINISH = "t.1.06_finish";
    private static final String CDR_T107_FINISH = "t.1.07_finish";
    private static final String CDR_T108_FINISH = "t.1.08_finish";
    private static final String CDR_T109_FINISH = "t.1.09_finish";
    private static final String CDR_T110_FINISH = "t.1.10_finish";
    private static final String CDR_T111_FINISH = "t.1.11_finish";
    private static final String CDR_T101_START = "t.1.01_start";
    private static final String CDR_T102_START = "t.1.02_start";
    private static final String CDR_T103_START = "t.1.03_start";
    private static final String CDR_T104_START = "t.1.04_start";
    private static final String CDR_T105_START = "t.1.05_start";
    private static final String CDR_T106_START = "t.1.06_start";
    private static final String CDR_T107_START = "t.1.07_start";
    private static final String CDR_T108_START = "t.1.08_start";
    private static final String CDR_T109_START = "t.1.09_start";
    private static final String CDR_T110_START = "t.1.10_start";
    private static final String CDR_T111_START = "t.1.11_start";

    /**
     * Started flags, false in a new instance and for any key missing from loaded JSON.
     */
    private boolean t101Started;
    private boolean t102Started;
    private boolean t103Started;
    private boolean t104Started;
    private boolean t105Started;
    private boolean t106Started;
    private boolean t107Started;
    private boolean t108Started;
    private boolean t109Started;
    private boolean t110Started;
    private boolean t111Started;

    /**
     * Finished flags; nothing here ties them to the started flags, so a step can be finished
     * without being started.
     */
    private boolean t101Finished;
    private boolean t102Finished;
    private boolean t103Finished;
    private boolean t104Finished;
    private boolean t105Finished;
    private boolean t106Finished;
    private boolean t107Finished;
    private boolean t108Finished;
    private boolean t109Finished;
    private boolean t110Finished;
    private boolean t111Finished;

    /**
     * Returns null for null input, which the manager's constructor turns into a fresh state. Each
     * flag is read with optBoolean, so a missing key, or a value that is neither a boolean nor a
     * "true"/"false" string, reads as false instead of throwing.
     */
    public static GameAnalyticsState initWithCoder(JSONObject state) {

        // Initiate state if not null
        GameAnalyticsState instance = (state == null) ? null : new GameAnalyticsState();

        // Fill data
        if (instance != null) {
            // All 22 keys are read, so an empty JSONObject gives the same all-false flags as the
            // default constructor.
            instance.setT101Started(state.optBoolean(CDR_T101_START));
            instance.setT102Started(state.optBoolean(CDR_T102_START));
            instance.setT103Started(state.optBoolean(CDR_T103_START));
            instance.setT104Started(state.optBoolean(CDR_T104_START));
            instance.setT105Started(state.optBoolean(CDR_T105_START));
            instance.setT106Started(state.optBoolean(CDR_T106_START));
            instance.setT107Started(state.optBoolean(CDR_T107_START));
            instance.setT108Started(state.optBoolean(CDR_T108_START));
            instance.setT109Started(state.optBoolean(CDR_T109_START));
            instance.setT110Started(state.optBoolean(CDR_T110_START));
            instance.setT111Started(state.optBoolean(CDR_T111_START));
            instance.setT101Finished(state.optBoolean(CDR_T101_FINISH));
            instance.setT102Finished(state.optBoolean(CDR_T102_FINISH));
            instance.setT103Finished(state.optBoolean(CDR_T103_FINISH));
            instance.setT104Finished(state.optBoolean(CDR_T104_FINISH));
            instance.setT105Finished(state.optBoolean(CDR_T105_FINISH));
            instance.setT106Finished(state.optBoolean(CDR_T106_FINISH));
            instance.setT107Finished(state.optBoolean(CDR_T107_FINISH));
            instance.setT108Finished(state.optBoolean(CDR_T108_FINISH));
            instance.setT109Finished(state.optBoolean(CDR_T109_FINISH));
            instance.setT110Finished(state.optBoolean(CDR_T110_FINISH));
            instance.setT111Finished(state.optBoolean(CDR_T111_FINISH));
        }

        // The result is null exactly when the input was null.
        return instance;
    }

    /**
     * Save current state data to coder dictionary
     *
     * @param coder Coder dictionary
     */
    public void encodeWithCoder(JSONObject coder) {
        // Writes into the caller's object, replacing any values already under these keys and
        // leaving its other keys alone. A null coder throws NullPointerException, which the catch
        // does not handle.
        try {
            coder.put(CDR_T101_START, t101Started);
            coder.put(CDR_T102_START, t102Started);
            coder.put(CDR_T103_START, t103Started);
            coder.put(CDR_T104_START, t104Started);
            coder.put(CDR_T105_START, t105Started);
            coder.put(CDR_T106_START, t106Started);
            coder.put(CDR_T107_START, t107Started);
            coder.put(CDR_T108_START, t108Started);
            coder.put(CDR_T109_START, t109Started);
            coder.put(CDR_T110_START, t110Started);
            coder.put(CDR_T111_START, t111Started);

            coder.put(CDR_T101_FINISH, t101Finished);
            coder.put(CDR_T102_FINISH, t102Finished);
            coder.put(CDR_T103_FINISH, t103Finished);
            coder.put(CDR_T104_FINISH, t104Finished);
            coder.put(CDR_T105_FINISH, t105Finished);
            coder.put(CDR_T106_FINISH, t106Finished);
            coder.put(CDR_T107_FINISH, t107Finished);
            coder.put(CDR_T108_FINISH, t108Finished);
            coder.put(CDR_T109_FINISH, t109Finished);
            coder.put(CDR_T110_FINISH, t110Finished);
            coder.put(CDR_T111_FINISH, t111Finished);
        } catch (JSONException err) {
            // If a put throws JSONException, the puts after it are skipped and the coder holds
            // only the flags written before it; the error is only printed, never rethrown.
            err.printStackTrace();
        }
    }

    /**
     * The manager calls the started getters before sending a start event, to skip steps already
     * reported.
     */
    public boolean isT101Started() {
        return t101Started;
    }

    /**
     * Called by the manager right after it sends a start event, and by initWithCoder while
     * loading.
     */
    void setT101Started(boolean t101Started) {
        this.t101Started = t101Started;
    }

    public boolean isT102Started() {
        return t102Started;
    }

    void setT102Started(boolean t102Started) {
        this.t102Started = t102Started;
    }

    public boolean isT103Started() {
        return t103Started;
    }

    void setT103Started(boolean t103Started) {
        this.t103Started = t103Started;
    }

    public boolean isT104Started() {
        return t104Started;
    }

    void setT104Started(boolean t104Started) {
        this.t104Started = t104Started;
    }

    public boolean isT105Started() {
        return t105Started;
    }

    void setT105Started(boolean t105Started) {
        this.t105Started = t105Started;
    }

    public boolean isT106Started() {
        return t106Started;
    }

    void setT106Started(boolean t106Started) {
        this.t106Started = t106Started;
    }

    public boolean isT107Started() {
        return t107Started;
    }

    void setT107Started(boolean t107Started) {
        this.t107Started = t107Started;
    }

    public boolean isT108Started() {
        return t108Started;
    }

    void setT108Started(boolean t108Started) {
        this.t108Started = t108Started;
    }

    public boolean isT109Started() {
        return t109Started;
    }

    void setT109Started(boolean t109Started) {
        this.t109Started = t109Started;
    }

    public boolean isT110Started() {
        return t110Started;
    }

    void setT110Started(boolean t110Started) {
        this.t110Started = t110Started;
    }

    public boolean isT111Started() {
        return t111Started;
    }

    void setT111Started(boolean t111Started) {
        this.t111Started = t111Started;
    }

    /**
     * The two-argument addProgressionCompleteEvent checks the finished getters before sending
     * finish_ events.
     */
    public boolean isT101Finished() {
        return t101Finished;
    }

    void setT101Finished(boolean t101Finished) {
        this.t101Finished = t101Finished;
    }

    public boolean isT102Finished() {
        return t102Finished;
    }

    void setT102Finished(boolean t102Finished) {
        this.t102Finished = t102Finished;
    }

    public boolean isT103Finished() {
        return t103Finished;
    }

    void setT103Finished(boolean t103Finished) {
        this.t103Finished = t103Finished;
    }

    public boolean isT104Finished() {
        return t104Finished;
    }

    void setT104Finished(boolean t104Finished) {
        this.t104Finished = t104Finished;
    }

    public boolean isT105Finished() {
        return t105Finished;
    }

    void setT105Finished(boolean t105Finished) {
        this.t105Finished = t105Finished;
    }

    public boolean isT106Finished() {
        return t106Finished;
    }

    void setT106Finished(boolean t106Finished) {
        this.t106Finished = t106Finished;
    }

    public boolean isT107Finished() {
        return t107Finished;
    }

    void setT107Finished(boolean t107Finished) {
        this.t107Finished = t107Finished;
    }

    public boolean isT108Finished() {
        return t108Finished;
    }

    void setT108Finished(boolean t108Finished) {
        this.t108Finished = t108Finished;
    }

    public boolean isT109Finished() {
        return t109Finished;
    }

    void setT109Finished(boolean t109Finished) {
        this.t109Finished = t109Finished;
    }

    public boolean isT110Finished() {
        return t110Finished;
    }

    void setT110Finished(boolean t110Finished) {
        this.t110Finished = t110Finished;
    }

    public boolean isT111Finished() {
        return t111Finished;
    }

    /**
     * The manager only ever passes true to these setters, so a flag, once set, stays set for the
     * life of the instance; only a new instance loaded from JSON can start with it false.
     */
    void setT111Finished(boolean t111Finished) {
        this.t111Finished = t111Finished;
    }
}
