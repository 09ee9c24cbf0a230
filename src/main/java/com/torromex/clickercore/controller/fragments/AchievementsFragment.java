/*
 * Shows a scrolling list of the player's visible achievements. onCreateView filters the game
 * state's active achievements once, dropping hidden ones, and hands the result to a private
 * adapter. The adapter binds each entry into a holder whose three text views are looked up once,
 * when the row is inflated. Which achievements appear is fixed when the view is created, and no
 * data-set change is signalled to the adapter here.
 */
package com.torromex.clickercore.controller.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's achievements with the levels reached. Hidden achievements are left out, as in the
 * statistics count.
 */
public class AchievementsFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_achievements, container, false);

        RecyclerView recyclerView = v.findViewById(R.id.fragment_achievements_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A new list is built instead of passing the game state's collection, so adapter positions
        // count only visible entries. For example, five active achievements with two hidden give
        // getItemCount 3.
        List<Achievement> achievements = new ArrayList<>();
        for (Achievement achievement : Manager.getGameState().getActiveAchievements()) {
            if (!achievement.isHidden()) {
                achievements.add(achievement);
            }
        }
        recyclerView.setAdapter(new AchievementsAdapter(achievements));

        return v;
    }

    /**
     * Holds the filtered list it was given, and each position maps directly to an index in it.
     */
    private static class AchievementsAdapter extends RecyclerView.Adapter<AchievementHolder> {
        private List<Achievement> achievements;

        private AchievementsAdapter(List<Achievement> achievements) {
            this.achievements = achievements;
        }

        @Override
        public AchievementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated against the parent but not attached (false), because RecyclerView
            // attaches them itself.
            return new AchievementHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_achievement_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AchievementHolder holder, int position) {
            Achievement achievement = achievements.get(position);
            View v = holder.itemView;
            holder.captionText.setText(achievement.getCaption(v.getContext()));
            holder.descriptionText.setText(achievement.getDescription(v.getContext()));
            // The level counts the levels reached, so 0 means none yet.
            holder.levelText.setText(achievement.getLevel() == 0
                    ? v.getResources().getString(R.string.achievements_not_reached)
                    : v.getResources().getString(R.string.achievements_level, achievement.getLevel()));
            // Activated is set for any level above 0 and cleared otherwise. Both branches matter
            // because holders are reused: a recycled row from a reached achievement would
            // otherwise keep its activated look on an unreached one.
            v.setActivated(achievement.getLevel() > 0);
        }

        @Override
        public int getItemCount() {
            return achievements.size();
        }
    }

    /**
     * Caches the three text views of an achievement row, so binding needs no view lookups.
     */
    private static class AchievementHolder extends RecyclerView.ViewHolder {
        private TextView captionText;
        private TextView descriptionText;
        private TextView levelText;

        private AchievementHolder(View itemView) {
            super(itemView);
            captionText = itemView.findViewById(R.id.achievement_item_caption);
            descriptionText = itemView.findViewById(R.id.achievement_item_description);
            levelText = itemView.findViewById(R.id.achievement_item_level);
        }
    }
}
