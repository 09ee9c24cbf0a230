/*
 * Variant of the build button that stands for all three unit types at once. It ignores any bound
 * unit: it shows every marker including fast-build, uses one fixed icon, and takes its price from
 * the game defaults. A tap calls onRGBUnitClicked instead of passing a unit.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.view.View;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.sound.SoundPlayer;

public class BuildUnitRGBButtonViewHolder extends BuildUnitButtonViewHolder {
    public BuildUnitRGBButtonViewHolder(View itemView) {
        super(itemView);
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
    }

    @Override
    protected void updateIcon() {
        this.unitIconImage.setImageResource(R.drawable.unit_ebaka);
    }

    @Override
    protected void updateHelpViews() {
        //All helpViews are visible
        unitTypeRedImage.setVisibility(View.VISIBLE);
        unitTypeGreenImage.setVisibility(View.VISIBLE);
        unitTypeBlueImage.setVisibility(View.VISIBLE);
        unitTypeFastBuildImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void updatePrice() {
        priceView.setVisibility(View.VISIBLE);
        // The price is a plain value rather than a people structure, and it is read from the game
        // defaults again on each update.
        priceView.setValue(Manager.getGameDefaults().getMomentaryUnitStarsPrice());
    }

    @Override
    protected void onUnitClicked() {
        // There is no unit check here, unlike the base class, so a tap is forwarded even if
        // setUnit was never called.
        if (getListener() != null) {
            getListener().onRGBUnitClicked();
        }
    }
}
