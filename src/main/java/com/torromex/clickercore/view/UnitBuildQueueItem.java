/*
 * Queue cell for one army unit type being built: shows its icon, its queued count and a progress
 * bar toward the next unit. setUnit decides how much to redraw, and the timer part only moves the
 * bar while the battle state reports this unit's type as the one being built.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.battle.ArmyUnit;

public class UnitBuildQueueItem extends FrameLayout {

    private ImageView queueIcon;
    private TextView queueCount;
    private BuildUnitQueueProgressBar progress;

    private ArmyUnit unit;

    public ArmyUnit getUnit() {
        return unit;
    }

    /**
     * Same unit: refresh the count and animate the bar; null again: hide again; a new unit: full
     * redraw with the bar jumping without animation.
     */
    public void setUnit(ArmyUnit unit) {
        if (this.unit == unit) {
            if (unit == null) {
                updateAll();
            }else{
                updateQueue();
                updateTimer();
            }
        } else {
            this.unit = unit;
            updateAll();
        }
    }

    public UnitBuildQueueItem(Context context) {
        this(context, null);
    }

    public UnitBuildQueueItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnitBuildQueueItem(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        queueIcon = findViewById(R.id.layout_unit_progress_icon_image);
        queueCount = findViewById(R.id.layout_unit_progress_text);
        progress = findViewById(R.id.layout_unit_progress_bar);

    }

    /**
     * A null unit hides the cell with INVISIBLE so its slot keeps its space.
     */
    private void updateAll() {
        if (unit == null) {
            setVisibility(View.INVISIBLE);
        } else {
            setVisibility(View.VISIBLE);
            queueIcon.setVisibility(View.VISIBLE);
            queueIcon.setImageResource(getQueueIconResource());

            updateQueue();
            updateTimer(false);
        }
    }

    private void updateQueue() {
        queueCount.setText(Integer.toString(unit.getUnitsQueued()));
    }

    public void updateTimer() {
        updateTimer(true);
    }

    private void updateTimer(boolean animated) {
        if (unit != null && Manager.getBattleState().getBuildingUnitType() == unit.getArmyUnitType()) {
            // Remaining time over build time as a percentage, divided in double to avoid integer
            // division; 30 left of 120 gives 25.
            int value = (int) (Manager.getBattleState().getTimeToNextUnit() / (double) Manager.getGameState().
                    getUnitBuildingTime() * 100);

            // Capped at 100, then inverted so the bar fills as time runs out: 25 remaining becomes
            // progress 75.
            if (value > 100) {
                value = 100;
            }

            value = 100 - value;

            progress.setValue(value, animated);
        }
    }

    /**
     * Maps the unit type to its icon; any other type yields 0.
     */
    private int getQueueIconResource() {
        int resouceId = 0;

        switch (unit.getArmyUnitType()) {
            case ArmyUnit.ENUM_ARMY_UNIT_TYPE_RED:
                resouceId = R.drawable.unit_progress_icon_swordsman;
                break;
            case ArmyUnit.ENUM_ARMY_UNIT_TYPE_GREEN:
                resouceId = R.drawable.unit_progress_icon_archer;
                break;
            case ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE:
                resouceId = R.drawable.unit_progress_icon_wiz;
                break;

        }

        return resouceId;
    }

}
