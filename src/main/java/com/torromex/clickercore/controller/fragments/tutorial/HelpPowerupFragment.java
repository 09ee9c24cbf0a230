/*
 * Shows the powerup goal of the tutorial: onStart splits the help_powerup string into a
 * description and a format line, and fills that format with the name of the artifact picked by the
 * game defaults' help powerup id. A receiver is subscribed to the help_powerup_bought intent in
 * onCreate and unsubscribed in onDestroy, and it calls hideHelp when that intent arrives. prepare
 * accepts every alert, and the view goes into the common tutorial help container.
 */
package com.torromex.clickercore.controller.fragments.tutorial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;

public class HelpPowerupFragment extends HelpFragment {
    private TextView goalDescTextView;
    private TextView goalTextView;

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideHelp();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Common.subscribeToIntent("help_powerup_bought", broadcastReceiver);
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

        String[] separated = getString(R.string.help_powerup).split("\n");

        // The line count is checked before the artifact lookup, so a string without a second line
        // skips the lookup entirely.
        if (separated != null && separated.length >= 2) {
            Artifact questArtifact = Manager.getEntityManager().artifactWithId(Manager.getGameDefaults().getHelpPowerupId());
            // No artifact for that id leaves both text views with the layout's text.
            if (questArtifact != null) {
                // The name is read from a copy of the artifact, not from the instance held by the
                // entity manager.
                questArtifact = questArtifact.copy();
                goalDescTextView.setText(separated[0]);
                // Only the artifact name is uppercased, not the rest of the line: "Buy %s" with
                // the name "Shield" becomes "Buy SHIELD".
                goalTextView.setText(String.format(separated[1], getString(questArtifact.getNameId(getActivity())).toUpperCase()));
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
