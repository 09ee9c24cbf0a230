/*
 * Builds a long toast that names the achievement stored under the "achievement" key of the micro
 * alert's info map, or returns null when no alert is set or the alert carries no achievement.
 */
package com.torromex.clickercore.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.alerts.MicroAlert;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;

import java.util.Map;

public class MicroAlertAchievementToast extends MicroAlertToast {

    public MicroAlertAchievementToast(Context context) {
        super(context);
    }

    @Override
    public Toast generateMicroAlert() {
        MicroAlert microAlert = getMicroAlert();

        // A null here means nothing is shown for this alert.
        if (microAlert == null) return null;

        Map<String, Object> info = microAlert.getInfo();

        // The alert is dropped when it carries no achievement.
        if (info == null || !(info.get("achievement") instanceof Achievement)) return null;

        // The instanceof check above guarantees that this cast succeeds.
        Achievement achievement = (Achievement) info.get("achievement");
        // The caption is resolved with this toast's context, so it follows that context's locale.
        String textToShow = getContext().getString(R.string.microalert_achievement, achievement.getCaption(getContext()));

        return Toast.makeText(getContext(), textToShow, Toast.LENGTH_LONG);
    }
}
