/*
 * Centered text badge on the level background that shows a numeric level and stays invisible until
 * it gets a positive one.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.torromex.clickercore.R;

/**
 * Level badge of a street building; hidden while the building is not built.
 */
public class BuildingLevelView extends TextView {

    public BuildingLevelView(Context context) {
        super(context);
        setVisibility(INVISIBLE);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.building_level_bg);
        setTextColor(getResources().getColor(R.color.street_level_text));
    }

    public void setLevel(int level) {
        setText(Integer.toString(level));
        // INVISIBLE rather than GONE keeps the badge's space in the layout; level 0 or less hides
        // it, and level 3 shows "3".
        setVisibility(level > 0 ? VISIBLE : INVISIBLE);
    }
}
