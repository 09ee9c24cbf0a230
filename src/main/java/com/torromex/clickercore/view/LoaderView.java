package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Spinner over a panel while a request runs. State 1 shows it and takes the taps meant for the
 * views beneath; state 0 hides it.
 */
public class LoaderView extends FrameLayout {

    public LoaderView(Context context) {
        this(context, null);
    }

    public LoaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setLoaderState(0);
    }

    public void setLoaderState(int state) {
        setVisibility(state == 1 ? VISIBLE : GONE);
    }
}
