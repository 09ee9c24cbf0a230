/*
 * Draws a bar that grows from the left edge to the full width during one fixed-length
 * ValueAnimator run. When the run ends it tells its listener, in order, that the bar has been
 * shown, starts hiding and has hidden. showAutoProgress resets first, so a new call restarts the
 * bar from zero. The animator field marks the current run, and the end handler acts only while its
 * run is still that one. reset cancels the run and leaves the view invisible.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torromex.clickercore.R;

/**
 * Short progress bar shown over the buy buttons: it fills up, tells the listener it has been
 * shown, then starts hiding and hides. reset() stops it at once without any callback.
 */
public class AutoProgressViewController extends View {

    /**
     * Length of the fill in milliseconds.
     */
    private static final long FILL_DURATION = 600;

    private AutoProgressAnimateListener animateListener;

    private ValueAnimator animator;
    /**
     * Filled fraction of the width, from 0 to 1, set by each animation frame and read by onDraw.
     */
    private float progress;
    private Paint paint = new Paint();

    public AutoProgressViewController(Context context) {
        this(context, null);
    }

    public AutoProgressViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoProgressViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(getResources().getColor(R.color.shop_progress));
        setVisibility(INVISIBLE);
    }

    public void setAnimateListener(AutoProgressAnimateListener animateListener) {
        this.animateListener = animateListener;
    }

    public void showAutoProgress() {
        reset();
        setVisibility(VISIBLE);
        if (animateListener != null) animateListener.onStartShowing();

        // A new animator for each call, so the end handler can compare against the field to tell
        // its own run from a cancelled one.
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(FILL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A run stopped by reset() is no longer the current one and reports nothing.
                if (animation != animator) return;
                // Cleared before the callbacks, so a listener calling reset or showAutoProgress
                // from them finds no current run to cancel.
                animator = null;
                if (animateListener != null) animateListener.onShowed();
                if (animateListener != null) animateListener.onStartHiding();
                // onStartHiding and onHided come in this same call, on either side of the switch
                // to invisible, with no hiding animation between them.
                setVisibility(INVISIBLE);
                if (animateListener != null) animateListener.onHided();
            }
        });
        animator.start();
    }

    public void reset() {
        // The field is cleared before cancel because ValueAnimator.cancel calls onAnimationEnd at
        // once, and the handler must then see its run as no longer current.
        ValueAnimator running = animator;
        animator = null;
        if (running != null) running.cancel();
        progress = 0f;
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes only the room its parent fixes, so it lies over the buttons without widening them.
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With progress 0.5 and a width of 200 pixels, the rectangle covers x from 0 to 100.
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
    }

    public interface AutoProgressAnimateListener {
        void onStartShowing();

        void onShowed();

        void onStartHiding();

        void onHided();
    }
}
