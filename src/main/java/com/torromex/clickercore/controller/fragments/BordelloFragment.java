/*
 * Shows the player's in-game friends in a pull-to-refresh list and handles taps on its entries and
 * buttons. Choosing the player's own entry opens a nickname dialog. Choosing anyone else fetches
 * fresh data for that friend, stores it as the selected friend in game state and asks the host
 * activity to open FriendCityActivity. The invite and share buttons hand off to the host activity
 * when it is a SocialActivity. BordelloRecyclerAdapter supplies the list and is asked to reload it
 * on pull-to-refresh and after a nickname change.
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
import com.torromex.clickercore.controller.adapters.BordelloRecyclerAdapter;
import com.torromex.clickercore.controller.core.FriendCityActivity;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.core.SocialActivity;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;

public class BordelloFragment extends BaseFragment  {

    // views
    private RecyclerView friendsRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View friendButton, inviteButton, shareButton;

    /**
     * Created in onCreateView with the recycler view; both the refresh listener and the nickname
     * dialog reload friends through it.
     */
    BordelloRecyclerAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bordello, container, false);

        friendButton = v.findViewById(R.id.fragment_bordello_friends_button);
        inviteButton = v.findViewById(R.id.fragment_bordello_invite_button);
        shareButton = v.findViewById(R.id.fragment_bordello_share_button);

        friendButton.setOnClickListener(onClickListener);
        inviteButton.setOnClickListener(onClickListener);
        shareButton.setOnClickListener(onClickListener);

        friendsRecyclerView = v.findViewById(R.id.fragment_bordello_friends_recycler_view);
        swipeRefreshLayout = v.findViewById(R.id.fragment_bordello_friends_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
        friendsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new BordelloRecyclerAdapter(friendsRecyclerView);

        adapter.setListener(adapterListener);

        return v;
    }

    // adapters
    private BordelloRecyclerAdapter.Listener adapterListener = new BordelloRecyclerAdapter.Listener() {
        @Override
        public void onFriendSelected(Friend friend) {
            // Entries without a game id cannot be compared with the player id or fetched, so they
            // are ignored. Taps are also ignored once the fragment has lost its activity.
            if (getActivity() == null || friend == null || friend.getGameId() == null)
                return;

            // The player's own entry appears in the list too; tapping it offers a nickname change
            // instead of a visit.
            if (friend.getGameId().equals(Manager.getGeneralState().getPlayerId()))
                showChangeNickDialog();
            else {
                Friend.friendUpdate(friend, new Block<Friend>() {
                    @Override
                    public void onSuccess(Friend updatedFriend) {
                        // The activity is read again here because the fetch is asynchronous and
                        // the fragment may have been detached in the meantime.
                        Activity activity = getActivity();
                        if (activity != null) {
                            Manager.getGameState().setSelectedFriend(updatedFriend);
                            // Started from the activity, so the result with request code START_BATTLE
                            // goes to the activity, not to this fragment.
                            activity.startActivityForResult(new Intent(getActivity(), FriendCityActivity.class), MainActivity.START_BATTLE);
                        }
                    }
                    @Override
                    public void onFail(Exception e) {
                        Activity activity = getActivity();
                        // On failure the player sees a notice instead of the friend's city.
                        if (activity != null){
                            NotificatorViewController.getInstance().showNotification(activity.getString(R.string.note_no_friend_cyti), true);
                        }
                    }
                });
            }
        }
    };
    // clicks
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == friendButton) {
                // friends button has no action
            } else if (v == inviteButton)
                onInviteClick();
            else if (v == shareButton)
                onShareClick();
        }
    };
    // refresh

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // With no adapter there is nothing to reload, so the spinner is stopped at once
            // instead of waiting for a callback that would never come.
            if (adapter == null)
                swipeRefreshLayout.setRefreshing(false);
            else
                adapter.updateInGameFriends(new Block<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        // On success the spinner is stopped only while the fragment is attached;
                        // on failure it is stopped regardless.
                        if (!isDetached())
                            swipeRefreshLayout.setRefreshing(false);
                    }
                    @Override
                    public void onFail(Exception e) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
        }
    };

    private void onInviteClick() {
        String network = Manager.getGeneralState().getCurrentNetwork();

        // Invites need a known network and a SocialActivity host. Only "fb" leads to a call, which
        // is inviteFbFriends with null.
        if (network != null && getActivity() instanceof SocialActivity) {
            SocialActivity socialActivity = (SocialActivity) getActivity();
            if (network.equals("fb"))
                socialActivity.inviteFbFriends(null);
            else if(network.equals("vk")){
            }
        }
    }

    private void onShareClick() {
        // Sharing goes to the host's defaultShare; with any other host the tap does nothing.
        if (getActivity() instanceof SocialActivity) {
            SocialActivity socialActivity = (SocialActivity) getActivity();
            socialActivity.defaultShare();
        }
    }

    private void showChangeNickDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.layout_edit_text_dialog, null);
        final EditText editText = v.findViewById(R.id.layout_alert_edit_text);
        builder.setTitle(R.string.actionsheet_textfield_title)
                .setMessage(R.string.actionsheet_textfield_desc)
                .setView(v)
                .setPositiveButton(R.string.actionsheet_textfield_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String choosenNick = editText.getText().toString();
                        // Accepts 2 to 9 characters inclusive: "Ab" passes, while "A" or a
                        // ten-character name fails and shows the wrong-name notice.
                        if (choosenNick.length() <= 9 && choosenNick.length() >= 2) {
                            // These steps run in order: the nickname is applied locally, the state
                            // is saved, the change is sent to the server and the player's own
                            // friends entry is updated. The list then reloads with no completion
                            // block.
                            Manager.getGeneralManager().changeNick(choosenNick);
                            Manager.saveState();
                            Manager.getGeneralManager().saveToServer();
                            Manager.getMetaManager().updateLocalPlayerIngameBordelloFriends();
                            adapter.updateInGameFriends(null);
                        }
                        else
                            NotificatorViewController.getInstance()
                                    .showNotification(getString(R.string.actionsheet_note_wrong_name), true);
                    }
                })
                .setNegativeButton(R.string.actionsheet_textfield_cancel, new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder.create().show();
    }
}
