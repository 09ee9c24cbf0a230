/*
 * Shows the bordello building as a shop item: its image, name, description, level, PPS price and a
 * button whose label depends on the level. setBuilding redraws the stat bar and button every time,
 * but redraws the image, level and texts only when a different building instance arrives. At level
 * 0 a click opens a dialog whose positive choice asks the LoginListener to connect through
 * Facebook. On success the purchase is logged, the auto-progress animation runs and the game
 * manager is told. The animation listener fades the button out while progress shows, then fades it
 * back and forces a full redraw.
 */
package com.torromex.clickercore.controller.viewControllers;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.view.misc.PriceView;
import com.torromex.sound.SoundPlayer;

public class ShopBuildingBordelloItemViewController extends RelativeLayout {
    /**
     * Tag for the failure log in buyForFB.
     */
    private static final String LOG_TAG = ShopBuildingBordelloItemViewController.class.getSimpleName();

    /**
     * Null until setBuilding; drawStatBars dereferences it without a check, so it must be non-null
     * whenever updateView runs.
     */
    private Building building;

    /**
     * When null, buyForFB and buyForVK do nothing, so the dialog's positive button has no effect.
     */
    private LoginListener loginListener;

    private ImageView buildingImageView;
    private TextView buildingNameTextView;
    private TextView buildingDescriptionTextView;
    private View buildButton;
    private TextView buildButtonTextView;

    private ShopBuildingLevelViewController levelViewController;

    private PriceView ppsBasePriceView;

    private AutoProgressViewController commonAutoprogress;

    /**
     * Loaded once in onFinishInflate and reused each time the button fades.
     */
    private Animation buttonsShowAnim;
    private Animation buttonsHideAnim;

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public Building getBuilding() {
        return building;
    }

    /**
     * The comparison is by reference, not equals. Passing the same object again, even after its
     * level changed, refreshes only the stat bar and the button until updateView(true) is called.
     */
    public void setBuilding(Building building) {
        boolean isChanged = this.building != building;
        this.building = building;
        updateView(isChanged);
    }

    public ShopBuildingBordelloItemViewController(Context context) {
        this(context, null);
    }

    public ShopBuildingBordelloItemViewController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShopBuildingBordelloItemViewController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Binds views and sets the auto-progress listener; this has to happen before setBuilding,
     * because updateView uses these fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        buildingImageView = findViewById(R.id.layout_shop_building_item_bordello_building_image);
        buildingNameTextView = findViewById(R.id.layout_shop_building_item_bordello_name_text);
        buildingDescriptionTextView = findViewById(R.id.layout_shop_building_item_bordello_description_text);

        buildButton = findViewById(R.id.layout_shop_building_item_bordello_build_button_container);
        buildButton.setOnClickListener(onClickListener);

        buildButtonTextView = findViewById(R.id.layout_shop_building_item_bordello_build_button_text);

        ppsBasePriceView = findViewById(R.id.layout_shop_building_item_bordello_pps_base_price_view);

        levelViewController = findViewById(R.id.layout_building_shop_item_level_view_controller);

        commonAutoprogress = findViewById(R.id.layout_shop_building_item_bordello_common_autoprogress);
        commonAutoprogress.setAnimateListener(mCommonProgressListener);

        buttonsShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
        buttonsHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    }

    /**
     * Level 0 means the bordello is not built yet, so the click offers the connect dialog instead
     * of sending the show-bordello intent.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (building != null) {
                if (building.getLevel() == 0) {
                    showLoginDialog();

                } else {
                    Common.sendIntent("ui_show_bordello_from_shop");
                }
            }
        }
    };

    /**
     * The image, level and texts change only with the building instance, while the PPS bar and
     * button label are recomputed on every call.
     */
    private void updateView(boolean isBuildingChanged) {
        if (isBuildingChanged) drawBuilding();
        if (isBuildingChanged) drawLevel();
        if (isBuildingChanged) writeBuildingName();
        if (isBuildingChanged) writeBuildingDescription();

        drawStatBars();
        drawButton();
        drawRefreshButton();
    }

    private void drawBuilding() {
        // Clearing first keeps the old picture from staying visible while the new resource is
        // resolved.
        buildingImageView.setImageDrawable(null);
        String bulidingIdString;

        // The drawable name comes from the lower-cased visual name: "Bordello" gives shop_bordello
        // when built and shop_bordello_blank at level 0.
        if (building.getLevel() > 0) {
            bulidingIdString = String.format("shop_%s", building.getVisualName().toLowerCase());
        } else {
            bulidingIdString = String.format("shop_%s_blank", building.getVisualName().toLowerCase());
        }

        int buildingId = getContext().getResources().getIdentifier(bulidingIdString, "drawable", getContext().getPackageName());

        buildingImageView.setImageResource(buildingId);
    }

    private void drawLevel() {
        levelViewController.setCurrentLevel(building.getLevel());
    }

    private void writeBuildingName() {
        int buildingNameId = getBuildingNameId();

        // getIdentifier returns 0 when no string with that name exists, so the name is left blank.
        if (buildingNameId == 0) {
            buildingNameTextView.setText("");
        } else {
            buildingNameTextView.setText(buildingNameId);
        }
    }

    private int getBuildingNameId() {
        String buildingName = building.getVisualName().toLowerCase();

        // The same lookup gives the dialog title, so the list item and the dialog share one name
        // resource.
        return getContext().getResources().getIdentifier(buildingName, "string", getContext().getPackageName());
    }

    private void writeBuildingDescription() {
        String bulidingIdString = String.format("%s_desc", building.getVisualName().toLowerCase());

        int buildingDescId = getContext().getResources().getIdentifier(bulidingIdString, "string", getContext().getPackageName());

        // A missing description shows the key itself, such as bordello_desc, rather than an empty
        // field.
        if (buildingDescId == 0) {
            buildingDescriptionTextView.setText(bulidingIdString);
        } else {
            buildingDescriptionTextView.setText(buildingDescId);
        }
    }

    private void drawStatBars() {
        // The displayed PPS is converted into a people structure so PriceView can render it.
        Common.PeopleStructure currentBaseCps = Common.parsePeople(building.getDisplayingPPS(), false);

        ppsBasePriceView.setPeopleStructure(currentBaseCps);
    }

    private void drawButton() {
        // The label depends only on the level: above 0 it shows the invite text, otherwise the
        // shop_bordello_built text.
        if (building != null && building.getLevel() > 0) {
            buildButtonTextView.setText(R.string.shop_bordello_invite);
        } else {
            buildButtonTextView.setText(R.string.shop_bordello_built);
        }
    }

    private void drawRefreshButton() {

    }

    private void showLoginDialog() {
        // The dialog is built on every click and is not kept, so repeated clicks open new dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.friends_title_description);

        int titleId = getBuildingNameId();
        if (titleId == 0) {
            builder.setTitle("");
        } else {
            builder.setTitle(titleId);
        }

        builder.setPositiveButton(R.string.shop_bordello_aseet_fb, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buyForFB();
            }
        });

        // The cancel handler is empty; AlertDialog closes itself on any button press.
        builder.setNegativeButton(R.string.actionsheet_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        })
                .show();

    }

    /**
     * On success it logs the analytics event first, then starts the animation, then reports the
     * purchase to the game manager. A failure is only logged and leaves the view unchanged.
     */
    private void buyForFB() {
        if (loginListener != null) {
            loginListener.onBordelloFBConnect(getBuilding(), new Block<Void>() {
                @Override
                public void onSuccess(Void response) {
                    Manager.getGameAnalyticsManager().addDesignEvent(String.format("Facebook_Share_%s", "Blimp"));
                    animateBought();
                    Manager.getGameManager().bordelloBought();
                }

                @Override
                public void onFail(Exception e) {
                    Log.e(LOG_TAG, "bought fail");
                }
            });
        }
    }

    /**
     * The animation listener set in onFinishInflate reacts to the callbacks of this progress.
     */
    private void animateBought() {
        commonAutoprogress.showAutoProgress();
    }


    /**
     * Hands the building to onBordelloVKConnect with callbacks that do nothing on either outcome.
     */
    private void buyForVK() {
        if (loginListener != null) {
            loginListener.onBordelloVKConnect(getBuilding(), new Block<Void>() {
                @Override
                public void onSuccess(Void response) {

                }

                @Override
                public void onFail(Exception e) {

                }
            });
        }
    }


    private AutoProgressViewController.AutoProgressAnimateListener mCommonProgressListener = new AutoProgressViewController.AutoProgressAnimateListener() {
        @Override
        public void onStartShowing() {
            // clearAnimation stops any fade still running before the hide starts; INVISIBLE keeps
            // the button's space so the layout does not jump.
            buildButton.clearAnimation();
            buildButton.startAnimation(buttonsHideAnim);
            buildButton.setVisibility(INVISIBLE);
        }

        @Override
        public void onShowed() {
        }

        @Override
        public void onStartHiding() {
            // Plays the collect sound when the progress starts hiding, then restores the button
            // with a fade-in.
            SoundPlayer.getPlayer().playSound(R.raw.effect_bank_collect);

            buildButton.clearAnimation();
            buildButton.setVisibility(VISIBLE);
            buildButton.startAnimation(buttonsShowAnim);
            // Forces the static parts to redraw even though the building instance is the same, so
            // a level change made meanwhile, such as leaving level 0, shows up in the image and
            // level display.
            updateView(true);
        }

        @Override
        public void onHided() {
        }
    };

    /**
     * Implemented by the host; each method should call the block's onSuccess or onFail once the
     * connect attempt ends.
     */
    public interface LoginListener {
        void onBordelloFBConnect(Building building, Block<Void> block);

        void onBordelloVKConnect(Building building, Block<Void> block);
    }
}
