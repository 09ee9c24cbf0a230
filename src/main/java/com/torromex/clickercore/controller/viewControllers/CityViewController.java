package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torromex.clickercore.controller.viewControllers.street.StreetViewController;
import com.torromex.clickercore.model.game.entities.city.City;

/**
 * Shows a city as its street. The street controller inside does the work; this view hands the
 * activity's city and lifecycle on to it.
 */
public class CityViewController extends FrameLayout {

    private StreetViewController streetViewController;

    public CityViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
        streetViewController = new StreetViewController(context);
        addView(streetViewController, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public StreetViewController getStreetViewController() {
        return streetViewController;
    }

    public void setCity(City city) {
        streetViewController.setCity(city);
    }

    public void onResume() {
        streetViewController.onResume();
    }

    public void onPause() {
        streetViewController.onPause();
    }

    public void onDestroy() {
        streetViewController.onDestroy();
    }
}
