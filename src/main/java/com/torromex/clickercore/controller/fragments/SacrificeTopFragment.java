/*
 * Shows a ranking list from SacrificeTopRecyclerAdapter with pull-to-refresh and responds to taps
 * on players. Tapping the player's own row opens a nickname dialog; an accepted change is saved
 * and then the list reloads. Tapping another player fetches that player's latest data, stores it
 * as the selected friend and has the host activity open FriendCityActivity. The loader view is set
 * during that fetch and reset in both callbacks.
 */
package com.torromex.clickercore.controller.fragments;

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
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.controller.adapters.SacrificeTopRecyclerAdapter;
import com.torromex.clickercore.controller.core.FriendCityActivity;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.LoaderView;

public class SacrificeTopFragment extends BaseFragment{

    // views
    private TextView headerTextView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LoaderView loaderView;

    private SacrificeTopRecyclerAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_titan_top, container, false);

        headerTextView = v.findViewById(R.id.layout_shop_header_text);

        recyclerView = v.findViewById(R.id.titan_top_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        loaderView = v.findViewById(R.id.titan_top_loader_view);

        adapter = new SacrificeTopRecyclerAdapter(recyclerView);
        adapter.setListener(adapterListener);

        refreshLayout = v.findViewById(R.id.titan_top_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The header text is set on every start rather than once in onCreateView.
        headerTextView.setText(R.string.altar_list_title_titans);
    }

    // refresh
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Both outcomes stop the spinner; the reload itself is left to the adapter.
            adapter.reloadTitansTop(new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onFail(Exception e) {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    };

    private SacrificeTopRecyclerAdapter.Listener adapterListener = new SacrificeTopRecyclerAdapter.Listener() {
        @Override
        public void onPlayerSelected(Friend player) {
            // Rows without a game id cannot be matched against the player id or fetched, so they
            // are ignored.
            if (player == null || player.getGameId() == null)
                return;
            if (player.getGameId().equals(Manager.getGeneralState().getPlayerId()))
                showChangeNickDialog();
            else {
                loaderView.setLoaderState(1);
                Friend.friendUpdate(player, new Block<Friend>() {
                    @Override
                    public void onSuccess(Friend updatedPlayer) {
                        // The selected friend is stored and the loader reset whether or not the
                        // activity is still there; only starting FriendCityActivity depends on
                        // getActivity.
                        Manager.getGameState().setSelectedFriend(updatedPlayer);
                        if (getActivity() != null)
                            getActivity().startActivityForResult(new Intent(getActivity(), FriendCityActivity.class), MainActivity.START_BATTLE);
                        loaderView.setLoaderState(0);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // A failed fetch only resets the loader; no notice is shown.
                        loaderView.setLoaderState(0);
                    }
                });
            }
        }
    };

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
                        // Same 2 to 9 character rule as the friends screen: "Ab" passes, while a
                        // single letter or ten characters show the wrong-name notice.
                        if (choosenNick.length() <= 9 && choosenNick.length() >= 2) {
                            // These steps run in order: the nickname is applied, the state is
                            // saved locally and on the server, and the friends entry is updated.
                            // The ranking then reloads with no completion block.
                            Manager.getGeneralManager().changeNick(choosenNick);
                            Manager.saveState();
                            Manager.getGeneralManager().saveToServer();
                            Manager.getMetaManager().updateLocalPlayerIngameBordelloFriends();
                            adapter.reloadTitansTop(null);
                        }
                        else
                            NotificatorViewController.getInstance().showNotification(getString(R.string.actionsheet_note_wrong_name), true);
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
