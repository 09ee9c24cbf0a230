package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;

import java.util.List;

/**
 * The titans top: players ranked by their sacrifices, each row with the sacrifices and the amulets
 * won. The list is loaded from the server when the adapter is made and on each reload.
 */
public class SacrificeTopRecyclerAdapter extends RecyclerView.Adapter<SacrificeTopRecyclerAdapter.PlayerHolder> {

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
    public PlayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final PlayerHolder holder = new PlayerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player_row, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.player != null) {
                    listener.onPlayerSelected(holder.player);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(PlayerHolder holder, int position) {
        Friend player = players.get(position);
        holder.player = player;
        holder.placeText.setText(Integer.toString(position + 1));
        holder.nickText.setText(player.getNick());
        holder.valueText.setText(holder.itemView.getResources().getString(R.string.altar_titan_row_value,
                player.getTotalSacrifices(), player.getAmuletsOverall()));
        holder.itemView.setActivated(player.getGameId().equals(Manager.getGeneralState().getPlayerId()));
    }

    @Override
    public int getItemCount() {
        return players == null ? 0 : players.size();
    }

    static class PlayerHolder extends RecyclerView.ViewHolder {
        private TextView placeText;
        private TextView nickText;
        private TextView valueText;
        private Friend player;

        private PlayerHolder(View itemView) {
            super(itemView);
            placeText = (TextView) itemView.findViewById(R.id.player_row_place_text);
            nickText = (TextView) itemView.findViewById(R.id.player_row_nick_text);
            valueText = (TextView) itemView.findViewById(R.id.player_row_value_text);
        }
    }
}
