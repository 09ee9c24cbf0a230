/*
 * Chooses the airship's picture and click behaviour from the current social network state held by
 * Manager.getGeneralState(). getDrawableId picks the "fb" or "vk" airship drawable only when the
 * current network id is non-empty and the stored bordello id for that network is unset or equals
 * the current id. Otherwise it returns 0. A click sends the "ui_show_bordello" intent under a
 * looser test: only the network name and a non-empty id are checked, not the bordello id.
 */
package com.torromex.clickercore.controller.viewControllers.street;

import android.content.Context;
import android.view.View;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;

/**
 * AirshipViewController is for appearance of the airship building
 */

public class AirshipViewController extends BuildingViewController {

    public AirshipViewController(Context context) {
        super(context);
        // The field initializer for onClickListener runs after super() and before this line, so
        // the listener passed here is already built.
        setOnClickListener(onClickListener);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String currentId = Manager.getGeneralState().getCurrentNetworkId();
            if (currentId != null && !currentId.isEmpty()) {
                String network = Manager.getGeneralState().getCurrentNetwork();
                if (network != null) {
                    if (network.equals("fb") || network.equals("vk")) {
                        Common.sendIntent("ui_show_bordello");
                    }
                }
            }
        }
    };

    @Override
    protected int getDrawableId() {
        int id = 0;
        String network = Manager.getGeneralState().getCurrentNetwork();
        if (network != null) {
            String currentId = Manager.getGeneralState().getCurrentNetworkId();
            if (currentId != null && !currentId.isEmpty()) {
                // Safe to switch here because network was null-checked above. Example: network
                // "fb", current id "123", bordello fb id "456" leaves id at 0, while an empty
                // bordello id gives the fb drawable.
                switch (network) {
                    case "fb": {
                        String fbId = Manager.getGeneralState().getBordelloFbId();
                        if (!(fbId != null && !fbId.isEmpty())) {
                            id = R.drawable.building_airship_fb_body;
                        } else if (fbId.equals(currentId)) {
                            id = R.drawable.building_airship_fb_body;
                        }
                        break;
                    }
                    case "vk": {
                        String vkId = Manager.getGeneralState().getBordelloVkId();
                        if (!(vkId != null && !vkId.isEmpty())) {
                            id = R.drawable.building_airship_vk_body;
                        } else if (vkId.equals(currentId)) {
                            id = R.drawable.building_airship_vk_body;
                        }
                        break;
                    }
                }
            }
        }
        return id;
    }
}
