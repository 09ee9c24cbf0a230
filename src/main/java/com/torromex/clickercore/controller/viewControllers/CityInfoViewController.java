/*
 * A RelativeLayout panel that shows a city's total people as six animated digit positions with a
 * multiplier stage image, its people per second, its star count, a news and reward badge and a
 * shield timer, plus help, market and statistic buttons. onFinishInflate finds the views and
 * builds the digit tables that updateTotalCount needs. setCity stores the city and redraws every
 * part. resumeUpdates and stopUpdates subscribe and unsubscribe one receiver, which sends each
 * broadcast to a single update method. A change of multiplier plays a show animation on the stage
 * image, and its end starts a wave across the digit containers.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.gameAnalytics.GameAnalyticsManager;
import com.torromex.clickercore.model.game.entities.city.City;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class CityInfoViewController extends RelativeLayout {

    private final static String TAG = CityInfoViewController.class.getSimpleName();

    // region - Interfaces
    public interface CityInfoViewControllerListener {
        void showStatsRequest();
    }
    // endregion

    /**
     * Constants
     */
    private static final int MIN_COUNTER_STAGE = 0;
    /**
     * Bounds for the stage image index: the multiplier is clamped to 0..97, so 120 selects
     * counter_stage_97.
     */
    private static final int MAX_COUNTER_STAGE = 97;

    /**
     * Attributes
     */
    private City city;

    /**
     * Default-locale number format; the constructor swaps its grouping separator for a space, so
     * 1234567 stars reads "1 234 567" where groups are three digits.
     */
    private DecimalFormat decimalFormater = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());

    private ImageView mMultiplierImage;

    private TextView mCrystalTextView;

    private PriceView mPriceView;

    private View statisticButton;

    private TextView notificatorTextView;

    private View notificatorContainer;

    private View shieldContainer;

    private TextView shieldTimerTextView;

    private View buttonContainer;

    private View closeButton;

    public View getCloseButton() {
        return closeButton;
    }

    private CityInfoViewControllerListener listener;

    public CityInfoViewControllerListener getListener() {
        return listener;
    }

    public void setListener(CityInfoViewControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Multiplier whose stage image is shown now; starts at 0, so a first zero multiplier changes
     * nothing.
     */
    private int
            currentShowedMultiplier;

    private View
            mHelpButton,
            mMarketButton;

    private View helpView;

    /**
     * Gates the help button click and matches helpView's visibility.
     */
    private boolean helpEnabled = true;

    /**
     * Digit views of the six counter positions, lowest position first
     */
    private View[][] mDigits;
    /**
     * Digit last drawn at each position, same order as mDigits; all start at 0.
     */
    private int[] mShowedDigits;

    /**
     * Constructors
     */
    public CityInfoViewController(Context context) {
        this(context, null);
    }
    public CityInfoViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CityInfoViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // getDecimalFormatSymbols returns a copy, so the edited symbols must be set back for the
        // space separator to apply.
        DecimalFormatSymbols symbols = decimalFormater.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(symbols);
        // Preloads the tap effect played by the help and statistic buttons.
        if(!isInEditMode()) {
            SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);
        }
    }
    private int getMenuButtonVisibility(){
        return statisticButton.getVisibility();
    }
    public void setMenuButtonVisibility(int visibility){
        buttonContainer.setVisibility(visibility);
    }
    public void setMarketButtonVisibility(int visibility){
        mMarketButton.setVisibility(visibility);
    }
    /**
     * helpView is found in onFinishInflate, so this must be called after inflation.
     */
    public void setHelpEnabled(boolean value){
        helpEnabled = value;
        helpView.setVisibility(value?View.VISIBLE:View.INVISIBLE);
    }
    public boolean isHelpEnabled(){
        return helpEnabled;
    }
    /**
     * Redraws count, growth, stars and badge at once; a null city leaves the first three
     * unchanged.
     */
    public void  setCity(City city) {
        this.city = city;
        updateAll();
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All lookups and the first draw are skipped in the layout editor.
        if(!isInEditMode()) {
            statisticButton = findViewById(R.id.layout_city_info_panel_statistic_button);
            mMultiplierImage = findViewById(R.id.counter_multiplier);
            mCrystalTextView = findViewById(R.id.layout_city_info_panel_crystal_text);
            mPriceView = findViewById(R.id.layout_city_info_cps_price_view);
            mHelpButton = findViewById(R.id.layout_city_info_panel_counter_container);
            mHelpButton.setOnClickListener(onClickListener);
            mMarketButton = findViewById(R.id.layout_city_info_panel_market_button);
            mMarketButton.setOnClickListener(onClickListener);
            notificatorContainer = findViewById(R.id.layout_city_info_notificator_container);
            notificatorTextView = findViewById(R.id.layout_city_info_notificator_text);
            shieldContainer = findViewById(R.id.layout_city_info_shield_container);
            shieldTimerTextView = findViewById(R.id.layout_city_info_shield_timer_text_view);
            buttonContainer = findViewById(R.id.layout_city_info_panel_button_container);
            helpView = findViewById(R.id.layout_city_info_counter_help_view);
            closeButton = findViewById(R.id.layout_city_info_close_button);

            // Must run before any updateTotalCount, which indexes mDigits and mShowedDigits.
            initializeAllDigits();

            updateStars();
            updateGrowth();
            updateNotificatorStatus();
            statisticButton.setOnClickListener(statisticButtonListener);

        }
    }


    /**
     * Shared by the help and market buttons and told apart by view identity.
     */
    private OnClickListener onClickListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            // A help tap plays a sound and opens the help alert only while help is enabled.
            if(v == mHelpButton){
                if(helpEnabled) {
                    SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
                    Manager.getAlertsManager().showHelpPPS();
                }
            } else if(v == mMarketButton){
                SoundPlayer.getPlayer().playSound(R.raw.effect_open_market);
                // The market open is reported with the top-panel kind before the star shop alert
                // opens.
                Manager.getGameAnalyticsManager().marketOpened(GameAnalyticsManager.ENUM_MARKET_OPENED_KIND_TOP);
                Manager.getAlertsManager().showStarShopAlert();
            }
        }
    };
    /**
     * Plays the tap and forwards to the listener when one is set.
     */
    private View.OnClickListener statisticButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            if(listener != null) {
                listener.showStatsRequest();
            }
        }
    };

    /**
     * Six positions, ten digit views each; container 6 is position 0 and container 1 is position
     * 5.
     */
    private void initializeAllDigits() {
        mDigits = new View[6][];
        mShowedDigits = new int[6];
        initializeDigits(R.id.counter_digits_container_6, 0);
        initializeDigits(R.id.counter_digits_container_5, 1);
        initializeDigits(R.id.counter_digits_container_4, 2);
        initializeDigits(R.id.counter_digits_container_3, 3);
        initializeDigits(R.id.counter_digits_container_2, 4);
        initializeDigits(R.id.counter_digits_container_1, 5);
    }
    /**
     * Each container holds ten children with ids counter_digit_0 to 9, stored at the index equal
     * to their digit.
     */
    private void initializeDigits(int containerId, int digitsIndex) {
        View container = findViewById(containerId);

        mDigits[digitsIndex] = new View[10];
        mDigits[digitsIndex][0] = container.findViewById(R.id.counter_digit_0);
        mDigits[digitsIndex][1] = container.findViewById(R.id.counter_digit_1);
        mDigits[digitsIndex][2] = container.findViewById(R.id.counter_digit_2);
        mDigits[digitsIndex][3] = container.findViewById(R.id.counter_digit_3);
        mDigits[digitsIndex][4] = container.findViewById(R.id.counter_digit_4);
        mDigits[digitsIndex][5] = container.findViewById(R.id.counter_digit_5);
        mDigits[digitsIndex][6] = container.findViewById(R.id.counter_digit_6);
        mDigits[digitsIndex][7] = container.findViewById(R.id.counter_digit_7);
        mDigits[digitsIndex][8] = container.findViewById(R.id.counter_digit_8);
        mDigits[digitsIndex][9] = container.findViewById(R.id.counter_digit_9);
    }
    /**
     * Each of the seven actions maps to one branch of mAllMessagesBroadcastReciever.
     */
    public void resumeUpdates() {
        Common.subscribeToIntent("ui_people_total_updated", mAllMessagesBroadcastReciever);
        Common.subscribeToIntent("ui_people_per_second_updated", mAllMessagesBroadcastReciever);
        Common.subscribeToIntent("ui_stars_updated", mAllMessagesBroadcastReciever);
        Common.subscribeToIntent("ui_bonus_active_changed", mAllMessagesBroadcastReciever);
        Common.subscribeToIntent("news_count_changed", mAllMessagesBroadcastReciever);
        Common.subscribeToIntent("ui_hide_cityinfo_buttons", mAllMessagesBroadcastReciever);
        Common.subscribeToIntent("ui_show_moreinfo_cityinfo_button", mAllMessagesBroadcastReciever);

    }
    /**
     * One call removes the receiver from every action subscribed in resumeUpdates.
     */
    public void stopUpdates() {
        Common.unsubcribeFromIntent(mAllMessagesBroadcastReciever);
    }
    private void updateAll() {
        updateTotalCount();
        updateGrowth();
        updateStars();
        updateNotificatorStatus();
    }
    /**
     * Splits the parsed total into six decimal digits, lowest first, and animates only positions
     * whose digit changed; digits above the sixth are not shown.
     */
    private void updateTotalCount() {
        if (city != null) {
            Common.PeopleStructure currentTotalPeoples = Common.parsePeople(city.getPeopleTotal(),false);

            // Example: value 4071 gives digits 1,7,0,4,0,0 for positions 0 to 5.
            for (int i = 0; i < 6; i++) {
                int currentDigit = currentTotalPeoples.getValue() % 10;

                // Truncating value × 0.1 drops the digit just taken, e.g. 4071 becomes 407; the
                // structure's value is overwritten in place.
                currentTotalPeoples.setValue((int)(currentTotalPeoples.getValue() * 0.1));
                // Positions 0 to 2 use the quick show; positions 3 to 5 fade the new digit in and
                // the old one out.
                if(i < 3) {
                    showDigit(currentDigit,  mDigits[i], mShowedDigits[i]);
                } else {
                    showDigitSlow(currentDigit,  mDigits[i], mShowedDigits[i]);
                }
                mShowedDigits[i] = currentDigit;
            }

            // A non-zero multiplier that changed animates the stage image; a zero multiplier
            // resets it to stage 0 without animation.
            if (currentTotalPeoples.getMultiplier() != 0) {
                if (currentShowedMultiplier != currentTotalPeoples.getMultiplier()) {
                    currentShowedMultiplier = currentTotalPeoples.getMultiplier();
                    // The replaced animation no longer reports to the boom listener, so only the
                    // new one starts the wave.
                    Animation animation = mMultiplierImage.getAnimation();
                    if(animation != null) {
                        animation.setAnimationListener(null);
                    }
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.digit_slow_show);

                    animation.setAnimationListener(mMultiplierImageAnimationListener);
                    mMultiplierImage.startAnimation(animation);

                    int imageStage = 0;
                    // Clamps to the stage images that exist, 0 to 97.
                    if(currentShowedMultiplier < MIN_COUNTER_STAGE) {
                        imageStage = MIN_COUNTER_STAGE;
                    } else if(currentShowedMultiplier > MAX_COUNTER_STAGE) {
                        imageStage = MAX_COUNTER_STAGE;
                    } else {
                        imageStage = currentShowedMultiplier;
                    }

                    // Locale.US keeps the digits in the resource name ASCII, e.g.
                    // "counter_stage_12".
                    int id =  getResources().getIdentifier(String.format(Locale.US, "counter_stage_%d", imageStage), "drawable", getContext().getPackageName());
                    mMultiplierImage.setImageResource(id);
                }
            } else {
                if (currentShowedMultiplier != currentTotalPeoples.getMultiplier()) {
                    currentShowedMultiplier = currentTotalPeoples.getMultiplier();
                    int id =  getResources().getIdentifier("counter_stage_0", "drawable", getContext().getPackageName());
                    mMultiplierImage.setImageResource(id);
                }
            }
        }
    }
    /**
     * Quick path: brings the new digit's view to the front of its container and plays the show
     * animation, leaving the other digit views as they are.
     */
    private void showDigit(int showingDigit, View[] digitView, Integer showedDigit) {
        if(!isDisplayedDigit(showingDigit, showedDigit)) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.digit_show);

            digitView[showingDigit].getParent().bringChildToFront(digitView[showingDigit]);
            digitView[showingDigit].setVisibility(View.VISIBLE);
            digitView[showingDigit].clearAnimation();
            digitView[showingDigit].startAnimation(animation);
        }
    }
    /**
     * Slow path: fades the new digit in and hides the digit shown before with the slow hide
     * animation.
     */
    private void showDigitSlow(int showingDigit, View[] digitView, Integer showedDigit) {
        if(!isDisplayedDigit(showingDigit, showedDigit)) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.digit_slow_show);

            digitView[showingDigit].getParent().bringChildToFront(digitView[showingDigit]);
            digitView[showingDigit].setVisibility(View.VISIBLE);
            digitView[showingDigit].clearAnimation();
            digitView[showingDigit].startAnimation(animation);

            if(showedDigit != null) {
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.digit_slow_hide);
                    digitView[showedDigit].setVisibility(View.INVISIBLE);
                    digitView[showedDigit].clearAnimation();
                    digitView[showedDigit].startAnimation(animation);
            }
        }
    }
    /**
     * True only when a previous digit is given and equals the one asked for.
     */
    private boolean isDisplayedDigit(int checkingDigit, Integer showedDigit) {
        if(showedDigit != null && checkingDigit == showedDigit){
            return true;
        } else {
            return false;
        }
    }
    /**
     * Plays a wave on each digit container, started with a staggered delay.
     */
    private void startBoomAnimation() {
        long baseAnimationOffset = getResources().getInteger(R.integer.base_wave_offset);
        for(int i = 0; i < mDigits.length; i++) {
            View parent = (View)mDigits[i][0].getParent();
            parent.clearAnimation();
            Animation tempAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.digit_wave);
            // Delay is (6 − i) × base, so position 5 starts after one base offset and position 0
            // after six; with base 50 ms, 50 to 300 ms, running from the highest position to the
            // lowest.
            tempAnimation.setStartOffset((mDigits.length - i)*baseAnimationOffset );
            parent.startAnimation(tempAnimation);
        }
    }
    private void updateGrowth() {
        if (city != null) {
            Common.PeopleStructure currentCps = Common.parsePeople(city.getPeoplePerSecond(),false);
            mPriceView.setPeopleStructure(currentCps);
        }
    }
    /**
     * Star count is grouped with spaces by decimalFormater.
     */
    private void updateStars() {
        if(city != null) {
            mCrystalTextView.setText(decimalFormater.format(city.getStars()));
        }
    }
    private void updateBonusAppearance(){

    }
    /**
     * Badge count is unread news plus one for each claimable crystal or gold reward; above 9 it
     * shows "!". Example: 8 news and both rewards give 10, shown as "!".
     */
    private void updateNotificatorStatus() {
        int amount = Manager.getMetaState().getUnreadNewsCount();
        if(Manager.getMetaState().isCanTakeCrystalReward()){
            amount ++;
        }
        if(Manager.getMetaState().isCanTakeGoldReward()){
            amount++;
        }
        if(amount > 0){
            notificatorContainer.setVisibility(View.VISIBLE);
            statisticButton.setBackgroundResource(R.drawable.navigation_button_list_notification);
            if(amount > 9){
                notificatorTextView.setText("!");
            } else {
                notificatorTextView.setText(Integer.toString(amount));
            }

        } else {
            notificatorContainer.setVisibility(View.INVISIBLE);
            statisticButton.setBackgroundResource(R.drawable.navigation_button_list);
        }
    }
    /**
     * The shield shows while more than 100 remains; the value is converted to whole seconds by
     * dividing by 1000.
     */
    public void updateShield(){
        shieldContainer.setVisibility(Manager.getGameState().getTimeToRevokeShield()>100?View.VISIBLE:View.INVISIBLE);
        // A negative result leaves the timer text unchanged.
        int time = (int)Manager.getGameState().getTimeToRevokeShield()/1000;
        if(time < 0){
            // don't need update
        } else {
            // Over an hour shows h:mm, otherwise m:ss. Example: 3725 s reads "1:02", 125 s reads
            // "2:05".
            int hours   = time / 3600;
            int minutes = time % 3600 / 60;
            int seconds = time % 60;
            String newTime;
            if(hours > 0){
                newTime = String.format("%d:%02d",hours,minutes);
            } else {
                newTime = String.format("%d:%02d",minutes,seconds);
            }
            // Text is set only when it differs from what is shown.
            if(!shieldTimerTextView.getText().toString().equals(newTime)){
                shieldTimerTextView.setText(newTime);
            }
        }
    }

    /**
     * Listeners and Receivers
     */
    private Animation.AnimationListener mMultiplierImageAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        // The end of the multiplier show animation starts the digit wave.
        @Override
        public void onAnimationEnd(Animation animation) {
            startBoomAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Routes each subscribed action to one update; the two button actions toggle the button
     * container between GONE and VISIBLE.
     */
    private BroadcastReceiver mAllMessagesBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ui_people_total_updated":
                    updateTotalCount();
                    break;
                case "ui_people_per_second_updated":
                    updateGrowth();
                    break;
                case "ui_stars_updated":
                    updateStars();
                    break;
                case "ui_bonus_active_changed":
                    updateBonusAppearance();
                    break;
                case "news_count_changed":
                    updateNotificatorStatus();
                    break;
                case "ui_hide_cityinfo_buttons":
                    buttonContainer.setVisibility(GONE);
                    break;
                case "ui_show_moreinfo_cityinfo_button":
                    buttonContainer.setVisibility(VISIBLE);
                    break;
            }
        }
    };
}
