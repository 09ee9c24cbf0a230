/*
 * Builds a fixed long toast for a finished building; unlike the achievement toast it ignores the
 * micro alert and never returns null.
 */
package com.torromex.clickercore.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.clickercore.R;

public class MicroAlertBuildingCompleteToast extends MicroAlertToast {

    public MicroAlertBuildingCompleteToast(Context context) {
        super(context);
    }

    @Override
    public Toast generateMicroAlert() {
        return Toast.makeText(getContext(), R.string.microalert_building_complete, Toast.LENGTH_LONG);
    }
}
