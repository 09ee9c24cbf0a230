/*
 * Shows a building's collector as a picture whose level follows how ready the collector is, and
 * takes what the collector holds on a tap. setBuilding and two broadcasts all lead to update: one
 * broadcast comes each second and one when readiness changes. update either hides the view or sets
 * its picture and level. The subscriptions last only while the view is attached to a window. A tap
 * takes from a ready collector only and then broadcasts the building's id.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.sound.SoundPlayer;

/**
 * The collector over a street building. Its picture fills from the bottom as the collector gets
 * ready; a tap on a ready collector takes what it holds.
 */
public class CollectorViewController extends ImageView {

    /**
     * Drawable levels run from 0 to 10000, and this is the level shown for a ready collector.
     */
    private static final int FULL_LEVEL = 10000;

    private Building building;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Collector collector = getCollector();
            // A tap on a collector that is not ready, or with no building set, does nothing, not
            // even the sound.
            if (collector != null && collector.isReady()) {
                SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
                collector.take();

                // TapButtonViewController shows the cloud of what the building's collector gave.
                Bundle bundle = new Bundle();
                // The id lets receivers tell which building's collector was taken.
                bundle.putInt(Building.INTENT_KEY, building.getIdentifier());
                Common.sendIntent("ui_collector_tapped", bundle);
            }
        }
    };

    public CollectorViewController(Context context) {
        super(context);
        setVisibility(GONE);
        setBackgroundResource(R.drawable.collector_empty);
        setOnClickListener(onClickListener);
    }

    public void setBuilding(Building building) {
        this.building = building;
        update();
    }

    private Collector getCollector() {
        return building == null ? null : building.getCollector();
    }

    /**
     * Hidden until the building is built and has a collector.
     */
    private void update() {
        Collector collector = getCollector();
        // A collector is not enough: the building must also have a level above 0.
        if (collector == null || building.getLevel() <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setImageResource(collector.getKind() == Collector.COLLECTOR_KIND_PEOPLE ? R.drawable.collector_people : R.drawable.collector_stars);
        // For example, partReady 0.35 gives level 3500; a ready collector shows 10000 whatever
        // partReady returns.
        setImageLevel(collector.isReady() ? FULL_LEVEL : (int) (collector.partReady() * FULL_LEVEL));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Common.subscribeToIntent("collector_ready_changed", broadcastReceiver);
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        // Refreshes at once, because changes made while the view was detached were not received.
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Common.unsubcribeFromIntent(broadcastReceiver);
    }
}
