/*
 * Custom FrameLayout that runs the main tap button and its heat display. onFinishInflate sets the
 * tap sounds and calls init, which finds the child views, builds the animations and subscribes the
 * broadcast receivers. A press on the tap overlay goes through clickMountain: it plays a sound,
 * records the click in the game manager, plays the tap animation and shows a flying value cloud.
 * The heat receiver turns the game's heat ratio into a level, and setHeatLevel slides the button
 * and price panel into fullscreen at level 1 and back at level 0. The mountainHided and heatLevel
 * fields keep these transitions from repeating.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.city.Collector;
import com.torromex.clickercore.view.animation.ViewMarginAnimation;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.clickercore.view.misc.ValueFlyingCloudView;
import com.torromex.sound.SoundPlayer;

import java.text.DecimalFormat;
import java.util.Random;

public class TapButtonViewController extends FrameLayout{

    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#");

    /**
     * Bound to the main looper so that cloud views can be removed from the UI thread after their
     * animation ends.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Picks which tap sound plays and adds a random horizontal offset to each flying cloud.
     */
    private Random random = new Random();

    private View heatContainer;
    private View ppcContainer;
    private PriceView ppcPriceView;
    private TextView ppcPriceTextView;
    private TextView heatTextView;
    private ViewGroup mainButtonContainer;
    private ImageView mainButton;
    private View mainButtonBg;
    private View mainButtonTap;
    private View hideMountainButton;

    private Animation mButtonTapAnimation;
    private Animation mHeatShowAnimation;
    private Animation mHeatHideAnimation;
    private ViewMarginAnimation mButtonShowAnimation;
    private ViewMarginAnimation mButtonHideAnimation;
    private ViewMarginAnimation mPPCContainerShowAnimation;
    private ViewMarginAnimation mPPCContainerHideAnimation;

    /**
     * Raw sound resources filled in onFinishInflate; clickMountain checks for null in case a touch
     * arrives before inflation finishes.
     */
    private int[] touchSoundId;

    /**
     * True while the button sits at its default offset. Level 1 clears it when the show animations
     * start, and restoreMountain sets it again, so the show slide never replays while the button
     * is already raised.
     */
    private boolean mountainHided = true;
    /**
     * Last level applied by setHeatLevel; a call with the same value does nothing.
     */
    private int heatLevel;

    /**
     * Only ACTION_DOWN counts as a click, so holding or lifting the finger adds nothing. Returning
     * true on DOWN keeps the rest of the gesture coming to this listener, and those events return
     * false.
     */
    private OnTouchListener mainButtonTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {

            boolean res = false;

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clickMountain();
                    res = true;
                    break;
            }

            return res;
        }
    };

    private BroadcastReceiver heatBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            double heatMultiplierMax = Manager.getGameState().getHeatMultiplierMax();
            // The ratio of the current heat multiplier to its maximum. The tiny constant keeps it
            // finite when the maximum is zero. Example: multiplier 0.3 and max 1.0 give about
            // 0.29999, which is level 2.
            double heatLevel = Manager.getGameState().getHeatMultiplier() / (0.00001 + heatMultiplierMax);
            // A ratio from 0.9 to 0.98 matches no branch, so the level from the previous broadcast
            // stays. For example, 0.95 leaves level 3 in place.
            if (heatLevel < 0.001) {
                setHeatLevel(0);
            }
            else if (heatLevel < 0.25) {
                setHeatLevel(1);
            }
            else if (heatLevel < 0.5) {
                setHeatLevel(2);
            }
            else if (heatLevel < 0.9) {
                setHeatLevel(3);
            }
            else if (heatLevel > 0.98) {
                setHeatLevel(4);
            }
            // The label uses its own threshold of 0.01. A ratio between 0.001 and 0.01 gives level
            // 1 but does not reveal the heat label.
            if (heatLevel > 0.01) {
                if (heatContainer.getVisibility() != View.VISIBLE) {
                    heatContainer.clearAnimation();
                    heatContainer.startAnimation(mHeatShowAnimation);
                    heatContainer.setVisibility(View.VISIBLE);
                }
                // The multiplier is shown as a truncated percentage: 0.357 becomes "+35%".
                heatTextView.setText(String.format("+%d%%", (int) (Manager.getGameState().getHeatMultiplier() * 100)));
            }
        }
    };

    private BroadcastReceiver peoplePerClickUpdatedBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads people per click from the game state on each broadcast instead of reading
            // the intent extras.
            Common.PeopleStructure ppcStructure = Common.parsePeople(Manager.getGameState().getPeoplePerClick().getValue(), false);
            ppcPriceView.setPeopleStructure(ppcStructure);
        }
    };

    private BroadcastReceiver bonusChangedBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While the x7 bonus is active, the price uses the bonus background and orange text at
            // 40sp; otherwise it goes back to the default colour at 20sp.
            boolean active = Manager.getGameState().isBonusX7Active();
            if (active) {
                ppcContainer.setBackgroundResource(R.drawable.mountain_button_x7_bg);
                ppcPriceTextView.setTextColor(Color.parseColor("#FFFF7C2D"));
                ppcPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40f);
            } else {
                ppcContainer.setBackgroundResource(R.drawable.mountain_button_bg);
                ppcPriceTextView.setTextColor(getResources().getColor(R.color.text_default));
                ppcPriceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            }
        }
    };

    private BroadcastReceiver helpBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            clickMountainFromNotification();
        }
    };

    private BroadcastReceiver collectorBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The building id comes from the intent extras under Building.INTENT_KEY. Null
            // buildings are skipped, and if several ids match, the last one's collector wins.
            int buildingKey = intent.getExtras().getInt(Building.INTENT_KEY);
            Collector tmpCollector = null;
            for (Building b : Manager.getGameState().getBuildings()) {
                if (b == null || b.getIdentifier() != buildingKey)
                    continue;
                tmpCollector = b.getCollector();
            }
            if (tmpCollector != null) {
                // The stars collector shows the crystal cloud; every other kind shows the people
                // cloud.
                animateFlyingCloud(tmpCollector.getItemsCount(), tmpCollector.getKind() == Collector.COLLECTOR_KIND_STARS, false);
            }
        }
    };

    public TapButtonViewController(Context context) {
        this(context, null);
    }

    public TapButtonViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TapButtonViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Этот метод создает новое облачко стоимости анимации и удаляет его после завершения анимации
     */
    private void animateFlyingCloud(double value, boolean isCrystal, boolean wellDone) {
        // The cloud is added to mainButtonContainer with RelativeLayout params.
        // FlyingCloudAnimationListener removes it when the animation ends, so clouds don't pile
        // up.
        People people = new People(value);
        ValueFlyingCloudView valueFlyingCloudView;
        if (isCrystal) {
            valueFlyingCloudView = ValueFlyingCloudView.inflate(this.getContext(), R.layout.layout_value_flying_crystal);
        } else {
            valueFlyingCloudView = ValueFlyingCloudView.inflate(this.getContext(), R.layout.layout_value_flying_peoples);
        }
        valueFlyingCloudView.setPeople(people);
        Animation flyingCloudAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.value_flying_cloud);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        valueFlyingCloudView.setLayoutParams(lp);

        // Measuring with unspecified specs gives the cloud a width before layout, so it can be
        // centred now.
        valueFlyingCloudView.measure(0,0);
        // The cloud is centred in the container with a random shift from -100 to 99 px. Example: a
        // container 600 wide and a cloud 120 wide give 240, so the left margin falls between 140
        // and 339.
        lp.leftMargin = mainButtonContainer.getWidth()/2 - valueFlyingCloudView.getMeasuredWidth()/2 + random.nextInt(200) - 100;

        mainButtonContainer.addView(valueFlyingCloudView, lp);
        flyingCloudAnimation.setAnimationListener(new FlyingCloudAnimationListener(valueFlyingCloudView));
        valueFlyingCloudView.startAnimation(flyingCloudAnimation);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Five tap sounds; clickMountain picks one at random for each press.
        touchSoundId = new int[]{
                R.raw.effect_coin_tap_1,
                R.raw.effect_coin_tap_2,
                R.raw.effect_coin_tap_3,
                R.raw.effect_coin_tap_4,
                R.raw.effect_coin_tap_5
        };
        // Runs after the children are inflated, because init looks them up by id.
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!isInEditMode()) {
            prepareMountain();
        }
    }

    private void init(){
        // In the layout editor this skips the view lookups, the receivers and the game state, so
        // the preview can render without a running game.
        if(!isInEditMode()) {
            heatContainer = findViewById(R.id.activity_main_heat_container);
            ppcContainer = findViewById(R.id.activity_main_ppc_container);
            heatTextView = findViewById(R.id.activity_main_heat_text);
            ppcPriceView = findViewById(R.id.activity_main_ppc_price_view);
            // The text view inside the price view; the bonus receiver changes its colour and size.
            ppcPriceTextView = ppcPriceView.findViewById(R.id.price_value_text_view);

            mainButtonContainer = findViewById(R.id.main_button_container);
            mainButton = findViewById(R.id.main_button);
            mainButtonBg = findViewById(R.id.main_button_bg);
            mainButtonTap = findViewById(R.id.main_button_tap);
            // Touches are read from the overlay view, not the button image; setTapWidth resizes
            // this hit area.
            mainButtonTap.setOnTouchListener(mainButtonTouchListener);
            hideMountainButton = findViewById(R.id.main_button_hide_button);
            hideMountainButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    unheatMountain();
                }
            });
            // Stays hidden until heat level 1 shows it outside tutorial quest 1, or until the
            // first tutorial goal is reached.
            hideMountainButton.setVisibility(GONE);

            // Must follow the lookups, because the margin animations are built on
            // mainButtonContainer and ppcContainer.
            initAnimations();

            Common.subscribeToIntent("ui_heat_miltiplier_updated", heatBroadcastReciever);
            Common.subscribeToIntent("ui_people_per_click_updated", peoplePerClickUpdatedBroadcastReciever);
            Common.subscribeToIntent("ui_bonus_active_changed", bonusChangedBroadcastReciever);
            Common.subscribeToIntent("help_mountain_first_tap", helpBroadcastReceiver);
            // Both tutorial actions go to the same receiver, which only acts during tutorial quest
            // 1.
            Common.subscribeToIntent("help_mountain_first_goal_tap", helpBroadcastReceiver);
            // Reciever collectorBroadcastReceiver выводит облачка от коллекторов
            Common.subscribeToIntent("ui_collector_tapped", collectorBroadcastReceiver);

            // Sets the starting price so it shows before the first update broadcast.
            Common.PeopleStructure ppcStructure = Common.parsePeople(Manager.getGameState().getPeoplePerClick().getValue(), false);
            ppcPriceView.setPeopleStructure(ppcStructure);
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // All five receivers subscribed in init are removed here.
        Common.unsubcribeFromIntent(heatBroadcastReciever);
        Common.unsubcribeFromIntent(peoplePerClickUpdatedBroadcastReciever);
        Common.unsubcribeFromIntent(bonusChangedBroadcastReciever);
        Common.unsubcribeFromIntent(helpBroadcastReceiver);
        Common.unsubcribeFromIntent(collectorBroadcastReceiver);
    }

    private void initAnimations() {
        mButtonTapAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.main_button_tap);
        mHeatShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.heat_show);
        mHeatHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.heat_hide);
        // The show animation moves the button's bottom margin from the default offset to the
        // fullscreen offset, and the hide animation moves it back. Both, like the price panel's
        // pair, last 450 ms.
        mButtonShowAnimation = new ViewMarginAnimation(mainButtonContainer, ViewMarginAnimation.MARGIN_BOTTOM,
                getResources().getDimensionPixelSize(R.dimen.main_button_default_offset), getResources().getDimensionPixelSize(R.dimen.main_button_fullscreen_offset));
        mButtonShowAnimation.setDuration(450);
        mButtonHideAnimation = new ViewMarginAnimation(mainButtonContainer, ViewMarginAnimation.MARGIN_BOTTOM,
                getResources().getDimensionPixelSize(R.dimen.main_button_fullscreen_offset), getResources().getDimensionPixelSize(R.dimen.main_button_default_offset));
        mButtonHideAnimation.setDuration(450);
        // The price panel slides by its top margin between its own default and fullscreen offsets.
        mPPCContainerShowAnimation = new ViewMarginAnimation(ppcContainer, ViewMarginAnimation.MARGIN_TOP,
                getResources().getDimensionPixelOffset(R.dimen.ppc_container_default_offset), getResources().getDimensionPixelOffset(R.dimen.ppc_container_fullscreen_offset));
        mPPCContainerShowAnimation.setDuration(450);
        mPPCContainerHideAnimation = new ViewMarginAnimation(ppcContainer, ViewMarginAnimation.MARGIN_TOP,
                getResources().getDimensionPixelOffset(R.dimen.ppc_container_fullscreen_offset), getResources().getDimensionPixelOffset(R.dimen.ppc_container_default_offset));
        mPPCContainerHideAnimation.setDuration(450);
    }

    private void prepareMountain() {
    }

    public int getHeatLevel() {
        return this.heatLevel;
    }

    /**
     * Only a change of level does anything. Level 1 raises the button, hides the city buttons and,
     * outside tutorial quest 1, shows the hide button. Level 0 hides the heat label and, outside
     * tutorial quest 1, restores the layout. Level 4 matches no branch, so it only updates the
     * stored level.
     */
    public void setHeatLevel(int level) {
        if (heatLevel != level) {
            heatLevel = level;
            if (level == 5 || level == 3 || level == 2) {
                // Levels 2, 3 and 5 leave the layout unchanged
            }
            else if (level == 1) {
                if (mountainHided) {
                    mountainHided = false;

                    this.clearAnimation();
                    mainButtonContainer.startAnimation(mButtonShowAnimation);
                    ppcContainer.clearAnimation();
                    ppcContainer.startAnimation(mPPCContainerShowAnimation);
                }
                // These two broadcasts are sent on every change to level 1, even when the button
                // was already raised.
                Common.sendIntent("ui_hide_cityinfo_buttons");
                Common.sendIntent("ui_hide_buttons_on_tap_button_front");

                int tutQ = Manager.getHelpState().getCurrentTutorialQuest();
                // Shown for any quest except 1; during quest 1, clickMountainFromNotification
                // shows the button when the first goal is reached.
                if(tutQ == 0 || tutQ > 1) {
                    hideMountainButton.setVisibility(VISIBLE);
                }
            }
            else if (level == 0) {
                if (heatContainer.getVisibility() == View.VISIBLE) {
                    heatContainer.clearAnimation();
                    heatContainer.startAnimation(mHeatHideAnimation);
                    heatContainer.setVisibility(View.INVISIBLE);
                }
                int tutQ = Manager.getHelpState().getCurrentTutorialQuest();
                // During tutorial quest 1 the button stays raised while the heat drops to zero.
                if(tutQ != 1 ) {
                    restoreMountain();
                }
            }
        }
    }

    /**
     * Plays a random tap sound, records the click with the game manager, plays the tap animation,
     * then shows a cloud worth people per click times (1 + heat multiplier). Example: 10 per click
     * at multiplier 0.5 shows 15. The multiplier is read after processPeopleClick, so the cloud
     * uses whatever state that call leaves.
     */
    private void clickMountain() {
        if(touchSoundId != null) {
            SoundPlayer.getPlayer().playSound(touchSoundId[random.nextInt(touchSoundId.length)]);
        }
        Manager.getGameManager().processPeopleClick();
        mainButton.startAnimation(mButtonTapAnimation);
        // Вызываем создание облачка стоимости анимации
        animateFlyingCloud(Manager.getGameState().getPeoplePerClick().multiply(1 + Manager.getGameState().getHeatMultiplier()).getValue(),
                false, false);
    }

    /**
     * The view drops to level 0 before the game manager resets the heat. A heat broadcast that
     * then maps to level 0 is treated as a repeat and ignored.
     */
    private void unheatMountain() {
        setHeatLevel(0);
        Manager.getGameManager().unheatMountain();
    }

    /**
     * Undoes level 1: restores the city buttons, hides the hide button, slides the button and
     * price panel back and hides the heat label. It then sets mountainHided so the next level 1
     * raises them again.
     */
    private void restoreMountain() {
        Common.sendIntent("ui_show_moreinfo_cityinfo_button");
        Common.sendIntent("ui_show_buttons_on_tap_button_front");
        mainButtonContainer.clearAnimation();
        hideMountainButton.setVisibility(GONE);
        mainButtonContainer.startAnimation(mButtonHideAnimation);

        ppcContainer.clearAnimation();
        ppcContainer.startAnimation(mPPCContainerHideAnimation);
        if (heatContainer.getVisibility() == View.VISIBLE) {
            heatContainer.clearAnimation();
            heatContainer.startAnimation(mHeatHideAnimation);
            heatContainer.setVisibility(View.INVISIBLE);
        }

        mountainHided = true;
    }

    /**
     * Only changes the stored layout params, so the new width applies when the view is next laid
     * out.
     */
    public void setTapWidth(int width) {
        mainButtonTap.getLayoutParams().width = width;
    }

    /**
     * Acts only during tutorial quest 1, when it clicks for the user. Once total people reach the
     * configured few-coins amount, it marks the first goal, shows the hide button, broadcasts the
     * achievement and cools the button back down.
     */
    private void clickMountainFromNotification(){
        if(Manager.getHelpState().getCurrentTutorialQuest() == 1) {
            clickMountain();
            Common.PeopleStructure peopleTotal = Common.parsePeople(Manager.getGameState().getPeopleTotal(), false);
            Common.PeopleStructure fewCoins = Common.parsePeople(Manager.getGameDefaults().getHelpFewCoins(), true);
            if (peopleTotal.compareTo(fewCoins) >= 0){
                Manager.getHelpManager().firstGoalAchieved();
                hideMountainButton.setVisibility(VISIBLE);
                Common.sendIntent("help_first_goal_achieved");
                unheatMountain();
            }
        }
    }

    /**
     * Holds the cloud view that its animation belongs to, so it can remove that view when the
     * animation ends.
     */
    private class FlyingCloudAnimationListener implements Animation.AnimationListener {
        View view;
        private FlyingCloudAnimationListener(View view) {
            this.view = view;
        }
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Removal is posted instead of done inside the callback, so it runs after the drawing
            // pass that reported the end.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        mainButtonContainer.removeView(view);
                    }
                    // Clearing the reference means a second run removes nothing and the listener
                    // no longer holds the view.
                    view = null;
                }
            });
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            ; //Не используется
        }
    }

}
