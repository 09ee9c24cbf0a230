/*
 * Pre-battle screen that shows the chosen enemy, compares both armies, and offers buttons to
 * search for the next enemy or start the battle. An integer state picks one of three layouts: info
 * with buttons, a loader with the start button disabled, or everything hidden; redrawing happens
 * only when the state changes. Most displayed data is read from the Manager's battle and game
 * state when the info layout is entered. Button taps and a "helpBattleStart" broadcast are
 * forwarded to a ViewListener that the host sets to perform the search or start the battle.
 */
package com.torromex.clickercore.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.misc.ArmySummaryView;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

import java.util.Locale;

public class ChooseBattleEnemyView extends RelativeLayout {
    /**
     * Broadcast action that, once received, triggers the same start request as the start button.
     */
    public static final String BROADCAST_BATTLE_START = "helpBattleStart";
    public static final int ENUM_CHOOSE_BATTLE_ENEMY_STATE_UNDEFINED = 0;
    public static final int ENUM_CHOOSE_BATTLE_ENEMY_STATE_SHOW = 1;
    public static final int ENUM_CHOOSE_BATTLE_ENEMY_STATE_LOADING = 2;
    private View battleLoaderContainer;
    private View battleInfoContainer;
    private ImageView enemyAvatarView;
    private ArmySummaryView armySummaries;
    private TextView prebattleMessage;
    private TextView prebattleCupsTextView;
    private TextView enemyNickTextView;
    private View findEnemyButtonView;
    private View buttonsContainer;
    private View startBattleButton;
    private TextView enemyArmyRateTextView;
    private ImageView enemyBankTreasureIcon;
    private TextView enemyBankTextView;
    private TextView enemyBankPercentageTextView;
    private TextView enemyCupsTextView;
    private View avatarCapView;
    private PriceView price;

    /**
     * Starts as UNDEFINED, so the first setChooseBattleEnemyState call with SHOW or LOADING always
     * redraws.
     */
    private int chooseBattleEnemyState = ENUM_CHOOSE_BATTLE_ENEMY_STATE_UNDEFINED;

    public int getChooseBattleEnemyState() {
        return chooseBattleEnemyState;
    }

    public void setChooseBattleEnemyState(int chooseBattleEnemyState) {
        // Setting the current state again does nothing, so data changes made while in SHOW are not
        // picked up through this setter.
        if (this.chooseBattleEnemyState != chooseBattleEnemyState) {

            this.chooseBattleEnemyState = chooseBattleEnemyState;

            onUpdateState();
        }
    }

    private ViewListener listener;

    private Friend enemy;

    public Friend getEnemy() {
        return enemy;
    }

    /**
     * Only stores the enemy; it is shown on the next switch into the SHOW state, and a null enemy
     * there falls back to the battle state's enemy.
     */
    public void setEnemy(Friend enemy) {
        this.enemy = enemy;
    }

    public ViewListener getListener() {
        return listener;
    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by both buttons; the tap sound plays even without a listener, and the clicked view's
     * identity picks the callback.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            if (listener != null) {
                if (v == findEnemyButtonView) {
                    listener.onNextEnemySearchRequest();
                } else if (v == startBattleButton) {
                    listener.onStartBattleRequest();
                }
            }
        }
    };

    /**
     * Any broadcast received for the subscribed action asks the listener to start the battle.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener != null) {
                listener.onStartBattleRequest();
            }
        }
    };

    public ChooseBattleEnemyView(Context context) {
        this(context, null);
    }

    public ChooseBattleEnemyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseBattleEnemyView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Subscription happens once, in the constructor, and is dropped in onDetachedFromWindow.
        if (!isInEditMode()) {
            Common.subscribeToIntent(BROADCAST_BATTLE_START, broadcastReceiver);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            // Loads the tap sound played by the click listener.
            SoundPlayer.getPlayer().loadSounds(
                    R.raw.effect_tap);

            if (!isInEditMode()) {
                buttonsContainer = findViewById(R.id.layout_army_battle_buttons_container);
                battleInfoContainer = findViewById(R.id.layout_battle_choose_info_container);
                battleLoaderContainer = findViewById(R.id.layout_battle_choose_loader_container);

                enemyNickTextView = findViewById(R.id.layout_army_battle_enemy_name_text);

                findEnemyButtonView = findViewById(R.id.layout_army_battle_next_enemy_button);
                findEnemyButtonView.setOnClickListener(clickListener);

                startBattleButton = findViewById(R.id.layout_army_battle_start_battle_button);
                startBattleButton.setOnClickListener(clickListener);

                enemyAvatarView = findViewById(R.id.layout_battle_choose_enemy_avatar);
                armySummaries = findViewById(R.id.layout_army_battle_rating_desc_container);
                prebattleMessage = findViewById(R.id.layout_army_battle_pre_battle_message_text);

                prebattleCupsTextView = findViewById(R.id.layout_army_battle_win_cup);
                enemyBankTreasureIcon = findViewById(R.id.layout_army_battle_enemy_bank_image);
                enemyBankTextView = findViewById(R.id.layout_army_battle_enemy_bank_desc_text);
                enemyBankPercentageTextView = findViewById(R.id.layout_army_battle_enemy_bank_count_text);

                avatarCapView = findViewById(R.id.layout_army_battle_enemy_avatar_cap);

                price = findViewById(R.id.layout_army_battle_next_enemy_price_view);

                // Fills the price view right after lookup so the search cost shows before any
                // state is set.
                updateCosts();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    /**
     * Unknown values, including UNDEFINED, hide all three containers.
     */
    private void onUpdateState() {
        switch (chooseBattleEnemyState) {
            case ENUM_CHOOSE_BATTLE_ENEMY_STATE_SHOW: {
                enableShowView();

                break;
            }

            case ENUM_CHOOSE_BATTLE_ENEMY_STATE_LOADING: {
                enableLoadingView();
                break;
            }

            default: {
                disableAllViews();

                break;
            }
        }
    }

    /**
     * Requires inflated views and a battle state that can supply an enemy and the player's army
     * figures.
     */
    private void enableShowView() {
        buttonsContainer.setVisibility(View.VISIBLE);
        battleInfoContainer.setVisibility(View.VISIBLE);
        battleLoaderContainer.setVisibility(View.GONE);

        armySummaries.getPlayerArmyRateText().setText(Integer.toString(Manager.getBattleState().getArmyRate()));
        updateCosts();

        updateNextEnemyAvaibality();

        // An enemy passed to setEnemy takes precedence over the battle state's enemy.
        if (enemy == null) {
            enemy = Manager.getBattleState().getEnemyFriend();
        }

        startBattleButton.setEnabled(true);

        enemyAvatarView.setVisibility(View.VISIBLE);
        armySummaries.setVisibility(View.VISIBLE);

        armySummaries.getEnemyArmyRateText().setText(Integer.toString(enemy.getCity().getArmy().getArmyRate()));

        enemyNickTextView.setText(enemy.getNick());

        // Measures the avatar with unspecified bounds to get its natural size, then gives the cap
        // view the same width and height so it matches the avatar.
        enemyAvatarView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED));
        ViewGroup.LayoutParams params = avatarCapView.getLayoutParams();
        params.width = enemyAvatarView.getMeasuredWidth();
        params.height = enemyAvatarView.getMeasuredHeight();

        // Enemy unit count divided by the player's unit count, computed in double so, for example,
        // 30 and 40 give 0.75 rather than 0.
        double armyRatesComparing = (double) enemy.getCity().getArmy().getUnitsCount()
                / Manager.getBattleState().getUnitsCount();

        // Each band is half-open: 0.75 fails the first two tests and picks message 3, while
        // exactly 1.0 picks message 4.
        if (armyRatesComparing < 0.5) {
            prebattleMessage.setText(R.string.btl_combat_army_comparing_1);
        } else if (armyRatesComparing < 0.75) {
            prebattleMessage.setText(R.string.btl_combat_army_comparing_2);
        } else if (armyRatesComparing < 1.0) {
            prebattleMessage.setText(R.string.btl_combat_army_comparing_3);
        } else if (armyRatesComparing < 1.25) {
            prebattleMessage.setText(R.string.btl_combat_army_comparing_4);
        } else if (armyRatesComparing < 1.5) {
            prebattleMessage.setText(R.string.btl_combat_army_comparing_5);
        } else {
            prebattleMessage.setText(R.string.btl_combat_army_comparing_6);
        }

        prebattleMessage.setVisibility(View.VISIBLE);

        // Cups the player would get for this enemy, as computed by the battle manager.
        prebattleCupsTextView.setText(Integer.toString(Manager.getBattleManager().calcCupsForRecievedEnemy(true)));
        prebattleCupsTextView.setVisibility(View.VISIBLE);

        enemyBankTreasureIcon.setVisibility(View.VISIBLE);

        // Bank text shows only when the enemy city has people to rob; this and the bank fields
        // below read the battle state's enemy, not the enemy field.
        if (Manager.getBattleState().getEnemyFriend().getCity().getPeopleToRob().getValue() > 0) {
            enemyBankTextView.setVisibility(View.VISIBLE);
            enemyBankTextView.setText(R.string.btl_combat_yes_enemy_bank);
        } else {
            enemyBankTextView.setVisibility(View.GONE);
        }

        // Builds a drawable name from the bank stage number, so stage 2 gives treasury_stage_2;
        // Locale.US keeps the digits ASCII whatever the device locale.
        int bankImageId = getResources().getIdentifier(
                String.format(Locale.US, "treasury_stage_%d",
                        Manager.getBattleState().getEnemyFriend().getCity().getBankToRobPercentage()), "drawable",
                getContext().getPackageName());
        enemyBankTreasureIcon.setImageResource(bankImageId);

        startBattleButton.setEnabled(true);

        // Stages 1 to 3 map to fixed percentage labels; stage 0 uses a string looked up by name,
        // and any other value leaves the previous text in place.
        switch (Manager.getBattleState().getEnemyFriend().getCity().getBankToRobPercentage()) {
            case 1:
                enemyBankPercentageTextView.setText("> 10%");
                break;
            case 2:
                enemyBankPercentageTextView.setText("> 50%");
                break;
            case 3:
                enemyBankPercentageTextView.setText("> 90%");
                break;
            case 0:

                int tresureMessageId = getResources().getIdentifier(
                        "btl_combat_bank_empty", "string",
                        getContext().getPackageName());

                // getIdentifier returns 0 when no such string exists, so the text is then left
                // unchanged.
                if (tresureMessageId != 0) {
                    enemyBankPercentageTextView.setText(tresureMessageId);
                }

                break;
            default:
        }
    }

    /**
     * Keeps the buttons visible but disables start while the enemy is loading.
     */
    private void enableLoadingView() {
        buttonsContainer.setVisibility(View.VISIBLE);
        battleInfoContainer.setVisibility(View.GONE);
        battleLoaderContainer.setVisibility(View.VISIBLE);

        startBattleButton.setEnabled(false);
    }

    /**
     * Collapses every section with GONE so the view takes no space.
     */
    private void disableAllViews() {
        buttonsContainer.setVisibility(View.GONE);
        battleInfoContainer.setVisibility(View.GONE);
        battleLoaderContainer.setVisibility(View.GONE);
    }

    /**
     * Search needs strictly more people than the cost: with 100 people and a cost of 100 the
     * button is dimmed to 0.3 and disabled.
     */
    public void updateNextEnemyAvaibality() {
        if (Manager.getGameState().getPeopleTotal().getValue() > Manager.getBattleState().getPoweredBattleCost().getValue()) {
            findEnemyButtonView.setAlpha(1.0f);
            findEnemyButtonView.setEnabled(true);
        } else {
            findEnemyButtonView.setAlpha(0.3f);
            findEnemyButtonView.setEnabled(false);
        }
    }

    /**
     * Shows the current search cost in the price view, converted by Common.parsePeople.
     */
    public void updateCosts() {
        price.setPeopleStructure(Common.parsePeople(Manager.getBattleState().getPoweredBattleCost().getValue(), true));
    }

    /**
     * GONE removes the search button from the layout rather than only hiding it.
     */
    public void setSearchEnabled(boolean searchEnabled) {
        findEnemyButtonView.setVisibility(searchEnabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Callbacks supplied by the host; onStartBattleRequest comes from the start button or the
     * broadcast, onNextEnemySearchRequest from the search button.
     */
    public interface ViewListener {
        void onNextEnemySearchRequest();

        void onStartBattleRequest();
    }
}
