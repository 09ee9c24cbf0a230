package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;

/**
 * A row of layout_player_row, as the league, titans top and friends lists show a player: the
 * place, the nick and one figure; the local player's row is activated. A tap hands the row's
 * player to the list's listener.
 */
class PlayerRowHolder extends RecyclerView.ViewHolder {

    interface OnPlayerTap {
        void onPlayerTap(Friend player);
    }

    private final TextView placeText;
    private final TextView nickText;
    private final TextView valueText;
    private Friend player;

    PlayerRowHolder(ViewGroup parent, final OnPlayerTap onPlayerTap) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player_row, parent, false));
        placeText = itemView.findViewById(R.id.player_row_place_text);
        nickText = itemView.findViewById(R.id.player_row_nick_text);
        valueText = itemView.findViewById(R.id.player_row_value_text);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    onPlayerTap.onPlayerTap(player);
                }
            }
        });
    }

    void bind(int place, Friend player, CharSequence nick, CharSequence value) {
        this.player = player;
        placeText.setText(Integer.toString(place));
        nickText.setText(nick);
        valueText.setText(value);
        itemView.setActivated(player.getGameId().equals(Manager.getGeneralState().getPlayerId()));
    }
}
