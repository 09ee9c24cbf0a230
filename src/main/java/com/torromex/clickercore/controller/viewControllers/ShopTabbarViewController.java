/*
 * A tab bar that turns taps on five buttons into calls on one listener and keeps small badge
 * labels on the tabs current from game state. onFinishInflate looks up the child buttons and
 * badges and binds one shared click listener to all five. onResume subscribes a receiver to four
 * UI broadcast actions and refreshes every badge at once; onPause removes that subscription, so
 * the host must call the two in pairs. Tutorial glow views are passed in from outside through
 * setTabbarGlow, and checkAndShowHelp shows and loops the glow that matches the current tutorial
 * quest. setTabSelection disables the button of the tab that is already open.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.NotificatorViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.gameAnalytics.GameAnalyticsManager;
import com.torromex.clickercore.model.game.entities.city.Building;

import java.util.Date;

public class ShopTabbarViewController extends LinearLayout {
    /**
     * Tab-tap callbacks; each one receives the controller that fired it, so one listener can serve
     * more than one bar.
     */
    public interface TabbarViewControllerListener {
        void onBuildingSelected(ShopTabbarViewController controller);
        void onPowerupsSelected(ShopTabbarViewController controller);
        void onBankSelected(ShopTabbarViewController controller);
        void onShopSelected(ShopTabbarViewController controller);
        void onChatSelected(ShopTabbarViewController controller);
    }

    public TabbarViewControllerListener getListener() {
        return mListener;
    }

    public void setListener(TabbarViewControllerListener mListener) {
        this.mListener = mListener;
    }

    public boolean isOnMainScreen() {
        return onMainScreen;
    }

    public void setOnMainScreen(boolean onMainScreen) {
        this.onMainScreen = onMainScreen;
    }

    private View mBuildingsButton;
    private View mPowerupsButton;
    private View mBankButton;
    private View mShopButton;
    private View mChatButton;

    /**
     * Badge labels drawn over the tab buttons; the chat tab has no badge.
     */
    private TextView buildingsButtonShieldTextView;
    private TextView powerupButtonShieldTextView;
    private TextView bankButtonShieldTextView;
    private TextView shopButtonShieldTextView;

    /**
     * These stay null until setTabbarGlow is called, and every method that uses them checks for
     * null first.
     */
    private View helpPowerupGlow;
    private View helpBuildingGlow;
    private View helpMarketGlow;
    private View helpBankGlow;

    /**
     * Values for setTabSelection, one per button.
     */
    public static final int ENUM_SELECTION_BUILDINGS = 0;
    public static final int ENUM_SELECTION_POWERUPS = 1;
    public static final int ENUM_SELECTION_BANK = 2;
    public static final int ENUM_SELECTION_SHOP = 3;
    public static final int ENUM_SELECTION_CHAT = 4;

    private TabbarViewControllerListener mListener;

    /**
     * Read only by onShopClick, to decide whether opening the market is reported to analytics.
     */
    private boolean onMainScreen = false;

    public ShopTabbarViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShopTabbarViewController(Context context) {
        this(context, null);
    }

    public ShopTabbarViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Child views exist only once inflation is done, so the lookups and click bindings have to
     * happen here rather than in a constructor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBuildingsButton = findViewById(R.id.layout_tabbar_build);
        mBuildingsButton.setOnClickListener(mButtonsClickListener);
        buildingsButtonShieldTextView = findViewById(R.id.layout_tabbar_build_shield_text);

        mPowerupsButton = findViewById(R.id.layout_tabbar_powerup);
        mPowerupsButton.setOnClickListener(mButtonsClickListener);
        powerupButtonShieldTextView = findViewById(R.id.layout_tabbar_powerup_shield_text);

        mBankButton = findViewById(R.id.layout_tabbar_bank);
        mBankButton.setOnClickListener(mButtonsClickListener);
        bankButtonShieldTextView = findViewById(R.id.layout_tabbar_bank_shield_text);

        mShopButton = findViewById(R.id.layout_tabbar_shop);
        mShopButton.setOnClickListener(mButtonsClickListener);
        shopButtonShieldTextView = findViewById(R.id.layout_tabbar_shop_text);

        mChatButton = findViewById(R.id.layout_tabbar_chat);
        mChatButton.setOnClickListener(mButtonsClickListener);


        // Layout preview stops here so that no game state is read through Manager.
        if (isInEditMode()) {
            return;
        }
        // The glow views are normally still null at this point, so nothing shows until
        // setTabbarGlow supplies them.
        checkAndShowHelp();
    }

    /**
     * Dispatches by comparing the clicked view with each stored button by reference; any other
     * view is ignored.
     */
    private OnClickListener mButtonsClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        if (v == mBuildingsButton) {
            onBuildingClick();
        } else if (v == mPowerupsButton) {
            onPowerupsClick();
        } else if (v == mBankButton) {
            onBankClick();
        } else if (v == mShopButton) {
            onShopClick();
        } else if (v == mChatButton) {
            onChatClick();
        }
        }
    };

    /**
     * Registered in onResume for the four actions below; a null intent is ignored, and any other
     * action falls through the switch with no effect.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            switch (intent.getAction()) {
                case "ui_bank_pdated":
                    updateBank();
                    break;
                // The per-second tick refreshes both badges that depend on changing values: the
                // people total for buildings and the clock for the daily reward.
                case "ui_second_tick":
                    updateBuildings();
                    updateShop();
                    break;
                case "ui_available_artifacts_changed":
                    updateArtifacts();
                    break;
                case "ui_help_check_quest_state": {
                    checkAndShowHelp();
                    break;
                }
            }
        }
    };

    /**
     * Bank part is a fill fraction; anything above 0.999999 counts as full, so rounding error does
     * not stop the alert. The shown flag makes the alert fire once per fill and is cleared when
     * the bank drops below full, so the next fill alerts again. State is read through getGameState
     * but the flag is written through getGameManager.
     */
    private void updateBank() {
        boolean isFull = Manager.getGameState().getBankPart() > 0.999999;

        if (isFull && !Manager.getGameState().isBankNotificationShowed()) {
            Manager.getGameManager().setBankNotificationShowed(true);
            NotificatorViewController.getInstance().showNotification(getResources().getString(R.string.microalert_bank_full));
        } else if (!isFull && Manager.getGameState().isBankNotificationShowed()) {
            Manager.getGameManager().setBankNotificationShowed(false);
        }

        // Обновление плашки с процентами
        bankButtonShieldTextView.setText(String.format("%d%%", (int)(Manager.getGameState().getBankPart()*100)));
    }

    /**
     * Counts buildings whose upgrade price is at most the people total; with 500 people and prices
     * 100, 400 and 800 the badge shows "2".
     */
    private void updateBuildings() {
        // Обновление плашки с количеством домов, доступных для улучшения
        int availableBuildings = 0;
        for (Building building : Manager.getGameState().getBuildings()) {
            if (Manager.getGameState().getPeopleTotal().getValue() >= building.getUpgradePrice().getValue()) {
                availableBuildings++;
            }
        }
        // INVISIBLE rather than GONE keeps the badge's space in the layout, so the tab does not
        // shift when the count changes.
        if (availableBuildings < 1) {
            buildingsButtonShieldTextView.setVisibility(View.INVISIBLE);
        } else {
            buildingsButtonShieldTextView.setVisibility(View.VISIBLE);
            buildingsButtonShieldTextView.setText(Long.toString(availableBuildings));
        }
    }

    private void updateShop() {
        // Обновление плашки доступности ежедневной награды
        if (checkDailyIsReady()) {
            shopButtonShieldTextView.setVisibility(View.VISIBLE);
            shopButtonShieldTextView.setText("!");
        } else {
            shopButtonShieldTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Compares the current time in epoch milliseconds with the stored next reward time; an exact
     * match already counts as ready.
     */
    private boolean checkDailyIsReady() {
        return (new Date().getTime() >= Manager.getGameState().getNextDailyRewardTime());
    }

    /**
     * Shows the number of available artifacts on the powerup tab, or hides the badge when the list
     * is empty.
     */
    private void updateArtifacts() {
        // Обновление плашки с доступными артефактами
        int availableArtifacts = Manager.getGameState().getAvailableArtifacts().size();
        if (availableArtifacts < 1) {
            powerupButtonShieldTextView.setVisibility(View.INVISIBLE);
        } else {
            powerupButtonShieldTextView.setVisibility(View.VISIBLE);
            powerupButtonShieldTextView.setText(Integer.toString(availableArtifacts));
        }
    }

    /**
     * Each glow is shown only when the current tutorial quest equals its number (powerup 2, market
     * 4, building 5, bank 9); the numbers are distinct, so at most one glow is visible at a time.
     */
    private void checkAndShowHelp() {
        if (helpPowerupGlow != null) {
            helpPowerupGlow.setVisibility(Manager.getHelpState().getCurrentTutorialQuest() == 2 ? VISIBLE : INVISIBLE);
        }
        if (helpBuildingGlow != null) {
            helpBuildingGlow.setVisibility(Manager.getHelpState().getCurrentTutorialQuest() == 5 ? VISIBLE : INVISIBLE);
        }
        if (helpMarketGlow != null) {
            helpMarketGlow.setVisibility(Manager.getHelpState().getCurrentTutorialQuest() == 4 ? VISIBLE : INVISIBLE);
        }
        if (helpBankGlow != null) {
            helpBankGlow.setVisibility(Manager.getHelpState().getCurrentTutorialQuest() == 9 ? VISIBLE : INVISIBLE);
        }

        animateFadingGlows();
    }

    /**
     * Each visible glow gets a freshly loaded animation and a GlowListener every time this runs.
     * For a hidden glow the listener is detached before clearing, so the end callback cannot start
     * the loop again.
     */
    private void animateFadingGlows() {
        if (helpPowerupGlow != null) {
            if (helpPowerupGlow.getVisibility() == VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.tabbar_help_glow);
                animation.setAnimationListener(new GlowListener(helpPowerupGlow));
                helpPowerupGlow.startAnimation(animation);
            } else {
                if (helpPowerupGlow.getAnimation() != null) {
                    helpPowerupGlow.getAnimation().setAnimationListener(null);
                }
                helpPowerupGlow.clearAnimation();
            }
        }

        if (helpBuildingGlow != null) {
            if (helpBuildingGlow.getVisibility() == VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.tabbar_help_glow);
                animation.setAnimationListener(new GlowListener(helpBuildingGlow));
                helpBuildingGlow.startAnimation(animation);
            } else {
                if (helpBuildingGlow.getAnimation() != null) {
                    helpBuildingGlow.getAnimation().setAnimationListener(null);
                }
                helpBuildingGlow.clearAnimation();
            }
        }

        if (helpMarketGlow != null) {
            if (helpMarketGlow.getVisibility() == VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.tabbar_help_glow);
                animation.setAnimationListener(new GlowListener(helpMarketGlow));
                helpMarketGlow.startAnimation(animation);
            } else {
                if (helpMarketGlow.getAnimation() != null) {
                    helpMarketGlow.getAnimation().setAnimationListener(null);
                }
                helpMarketGlow.clearAnimation();
            }
        }

        if (helpBankGlow != null) {
            if (helpBankGlow.getVisibility() == VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.tabbar_help_glow);
                animation.setAnimationListener(new GlowListener(helpBankGlow));
                helpBankGlow.startAnimation(animation);
            } else {
                if (helpBankGlow.getAnimation() != null) {
                    helpBankGlow.getAnimation().setAnimationListener(null);
                }
                helpBankGlow.clearAnimation();
            }
        }
    }

    /**
     * Restarts the same animation each time it ends, which makes the glow loop until the listener
     * is detached.
     */
    private class GlowListener implements Animation.AnimationListener {
        private View v;


        private GlowListener(View v) {
            this.v = v;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            v.clearAnimation();
            v.startAnimation(animation);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private void onBuildingClick() {
        if (mListener != null) {
            mListener.onBuildingSelected(this);
        }
    }

    private void onPowerupsClick() {
        if (mListener != null) {
            mListener.onPowerupsSelected(this);
        }
    }

    private void onBankClick() {
        if (mListener != null) {
            mListener.onBankSelected(this);
        }
    }

    /**
     * The analytics event is sent only when a listener exists and the bar is flagged as being on
     * the main screen.
     */
    private void onShopClick() {
        if (mListener != null) {
            mListener.onShopSelected(this);
            if (isOnMainScreen()) {
                Manager.getGameAnalyticsManager().marketOpened(GameAnalyticsManager.ENUM_MARKET_OPENED_KIND_MAIN);
            }
        }
    }

    private void onChatClick() {
        if (mListener != null) {
            mListener.onChatSelected(this);
        }
    }

    /**
     * The open tab's button is disabled so tapping it again does nothing, and all the others are
     * enabled; a value outside 0–4 leaves every button enabled.
     */
    public void setTabSelection(int tabSelection) {
        mBuildingsButton.setEnabled(tabSelection != ENUM_SELECTION_BUILDINGS);
        mPowerupsButton.setEnabled(tabSelection != ENUM_SELECTION_POWERUPS);
        mBankButton.setEnabled(tabSelection != ENUM_SELECTION_BANK);
        mShopButton.setEnabled(tabSelection != ENUM_SELECTION_SHOP);
        mChatButton.setEnabled(tabSelection != ENUM_SELECTION_CHAT);
    }

    /**
     * Subscribing first and then refreshing makes the badges correct at once instead of waiting
     * for the next broadcast or tick.
     */
    public void onResume() {
        //Подписка на события
        Common.subscribeToIntent("ui_bank_pdated", broadcastReceiver);                        // обновление процента полностью заполненой банки
        Common.subscribeToIntent("ui_second_tick", broadcastReceiver);                        // тикает раз в секунду
        Common.subscribeToIntent("ui_available_artifacts_changed", broadcastReceiver);    // обновление количества доступных артефактов
        Common.subscribeToIntent("ui_help_check_quest_state", broadcastReceiver);         // подсветка вкладок для обучения


        updateBank();
        updateBuildings();
        updateShop();
        updateArtifacts();
    }

    /**
     * One call drops all four subscriptions, because they share this receiver.
     */
    public void onPause() {
        Common.unsubcribeFromIntent(broadcastReceiver);
    }

    /**
     * The glows are looked up inside the given view, not inside this layout, so they can sit
     * elsewhere in the screen's hierarchy; a missing id gives null, which the glow code skips. The
     * help state is then applied at once.
     */
    public void setTabbarGlow(@NonNull View v) {
        helpPowerupGlow = v.findViewById(R.id.tabbar_glow_artifacts);
        helpBuildingGlow = v.findViewById(R.id.tabbar_glow_building);
        helpMarketGlow = v.findViewById(R.id.tabbar_glow_shop);
        helpBankGlow = v.findViewById(R.id.tabbar_glow_bank);

        checkAndShowHelp();
    }
}
