/*
 * Shows the player's statistics screen (base and total people per second, people, taps, play time,
 * achievement, building and artifact counts, sound toggle and player id) with buttons for a
 * feedback mail and for sharing to VK or Facebook. onStart looks up the views and fills them
 * through updateAll, so the layout from onCreateView must already exist. From onResume one
 * broadcast receiver listens to six actions and refreshes only the affected row, until onPause
 * unregisters it. One click listener serves all four buttons, and game numbers are read from
 * Manager state.
 */
package com.torromex.clickercore.controller.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.controller.core.SocialActivity;
import com.torromex.clickercore.helpers.TreeHelperDbj;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.socialCore.Callback;
import com.torromex.clickercore.model.socialCore.Post;
import com.torromex.clickercore.view.PriceStatisticView;
import com.torromex.clickercore.view.SoundToggleButton;
import com.torromex.clickercore.view.TextStatisticView;
import com.torromex.sound.SoundPlayer;

public class StatisticFragment extends BaseFragment{

    private SoundToggleButton soundToggleButton;
    private PriceStatisticView statBasePPS;
    private PriceStatisticView statTotalPPS;
    private PriceStatisticView statPeople;
    private PriceStatisticView statClicks;
    private TextStatisticView statTime;
    private TextStatisticView statAchievements;
    private TextStatisticView statBuildings;
    private TextStatisticView statArtifacts;
    private TextView userIdTextView;
    private View writeMailButton;
    private View vkButton;
    private View fbButton;

    /**
     * Dispatches by identity against the four button fields assigned in onStart; a click on any
     * other view does nothing.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == soundToggleButton){
                switchSound();
            }else if (v == writeMailButton){
                writeMail();
            }else if (v == vkButton) {
                shareVk();
            }else if (v == fbButton){
                shareFb();
            }
        }
    };

    /**
     * Maps each subscribed action to the rows it changes; the people-per-second action refreshes
     * both the base and the total rate rows, and actions not listed are ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()){
                    case "ui_people_per_second_updated":
                        updateBasePPS();
                        updateTotalPPS();
                        break;
                    case "ui_people_total_updated":
                        updatePeople();
                        break;
                    case "ui_second_tick":
                        updateTime();
                        break;
                    case "get_achievements":
                        updateAchievements();
                        break;
                    case "building_done":
                        updateBuildings();
                        break;
                    case "ui_available_artifacts_changed":
                        updateArtifacts();
                        break;
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_statistic, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preloads the tap effect so it is ready for switchSound and the two share buttons, which
        // all play it.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views are looked up in onStart rather than onCreateView, so getView() must be non-null
        // here; the lookups and description labels are repeated on every start.
        soundToggleButton = getView().findViewById(R.id.fragment_statistic_sound_toggle);
        soundToggleButton.setOnClickListener(buttonClickListener);

        writeMailButton = getView().findViewById(R.id.fragment_statistic_write_mail_button);
        writeMailButton.setOnClickListener(buttonClickListener);

        vkButton = getView().findViewById(R.id.fragment_statistic_vk_button);
        vkButton.setOnClickListener(buttonClickListener);

        fbButton = getView().findViewById(R.id.fragment_statistic_fb_button);
        fbButton.setOnClickListener(buttonClickListener);

        statBasePPS = getView().findViewById(R.id.fragment_statistic_base_pps);
        statBasePPS.getDescriptionText().setText(R.string.statistics_base_pps);

        statTotalPPS = getView().findViewById(R.id.fragment_statistic_total_pps);
        statTotalPPS.getDescriptionText().setText(R.string.statistics_total_pps);

        statPeople = getView().findViewById(R.id.fragment_statistic_people);
        statPeople.getDescriptionText().setText(R.string.statistics_people);

        statClicks = getView().findViewById(R.id.fragment_statistic_clicks);
        statClicks.getDescriptionText().setText(R.string.statistics_clicks);

        statTime = getView().findViewById(R.id.fragment_statistic_time);
        statTime.getDescriptionText().setText(R.string.statistics_time);

        statAchievements = getView().findViewById(R.id.fragment_statistic_achievements);
        statAchievements.getDescriptionText().setText(R.string.statistics_achievements);

        statBuildings = getView().findViewById(R.id.fragment_statistic_buildings);
        statBuildings.getDescriptionText().setText(R.string.statistics_buildings);

        statArtifacts = getView().findViewById(R.id.fragment_statistic_artifacts);
        statArtifacts.getDescriptionText().setText(R.string.statistics_artifacts);

        userIdTextView = getView().findViewById(R.id.fragment_statistic_user_id_text);

        // Fills every row once, because the receiver is only registered from onResume and would
        // not report changes made while the fragment was stopped.
        updateAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // All six actions share one receiver; it is registered on every resume and removed in
        // onPause, so live updates arrive only while the fragment is resumed.
        Common.subscribeToIntent("ui_people_per_second_updated", broadcastReceiver);
        Common.subscribeToIntent("ui_people_total_updated", broadcastReceiver);
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("get_achievements", broadcastReceiver);
        Common.subscribeToIntent("building_done", broadcastReceiver);
        Common.subscribeToIntent("ui_available_artifacts_changed", broadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // One unregister call removes the receiver for all six actions subscribed in onResume.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        lbm.unregisterReceiver(broadcastReceiver);
    }

    //region Stats
    private void updateAll() {
        // Refreshes every row, including clicks, which has no broadcast action and so changes only
        // here, then syncs the sound toggle and shows the player id after a '#'.
        updateBasePPS();
        updateTotalPPS();
        updatePeople();
        updateClicks();
        updateTime();
        updateAchievements();
        updateBuildings();
        updateArtifacts();
        updateSound();
        userIdTextView.setText(String.format("#%s", Manager.getGeneralState().getPlayerId()));
    }

    private void updateBasePPS() {
        // Each of the four people-style rows converts a game-state number through
        // Common.parsePeople with the same false flag and hands the result to the row's price
        // view.
        Common.PeopleStructure ps = Common.parsePeople(Manager.getGameState().getBasePPS(), false);
        statBasePPS.getInfoPrice().setPeopleStructure(ps);
    }

    private void updateTotalPPS() {
        Common.PeopleStructure ps = Common.parsePeople(Manager.getGameState().getPeoplePerSecond(), false);
        statTotalPPS.getInfoPrice().setPeopleStructure(ps);
    }

    private void updatePeople() {
        Common.PeopleStructure ps = Common.parsePeople(Manager.getGameState().getOverallPeople(), false);
        statPeople.getInfoPrice().setPeopleStructure(ps);
    }

    private void updateClicks() {
        // Overall taps use the same people formatting as the other numeric rows.
        Common.PeopleStructure ps = Common.parsePeople(Manager.getGameState().getOverallTaps(), false);
        statClicks.getInfoPrice().setPeopleStructure(ps);
    }

    private void updateTime() {
        statTime.getInfoText().setText(getFormattedGameTime());
    }

    private void updateAchievements() {
        // Counts levels, not achievements: each completed non-hidden achievement adds its level
        // plus one, so levels 0 and 2 give 1 + 3 = 4; hidden ones add nothing.
        int count = 0;
        for (Achievement achievement : Manager.getGameState().getCompletedAchievements().values()) {
            if (!achievement.isHidden()) {
                count += achievement.getLevel() + 1;
            }
        }
        statAchievements.getInfoText().setText(Integer.toString(count));
    }

    private void updateBuildings() {
        // Sums building levels rather than counting buildings; three buildings at levels 2, 0 and
        // 5 show 7.
        int count = 0;
        for (Building building : Manager.getGameState().getBuildings()) {
            count += building.getLevel();
        }
        statBuildings.getInfoText().setText(Integer.toString(count));
    }

    private void updateArtifacts() {
        // Shows how many artifacts have been bought, from the size of the bought collection.
        statArtifacts.getInfoText().setText(Integer.toString(Manager.getGameState().getBoughtArtifacts().size()));
    }

    private String getFormattedGameTime(){
        String time = "";
        // Returns an empty string when detached, because the plural resources come from the
        // activity.
        if (getActivity() == null){return time;}
        // Online time is in milliseconds; whole seconds are shown in the largest fitting unit,
        // rounded down. For example 5,400,000 ms gives 5400 s, which is at least 3600 and below
        // 86400, so t becomes 1 and the hours plural is used.
        long t = Manager.getGameState().getTimeOnline() / 1000;
        if (t < 60){
            time = String.format("%d %s", t, getActivity().getResources().getQuantityString(R.plurals.counted_seconds, (int)t));
        }else if (t < 60*60){
            t = t/60;
            time = String.format("%d %s", t, getActivity().getResources().getQuantityString(R.plurals.counted_minutes, (int)t));
        }else if (t < 24*60*60){
            t = t/(60*60);
            time = String.format("%d %s", t, getActivity().getResources().getQuantityString(R.plurals.counted_hours, (int)t));
        }else{
            t = t/(24*60*60);
            // Here t is passed to the plural resource as a format argument as well as the
            // quantity, unlike the other three units.
            time = String.format("%d %s", t, getActivity().getResources().getQuantityString(R.plurals.counted_days, (int)t, t));
        }
        return time;
    }
    //endregion


    private void switchSound(){
        // Toggles first, then plays the tap, then syncs the button with the resulting state.
        SoundPlayer.getPlayer().switchSound();
        SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
        updateSound();
    }

    private void updateSound(){
        // The checked state is taken from the sound player, so the button shows the player's real
        // setting.
        soundToggleButton.setChecked(SoundPlayer.getPlayer().isSoundEnabled());
    }

    private void writeMail() {
        // Builds a send intent with the configured recipient, a subject carrying the player id,
        // and a body filled with app revision, API level, device model, screen info, player id and
        // a helper flag.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setData(Uri.parse("mailto:"));
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getActivity().getString(R.string.statistics_to_developers_email)});
        i.putExtra(Intent.EXTRA_SUBJECT, getActivity().getString(R.string.statistics_to_developers_subject, Manager.getGeneralState().getPlayerId()));
        i.putExtra(Intent.EXTRA_TEXT   , getActivity().getString(R.string.ratemyapp_review_body, Manager.getGameDefaults().getAppRevision(), String.format("API%d", Build.VERSION.SDK_INT),
                    Build.MODEL, getScreenInfo(), Manager.getGeneralState().getPlayerId(), Boolean.toString(TreeHelperDbj.isJellyBrean()))
        );
        try {
            // Shown through a chooser; if no app can handle it, an error notification is shown
            // instead of the exception escaping.
            getActivity().startActivity(Intent.createChooser(i, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            NotificatorViewController.getInstance().showNotification(getActivity().getString(R.string.common_error_wrong), true);
        }
    }

    private String getScreenInfo() {
        // Formats width by height and density, so a 1080 by 1920 screen at 480 dpi gives
        // "1080x1920 dpi480".
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        int density = getActivity().getResources().getDisplayMetrics().densityDpi;
        return String.format("%dx%d dpi%d", point.x, point.y, density);
    }


    private void shareVk() {
        // The tap plays even when the activity is not a SocialActivity and nothing is posted.
        SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
        if (getActivity() != null && getActivity() instanceof SocialActivity) {
            final SocialActivity activity = ((SocialActivity) getActivity());

            // On success an analytics design event is logged and a success note shown; on failure
            // only the failure note is shown.
            activity.postToVk(null, null, true, new Callback() {
                @Override
                public void onSuccess() {
                    Manager.getGameAnalyticsManager().addDesignEvent(String.format("VK_Share_%s", "Statistics"));
                    NotificatorViewController.getInstance().showNotification(activity.getString(R.string.microalert_share_success));
                }

                @Override
                public void onFail(Exception e) {
                    NotificatorViewController.getInstance().showNotification(activity.getString(R.string.microalert_share_failed), true);
                }
            });
        }
    }

    private void shareFb() {
        SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
        // desc starts null so that the generic description is used whenever no personalised text
        // is built.
        String desc = null;
        if (getActivity() instanceof SocialActivity) {
            final SocialActivity activity = ((SocialActivity) getActivity());

            //Only when a Bordello Facebook id is set
            if (Manager.getGeneralState().getBordelloFbId() != null && !Manager.getGeneralState().getBordelloFbId().equals("")) {
                //Find blimp building
                Building blimp = null;
                for (Building building : Manager.getGameState().getBuildings()) {
                    if (building.getKind() == Building.ENUM_BUILDING_KIND_BORDELLO) {
                        blimp = building;
                        break;
                    }
                }

                // The first bordello building is used; if none is found, desc stays null and the
                // generic description below applies.
                if (blimp != null) {
                    // Inserts the building's level and a plural phrase chosen by that same level.
                    desc = getString(R.string.share_fb_blimp_with_friends_desc,
                            blimp.getLevel(),
                            getResources().getQuantityText(R.plurals.counted_blimp_fb_share_friends, blimp.getLevel())
                    );
                }
            }

            if (desc == null) {
                desc = getString(R.string.share_fb_blimp_desc);
            }

            // Prefers the link for the current language id, falling back to the all-languages link
            // when none is configured; a language id x tries "facebook_x" first.
            String link = Manager.getGameDefaults().socialLinkOfKind(String.format("facebook_%s", getString(R.string.lang_id)));
            if (link == null) {
                link = Manager.getGameDefaults().socialLinkOfKind("facebook_all");
            }
            String title = getString(R.string.share_fb_blimp_title);
            // The picture key follows the same language pattern with an "fb_" prefix.
            String picture = Manager.getGameDefaults().getSocialPicForLanguage(String.format("fb_%s", getString(R.string.lang_id)));
            Post post = new Post(title, desc, picture, null, link);

            // Success shows the note and logs a Facebook analytics event; failure shows only the
            // failure note.
            activity.postToFb(post, null, new Callback() {
                @Override
                public void onSuccess() {
                    NotificatorViewController.getInstance().showNotification(activity.getString(R.string.microalert_share_success));
                    Manager.getGameAnalyticsManager().addDesignEvent(String.format("Facebook_Share_%s", "Statistics"));
                }

                @Override
                public void onFail(Exception e) {
                    NotificatorViewController.getInstance().showNotification(activity.getString(R.string.microalert_share_failed), true);
                }
            });
        }
    }
}
