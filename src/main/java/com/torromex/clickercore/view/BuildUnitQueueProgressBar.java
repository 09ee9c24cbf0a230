/*
 * Progress bar that moves to a new value either at once or through a 300 ms animation, cancelling
 * any animation still running so two never drive the progress together.
 */
package com.torromex.clickercore.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class BuildUnitQueueProgressBar extends ProgressBar {

    private ObjectAnimator animator;

    public BuildUnitQueueProgressBar(Context context) {
        this(context, null);
    }

    public BuildUnitQueueProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BuildUnitQueueProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setValue(int value, boolean animated) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        if (animated) {
            // ObjectAnimator drives the "progress" property through setProgress, starting from the
            // bar's current value.
            animator = ObjectAnimator.ofInt(this, "progress", getProgress(), value);
            animator.setDuration(300);
            animator.start();
        } else {
            setProgress(value);
        }
    }
}
