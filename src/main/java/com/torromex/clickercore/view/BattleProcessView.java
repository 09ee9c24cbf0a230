/*
 * Plays a three-round battle animation between the player and an enemy, then shows a win or lose
 * panel with a complete button. setBattleResult resets all views for a given result, prepareEnemy
 * fills in cup counts, the stolen amount and both friends, and startBattle begins the red round.
 * Each round starts a start animation on one player and one enemy weapon container, each watched
 * by a queue listener that forwards to swordCommonAnimationListener; after two end calls that
 * listener hides the pair and starts a star on the winner's side. starsAnimationListener then
 * starts the next round or the final step, with the shared animationState field deciding which.
 * onFinishInflate must run before setBattleResult, and setBattleResult before startBattle.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.battle.BattleResult;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;
import com.torromex.utils.AnimationQueueListener;

import java.util.concurrent.CountDownLatch;

public class BattleProcessView extends RelativeLayout {
    /**
     * Round states advance 0, 1, 2, 3, 4, 5, 6 in order: odd values are set when a color's weapons
     * start fighting, even values when that color's star is being shown.
     */
    private static final int ANIM_STATE_NOT_STARTED = 0;
    private static final int ANIM_STATE_RED_BATTLE = 1;
    private static final int ANIM_STATE_RED_STAR = 2;
    private static final int ANIM_STATE_GREEN_BATTLE = 3;
    private static final int ANIM_STATE_GREEN_STAR = 4;
    private static final int ANIM_STATE_BLUE_BATTLE = 5;
    private static final int ANIM_STATE_BLUE_STAR = 6;

    private int animationState;
    private BattleResult battleResult;
    private View completeContainer;
    private View winContainer;
    private View loseContainer;
    private TextView winCupsTextView;
    private PriceView winStolenBankPriceView;
    private TextView loseCupsTextView;
    private View completeButton;
    private BattleResultView playerView;
    private BattleResultView enemyView;
    private View playerRedSwordContainer;
    private ImageView playerRedSwordImage;
    private View playerGreenSwordContainer;
    private ImageView playerGreenSwordImage;
    private View playerBlueSwordContainer;
    private ImageView playerBlueSwordImage;
    private View enemyRedSwordContainer;
    private ImageView enemyRedSwordImage;
    private View enemyGreenSwordContainer;
    private ImageView enemyGreenSwordImage;
    private View enemyBlueSwordContainer;
    private ImageView enemyBlueSwordImage;
    private BattleFxView battleFxView;
    private ScrollView playerScrollView;
    private ScrollView enemyScrollView;
    private AnimationQueueListener leftWinAnimationListener;
    private AnimationQueueListener leftLoseAnimationListener;
    private AnimationQueueListener rightWinAnimationListener;
    private AnimationQueueListener rightLoseAnimationListener;
    private Animation leftWeaponDefaultAnimation;
    private Animation leftWeaponStartAnimation;
    private Animation leftWeaponWinAnimation;
    private Animation leftWeaponLoseAnimation;
    private Animation rightWeaponDefaultAnimation;
    private Animation rightWeaponStartAnimation;
    private Animation rightWeaponWinAnimation;
    private Animation rightWeaponLoseAnimation;
    /**
     * Shared by all four queue listeners built in onFinishInflate, so end calls from both sides of
     * a round arrive here.
     */
    private Animation.AnimationListener swordCommonAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The latch is recreated with a count of 2 at the start of each round, so the switch
            // runs only once both the player and the enemy weapon have reported an end.
            toSwitchStateCountDown.countDown();
            if (toSwitchStateCountDown.getCount() <= 0) {
                // Ending a round also calls the star step, which sets a star state; star states
                // have no case here, so later end calls within the same round do nothing.
                switch (animationState) {
                    case ANIM_STATE_RED_BATTLE:
                        processEndRedSwordsBattle();
                        processRedStarGiving();
                        break;
                    case ANIM_STATE_GREEN_BATTLE:
                        processEndGreenSwordsBattle();
                        processGreenStarGiving();
                        break;
                    case ANIM_STATE_BLUE_BATTLE:
                        processEndBlueSwordsBattle();
                        processBlueStarGiving();
                        break;
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    private Animation resultContainerShowAnim;
    /**
     * Passed to BattleResultView when a star is shown; its end moves red star to the green round,
     * green star to the blue round and blue star to the final panels.
     */
    private Animation.AnimationListener starsAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Battle states and the not-started state fall through with no action, so this
            // listener only advances the flow while a star is showing.
            switch (animationState) {
                case ANIM_STATE_RED_STAR:
                    processGreenSwordsBattle();
                    break;
                case ANIM_STATE_GREEN_STAR:
                    processBlueSwordsBattle();
                    break;
                case ANIM_STATE_BLUE_STAR:
                    processEndAnimation();
                    break;
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };
    /**
     * Used only as a counter, never awaited: it starts at 2 per round, one count for each side's
     * weapon animation.
     */
    private CountDownLatch toSwitchStateCountDown;
    /**
     * Only the complete button triggers the callback, and nothing happens if no ViewListener has
     * been set.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (completeButton == v) {
                if (listener != null) {
                    listener.onCompleteButtonPressed();
                }
            }
        }
    };
    private ViewListener listener;

    public ViewListener getListener() {
        return listener;
    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    public BattleProcessView(Context context) {
        this(context, null);
    }

    public BattleProcessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sounds are loaded up front because each round and both final panels play them later; the
     * layout editor preview skips loading.
     */
    public BattleProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (!isInEditMode()) {
            SoundPlayer.getPlayer().loadSounds(
                    R.raw.effect_battle_hit_1,
                    R.raw.effect_battle_hit_2,
                    R.raw.effect_battle_hit_3,
                    R.raw.effect_battle_win,
                    R.raw.effect_battle_lose
            );
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            completeContainer = findViewById(R.id.layout_battle_process_complete_container);
            winContainer = findViewById(R.id.layout_battle_proccess_win_container);
            loseContainer = findViewById(R.id.layout_battle_proccess_lose_container);

            // The cup and bank views are looked up inside their own containers, so their ids only
            // need to be unique within the win or lose container.
            winCupsTextView = winContainer.findViewById(R.id.layout_army_battle_win_cup);
            winStolenBankPriceView = winContainer.findViewById(R.id.layout_army_battle_win_bank_price_view);
            loseCupsTextView = loseContainer.findViewById(R.id.layout_army_battle_lose_cup);

            playerView = findViewById(R.id.layout_battle_process_player_result);
            enemyView = findViewById(R.id.layout_battle_process_enemy_result);

            completeButton = findViewById(R.id.layout_battle_process_complete_button);
            completeButton.setOnClickListener(clickListener);

            playerRedSwordContainer = findViewById(R.id.battle_process_player_red_weapon_container);
            playerRedSwordImage = findViewById(R.id.battle_process_player_red_weapon_image);
            playerGreenSwordContainer = findViewById(R.id.battle_process_player_green_weapon_container);
            playerGreenSwordImage = findViewById(R.id.battle_process_player_green_weapon_image);
            playerBlueSwordContainer = findViewById(R.id.battle_process_player_blue_weapon_container);
            playerBlueSwordImage = findViewById(R.id.battle_process_player_blue_weapon_image);

            enemyRedSwordContainer = findViewById(R.id.battle_process_enemy_red_weapon_container);
            enemyRedSwordImage = findViewById(R.id.battle_process_enemy_red_weapon_image);
            enemyGreenSwordContainer = findViewById(R.id.battle_process_enemy_green_weapon_container);
            enemyGreenSwordImage = findViewById(R.id.battle_process_enemy_green_weapon_image);
            enemyBlueSwordContainer = findViewById(R.id.battle_process_enemy_blue_weapon_container);
            enemyBlueSwordImage = findViewById(R.id.battle_process_enemy_blue_weapon_image);

            battleFxView = findViewById(R.id.layout_battle_process_fx);

            playerScrollView = findViewById(R.id.layout_battle_process_player_scroll_view);
            enemyScrollView = findViewById(R.id.layout_battle_process_enemy_scroll_view);

            leftWeaponDefaultAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sword_left_start_animation);
            leftWeaponStartAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sword_left_start_move_anim);
            leftWeaponWinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sword_left_win_animation);
            leftWeaponLoseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sword_left_lose_animation);

            rightWeaponDefaultAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sword_right_start_animation);
            rightWeaponStartAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sword_right_start_move_anim);
            rightWeaponWinAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sword_right_win_animation);
            rightWeaponLoseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.sword_right_lose_animation);

            // Each of the four queue listeners pairs a side's start animation with either that
            // side's win or lose animation and reports to swordCommonAnimationListener.
            leftWinAnimationListener = new AnimationQueueListener(swordCommonAnimationListener);
            leftWinAnimationListener.setAnimationAfter(leftWeaponStartAnimation, leftWeaponWinAnimation);

            leftLoseAnimationListener = new AnimationQueueListener(swordCommonAnimationListener);
            leftLoseAnimationListener.setAnimationAfter(leftWeaponStartAnimation, leftWeaponLoseAnimation);

            rightWinAnimationListener = new AnimationQueueListener(swordCommonAnimationListener);
            rightWinAnimationListener.setAnimationAfter(rightWeaponStartAnimation, rightWeaponWinAnimation);

            rightLoseAnimationListener = new AnimationQueueListener(swordCommonAnimationListener);
            rightLoseAnimationListener.setAnimationAfter(rightWeaponStartAnimation, rightWeaponLoseAnimation);

            // One animation instance is shared by the win and lose panels, since both are shown
            // through completeContainer.
            resultContainerShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.battle_res_container_show);
        }
    }

    /**
     * A null result is ignored and the previous result and views are kept. The enemy gets the
     * negated color flags, so each color has exactly one winner. For example, with isRedWin true
     * the player's red slot shows swordsman_long and the enemy's shows swordsman_short.
     */
    public void setBattleResult(BattleResult battleResult) {
        if (battleResult != null) {
            this.battleResult = battleResult;
            battleFxView.setVisibility(INVISIBLE);

            playerView.reset();
            playerView.setWinUnits(battleResult.isRedWin(), battleResult.isGreenWin(), battleResult.isBlueWin());
            playerView.hideVisibleStars();

            enemyView.reset();
            enemyView.setWinUnits(!battleResult.isRedWin(), !battleResult.isGreenWin(), !battleResult.isBlueWin());
            enemyView.hideVisibleStars();

            // Only one of the two containers is made visible now; completeContainer hides both
            // until the final step shows it.
            winContainer.setVisibility(battleResult.isPlayerWin() ? VISIBLE : INVISIBLE);
            loseContainer.setVisibility(battleResult.isPlayerWin() ? INVISIBLE : VISIBLE);
            completeContainer.setVisibility(INVISIBLE);

            playerRedSwordImage.setImageResource(battleResult.isRedWin() ? R.drawable.swordsman_long : R.drawable.swordsman_short);
            playerGreenSwordImage.setImageResource(battleResult.isGreenWin() ? R.drawable.archer_long : R.drawable.archer_short);
            playerBlueSwordImage.setImageResource(battleResult.isBlueWin() ? R.drawable.magician_long : R.drawable.magician_short);

            enemyRedSwordImage.setImageResource(battleResult.isRedWin() ? R.drawable.swordsman_short : R.drawable.swordsman_long);
            enemyGreenSwordImage.setImageResource(battleResult.isGreenWin() ? R.drawable.archer_short : R.drawable.archer_long);
            enemyBlueSwordImage.setImageResource(battleResult.isBlueWin() ? R.drawable.magician_short : R.drawable.magician_long);

            // Any round animation left from an earlier battle is cleared before the default
            // animation restarts, and the state goes back to not started.
            animationState = ANIM_STATE_NOT_STARTED;
            playerRedSwordContainer.clearAnimation();
            playerRedSwordContainer.setVisibility(VISIBLE);
            playerRedSwordContainer.startAnimation(leftWeaponDefaultAnimation);
            playerGreenSwordContainer.clearAnimation();
            playerGreenSwordContainer.setVisibility(VISIBLE);
            playerGreenSwordContainer.startAnimation(leftWeaponDefaultAnimation);
            playerBlueSwordContainer.clearAnimation();
            playerBlueSwordContainer.setVisibility(VISIBLE);
            playerBlueSwordContainer.startAnimation(leftWeaponDefaultAnimation);

            enemyRedSwordContainer.clearAnimation();
            enemyRedSwordContainer.setVisibility(VISIBLE);
            enemyRedSwordContainer.startAnimation(rightWeaponDefaultAnimation);
            enemyGreenSwordContainer.clearAnimation();
            enemyGreenSwordContainer.setVisibility(VISIBLE);
            enemyGreenSwordContainer.startAnimation(rightWeaponDefaultAnimation);
            enemyBlueSwordContainer.clearAnimation();
            enemyBlueSwordContainer.setVisibility(VISIBLE);
            enemyBlueSwordContainer.startAnimation(rightWeaponDefaultAnimation);

            scrollOpponents();
        }
    }

    /**
     * Posting to each ScrollView's queue lets fullScroll(FOCUS_DOWN) run after pending layout, so
     * both views end at the bottom.
     */
    private void scrollOpponents() {
        playerScrollView.post(new Runnable() {
            @Override
            public void run() {
                playerScrollView.fullScroll(FOCUS_DOWN);
            }
        });
        enemyScrollView.post(new Runnable() {
            @Override
            public void run() {
                enemyScrollView.fullScroll(FOCUS_DOWN);
            }
        });
    }

    /**
     * Reads the battle manager and battle state directly, not the stored BattleResult, so it can
     * run before or after setBattleResult. Cups are computed once for a win (true) and once for a
     * loss (false). The bank amount comes from the enemy city's people to rob, passed to
     * Common.parsePeople with false.
     */
    public void prepareEnemy() {
        winCupsTextView.setText(Integer.toString(Manager.getBattleManager().calcCupsForRecievedEnemy(true)));
        loseCupsTextView.setText(Integer.toString(Manager.getBattleManager().calcCupsForRecievedEnemy(false)));
        winStolenBankPriceView.setPeopleStructure(Common.parsePeople(Manager.getBattleState().getEnemyFriend().getCity().getPeopleToRob(), false));

        playerView.setFriend(Friend.getFriendLocalPlayer());
        enemyView.setFriend(Manager.getBattleManager().getState().getEnemyFriend());
    }

    /**
     * Does nothing until a result has been set; the red round then chains into green and blue
     * through the two animation listeners.
     */
    public void startBattle() {
        if (battleResult != null) {
            processRedSwordsBattle();
        }
    }

    /**
     * Detaches all four queue listeners from their views so none still refers to the previous
     * round's container before the two chosen ones get new ones.
     */
    private void clearAnimationsOnSwords() {
        leftWinAnimationListener.setAnimatedView(null);
        leftLoseAnimationListener.setAnimatedView(null);
        rightWinAnimationListener.setAnimatedView(null);
        rightLoseAnimationListener.setAnimatedView(null);
    }

    /**
     * Returns the win or lose listener for the player's side and enables only that one. Both are
     * built on leftWeaponStartAnimation, so disabling the unused one keeps its queued animation
     * off the container. For example, isWin false enables leftLoseAnimationListener, disables
     * leftWinAnimationListener and returns the lose listener.
     */
    private AnimationQueueListener getPlayerAnimatedNeededListener(boolean isWin) {
        AnimationQueueListener leftWeaponListener;
        if (isWin) {
            leftWeaponListener = leftWinAnimationListener;
        } else {
            leftWeaponListener = leftLoseAnimationListener;
        }
        leftWinAnimationListener.setEnabled(isWin);
        leftLoseAnimationListener.setEnabled(!isWin);
        return leftWeaponListener;
    }

    /**
     * Same as the player version for the enemy side; callers pass the negated player flag, so
     * exactly one side gets a win listener.
     */
    private AnimationQueueListener getEnemyAnimatedNeededListener(boolean isWin) {
        AnimationQueueListener rightWeaponListener;
        if (isWin) {
            rightWeaponListener = rightWinAnimationListener;
        } else {
            rightWeaponListener = rightLoseAnimationListener;
        }
        rightWinAnimationListener.setEnabled(isWin);
        rightLoseAnimationListener.setEnabled(!isWin);
        return rightWeaponListener;
    }

    /**
     * The state and a fresh latch of 2 are set before any animation starts, so both end calls are
     * counted for this round. Listeners are chosen, updated and attached to the red containers
     * before startAnimation, so the animations start with the right listeners in place.
     */
    private void processRedSwordsBattle() {
        SoundPlayer.getPlayer().playSound(R.raw.effect_battle_hit_1);
        animationState = ANIM_STATE_RED_BATTLE;
        toSwitchStateCountDown = new CountDownLatch(2);

        battleFxView.show();
        playerRedSwordContainer.clearAnimation();
        enemyRedSwordContainer.clearAnimation();

        clearAnimationsOnSwords();
        // With isRedWin true the player side gets the win listener and the enemy side gets the
        // lose listener; with false it is the other way round.
        AnimationQueueListener leftWeaponListener = getPlayerAnimatedNeededListener(battleResult.isRedWin());
        leftWeaponListener.updateListeners();
        AnimationQueueListener rightWeaponListener = getEnemyAnimatedNeededListener(!battleResult.isRedWin());
        rightWeaponListener.updateListeners();

        leftWeaponListener.setAnimatedView(playerRedSwordContainer);
        playerRedSwordContainer.startAnimation(leftWeaponStartAnimation);

        rightWeaponListener.setAnimatedView(enemyRedSwordContainer);
        enemyRedSwordContainer.startAnimation(rightWeaponStartAnimation);
    }

    /**
     * Hides the clash effect and both red weapons; swordCommonAnimationListener calls the red star
     * step right after.
     */
    private void processEndRedSwordsBattle() {
        battleFxView.hide();
        playerRedSwordContainer.setVisibility(INVISIBLE);
        enemyRedSwordContainer.setVisibility(INVISIBLE);
    }

    /**
     * The state is set before the star starts so starsAnimationListener sees the red star state
     * when it ends. The star goes to whichever side won red.
     */
    private void processRedStarGiving() {
        animationState = ANIM_STATE_RED_STAR;
        if (battleResult.isRedWin()) {
            playerView.showRedStar(true, starsAnimationListener);
        } else {
            enemyView.showRedStar(true, starsAnimationListener);
        }
    }

    /**
     * Same steps as the red round with the green containers, green flag and second hit sound; it
     * is only reached from the red star's end.
     */
    private void processGreenSwordsBattle() {
        SoundPlayer.getPlayer().playSound(R.raw.effect_battle_hit_2);
        battleFxView.show();
        animationState = ANIM_STATE_GREEN_BATTLE;
        toSwitchStateCountDown = new CountDownLatch(2);

        playerGreenSwordContainer.clearAnimation();
        enemyGreenSwordContainer.clearAnimation();

        // Drops the red round's listener bindings before green ones are attached.
        clearAnimationsOnSwords();
        AnimationQueueListener leftWeaponListener = getPlayerAnimatedNeededListener(battleResult.isGreenWin());
        leftWeaponListener.updateListeners();
        AnimationQueueListener rightWeaponListener = getEnemyAnimatedNeededListener(!battleResult.isGreenWin());
        rightWeaponListener.updateListeners();

        leftWeaponListener.setAnimatedView(playerGreenSwordContainer);
        playerGreenSwordContainer.startAnimation(leftWeaponStartAnimation);

        rightWeaponListener.setAnimatedView(enemyGreenSwordContainer);
        enemyGreenSwordContainer.startAnimation(rightWeaponStartAnimation);
    }

    /**
     * Hides the effect and both green weapons before the green star is shown.
     */
    private void processEndGreenSwordsBattle() {
        battleFxView.hide();
        playerGreenSwordContainer.setVisibility(INVISIBLE);
        enemyGreenSwordContainer.setVisibility(INVISIBLE);
    }

    /**
     * Awards the green star to the winning side and sets the state that makes its end start the
     * blue round.
     */
    private void processGreenStarGiving() {
        animationState = ANIM_STATE_GREEN_STAR;
        if (battleResult.isGreenWin()) {
            playerView.showGreenStar(true, starsAnimationListener);
        } else {
            enemyView.showGreenStar(true, starsAnimationListener);
        }
    }

    /**
     * Last round: same steps with the blue containers and third hit sound, reached only from the
     * green star's end.
     */
    private void processBlueSwordsBattle() {
        SoundPlayer.getPlayer().playSound(R.raw.effect_battle_hit_3);
        battleFxView.show();
        animationState = ANIM_STATE_BLUE_BATTLE;
        toSwitchStateCountDown = new CountDownLatch(2);

        playerBlueSwordContainer.clearAnimation();
        enemyBlueSwordContainer.clearAnimation();

        // Drops the green round's listener bindings before blue ones are attached.
        clearAnimationsOnSwords();
        AnimationQueueListener leftWeaponListener = getPlayerAnimatedNeededListener(battleResult.isBlueWin());
        leftWeaponListener.updateListeners();
        AnimationQueueListener rightWeaponListener = getEnemyAnimatedNeededListener(!battleResult.isBlueWin());
        rightWeaponListener.updateListeners();

        leftWeaponListener.setAnimatedView(playerBlueSwordContainer);
        playerBlueSwordContainer.startAnimation(leftWeaponStartAnimation);

        rightWeaponListener.setAnimatedView(enemyBlueSwordContainer);
        enemyBlueSwordContainer.startAnimation(rightWeaponStartAnimation);
    }

    /**
     * Hides the effect and both blue weapons before the blue star is shown.
     */
    private void processEndBlueSwordsBattle() {
        battleFxView.hide();
        playerBlueSwordContainer.setVisibility(INVISIBLE);
        enemyBlueSwordContainer.setVisibility(INVISIBLE);
    }

    /**
     * The blue star state makes starsAnimationListener call processEndAnimation when this star
     * ends.
     */
    private void processBlueStarGiving() {
        animationState = ANIM_STATE_BLUE_STAR;
        if (battleResult.isBlueWin()) {
            playerView.showBlueStar(true, starsAnimationListener);
        } else {
            enemyView.showBlueStar(true, starsAnimationListener);
        }
    }

    /**
     * The overall outcome is read from isPlayerWin, not counted from the three color flags; the
     * winner's result view plays the win animation and the loser's the lose animation.
     */
    private void processEndAnimation() {
        if (battleResult.isPlayerWin()) {
            playerView.startWinAnimation();
            enemyView.startLoseAnimation();
            showWinPanel();
        } else {
            playerView.startLoseAnimation();
            enemyView.startWinAnimation();
            showLosePanel();
        }
    }

    /**
     * completeContainer is made visible before its show animation starts; the win container's own
     * animation is cleared so only the container animation applies.
     */
    private void showWinPanel() {
        SoundPlayer.getPlayer().playSound(R.raw.effect_battle_win);
        completeContainer.setVisibility(VISIBLE);
        winContainer.clearAnimation();
        completeContainer.startAnimation(resultContainerShowAnim);
    }

    /**
     * Mirrors showWinPanel with the lose sound and clears the lose container's animation instead.
     */
    private void showLosePanel() {
        SoundPlayer.getPlayer().playSound(R.raw.effect_battle_lose);
        completeContainer.setVisibility(VISIBLE);
        loseContainer.clearAnimation();
        completeContainer.startAnimation(resultContainerShowAnim);
    }

    /**
     * Receives the complete button press once the result panel is shown; set through setListener.
     */
    public interface ViewListener {
        void onCompleteButtonPressed();
    }
}
