/*
 * Draws one dot per page of the attached pager in a row centred in the view, the current page's
 * dot in the selected colour, and redraws whenever the pager reports a newly selected page.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.torromex.clickercore.R;

/**
 * A row of dots, one per page of the pager, the current one highlighted.
 */
public class ViewPagerIndicator extends View {

    private ViewPager viewPager;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn until setViewPager has been called and the pager has an adapter.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        int count = viewPager.getAdapter().getCount();
        float radius = getHeight() / 2f;
        float step = radius * 3;
        // Each dot has the view's height as its diameter, and centres are three radii apart; x is
        // the first centre. With height 20, width 200 and three pages, radius is 10, step is 30
        // and x = (200 - 60) / 2 = 70, so the centres fall at 70, 100 and 130.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(getResources().getColor(i == viewPager.getCurrentItem() ? R.color.view_pager_indicator_selected : R.color.view_pager_indicator));
            canvas.drawCircle(x + step * i, radius, radius, paint);
        }
    }
}
