package com.torromex.clickercore.model.game.sacrifice;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.AltarUpgrade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prestige progress: how often the player sacrificed the city, the amulets won that way and the
 * altar upgrades bought with them. It outlives a progress reset, which is what a sacrifice is.
 */
public class SacrificeState {

    private static final String CDR_SACRIFICE_AVAILABLE = "sacrifice_available";
    private static final String CDR_TOTAL_SACRIFICES = "total_sacrifices";
    private static final String CDR_AMULETS_OVERALL = "amulets_overall";
    /**
     * Upgrade levels, keyed by the upgrade identifier as a string.
     */
    private static final String CDR_ALTAR_UPGRADES = "altar_upgrades";

    /**
     * Set once a building of kind 2 (the altar) is built; a sacrifice uses it up.
     */
    private boolean sacrificeAvailable;
    private int totalSacrifices;
    private int amuletsOverall;
    /**
     * The player's copies of the catalogue upgrades, starting at their catalogue level.
     */
    private List<AltarUpgrade> altarUpgrades = new ArrayList<>();

    public SacrificeState() {
        for (AltarUpgrade upgrade : Manager.getEntityManager().getAllAltarUpgrades()) {
            altarUpgrades.add(upgrade.copy());
        }
    }

    /**
     * Fills this state from the coder. Returns false for a null coder, which means there was no
     * saved section; Manager then drops this object and starts a fresh one.
     */
    public boolean initWithCoder(JSONObject coder) {
        if (coder == null) { return false; }
        sacrificeAvailable = coder.optBoolean(CDR_SACRIFICE_AVAILABLE);
        totalSacrifices = coder.optInt(CDR_TOTAL_SACRIFICES);
        amuletsOverall = coder.optInt(CDR_AMULETS_OVERALL);
        setUpgradeLevels(coder.optJSONObject(CDR_ALTAR_UPGRADES));
        return true;
    }

    public void encodeWithCoder(JSONObject coder) {
        try {
            coder.put(CDR_SACRIFICE_AVAILABLE, sacrificeAvailable);
            coder.put(CDR_TOTAL_SACRIFICES, totalSacrifices);
            coder.put(CDR_AMULETS_OVERALL, amuletsOverall);
            coder.put(CDR_ALTAR_UPGRADES, getUpgradeLevels());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The counters and the upgrade levels are kept. The altar is rebuilt with the city, so the
     * availability flag is not.
     */
    public Map<String, Object> backupState() {
        Map<String, Object> backup = new HashMap<>();
        backup.put(CDR_TOTAL_SACRIFICES, totalSacrifices);
        backup.put(CDR_AMULETS_OVERALL, amuletsOverall);
        backup.put(CDR_ALTAR_UPGRADES, getUpgradeLevels());
        return backup;
    }

    public void restoreFromBackup(Map<String, Object> backup) {
        totalSacrifices = (Integer) backup.get(CDR_TOTAL_SACRIFICES);
        amuletsOverall = (Integer) backup.get(CDR_AMULETS_OVERALL);
        setUpgradeLevels((JSONObject) backup.get(CDR_ALTAR_UPGRADES));
    }

    private JSONObject getUpgradeLevels() {
        JSONObject levels = new JSONObject();
        try {
            for (AltarUpgrade upgrade : altarUpgrades) {
                levels.put(Integer.toString(upgrade.getIdentifier()), upgrade.getLevel());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return levels;
    }

    /**
     * Upgrades missing from the levels keep the level they have.
     */
    private void setUpgradeLevels(JSONObject levels) {
        for (AltarUpgrade upgrade : altarUpgrades) {
            if (levels != null && levels.has(Integer.toString(upgrade.getIdentifier()))) {
                upgrade.setLevel(levels.optInt(Integer.toString(upgrade.getIdentifier())));
            }
        }
    }

    /**
     * Counts a sacrifice that brought the given amulets. The altar has to be built again before
     * the next one.
     */
    public void addSacrifice(int amulets) {
        totalSacrifices++;
        amuletsOverall += amulets;
        sacrificeAvailable = false;
    }

    /**
     * May hold null entries; callers skip them.
     */
    public Iterable<AltarUpgrade> getAltarUpgrades() {
        return altarUpgrades;
    }

    public boolean isSacrificeAvailable() {
        return sacrificeAvailable;
    }

    public void setSacrificeAvailable(boolean sacrificeAvailable) {
        this.sacrificeAvailable = sacrificeAvailable;
    }

    public int getTotalSacrifices() {
        return totalSacrifices;
    }

    public int getAmuletsOverall() {
        return amuletsOverall;
    }
}
