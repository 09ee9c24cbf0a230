/*
 * Shows the league as a header at position 0 followed by one PlayerRowHolder row per player, so
 * adapter position p shows players.get(p - 1) ranked p. loadData refreshes the local player's
 * entry, takes the list from the meta state and runs at construction and on each "score_update"
 * broadcast until deactivate unsubscribes. The header's take buttons claim a reward, save state
 * and rebind only the header; its help buttons and the player rows go to the listener. A null or
 * empty list hides the RecyclerView in favour of the empty state view.
 */
package com.torromex.clickercore.controller.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.MetaState;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

import java.util.List;

/**
 * The league's players under a header with the league, the player's place and the two league
 * rewards. Rows and the header's help buttons are passed to the listener; the rewards are taken
 * here.
 */
public class TournamentStatsRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int ENUM_ITEM_TYPE_HEADER = 0;
    private static final int ENUM_ITEM_TYPE_PLAYER = 1;

    public interface Listener {
        void onFriendSelected(Friend friend);

        void onLeagueHelpTakeRequest();

        void onPlaceHelpTakeRequest();
    }

    /**
     * May stay null; every use checks it first.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private Listener listener;

    /**
     * Both views are switched between visible and gone by loadData.
     */
    private RecyclerView recyclerView;
    private View emptyStateView;

    /**
     * Players of the league, best first
     */
    private List<Friend> players;

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap sound plays for every header button, even a help button with no listener
            // set.
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            switch (v.getId()) {
                case R.id.tournament_header_crystal_take_button:
                    // Saved right away so a claimed reward persists; notifyItemChanged(0) rebinds
                    // only the header, whose button state and texts then follow the meta state.
                    Manager.getMetaManager().takeLeagueCrystalsReward();
                    Manager.saveState();
                    notifyItemChanged(0);
                    break;
                case R.id.tournament_header_gold_take_button:
                    // Same steps as the crystal reward, for the gold reward.
                    Manager.getMetaManager().takeLeagueGoldReward();
                    Manager.saveState();
                    notifyItemChanged(0);
                    break;
                case R.id.tournament_header_crystal_help_button:
                    // The help buttons are only forwarded; nothing in the meta state changes here.
                    if (listener != null) listener.onLeagueHelpTakeRequest();
                    break;
                case R.id.tournament_header_gold_help_button:
                    if (listener != null) listener.onPlaceHelpTakeRequest();
                    break;
            }
        }
    };

    /**
     * A battle changes the player's score, so the list is ranked again.
     */
    private BroadcastReceiver scoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the whole list, header included, since a new score can change both the place
            // and the ranking.
            loadData();
        }
    };

    public TournamentStatsRecyclerAdapter(RecyclerView recyclerView, View emptyStateView) {
        this.recyclerView = recyclerView;
        this.emptyStateView = emptyStateView;
        this.recyclerView.setAdapter(this);
        // The receiver stays registered with LocalBroadcastManager until deactivate is called, and
        // keeps this adapter reachable until then.
        Common.subscribeToIntent("score_update", scoreReceiver);
        loadData();
    }

    /**
     * Takes the league's players from the meta state, with the local player's current score, and
     * shows either the list or the empty state view.
     */
    public void loadData() {
        MetaState state = Manager.getMetaState();
        // The local entry is refreshed only when a list exists; a null list skips it and leads to
        // the empty state below.
        if (state.playersInLeague != null) {
            Manager.getMetaManager().updateLocalPlayerInLeague();
        }
        players = state.playersInLeague;
        notifyDataSetChanged();

        // getItemCount is 0 for a null or empty list, so the header never shows without players.
        if (getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called by the owner when the list goes away, since the constructor subscribed to
     * score updates.
     */
    public void deactivate() {
        Common.unsubcribeFromIntent(scoreReceiver);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // All four header buttons share one listener that tells them apart by view id.
        if (viewType == ENUM_ITEM_TYPE_HEADER) {
            View v = inflater.inflate(R.layout.layout_tournament_header, parent, false);
            v.findViewById(R.id.tournament_header_crystal_take_button).setOnClickListener(headerClickListener);
            v.findViewById(R.id.tournament_header_gold_take_button).setOnClickListener(headerClickListener);
            v.findViewById(R.id.tournament_header_crystal_help_button).setOnClickListener(headerClickListener);
            v.findViewById(R.id.tournament_header_gold_help_button).setOnClickListener(headerClickListener);
            // The header keeps no fields, so an anonymous ViewHolder wraps it and bindHeader looks
            // its views up on each bind.
            return new RecyclerView.ViewHolder(v) {};
        }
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == ENUM_ITEM_TYPE_HEADER) {
            bindHeader(holder.itemView);
        } else {
            // Subtracting one skips the header, e.g. position 1 is players.get(0), shown as place
            // 1.
            Friend friend = players.get(position - 1);
            ((PlayerRowHolder) holder).bind(position, friend, friend.getNick(), Integer.toString(friend.getScore()));
        }
    }

    private void bindHeader(View v) {
        // The gold reward is turned by parsePeople, rounding down, into a value and a
        // thousand-step multiplier for PriceView, e.g. 2,500,000 becomes 2500 with multiplier 1.
        MetaState state = Manager.getMetaState();
        ((TextView) v.findViewById(R.id.tournament_header_league_text)).setText(
                v.getResources().getString(R.string.stats_tournament_league, state.getPlayerLeague(), state.getPlayerPosition()));
        ((TextView) v.findViewById(R.id.tournament_header_crystal_text)).setText(
                v.getResources().getString(R.string.stats_tournament_crystal_reward, state.getLeagueCrystalsReward()));
        ((PriceView) v.findViewById(R.id.tournament_header_gold_price_view)).setPeopleStructure(
                Common.parsePeople(state.getLeagueGoldReward(), false));
        // Each take button is enabled from its own meta state flag, rechecked whenever the header
        // is rebound.
        v.findViewById(R.id.tournament_header_crystal_take_button).setEnabled(state.isCanTakeCrystalReward());
        v.findViewById(R.id.tournament_header_gold_take_button).setEnabled(state.isCanTakeGoldReward());
    }

    @Override
    public int getItemCount() {
        // The header is shown only above a non-empty list.
        return players == null || players.isEmpty() ? 0 : players.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every later position is a player row.
        return position == 0 ? ENUM_ITEM_TYPE_HEADER : ENUM_ITEM_TYPE_PLAYER;
    }
}
