/*
 * Compound row that inflates layout_text_statistic into itself and hands out its label and value
 * TextViews for callers to fill; the two shorter constructors forward to the three-argument one,
 * so inflation runs however the view is created.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;

/**
 * Statistics row: a label and a text value.
 */
public class TextStatisticView extends LinearLayout {

    private TextView descriptionText;
    private TextView infoText;

    public TextView getDescriptionText() {
        return descriptionText;
    }

    public TextView getInfoText() {
        return infoText;
    }

    public TextStatisticView(Context context) {
        this(context, null);
    }

    public TextStatisticView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextStatisticView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot set to true, the inflated views become children of this LinearLayout,
        // so the lookups below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_text_statistic, this, true);
        descriptionText = findViewById(R.id.statistic_description_text);
        // A lookup returns null if the layout lacks the id, and the getter would then return null.
        infoText = findViewById(R.id.statistic_info_text);
    }
}
