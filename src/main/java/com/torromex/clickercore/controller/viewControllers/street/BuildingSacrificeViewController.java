/*
 * A street building whose tap broadcasts the "show_sacrifice" intent through Common.
 */
package com.torromex.clickercore.controller.viewControllers.street;

import android.content.Context;
import android.view.View;

import com.torromex.clickercore.Common;

/**
 * The altar on the street. A tap opens the sacrifice panel.
 */
public class BuildingSacrificeViewController extends BuildingViewController {

    public BuildingSacrificeViewController(Context context) {
        super(context);
        // The field initialiser below runs after super(context) returns and before this line, so
        // the listener is already set here.
        setOnClickListener(onClickListener);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.sendIntent("show_sacrifice");
        }
    };
}
