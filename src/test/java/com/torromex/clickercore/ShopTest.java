package com.torromex.clickercore;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.controller.fragments.ShopArtifactsFragment;
import com.torromex.clickercore.controller.fragments.ShopBankFragment;
import com.torromex.clickercore.controller.viewControllers.ShopBuildingSimpleItemViewController;
import com.torromex.clickercore.controller.viewHolders.DailyBonusViewHolder;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.alerts.Alert;
import com.torromex.clickercore.model.game.GameState;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.model.game.entities.artifacts.Artifacts;
import com.torromex.clickercore.model.game.entities.city.Building;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop's jobs as a player does them, through the shop's own views on the game's model.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    private Context context;
    private GameState state;

    @Before
    public void setUp() throws Exception {
        // The shipped catalogue stands where the loader puts the downloaded one.
        Context app = RuntimeEnvironment.getApplication();
        File config = new File(app.getFilesDir(), "defaults-sqbd.json");
        try (InputStream in = app.getAssets().open("defaults-sqbd.json")) {
            Files.copy(in, config.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Field path = ClickerCoreApplication.class.getDeclaredField("pathToConfig");
        path.setAccessible(true);
        path.set(null, config.getPath());
        Manager.init();

        context = new ContextThemeWrapper(app, R.style.AppTheme);
        state = Manager.getGameState();
    }

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, new FrameLayout(context), false);
    }

    private Building simpleBuilding() {
        for (Building b : state.getBuildings()) {
            if (b.getKind() == Building.ENUM_BUILDING_KIND_SIMPLE && !b.isUpgrading() && b.isAvailable()) return b;
        }
        throw new AssertionError("no simple building to build");
    }

    private View show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(android.R.id.content);
    }

    private ShopBuildingSimpleItemViewController card(Building building) {
        ShopBuildingSimpleItemViewController card = (ShopBuildingSimpleItemViewController) inflate(R.layout.shop_building_simple_item);
        card.setBuilding(building);
        return card;
    }

    @Test
    public void buildingIsBuiltForCoinsAfterItsTime() {
        Building building = simpleBuilding();
        int level = building.getLevel();
        double price = building.getUpgradePrice(1).getValue();
        state.setPeopleTotal(new People(price + 5));

        card(building).findViewById(R.id.layout_shop_building_item_simple_build_price_view).performClick();

        assertTrue(building.isUpgrading());
        assertEquals(5, state.getPeopleTotal().getValue(), 0.001);
        building.tick(building.getUpgradeTime() + 1);
        assertEquals(level + 1, building.getLevel());
    }

    @Test
    public void buildingWithTooFewCoinsChangesNothing() {
        Building building = simpleBuilding();
        int level = building.getLevel();
        double coins = building.getUpgradePrice(1).getValue() / 2;
        state.setPeopleTotal(new People(coins));

        card(building).findViewById(R.id.layout_shop_building_item_simple_build_price_view).performClick();

        assertFalse(building.isUpgrading());
        assertEquals(level, building.getLevel());
        assertEquals(coins, state.getPeopleTotal().getValue(), 0.001);
    }

    @Test
    public void buildingIsFinishedAtOnceForStars() {
        Building building = simpleBuilding();
        int level = building.getLevel();
        int price = building.getStarsPrice(1);
        state.setStars(price + 2);

        card(building).findViewById(R.id.layout_shop_building_item_simple_stars_button).performClick();

        assertEquals(level + 1, building.getLevel());
        assertEquals(2, state.getStars());
    }

    @Test
    public void tooFewStarsOpenTheStarShop() {
        Building building = simpleBuilding();
        int level = building.getLevel();
        state.setStars(0);

        card(building).findViewById(R.id.layout_shop_building_item_simple_stars_button).performClick();

        Alert alert = Manager.getAlertsManager().nextAlert();
        assertEquals(Alert.ALERT_KIND_STAR_SHOP, alert.getKind());
        assertEquals(level, building.getLevel());
    }

    @Test
    public void powerUpIsBoughtWithCoins() {
        // What the game clock does each tick: power-ups whose needs are met go on sale.
        Manager.getGameManager().processArtifactsAvailability();
        List<Artifact> available = state.getAvailableArtifacts();
        int position = -1;
        for (int i = 0; i < available.size(); i++) {
            if (!(available.get(i) instanceof Artifacts.ArtifactShield) && available.get(i).getPeoplePrice().getValue() > 0) position = i;
        }
        Artifact artifact = available.get(position);
        state.setPeopleTotal(new People(artifact.getPeoplePrice().getValue()));
        RecyclerView list = (RecyclerView) show(new ShopArtifactsFragment()).findViewById(R.id.fragment_shop_artifacts_recycler_view);

        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.shop_art_item_price_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertFalse(state.getAvailableArtifacts().contains(artifact));
        assertEquals(0, state.getPeopleTotal().getValue(), 0.001);
    }

    @Test
    public void dailyRewardIsTakenOnceItIsDue() {
        int rewardId = state.getNextDailyRewardId();
        int stars = state.getStars();
        DailyBonusViewHolder holder = new DailyBonusViewHolder(inflate(R.layout.layout_shop_market_daily));
        holder.updateView();
        View take = holder.itemView.findViewById(R.id.layout_shop_market_daily_take_button);
        assertTrue(take.isEnabled());

        take.performClick();

        assertEquals(rewardId % 5 + 1, state.getNextDailyRewardId());
        assertEquals(stars + Manager.getEntityManager().dailyRewardWithId(rewardId).getCrystalsReward(), state.getStars());
        assertTrue(Manager.getHelpState().isDailyCollected());
        assertFalse(take.isEnabled());
        take.performClick();
        assertEquals(rewardId % 5 + 1, state.getNextDailyRewardId());
    }

    @Test
    public void bankSavingsAreCollected() {
        // An hour away fills the bank.
        Manager.getGameManager().processBackgroundTimeForLastTick(new Date().getTime() - 3600000L, null);
        double saved = state.getBankCurrent().getValue();
        assertTrue(saved > 0);
        state.setPeopleTotal(new People(7));

        show(new ShopBankFragment()).findViewById(R.id.fragment_shop_bank_collect_button).performClick();

        assertEquals(7 + saved, state.getPeopleTotal().getValue(), 0.001);
        assertEquals(0, state.getBankCurrent().getValue(), 0.001);
    }

    @Test
    public void bankIncomeAndCapacityAreUpgradedForCoins() {
        int ppsLevel = state.getBankPPSLevel();
        int capacityLevel = state.getBankCapacityLevel();
        View bank = show(new ShopBankFragment());

        state.setPeopleTotal(new People(state.getBankPPSPrice().getValue()));
        bank.findViewById(R.id.fragment_shop_bank_pps_upgrade_button).performClick();
        assertEquals(ppsLevel + 1, state.getBankPPSLevel());

        state.setPeopleTotal(new People(state.getBankCapacityPrice().getValue()));
        bank.findViewById(R.id.fragment_shop_bank_capacity_upgrade_button).performClick();
        assertEquals(capacityLevel + 1, state.getBankCapacityLevel());
        assertEquals(0, state.getPeopleTotal().getValue(), 0.001);
    }
}
