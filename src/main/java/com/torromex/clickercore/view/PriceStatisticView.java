/*
 * Compound row that inflates layout_price_statistic into itself and hands out its label TextView
 * and its PriceView, so callers fill them directly; the two shorter constructors forward to the
 * three-argument one, so inflation runs whichever constructor creates the view.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.view.misc.PriceView;

/**
 * Statistics row: a label and a number shown by a PriceView.
 */
public class PriceStatisticView extends LinearLayout {

    private TextView descriptionText;
    private PriceView infoPrice;

    public TextView getDescriptionText() {
        return descriptionText;
    }

    public PriceView getInfoPrice() {
        return infoPrice;
    }

    public PriceStatisticView(Context context) {
        this(context, null);
    }

    public PriceStatisticView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceStatisticView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot set to true, the inflated views become children of this LinearLayout,
        // which is why findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_price_statistic, this, true);
        // Each lookup returns null if the layout lacks that id, and the getters would then return
        // null.
        descriptionText = findViewById(R.id.statistic_description_text);
        infoPrice = findViewById(R.id.statistic_info_price_view);
    }
}
