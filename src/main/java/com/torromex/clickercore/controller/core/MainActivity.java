/*
 * Runs the main game screen, linking the tap button, city views, tab bars and battle button in the
 * layout to the game model reached through Manager. The shop, stats, army, sacrifice and bordello
 * panels each open by adding a fragment to their own container with a back-stack entry. Each
 * panel's fragment listener undoes that work when the fragment's view is destroyed. Close buttons,
 * tab bars and local broadcast intents all lead into the same open, replace and close methods.
 * Flying bonuses reuse one image view whose tag records the bonus on screen, and isPaused gates
 * both bonuses and tutorial help.
 */
package com.torromex.clickercore.controller.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.ShowAlertController;
import com.torromex.clickercore.controller.fragments.AchievementsFragment;
import com.torromex.clickercore.controller.fragments.ArmyFragment;
import com.torromex.clickercore.controller.fragments.BaseFragment;
import com.torromex.clickercore.controller.fragments.BaseShopFragment;
import com.torromex.clickercore.controller.fragments.BordelloFragment;
import com.torromex.clickercore.controller.fragments.NewsStatsFragment;
import com.torromex.clickercore.controller.fragments.SacrificeCitiesFragment;
import com.torromex.clickercore.controller.fragments.SacrificeFragment;
import com.torromex.clickercore.controller.fragments.SacrificeTopFragment;
import com.torromex.clickercore.controller.fragments.ShopArtifactsFragment;
import com.torromex.clickercore.controller.fragments.ShopBankFragment;
import com.torromex.clickercore.controller.fragments.ShopBuildingFragment;
import com.torromex.clickercore.controller.fragments.ShopMarketFragment;
import com.torromex.clickercore.controller.fragments.StatisticFragment;
import com.torromex.clickercore.controller.fragments.TournamentStatsFragment;
import com.torromex.clickercore.controller.viewControllers.BattleButtonViewController;
import com.torromex.clickercore.controller.viewControllers.CityInfoViewController;
import com.torromex.clickercore.controller.viewControllers.CityViewController;
import com.torromex.clickercore.controller.viewControllers.ShopTabbarViewController;
import com.torromex.clickercore.controller.viewControllers.StatsTabbarViewController;
import com.torromex.clickercore.controller.viewControllers.TapButtonViewController;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.social.Friend;
import com.torromex.clickercore.view.animation.ViewMarginAnimation;
import com.torromex.sound.SoundPlayer;

import java.util.Random;

/*
    Main activity of this application.
 */
public class MainActivity extends SocialActivity {
    /**
     * Set to false in onResume and to true in onPause. While it is true, checkAndShowHelp returns
     * at once and isBonusCanShow refuses new bonuses.
     */
    private boolean isPaused;

    /**
     * Request code checked in onActivityResult. Only a RESULT_OK reply with this code opens the
     * army panel against the selected friend.
     */
    public static final int START_BATTLE = 15091;

    /**
     * Battle button on the tap screen. Its clicks reach battleButtonListener, and
     * setFrontTapButtonEnabled shows or hides it with a fade.
     */
    private BattleButtonViewController armyButton;

    /**
     * Tags stored on flyingView to record which bonus it is showing; NONE marks the view as idle.
     * They are boxed Integer constants, so the click listener's equals compares values while the
     * animation end listener compares the exact object by reference.
     */
    private static final Integer BONUS_TAG_NONE = 0;
    private static final Integer BONUS_TAG_X3 = 1;
    private static final Integer BONUS_TAG_X7 = 2;
    private static final Integer BONUS_TAG_STAR = 3;
    private static final Integer BONUS_TAG_COIN = 4;

    // Alerts controller instance
    private ShowAlertController showAlertController;

    /**
     * Its tap width is set once in onCreate from the root view's measured width.
     */
    private TapButtonViewController tapButtonController;
    private CityViewController cityViewController;
    private CityInfoViewController cityInfoViewController;
    /**
     * Tab bar on the landing screen. A tab chosen here opens a new shop panel through
     * setShopFragment.
     */
    private ShopTabbarViewController mainTabbarController;
    /**
     * Tab bar inside the shop panel. A tab chosen here swaps the fragment already shown through
     * replaceShopFragment. Its selection is updated whichever tab bar fired.
     */
    private ShopTabbarViewController shopTabbarController;
    /**
     * Tab bar inside the stats panel; only mStatsTabbarListener is attached to it.
     */
    private StatsTabbarViewController statsTabbarController;

    /**
     * Each container is made VISIBLE when its panel opens and set to GONE by the matching fragment
     * listener once the current fragment's view is destroyed.
     */
    private View shopContainer;
    private View statsContainer;
    private View armyContainer;
    private View sacrificeContainer;

    private View bordelloContainer;

    /**
     * Each close button is VISIBLE while its panel's fragment is resumed and INVISIBLE while that
     * fragment is paused or covered by a sacrifice or bordello panel; all clicks go to
     * buttonClickListener.
     */
    private View closeShopButton;
    private View closeStatButton;
    private View closeArmyButton;
    private View closeSacrificeButton;
    private View closeBordelloButton;

    /**
     * The fragment shown in each panel, or null when that panel is closed. Open methods use null
     * to avoid adding a second copy, and the listeners compare against these fields to tell
     * whether a destroyed fragment is still the current one.
     */
    private BaseShopFragment shopFragment;
    private BaseFragment statsFragment;
    private ArmyFragment armyFragment;
    private BaseFragment sacrificeFragment;
    private BaseFragment bordelloFragment;

    /**
     * Single image reused for every flying bonus; its tag holds one of the BONUS_TAG values.
     */
    private ImageView flyingView;
    /**
     * Measured in onCreate to size the tap area, and read for its right edge when placing a bonus
     * off screen.
     */
    private View rootViewContainer;
    /**
     * Its height bounds the vertical range of a bonus flight.
     */
    private View flyingImageViewContainer;

    /**
     * Shared by the landing and shop tab bars. Each callback checks which bar fired: a tap on the
     * landing bar adds a new shop panel, and a tap inside the shop replaces the fragment already
     * shown. A tab bar that is neither opens nothing.
     */
    private ShopTabbarViewController.TabbarViewControllerListener mShopTabbarListener = new ShopTabbarViewController.TabbarViewControllerListener() {

        public void onBuildingSelected(ShopTabbarViewController tabbar) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if (tabbar == mainTabbarController) {
                ShopBuildingFragment fragment = new ShopBuildingFragment();
                setShopFragment(fragment);
            } else if (tabbar == shopTabbarController) {
                ShopBuildingFragment fragment = new ShopBuildingFragment();
                replaceShopFragment(fragment);
            }
            // Runs for either tab bar, so the shop bar highlights the kind now shown even when the
            // shop was opened from the landing bar.
            shopTabbarController.setTabSelection(ShopTabbarViewController.ENUM_SELECTION_BUILDINGS);
        }

        public void onPowerupsSelected(ShopTabbarViewController tabbar) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if (tabbar == mainTabbarController) {
                ShopArtifactsFragment fragment = new ShopArtifactsFragment();
                setShopFragment(fragment);
            } else if (tabbar == shopTabbarController) {
                ShopArtifactsFragment fragment = new ShopArtifactsFragment();
                replaceShopFragment(fragment);
            }
            shopTabbarController.setTabSelection(ShopTabbarViewController.ENUM_SELECTION_POWERUPS);
        }

        public void onBankSelected(ShopTabbarViewController tabbar) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if (tabbar == mainTabbarController) {
                ShopBankFragment fragment = new ShopBankFragment();
                setShopFragment(fragment);
            } else if (tabbar == shopTabbarController) {
                ShopBankFragment fragment = new ShopBankFragment();
                replaceShopFragment(fragment);
            }
            shopTabbarController.setTabSelection(ShopTabbarViewController.ENUM_SELECTION_BANK);
        }

        public void onShopSelected(ShopTabbarViewController tabbar) {
            // The market tab uses its own sound and logs an "openShop" design event before
            // opening, which the other shop tabs do not.
            SoundPlayer.getPlayer().playSound(R.raw.effect_open_market);
            Manager.getGameAnalyticsManager().addDesignEvent("openShop");
            if (tabbar == mainTabbarController) {
                ShopMarketFragment fragment = new ShopMarketFragment();
                setShopFragment(fragment);
            } else if (tabbar == shopTabbarController) {
                ShopMarketFragment fragment = new ShopMarketFragment();
                replaceShopFragment(fragment);
            }
            shopTabbarController.setTabSelection(ShopTabbarViewController.ENUM_SELECTION_SHOP);
        }

        public void onChatSelected(ShopTabbarViewController tabbar) {
            // Plays the tap sound and opens no fragment.
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
        }
    };

    /*
        Stats tabbar controller listener
     */
    private StatsTabbarViewController.TabbarViewControllerListener mStatsTabbarListener = new StatsTabbarViewController.TabbarViewControllerListener() {

        // Each stats callback goes straight to replaceStatsFragment, which falls back to
        // setStatsFragment when no stats panel is open yet.
        public void onNewsSelected(StatsTabbarViewController tabbar) {
            NewsStatsFragment fragment = new NewsStatsFragment();
            replaceStatsFragment(fragment);
            statsTabbarController.setTabSelection(StatsTabbarViewController.ENUM_SELECTION_NEWS);
        }

        public void onTournamentSelected(StatsTabbarViewController tabbar) {
            TournamentStatsFragment fragment = new TournamentStatsFragment();
            replaceStatsFragment(fragment);
            statsTabbarController.setTabSelection(StatsTabbarViewController.ENUM_SELECTION_TOURNAMENT);
        }

        public void onAchievementSelected(StatsTabbarViewController tabbar) {
            AchievementsFragment fragment = new AchievementsFragment();
            replaceStatsFragment(fragment);
            statsTabbarController.setTabSelection(StatsTabbarViewController.ENUM_SELECTION_ACHIEVEMENTS);
        }

        public void onCollectionsSelected(StatsTabbarViewController tabbar) {

        }

        public void onStatisticsSelected(StatsTabbarViewController tabbar) {
            StatisticFragment fragment = new StatisticFragment();
            replaceStatsFragment(fragment);
            statsTabbarController.setTabSelection(StatsTabbarViewController.ENUM_SELECTION_STATISTICS);
        }
    };

    /**
     * Lets the city info panel open the stats panel on its news tab.
     */
    private CityInfoViewController.CityInfoViewControllerListener mCityInfoListener = new CityInfoViewController.CityInfoViewControllerListener() {

        public void showStatsRequest() {
            NewsStatsFragment fragment = new NewsStatsFragment();
            setStatsFragment(fragment);
            statsTabbarController.setTabSelection(StatsTabbarViewController.ENUM_SELECTION_NEWS);
        }
    };

    /*
        Shop fragment listener
     */
    private BaseFragment.BaseFragmentListener shopFragmentListener = new BaseFragment.BaseFragmentListener() {
        // The shop kind is reported to analytics only when the resumed fragment is the current
        // shopFragment.
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeShopButton.setVisibility(View.VISIBLE);

            if(fragment == shopFragment){
                Manager.getGameAnalyticsManager().openShopWithKind(shopFragment.getShopKind());
            }
        }

        public void onFragmentViewPaused(BaseFragment fragment) {
            closeShopButton.setVisibility(View.INVISIBLE);
        }

        // Runs once the fragment's view is destroyed, whether by a close button, a back press or a
        // replace. While the activity is finishing it returns at once and leaves the fragment
        // manager and views alone.
        public void onFragmentViewDestroyed(BaseFragment fragment) {
            if (isFinishing()) {
                return;
            }

            // Detaches this listener so later callbacks from the fragment no longer reach the
            // activity.
            if (fragment != null && fragment.getListener() == this) {
                fragment.setListener(null);
            }

            // The removal is committed on every path that reaches here, including back-stack pops
            // and replaces.
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();

            // The panel closes only when the destroyed fragment is still the current one. After
            // replaceShopFragment the field already holds the new fragment, so destroying the old
            // one leaves the shop open.
            if (shopFragment == fragment) {
                Manager.getGameAnalyticsManager().closeShop();
                shopFragment = null;
                // Both the shop and stats panels hide the city menu button, so it returns only
                // when the stats panel is closed too.
                if(statsFragment == null) {
                    cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
                }
                shopContainer.setVisibility(View.GONE);
            }
        }
    };

    /*
         Stats fragment listener
    */
    private BaseFragment.BaseFragmentListener statsFragmentListener = new BaseFragment.BaseFragmentListener() {
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeStatButton.setVisibility(View.VISIBLE);
        }

        public void onFragmentViewPaused(BaseFragment fragment) {
            closeStatButton.setVisibility(View.INVISIBLE);
        }

        // Same steps as the shop listener, applied to the stats panel, without the analytics call.
        public void onFragmentViewDestroyed(BaseFragment fragment) {
            if (isFinishing()) {
                return;
            }

            if (fragment != null && fragment.getListener() == this) {
                fragment.setListener(null);
            }

            getSupportFragmentManager().beginTransaction().remove(fragment).commit();

            if (statsFragment == fragment) {
                statsFragment = null;
                // The menu button returns only if the shop panel is also closed.
                if(shopFragment == null) {
                    cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
                }
                statsContainer.setVisibility(View.GONE);
            }
        }
    };

    /*
        Army fragment listener
     */

    private BaseFragment.BaseFragmentListener armyFragmentListener = new BaseFragment.BaseFragmentListener() {
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeArmyButton.setVisibility(View.VISIBLE);
        }

        public void onFragmentViewPaused(BaseFragment fragment) {
            closeArmyButton.setVisibility(View.INVISIBLE);
        }

        // Same steps as the shop listener, applied to the army panel and its container.
        public void onFragmentViewDestroyed(BaseFragment fragment) {
            if (isFinishing()) {
                return;
            }

            if (fragment != null && fragment.getListener() == this) {
                fragment.setListener(null);
            }

            getSupportFragmentManager().beginTransaction().remove(fragment).commit();

            if (armyFragment == fragment) {
                armyFragment = null;
                // Unlike the shop and stats listeners, this one restores the menu button without
                // checking the other panels.
                cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
                armyContainer.setVisibility(View.GONE);
            }
        }
    };

    private BaseFragment.BaseFragmentListener sacrificeBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeSacrificeButton.setVisibility(View.VISIBLE);
        }

        public void onFragmentViewPaused(BaseFragment fragment) {
            closeSacrificeButton.setVisibility(View.INVISIBLE);
        }

        // Same steps as the other panel listeners. It is shared by SacrificeFragment,
        // SacrificeTopFragment and SacrificeCitiesFragment, so whichever of them is current closes
        // the sacrifice panel.
        public void onFragmentViewDestroyed(BaseFragment fragment) {
            if (isFinishing()) {
                return;
            }

            if (fragment != null && fragment.getListener() == this) {
                fragment.setListener(null);
            }

            getSupportFragmentManager().beginTransaction().remove(fragment).commit();

            if (sacrificeFragment == fragment) {
                sacrificeFragment = null;
                // The menu button returns only when the back stack is empty, that is, when no
                // other panel opened through it remains.
                if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
                }
                sacrificeContainer.setVisibility(View.GONE);

                // Re-shows the close buttons that the sacrifice open methods hid, for each panel
                // still visible beneath, so that panel can be closed again.
                if (statsContainer.getVisibility() == View.VISIBLE) {
                    closeStatButton.setVisibility(View.VISIBLE);
                }
                if (shopContainer.getVisibility() == View.VISIBLE) {
                    closeShopButton.setVisibility(View.VISIBLE);
                }
                if (armyContainer.getVisibility() == View.VISIBLE) {
                    closeArmyButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Same steps as the sacrifice listener, applied to the bordello panel and its container.
     */
    private BaseFragment.BaseFragmentListener bordelloBaseFragmentListener = new BaseFragment.BaseFragmentListener() {
        public void onFragmentViewResumed(BaseFragment fragment) {
            closeBordelloButton.setVisibility(View.VISIBLE);
        }

        public void onFragmentViewPaused(BaseFragment fragment) {
            closeBordelloButton.setVisibility(View.INVISIBLE);
        }

        public void onFragmentViewDestroyed(BaseFragment fragment) {
            if (isFinishing()) {
                return;
            }

            if (fragment != null && fragment.getListener() == this) {
                fragment.setListener(null);
            }

            getSupportFragmentManager().beginTransaction().remove(fragment).commit();

            if (bordelloFragment == fragment) {
                bordelloFragment = null;
                if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    cityInfoViewController.setMenuButtonVisibility(View.VISIBLE);
                }
                bordelloContainer.setVisibility(View.GONE);

                if (statsContainer.getVisibility() == View.VISIBLE) {
                    closeStatButton.setVisibility(View.VISIBLE);
                }
                if (shopContainer.getVisibility() == View.VISIBLE) {
                    closeShopButton.setVisibility(View.VISIBLE);
                }
                if (armyContainer.getVisibility() == View.VISIBLE) {
                    closeArmyButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Lets the sacrifice panel switch to its top list or to its sacrificed-cities view. Both
     * replace the fragment inside the same sacrifice container.
     */
    private SacrificeFragment.SacrificeFragmentListener sacrificeFragmentListener = new SacrificeFragment.SacrificeFragmentListener() {

        @Override
        public void openTop() {
            openSacrificeTopFragment();
        }

        @Override
        public void openSacrificedCities() {
            openSacrificedCitiesFragment();
        }
    };

    /*
        Click listeners for buttons
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Shop and stats are closed inline and the other panels through their close methods. In
        // each case the button is hidden first, and the panel is cleaned up by its fragment
        // listener once the view is destroyed.
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if (v == closeShopButton) {
                closeShopButton.setVisibility(View.INVISIBLE);
                if (shopFragment != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    // popBackStack only enqueues the pop, so an explicit remove is committed as
                    // well. Both run later on the main thread.
                    fm.popBackStack();
                    fm.beginTransaction().remove(shopFragment).commit();
                }
            } else if (v == closeStatButton) {
                closeStatButton.setVisibility(View.INVISIBLE);
                if (statsFragment != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    fm.popBackStack();
                    fm.beginTransaction().remove(statsFragment).commit();
                }
            } else if (v == closeArmyButton) {
                closeArmyButton.setVisibility(View.INVISIBLE);
                closeArmyFragment();
            } else if (v == closeSacrificeButton) {
                closeSacrificeButton.setVisibility(View.INVISIBLE);
                closeSacrificeFragment();
            } else if (v == closeBordelloButton) {
                closeBordelloButton.setVisibility(View.INVISIBLE);
                closeBordelloFragment();
            }
        }
    };

    /**
     * Opens the plain army panel; openArmyFragment ignores the click if one is already open.
     */
    private BattleButtonViewController.BattleButtonListener battleButtonListener = new BattleButtonViewController.BattleButtonListener() {
        @Override
        public void onBattleButtonClicked() {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            openArmyFragment();
        }
    };

    private View.OnClickListener bonusClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Object tag = v.getTag();

            // Only a tap during an X7 or star flight does anything. A NONE tag, or any other tag
            // value, is ignored.
            if (tag != null && tag instanceof Integer) {
                if (tag.equals(BONUS_TAG_X7)) {
                    Manager.getGameManager().takeBonusX7();
                    SoundPlayer.getPlayer().playSound(R.raw.effect_x7);
                    // Stops the flight. Resetting the tag and hiding the view are handled by the
                    // end listener that runBonusAnimationOnView installs.
                    flyingView.clearAnimation();
                } else if (tag.equals(BONUS_TAG_STAR)) {
                    Manager.getGameManager().takeStarsBonus();
                    flyingView.clearAnimation();
                }
            }
        }
    };

    /**
     * Picks the flight direction and the random start and end heights of each bonus flight.
     */
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When isApplicationWorkNormally() is false, no layout is set and no views or controllers
        // are looked up. That is why onResume, onPause, onStop and onDestroy repeat the same
        // check.
        if (isApplicationWorkNormally()) {
            setContentView(R.layout.activity_main);

            SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap, R.raw.effect_open_market);
            SoundPlayer.getPlayer().loadSounds(R.raw.effect_coin_tap_1, R.raw.effect_coin_tap_2, R.raw.effect_coin_tap_3,
                    R.raw.effect_coin_tap_4, R.raw.effect_coin_tap_5,
                    R.raw.effect_flying_bonus);

            // Called before any Manager.getGameState() read below.
            Manager.onCreateMainActivity(this);

            rootViewContainer = findViewById(R.id.activity_root_view);
            tapButtonController = findViewById(R.id.activity_main_tap_button);
            // Measuring the root with an UNSPECIFIED spec yields a width before the first layout
            // pass, which setTapWidth needs.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            rootViewContainer.measure(spec, spec);
            tapButtonController.setTapWidth(rootViewContainer.getMeasuredWidth());

            cityViewController = findViewById(R.id.layout_city_controller);
            // The city view and the info panel both show the same local city from the game state.
            cityViewController.setCity(Manager.getGameState().getLocalCity());

            cityInfoViewController = findViewById(R.id.city_info_panel);
            cityInfoViewController.setListener(mCityInfoListener);
            cityInfoViewController.setCity(Manager.getGameState().getLocalCity());

            mainTabbarController = findViewById(R.id.landing_tabbar);
            // Marks this bar as the landing one; the glow view is attached only to this bar.
            mainTabbarController.setOnMainScreen(true);
            mainTabbarController.setListener(mShopTabbarListener);
            mainTabbarController.setTabbarGlow(findViewById(R.id.landing_tabbar_glow_effect));

            shopTabbarController = findViewById(R.id.shop_tabbar);
            shopTabbarController.setListener(mShopTabbarListener);

            statsTabbarController = findViewById(R.id.stats_tabbar);
            statsTabbarController.setListener(mStatsTabbarListener);

            shopContainer = findViewById(R.id.activity_main_shop_container);
            statsContainer = findViewById(R.id.activity_main_stats_container);
            armyContainer = findViewById(R.id.activity_main_army_fragment_container);
            sacrificeContainer = findViewById(R.id.activity_main_sacrifice_fragment_container);
            bordelloContainer = findViewById(R.id.activity_main_bordello_fragment_container);

            closeShopButton = findViewById(R.id.activity_main_shop_close_button);
            closeShopButton.setOnClickListener(buttonClickListener);

            closeStatButton = findViewById(R.id.activity_main_stats_close_button);
            closeStatButton.setOnClickListener(buttonClickListener);

            closeArmyButton = findViewById(R.id.activity_main_army_close_button);
            closeArmyButton.setOnClickListener(buttonClickListener);

            closeSacrificeButton = findViewById(R.id.activity_main_sacrifice_close_button);
            closeSacrificeButton.setOnClickListener(buttonClickListener);

            closeBordelloButton = findViewById(R.id.activity_main_bordello_close_button);
            closeBordelloButton.setOnClickListener(buttonClickListener);

            armyButton = findViewById(R.id.activity_main_button_army);
            armyButton.setListener(battleButtonListener);

            flyingImageViewContainer = findViewById(R.id.activity_main_flying_bonus_container);
            flyingView = findViewById(R.id.activity_main_flying_bonus);
            flyingView.setOnClickListener(bonusClickListener);
            // Starts idle, so isBonusCanShow accepts the first bonus.
            flyingView.setTag(BONUS_TAG_NONE);

            // Every action subscribed here has a matching case in broadcastReceiver. onDestroy
            // unsubscribes the receiver.
            Common.subscribeToIntent("building_done", broadcastReceiver);
            Common.subscribeToIntent("bonus_x7_appeared", broadcastReceiver);
            Common.subscribeToIntent("bonus_stars_appeared", broadcastReceiver);
            Common.subscribeToIntent("ui_second_tick", broadcastReceiver);
            Common.subscribeToIntent("show_sacrifice", broadcastReceiver);
            Common.subscribeToIntent("ui_show_bordello_from_shop", broadcastReceiver);
            Common.subscribeToIntent("ui_show_bordello", broadcastReceiver);
            Common.subscribeToIntent("ui_help_check_quest_state", broadcastReceiver);
            Common.subscribeToIntent("collector_ready_changed", broadcastReceiver);
            Common.subscribeToIntent("ui_show_buttons_on_tap_button_front", broadcastReceiver);
            Common.subscribeToIntent("ui_hide_buttons_on_tap_button_front", broadcastReceiver);

            showAlertController = new ShowAlertController(this);
            ClickerCoreApplication.checkGcmToken(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == START_BATTLE) {
            if (resultCode == RESULT_OK) {
                // The opponent is set to the selected friend before anything opens. An open
                // bordello panel is closed first.
                Manager.getBattleManager().setEnemyFriend(Manager.getGameState().getSelectedFriend());
                if (bordelloFragment != null) {
                    closeBordelloFragment();
                }
                // Must come before openArmyFragment, which does nothing while
                // isCanStartFragments() is false.
                setCanStartFragments(true);
                openArmyFragment(Manager.getGameState().getSelectedFriend());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (!isApplicationWorkNormally()) {
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The controller null checks are kept; showAlertController and the tab bars are used
        // directly because onCreate sets them under the same condition.
        if (isApplicationWorkNormally()) {
            if (cityInfoViewController != null) {
                cityInfoViewController.resumeUpdates();
            }
            if (cityViewController != null) {
                cityViewController.onResume();
            }
            // Cleared before checkAndShowHelp below, which would otherwise return without showing
            // help.
            isPaused = false;

            showAlertController.onResumeActivity(this);
            shopTabbarController.onResume();
            mainTabbarController.onResume();

            checkAndShowHelp();
            checkAndShowCollector();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (isApplicationWorkNormally()) {
            if (cityInfoViewController != null) {
                cityInfoViewController.stopUpdates();
            }
            if (cityViewController != null) {
                cityViewController.onPause();
            }

            // From here on, new flying bonuses and tutorial help are held back until onResume.
            isPaused = true;
            showAlertController.onPauseActivity(this);
            shopTabbarController.onPause();
            mainTabbarController.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (isApplicationWorkNormally()) {
            // Saves the local state if needed and pushes it to the server each time the screen
            // stops being visible.
            Manager.saveStateIfNeeded();
            Manager.getGeneralManager().saveToServer();
        }
    }

    @Override
    protected void onDestroy() {
        // Setup was skipped in onCreate, so there is nothing to tear down beyond the superclass.
        if (!isApplicationWorkNormally()) {
            super.onDestroy();
            return;
        }
        if (cityViewController != null) {
            cityViewController.onDestroy();
        }
        // Listeners are detached before super.onDestroy, so the fragments' destroy callbacks
        // cannot reach this activity's views.
        if (shopFragment != null && shopFragment.getListener() == shopFragmentListener) {
            shopFragment.setListener(null);
        }
        if (armyFragment != null && armyFragment.getListener() == armyFragmentListener) {
            armyFragment.setListener(null);
        }
        if (statsFragment != null && statsFragment.getListener() == statsFragmentListener) {
            statsFragment.setListener(null);
        }
        if (sacrificeFragment != null && sacrificeFragment.getListener() == sacrificeBaseFragmentListener) {
            sacrificeFragment.setListener(null);
        }
        if (bordelloFragment != null && bordelloFragment.getListener() == bordelloBaseFragmentListener) {
            bordelloFragment.setListener(null);
        }

        // The receiver is unsubscribed after the listeners are detached, and super.onDestroy runs
        // last.
        Manager.onDestroyMainActivity(this);
        Common.unsubcribeFromIntent(broadcastReceiver);
        super.onDestroy();
    }

    /*
        Displays shop fragment.
     */
    private void setShopFragment(BaseShopFragment fragment) {
        // A null fragment is ignored. The fragment is added with a back-stack entry, so a back
        // press or popBackStack closes it and ends in shopFragmentListener.
        if (fragment != null) {
            shopContainer.setVisibility(View.VISIBLE);
            shopFragment = fragment;
            shopFragment.setListener(shopFragmentListener);
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_shop_fragment_container, fragment).addToBackStack(null).commit();
        }
    }

    private void replaceShopFragment(BaseShopFragment fragment) {
        // With a shop already open, the previous entry is popped and the new fragment replaces the
        // old one in the container, keeping one back-stack entry for the shop. The field is
        // updated before the old fragment is destroyed, so its callback leaves the panel open.
        if (shopFragment == null) {
            setShopFragment(fragment);
        } else {
            if (fragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                if (shopFragment != null) {
                    fm.popBackStack();
                }
                shopFragment = fragment;
                shopFragment.setListener(shopFragmentListener);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_shop_fragment_container, shopFragment).addToBackStack(null).commit();
            }
        }
    }

    /*
        Displays stats fragment
     */
    private void setStatsFragment(BaseFragment fragment) {
        if (fragment != null) {
            statsContainer.setVisibility(View.VISIBLE);
            statsFragment = fragment;
            statsFragment.setListener(statsFragmentListener);
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_stats_fragment_container, fragment).addToBackStack(null).commit();
        }
    }

    private void replaceStatsFragment(BaseFragment fragment) {
        // Same flow as replaceShopFragment, applied to the stats panel and statsFragmentListener.
        if (statsFragment == null) {
            setStatsFragment(fragment);
        } else {
            if (fragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                if (statsFragment != null) {
                    fm.popBackStack();
                }
                statsFragment = fragment;
                statsFragment.setListener(statsFragmentListener);
                getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_stats_fragment_container, statsFragment).addToBackStack(null).commit();

            }
        }
    }

    /*
        Create Army fragment
     */
    private void openArmyFragment() {
        // The null check stops repeated battle-button taps from stacking a second army fragment.
        if (isCanStartFragments() && armyFragment == null) {
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            armyFragment = new ArmyFragment();
            armyContainer.setVisibility(View.VISIBLE);
            armyFragment.setListener(armyFragmentListener);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_army_fragment, armyFragment).addToBackStack(null).commit();
        }
    }

    /*
        Create Army fragment to fight with friend's army
     */
    private void openArmyFragment(Friend friend) {
        if (isCanStartFragments() && armyFragment == null) {
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            armyFragment = new ArmyFragment();
            // The friend is passed before the fragment is added, so the panel is set up for a
            // fight with that friend from the start.
            armyFragment.setFriend(friend);
            armyContainer.setVisibility(View.VISIBLE);
            armyFragment.setListener(armyFragmentListener);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_army_fragment, armyFragment).addToBackStack(null).commit();
        }
    }

    /*
        Close army fragment and remove it from activity
     */
    private void closeArmyFragment() {
        // Same two steps as the shop close path; armyFragmentListener clears the field and hides
        // the container once the view is destroyed.
        if (armyFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();
            fm.beginTransaction().remove(armyFragment).commit();
        }
    }

    private void openSacrificeFragment() {
        // Opens only if no sacrifice fragment is current. The close buttons of the shop, stats and
        // army panels still visible are hidden so only this panel can be closed, and the sacrifice
        // listener shows them again when it closes.
        if (isCanStartFragments() && sacrificeFragment == null) {
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            SacrificeFragment fragment = new SacrificeFragment();
            fragment.setListener(sacrificeBaseFragmentListener);
            fragment.setSacrificeListener(sacrificeFragmentListener);
            sacrificeFragment = fragment;
            sacrificeContainer.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_sacrifice_fragment, fragment).addToBackStack(null).commit();

            if (statsContainer.getVisibility() == View.VISIBLE) {
                closeStatButton.setVisibility(View.INVISIBLE);
            }
            if (shopContainer.getVisibility() == View.VISIBLE) {
                closeShopButton.setVisibility(View.INVISIBLE);
            }
            if (armyContainer.getVisibility() == View.VISIBLE) {
                closeArmyButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void openSacrificeTopFragment() {
        // There is no check that sacrificeFragment is null here, since this swaps the panel's
        // current fragment for the top list. It reuses sacrificeBaseFragmentListener, so closing
        // the top list closes the whole panel.
        if (isCanStartFragments()) {
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            SacrificeTopFragment fragment = new SacrificeTopFragment();
            fragment.setListener(sacrificeBaseFragmentListener);
            sacrificeContainer.setVisibility(View.VISIBLE);

            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();
            // The field is updated before the old fragment's destroy callback runs, so that
            // callback sees a different fragment and keeps the container visible.
            sacrificeFragment = fragment;
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.activity_main_sacrifice_fragment, sacrificeFragment).addToBackStack(null).commit();

            if (statsContainer.getVisibility() == View.VISIBLE) {
                closeStatButton.setVisibility(View.INVISIBLE);
            }
            if (shopContainer.getVisibility() == View.VISIBLE) {
                closeShopButton.setVisibility(View.INVISIBLE);
            }
            if (armyContainer.getVisibility() == View.VISIBLE) {
                closeArmyButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void openSacrificedCitiesFragment() {
        // Same flow as openSacrificeTopFragment, but it shows the sacrificed-cities list.
        if (isCanStartFragments()) {
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            SacrificeCitiesFragment fragment = new SacrificeCitiesFragment();
            fragment.setListener(sacrificeBaseFragmentListener);
            sacrificeContainer.setVisibility(View.VISIBLE);

            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();
            sacrificeFragment = fragment;
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.activity_main_sacrifice_fragment, sacrificeFragment).addToBackStack(null).commit();

            if (statsContainer.getVisibility() == View.VISIBLE) {
                closeStatButton.setVisibility(View.INVISIBLE);
            }
            if (shopContainer.getVisibility() == View.VISIBLE) {
                closeShopButton.setVisibility(View.INVISIBLE);
            }
            if (armyContainer.getVisibility() == View.VISIBLE) {
                closeArmyButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Closes whichever sacrifice-panel fragment is current: the main one, the top list or the
     * cities list.
     */
    private void closeSacrificeFragment() {
        if (sacrificeFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();
            fm.beginTransaction().remove(sacrificeFragment).commit();
        }
    }

    private void openBordelloFragment() {
        // Same pattern as openSacrificeFragment for the bordello panel, including hiding the close
        // buttons of panels beneath it.
        if (isCanStartFragments() && bordelloFragment == null) {
            cityInfoViewController.setMenuButtonVisibility(View.GONE);
            BordelloFragment fragment = new BordelloFragment();
            fragment.setListener(bordelloBaseFragmentListener);
            bordelloFragment = fragment;
            bordelloContainer.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_bordello_fragment, fragment).addToBackStack(null).commit();

            if (statsContainer.getVisibility() == View.VISIBLE) {
                closeStatButton.setVisibility(View.INVISIBLE);
            }
            if (shopContainer.getVisibility() == View.VISIBLE) {
                closeShopButton.setVisibility(View.INVISIBLE);
            }
            if (armyContainer.getVisibility() == View.VISIBLE) {
                closeArmyButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void closeBordelloFragment() {
        if (bordelloFragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStack();
            fm.beginTransaction().remove(bordelloFragment).commit();
        }
    }

    /*------------------------------------------------------------------------------------
    Broadcast receiver
    -----------------------------------------------------------------------------------*/
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            // Actions come from the subscriptions in onCreate; an action without a case is
            // ignored.
            switch (intent.getAction()) {
                case "building_done":
                    // 0 is the default for a missing extra and is treated as no building, so
                    // nothing is updated.
                    int buildingId = intent.getIntExtra(Building.INTENT_KEY, 0);
                    if (buildingId != 0) {
                        cityViewController.getStreetViewController().onBuildingDone(buildingId);
                    }
                    break;

                case "bonus_x7_appeared":
                    bonusX7Appeared();
                    break;

                case "bonus_stars_appeared":
                    bonusStarsAppeared();
                    break;

                case "ui_second_tick":
                    updateShield();
                    break;

                case "show_sacrifice":
                    openSacrificeFragment();
                    break;
                // Both bordello actions open the same panel; openBordelloFragment ignores the
                // second if one is already open.
                case "ui_show_bordello_from_shop":
                case "ui_show_bordello":
                    openBordelloFragment();
                    break;
                case "ui_help_check_quest_state":
                    checkAndShowHelp();
                    break;
                case "collector_ready_changed":
                    checkAndShowCollector();
                    break;
                case "ui_show_buttons_on_tap_button_front":
                    setFrontTapButtonEnabled(true);
                    break;
                case "ui_hide_buttons_on_tap_button_front":
                    setFrontTapButtonEnabled(false);
                    break;
            }
        }
    };

    /*------------------------------------------------------------------------------------
     Flying bonuses
    -----------------------------------------------------------------------------------*/
    private void bonusX7Appeared() {
        // The bonus is shown only when isBonusCanShow allows it; otherwise the event is dropped,
        // not queued.
        if (isBonusCanShow()) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_flying_bonus);
            flyingView.setImageResource(R.drawable.bonus_x7);
            flyingView.setTag(BONUS_TAG_X7);
            runBonusAnimationOnView(flyingView);
        }
    }

    private void bonusStarsAppeared() {
        if (isBonusCanShow()) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_flying_bonus);
            flyingView.setImageResource(R.drawable.bonus_crystal);
            flyingView.setTag(BONUS_TAG_STAR);
            runBonusAnimationOnView(flyingView);
        }
    }

    /**
     * Called on each "ui_second_tick" broadcast so the shield on the city info panel stays
     * current.
     */
    private void updateShield() {
        cityInfoViewController.updateShield();
    }

    private void runBonusAnimationOnView(final ImageView movedView) {

        // Remember the tag so the end of a stale animation does not reset a newer bonus
        final Object currentTag = movedView.getTag();

        // The view must be visible before measuring and animating; onAnimationEnd hides it again.
        movedView.setVisibility(View.VISIBLE);

        // Measure view
        int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The measured size is used for the off-screen start positions because getWidth may still
        // be zero before layout.
        movedView.measure(specWidth, specWidth);

        //Positions
        int leftPos = 0 - movedView.getMeasuredWidth();
        // leftPos puts the view one width past the left edge and rightPos one width past the
        // root's right edge, so the flight starts and ends off screen.
        int rightPos = rootViewContainer.getRight() + movedView.getWidth();
        int topPos = 0 + movedView.getMeasuredHeight();

        // The lowest top offset that keeps the whole view inside the container.
        int bottomPos = flyingImageViewContainer.getHeight() - movedView.getHeight();

        Animation animation = null;

        // The two branches differ only in the order of leftPos and rightPos, so a coin flip picks
        // which horizontal end the flight starts from.
        if (random.nextBoolean()) {

            // nextInt(topPos + bottomPos) - topPos gives a value from -topPos to bottomPos - 1.
            // For a 100 px view in a 1000 px container, that is -100 to 899. nextInt throws unless
            // the bound is positive, so the view and container must have sizes.
            int startTopPos = random.nextInt(topPos + bottomPos) - topPos;
            int endTopPos = random.nextInt(topPos + bottomPos) - topPos;

            animation =
                    new ViewMarginAnimation(movedView, ViewMarginAnimation.MARGIN_TOP | ViewMarginAnimation.MARGIN_LEFT,
                            startTopPos, endTopPos, 0, 0, 0, 0, leftPos, rightPos);
        } else {

            int startTopPos = random.nextInt(topPos + bottomPos) - topPos;
            int endTopPos = random.nextInt(topPos + bottomPos) - topPos;

            animation =
                    new ViewMarginAnimation(movedView, ViewMarginAnimation.MARGIN_TOP | ViewMarginAnimation.MARGIN_LEFT,
                            startTopPos, endTopPos, 0, 0, 0, 0, rightPos, leftPos);
        }

        if (animation == null) {
            movedView.setVisibility(View.INVISIBLE);
            return;
        }

        Animation rotationAnimation = AnimationUtils.loadAnimation(this, R.anim.bonus_rotate);
        // Passing true makes both animations share one interpolator. setDuration on the set
        // applies 5000 ms, five seconds, to both the margin move and the rotation.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(rotationAnimation);
        animationSet.setDuration(5000);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // Compares by reference with the tag captured at start. If that tag has since been
                // replaced, the end belongs to an older flight and is ignored.
                if (movedView.getTag() == null || movedView.getTag() != currentTag) {
                    return;
                }

                // Returns the view to idle, so isBonusCanShow accepts the next bonus.
                movedView.setTag(BONUS_TAG_NONE);
                movedView.setVisibility(View.INVISIBLE);
                movedView.setImageResource(0);

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) movedView.getLayoutParams();
                // Parks the view two widths left of its parent edge. A view 80 px wide gets a left
                // margin of -160.
                layoutParams.setMargins(-movedView.getWidth() * 2, 0, 0, 0);
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The set animates the view in place; the tag set before this call decides what a tap
        // during the flight awards.
        movedView.startAnimation(animationSet);
    }

    /**
     * A bonus appears only on the bare city screen. It needs no army, shop or stats panel open,
     * the flying view idle with a null or NONE tag, and the activity not paused.
     */
    public boolean isBonusCanShow() {
        return armyFragment == null && shopFragment == null && statsFragment == null &&
                (flyingView.getTag() == null || (flyingView.getTag().equals(BONUS_TAG_NONE))) && !isPaused;
    }

    /**
     * Called from onResume and on the "collector_ready_changed" broadcast.
     */
    private void checkAndShowCollector() {
        if (isCollectorHelpCanShow()) {
            showCollectorHelp();
        }
    }

    /**
     * Broadcasts "helpCollector" through Common for whichever receiver shows the collector hint.
     */
    private void showCollectorHelp() {
        Common.sendIntent("helpCollector");
    }

    /**
     * Returns true only while the collector hint has not been shown and no building has been
     * chosen for it. On the first built building with a ready collector, it registers that
     * building with the help manager before returning true, so the check has a side effect.
     */
    private boolean isCollectorHelpCanShow() {
        if (Manager.getHelpState().isCollectorShowed() == false) {

            if (Manager.getHelpState().getBuildingForCollectorHelp() == null) {

                // Buildings are scanned in game-state order. Unbuilt ones (level 0 or below) and
                // ones without a collector are skipped.
                for (Building building : Manager.getGameState().getBuildings()) {
                    if (building.getLevel() <= 0) {
                        continue;
                    }
                    if (building.getCollector() == null) {
                        continue;
                    }

                    if (building.getCollector().isReady()) {
                        Manager.getHelpManager().collectorHelpWithBuilding(building);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Public, and called from onResume and on the "ui_help_check_quest_state" broadcast.
     */
    public void checkAndShowHelp() {
        if (Manager.getHelpState().isAfterCombatShowed()) {
        }

        // While paused, no help is shown; onResume calls this again after clearing the flag.
        if (isPaused) {
            return;
        }

        // Current tutorial quest step
        switch (Manager.getHelpState().getCurrentTutorialQuest()) {
            // Each known tutorial step, 1 to 10 and 100, shows its help alert and sends a tutorial
            // progression-start event to analytics.
            case 1: {
                Manager.getAlertsManager().showHelpMountainFirst();
                Manager.getGameAnalyticsManager().addProgressionStartEvent("tutorial", "t.1.01.mineFewCoins");
                break;
            }
            case 2: {
                Manager.getAlertsManager().showHelpPowerup();
                Manager.getGameAnalyticsManager().addProgressionStartEvent("tutorial", "t.1.02.buyFirstPowerup");
                break;
            }
            case 3: {
                Manager.getAlertsManager().showHelpSomeCoins();
                Manager.getGameAnalyticsManager().addProgressionStartEvent("tutorial", "t.1.03.mineSomeCoins");
                break;
            }
            case 4: {
                Manager.getAlertsManager().showHelpDailyReward();
                Manager.getGameAnalyticsManager().addProgressionStartEvent("tutorial", "t.1.04.collectDaily");
                break;
            }
            case 5: {
                Manager.getAlertsManager().showHelpBuilding();
                Manager.getGameAnalyticsManager().addProgressionStartEvent("tutorial", "t.1.05.buildWell");
                break;
            }
            case 6: {
                Manager.getAlertsManager().showHelpCollector();
                Manager.getGameAnalyticsManager().addProgressionStartEvent("tutorial", "t.1.06.collectCollector");
                break;
            }
            case 7: {
                Manager.getAlertsManager().showHelpBank();
                Manager.getGameAnalyticsManager().addProgressionStartEvent("tutorial", "t.1.08.buyBankUpgrade");
                break;
            }
            case 8: {
                Manager.getAlertsManager().showHelpMoreCoins();
                Manager.getGameAnalyticsManager().addProgressionStartEvent("tutorial", "t.1.10.mineMoreCoins");
                break;
            }
            case 9: {
                Manager.getAlertsManager().showHelpCollectBank();
                Manager.getGameAnalyticsManager().addProgressionStartEvent("tutorial", "t.1.07.collectBank");
                break;
            }
            case 10: {
                Manager.getAlertsManager().showHelpSecondBuilding();
                Manager.getGameAnalyticsManager().addProgressionStartEvent("tutorial", "t.1.09.buildHut");
                break;
            }
            case 100: {
                Manager.getAlertsManager().showHelpStartFight();
                Manager.getGameAnalyticsManager().addProgressionStartEvent("tutorial", "t.1.11.firstBattle");
                break;
            }
            // Any other step value shows nothing.
            default:
                break;
        }
    }

    private void setFrontTapButtonEnabled(boolean isEnabled) {
        // Visibility is set at once, and the fade then plays over it.
        armyButton.setVisibility(isEnabled ? View.VISIBLE : View.INVISIBLE);
        Animation animation = null;
        if (isEnabled) {
            animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        }
        // Stops any fade still running, so a quick show then hide does not leave two animations
        // fighting over the button.
        armyButton.clearAnimation();
        armyButton.startAnimation(animation);

    }
}
