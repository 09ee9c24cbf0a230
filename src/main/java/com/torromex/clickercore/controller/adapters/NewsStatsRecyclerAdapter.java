/*
 * Shows the player's news in a RecyclerView as battle, league or plain-text rows, and switches to
 * an empty-state view when there is no news. The constructor attaches the adapter to the recycler
 * and loads the list. updateNews reloads the list from the meta state, marks all news as read and
 * toggles the two views. getItemViewType maps each news kind to a row type, and both
 * onCreateViewHolder and onBindViewHolder use that type to pick the layout and the news subclass
 * to cast to. Clicks on battle and text rows reach the outer listener through two inner listeners
 * that check for nulls first.
 */
package com.torromex.clickercore.controller.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewHolders.NewsStatsBattleViewHolder;
import com.torromex.clickercore.controller.viewHolders.NewsStatsLeagueViewHolder;
import com.torromex.clickercore.controller.viewHolders.NewsStatsSimpleTextViewHolder;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.news.BattleNews;
import com.torromex.clickercore.model.game.entities.news.LeagueNews;
import com.torromex.clickercore.model.game.entities.news.News;
import com.torromex.clickercore.model.game.entities.news.SimpleTextNews;

import java.util.List;

public class NewsStatsRecyclerAdapter extends RecyclerView.Adapter {

	/**
	 * Row types are 0, 1 and 2. They are separate from the news kind numbers they are mapped from.
	 */
	private static final int ENUM_ITEM_TYPE_BATTLE = 0;
	private static final int ENUM_ITEM_TYPE_LEAGUE = ENUM_ITEM_TYPE_BATTLE + 1;
	private static final int ENUM_ITEM_TYPE_TEXT = ENUM_ITEM_TYPE_LEAGUE + 1;

	public interface Listener {
		void openEnemyCityRequest(BattleNews news);

		void openSimpleTextNews(SimpleTextNews news);
	}

	/** Getter. */
	public Listener getListener() {
		return listener;
	}

	/** Setter. */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	private Listener listener;

	/**
	 * Passes a battle row click on only when the outer listener, the holder and its news are all
	 * present.
	 */
	private NewsStatsBattleViewHolder.HolderListener battleViewHoldersListener = new NewsStatsBattleViewHolder.HolderListener() {
		@Override
		public void onBattleHolderClicked(NewsStatsBattleViewHolder holder) {
			if(listener != null && holder != null && holder.getNews() != null) {
				listener.openEnemyCityRequest(holder.getNews());
			}
		}
	};

	/**
	 * Uses the same three checks for plain-text rows.
	 */
	private NewsStatsSimpleTextViewHolder.HolderListener simpleTextViewHoldersListener = new NewsStatsSimpleTextViewHolder.HolderListener() {
		@Override
		public void onSimpleHolderClicked(NewsStatsSimpleTextViewHolder holder) {
			if(listener != null && holder != null && holder.getNews() != null) {
				listener.openSimpleTextNews(holder.getNews());
			}
		}
	};

	/**
	 * Recycler view which works with this adapter
	 */
	private RecyclerView recyclerView;

	/**
	 * View which shows to user when news list is empty
	 */
	private View emptyStateView;

	/**
	 * All news
	 */
	private List<News> allNews;

	/** Constructor with recycler view. */
	public NewsStatsRecyclerAdapter(RecyclerView recyclerView, View emptyStateView)
	{
		this.recyclerView = recyclerView;
		this.emptyStateView = emptyStateView;
		// The recycler already has this adapter when updateNews first notifies it and sets
		// visibility.
		this.recyclerView.setAdapter(this);
		updateNews();
	}

	/**
	 * Reloads the news, marks them all as read and shows either
	 * the list or the empty state view.
	 */
	public void updateNews() {
		allNews = Manager.getMetaState().getAllNews();
		// Every news item counts as read as soon as the list is loaded, before any row is shown.
		Manager.getMetaManager().allNewsRead();
		notifyDataSetChanged();

		// getItemCount treats a null list as empty, so a null result from the meta state also
		// shows the empty-state view.
		if(getItemCount() == 0) {
			recyclerView.setVisibility(View.GONE);
			emptyStateView.setVisibility(View.VISIBLE);
		} else {
			recyclerView.setVisibility(View.VISIBLE);
			emptyStateView.setVisibility(View.GONE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		switch (viewType)
		{
			case ENUM_ITEM_TYPE_BATTLE:
				NewsStatsBattleViewHolder battleViewHolder = new NewsStatsBattleViewHolder(
						LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_battle, parent, false));
				battleViewHolder.setListener(battleViewHoldersListener);
				holder = battleViewHolder;
				break;
			case ENUM_ITEM_TYPE_LEAGUE:
				// League rows get no click listener.
				holder = new NewsStatsLeagueViewHolder(
						LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_league, parent, false));
				break;
			case ENUM_ITEM_TYPE_TEXT:
				NewsStatsSimpleTextViewHolder simpleTextViewHolder =  new NewsStatsSimpleTextViewHolder(
						LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_simple_text, parent, false));
				simpleTextViewHolder.setListener(simpleTextViewHoldersListener);
				holder = simpleTextViewHolder;
				break;
			default:
				holder = null;
				break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Each cast relies on the same kind-to-type mapping that chose the holder in
		// onCreateViewHolder.
		switch (getItemViewType(position))
		{
			case ENUM_ITEM_TYPE_BATTLE:
				NewsStatsBattleViewHolder battleViewHolder = (NewsStatsBattleViewHolder) holder;
				battleViewHolder.setNews((BattleNews) allNews.get(position));
				break;
			case ENUM_ITEM_TYPE_LEAGUE:
				NewsStatsLeagueViewHolder leagueViewHolder = (NewsStatsLeagueViewHolder) holder;
				leagueViewHolder.setNews((LeagueNews) allNews.get(position));
				break;
			case ENUM_ITEM_TYPE_TEXT:
				NewsStatsSimpleTextViewHolder textViewHolder = (NewsStatsSimpleTextViewHolder) holder;
				textViewHolder.setNews((SimpleTextNews) allNews.get(position));
				break;
		}
	}

	@Override
	public int getItemCount() {
		// A null list before any load counts as zero items.
		return allNews == null ? 0 : allNews.size();
	}

	@Override
	public int getItemViewType(int position) {
		int type = allNews.get(position).getKind();

		// news kind: 1 league, 2 and 3 battle, 4 text
		switch (type)
		{
			// The default label falls through to the battle case, so an unknown kind also becomes
			// a battle row.
			default:
			case News.NEWS_KIND_BATTLE:
			case News.NEWS_KIND_OFFLINE_BATTLE:
				return ENUM_ITEM_TYPE_BATTLE;
			case News.NEWS_KIND_LEAGUE:
				return ENUM_ITEM_TYPE_LEAGUE;
			case News.NEWS_KIND_SIMPLE_TEXT:
				return ENUM_ITEM_TYPE_TEXT;
		}
	}
}
