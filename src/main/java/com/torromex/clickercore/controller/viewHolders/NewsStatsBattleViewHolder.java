/*
 * Shows one battle news entry as a recycler row. setNews stores the entry and redraws it. A tap on
 * the row hands the holder itself to the listener, which can then read the entry through getNews.
 * Whether the player attacked decides the layout: the player's "you" marker and army rate go on
 * the left when attacking and on the right when defending, and the crown marks the winning side. A
 * defeat while defending also shows the bank-robbed marker. A null entry leaves every view as it
 * was.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.game.entities.news.BattleNews;
import com.torromex.clickercore.model.game.entities.news.News;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsStatsBattleViewHolder extends RecyclerView.ViewHolder {

    //region Constants
    private static final String DATE_FORMAT_STRING = "dd MMM HH:mm";
    /**
     * Built once when the class loads, using the default locale, and shared by every holder. It
     * shows the day, the short month name and the 24-hour time.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat(DATE_FORMAT_STRING);
    //endregion

    //region Listener
    public interface HolderListener {
        void onBattleHolderClicked(NewsStatsBattleViewHolder holder);
    }
    //endregion

    //region Vars
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onBattleHolderClicked(NewsStatsBattleViewHolder.this);
            }
        }
    };

    private HolderListener listener;

    /**
     * Recomputed from the entry's kind on every redraw. It then drives both the bank-robbed marker
     * and the choice of side.
     */
    private boolean playerAttacker;

    private BattleNews news;

    private TextView stateText;
    private TextView enemyText;
    private TextView cupsText;
    private View bankRobbedView;

    private TextView leftRateText;
    private TextView rightRateText;

    private View leftCrown;
    private View rightCrown;

    private View youLeftView;
    private View youRightView;

    private TextView dateText;
    //endregion

    //region Getters/Setters
    public HolderListener getListener() {
        return listener;
    }

    public void setListener(HolderListener listener) {
        this.listener = listener;
    }

    public BattleNews getNews() {
        return news;
    }

    public void setNews(BattleNews news) {
        this.news = news;
        updateView();
    }
    //endregion

    //region Constructor
    public NewsStatsBattleViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(onClickListener);

        stateText = itemView.findViewById(R.id.news_battle_state_text);
        enemyText = itemView.findViewById(R.id.news_battle_enemy_text);
        cupsText = itemView.findViewById(R.id.news_battle_cups_text);
        bankRobbedView = itemView.findViewById(R.id.news_battle_bank_robbed);

        leftRateText = itemView.findViewById(R.id.news_battle_left_rate_text);
        rightRateText = itemView.findViewById(R.id.news_battle_right_rate_text);

        leftCrown = itemView.findViewById(R.id.news_battle_left_crown);
        rightCrown = itemView.findViewById(R.id.news_battle_right_crown);

        youLeftView = itemView.findViewById(R.id.news_battle_you_left);
        youRightView = itemView.findViewById(R.id.news_battle_you_right);

        dateText = itemView.findViewById(R.id.news_battle_date);
    }
    //endregion

    //region PrivateMethods
    private void updateView() {
        if (news != null) {
            // The battle kind, unlike the offline battle kind, means the player was the attacker
            playerAttacker = (news.getKind() == News.NEWS_KIND_BATTLE);
            // A win gets the good background and the positive cup colour, and it never shows the
            // bank-robbed marker, whichever side attacked.
            if (news.isWin()) {
                stateText.setText(R.string.stats_news_battle_win);
                stateText.setBackgroundResource(R.drawable.news_good_new_bg);
                cupsText.setTextColor(itemView.getResources().getColor(R.color.text_news_positive));
                bankRobbedView.setVisibility(View.GONE);
            } else {
                // The bank-robbed marker appears only for a defeat while defending.
                if (!playerAttacker) {
                    bankRobbedView.setVisibility(View.VISIBLE);
                } else {
                    bankRobbedView.setVisibility(View.GONE);
                }
                stateText.setText(R.string.stats_news_battle_defeat);
                stateText.setBackgroundResource(R.drawable.news_bad_new_bg);
                cupsText.setTextColor(itemView.getResources().getColor(R.color.text_news_negative));
            }
            // The entry must carry an enemy, because its nick is read without a null check.
            enemyText.setText(news.getEnemyFriend().getNick());

            // The cup result is shown as a plain integer, in the colour chosen above from the win
            // or loss.
            cupsText.setText(Integer.toString(news.getCupsResult()));

            if (playerAttacker) {
                youLeftView.setVisibility(View.VISIBLE);
                youRightView.setVisibility(View.GONE);

                // When attacking, the player is on the left, so a win crowns the left side. For
                // example, an attack that was lost shows only the right crown.
                leftCrown.setVisibility(news.isWin() ? View.VISIBLE : View.GONE);
                rightCrown.setVisibility(!news.isWin() ? View.VISIBLE : View.GONE);

                leftRateText.setText(Integer.toString(news.getPlayerArmyRate()));
                rightRateText.setText(Integer.toString(news.getEnemyArmyRate()));
            } else {
                youRightView.setVisibility(View.VISIBLE);
                youLeftView.setVisibility(View.GONE);

                // When defending, the player is on the right, so a win crowns the right side and a
                // loss crowns the enemy on the left.
                leftCrown.setVisibility(news.isWin() ? View.GONE : View.VISIBLE);
                rightCrown.setVisibility(!news.isWin() ? View.GONE : View.VISIBLE);

                rightRateText.setText(Integer.toString(news.getPlayerArmyRate()));
                leftRateText.setText(Integer.toString(news.getEnemyArmyRate()));
            }

            // The Date constructor reads getDate as milliseconds since the epoch.
            Date date = new Date(news.getDate());
            dateText.setText(DATE_FORMAT.format(date));
        }
    }
    //endregion
}
