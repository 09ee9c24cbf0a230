/*
 * Drives the army screen: it shows unit counts, fill bars, a build queue with timers, and buttons
 * for buying units, boosting and finding an enemy. Button clicks and three help broadcasts all end
 * up either in the owner's listener (boost, find enemy) or in the battle manager (queueing a
 * unit). updateModelAll reads the battle state and redraws counts, prices, the queue and the
 * timers. updateModelTime can be called alone to refresh only the countdown. The broadcast
 * receiver is subscribed in the constructor and unsubscribed on detach. After inflation the
 * controller ends any battle, schedules the tutorial check and draws once. On the first layout
 * pass it adds top padding to the info scroll view when the view is shorter than its content.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.ArmyHelpPagerAdapter;
import com.torromex.clickercore.controller.adapters.BuildUnitRecyclerAdapter;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.battle.ArmyUnit;
import com.torromex.clickercore.model.battle.BattleManager;
import com.torromex.clickercore.view.UnitBuildQueueItem;
import com.torromex.clickercore.view.misc.NinepatchCropImageView;

public class GeneralBattleViewController extends RelativeLayout {

    public interface GeneralBattleViewControllerListener {
        void onBurstButtonClick();
        void onFindEnemyButtonClick();
    }

    /**
     * Action names of the help broadcasts this view reacts to. INTENT_UNIT_BOUGHT_KIND_KEY carries
     * the unit type as an int extra.
     */
    public static final String BROADCAST_MESSAGE_UNIT_BOUGHT = "helpUnitBought";
    public static final String BROADCAST_MESSAGE_BOOST = "helpBoostBought";
    public static final String BROADCAST_MESSAGE_FIND_ENEMY = "helpFindEnemy";
    public static final String INTENT_UNIT_BOUGHT_KIND_KEY = "unit_kind";

    private GeneralBattleViewControllerListener listener;

    ViewPager infoPager;
    ArmyHelpPagerAdapter infoPagerAdapter;

    private TextView totalArmyRateTextView;
    private TextView redArmyLevelText;
    private TextView greenArmyLevelText;
    private TextView blueArmyLevelText;
    private RecyclerView buyButtonsRecyclerView;
    private BuildUnitRecyclerAdapter buyButtonsRecyclerAdapter;
    private TextView[] timerTexts;

    private View queueContainer;
    private View infoContainer;
    private UnitBuildQueueItem[] queueItems;
    private View burstCrystalView;
    private TextView burstBuyText;
    private View burstBuyButton;

    private NinepatchCropImageView redArmyFill;
    private NinepatchCropImageView greenArmyFill;
    private NinepatchCropImageView blueArmyFill;

    private View findEnemyButton;

    private View armyInfoContainer;
    private ScrollView armyInfoScrollView;

    /**
     * Stays false until the first onLayout call, so the small-screen padding check runs once.
     */
    private boolean isNotFirstLayout;

    public GeneralBattleViewControllerListener getListener() {
        return listener;
    }

    public void setListener(GeneralBattleViewControllerListener listener) {
        this.listener = listener;
    }

    /**
     * The other constructors delegate here, so every instance subscribes to the three actions
     * unless it is in the layout editor.
     */
    public GeneralBattleViewController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            Common.subscribeToIntent(BROADCAST_MESSAGE_UNIT_BOUGHT, broadcastReceiver);
            Common.subscribeToIntent(BROADCAST_MESSAGE_BOOST, broadcastReceiver);
            Common.subscribeToIntent(BROADCAST_MESSAGE_FIND_ENEMY, broadcastReceiver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Removes the receiver subscribed in the constructor so broadcasts stop reaching a
        // detached view.
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    public GeneralBattleViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralBattleViewController(Context context) {
        this(context, null);
    }

    BuildUnitRecyclerAdapter.BuildUnitRecyclerAdapterListener buildUnitRecyclerAdapterListener = new BuildUnitRecyclerAdapter.BuildUnitRecyclerAdapterListener() {

        @Override
        public void onUnitSelected(ArmyUnit unit) {
            // Queues one unit of the chosen type, then redraws everything because counts, prices
            // and the queue may all change.
            Manager.getBattleManager().addtoQueueUnitOfType(unit.getArmyUnitType());
            updateModelAll();
        }

        @Override
        public void onRGBUnitSelected() {
            // If stars fall short, the shop alert asks for the difference. For example, a price of
            // 10 with 4 stars asks for 6. On success the method calls itself again and re-checks
            // the balance before buying.
            if (Manager.getGameState().getStars() < Manager.getGameDefaults().getMomentaryUnitStarsPrice()) {
                Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(Manager.getGameDefaults().getMomentaryUnitStarsPrice() - Manager.getGameState().getStars(), new Block<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        onRGBUnitSelected();
                    }

                    @Override
                    public void onFail(Exception error) {

                    }
                });
            } else {
                // The star balance covers the price here. The screen is redrawn only when the
                // purchase succeeds.
                Manager.getBattleManager().buyRGBUnit(new Block<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        updateModelAll();
                    }

                    @Override
                    public void onFail(Exception error) {

                    }
                });
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //Analytics
        Manager.getGameAnalyticsManager().addDesignEvent("Battle_MainScreen");

        totalArmyRateTextView = findViewById(R.id.layout_army_buy_rate_text);
        redArmyLevelText = findViewById(R.id.layout_army_buy_red_level_text);
        greenArmyLevelText = findViewById(R.id.layout_army_buy_green_level_text);
        blueArmyLevelText = findViewById(R.id.layout_army_buy_blue_level_text);

        queueContainer = findViewById(R.id.layout_army_buy_queue_container);
        infoContainer = findViewById(R.id.layout_army_buy_info_container);

        infoPager = findViewById(R.id.layout_army_buy_info_view_pager);
        infoPagerAdapter = new ArmyHelpPagerAdapter();

        infoPager.setAdapter(infoPagerAdapter);
        ViewPagerIndicator indicator = findViewById(R.id.layout_army_buy_info_view_pager_indicator);
        indicator.setViewPager(infoPager);

        buyButtonsRecyclerView = findViewById(R.id.layout_army_buy_recycer_view);
        buyButtonsRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false));
        buyButtonsRecyclerAdapter = new BuildUnitRecyclerAdapter();
        buyButtonsRecyclerView.setAdapter(buyButtonsRecyclerAdapter);
        buyButtonsRecyclerAdapter.setListener(buildUnitRecyclerAdapterListener);
        // Fixes the list height to one unit item side, since a horizontal list would otherwise
        // size itself from its content.
        buyButtonsRecyclerView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.unit_item_side_length);

        armyInfoContainer = findViewById(R.id.layout_army_info_panel);
        armyInfoScrollView = findViewById(R.id.layout_army_info_scroll_view);

        // There are two timer texts, one next to the army rate and one on the fast-buy button.
        // updateModelTime writes the same countdown into both.
        timerTexts = new TextView[2];
        timerTexts[0] = findViewById(R.id.layout_army_buy_rate_timer);
        timerTexts[1] = findViewById(R.id.layout_army_buy_fast_buy_timer);

        // The three slots show at most the first three entries of the build queue.
        queueItems = new UnitBuildQueueItem[3];
        queueItems[0] = findViewById(R.id.layout_army_buy_unit_build_item_1);
        queueItems[1] = findViewById(R.id.layout_army_buy_unit_build_item_2);
        queueItems[2] = findViewById(R.id.layout_army_buy_unit_build_item_3);

        burstBuyButton = findViewById(R.id.layout_army_buy_fast_buy_button);
        burstBuyText = findViewById(R.id.layout_army_buy_fast_buy_price_text);
        burstCrystalView = findViewById(R.id.layout_army_buy_fast_buy_crystal_view);
        burstBuyButton.setOnClickListener(onClickListener);

        redArmyFill = findViewById(R.id.layout_army_buy_red_fill);
        greenArmyFill = findViewById(R.id.layout_army_buy_green_fill);
        blueArmyFill = findViewById(R.id.layout_army_buy_blue_fill);

        findEnemyButton = findViewById(R.id.layout_army_buy_find_button);
        findEnemyButton.setOnClickListener(onClickListener);

        // Battle-manager work is skipped in the editor preview. checkHelp is posted so the help
        // alerts run after the current message rather than during inflation. The screen is then
        // drawn straight from the model.
        if (!isInEditMode()) {
            Manager.getBattleManager().endOfBattle();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    checkHelp();
                }
            });
            updateModelAll();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Heights are measured only after layout, so the check waits for the first onLayout call
        // instead of running in onFinishInflate.
        if (!isNotFirstLayout) {
            isNotFirstLayout = true;
            checkSmallScreenHack();
        }
    }

    /**
     * Shared by both buttons. The clicked view picks the listener method, and with no listener a
     * click does nothing.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                if (view == burstBuyButton) {
                    listener.onBurstButtonClick();
                } else if (view == findEnemyButton) {
                    listener.onFindEnemyButtonClick();
                }
            }
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                switch (intent.getAction()) {
                    case BROADCAST_MESSAGE_UNIT_BOUGHT: {
                        // A missing extra yields -1, and any negative kind is ignored, so no unit
                        // is queued.
                        int kind = intent.getIntExtra(INTENT_UNIT_BOUGHT_KIND_KEY, -1);
                        if (kind >= 0) {
                            Manager.getBattleManager().addtoQueueUnitOfType(kind);
                            updateModelAll();
                        }
                        break;
                    }
                    case BROADCAST_MESSAGE_BOOST:
                        if (listener != null) {
                            listener.onBurstButtonClick();
                        }
                        break;
                    case BROADCAST_MESSAGE_FIND_ENEMY:
                        if (listener != null) {
                            listener.onFindEnemyButtonClick();
                        }
                        break;
                }
            }
        }
    };

    /**
     * Redraws every model-driven part of the screen from the battle state, then the queue, then
     * the timers. Call it after any change to units, queue or prices.
     */
    public void updateModelAll() {
        BattleManager battleManager = Manager.getBattleManager();

        int totalArmyRate = BattleManager.getArmyRateForUnitsCount(battleManager.getState().getUnitsCount());
        totalArmyRateTextView.setText(Integer.toString(totalArmyRate));

        ArmyUnit unit = battleManager.getState().getArmyUnitByType(ArmyUnit.ENUM_ARMY_UNIT_TYPE_RED);
        // maxCount is a float so the fill ratios use floating division. For example, 5 units with
        // a maximum of 20 gives 0.25 rather than integer 0.
        float maxCount = Manager.getBattleState().getMaxUnitCount();

        redArmyLevelText.setText(Integer.toString(unit.getCount()));
        redArmyFill.setCurrentFillPercent(unit.getCount() / maxCount);

        unit = battleManager.getState().getArmyUnitByType(ArmyUnit.ENUM_ARMY_UNIT_TYPE_GREEN);
        greenArmyLevelText.setText(Integer.toString(unit.getCount()));
        greenArmyFill.setCurrentFillPercent(unit.getCount() / maxCount);

        unit = battleManager.getState().getArmyUnitByType(ArmyUnit.ENUM_ARMY_UNIT_TYPE_BLUE);
        blueArmyLevelText.setText(Integer.toString(unit.getCount()));
        blueArmyFill.setCurrentFillPercent(unit.getCount() / maxCount);

        buyButtonsRecyclerAdapter.updatePrices();

        // The boost shows its real crystal price once the combat help was shown or the intro
        // tutorial is complete; before that it shows the free label and hides the crystal icon.
        if (Manager.getHelpState().isCombatShowed() || Manager.getHelpState().isIntroTutorialComplete()) {
            burstBuyText.setText(Integer.toString(Manager.getBattleState().getCostOfUnitMomentaryBuilding()));
            burstCrystalView.setVisibility(VISIBLE);
        } else {
            burstBuyText.setText(R.string.help_boost_cost_free);
            burstCrystalView.setVisibility(GONE);
        }

        // An enemy search needs at least one unit, so the button is disabled at zero units.
        boolean isFindEnemyButtonEnabled = battleManager.getState().getUnitsCount() > 0;
        findEnemyButton.setEnabled(isFindEnemyButtonEnabled);

        updateQueue();

        updateModelTime(battleManager);
    }

    /**
     * A null or empty queue shows the info panel and hides the queue. Slots beyond the queue's
     * length get null.
     */
    private void updateQueue() {
        ArmyUnit[] buildQueue = Manager.getBattleState().getBuildQueue();

        infoContainer.setVisibility(buildQueue == null || buildQueue.length == 0 ? VISIBLE : INVISIBLE);
        queueContainer.setVisibility(buildQueue != null && buildQueue.length > 0 ? VISIBLE : INVISIBLE);

        for (int i = 0; i < queueItems.length; i++) {
            if (buildQueue != null && buildQueue.length > i) {
                queueItems[i].setUnit(buildQueue[i]);
            } else {
                queueItems[i].setUnit(null);
            }
        }
    }

    public void updateModelTime() {
        updateModelTime(Manager.getBattleManager());
    }

    /**
     * Timers are shown only while build time remains and at least one unit is queued; otherwise
     * both texts are hidden and the queue item timers are left as they are.
     */
    private void updateModelTime(BattleManager battleManager) {
        long timeToUnitsBuilding = battleManager.getState().getTimeToUnitsBuilding();

        if (timeToUnitsBuilding > 0 && battleManager.getState().getUnitsCountInBuildQueue() >= 1) {
            // Each unit is first taken as a total from the milliseconds and then reduced by the
            // larger one. For example, 3,725,000 ms gives 1 hour, 62 minutes and 3725 seconds,
            // which become 5 seconds and 2 minutes, shown as 01:02:05. Hours are not wrapped at
            // 24.
            long hours = timeToUnitsBuilding / (1000L * 60L * 60L);
            long minutes = timeToUnitsBuilding / (1000L * 60L);
            long seconds = timeToUnitsBuilding / (1000L);

            seconds = seconds - minutes * 60L;
            minutes = minutes - hours * 60L;

            for (int i = 0; i < timerTexts.length; i++) {
                timerTexts[i].setText(String.format("%02d:%02d:%02d", hours, minutes, seconds));
                timerTexts[i].setVisibility(VISIBLE);
            }

            for (int i = 0; i < queueItems.length; i++) {
                queueItems[i].updateTimer();
            }

        } else {
            for (int i = 0; i < timerTexts.length; i++) {
                timerTexts[i].setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Does nothing once the intro tutorial is complete. The first call shows the recruiting help.
     * Once that is marked shown, the next call shows the after-battle help and push alert, shows
     * recruiting again and marks the intro complete.
     */
    public void checkHelp() {
        if (!Manager.getHelpState().isIntroTutorialComplete()) {
            if (!Manager.getHelpState().isUnitsRecruitShowed()) {
                Manager.getAlertsManager().showHelpUnitRecruiting(this);
            } else if (Manager.getHelpState().isUnitsRecruitShowed() && !Manager.getHelpState().isAfterCombatShowed()) {
                Manager.getAlertsManager().showHelpAfterBattle();
                Manager.getHelpManager().afterCombatShowed();
                Manager.getBattleManager().showPushAlert();
                Manager.getAlertsManager().showHelpUnitRecruiting(this);
                Manager.getHelpManager().introTutorialComplete();
            }
        }
    }

    /**
     * If the scroll view is shorter than the info panel it holds, its top padding is replaced with
     * the small-screen offset, keeping the other three paddings.
     */
    private void checkSmallScreenHack() {
        int infoHeight = armyInfoContainer.getHeight();
        int scrollHeight = armyInfoScrollView.getHeight();

        if (scrollHeight < infoHeight) {
            armyInfoScrollView.setPadding(armyInfoScrollView.getPaddingLeft(), getResources().getDimensionPixelSize(R.dimen.army_small_screen_top_offset),
                    armyInfoScrollView.getPaddingRight(), armyInfoScrollView.getPaddingBottom());
        }
    }
}
