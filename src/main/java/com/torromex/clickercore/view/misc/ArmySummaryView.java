/*
 * Holds two rate text fields, one for the player and one for the enemy. It finds them among its
 * inflated children once inflation ends and hands them out through getters, so callers can set
 * their text.
 */
package com.torromex.clickercore.view.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;

public class ArmySummaryView extends FrameLayout {

    /**
     * Returns null until onFinishInflate has run, so read these only after the view has been
     * inflated from XML.
     */
    public TextView getPlayerArmyRateText() {
        return playerArmyRateText;
    }
    public TextView getEnemyArmyRateText() {
        return enemyArmyRateText;
    }

    private TextView playerArmyRateText;
    private TextView enemyArmyRateText;

    public ArmySummaryView(Context context) {
        this(context, null);
    }

    public ArmySummaryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArmySummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Ищем наши текстовые поля
        playerArmyRateText = findViewById(R.id.summary_player_rate_text);
        // findViewById searches only this view and its subtree.
        enemyArmyRateText = findViewById(R.id.summary_enemy_rate_text);
    }
}
