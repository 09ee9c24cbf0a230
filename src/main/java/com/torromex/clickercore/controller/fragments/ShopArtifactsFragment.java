/*
 * Shows the power-up shop page as a list of the artifacts currently available in the game state.
 * The list and its adapter are set up in onStart. While the page is started, two broadcasts keep
 * it current: a change in the available artifacts rebinds all rows, while the per-second tick only
 * asks each visible holder to redraw itself. The receiver is registered in onStart and removed in
 * onStop, so updates arrive only between the two.
 */
package com.torromex.clickercore.controller.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.ShopArtifactViewHolder;
import com.torromex.clickercore.model.Manager;

/**
 * Power-ups shop page: the available artifacts, each bought with coins or with stars.
 */
public class ShopArtifactsFragment extends BaseShopFragment {

    private RecyclerView recyclerView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation happens here. Views are looked up in onStart, where getView() already
        // returns this layout.
        return inflater.inflate(R.layout.fragment_shop_artifacts, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new adapter is set on every start, so rows are bound again from the current game state
        // whenever the page comes back.
        recyclerView = getView().findViewById(R.id.fragment_shop_artifacts_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ArtifactsRecyclerAdapter());

        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
        Common.subscribeToIntent("ui_available_artifacts_changed", broadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();

        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    @Override
    public int getShopKind() {
        // Kind 2 identifies this page as the power-ups shop.
        return 2;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than these two match no case and are ignored.
            switch (intent.getAction()) {
                case "ui_available_artifacts_changed":
                    recyclerView.getAdapter().notifyDataSetChanged();
                    break;
                case "ui_second_tick":
                    // Redraws the buy buttons as coins come in.
                    for (int i = 0; i < recyclerView.getChildCount(); i++) {
                        ((ShopArtifactViewHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i))).updateView();
                    }
                    break;
            }
        }
    };

    /**
     * Keeps no list of its own: both the count and each bound item are read live from the game
     * state's available artifacts. That is why notifyDataSetChanged is enough after that list
     * changes.
     */
    private static class ArtifactsRecyclerAdapter extends RecyclerView.Adapter<ShopArtifactViewHolder> {
        @Override
        public ShopArtifactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShopArtifactViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_shop_artifact_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ShopArtifactViewHolder holder, int position) {
            holder.setArtifact(Manager.getGameState().getAvailableArtifacts().get(position));
        }

        @Override
        public int getItemCount() {
            return Manager.getGameState().getAvailableArtifacts().size();
        }
    }
}
