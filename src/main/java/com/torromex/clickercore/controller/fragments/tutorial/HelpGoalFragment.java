/*
 * Shows a two-line goal panel for one tutorial help and removes itself through hideHelp when that
 * goal's broadcast arrives. newInstance stores the kind in the arguments. onCreate subscribes the
 * single receiver to the close action of that kind. onCreateView makes the panel tappable for the
 * mountain and push kinds, and onStart fills both texts from the game defaults and entities. The
 * kind is read from the arguments each time, so it is kept when the framework re-creates the
 * fragment. prepare accepts every alert, and the container depends on the kind.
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
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.alerts.HelpAlert;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.model.game.entities.city.Building;

/**
 * Goal panel for the help kinds that have no panel of their own (1, 3, 4, 7, 8, 10, 11 and 102),
 * shown like the building help. Each closes on the broadcast its goal sends. The first mountain
 * help also passes the taps on to the mountain; the push help closes on a tap.
 */
public class HelpGoalFragment extends HelpFragment {

    /**
     * Arguments key under which newInstance stores the help kind; getKind reads it back, so the
     * fragment must be created through newInstance.
     */
    private static final String KIND_KEY = "kind";

    private TextView goalDescTextView;
    private TextView goalTextView;

    /**
     * Plain field, not kept in the arguments: the first tap on the mountain help reports the first
     * step and sends the first-tap intent, and every later tap sends only the goal-tap intent.
     */
    private boolean isFirstTapSent;

    /**
     * One receiver for whichever close action onCreate subscribed; any broadcast it gets hides the
     * help.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideHelp();
        }
    };

    /**
     * Shared by the only two kinds onCreateView makes tappable, so a kind other than push reaching
     * here is the first mountain help.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getKind() == HelpAlert.HELP_ALERT_KIND_PUSHENABLING) {
                Manager.getHelpManager().pushingEnablingShowed();
                hideHelp();
            } else if (!isFirstTapSent) {
                isFirstTapSent = true;
                Manager.getHelpManager().mountainFirstStepShowed();
                Common.sendIntent("help_mountain_first_tap");
            } else {
                Common.sendIntent("help_mountain_first_goal_tap");
            }
        }
    };

    /**
     * The kind goes into the arguments rather than a field, so a re-created fragment keeps the
     * same kind.
     */
    public static HelpGoalFragment newInstance(int kind) {
        HelpGoalFragment fragment = new HelpGoalFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(KIND_KEY, kind);
        fragment.setArguments(arguments);
        return fragment;
    }

    private int getKind() {
        return getArguments().getInt(KIND_KEY);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kinds with no case below, such as the push kind, keep null and subscribe to nothing;
        // they close only by a tap.
        String closeAction = null;
        switch (getKind()) {
            case HelpAlert.HELP_ALERT_KIND_FIRSTMOUNTAIN:
                closeAction = "help_first_goal_achieved";
                break;
            case HelpAlert.HELP_ALERT_KIND_SOMECOINS:
                closeAction = "help_some_coins_collected";
                break;
            case HelpAlert.HELP_ALERT_KIND_DAILYREWARD:
                closeAction = "help_daily_reward_collected";
                break;
            case HelpAlert.HELP_ALERT_KIND_BANK:
                closeAction = "help_bank_upgraded";
                break;
            case HelpAlert.HELP_ALERT_KIND_MORECOINS:
                closeAction = "help_more_coins_collected";
                break;
            case HelpAlert.HELP_ALERT_KIND_COLLECTBANK:
                closeAction = "help_bank_collected";
                break;
            case HelpAlert.HELP_ALERT_KIND_SECONDBUILDING:
                closeAction = "help_second_building_built";
                break;
        }
        if (closeAction != null) {
            Common.subscribeToIntent(closeAction, broadcastReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unsubscribing in onDestroy rather than onStop keeps the receiver live while the view is
        // hidden, so the help can still close when its goal is reached off screen.
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help_common, container, false);

        goalDescTextView = v.findViewById(R.id.help_common_goal_desc_text_view);
        goalTextView = v.findViewById(R.id.help_common_goal_text_view);

        // Taps on the whole panel go to the mountain (first help) or close it (push help).
        if (getKind() == HelpAlert.HELP_ALERT_KIND_FIRSTMOUNTAIN || getKind() == HelpAlert.HELP_ALERT_KIND_PUSHENABLING) {
            v.setOnClickListener(onClickListener);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        int textId;
        String goal = "";
        // The goal string stays empty for kinds whose text has no value, and when the default or
        // entity it comes from is missing.
        switch (getKind()) {
            case HelpAlert.HELP_ALERT_KIND_FIRSTMOUNTAIN:
                textId = R.string.help_mountain_first;
                goal = Manager.getGameDefaults().getHelpFewCoins().toParsedString();
                break;
            case HelpAlert.HELP_ALERT_KIND_SOMECOINS:
                textId = R.string.help_some_coins;
                if (Manager.getGameDefaults().getHelpSomeCoins() != null) {
                    goal = Manager.getGameDefaults().getHelpSomeCoins().toParsedString();
                }
                break;
            case HelpAlert.HELP_ALERT_KIND_DAILYREWARD:
                textId = R.string.help_daily_reward;
                break;
            case HelpAlert.HELP_ALERT_KIND_BANK:
                textId = R.string.help_bank;
                Artifact bankArtifact = Manager.getEntityManager().artifactWithId(Manager.getGameDefaults().getHelpBankId());
                if (bankArtifact != null) {
                    goal = getString(bankArtifact.copy().getNameId(getActivity()));
                }
                break;
            case HelpAlert.HELP_ALERT_KIND_MORECOINS:
                textId = R.string.help_more_coins;
                goal = new People(Manager.getGameDefaults().getHelpMoreCoins()).toParsedString();
                break;
            case HelpAlert.HELP_ALERT_KIND_COLLECTBANK:
                textId = R.string.help_collect_bank;
                break;
            case HelpAlert.HELP_ALERT_KIND_SECONDBUILDING:
                textId = R.string.help_second_building;
                Building building = Manager.getEntityManager().buildingWithId(Manager.getGameDefaults().getHelpSecondBuildingId());
                if (building != null) {
                    Resources r = getActivity().getResources();
                    // The string is found by the building's lowercased visual name at run time; 0
                    // means there is no such string, and the goal stays empty.
                    int resource = r.getIdentifier(building.getVisualName().toLowerCase(), "string", getActivity().getPackageName());
                    if (resource != 0) {
                        goal = getString(resource);
                    }
                }
                break;
            // Reached by the push kind and by any kind without a case above.
            default:
                textId = R.string.help_push_enabling;
                break;
        }

        // Two lines, as in the building help: a description, then the goal with its value.
        String[] separated = getString(textId).split("\n");
        // The text must hold a newline, and parts after the second are ignored. For example,
        // "Collect coins\nGoal: %s" with the goal "500" shows "Collect coins" above "GOAL: 500".
        // With no newline, both views keep their layout text.
        if (separated.length >= 2) {
            goalDescTextView.setText(separated[0]);
            // Uppercasing comes after formatting, so the goal value is uppercased too.
            goalTextView.setText(String.format(separated[1], goal).toUpperCase());
        }
    }

    @Override
    public boolean prepare(HelpAlert alert) {
        // Nothing is read from the alert, since the kind already comes from the arguments.
        return true;
    }

    @Override
    public int getFragmentContainer() {
        // The push help is queued on the army screen, after the first battle.
        return getKind() == HelpAlert.HELP_ALERT_KIND_PUSHENABLING ? R.id.activity_main_army_fragment_tutorial : R.id.tutorial_help_container;
    }
}
