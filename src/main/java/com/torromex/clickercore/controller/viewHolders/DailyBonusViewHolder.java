/*
 * Binds a market row to the game's next daily reward. updateView looks the reward up by the id
 * GameState holds and shows its coins and crystals. It then either enables the take button or
 * disables it and shows the time left. A tap collects through GameManager and notifies the help
 * manager while HelpState does not yet mark the reward as collected. It then calls updateView to
 * show the next reward.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.DailyReward;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

import java.util.Date;

/**
 * Market row of the daily reward: shows the next reward and, until it is due, the time left; once
 * due, its button takes it.
 */
public class DailyBonusViewHolder extends RecyclerView.ViewHolder {

    private PriceView coinsPriceView;
    private TextView crystalsTextView;
    private TextView takeButton;

    public DailyBonusViewHolder(View itemView) {
        super(itemView);

        coinsPriceView = itemView.findViewById(R.id.layout_shop_market_daily_coins_price_view);
        crystalsTextView = itemView.findViewById(R.id.layout_shop_market_daily_crystals_text);
        takeButton = itemView.findViewById(R.id.layout_shop_market_daily_take_button);
        takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
                // Readiness is checked against the clock again at the tap, rather than taken from
                // the state updateView last set.
                if (isReady()) {
                    Manager.getGameManager().collectDailyReward();
                    if (!Manager.getHelpState().isDailyCollected()) {
                        Manager.getHelpManager().dailyRewardCollected();
                    }
                    updateView();
                }
            }
        });

        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
    }

    public void updateView() {
        DailyReward reward = Manager.getEntityManager().dailyRewardWithId(Manager.getGameState().getNextDailyRewardId());
        coinsPriceView.setPeopleStructure(Common.parsePeople(reward.getCoinsReward(), false));
        crystalsTextView.setText(String.format("+%d", reward.getCrystalsReward()));

        boolean isReady = isReady();
        takeButton.setEnabled(isReady);
        if (isReady) {
            takeButton.setText(R.string.shop_market_daily_take);
        } else {
            // This is the time left in milliseconds: a next reward time of 1,000,000 and a current
            // time of 940,000 give 60,000. The label changes only when updateView is called again.
            takeButton.setText(Common.formatTimeForInterval(Manager.getGameState().getNextDailyRewardTime() - new Date().getTime()));
        }
    }

    private boolean isReady() {
        // The reward is ready from its exact time onward.
        return new Date().getTime() >= Manager.getGameState().getNextDailyRewardTime();
    }
}
