/*
 * Places a tutorial finger and a tap target over the host screen's start-battle button. prepare
 * takes the host view from the alert's info map under the key view and looks for the button there,
 * returning true only when it is found. onStart then calls showFinger, which sizes and moves the
 * overlay to match that button. A tap on the overlay sends helpBattleStart through Common and
 * hides the help. The overlay goes into the army tutorial container.
 */
package com.torromex.clickercore.controller.fragments.tutorial;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.alerts.HelpAlert;

/**
 * Show tutorial finger at the start battle button
 */

public class HelpCombatFragment extends HelpFragment {
    /**
     * Finger group and tap target from this fragment's own layout; both start hidden in
     * onCreateView.
     */
    private View fingerContainer;
    private View button;

    /**
     * The host's start-battle button, set in prepare and read in showFinger; it is null until
     * prepare finds it.
     */
    private View gameFightButton;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Common.sendIntent("helpBattleStart");
            hideHelp();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_combat, container, false);

        fingerContainer = v.findViewById(R.id.help_combat_finger_container);
        button = v.findViewById(R.id.help_combat_button);

        // Kept hidden until showFinger has a target to place them over.
        fingerContainer.setVisibility(View.GONE);
        button.setVisibility(View.GONE);

        button.setOnClickListener(onClickListener);

        return v;
    }

    @Override
    public boolean prepare(HelpAlert alert) {
        if (alert != null && alert.getInfo() != null) {
            Object alertView = alert.getInfo().get("view");

            // A View that lacks the start-battle button leaves the field null and prepare returns
            // false.
            if (alertView != null && alertView instanceof View) {
                // Trying find ids
                gameFightButton = ((View) alertView).findViewById(R.id.layout_army_battle_start_battle_button);

                // Returns true only when the host view contains the button; otherwise the finger
                // has nothing to point at.
                return gameFightButton != null;
            }
        }

        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        showFinger();
    }


    @Override
    public int getFragmentContainer() {
        return R.id.activity_main_army_fragment_tutorial;
    }

    private void showFinger() {
        // Made visible first and hidden again below when there is no target, so the overlay stays
        // visible only when a button exists to point at.
        fingerContainer.setVisibility(View.VISIBLE);
        button.setVisibility(View.VISIBLE);

        if (gameFightButton == null) {
            fingerContainer.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else {
            int buttonPosition[] = new int[2];
            // Window coordinates are used, so no status bar correction is applied; a button at
            // (100, 900) with offsets of 20 and -40 puts the finger at (120, 860).
            gameFightButton.getLocationInWindow(buttonPosition);

            fingerContainer.setX(buttonPosition[0] + getResources().getDimensionPixelSize(R.dimen.help_start_fight_offset_x));
            fingerContainer.setY(buttonPosition[1] + getResources().getDimensionPixelSize(R.dimen.help_start_fight_offset_y));

            // The tap target takes the button's size and window position through its margins; the
            // cast requires a parent that gives margin layout params.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
            p.width = gameFightButton.getWidth();
            p.height = gameFightButton.getHeight();
            p.leftMargin = buttonPosition[0];
            p.topMargin = buttonPosition[1];
        }
    }

    /**
     * Reads the platform dimension status_bar_height in pixels, or 0 when the platform has no such
     * resource.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
