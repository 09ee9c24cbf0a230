/*
 * Fills a shop card from one Building and keeps it current. setBuilding redraws everything when a
 * different building object is given. The per-second tick and people-total updates redraw only the
 * level, income, buttons and share panel. The coin button starts one upgrade at a time, and the
 * stars button always goes to the game manager's stars purchase. When onBuildingDone names this
 * card's building, the auto-progress bar plays: the buttons fade out while it fills and fade back
 * in with a full redraw as it hides.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.gameAnalytics.GameAnalyticsManager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

/**
 * Shop card of a simple building: build or upgrade it for coins (the level comes when the upgrade
 * time has run out), finish it at once for stars, and share it for a stars bonus.
 */
public class ShopBuildingSimpleItemViewController extends RelativeLayout {

    /**
     * Null until setBuilding, and setBuilding must be given a non-null building because updateView
     * reads it at once; the tick and update methods skip work while it is null.
     */
    private Building building;

    /**
     * Takes the share requests; while it is null the share panel stays hidden.
     */
    private SimpleBuildingItemListener listener;

    private ImageView buildingImageView;
    private TextView buildingNameTextView;
    private TextView buildingDescriptionTextView;
    private PriceView ppsBasePriceView;
    private ShopBuildingLevelViewController levelViewController;

    private View buttonsContainer;
    private PriceView buildPriceView;
    private TextView buildButtonTextView;
    private View starsButton;
    private TextView starsPriceTextView;
    private TextView timerTextView;

    private AutoProgressViewController commonAutoprogress;
    private ShareBuildingViewController shareBuildingViewController;

    private Animation buttonsShowAnim;
    private Animation buttonsHideAnim;

    public ShopBuildingSimpleItemViewController(Context context) {
        this(context, null);
    }

    public ShopBuildingSimpleItemViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopBuildingSimpleItemViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        buildingImageView = findViewById(R.id.layout_shop_building_item_simple_building_image);
        buildingNameTextView = findViewById(R.id.layout_shop_building_item_simple_name_text);
        buildingDescriptionTextView = findViewById(R.id.layout_shop_building_item_simple_description_text);
        ppsBasePriceView = findViewById(R.id.layout_shop_building_item_simple_pps_base_price_view);
        levelViewController = findViewById(R.id.layout_building_shop_item_level_view_controller);

        buttonsContainer = findViewById(R.id.layout_shop_building_item_simple_buttons_container);
        buildPriceView = findViewById(R.id.layout_shop_building_item_simple_build_price_view);
        buildPriceView.setOnClickListener(onClickListener);
        buildButtonTextView = findViewById(R.id.layout_shop_building_item_simple_build_button_text);
        starsButton = findViewById(R.id.layout_shop_building_item_simple_stars_button);
        starsButton.setOnClickListener(onClickListener);
        starsPriceTextView = findViewById(R.id.layout_shop_building_item_simple_stars_price_text);
        timerTextView = findViewById(R.id.layout_shop_building_item_simple_timer_text);

        commonAutoprogress = findViewById(R.id.layout_shop_building_item_simple_autoprogress);
        commonAutoprogress.setAnimateListener(mCommonProgressListener);

        shareBuildingViewController = findViewById(R.id.layout_shop_building_item_simple_share_panel);
        shareBuildingViewController.setShareRequestListener(shareRequestListener);

        // Loaded once and reused for each fade of the buttons.
        buttonsShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        buttonsHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);

        // Sound loading is skipped when the view is drawn in a layout editor preview.
        if (!isInEditMode()) SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap, R.raw.effect_bank_collect);
    }

    public Building getBuilding() {
        return building;
    }

    public void setListener(SimpleBuildingItemListener listener) {
        this.listener = listener;
    }

    public void setBuilding(Building building) {
        // Compared by reference: passing the same object again redraws only the changing parts,
        // not the picture and texts.
        boolean isChanged = this.building != building;
        this.building = building;
        updateView(isChanged);
    }

    /**
     * reset stops the auto-progress without its callbacks, so onStartHiding never puts the buttons
     * back; this does it at once.
     */
    public void reset() {
        commonAutoprogress.reset();
        buttonsContainer.clearAnimation();
        buttonsContainer.setVisibility(VISIBLE);
    }

    public void onSecondTick() {
        if (building != null) updateView(false);
    }

    public void onPeopleTotalUpdated() {
        if (building != null) updateView(false);
    }

    /**
     * Completions of other buildings are ignored, and the card's redraw comes later, in
     * onStartHiding.
     */
    public void onBuildingDone(int buildingId) {
        if (building != null && building.getIdentifier() == buildingId) {
            commonAutoprogress.showAutoProgress();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The sound plays on every tap, even when nothing is bought.
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            // Unavailable buildings ignore taps, in line with the buttons that drawButtons
            // disables.
            if (building == null || !building.isAvailable()) return;

            if (view == buildPriceView) {
                // Coins already paid for a running upgrade would be lost, so one runs at a time.
                if (!building.isUpgrading()) {
                    // Buys one level. On success the buttons and timer are refreshed; a failure
                    // leaves the card as it is.
                    Manager.getGameManager().buyUpgradeForBuilding(building, 1, new Block<Void>() {
                        @Override
                        public void onSuccess(Void success) {
                            updateView(false);
                        }

                        @Override
                        public void onFail(Exception e) {
                        }
                    });
                }
            } else if (view == starsButton) {
                // Too few stars: the game manager opens the star shop and buys once it succeeds.
                if (Manager.getGameState().getStars() < building.getStarsPrice(1)) {
                    // Only records that the market was opened; the purchase call below runs in
                    // both cases.
                    Manager.getGameAnalyticsManager().marketOpened(GameAnalyticsManager.ENUM_MARKET_OPENED_KIND_BUILDINGS);
                }
                Manager.getGameManager().buyUpgradeForBuildingByStars(building, 1);
            }
        }
    };

    private ShareBuildingViewController.ShareRequestListener shareRequestListener = new ShareBuildingViewController.ShareRequestListener() {
        @Override
        public void onVkShareRequest() {
            if (listener != null) listener.onShareBuildingByVK(building);
        }

        @Override
        public void onFbShareRequest() {
            if (listener != null) listener.onShareBuildingByFb(building);
        }
    };

    /**
     * isBuildingChanged decides whether the picture and texts are redrawn. The picture depends on
     * whether the building is built, so onStartHiding passes true after a level is gained.
     */
    private void updateView(boolean isBuildingChanged) {
        if (isBuildingChanged) {
            drawBuilding();
            writeBuildingTexts();
        }

        levelViewController.setCurrentLevel(building.getLevel());
        ppsBasePriceView.setPeopleStructure(Common.parsePeople(building.getDisplayingPPS(), false));
        drawButtons();

        // Only a built building can be shared, and only where someone takes the request.
        shareBuildingViewController.setVisibility(building.getLevel() > 0 && listener != null ? VISIBLE : GONE);
        // Set even while hidden, so the panel already has the current building when it appears.
        shareBuildingViewController.setBuilding(building);
    }

    private void drawBuilding() {
        // For example, the visual name "Mill" gives "shop_mill" once built and "shop_mill_blank"
        // before that; the drawable is found by this name at run time.
        String imageName = String.format(building.getLevel() > 0 ? "shop_%s" : "shop_%s_blank", building.getVisualName().toLowerCase());
        buildingImageView.setImageResource(getContext().getResources().getIdentifier(imageName, "drawable", getContext().getPackageName()));
    }

    private void writeBuildingTexts() {
        String name = building.getVisualName().toLowerCase();
        // 0 means there is no string by that name, and the name is shown empty.
        int nameId = getContext().getResources().getIdentifier(name, "string", getContext().getPackageName());
        buildingNameTextView.setText(nameId == 0 ? "" : getContext().getString(nameId));
        buildingDescriptionTextView.setText(building.getDetails(getContext()));
    }

    private void drawButtons() {
        boolean isAvailable = building.isAvailable();

        buildButtonTextView.setText(building.getLevel() > 0 ? R.string.shop_building_upgrade : R.string.shop_building_build);
        buildPriceView.setPeopleStructure(Common.parsePeople(building.getUpgradePrice(1), true));
        // Enabled only when the building is available, no upgrade is running and the game manager
        // says the coins suffice.
        buildPriceView.setEnabled(isAvailable && !building.isUpgrading()
                && Manager.getGameManager().canBuyForPeople(building.getUpgradePrice(1)));

        // Not tied to the stars held, since a purchase with too few stars opens the star shop
        // instead.
        starsButton.setEnabled(isAvailable);
        starsPriceTextView.setText(String.valueOf(building.getStarsPrice(1)));

        if (building.isUpgrading()) {
            timerTextView.setVisibility(VISIBLE);
            // The remaining upgrade time is cut to a long before formatting.
            timerTextView.setText(Common.formatTimeForInterval((long) building.getTimeToUpgrade()));
        } else {
            // INVISIBLE rather than GONE keeps the card's layout the same when the timer is not
            // shown.
            timerTextView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Hides the buttons while the auto-progress is shown and redraws the card as it hides.
     */
    private AutoProgressViewController.AutoProgressAnimateListener mCommonProgressListener = new AutoProgressViewController.AutoProgressAnimateListener() {
        @Override
        public void onStartShowing() {
            // Clears any fade still running from an earlier cycle before starting this one.
            buttonsContainer.clearAnimation();
            buttonsContainer.startAnimation(buttonsHideAnim);
            buttonsContainer.setVisibility(INVISIBLE);
        }

        @Override
        public void onShowed() {
        }

        @Override
        public void onStartHiding() {
            // The collect sound marks the end of the fill.
            SoundPlayer.getPlayer().playSound(R.raw.effect_bank_collect);

            buttonsContainer.clearAnimation();
            buttonsContainer.setVisibility(VISIBLE);
            buttonsContainer.startAnimation(buttonsShowAnim);
            // A full redraw, so the picture and texts change from the blank to the built building
            // once it has its first level.
            if (building != null) updateView(true);
        }

        @Override
        public void onHided() {
        }
    };

    public interface SimpleBuildingItemListener {
        void onShareBuildingByVK(Building building);

        void onShareBuildingByFb(Building building);
    }
}
