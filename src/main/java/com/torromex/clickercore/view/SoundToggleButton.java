package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Sound on/off button. The fragment sets its checked state from SoundPlayer after each click.
 */
public class SoundToggleButton extends ToggleButton {

    public SoundToggleButton(Context context) {
        super(context);
    }

    public SoundToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
