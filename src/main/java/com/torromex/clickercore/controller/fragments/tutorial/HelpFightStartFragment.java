/*
 * Shows the fight-start goal of the tutorial: onStart splits the help_battle string at its first
 * line break into a description and a goal and shows both as written. A receiver is subscribed to
 * the help_fight_started intent in onCreate and unsubscribed in onDestroy, and it calls hideHelp
 * when that intent arrives. prepare accepts every alert, and the view goes into the common
 * tutorial help container.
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
import com.torromex.clickercore.model.alerts.HelpAlert;

public class HelpFightStartFragment extends HelpFragment {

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

        // The subscription lasts from onCreate to onDestroy, so the help can close even while the
        // fragment is stopped.
        Common.subscribeToIntent("help_fight_started", broadcastReceiver);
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

        // A string with no line break, or whose second part is empty, such as "A\n", gives fewer
        // than two parts and leaves the layout text in place.
        String[] separated = getString(R.string.help_battle).split("\n");

        if (separated != null && separated.length >= 2) {
            goalDescTextView.setText(separated[0]);
            // Neither line is a format here, so nothing is filled in or uppercased, unlike the
            // building and powerup goals.
            goalTextView.setText(separated[1]);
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
