package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.game.entities.news.LeagueNews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row for a league change news entry. It has no click action.
 */
public class NewsStatsLeagueViewHolder extends RecyclerView.ViewHolder {

    //region Constants
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM HH:mm");
    //endregion

    //region Vars
    private TextView leagueText;
    private TextView dateText;
    //endregion

    //region Constructor
    public NewsStatsLeagueViewHolder(View itemView) {
        super(itemView);

        leagueText = itemView.findViewById(R.id.news_league_text);
        dateText = itemView.findViewById(R.id.news_league_date);
    }
    //endregion

    //region Setters
    public void setNews(LeagueNews news) {
        if (news != null) {
            leagueText.setText(itemView.getResources().getString(R.string.stats_news_league, news.getLeague()));
            dateText.setText(DATE_FORMAT.format(new Date(news.getDate())));
        }
    }
    //endregion
}
