package com.torromex.clickercore.model.game.entities.achievement;

import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

/**
 * The achievement kinds that need their own class.
 */
public final class Achievements {

    private Achievements() {
    }

    static Achievement newOfKind(int kind) {
        return kind == Achievement.ACHIEVEMENT_KIND_BUILDINGS_OF_KIND ? new AchievementTotalBuildingsOfKind()
                : new Achievement();
    }

    /**
     * Counts the levels of one building. Its caption is "ACHIEVEMENT_BUILDINGS_BY_KIND_<building
     * id>", the form SocialCore reads the building id from.
     */
    public static class AchievementTotalBuildingsOfKind extends Achievement {
        private static final String CAPTION_PREFIX = "achievement_buildings_by_kind_";

        @Override
        protected double progress() {
            int buildingId = Integer.parseInt(getCaptionInternal().toLowerCase().replace(CAPTION_PREFIX, ""));

            for (Building building : Manager.getGameState().getBuildings()) {
                if (building.getIdentifier() == buildingId) {
                    return building.getLevel();
                }
            }
            return 0;
        }
    }
}
