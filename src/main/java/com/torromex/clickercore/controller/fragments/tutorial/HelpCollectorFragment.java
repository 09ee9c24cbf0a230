/*
 * Shows the collector goal of the tutorial with the same two-line scheme as the building goal,
 * using the help_collector string and the building picked by the game defaults' help building id.
 * A receiver is subscribed to the help_collector_collected intent in onCreate and unsubscribed in
 * onDestroy, and it calls hideHelp when that intent arrives. prepare accepts every alert, and the
 * view goes into the common tutorial help container.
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

public class HelpCollectorFragment extends HelpFragment {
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

        Common.subscribeToIntent("help_collector_collected", broadcastReceiver);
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
        // Without a building for that id, the layout's text stays in place.
        if (questBuilding != null) {
            // split("\n") keeps only the first two parts in use; a string without a line break
            // gives one part and nothing is filled.
            String[] separated = getString(R.string.help_collector).split("\n");

            if (separated != null && separated.length >= 2) {
                // Unlike the building goal, the description line is uppercased here as well.
                goalDescTextView.setText(separated[0].toUpperCase());

                Resources r = getActivity().getResources();
                // Resolves a string resource named after the lowercased visual name; it must
                // exist, since getIdentifier returns 0 when no resource has that name.
                int resource = r.getIdentifier(questBuilding.getVisualName().toLowerCase(), "string", getActivity().getPackageName());

                // With a second line of "Collect from %s" and a name of "Mill", the text becomes
                // "COLLECT FROM MILL".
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
