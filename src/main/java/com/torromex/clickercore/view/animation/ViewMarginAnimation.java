/*
 * Each frame writes interpolated margins into the view's layout params and requests a new layout,
 * so the view really moves and its neighbours reflow. The four-argument constructor copies one
 * from/to pair to all four sides, while the longer one keeps a pair per side. applyTransformation
 * touches only the sides whose bit is set in the mask and leaves the other margins as they are.
 */
package com.torromex.clickercore.view.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view by animating the margins of its MarginLayoutParams. The mask selects the margins:
 * 1 top, 2 right, 4 bottom, 8 left; the pairs of values are given in that same order.
 */
public class ViewMarginAnimation extends Animation {

    public static final int MARGIN_TOP = 1;
    public static final int MARGIN_RIGHT = 2;
    public static final int MARGIN_BOTTOM = 4;
    public static final int MARGIN_LEFT = 8;

    private View view;
    private int mask;
    private int fromTop, toTop, fromRight, toRight, fromBottom, toBottom, fromLeft, toLeft;

    /**
     * Every margin in the mask moves from the same start to the same end.
     */
    public ViewMarginAnimation(View view, int mask, int from, int to) {
        this(view, mask, from, to, from, to, from, to, from, to);
    }

    public ViewMarginAnimation(View view, int mask, int fromTop, int toTop, int fromRight, int toRight,
                               int fromBottom, int toBottom, int fromLeft, int toLeft) {
        this.view = view;
        this.mask = mask;
        this.fromTop = fromTop;
        this.toTop = toTop;
        this.fromRight = fromRight;
        this.toRight = toRight;
        this.fromBottom = fromBottom;
        this.toBottom = toBottom;
        this.fromLeft = fromLeft;
        this.toLeft = toLeft;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The cast requires the view's layout params to be MarginLayoutParams; any other type
        // throws ClassCastException on the first frame.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if ((mask & MARGIN_TOP) != 0) {
            // Example: fromTop 0, toTop 100 and interpolatedTime 0.25 give 25; the int cast
            // truncates toward zero, so a fractional pixel is dropped.
            lp.topMargin = fromTop + (int) ((toTop - fromTop) * interpolatedTime);
        }
        if ((mask & MARGIN_RIGHT) != 0) {
            lp.rightMargin = fromRight + (int) ((toRight - fromRight) * interpolatedTime);
        }
        if ((mask & MARGIN_BOTTOM) != 0) {
            lp.bottomMargin = fromBottom + (int) ((toBottom - fromBottom) * interpolatedTime);
        }
        if ((mask & MARGIN_LEFT) != 0) {
            lp.leftMargin = fromLeft + (int) ((toLeft - fromLeft) * interpolatedTime);
        }
        // Margins changed in place take effect only after a new layout pass, hence the
        // requestLayout on every frame.
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        // Tells the animation framework that the view's bounds change while this animation runs.
        return true;
    }
}
