/*
 * Plays looping battle cloud effects inside a FrameLayout after it is inflated. The main cloud
 * view is chained through show, process and hide animations, with hide leading back to show. Four
 * effect views each draw a random animation from a shared pool, run it, return it when it ends and
 * draw again, so no two views hold the same Animation at once. show and hide fade the whole view
 * in or out, and hide makes it INVISIBLE when the fade ends. All setup is skipped in edit mode.
 */
package com.torromex.clickercore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.torromex.clickercore.R;
import com.torromex.utils.AnimationQueueListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BattleFxView extends FrameLayout {

    private View mainCloudView;
    private View cloudFx1_1;
    private View cloudFx1_2;
    private View cloudFx2_1;
    private View cloudFx2_2;

    private Animation showAnimation;
    private Animation hideAnimation;

    private Random random = new Random();
    private FxListener cloudFx1_1Listener = new FxListener();
    private FxListener cloudFx1_2Listener = new FxListener();
    private FxListener cloudFx2_1Listener = new FxListener();
    private FxListener cloudFx2_2Listener = new FxListener();

    /**
     * Pool of effect animations not currently running. Each instance is either here or attached to
     * exactly one effect view.
     */
    private List<Animation> unusedAnimations = new ArrayList<>();

    /**
     * Given its view and animation chain in onFinishInflate.
     */
    private AnimationQueueListener mainCloudListener = new AnimationQueueListener(null);

    private void putAnimationForFxBack(Animation fxAnimation) {
        if (fxAnimation != null) {
            unusedAnimations.add(fxAnimation);
        }
    }

    /**
     * Removes and returns a random pool entry, or null when the pool is empty.
     */
    private Animation takeAnimationForFx() {
        Animation animation = null;

        if (unusedAnimations.size() != 0) {
            int index = random.nextInt(unusedAnimations.size());
            animation = unusedAnimations.get(index);
            unusedAnimations.remove(index);
        }

        return animation;
    }

    /**
     * Drives one effect view through an endless sequence of randomly chosen pool animations.
     */
    private class FxListener implements Animation.AnimationListener {

        View animatedView;

        void start() {
            if (animatedView != null) {
                Animation animation = takeAnimationForFx();

                // With an empty pool the view is hidden and its loop stops; nothing restarts it
                // later.
                if (animation == null) {
                    animatedView.setVisibility(INVISIBLE);
                } else {
                    animation.setAnimationListener(this);
                    animatedView.startAnimation(animation);
                }
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        /**
         * Clears the view's animation before returning the instance, so the view no longer holds
         * an Animation that the pool may hand to another view.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (animatedView != null) {
                animatedView.clearAnimation();
            }
            // The animation is returned before drawing again, so it can be picked a second time in
            // a row.
            putAnimationForFxBack(animation);
            start();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public BattleFxView(Context context) {
        super(context);
    }

    public BattleFxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BattleFxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in the layout editor preview, where the child views and animations are not set
        // up.
        if (!isInEditMode()) {
            mainCloudView = findViewById(R.id.battle_fx_main);

            Animation cloudShow = AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_main_show);
            Animation cloudProgress = AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_main_process);
            Animation cloudHide = AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_main_hide);

            mainCloudListener.setAnimatedView(mainCloudView);

            // Sets up the cycle: show leads to process, process to hide, and hide back to show.
            mainCloudListener.setAnimationAfter(cloudShow, cloudProgress);
            mainCloudListener.setAnimationAfter(cloudProgress, cloudHide);
            mainCloudListener.setAnimationAfter(cloudHide, cloudShow);
            mainCloudView.startAnimation(cloudShow);

            // The pool holds two instances of each of the six effects, 12 in all, so two views can
            // show the same effect at once.
            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_1));
            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_1));

            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_2));
            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_2));

            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_3));
            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_3));

            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_4));
            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_4));

            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_5));
            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_5));

            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_6));
            unusedAnimations.add(AnimationUtils.loadAnimation(getContext(), R.anim.battle_fx_6));

            // Each of the four views takes one animation here, leaving 8 in the pool.
            cloudFx1_1 = findViewById(R.id.battle_fx_1_1);
            cloudFx1_1Listener.animatedView = cloudFx1_1;
            cloudFx1_1Listener.start();

            cloudFx1_2 = findViewById(R.id.battle_fx_1_2);
            cloudFx1_2Listener.animatedView = cloudFx1_2;
            cloudFx1_2Listener.start();

            cloudFx2_1 = findViewById(R.id.battle_fx_2_1);
            cloudFx2_1Listener.animatedView = cloudFx2_1;
            cloudFx2_1Listener.start();

            cloudFx2_2 = findViewById(R.id.battle_fx_2_2);
            cloudFx2_2Listener.animatedView = cloudFx2_2;
            cloudFx2_2Listener.start();

            // Loaded only after inflation, so calling show or hide before onFinishInflate would
            // pass null.
            showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view stays visible during the fade and becomes INVISIBLE only when it
                    // ends.
                    setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    public void show() {
        // Stops any running fade so the new one starts from its beginning.
        clearAnimation();
        setVisibility(VISIBLE);
        // Visibility is set before the fade starts so the fade-in can be seen.
        startAnimation(showAnimation);
    }

    public void hide() {
        // Visibility is not changed here; the listener set in onFinishInflate hides the view once
        // the fade ends.
        clearAnimation();
        startAnimation(hideAnimation);
    }

}
