package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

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
public class BordelloRecyclerAdapter extends RecyclerView.Adapter<PlayerRowHolder> {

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
    public PlayerRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlayerRowHolder(parent, new PlayerRowHolder.OnPlayerTap() {
            @Override
            public void onPlayerTap(Friend player) {
                if (listener != null) {
                    listener.onFriendSelected(player);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(PlayerRowHolder holder, int position) {
        MetaState state = Manager.getMetaState();
        Friend friend = friends.get(position);
        // The friend to beat may be another object for the same player, so game ids are compared.
        Friend toBeat = state.getBordelloFriendToBeat();
        String nick = toBeat != null && toBeat.getGameId().equals(friend.getGameId())
                ? holder.itemView.getResources().getString(R.string.bordello_friend_to_beat, friend.getNick())
                : friend.getNick();
        holder.bind(position + 1, friend, nick, friend.getCity().getPeoplePerSecond().toParsedString());
    }

    @Override
    public int getItemCount() {
        return friends == null ? 0 : friends.size();
    }
}
