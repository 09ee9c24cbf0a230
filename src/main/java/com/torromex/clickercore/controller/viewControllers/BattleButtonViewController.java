/*
 * A LinearLayout that shows the battle button and one of three army panels: no army, units still
 * queued for building, or built units only. onFinishInflate finds the child views, attaches the
 * click handler, subscribes one receiver to broadcasts and draws the first state. Each
 * "ui_second_tick" broadcast redraws it, and onDetachedFromWindow unsubscribes. Clicks reach the
 * listener only when the tutorial state in Manager allows them, and the first allowed click is
 * recorded as the battle tap.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;

public class BattleButtonViewController extends LinearLayout {

    private void checkForAppear() {
    }

    // region - Interfaces

    public interface BattleButtonListener {
        /**
         * Called only after the tutorial and people-total checks in onClickListener pass.
         */
        void onBattleButtonClicked();
    }
    // endregion

    // region - Variables
    private View               emptyArmyStateContainer;
    private View               buildingArmyStateContainer;
    private View               buildArmyStateContainer;
    private View               buttonView;
    private TextView           buildedCountTextView;
    private TextView           buildingCountTextView;
    private TextView           buildingTimerTextView;
    private BattleButtonListener listener;
    public BattleButtonListener getListener() {
        return listener;
    }
    public void setListener(BattleButtonListener listener) {
        this.listener = listener;
    }
    /**
     * Tutorial gate: quest number must be at least 100 or at most 0, and the battle must already
     * be tapped or the people total must reach the help-more-coins default. Example: quest 50
     * ignores every tap; quest 100, not tapped and people below the threshold also ignores it.
     */
    private OnClickListener onClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            if((Manager.getHelpState().getCurrentTutorialQuest() >= 100 || Manager.getHelpState().getCurrentTutorialQuest() <=0) && (Manager.getHelpState().isBattleTapped() || !(Manager.getGameState().getPeopleTotal().getValue() < Manager.getGameDefaults().getHelpMoreCoins()))) {
                // The tap is recorded once, before the listener runs, so later clicks skip the
                // help manager.
                if(Manager.getHelpState().isBattleTapped() == false){
                    Manager.getHelpManager().battleTapped();
                }
                if(listener != null){
                    listener.onBattleButtonClicked();
                }
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // "ui_second_tick" drives the panel and timer refresh; "ui_help_check_quest_state"
                // is received but takes no action here.
                switch (intent.getAction()) {
                    case "ui_second_tick":
                        updateUI();
                        break;
                    case "ui_help_check_quest_state":
                        break;
                }
            }
        }
    };
    // endregion

    // region - Constructors
    public BattleButtonViewController(Context context) {
        this(context, null);
    }

    public BattleButtonViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BattleButtonViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // endregion

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        emptyArmyStateContainer = findViewById(R.id.battle_button_army_empty_container);
        buildingArmyStateContainer = findViewById(R.id.battle_button_army_building_container);
        buildArmyStateContainer = findViewById(R.id.battle_button_army_default_container);
        buttonView = findViewById(R.id.battle_button_image_view);
        // The click handler goes on the inner image view, not on this layout.
        buttonView.setOnClickListener(onClickListener);
        buildedCountTextView = findViewById(R.id.battle_button_army_default_count_text_view);
        buildingCountTextView = findViewById(R.id.battle_button_army_building_count_text_view);
        buildingTimerTextView = findViewById(R.id.battle_button_army_building_timer_text_view);
        // Passes the layout's current enabled flag on to buttonView, which setEnabled needs to
        // have found first.
        setEnabled(isEnabled());
        // Broadcast and Manager access is skipped in the layout editor.
        if (!isInEditMode()) {
            Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
            Common.subscribeToIntent("ui_help_check_quest_state", broadcastReceiver);
            updateUI();
        }
    }

    /**
     * Unsubscribing here pairs with the subscription made in onFinishInflate.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            Common.unsubcribeFromIntent(broadcastReceiver);
        }
    }

    /**
     * Keeps the inner button's enabled state equal to the layout's; buttonView must already be
     * found.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        buttonView.setEnabled(enabled);
    }

    private void updateUI(){
        // Shown only at quest 100 exactly or after the battle was tapped; otherwise disabled with
        // all three panels hidden.
        if(Manager.getHelpState().getCurrentTutorialQuest() == 100 || Manager.getHelpState().isBattleTapped()){
            setEnabled(true);
            // Panel choice: built plus queued below 1 shows the empty panel; any queued units show
            // the building panel; otherwise the built count. Example: 3 built and 2 queued gives
            // the building panel.
            if(Manager.getBattleState().getUnitsCountInBuildQueue() + Manager.getBattleState().getUnitsCount() < 1){
                emptyArmyStateContainer.setVisibility(View.VISIBLE);
                buildingArmyStateContainer.setVisibility(View.INVISIBLE);
                buildArmyStateContainer.setVisibility(View.INVISIBLE);
            } else if(Manager.getBattleState().getUnitsCountInBuildQueue() > 0){
                emptyArmyStateContainer.setVisibility(View.INVISIBLE);
                buildingArmyStateContainer.setVisibility(View.VISIBLE);
                buildArmyStateContainer.setVisibility(View.INVISIBLE);
                drawCreationArmyState();
            } else {
                emptyArmyStateContainer.setVisibility(View.INVISIBLE);
                buildingArmyStateContainer.setVisibility(View.INVISIBLE);
                buildArmyStateContainer.setVisibility(View.VISIBLE);
                drawDefaultArmyState();
            }
            if(!Manager.getHelpState().isBattleTapped()) {
                checkForAppear();
            }
        } else {
            setEnabled(false);
            emptyArmyStateContainer.setVisibility(View.INVISIBLE);
            buildingArmyStateContainer.setVisibility(View.INVISIBLE);
            buildArmyStateContainer.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Shows built over built-plus-queued, so 3 built and 2 queued reads "3/5", plus the remaining
     * build time formatted by Common.
     */
    private void drawCreationArmyState(){
        buildingCountTextView.setText(String.format("%d/%d",Manager.getBattleState().getUnitsCount(),Manager.getBattleState().getUnitsCount()+Manager.getBattleState().getUnitsCountInBuildQueue()));
        buildingTimerTextView.setText(Common.formatTimeForInterval(Manager.getBattleState().getTimeToUnitsBuilding()));
    }
    /**
     * Shows the built unit count alone, used when nothing is queued.
     */
    private void drawDefaultArmyState(){
        buildedCountTextView.setText(Integer.toString(Manager.getBattleState().getUnitsCount()));
    }

}
