/*
 * Shop row for one artifact, offering purchase with people, with stars, or both. A tap on a price
 * button checks that the player can afford it, records the currency in buyState and starts the
 * autoprogress animation. The purchase itself is made only when that controller reports
 * onStartHiding, after which buyState returns to not-in-buy so a new purchase can start. Without
 * enough stars, the star shop alert opens, and a successful purchase there continues the same
 * flow. setArtifact redraws everything and calls reset, while updateView redraws only the buy
 * buttons, for use after price or balance changes.
 */
package com.torromex.clickercore.controller.viewHolders;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.viewControllers.AutoProgressViewController;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.gameAnalytics.GameAnalyticsManager;
import com.torromex.clickercore.model.game.entities.artifacts.Artifact;
import com.torromex.clickercore.view.LevelView;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class ShopArtifactViewHolder extends RecyclerView.ViewHolder {

    /**
     * Purchase states. Any value other than NOT_IN_BUY makes both buy handlers ignore further taps
     * until the animation finishes.
     */
    private static final int ENUM_BUY_STATE_NOT_IN_BUY = 0;
    private static final int ENUM_BUY_STATE_BUY_PEOPLE = 1;
    private static final int ENUM_BUY_STATE_BUY_CRYSTAL = 2;

    /**
     * Locale number formatter whose grouping separator the constructor replaces with a space, so a
     * stars price of 12500 is shown as "12 500".
     */
    private DecimalFormat decimalFormater = (DecimalFormat)NumberFormat.getInstance(Locale.getDefault());

    //region Click Listeners
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);
            // The tapped view is matched by identity against the cached buttons. The sound plays
            // for either button, even when the purchase is then refused.
            if (v == peopleButton) {
                processBuyPeople();
            } else if (v == crystalButton) {
                processBuyStars();
            }
        }
    };

    private AutoProgressViewController.AutoProgressAnimateListener autoprogressListener = new AutoProgressViewController.AutoProgressAnimateListener() {
        @Override
        public void onStartShowing() {
            // While the progress animation shows, the buttons fade out and become INVISIBLE, so
            // they take no further taps.
            buttonsContainer.clearAnimation();
            buttonsContainer.startAnimation(buttonsHideAnimation);
            buttonsContainer.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onShowed() {

        }

        @Override
        public void onStartHiding() {
            // The animation is ending, so the buttons fade back in and the pending purchase is
            // made.
            SoundPlayer.getPlayer().playSound(R.raw.effect_open_market);
            buttonsContainer.clearAnimation();
            buttonsContainer.startAnimation(buttonsShowAnimation);
            buttonsContainer.setVisibility(View.VISIBLE);

            //Buy starts here
            switch (buyState) {
                case ENUM_BUY_STATE_BUY_CRYSTAL: {
                    Manager.getGameManager().buyArtifactByStars(artifact, null);
                    break;
                }
                case ENUM_BUY_STATE_BUY_PEOPLE: {
                    Manager.getGameManager().buyArtifactByPeople(artifact, null);
                    break;
                }
            }

            // Cleared after the purchase call, so the next tap can start a new purchase.
            buyState = ENUM_BUY_STATE_NOT_IN_BUY;
        }

        @Override
        public void onHided() {

        }
    };
    //endregion

    private boolean isCanBuyForPeople = true;

    private Artifact artifact;

    private int buyState = ENUM_BUY_STATE_NOT_IN_BUY;

    private ImageView iconView;
    private TextView nameTextView;
    private TextView descTextView;
    private View buttonsContainer;
    private View peopleButton;
    private View crystalButton;
    private AutoProgressViewController buyAutoprogress;
    private LevelView levelView;

    private PriceView priceView;
    private TextView crystalCountTextView;

    private Animation buttonsShowAnimation;
    private Animation buttonsHideAnimation;

    /**
     * The people button and priceView are the same view, cast below, so the price shown and the
     * tap target are one widget.
     */
    public ShopArtifactViewHolder(@NonNull View itemView) {
        super(itemView);

        iconView = itemView.findViewById(R.id.shop_art_item_icon);
        nameTextView = itemView.findViewById(R.id.shop_art_item_name_text);
        descTextView = itemView.findViewById(R.id.shop_art_item_desc_text);
        buttonsContainer = itemView.findViewById(R.id.shop_art_item_buttons_container);
        peopleButton = itemView.findViewById(R.id.shop_art_item_price_view);
        peopleButton.setOnClickListener(mButtonClickListener);
        crystalButton = itemView.findViewById(R.id.shop_art_item_crystal_button);
        crystalButton.setOnClickListener(mButtonClickListener);
        buyAutoprogress = itemView.findViewById(R.id.shop_art_item_autoprogress);
        buyAutoprogress.setAnimateListener(autoprogressListener);
        levelView = itemView.findViewById(R.id.layout_level_view);

        priceView = (PriceView)peopleButton;
        crystalCountTextView = itemView.findViewById(R.id.shop_art_item_crystal_price_text);

        // The symbols are edited and then set back, because DecimalFormat hands out a copy and
        // changing only that copy would leave the formatter unchanged.
        DecimalFormatSymbols separatorSymboles = decimalFormater.getDecimalFormatSymbols();
        separatorSymboles.setGroupingSeparator(' ');
        decimalFormater.setDecimalFormatSymbols(separatorSymboles);

        buttonsShowAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fade_in);
        buttonsHideAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.fade_out);

        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap, R.raw.effect_open_market);
    }

    public Artifact getArtifact() {
        return artifact;
    }

    /**
     * The redraw comes first and reset after it, so a recycled holder drops any animation, hidden
     * buttons and pending buyState left from its previous artifact.
     */
    public void setArtifact(Artifact artifact) {
        this.artifact = artifact;
        updateView(true);

        reset();
    }

    public void updateView() {
        updateView(false);
    }

    public void reset() {
        buyAutoprogress.reset();
        buttonsContainer.clearAnimation();
        buttonsContainer.setVisibility(View.VISIBLE);
        buyState = ENUM_BUY_STATE_NOT_IN_BUY;
    }

    /**
     * True redraws the icon, level and texts. The buy buttons are redrawn on every call.
     */
    private void updateView(boolean isArtifactChanged) {
        if (isArtifactChanged) {
            drawIcon();
            drawLevel();
            drawText();
        }

        drawBuyButtons();
    }

    private void drawIcon() {
        int iconId = artifact.getIconId();
        iconView.setImageResource(iconId);
    }

    private void drawLevel() {
        levelView.setLevel(artifact.getLevel());
    }

    private void drawText() {
        int textId = artifact.getNameId(itemView.getContext());
        // A text id of 0 means the artifact has no resource, and its internal caption is shown
        // instead. The description uses the same fallback.
        if (textId == 0) {
            nameTextView.setText(artifact.getCaptionInternal());
        } else {
            nameTextView.setText(textId);
        }
        textId = artifact.getDescId(itemView.getContext());
        if (textId == 0) {
            descTextView.setText(artifact.getCaptionInternal());
        } else {
            descTextView.setText(textId);
        }
    }

    private void drawBuyButtons() {
        //Buy with people
        Common.PeopleStructure ps = Common.parsePeople(artifact.getPeoplePrice(), true);
        Common.PeopleStructure totalCount = Common.parsePeople(Manager.getGameState().getPeopleTotal(), false);
        // The people button is shown only when the parsed price has a nonzero value or multiplier.
        // A null structure hides it.
        if (ps != null && (ps.getValue() != 0 || ps.getMultiplier() != 0)) {
            peopleButton.setVisibility(View.VISIBLE);
            priceView.setPeopleStructure(ps);
            // The enabled state is written only when affordability flips, with compareTo at or
            // above 0 meaning the total covers the price. Because the cached flag starts true, the
            // first draw changes the button only when the artifact is unaffordable.
            if (isCanBuyForPeople == false && totalCount.compareTo(ps) >= 0) {
                //Change state
                isCanBuyForPeople = true;
                peopleButton.setEnabled(isCanBuyForPeople);
                priceView.getValueTextView().setEnabled(isCanBuyForPeople);
            } else if (isCanBuyForPeople == true && totalCount.compareTo(ps) < 0) {
                //Change state
                isCanBuyForPeople = false;
                peopleButton.setEnabled(isCanBuyForPeople);
                priceView.getValueTextView().setEnabled(isCanBuyForPeople);
            }
        } else {
            peopleButton.setVisibility(View.GONE);
        }

        //Buy with stars
        int starsPrice = artifact.getStarsPrice();
        // A stars price of 0 hides the star button.
        if (starsPrice == 0) {
            crystalButton.setVisibility(View.GONE);
        } else {
            crystalButton.setVisibility(View.VISIBLE);
            crystalCountTextView.setText(decimalFormater.format(starsPrice));
        }
    }

    private void processBuyPeople() {
        if (buyState == ENUM_BUY_STATE_NOT_IN_BUY) {
            // If the player has too few people, the tap does nothing beyond the sound.
            if (Manager.getGameManager().isEnoughPeoples(artifact.getPeoplePrice())) {
                buyState = ENUM_BUY_STATE_BUY_PEOPLE;

                //Animate buying
                buyAutoprogress.showAutoProgress();
            }
        }

    }

    private void processBuyStars() {
        if (buyState == ENUM_BUY_STATE_NOT_IN_BUY) {
            // The alert asks for the shortfall. For example, a price of 50 with 20 stars requests
            // 30.
            if (Manager.getGameState().getStars() < artifact.getStarsPrice()) {
                //Not enough stars
                Manager.getGameAnalyticsManager().marketOpened(GameAnalyticsManager.ENUM_MARKET_OPENED_KIND_UPGRADES);
                Manager.getAlertsManager().showStarShopAlertWithStarsNeeded(artifact.getStarsPrice() - Manager.getGameState().getStars(), new Block<Void>() {
                    @Override
                    public void onSuccess(Void success) {
                        // buyState is set only after the shop succeeds, so the holder stays free
                        // while the alert is open. onFail leaves the state unchanged.
                        buyState = ENUM_BUY_STATE_BUY_CRYSTAL;

                        //Animate buying after purchase
                        buyAutoprogress.showAutoProgress();
                    }

                    @Override
                    public void onFail(Exception ex) {

                    }
                });
            } else {
                buyState = ENUM_BUY_STATE_BUY_CRYSTAL;

                //Animate buying
                buyAutoprogress.showAutoProgress();
            }
        }
    }
}
