package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.MetaState;
import com.torromex.clickercore.model.social.Friend;

import java.util.List;

/**
 * The friends who play, ranked by their income per second, the local player among them. The
 * friend ranked just above the player is marked as the one to beat.
 */
public class BordelloRecyclerAdapter extends RecyclerView.Adapter<BordelloRecyclerAdapter.FriendHolder> {

    public interface Listener {
        void onFriendSelected(Friend friend);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private Listener listener;

    private List<Friend> friends;

    public BordelloRecyclerAdapter(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
        friends = Manager.getMetaState().ingameBordelloFriends;
        updateInGameFriends(null);
    }

    /**
     * Asks the connected network for the friends who play and the server for their players, then
     * redraws. Without a network there is nobody to ask. The callback may be null.
     */
    public void updateInGameFriends(final Block<Void> callback) {
        String network = Manager.getGeneralState().getCurrentNetwork();
        if (network == null) {
            if (callback != null) {
                callback.onFail(new Exception("no network"));
            }
            return;
        }
        Manager.getMetaManager().updateIngamePlayers(network, new Block<Void>() {
            @Override
            public void onSuccess(Void success) {
                friends = Manager.getMetaState().ingameBordelloFriends;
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
    public FriendHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final FriendHolder holder = new FriendHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player_row, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null && holder.friend != null) {
                    listener.onFriendSelected(holder.friend);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(FriendHolder holder, int position) {
        MetaState state = Manager.getMetaState();
        Friend friend = friends.get(position);
        holder.friend = friend;
        holder.placeText.setText(Integer.toString(position + 1));
        // The friend to beat may be another object for the same player, so game ids are compared.
        Friend toBeat = state.getBordelloFriendToBeat();
        if (toBeat != null && toBeat.getGameId().equals(friend.getGameId())) {
            holder.nickText.setText(holder.itemView.getResources().getString(R.string.bordello_friend_to_beat, friend.getNick()));
        } else {
            holder.nickText.setText(friend.getNick());
        }
        holder.valueText.setText(friend.getCity().getPeoplePerSecond().toParsedString());
        holder.itemView.setActivated(friend.getGameId().equals(Manager.getGeneralState().getPlayerId()));
    }

    @Override
    public int getItemCount() {
        return friends == null ? 0 : friends.size();
    }

    static class FriendHolder extends RecyclerView.ViewHolder {
        private TextView placeText;
        private TextView nickText;
        private TextView valueText;
        private Friend friend;

        private FriendHolder(View itemView) {
            super(itemView);
            placeText = (TextView) itemView.findViewById(R.id.player_row_place_text);
            nickText = (TextView) itemView.findViewById(R.id.player_row_nick_text);
            valueText = (TextView) itemView.findViewById(R.id.player_row_value_text);
        }
    }
}
