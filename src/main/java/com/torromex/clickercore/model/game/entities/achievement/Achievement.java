package com.torromex.clickercore.model.game.entities.achievement;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.core.FastEntityInterface;
import com.torromex.clickercore.model.game.GameState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Leveled achievement. Prototypes come from config through entityFromDictionary; the game keeps
 * copies, and tick() checks the copy's condition once a second. When the value reaches the
 * threshold of the current level, Manager.gotAchievement stores a copy at that level and the
 * achievement moves on to the next one.
 */
public class Achievement implements FastEntityInterface<Achievement> {
    private static final String LOG_TAG = Achievement.class.getSimpleName();

    public static final int ACHIEVEMENT_KIND_PEOPLE = 0;
    public static final int ACHIEVEMENT_KIND_TAPS = 1;
    public static final int ACHIEVEMENT_KIND_BUILDINGS = 2;
    public static final int ACHIEVEMENT_KIND_BUILDINGS_OF_KIND = 3;
    public static final int ACHIEVEMENT_KIND_SACRIFICES = 4;

    private static final String CDR_IDENTIFIER = "id";
    private static final String CDR_LEVEL = "level";

    private int identifier;
    private String captionInternal;
    private int kind;
    private boolean hidden;
    private double[] levels;
    private int level;
    private boolean isPrototype = false;

    @Override
    public Achievement entityFromDictionary(JSONObject dictionary) {
        Achievement achievement = Achievements.newOfKind(dictionary.optInt("kind"));

        achievement.identifier = dictionary.optInt("achievement_id");
        achievement.captionInternal = dictionary.optString("name");
        achievement.kind = dictionary.optInt("kind");
        achievement.hidden = dictionary.optBoolean("hidden");
        // Thresholds of the levels, in ascending order.
        JSONArray levelsArray = dictionary.optJSONArray("levels");
        achievement.levels = new double[levelsArray == null ? 0 : levelsArray.length()];
        for (int i = 0; i < achievement.levels.length; i++) {
            achievement.levels[i] = levelsArray.optDouble(i);
        }
        achievement.isPrototype = true;

        return achievement;
    }

    /**
     * Copies the config fields and the level. The copy keeps the subclass and is not a prototype.
     */
    public Achievement copy() {
        Achievement achievement = Achievements.newOfKind(kind);

        achievement.identifier = this.identifier;
        achievement.captionInternal = this.captionInternal;
        achievement.kind = this.kind;
        achievement.hidden = this.hidden;
        achievement.levels = this.levels;
        achievement.level = this.level;

        return achievement;
    }

    /**
     * Returns null when the dictionary is null or its identifier is not in the config.
     */
    public static Achievement newFromDictionary(JSONObject dictionary) {
        if (dictionary == null)
            return null;

        Achievement prototype = Manager.getEntityManager().achievementWithId(dictionary.optInt(CDR_IDENTIFIER));
        if (prototype == null)
            return null;

        Achievement achievement = prototype.copy();
        achievement.level = dictionary.optInt(CDR_LEVEL);

        return achievement;
    }

    public JSONObject toDictionary() {
        JSONObject dictionary = new JSONObject();

        try {
            dictionary.put(CDR_IDENTIFIER, identifier);
            dictionary.put(CDR_LEVEL, level);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Create dictionary fail", e);
        }

        return dictionary;
    }

    /**
     * One level at most per call. After the last level the achievement stays complete.
     */
    public void tick() {
        if (level < levels.length && progress() >= levels[level]) {
            Manager.gotAchievement(this);
            level++;
            Common.sendIntent("get_achievements");
        }
    }

    /**
     * The value the thresholds are compared with.
     */
    protected double progress() {
        GameState state = Manager.getGameState();

        switch (kind) {
            case ACHIEVEMENT_KIND_PEOPLE:
                return state.getOverallPeople();
            case ACHIEVEMENT_KIND_TAPS:
                return state.getOverallTaps();
            case ACHIEVEMENT_KIND_BUILDINGS:
                return state.buildingsTotal();
            case ACHIEVEMENT_KIND_SACRIFICES:
                return Manager.getSacrificeState().getTotalSacrifices();
            default:
                return 0;
        }
    }

    /**
     * Caption from the string named like the lower-cased internal caption, or the internal caption
     * itself when there is no such string.
     */
    public String getCaption(@NonNull Context ctx) {
        int resId = ctx.getResources().getIdentifier(captionInternal.toLowerCase(), "string", ctx.getPackageName());
        return resId == 0 ? captionInternal : ctx.getString(resId);
    }

    /**
     * Description from the "<caption>_desc" string, given the threshold of the current level (the
     * last one once all are reached).
     */
    public String getDescription(@NonNull Context ctx) {
        int resId = ctx.getResources().getIdentifier(String.format("%s_desc", captionInternal).toLowerCase(), "string", ctx.getPackageName());
        long threshold = levels.length == 0 ? 0 : (long) levels[Math.min(level, levels.length - 1)];
        return resId == 0 ? "" : ctx.getString(resId, threshold);
    }

    public String getCaptionInternal() {
        return captionInternal;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getLevel() {
        return level;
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
