/*
 * A stats tab bar with five buttons that plays a tap sound on every click and then forwards the
 * click to one listener. The constructor preloads the tap sound, and onFinishInflate binds the
 * buttons and fills the tournament badge once, from meta state. setTabSelection disables the
 * button of the tab that is already open.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.sound.SoundPlayer;

public class StatsTabbarViewController extends LinearLayout {
    public interface TabbarViewControllerListener {
        void onNewsSelected(StatsTabbarViewController controller);
        void onTournamentSelected(StatsTabbarViewController controller);
        void onAchievementSelected(StatsTabbarViewController controller);
        void onCollectionsSelected(StatsTabbarViewController controller);
        void onStatisticsSelected(StatsTabbarViewController controller);
    }

    public TabbarViewControllerListener getListener() {
        return mListener;
    }

    public void setListener(TabbarViewControllerListener mListener) {
        this.mListener = mListener;
    }

    private View mNewsButton;
    private View mTournamentButton;
    private View mAchievementsButton;
    private View mCollectionsButton;
    private View mStatisticsButton;

    private TextView mTournamentShieldTextView;

    public static final int ENUM_SELECTION_NEWS = 0;
    public static final int ENUM_SELECTION_TOURNAMENT = 1;
    public static final int ENUM_SELECTION_ACHIEVEMENTS = 2;
    public static final int ENUM_SELECTION_COLLECTIONS = 3;
    public static final int ENUM_SELECTION_STATISTICS = 4;

    private TabbarViewControllerListener mListener;

    /**
     * The sound is preloaded here so it is ready by the first tap; this is skipped in layout
     * preview, where no player should be touched.
     */
    public StatsTabbarViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
        }
    }

    public StatsTabbarViewController(Context context) {
        this(context, null);
    }

    public StatsTabbarViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mNewsButton = findViewById(R.id.layout_tabbar_news);
        mNewsButton.setOnClickListener(mButtonsClickListener);

        mTournamentButton = findViewById(R.id.layout_tabbar_tournament);
        mTournamentButton.setOnClickListener(mButtonsClickListener);

        mAchievementsButton = findViewById(R.id.layout_tabbar_achievements);
        mAchievementsButton.setOnClickListener(mButtonsClickListener);

        mCollectionsButton = findViewById(R.id.layout_tabbar_collections);
        mCollectionsButton.setOnClickListener(mButtonsClickListener);

        mStatisticsButton = findViewById(R.id.layout_tabbar_statistics);
        mStatisticsButton.setOnClickListener(mButtonsClickListener);

        // плашка с количеством доступных наград турнира
        mTournamentShieldTextView = findViewById(R.id.layout_tabbar_news_text);

        // Layout preview stops here so that no meta state is read through Manager.
        if (this.isInEditMode()) {
            return;
        }

        updateTournamentShield();
    }

    /**
     * The gold reward counts only when it can be taken and the last league recalculation's gold
     * value is non-zero; the crystal reward counts whenever it can be taken. With both true the
     * badge reads "2", and with neither it is hidden.
     */
    private void updateTournamentShield() {
        int count = 0;
        if (Manager.getMetaState().isCanTakeGoldReward() && Manager.getMetaState().getLastLeagueRecalcGoldRewardGet() != 0) {
            count++;
        }
        if (Manager.getMetaState().isCanTakeCrystalReward()) {
            count++;
        }
        if (count == 0) {
            mTournamentShieldTextView.setVisibility(View.INVISIBLE);
        } else {
            mTournamentShieldTextView.setVisibility(View.VISIBLE);
        }
        // The text is set even when the badge is hidden, so a count of zero leaves "0" in the
        // invisible label.
        mTournamentShieldTextView.setText(Integer.toString(count));
    }

    /**
     * The tap sound plays before the dispatch, for any click that reaches this listener.
     */
    private OnClickListener mButtonsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
        if (v == mNewsButton) {
            onNewsClick();
        } else if (v == mTournamentButton) {
            onTournamentClick();
        } else if (v == mAchievementsButton) {
            onAchievementsClick();
        } else if (v == mCollectionsButton) {
            onCollectionsClick();
        } else if (v == mStatisticsButton) {
            onStatisticsClick();
        }
        }
    };

    private void onNewsClick() {
        if (mListener != null) {
            mListener.onNewsSelected(this);
        }
    }

    private void onTournamentClick() {
        if (mListener != null) {
            mListener.onTournamentSelected(this);
        }
    }

    private void onAchievementsClick() {
        if (mListener != null) {
            mListener.onAchievementSelected(this);
        }
    }

    private void onCollectionsClick() {
        if (mListener != null) {
            mListener.onCollectionsSelected(this);
        }
    }

    private void onStatisticsClick() {
        if (mListener != null) {
            mListener.onStatisticsSelected(this);
        }
    }

    /**
     * The open tab's button is disabled and the other four are enabled; a value outside 0–4 leaves
     * all five enabled.
     */
    public void setTabSelection(int tabSelection) {
        mNewsButton.setEnabled(tabSelection != ENUM_SELECTION_NEWS);
        mTournamentButton.setEnabled(tabSelection != ENUM_SELECTION_TOURNAMENT);
        mAchievementsButton.setEnabled(tabSelection != ENUM_SELECTION_ACHIEVEMENTS);
        mCollectionsButton.setEnabled(tabSelection != ENUM_SELECTION_COLLECTIONS);
        mStatisticsButton.setEnabled(tabSelection != ENUM_SELECTION_STATISTICS);
    }
}
