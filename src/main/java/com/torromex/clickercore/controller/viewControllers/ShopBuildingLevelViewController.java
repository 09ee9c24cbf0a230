/*
 * Badge text for a shop building's level, formatted through the shop_level string with the level
 * as its argument.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torromex.clickercore.R;

/**
 * Level badge of a building card in the shop.
 */
public class ShopBuildingLevelViewController extends TextView {

    public ShopBuildingLevelViewController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentLevel(int level) {
        setText(getContext().getString(R.string.shop_level, level));
    }
}
