/*
 * Screen that shows the selected friend's city, nick and an army rate comparison, and lets the
 * player confirm an attack. The friend comes from Manager's game state. The attack button plays a
 * tap sound, returns RESULT_OK and closes the screen, leaving the attack itself to the activity
 * that started this one. Setup in onCreate and teardown in onDestroy run only when
 * isApplicationWorkNormally returns true.
 */
package com.torromex.clickercore.controller.core;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.CityInfoViewController;
import com.torromex.clickercore.controller.viewControllers.CityViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.misc.ArmySummaryView;
import com.torromex.sound.SoundPlayer;

public class FriendCityActivity extends ClickerCoreActivity {

    // View Controllers

    private CityInfoViewController cityInfoViewController;
    private CityViewController cityViewController;

    // Views

    private ArmySummaryView armySummaryView;
    private TextView friendNameTextView;

    private View disabledAttackMessage;
    private View attackButton;
    /**
     * Finishes with RESULT_OK, so the starting activity can tell an attack choice from a back
     * press, which leaves the default canceled result.
     */
    private View.OnClickListener attackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            setResult(RESULT_OK);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isApplicationWorkNormally()){

            // Sounds
            SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);

            // Current layout setting
            setContentView(R.layout.activity_city_friend);

            // City Controllers Initializing
            cityInfoViewController = findViewById(R.id.city_info_panel);
            cityInfoViewController.setCity(Manager.getGameState().getSelectedFriend().getCity());

            cityViewController = findViewById(R.id.layout_city_controller);
            cityViewController.setCity(Manager.getGameState().getSelectedFriend().getCity());

            cityInfoViewController.setMenuButtonVisibility(View.GONE);

            // Views Initializing
            friendNameTextView = findViewById(R.id.activity_city_friend_name);
            friendNameTextView.setText(Manager.getGameState().getSelectedFriend().getNick());

            armySummaryView = findViewById(R.id.activity_city_friend_army_summary);
            updateArmySummaries();

            disabledAttackMessage = findViewById(R.id.activity_city_friend_disabled_attack_message);
            attackButton = findViewById(R.id.activity_city_friend_button_army);
            attackButton.setOnClickListener(attackClickListener);
            Friend friend = Manager.getGameState().getSelectedFriend();
            if (friend != null) {
                // The attack stays disabled, with the message shown, when the friend is under
                // protection, the unit recruitment help has not been shown yet, or the player has
                // no units; all three checks must pass to enable it.
                if (friend.isUnderProtection() || !Manager.getHelpState().isUnitsRecruitShowed()
                        || Manager.getBattleState().getUnitsCount() < 1) {
                    attackButton.setEnabled(false);
                    disabledAttackMessage.setVisibility(View.VISIBLE);
                } else {
                    attackButton.setEnabled(true);
                    disabledAttackMessage.setVisibility(View.INVISIBLE);
                }
            } else {
                // Without a selected friend the button is disabled but no message is shown.
                attackButton.setEnabled(false);
                disabledAttackMessage.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (isApplicationWorkNormally()){

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isApplicationWorkNormally()){

        }

    }

    private void updateArmySummaries() {
        // The player's rate comes from the battle state and the enemy's rate from the friend's
        // city army; both are shown as plain integers.
        int playerArmyRate = Manager.getBattleState().getArmyRate();
        int enemyArmyRate = Manager.getGameState().getSelectedFriend().getCity().getArmy().getArmyRate();

        armySummaryView.getPlayerArmyRateText().setText(Integer.toString(playerArmyRate));
        armySummaryView.getEnemyArmyRateText().setText(Integer.toString(enemyArmyRate));
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isApplicationWorkNormally()){

        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isApplicationWorkNormally()){

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isApplicationWorkNormally()){
            // Guarded like onCreate, where the controller is assigned, so it is torn down only
            // when it was set up.
            cityViewController.onDestroy();
        }
    }



}
