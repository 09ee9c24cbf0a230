package com.torromex.clickercore.model.game.entities.artifacts;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.core.FastEntityInterface;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.city.Building;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Power-up bought with people or stars. Prototypes come from config through entityFromDictionary;
 * the game keeps copies. GameManager.updatePPStuff calls applyEffect for every bought artifact,
 * after it has reset the values the effects add to. An active artifact lasts actionTime ms after
 * purchase; all times are held in milliseconds.
 */
public class Artifact implements FastEntityInterface<Artifact> {
    private static final String LOG_TAG = Artifact.class.getSimpleName();

    public static final int ARTIFACT_KIND_PPS = 0;
    public static final int ARTIFACT_KIND_PPC = 1;
    public static final int ARTIFACT_KIND_BANK_PPS = 2;
    public static final int ARTIFACT_KIND_BANK_CAPACITY = 3;
    public static final int ARTIFACT_KIND_HEAT = 4;
    public static final int ARTIFACT_KIND_BUILDING_SPEED = 5;
    public static final int ARTIFACT_KIND_PPC_BY_PPS = 6;
    public static final int ARTIFACT_KIND_SHIELD = 7;

    private static final String CDR_IDENTIFIER = "id";
    private static final String CDR_REVOKE_DATE = "revoke_date";

    private int identifier;
    private String captionInternal;
    private int kind;
    private int level;
    private People peoplePrice;
    private int starsPrice;
    private long actionTime;
    private boolean active;
    private boolean multiusable;
    private double value;
    private int requiredBuildingId;

    private long revokeDate;
    private boolean isPrototype = false;

    @Override
    public Artifact entityFromDictionary(JSONObject dictionary) {
        Artifact artifact = Artifacts.newOfKind(dictionary.optInt("kind"));

        artifact.identifier = dictionary.optInt("artifact_id");
        artifact.captionInternal = dictionary.optString("name");
        artifact.kind = dictionary.optInt("kind");
        artifact.level = dictionary.optInt("level");
        artifact.peoplePrice = new People(dictionary.optDouble("price", 0));
        artifact.starsPrice = dictionary.optInt("price_stars");
        // Config gives seconds.
        artifact.actionTime = dictionary.optLong("action_time") * 1000;
        artifact.active = dictionary.optBoolean("is_active");
        artifact.multiusable = dictionary.optBoolean("multiusable");
        artifact.value = dictionary.optDouble("value", 0);
        artifact.requiredBuildingId = dictionary.optInt("required_building");
        artifact.isPrototype = true;

        return artifact;
    }

    /**
     * Copies the config fields and the revoke date. The copy keeps the subclass and is not a
     * prototype.
     */
    public Artifact copy() {
        Artifact artifact = Artifacts.newOfKind(kind);

        artifact.identifier = this.identifier;
        artifact.captionInternal = this.captionInternal;
        artifact.kind = this.kind;
        artifact.level = this.level;
        artifact.peoplePrice = this.peoplePrice;
        artifact.starsPrice = this.starsPrice;
        artifact.actionTime = this.actionTime;
        artifact.active = this.active;
        artifact.multiusable = this.multiusable;
        artifact.value = this.value;
        artifact.requiredBuildingId = this.requiredBuildingId;
        artifact.revokeDate = this.revokeDate;

        return artifact;
    }

    /**
     * Returns null when the dictionary is null or its identifier is not in the config.
     */
    public static Artifact newFromDictionary(JSONObject dictionary) {
        if (dictionary == null)
            return null;

        Artifact prototype = Manager.getEntityManager().artifactWithId(dictionary.optInt(CDR_IDENTIFIER));
        if (prototype == null)
            return null;

        Artifact artifact = prototype.copy();
        artifact.revokeDate = dictionary.optLong(CDR_REVOKE_DATE);

        return artifact;
    }

    public JSONObject toDictionary() {
        JSONObject dictionary = new JSONObject();

        try {
            dictionary.put(CDR_IDENTIFIER, identifier);
            dictionary.put(CDR_REVOKE_DATE, revokeDate);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Create dictionary fail", e);
        }

        return dictionary;
    }

    /**
     * Adds this artifact's share to the values updatePPStuff sums up. Shares of PPS, PPC and the
     * bank are fractions of the base values: 0.5 adds half. The shield has no effect here; its
     * time is kept by the game state.
     */
    public void applyEffect() {
        GameState state = Manager.getGameState();

        switch (kind) {
            case ARTIFACT_KIND_PPS:
                state.setAdditionalPPS(state.getAdditionalPPS().sum(state.getNextPPS().multiply(value)));
                break;
            case ARTIFACT_KIND_PPC:
                state.setAdditionalPPC(state.getAdditionalPPC().sum(state.getNextPPC().multiply(value)));
                break;
            case ARTIFACT_KIND_BANK_PPS:
                state.setAdditionalBankPPS(state.getAdditionalBankPPS().sum(state.getNextBankPPS().multiply(value)));
                break;
            case ARTIFACT_KIND_BANK_CAPACITY:
                state.setAdditionalBankCapacity(state.getAdditionalBankCapacity().sum(state.getNextBankCapacity().multiply(value)));
                break;
            case ARTIFACT_KIND_HEAT:
                state.setNextHeatMultiplierMax(state.getNextHeatMultiplierMax() + value);
                break;
            case ARTIFACT_KIND_BUILDING_SPEED:
                // Upgrade times are multiplied by the speed multiplier, so a lower one is faster.
                state.setAdditionalBuildingSpeedMultiplier(state.getAdditionalBuildingSpeedMultiplier() - value);
                break;
            case ARTIFACT_KIND_PPC_BY_PPS:
                state.setPowerPPCByPPS(state.getPowerPPCByPPS() + value);
                break;
        }
    }

    /**
     * Available once the required building has a level; without a required building always.
     */
    public boolean isAvailable() {
        if (requiredBuildingId == 0)
            return true;

        for (Building building : Manager.getGameState().getBuildings()) {
            if (building.getIdentifier() == requiredBuildingId) {
                return building.getLevel() > 0;
            }
        }
        return false;
    }

    /**
     * The drawable named like the lower-cased internal caption, or 0.
     */
    public int getIconId() {
        Context ctx = ClickerCoreApplication.getContext();
        return ctx.getResources().getIdentifier(captionInternal.toLowerCase(), "drawable", ctx.getPackageName());
    }

    /**
     * The string named like the lower-cased internal caption, or 0.
     */
    public int getNameId(@NonNull Context ctx) {
        return ctx.getResources().getIdentifier(captionInternal.toLowerCase(), "string", ctx.getPackageName());
    }

    /**
     * The "<caption>_desc" string, or 0.
     */
    public int getDescId(@NonNull Context ctx) {
        return ctx.getResources().getIdentifier(String.format("%s_desc", captionInternal).toLowerCase(), "string", ctx.getPackageName());
    }

    public String getCaptionInternal() {
        return captionInternal;
    }

    public int getLevel() {
        return level;
    }

    public People getPeoplePrice() {
        return peoplePrice;
    }

    public int getStarsPrice() {
        return starsPrice;
    }

    public long getActionTime() {
        return actionTime;
    }

    /**
     * True for an artifact that lasts a limited time after purchase.
     */
    public boolean isActive() {
        return active;
    }

    public boolean isMultiusable() {
        return multiusable;
    }

    public long getRevokeDate() {
        return revokeDate;
    }

    public void setRevokeDate(long revokeDate) {
        this.revokeDate = revokeDate;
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
}
