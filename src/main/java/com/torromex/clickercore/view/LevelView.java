package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torromex.clickercore.R;

/**
 * Level badge of a power-up row in the shop.
 */
public class LevelView extends TextView {

    public LevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        setText(getContext().getString(R.string.shop_level, level));
    }
}
