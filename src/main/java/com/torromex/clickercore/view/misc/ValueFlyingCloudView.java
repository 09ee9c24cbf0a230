package com.torromex.clickercore.view.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.People;

/**
 * "+value" cloud that flies up over the mountain after a tap or a collector's take. It is the
 * root of layout_value_flying_peoples and layout_value_flying_crystal, which differ in the icon.
 */
public class ValueFlyingCloudView extends LinearLayout {

    private PriceView priceView;

    public static ValueFlyingCloudView inflate(Context context, int layoutId) {
        return (ValueFlyingCloudView) LayoutInflater.from(context).inflate(layoutId, null);
    }

    public ValueFlyingCloudView(Context context) {
        this(context, null);
    }

    public ValueFlyingCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValueFlyingCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        priceView = findViewById(R.id.value_flying_cloud_price_view);
    }

    public void setPeople(People people) {
        // Amounts are rounded down, as everywhere a held amount is shown.
        priceView.setPeopleStructure(Common.parsePeople(people, false));
    }
}
