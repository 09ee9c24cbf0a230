/*
 * Lays out a share panel whose child views are looked up in onFinishInflate, which must run before
 * setBuilding or updateView. Clicks on the VK and Facebook buttons go to a ShareRequestListener;
 * the panel does no sharing itself. setBuilding redraws the message text and both price badges
 * from the building's lucky percentage, its shared-kind bits and the share bonuses in the game
 * defaults.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;

public class ShareBuildingViewController extends LinearLayout {
    /**
     * Stays null until setBuilding is called; while it is null, updateView changes nothing.
     */
    private Building building;

    private View vkContainer;
    private View fbContainer;
    private TextView messageTextView;

    private TextView vkPriceTextView;
    private TextView fbPriceTextView;

    private View vkPriceContainer;
    private View fbPriceContainer;

    private View vkButton;
    private View fbButton;
    /**
     * May be null, and then button clicks are ignored.
     */
    private ShareRequestListener shareRequestListener;

    public ShareRequestListener getShareRequestListener() {
        return shareRequestListener;
    }

    public void setShareRequestListener(ShareRequestListener shareRequestListener) {
        this.shareRequestListener = shareRequestListener;
    }

    public Building getBuilding() {
        return building;
    }

    /**
     * Redraws every time, even when the same building is passed again; passing null keeps whatever
     * was drawn before.
     */
    public void setBuilding(Building building) {
        this.building = building;
        updateView();
    }

    public ShareBuildingViewController(Context context) {
        this(context, null);
    }

    public ShareBuildingViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Does no work of its own, so every view field stays null until onFinishInflate binds it after
     * inflation.
     */
    public ShareBuildingViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        vkContainer = findViewById(R.id.layout_building_share_panel_vk_container);
        fbContainer = findViewById(R.id.layout_building_share_panel_fb_container);

        messageTextView = findViewById(R.id.layout_building_share_panel_message_text);

        vkPriceTextView = findViewById(R.id.building_share_panel_vk_price_text);
        fbPriceTextView = findViewById(R.id.building_share_panel_fb_price_text);

        vkPriceContainer = findViewById(R.id.building_share_panel_vk_price_container);
        fbPriceContainer = findViewById(R.id.building_share_panel_fb_price_container);

        vkButton = findViewById(R.id.layout_building_share_panel_vk_button);
        fbButton = findViewById(R.id.layout_building_share_panel_fb_button);

        // Both buttons share one listener, which tells them apart by reference in onClick.
        vkButton.setOnClickListener(buttonsClickListener);
        fbButton.setOnClickListener(buttonsClickListener);
    }

    /**
     * Field initializers run right after the super constructor returns, so this listener already
     * exists when onFinishInflate assigns it.
     */
    private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == vkButton) {
                if (shareRequestListener != null) shareRequestListener.onVkShareRequest();
            } else if (view == fbButton) {
                if (shareRequestListener != null) shareRequestListener.onFbShareRequest();
            }
        }
    };

    /**
     * All three updates dereference building, so the null check guards every one of them at once.
     */
    public void updateView() {
        if (building != null) {
            updateMessage();
            updateVkButton();
            updateFbButton();
        }
    }

    private void updateMessage() {
        // The lucky percentage fills the format argument of share_alert_desc, so the text follows
        // the current building.
        messageTextView.setText(getContext().getString(R.string.share_alert_desc, getBuilding().getLuckyPercentage()));
    }

    private void updateVkButton() {

        // The VK option appears only when the lang_id resource is exactly "ru". Otherwise it is
        // GONE, which takes no space, and the price logic is skipped.
        if (!getContext().getString(R.string.lang_id).equals("ru")) {
            vkContainer.setVisibility(View.GONE);
        } else {
            vkContainer.setVisibility(View.VISIBLE);

            // The VK bit of getSharedKind marks VK as already shared and the Facebook bit marks
            // Facebook; with both set both prices are hidden. INVISIBLE keeps the layout space so
            // the buttons do not shift.
            if ((building.getSharedKind() & Building.ENUM_BUILDING_SHARED_KIND_VKONTAKTE) != 0) {
                vkPriceContainer.setVisibility(View.INVISIBLE);
            } else {
                vkPriceContainer.setVisibility(View.VISIBLE);

                // With a bonus of 50 this shows "+50", formatted in the default locale.
                vkPriceTextView.setText(String.format("+%d", Manager.getGameDefaults().getShopBuildingShareVkBonus()));
            }
        }
    }

    private void updateFbButton() {
        // Facebook has no language check, so its container is never hidden; only its price badge
        // changes.
        if ((building.getSharedKind() & Building.ENUM_BUILDING_SHARED_KIND_FACEBOOK) != 0) {
            fbPriceContainer.setVisibility(View.INVISIBLE);
        } else {
            fbPriceContainer.setVisibility(View.VISIBLE);
            fbPriceTextView.setText(String.format("+%d", Manager.getGameDefaults().getShopBuildingShareFbBonus()));
        }
    }

    /**
     * Callbacks for the hosting screen, which performs the real share for each network.
     */
    public interface ShareRequestListener {
        void onVkShareRequest();

        void onFbShareRequest();
    }
}
