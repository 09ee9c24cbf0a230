/*
 * Runs one combat round on screen: picking an enemy in a chooser view, then playing the result in
 * a battle-process view. The prepare overloads set the starting enemy and two flags. Those flags
 * decide which branch searchEnemy takes: the general-battle request, a friend request, or a paid
 * search. A search puts the chooser into its loading state. Its Block callbacks then either show
 * the enemy or tell the listener nothing was found. makeBattle computes the result through the
 * battle manager, hides the chooser and starts the process view. The owner learns about failure
 * and closing only through ViewControllerListener.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.battle.ArmyUnit;
import com.torromex.clickercore.model.battle.BattleResult;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.BattleProcessView;
import com.torromex.clickercore.view.ChooseBattleEnemyView;

public class CombatViewController extends RelativeLayout {

    /**
     * Callbacks to the owner. onEnemyNotFind fires when any search's recieveEnemy call fails.
     * onCloseCombatRequest fires when the battle-process view reports its complete button.
     */
    public interface ViewControllerListener{
        void onEnemyNotFind();
        void onCloseCombatRequest();
    }

    private ChooseBattleEnemyView chooserBattleView;
    private BattleProcessView battleProcessView;

    private ViewControllerListener listener;

    /**
     * The Friend passed to recieveEnemy as the requested target. A successful search replaces it
     * with the battle state's enemy friend, and null asks for no particular one.
     */
    private Friend enemy;

    /**
     * The two flags are set only by the prepare overloads and by the general-battle success
     * callback, and they choose the branch in searchEnemy.
     */
    private boolean fromGeneralBattle;
    private boolean fromFriend;

    public ViewControllerListener getListener() {
        return listener;
    }

    public void setListener(ViewControllerListener listener) {
        this.listener = listener;
    }

    public boolean isFromGeneralBattle() {
        return fromGeneralBattle;
    }

    public void setFromGeneralBattle(boolean fromGeneralBattle) {
        this.fromGeneralBattle = fromGeneralBattle;
    }

    public boolean isFromFriend() {
        return fromFriend;
    }

    public void setFromFriend(boolean fromFriend) {
        this.fromFriend = fromFriend;
    }

    public Friend getEnemy() {
        return enemy;
    }

    public void setEnemy(Friend enemy) {
        this.enemy = enemy;
    }

    public CombatViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The positive button starts the battle first and only then clears the shield. The negative
     * button leaves the chooser in whatever state it already had.
     */
    private void showAlertForShield() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(R.string.btl_alert_shield_before_battle_title)
                .setMessage(R.string.btl_alert_shield_before_battle_desc)
                .setPositiveButton(R.string.btl_alert_shield_before_battle_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        makeBattle();
                        Manager.getGameManager().nullifyShield();

                    }
                })
                .setNegativeButton(R.string.btl_alert_shield_before_battle_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Clearing the enemy first means the friend branch skips its rebuild, and the other branches
     * send recieveEnemy a null target.
     */
    private ChooseBattleEnemyView.ViewListener chooseBattleViewListener = new ChooseBattleEnemyView.ViewListener() {
        @Override
        public void onNextEnemySearchRequest() {
            // The loading state means a search is already in progress
            if (chooserBattleView.getChooseBattleEnemyState() != ChooseBattleEnemyView.ENUM_CHOOSE_BATTLE_ENEMY_STATE_LOADING) {
                setEnemy(null);
                searchEnemy();
                chooserBattleView.updateNextEnemyAvaibality();
            }
        }

        @Override
        public void onStartBattleRequest() {
            // The warning is shown only while the shield still has time left and is in its normal
            // state; otherwise the battle starts at once.
            if (Manager.getGameState().getTimeToRevokeShield() > 0 && Manager.getGameState().isShieldNormal()) {
                showAlertForShield();
            } else {
                makeBattle();
            }
        }
    };

    private BattleProcessView.ViewListener battleProcessViewListener = new BattleProcessView.ViewListener() {
        @Override
        public void onCompleteButtonPressed() {
            if (listener != null) {
                listener.onCloseCombatRequest();
            }
        }
    };

    public CombatViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombatViewController(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both child views must exist under these ids in the inflated layout, because their
        // listeners are attached here and later code dereferences them without checks.
        chooserBattleView = findViewById(R.id.layout_army_battle_choose_enemy_view_controller);
        chooserBattleView.setListener(chooseBattleViewListener);

        battleProcessView = findViewById(R.id.layout_army_battle_process_view_controller);
        battleProcessView.setListener(battleProcessViewListener);

        // Manager calls are skipped in the layout editor preview, where isInEditMode is true.
        if (!isInEditMode()) {
            Manager.getBattleManager().updateFirstEnemyFindCost();
            chooserBattleView.updateCosts();
        }
    }

    /**
     * Returns to the chooser with no enemy and no chooser state, ready for the next prepare and
     * searchEnemy.
     */
    public void reset() {
        chooserBattleView.setChooseBattleEnemyState(ChooseBattleEnemyView.ENUM_CHOOSE_BATTLE_ENEMY_STATE_UNDEFINED);
        chooserBattleView.setVisibility(VISIBLE);
        battleProcessView.setVisibility(GONE);
        setEnemy(null);
    }

    /**
     * Chooser states used here: loading while searching, show once an enemy is shown, undefined
     * after reset or battle. The first branch is used once, because a success clears
     * fromGeneralBattle. Later searches go to the friend branch or the paid branch.
     */
    public void searchEnemy() {

        chooserBattleView.setChooseBattleEnemyState(ChooseBattleEnemyView.ENUM_CHOOSE_BATTLE_ENEMY_STATE_LOADING);
        chooserBattleView.updateCosts();

        if (isFromGeneralBattle()) {
            Manager.getBattleManager().recieveEnemy(getEnemy(), new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    setFromGeneralBattle(false);
                    enemyFound();
                }

                @Override
                public void onFail(Exception error) {
                    enemyNotFound();
                }
            });
        } else if (isFromFriend()) {
            if (enemy != null) {
                // A fresh Friend carrying only the game id is sent, so no other fields of the
                // earlier enemy reach the request.
                enemy = new Friend(enemy.getGameId());
            }

            Manager.getBattleManager().recieveEnemy(getEnemy(), new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    enemyFound();
                }

                @Override
                public void onFail(Exception error) {
                    enemyNotFound();
                }
            });
        } else {
            // A failed purchase sends no request; the chooser shows the last enemy again.
            Manager.getGameManager().buyForPeople(Manager.getBattleState().getPoweredBattleCost(), new Block<Void>() {
                @Override
                public void onSuccess(Void success) {
                    Manager.getBattleManager().updateNextEnemyFindCost();
                    // A training enemy is dropped after payment, so the paid search asks for an
                    // enemy with a null target instead of the training one.
                    if (getEnemy() != null && getEnemy().getGameId().equals(Friend.TRAINING_ENEMY_ID)) {
                        setEnemy(null);
                    }

                    Manager.getBattleManager().recieveEnemy(getEnemy(), new Block<Void>() {
                        @Override
                        public void onSuccess(Void success) {
                            enemyFound();
                        }

                        @Override
                        public void onFail(Exception error) {
                            enemyNotFound();
                        }
                    });
                }

                @Override
                public void onFail(Exception error) {
                    chooserBattleView.setChooseBattleEnemyState(ChooseBattleEnemyView.ENUM_CHOOSE_BATTLE_ENEMY_STATE_SHOW);
                }
            });
        }
    }

    /**
     * Pushes the current enemy into the chooser. For example, after prepare() picks the training
     * friend, calling this shows it without any search.
     */
    public void showEnemy() {
        chooserBattleView.setEnemy(enemy);
        chooserBattleView.setChooseBattleEnemyState(ChooseBattleEnemyView.ENUM_CHOOSE_BATTLE_ENEMY_STATE_SHOW);
    }

    /**
     * The Block carries Void, so the found enemy is read from the battle state instead. The
     * chooser is passed null rather than that enemy.
     */
    private void enemyFound() {
        enemy = Manager.getBattleState().getEnemyFriend();
        chooserBattleView.setEnemy(null);
        chooserBattleView.setChooseBattleEnemyState(ChooseBattleEnemyView.ENUM_CHOOSE_BATTLE_ENEMY_STATE_SHOW);
    }

    private void enemyNotFound() {
        if (listener != null) {
            listener.onEnemyNotFind();
        }
    }

    /**
     * Does nothing unless the battle state already holds an enemy friend, so a battle can start
     * only after a successful search.
     */
    private void makeBattle() {
        if (Manager.getBattleState().getEnemyFriend() != null) {
            Manager.getGameAnalyticsManager().addDesignEvent("Battle_Started");
            Manager.getGameAnalyticsManager().addDesignEvent("Character_Warrior", Manager.getBattleState().getArmyUnitByType(ArmyUnit.ENUM_ARMY_UNIT_TYPE_RED).getCount());
            Manager.getGameAnalyticsManager().addDesignEvent("Character_Archer", Manager.getBattleState().getArmyUnitByType(ArmyUnit.ENUM_ARMY_UNIT_TYPE_GREEN).getCount());
            Manager.getGameAnalyticsManager().addDesignEvent("Character_Mage", Manager.getBattleState().getArmyUnitByType(ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE).getCount());
            // Integer division. With 7 units of which 2 were bought, (7 - 2) / 2 sends 2.
            Manager.getGameAnalyticsManager().addDesignEvent("Character_Top", (Manager.getBattleState().getUnitsCount() - Manager.getBattleState().getBoughtUnits()) / 2);

            // The process view prepares its enemy before makeBattleWithEnemy computes the result.
            battleProcessView.prepareEnemy();

            BattleResult result = Manager.getBattleManager().makeBattleWithEnemy();
            if (result.isPlayerWin()) {
                Manager.getGameAnalyticsManager().addDesignEvent("Battle_Win");
            }

            // Setting the chooser back to undefined means a later reset or search starts from a
            // neutral state rather than from show.
            chooserBattleView.setVisibility(GONE);
            chooserBattleView.setChooseBattleEnemyState(ChooseBattleEnemyView.ENUM_CHOOSE_BATTLE_ENEMY_STATE_UNDEFINED);

            battleProcessView.setBattleResult(result);
            battleProcessView.setVisibility(VISIBLE);
            battleProcessView.startBattle();
        }
    }

    public void setSearchEnabled(boolean searchEnabled) {
        chooserBattleView.setSearchEnabled(searchEnabled);
    }

    /**
     * Posted to the main looper so the combat help alert runs after the current message.
     * combatShowed is marked right after, so the help appears only while isCombatShowed is false.
     */
    public void startController() {
        if (!Manager.getHelpState().isCombatShowed()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //Alert help combat
                    Manager.getAlertsManager().showHelpCombat(chooserBattleView);
                    Manager.getHelpManager().combatShowed();
                }
            });
        }
    }

    /**
     * Prepares the attacking army first. A player with no won combats and no sacrifices gets the
     * training enemy with search disabled. Anyone else gets no enemy and search enabled.
     */
    public void prepare() {
        Manager.getBattleManager().prepareAttackingArmy();

        if (Manager.getBattleState().getCombatsWon() < 1 && Manager.getSacrificeState().getTotalSacrifices() == 0) {
            enemy = Friend.getFirstEnemyTrainingFriend();
            setSearchEnabled(false);
        } else {
            enemy = null;
            setSearchEnabled(true);
        }

        // The first search after prepare always takes the general-battle branch, and no later one
        // is a friend's.
        setFromGeneralBattle(true);
        setFromFriend(false);
    }

    /**
     * A null enemy changes nothing. Because prepare() resets fromFriend to false, this overload
     * must run after it for the friend branch to take effect.
     */
    public void prepare(Friend enemy) {
        if (enemy != null) {
            this.enemy = enemy;
            setFromGeneralBattle(false);
            setFromFriend(true);
        }
    }

}
