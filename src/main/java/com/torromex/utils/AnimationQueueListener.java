package com.torromex.utils;

import android.view.View;
import android.view.animation.Animation;

import java.util.HashMap;
import java.util.Map;

/**
 * Chains animations on one view: when an animation that has a successor ends, the successor starts
 * on the animated view. Its own listener hears only of the end of an animation that has no successor.
 */
public class AnimationQueueListener implements Animation.AnimationListener {

    private final Animation.AnimationListener listener;
    private final Map<Animation, Animation> nextAnimations = new HashMap<>();
    private View animatedView;
    private boolean enabled = true;

    public AnimationQueueListener(Animation.AnimationListener listener) {
        this.listener = listener;
    }

    public void setAnimationAfter(Animation animation, Animation nextAnimation) {
        nextAnimations.put(animation, nextAnimation);
        animation.setAnimationListener(this);
        nextAnimation.setAnimationListener(this);
    }

    public void setAnimatedView(View animatedView) {
        this.animatedView = animatedView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Makes this the listener of its animations again, after another queue took one of them. */
    public void updateListeners() {
        for (Map.Entry<Animation, Animation> entry : nextAnimations.entrySet()) {
            entry.getKey().setAnimationListener(this);
            entry.getValue().setAnimationListener(this);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (listener != null) {
            listener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Animation next = nextAnimations.get(animation);
        if (next != null) {
            if (enabled && animatedView != null) {
                animatedView.startAnimation(next);
            }
        } else if (listener != null) {
            listener.onAnimationEnd(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        if (listener != null) {
            listener.onAnimationRepeat(animation);
        }
    }
}
