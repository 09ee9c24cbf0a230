/*
 * Builds a long Toast from the "text" entry in the current micro alert's info map. It returns null
 * when there is no alert, no info map or no "text" key, or when that entry is not a String.
 */
package com.torromex.clickercore.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.clickercore.model.alerts.MicroAlert;

import java.util.Map;

public class MicroAlertBattleToast extends MicroAlertToast {


    public MicroAlertBattleToast(Context context) {
        super(context);
    }

    /**
     * Generates the micro alert
     *
     * @return the generated micro alert that should be shown.
     */
    @Override
    public Toast generateMicroAlert() {
        MicroAlert microAlert = getMicroAlert();

        if(microAlert == null) return null;

        Map<String, Object> info = microAlert.getInfo();

        if(info == null || !info.containsKey("text")) return null;

        String textToShow = null;
        try {
            // A null value casts without error, so a "text" key mapped to null gets past this
            // check.
            textToShow = (String)info.get("text");
        } catch (ClassCastException e) {
            return null;
        }

        return Toast.makeText(getContext(), textToShow, Toast.LENGTH_LONG);
    }
}
