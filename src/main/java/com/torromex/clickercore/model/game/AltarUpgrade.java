package com.torromex.clickercore.model.game;

import com.torromex.clickercore.model.Manager;

import org.json.JSONObject;

/**
 * Altar upgrade bought with amulets. Each level adds the altar percentage per level of the game
 * defaults to one of the altar values, which GameManager.updatePPStuff resets before it calls
 * applyEffect.
 */
public class AltarUpgrade {
    public static final int ALTAR_UPGRADE_KIND_PPS = 0;
    public static final int ALTAR_UPGRADE_KIND_BANK_PPS = 1;
    public static final int ALTAR_UPGRADE_KIND_PPC = 2;

    private int identifier;
    private String captionInternal;
    private int kind;
    private int price;
    private int level;

    /**
     * Returns null for an unknown kind.
     */
    public static AltarUpgrade entityFromDictionary(JSONObject dictionary) {
        int kind = dictionary.optInt("kind", -1);
        if (kind < ALTAR_UPGRADE_KIND_PPS || kind > ALTAR_UPGRADE_KIND_PPC) {
            return null;
        }

        AltarUpgrade altarUpgrade = new AltarUpgrade();
        altarUpgrade.identifier = dictionary.optInt("upgrade_id");
        altarUpgrade.captionInternal = dictionary.optString("name");
        altarUpgrade.kind = kind;
        // Amulets per level.
        altarUpgrade.price = dictionary.optInt("price");

        return altarUpgrade;
    }

    public AltarUpgrade copy() {
        AltarUpgrade altarUpgrade = new AltarUpgrade();

        altarUpgrade.identifier = this.identifier;
        altarUpgrade.captionInternal = this.captionInternal;
        altarUpgrade.kind = this.kind;
        altarUpgrade.price = this.price;
        altarUpgrade.level = this.level;

        return altarUpgrade;
    }

    /**
     * The altar PPS share and the bank PPS factor grow by the level's fraction; the PPC bonus is
     * that fraction of the next PPC.
     */
    public void applyEffect() {
        GameState state = Manager.getGameState();
        double part = level * Manager.getGameDefaults().getAltarPercentagePerLevel() / 100.0;

        switch (kind) {
            case ALTAR_UPGRADE_KIND_PPS:
                state.setAltarPowerPPS(state.getAltarPowerPPS().sum(part));
                break;
            case ALTAR_UPGRADE_KIND_BANK_PPS:
                state.setAltarPowerBankPPS(state.getAltarPowerBankPPS().sum(part));
                break;
            case ALTAR_UPGRADE_KIND_PPC:
                state.setAltarAdditionalPPC(state.getAltarAdditionalPPC().sum(state.getNextPPC().getValue() * part));
                break;
        }
    }

    public int getIdentifier() {
        return identifier;
    }

    public String getCaptionInternal() {
        return captionInternal;
    }

    public int getPrice() {
        return price;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
