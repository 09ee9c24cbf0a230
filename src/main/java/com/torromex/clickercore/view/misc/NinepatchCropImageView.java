package com.torromex.clickercore.view.misc;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A bar image stretched to the whole view and drawn only up to the fill part of its width.
 */
public class NinepatchCropImageView extends ImageView {

    private float currentFillPercent;

    public NinepatchCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param currentFillPercent the filled part, from 0 to 1.
     */
    public void setCurrentFillPercent(float currentFillPercent) {
        this.currentFillPercent = currentFillPercent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, getWidth() * currentFillPercent, getHeight());
        super.onDraw(canvas);
        canvas.restore();
    }
}
