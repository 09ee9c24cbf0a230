/*
 * Shows a price as grouped digits, plus an optional stage image chosen from the multiplier.
 * Callers pass a value and a multiplier, either directly or as a Common.PeopleStructure.
 * setPeopleStructure keeps that structure, clears the cached value and multiplier, and calls
 * updateView, which writes the text and then chooses, shows or hides the image. The child views
 * are found in onFinishInflate, so a price must be set only after inflation has finished.
 */
package com.torromex.clickercore.view.misc;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class PriceView extends LinearLayout {

    /**
     * Lowest and highest price_stage_N drawable that the multiplier is clamped into.
     */
    private static final int minCounterStage = 0;

    private static final int maxCounterStage = 97;

    /**
     * One formatter is shared by every PriceView and is set up once, with the default locale, in
     * the static block when the class loads.
     */
    private static DecimalFormat decimalFormater;

    private TextView valueTextView;
    private ImageView multiplierImage;
    private Common.PeopleStructure peopleStructure;

    /**
     * Last value and multiplier written to the views; null means nothing has been written yet for
     * the current structure.
     */
    private Integer mCurrentCpsValue;
    private Integer mCurrentCpsMultiplier;

    public TextView getValueTextView() {
        return valueTextView;
    }

    public Common.PeopleStructure getPeopleStructure() {
        return peopleStructure;
    }

    public void setPeopleStructure(Common.PeopleStructure cps) {
        // Compared by reference, so an equal but different structure object still triggers a
        // redraw, and setValue always builds a new one.
        if (peopleStructure != cps) {
            peopleStructure = cps;

            mCurrentCpsValue = null;
            mCurrentCpsMultiplier = null;

            updateView();
        }
    }

    public void setValue(int value) {
        // A multiplier of zero hides the stage image.
        setValue(value, 0);
    }

    public void setValue(int value, int multiplier) {
        Common.PeopleStructure cps = new Common.PeopleStructure(value, multiplier);
        setPeopleStructure(cps);
    }


    static {
        decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        DecimalFormatSymbols symbols = decimalFormater.getDecimalFormatSymbols();
        // Groups digits with a space, so 1234567 shows as "1 234 567" where the locale groups by
        // three.
        symbols.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(symbols);
    }

    public PriceView(Context context) {
        this(context, null);
    }

    public PriceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        valueTextView = findViewById(R.id.price_value_text_view);
        multiplierImage = findViewById(R.id.price_multiplier_image_view);
    }

    private void updateView() {

        int idx = 0;

        if (peopleStructure == null) {
            valueTextView.setText("");
            multiplierImage.setVisibility(View.GONE);
        } else {
            if(mCurrentCpsValue == null ||
               mCurrentCpsValue != peopleStructure.getValue()) {
                valueTextView.setText(decimalFormater.format(peopleStructure.getValue()));
                mCurrentCpsValue = peopleStructure.getValue();
            }

            if (peopleStructure.getMultiplier() != 0) {
                multiplierImage.setVisibility(View.VISIBLE);

                if(mCurrentCpsMultiplier == null
                        || peopleStructure.getMultiplier() != mCurrentCpsMultiplier) {

                    // Clamp the multiplier to the available stage drawables
                    if (peopleStructure.getMultiplier() < minCounterStage) {
                        idx = minCounterStage;
                    } else if (peopleStructure.getMultiplier() > maxCounterStage) {
                        idx = maxCounterStage;
                    } else {
                        idx = peopleStructure.getMultiplier();
                    }

                    Resources resources = getResources();
                    // For example, a multiplier of 120 clamps to 97 and loads price_stage_97,
                    // while -3 loads price_stage_0 but stays visible, because only zero hides the
                    // image.
                    int resourceId = resources.getIdentifier(
                            String.format(Locale.US, "price_stage_%d", idx),
                            "drawable", getContext().getPackageName()
                    );
                    multiplierImage.setImageResource(resourceId);
                    // Caches the raw multiplier, not the clamped index.
                    mCurrentCpsMultiplier = peopleStructure.getMultiplier();
                }
            } else {
                multiplierImage.setVisibility(View.GONE);
            }
        }
    }
}
