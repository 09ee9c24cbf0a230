/*
 * Lists news in a pull-to-refresh view and responds to taps on battle news and text news. Pulling
 * asks the meta manager for news; on success, NewsStatsRecyclerAdapter updates the list. A battle
 * entry fetches the enemy's latest data and opens FriendCityActivity from the host activity, with
 * the loader view set during the fetch. A text entry opens its link.
 */
package com.torromex.clickercore.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.controller.adapters.NewsStatsRecyclerAdapter;
import com.torromex.clickercore.controller.core.FriendCityActivity;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.news.BattleNews;
import com.torromex.clickercore.model.game.entities.news.SimpleTextNews;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.LoaderView;

public class NewsStatsFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View emptyStateView;
    private SwipeRefreshLayout refreshLayout;
    private LoaderView loaderView;

    private NewsStatsRecyclerAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_stats, container, false);

        recyclerView = v.findViewById(R.id.fragment_news_stats_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        emptyStateView = v.findViewById(R.id.fragment_news_stats_empty_view);

        refreshLayout = v.findViewById(R.id.fragment_news_stats_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);

        loaderView = v.findViewById(R.id.fragment_news_stats_loader_view);

        adapter = new NewsStatsRecyclerAdapter(recyclerView, emptyStateView);
        adapter.setListener(adapterListener);

        return v;
    }

    @Override
    public void onStart() {
        // Adds nothing to the base class behavior.
        super.onStart();
    }

    // refresh

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner stops on both outcomes, but the adapter is asked to update only on
            // success.
            Manager.getMetaManager().askForNewsForBackground(
                    false,
                    new Block<Void>() {
                        @Override
                        public void onSuccess(Void success) {
                            adapter.updateNews();
                            refreshLayout.setRefreshing(false);
                        }
                        @Override
                        public void onFail(Exception e) {
                            refreshLayout.setRefreshing(false);
                        }
                    });

        }
    };

    // adapter
    private NewsStatsRecyclerAdapter.Listener adapterListener = new NewsStatsRecyclerAdapter.Listener() {
        @Override
        public void openEnemyCityRequest(BattleNews battleNews) {
            if (getActivity() == null)
                return;
            // The loader state is set to 1 for the fetch and back to 0 in either callback. Each
            // callback resets it only while the fragment still has an activity.
            loaderView.setLoaderState(1);
            Friend.friendUpdate(
                    battleNews.getEnemyFriend(),
                    new Block<Friend>() {
                        @Override
                        public void onSuccess(Friend updatedFriend) {
                            if (getActivity() != null) {
                                Manager.getGameState().setSelectedFriend(updatedFriend);
                                // Same request code START_BATTLE as the other fragments that open a
                                // friend's city.
                                getActivity().startActivityForResult(new Intent(getActivity(), FriendCityActivity.class), MainActivity.START_BATTLE);
                                // Reset after the activity is started, on the same success path.
                                loaderView.setLoaderState(0);
                            }
                        }
                        @Override
                        public void onFail(Exception e) {
                            Activity activity = getActivity();
                            if (activity != null){
                                NotificatorViewController.getInstance().showNotification(activity.getString(R.string.note_no_friend_cyti), true);
                                loaderView.setLoaderState(0);
                            }
                        }
                    });
        }

        @Override
        public void openSimpleTextNews(SimpleTextNews news) {
            // Text news without a link has nothing to open and is ignored.
            if (news == null || news.getLinkString() == null)
                return;

            // openUrl runs between the two loader calls on the same thread, so the loader is reset
            // as soon as openUrl returns.
            loaderView.setLoaderState(1);
            news.openUrl(getActivity());
            loaderView.setLoaderState(0);
        }
    };
}
