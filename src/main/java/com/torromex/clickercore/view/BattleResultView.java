/*
 * Shows one side of a battle result: a friend's name and score, a crown, and three colored stars
 * for the unit types that won. Child views and animations are looked up in onFinishInflate, so
 * setters and animation methods must only be called after inflation and never in edit mode, where
 * those fields stay null. Callers set the friend and the win state, may hide won stars and reveal
 * them again one by one with the show methods, and call reset before reusing the view for another
 * result.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.social.Friend;

public class BattleResultView extends FrameLayout {

    private View crownView;
    private View rateContainer;
    private View starsContainer;
    private ImageView avatarImageView;
    private TextView userNameTextView;
    private TextView rateTextView;
    private View redStar;
    private View greenStar;
    private View blueStar;
    private Friend friend;
    /**
     * One Animation instance is shared by all three stars, so each show call replaces the listener
     * set by the previous one.
     */
    private Animation starShowAnimation;

    private Animation winAnimation;
    private Animation loseAnimation;

    public View getCrownView() {
        return crownView;
    }

    public View getStarsContainer() {
        return starsContainer;
    }

    public View getRateContainer() {
        return rateContainer;
    }

    public ImageView getAvatarImageView() {
        return avatarImageView;
    }

    public TextView getUserNameTextView() {
        return userNameTextView;
    }

    public TextView getRateTextView() {
        return rateTextView;
    }

    public View getRedStar() {
        return redStar;
    }

    public View getGreenStar() {
        return greenStar;
    }

    public View getBlueStar() {
        return blueStar;
    }

    public Friend getFriend() {
        return friend;
    }

    /**
     * Stores the friend and redraws name and score at once, so inflation must already have
     * happened.
     */
    public void setFriend(Friend friend) {
        this.friend = friend;

        updateFriend();
    }

    public BattleResultView(Context context) {
        this(context, null);
    }

    public BattleResultView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BattleResultView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            rateContainer = findViewById(R.id.layout_battle_unit_rate_container);
            starsContainer = findViewById(R.id.layout_battle_unit_stars_container);
            crownView = findViewById(R.id.layout_battle_unit_crown);
            avatarImageView = findViewById(R.id.layout_battle_unit_avatar);
            rateTextView = findViewById(R.id.layout_battle_unit_rate);
            userNameTextView = findViewById(R.id.layout_battle_unit_name);

            redStar = findViewById(R.id.layout_battle_unit_red_star);
            greenStar = findViewById(R.id.layout_battle_unit_green_star);
            blueStar = findViewById(R.id.layout_battle_unit_blue_star);

            starShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.star_show_anim);
            winAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.battle_res_player_win);
            loseAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.battle_res_player_lose);
        }
    }

    /**
     * A loser keeps the crown's layout slot (INVISIBLE, not GONE) and has avatar, score and name
     * dimmed to half opacity.
     */
    public void setIsWin(boolean isWin) {
        crownView.setVisibility(isWin ? View.VISIBLE : View.INVISIBLE);
        avatarImageView.setAlpha(isWin ? 1.0f : 0.5f);
        rateContainer.setAlpha(isWin ? 1.0f : 0.5f);
        userNameTextView.setAlpha(isWin ? 1.0f : 0.5f);
    }

    /**
     * Stars for unit types that lost are GONE so won stars pack together; for example (true,
     * false, true) shows red and blue with no gap for green.
     */
    public void setWinUnits(boolean redWin, boolean greenWin, boolean blueWin) {

        starsContainer.setVisibility(View.VISIBLE);
        redStar.setVisibility(redWin ? View.VISIBLE : View.GONE);
        greenStar.setVisibility(greenWin ? View.VISIBLE : View.GONE);
        blueStar.setVisibility(blueWin ? View.VISIBLE : View.GONE);

        // When no type won, all three become INVISIBLE instead so the container keeps its size.
        if (!redWin && !greenWin && !blueWin) {
            redStar.setVisibility(View.INVISIBLE);
            greenStar.setVisibility(View.INVISIBLE);
            blueStar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null friend clears the name and collapses the score row; a null nick shows as empty text.
     */
    public void updateFriend() {
        if (friend == null) {
            userNameTextView.setText("");
            getRateContainer().setVisibility(View.GONE);
            return;
        }

        userNameTextView.setText(friend.getNick() == null ? "" : friend.getNick());
        rateTextView.setText(Integer.toString(friend.getScore()));
        getRateContainer().setVisibility(View.VISIBLE);
    }

    /**
     * Only VISIBLE stars turn INVISIBLE; GONE stars stay GONE, so the won stars keep their places
     * and can later be revealed with the show methods.
     */
    public void hideVisibleStars() {
        if (redStar.getVisibility() == View.VISIBLE) {
            redStar.setVisibility(View.INVISIBLE);
        }

        if (greenStar.getVisibility() == View.VISIBLE) {
            greenStar.setVisibility(View.INVISIBLE);
        }

        if (blueStar.getVisibility() == View.VISIBLE) {
            blueStar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The star becomes visible immediately; with animated set, the given listener hears the shared
     * show animation as it plays on this star.
     */
    public void showRedStar(boolean animated, Animation.AnimationListener listener) {
        redStar.setVisibility(View.VISIBLE);
        if (animated) {
            starShowAnimation.setAnimationListener(listener);

            redStar.startAnimation(starShowAnimation);
        }
    }

    public void showGreenStar(boolean animated, Animation.AnimationListener listener) {
        greenStar.setVisibility(View.VISIBLE);
        if (animated) {
            starShowAnimation.setAnimationListener(listener);

            greenStar.startAnimation(starShowAnimation);
        }
    }

    public void showBlueStar(boolean animated, Animation.AnimationListener listener) {
        blueStar.setVisibility(View.VISIBLE);
        if (animated) {
            starShowAnimation.setAnimationListener(listener);

            blueStar.startAnimation(starShowAnimation);
        }
    }

    /**
     * Clears the crown's win animation and the lose animation on the whole view, hides the crown
     * and restores full view opacity; the child alphas set by setIsWin are left as they are.
     */
    public void reset() {
        crownView.clearAnimation();
        crownView.setVisibility(View.INVISIBLE);

        this.clearAnimation();
        this.setAlpha(1.0f);
    }

    /**
     * The win animation plays only on the crown, which is made visible first so the animation can
     * be seen.
     */
    public void startWinAnimation() {
        crownView.setVisibility(View.VISIBLE);
        crownView.startAnimation(winAnimation);
    }

    /**
     * The lose animation plays on the whole view rather than on a single child.
     */
    public void startLoseAnimation() {
        startAnimation(loseAnimation);
    }

}
