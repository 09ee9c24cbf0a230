package com.torromex.clickercore.model;

import android.content.Context;

import com.torromex.clickercore.TestGame;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.core.EntityManager;
import com.torromex.clickercore.model.core.GameDefaults;
import com.torromex.clickercore.model.game.GameManager;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.model.game.entities.artifacts.Artifacts;
import com.torromex.clickercore.model.game.entities.city.Building;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The catalogue of assets/defaults-sqbd.json as the started game uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    // From assets/defaults-sqbd.json.
    private static final int GOLDEN_PICK = 1;
    private static final int TAPS_ACHIEVEMENT = 1;
    private static final int[] TAPS_LEVELS = {10, 100, 1000, 10000};

    @Before
    public void startGame() {
        TestGame.start();
    }

    @Test
    public void artifactEffectAppliesWhileActiveAndStopsWhenItExpires() {
        TestGame.idle(1000);
        Artifact pick = null;
        for (Artifact a : Manager.getGameState().getAvailableArtifacts()) {
            if (a.getIdentifier() == GOLDEN_PICK) pick = a;
        }
        assertNotNull(pick);
        double ppc = Manager.getGameState().getPeoplePerClick().getValue();

        Manager.getGameManager().addPeople(pick.getPeoplePrice());
        Manager.getGameManager().buyArtifactByPeople(pick, null);
        TestGame.idle(1000);
        assertEquals(2 * ppc, Manager.getGameState().getPeoplePerClick().getValue(), 1e-9);

        // Its minute is over.
        pick.setRevokeDate(System.currentTimeMillis() - 1);
        TestGame.idle(1000);
        assertEquals(ppc, Manager.getGameState().getPeoplePerClick().getValue(), 1e-9);
        assertTrue(Manager.getGameState().getAvailableArtifacts().contains(pick));
    }

    @Test
    public void achievementUnlocksAtItsThreshold() {
        TestGame.idle(1000);
        int level = 0;
        for (Achievement a : Manager.getGameState().getActiveAchievements()) {
            if (a.getIdentifier() == TAPS_ACHIEVEMENT) level = a.getLevel();
        }
        while (Manager.getGameState().getOverallTaps() < TAPS_LEVELS[level] - 1) {
            Manager.getGameManager().processPeopleClick();
        }
        TestGame.idle(1000);
        Achievement got = Manager.getGameState().getCompletedAchievements().get(TAPS_ACHIEVEMENT);
        assertTrue(got == null || got.getLevel() < level);

        Manager.getGameManager().processPeopleClick();
        TestGame.idle(1000);
        assertEquals(level, Manager.getGameState().getCompletedAchievements().get(TAPS_ACHIEVEMENT).getLevel());
    }

    @Test
    public void dailyRewardCyclesThroughItsIds() {
        int first = Manager.getGameState().getNextDailyRewardId();
        int stars = Manager.getGameState().getStars();
        double coins = Manager.getGameState().getPeopleTotal().getValue();
        Set<Integer> ids = new HashSet<>();

        for (int i = 0; i < 5; i++) {
            Manager.getGameManager().collectDailyReward();
            ids.add(Manager.getGameState().getNextDailyRewardId());
        }

        assertEquals(first, Manager.getGameState().getNextDailyRewardId());
        assertEquals(5, ids.size());
        // Each of the rewards 1 to 5 was paid once.
        assertEquals(stars + 4, Manager.getGameState().getStars());
        assertEquals(coins + 1500, Manager.getGameState().getPeopleTotal().getValue(), 1e-6);
    }

    @Test
    public void aConfigWithoutPurchaseMultipliersSellsBuildingsForFullStars() throws Exception {
        Path config = Path.of(ClickerCoreApplication.getPathToConfig());
        JSONObject all = new JSONObject(Files.readString(config));
        all.getJSONObject("data").remove("buildings_purchase_multipliers");
        Files.writeString(config, all.toString());
        Field defaults = Manager.class.getDeclaredField("gameDefaults");
        defaults.setAccessible(true);
        defaults.set(null, GameDefaults.init());

        Building building = Manager.getGameState().getBuildings().get(0);
        assertEquals(building.getStarsPriceWithoutSale(1), building.getStarsPrice(1));
    }

    @Test
    public void defaultsAndEntitiesReadTheShippedFile() {
        GameDefaults defaults = Manager.getGameDefaults();
        EntityManager entities = Manager.getEntityManager();
        Context context = ClickerCoreApplication.getContext();

        assertEquals("1", defaults.getServiceAppVersion());
        assertEquals("http://game-server.example/api", defaults.getApiUrl());
        assertNotEquals("", defaults.getFyberId());
        assertNotNull(entities.buildingWithId(defaults.getHelpBuildingId()));
        assertNotNull(entities.buildingWithId(defaults.getHelpSecondBuildingId()));
        assertNotNull(entities.artifactWithId(defaults.getHelpPowerupId()));
        assertNotNull(entities.artifactWithId(defaults.getHelpBankId()));
        assertNotNull(entities.achievementWithId(defaults.getAltarSacrificedAchievementId()));
        assertNotNull(entities.getShopItem("shop.item.mopub"));
        for (int id = 1; id <= 5; id++) {
            assertNotNull(entities.dailyRewardWithId(id));
        }
        boolean shield = false;
        for (Artifact a : entities.getArtifacts()) {
            shield |= a instanceof Artifacts.ArtifactShield;
            assertNotEquals(0, a.getNameId(context));
        }
        assertTrue(shield);
        for (Building b : entities.getBuildings()) {
            // A collector id that is not in the catalogue would throw here.
            b.copy();
            assertNotEquals(0, context.getResources().getIdentifier(b.getVisualName().toLowerCase(), "string", context.getPackageName()));
        }
    }
}
