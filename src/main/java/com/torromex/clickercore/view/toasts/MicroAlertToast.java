package com.torromex.clickercore.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.clickercore.model.alerts.MicroAlert;

/**
 * Base of the micro alert toasts. MicroAlertToastBuilder picks the kind, the alert is set on it and
 * generateMicroAlert builds the toast to show, or null when there is nothing to show.
 */
public abstract class MicroAlertToast {

    private Context context;
    private MicroAlert microAlert;

    public MicroAlertToast(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public MicroAlert getMicroAlert() {
        return microAlert;
    }

    public void setMicroAlert(MicroAlert microAlert) {
        this.microAlert = microAlert;
    }

    /**
     * Generates the micro alert
     *
     * @return the generated micro alert that should be shown.
     */
    public abstract Toast generateMicroAlert();
}
