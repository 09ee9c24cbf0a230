/*
 * Builds a horizontally scrolling row of fixed-width lots, one per visual building of the city,
 * and binds each cell to the city's building with the same visual name. Each lot stacks the
 * building cell, its level badge and its collector. onScrollChanged and onLayout recompute which
 * lots overlap the viewport and set each cell's need-to-load flag. The active flag, switched by
 * setCity, onResume, onPause and onDestroy, can force every one of those flags off.
 */
package com.torromex.clickercore.controller.viewControllers.street;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.CollectorViewController;
import com.torromex.clickercore.helpers.billing.BuildingControllersHelper;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.City;
import com.torromex.clickercore.model.game.entities.city.VisualBuilding;
import com.torromex.clickercore.view.BuildingLevelView;

import java.util.ArrayList;
import java.util.List;

/**
 * The scrolling street: one lot per visual building of the city, holding the building cell with
 * its level badge and collector on top. Only the cells inside the visible part load their
 * pictures.
 */
public class StreetViewController extends HorizontalScrollView {

    private LinearLayout streetLayout;
    /**
     * Holds the cells in the same order as the lots; each cell's parent is its lot, which
     * updateLoading and the help receiver cast to View.
     */
    private List<BuildingViewController> cells = new ArrayList<>();
    private City city;
    /**
     * While this is false, updateLoading marks every cell as not needed.
     */
    private boolean active = true;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "helpCollector": the street turns to the building whose collector the help shows.
            Building building = Manager.getHelpState().getBuildingForCollectorHelp();
            // With no building for the help, or no cell bound to that building, the street does
            // not scroll.
            BuildingViewController cell = building == null ? null : findCell(building.getIdentifier());
            if (cell != null) {
                View lot = (View) cell.getParent();
                // Scrolls so the lot is centred. A lot with left edge 1000 and width 200 in a view
                // 600 wide gives 1000 - 200 = 800, showing 800 to 1400 around the lot's 1000 to
                // 1200.
                smoothScrollTo(lot.getLeft() - (getWidth() - lot.getWidth()) / 2, 0);
            }
        }
    };

    public StreetViewController(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        streetLayout = new LinearLayout(context);
        streetLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(streetLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCity(City city) {
        // Switching off first marks the old cells as not needed before they are removed.
        setActive(false);
        streetLayout.removeAllViews();
        cells.clear();
        this.city = city;

        VisualBuilding[] visualBuildings = city.getVisualBuildings();
        if (visualBuildings != null) {
            for (VisualBuilding visualBuilding : visualBuildings) {
                addCell(visualBuilding);
            }
        }
        // Lots just added have not been laid out, so their edges are still 0 and none counts as
        // visible until onLayout runs updateLoading again.
        setActive(true);
    }

    private void addCell(VisualBuilding visualBuilding) {
        // A visual name the helper does not know gives a plain BuildingViewController.
        BuildingViewController cell = BuildingControllersHelper.createBuildingFromVisualName(getContext(), visualBuilding.getVisualName());
        if (cell == null) {
            cell = new BuildingViewController(getContext());
        }
        cell.setVisualBuilding(visualBuilding);
        cell.setLevelView(new BuildingLevelView(getContext()));
        cell.setCollectorView(new CollectorViewController(getContext()));

        int collectorSize = getResources().getDimensionPixelSize(R.dimen.street_collector_size);
        FrameLayout lot = new FrameLayout(getContext());
        lot.addView(cell, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams levelParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The collector and the badge both hang from the top centre; this margin puts the badge
        // just below the square collector.
        levelParams.topMargin = collectorSize;
        lot.addView(cell.getLevelView(), levelParams);
        lot.addView(cell.getCollectorView(), new FrameLayout.LayoutParams(collectorSize, collectorSize,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        streetLayout.addView(lot, new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.street_cell_width), LayoutParams.MATCH_PARENT));

        cells.add(cell);
        // The cell is bound only after it is in its lot; a null building leaves the cell as
        // scenery.
        cell.setBuilding(findBuilding(visualBuilding));
    }

    /**
     * The building of a visual building is the city's building with the same visual name; a
     * visual building without one is scenery.
     */
    private Building findBuilding(VisualBuilding visualBuilding) {
        if (city.getBuildings() != null) {
            for (Building building : city.getBuildings()) {
                // The match is case-insensitive and the first match wins; a building with a null
                // visual name never matches.
                if (visualBuilding.getVisualName().equalsIgnoreCase(building.getVisualName())) {
                    return building;
                }
            }
        }
        return null;
    }

    private BuildingViewController findCell(int buildingId) {
        for (BuildingViewController cell : cells) {
            // Scenery cells have no building and are skipped.
            if (cell.getBuilding() != null && cell.getBuilding().getIdentifier() == buildingId) {
                return cell;
            }
        }
        return null;
    }

    public void onBuildingDone(int buildingId) {
        BuildingViewController cell = findCell(buildingId);
        if (cell != null) {
            // Binds the cell again to whatever building the city's list now holds for its visual
            // name.
            cell.setBuilding(findBuilding(cell.getVisualBuilding()));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateLoading();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateLoading();
    }

    /**
     * A cell needs its picture while its lot overlaps the visible part of the street.
     */
    private void updateLoading() {
        int left = getScrollX();
        int right = left + getWidth();
        for (BuildingViewController cell : cells) {
            View lot = (View) cell.getParent();
            // A lot is needed only if it strictly overlaps the viewport. Scroll 500 and width 600
            // give a viewport of 500 to 1100, so a lot from 300 to 500 or from 1100 to 1300 is not
            // needed. A width of 0, before the first layout, keeps every cell off.
            cell.setNeedLoad(active && getWidth() > 0 && lot.getRight() > left && lot.getLeft() < right);
        }
    }

    private void setActive(boolean active) {
        this.active = active;
        updateLoading();
    }

    public void onResume() {
        for (BuildingViewController cell : cells) {
            // Every cell is bound again to the city's current building before loading is switched
            // back on.
            cell.setBuilding(findBuilding(cell.getVisualBuilding()));
        }
        Common.subscribeToIntent("helpCollector", broadcastReceiver);
        setActive(true);
    }

    public void onPause() {
        // Pairs with the subscription in onResume, so help intents are handled only while the
        // street is resumed.
        Common.unsubcribeFromIntent(broadcastReceiver);
        setActive(false);
    }

    public void onDestroy() {
        setActive(false);
        BuildingViewController.clearPool();
    }
}
