package com.torromex.clickercore.view.toasts;

import android.content.Context;
import android.widget.Toast;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;

public class MicroAlertLeagueToast extends MicroAlertToast {

    public MicroAlertLeagueToast(Context context) {
        super(context);
    }

    /**
     * Names the league the player is in now; the meta state holds the new league by the time the
     * queued alert is shown.
     */
    @Override
    public Toast generateMicroAlert() {
        String textToShow = getContext().getString(R.string.microalert_league_changed, Manager.getMetaState().getPlayerLeague());

        return Toast.makeText(getContext(), textToShow, Toast.LENGTH_LONG);
    }
}
