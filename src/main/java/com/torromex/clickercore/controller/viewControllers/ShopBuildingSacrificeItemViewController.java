/*
 * Wraps a simple building card and adds an altar button that is shown only once the inner card's
 * building has a level above 0. Every update is passed on to the inner card. The updates that can
 * change the level also recheck the button. A tap on the button plays the tap sound and broadcasts
 * the request to show the altar panel.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.sound.SoundPlayer;

/**
 * Shop card of the altar: it is built like a simple building (the card inside), and once built
 * its button opens the altar panel.
 */
public class ShopBuildingSacrificeItemViewController extends LinearLayout {

    private ShopBuildingSimpleItemViewController buildingItem;
    private View altarButton;

    public ShopBuildingSacrificeItemViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both children come from the inflated layout, so the setters and updates below need
        // onFinishInflate to have run.
        buildingItem = findViewById(R.id.layout_shop_building_item_sacrifice_building_item);
        altarButton = findViewById(R.id.layout_shop_building_item_sacrifice_altar_button);
        altarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
                Common.sendIntent("show_sacrifice");
            }
        });
    }

    public void setBuilding(Building building) {
        buildingItem.setBuilding(building);
        updateAltarButton();
    }

    public void reset() {
        buildingItem.reset();
    }

    /**
     * Rechecked each second, so the button appears once the upgrade time has run out and the level
     * comes.
     */
    public void onSecondTick() {
        buildingItem.onSecondTick();
        updateAltarButton();
    }

    /**
     * People totals change prices, not the level, so the button is left as it is.
     */
    public void onPeopleTotalUpdated() {
        buildingItem.onPeopleTotalUpdated();
    }

    public void onBuildingDone(int buildingId) {
        buildingItem.onBuildingDone(buildingId);
        updateAltarButton();
    }

    private void updateAltarButton() {
        // The building is read back from the inner card; with none set, the button is hidden.
        Building building = buildingItem.getBuilding();
        altarButton.setVisibility(building != null && building.getLevel() > 0 ? VISIBLE : GONE);
    }
}
