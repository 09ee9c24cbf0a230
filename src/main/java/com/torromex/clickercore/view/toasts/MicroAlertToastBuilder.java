package com.torromex.clickercore.view.toasts;

import android.content.Context;

public class MicroAlertToastBuilder {

    public static MicroAlertToast instantiateMicroAlertToast(Context context, int microAlertType) {

        // Type 3 and any unlisted code return null, so callers must check the result.
        MicroAlertToast microAlertToast = null;

        switch (microAlertType) {
            case 5:
                microAlertToast = new MicroAlertBuildingCompleteToast(context);
                break;
            case 2:
                microAlertToast = new MicroAlertLeagueToast(context);
                break;
            case 1:
                microAlertToast = new MicroAlertAchievementToast(context);
                break;
            case 4:
                microAlertToast = new MicroAlertBattleToast(context);
                break;
        }

        return microAlertToast;
    }
}
