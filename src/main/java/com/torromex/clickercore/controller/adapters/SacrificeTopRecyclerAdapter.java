package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;

import java.util.List;

/**
 * The titans top: players ranked by their sacrifices, each row with the sacrifices and the amulets
 * won. The list is loaded from the server when the adapter is made and on each reload.
 */
public class SacrificeTopRecyclerAdapter extends RecyclerView.Adapter<PlayerRowHolder> {

    public interface Listener {
        void onPlayerSelected(Friend player);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private Listener listener;

    private List<Friend> players;

    public SacrificeTopRecyclerAdapter(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        players = Manager.getMetaState().titansTopPlayers;
        reloadTitansTop(null);
    }

    /**
     * Asks the server for the titans top, puts the local player's current figures in it and
     * redraws. The callback may be null.
     */
    public void reloadTitansTop(final Block<Void> callback) {
        Manager.getMetaManager().requestTopTitansPlayers(new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                Manager.getMetaManager().updateLocalPlayerInTitansTop();
                players = Manager.getMetaState().titansTopPlayers;
                notifyDataSetChanged();
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(Exception e) {
                if (callback != null) {
                    callback.onFail(e);
                }
            }
        });
    }

    @Override
    public PlayerRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlayerRowHolder(parent, new PlayerRowHolder.OnPlayerTap() {
            @Override
            public void onPlayerTap(Friend player) {
                if (listener != null) {
                    listener.onPlayerSelected(player);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(PlayerRowHolder holder, int position) {
        Friend player = players.get(position);
        holder.bind(position + 1, player, player.getNick(), holder.itemView.getResources().getString(R.string.altar_titan_row_value,
                player.getTotalSacrifices(), player.getAmuletsOverall()));
    }

    @Override
    public int getItemCount() {
        return players == null ? 0 : players.size();
    }
}
