/*
 * Shows the tournament league table in a recycler list with pull-to-refresh, a loader overlay and
 * an empty state, and reacts to taps on its rows. onCreateView builds the views and adapter,
 * onDestroy deactivates the adapter, and a refresh asks the meta manager for the player's league
 * before reloading the adapter. Tapping the player's own row opens a nickname dialog; tapping
 * another player fetches that friend, stores them as the selected friend and opens their city for
 * a battle result.
 */
package com.torromex.clickercore.controller.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.controller.adapters.TournamentStatsRecyclerAdapter;
import com.torromex.clickercore.controller.core.FriendCityActivity;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.LoaderView;

public class TournamentStatsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TournamentStatsRecyclerAdapter adapter;
    private LoaderView loaderView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;

    /**
     * The spinner stops on both outcomes; the adapter reloads only on success and only while the
     * fragment is still attached.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reloadLeague(new Block<Void>() {
                @Override
                public void onSuccess(Void data) {
                    refreshLayout.setRefreshing(false);

                    if (!isDetached()) {
                        adapter.loadData();
                    }
                }

                @Override
                public void onFail(Exception exception) {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    };


    private TournamentStatsRecyclerAdapter.Listener adapterListener = new TournamentStatsRecyclerAdapter.Listener() {
        @Override
        public void onFriendSelected(Friend friend) {
            // Ignores taps without an activity, a friend or a game id, since the id is needed both
            // to spot the local player and to fetch the city.
            if (getActivity() == null || friend == null || friend.getGameId() == null) {
                return;
            }
            // A row whose id equals the local player id is the player's own entry, so it opens the
            // rename dialog instead of a city.
            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId())) {
                showChangeNickDialog();
                return;
            }

            // Shows the loader while the friend is refreshed; either callback hides it, but only
            // when the activity is still present.
            loaderView.setLoaderState(1);
            Friend.friendUpdate(friend, new Block<Friend>() {
                @Override
                public void onSuccess(Friend result) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        // The refreshed friend is stored in game state before the city activity
                        // starts, which is launched for a result under the battle request code.
                        Manager.getGameState().setSelectedFriend(result);

                        Intent intent = new Intent(activity, FriendCityActivity.class);
                        activity.startActivityForResult(intent, MainActivity.START_BATTLE);

                        loaderView.setLoaderState(0);
                    }
                }

                @Override
                public void onFail(Exception exception) {
                    Activity activity = getActivity();

                    if (activity != null) {
                        NotificatorViewController.getInstance().showNotification(activity.getString(R.string.note_no_friend_cyti), true);
                        loaderView.setLoaderState(0);
                    }
                }
            });
        }

        @Override
        public void onLeagueHelpTakeRequest() {
            showLeagueHelp();
        }

        @Override
        public void onPlaceHelpTakeRequest() {
            showPlaceHelp();
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tournament_stats, container, false);

        recyclerView = v.findViewById(R.id.fragment_tournament_stats_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshLayout = v.findViewById(R.id.fragment_tournament_stats_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);

        loaderView = v.findViewById(R.id.fragment_tournament_stats_loader_view);
        emptyView = v.findViewById(R.id.fragment_tournament_stats_empty_state);

        // The adapter gets both the list and the empty-state view, plus the listener for row taps
        // and help requests.
        adapter = new TournamentStatsRecyclerAdapter(recyclerView, emptyView);
        adapter.setListener(adapterListener);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never created, because the adapter is only built in onCreateView.
        if (adapter != null) {
            adapter.deactivate();
        }
    }

    //region Popups
    private void showChangeNickDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_edit_text_dialog, null);
        final EditText editText = layout.findViewById(R.id.layout_alert_edit_text);

        builder.setTitle(R.string.actionsheet_textfield_title)
                .setMessage(R.string.actionsheet_textfield_desc)
                .setView(layout)
                .setPositiveButton(R.string.actionsheet_textfield_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String choosenNick = editText.getText().toString();
                        // Accepts nicknames of 2 to 9 characters inclusive; "ab" passes, while a
                        // single character or a ten-character name shows the wrong-name note.
                        if (choosenNick.length() <= 9 && choosenNick.length() >= 2) {
                            // A valid name is changed, saved locally, sent to the server, pushed
                            // to the friends data, and the table is reloaded to show it.
                            Manager.getGeneralManager().changeNick(choosenNick);
                            Manager.saveState();
                            Manager.getGeneralManager().saveToServer();
                            Manager.getMetaManager().updateLocalPlayerIngameBordelloFriends();
                            adapter.loadData();
                        } else {
                            NotificatorViewController.getInstance().showNotification(getString(R.string.actionsheet_note_wrong_name, true), true);
                        }
                    }
                })
                .setNegativeButton(R.string.actionsheet_textfield_cancel, new DialogInterface.OnClickListener() {
                    // Left empty: an alert dialog button dismisses the dialog by itself.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    private void showLeagueHelp() {
        // false asks for the league form of the reward help; showPlaceHelp passes true for the
        // place form.
        Manager.getAlertsManager().showHelpLeagueReward(false);
    }

    private void showPlaceHelp() {
        Manager.getAlertsManager().showHelpLeagueReward(true);
    }
    //endregion

    private void reloadLeague(final Block<Void> callback) {
        // Passes both outcomes through to the given callback, which may be null.
        Manager.getMetaManager().requestPlayerLeague(new Block<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFail(Exception exception) {
                if (callback != null) {
                    callback.onFail(exception);
                }
            }
        });
    }

}
