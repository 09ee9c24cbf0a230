/*
 * Shows the building goal of the tutorial: onStart fills two text views from the help_building
 * string, whose second line is a format filled with the name of the building picked by the game
 * defaults' help building id. A receiver is subscribed to the help_building_built intent in
 * onCreate and unsubscribed in onDestroy, and it calls the inherited hideHelp when that intent
 * arrives. prepare accepts every alert, and the view goes into the common tutorial help container.
 */
package com.torromex.clickercore.controller.fragments.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.alerts.HelpAlert;
import com.torromex.clickercore.model.game.entities.city.Building;

/**
 * Show goal for building fragment
 */
public class HelpBuildingFragment extends HelpFragment {

    /**
     * Found in onCreateView, which runs before onStart, so both are set when onStart writes to
     * them.
     */
    private TextView goalDescTextView;
    private TextView goalTextView;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideHelp();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Common.subscribeToIntent("help_building_built", broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_common, container, false);

        goalDescTextView = v.findViewById(R.id.help_common_goal_desc_text_view);
        goalTextView = v.findViewById(R.id.help_common_goal_text_view);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Building questBuilding = Manager.getEntityManager().buildingWithId(Manager.getGameDefaults().getHelpBuildingId());
        // When no building has that id, both text views keep the text from the layout.
        if (questBuilding != null) {
            // split drops trailing empty parts, so "A\nB %s" gives ["A", "B %s"], while "A\n"
            // gives only ["A"] and the length check skips filling.
            String[] separated = getString(R.string.help_building).split("\n");

            if (separated != null && separated.length >= 2) {
                goalDescTextView.setText(separated[0]);

                Resources r = getActivity().getResources();
                // The name string is looked up at runtime: a visual name of "Mill" looks for a
                // string named mill in the app package, and such a resource must exist because
                // getIdentifier returns 0 when it finds none.
                int resource = r.getIdentifier(questBuilding.getVisualName().toLowerCase(), "string", getActivity().getPackageName());

                // The whole formatted line is uppercased, including the building name put in place
                // of the format specifier.
                goalTextView.setText(String.format(separated[1], getString(resource)).toUpperCase());
            }
        }
    }

    @Override
    public boolean prepare(HelpAlert alert) {
        return true;
    }

    @Override
    public int getFragmentContainer() {
        return R.id.tutorial_help_container;
    }
}
