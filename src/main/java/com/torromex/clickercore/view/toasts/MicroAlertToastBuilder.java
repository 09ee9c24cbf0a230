/*
 * Maps a micro-alert kind number to a new toast subclass bound to the given Context. The
 * building-complete, league, achievement and battle kinds each get their own class.
 */
package com.torromex.clickercore.view.toasts;

import android.content.Context;

import com.torromex.clickercore.model.alerts.MicroAlert;

public class MicroAlertToastBuilder {

    public static MicroAlertToast instantiateMicroAlertToast(Context context, int microAlertType) {

        // The caravan kind and any unlisted kind return null, so callers must check the result.
        MicroAlertToast microAlertToast = null;

        // Each case creates a fresh instance on every call; no instance is reused between calls.
        switch (microAlertType) {
            case MicroAlert.MICRO_ALERT_KIND_BUILDINGCOMPLETE:
                microAlertToast = new MicroAlertBuildingCompleteToast(context);
                break;
            case MicroAlert.MICRO_ALERT_KIND_LEAGUE:
                microAlertToast = new MicroAlertLeagueToast(context);
                break;
            case MicroAlert.MICRO_ALERT_KIND_ACHIEVEMENT:
                microAlertToast = new MicroAlertAchievementToast(context);
                break;
            case MicroAlert.MICRO_ALERT_KIND_BATTLE:
                microAlertToast = new MicroAlertBattleToast(context);
                break;
        }

        return microAlertToast;
    }
}
