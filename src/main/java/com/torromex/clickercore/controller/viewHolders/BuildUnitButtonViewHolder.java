/*
 * Binds one ArmyUnit to a recycler item that acts as a build button. setUnit stores the unit and
 * runs updateAll, which refreshes the colour marker views, then the icon, then the price. A tap
 * plays the tap sound and passes the unit to the listener, but only when both a unit and a
 * listener are set. A null unit hides every marker, sets the icon to resource 0 and makes the
 * price invisible. The protected update steps and onUnitClicked are the hooks a subclass overrides
 * to change what the button shows and what a tap reports.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.battle.ArmyUnit;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

public class BuildUnitButtonViewHolder extends RecyclerView.ViewHolder {


    /**
     * onUnitClicked carries the bound unit, while onRGBUnitClicked is the callback for the
     * combined button and takes no unit.
     */
    public interface BuildUnitButtonViewHolderListener {
        void onUnitClicked(ArmyUnit unit);
        void onRGBUnitClicked();
    }

    /**
     * The sound plays before the tap is forwarded, and it plays even when no unit or listener is
     * set. The call goes through the overridable onUnitClicked, so a subclass decides what a tap
     * reports.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            onUnitClicked();
        }
    };

    private BuildUnitButtonViewHolderListener listener;

    public void setListener(BuildUnitButtonViewHolderListener listener) {
        this.listener = listener;
    }

    public BuildUnitButtonViewHolderListener getListener() {
        return this.listener;
    }

    private ArmyUnit unit;

    protected View unitTypeRedImage;
    protected View unitTypeGreenImage;
    protected View unitTypeBlueImage;
    protected View unitTypeFastBuildImage;
    protected ImageView unitIconImage;

    protected PriceView priceView;

    /**
     * Child views are looked up once here and reused on every update. The tap sound played by the
     * click handler is also loaded here.
     */
    public BuildUnitButtonViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(onClickListener);
        unitTypeRedImage = itemView.findViewById(R.id.unit_button_red);
        unitTypeGreenImage = itemView.findViewById(R.id.unit_button_green);
        unitTypeBlueImage = itemView.findViewById(R.id.unit_button_blue);
        unitTypeFastBuildImage = itemView.findViewById(R.id.unit_button_fast_build);

        unitIconImage = itemView.findViewById(R.id.unit_button_icon);

        priceView = itemView.findViewById(R.id.unit_button_price_view);

        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
    }

    public void setUnit(ArmyUnit unit) {
        this.unit = unit;
        updateAll();
    }

    //Used for updating price and visibility of unit
    public void update() {
        updateAll();
    }

    protected void updateAll() {
        updateHelpViews();
        updateIcon();
        updatePrice();
    }

    protected void updateHelpViews() {
        // Each marker is visible only when the unit's type matches its colour. For example, a unit
        // of type ENUM_ARMY_UNIT_TYPE_GREEN shows only the green marker, and a null unit hides all
        // three.
        unitTypeRedImage.setVisibility(((this.unit != null) && (this.unit.getArmyUnitType() == ArmyUnit.ENUM_ARMY_UNIT_TYPE_RED)) ? View.VISIBLE : View.GONE);
        unitTypeGreenImage.setVisibility(((this.unit != null) && (this.unit.getArmyUnitType() == ArmyUnit.ENUM_ARMY_UNIT_TYPE_GREEN)) ? View.VISIBLE : View.GONE);
        unitTypeBlueImage.setVisibility(((this.unit != null) && (this.unit.getArmyUnitType() == ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE)) ? View.VISIBLE : View.GONE);

        //Fast build image is always hidden for a single unit
        unitTypeFastBuildImage.setVisibility(View.GONE);
    }

    protected void updateIcon() {
        // Stays 0 for a null unit or for a type outside the three cases, and that 0 is passed to
        // setImageResource.
        int imageId = 0;
        if (unit != null) {
            switch (unit.getArmyUnitType()) {
                case ArmyUnit.ENUM_ARMY_UNIT_TYPE_RED: {
                    imageId = R.drawable.unit_swordsman;
                } break;

                case ArmyUnit.ENUM_ARMY_UNIT_TYPE_GREEN: {
                    imageId = R.drawable.unit_archer;
                } break;

                case ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE: {
                    imageId = R.drawable.unit_wiz;
                } break;

                default: {
                    break;
                }
            }
        }

        unitIconImage.setImageResource(imageId);
    }

    public void updatePrice() {
        // INVISIBLE rather than GONE keeps the price's layout space, so the button's size does not
        // change when no unit is bound.
        if (unit == null) {
            priceView.setVisibility(View.INVISIBLE);
        } else {
            priceView.setVisibility(View.VISIBLE);
            // The unit price is converted to a people structure with the true flag, the same call
            // the artifact shop uses for its people prices.
            priceView.setPeopleStructure(Common.parsePeople(unit.getPrice(), true));
        }
    }

    protected void onUnitClicked() {
        if ((unit != null) && (listener != null)) {
            listener.onUnitClicked(unit);
        }
    }
}
