/*
 * Runs the building shop screen, a paged view of buildings whose adapter is created in onStart.
 * The adapter is fed by two broadcasts: a once-a-second UI tick and a notice that a building is
 * done. The page buttons and a page-change listener keep the previous and next arrows in step with
 * the current page. The adapter calls back into adapterListener when the player pays for a
 * bordello upgrade with a Facebook post, or shares a building to VK or Facebook, and all four
 * handlers first require the hosting activity to be a SocialActivity. onStop removes the receiver
 * and page listener that onStart adds.
 */
package com.torromex.clickercore.controller.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torromex.clickercore.Common;
import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.adapters.BuildingShopViewPagerAdapter;
import com.torromex.clickercore.controller.core.SocialActivity;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.socialCore.Callback;
import com.torromex.clickercore.model.socialCore.ObjectCallback;
import com.torromex.clickercore.model.socialCore.Post;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.clickercore.model.socialCore.User;
import com.torromex.sound.SoundPlayer;

import java.util.List;

public class ShopBuildingFragment extends BaseShopFragment {

    /**
     * Set up in onStart, not onCreateView, so they are rebuilt each time the fragment starts;
     * onStop and the listeners below read them.
     */
    private ViewPager viewPager;
    private BuildingShopViewPagerAdapter viewPagerAdapter;
    /**
     * Compared by identity in mPageButtonListener to tell which arrow was tapped.
     */
    private View nextPageButton, previousPageButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_building, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The tap sound is loaded up front so that playSound in the page-button handler has it
        // ready.
        SoundPlayer.getPlayer().loadSounds(R.raw.effect_tap);

        viewPager = getView().findViewById(R.id.fragment_shop_building_view_pager);
        // The adapter receives the ViewPager itself so it can drive page changes through
        // toNextPage and toPreviousPage.
        viewPagerAdapter = new BuildingShopViewPagerAdapter(viewPager, getActivity());
        viewPagerAdapter.setListener(adapterListener);

        nextPageButton = getView().findViewById(R.id.fragment_shop_building_next_page);
        previousPageButton = getView().findViewById(R.id.fragment_shop_building_prev_page);

        nextPageButton.setOnClickListener(mPageButtonListener);
        previousPageButton.setOnClickListener(mPageButtonListener);

        viewPager.addOnPageChangeListener(mViewPagerChangeListener);
        // Adding a listener does not report the page already showing, so the handler is run once
        // by hand to set the arrow visibility for the starting page.
        mViewPagerChangeListener.onPageSelected(viewPager.getCurrentItem());

        // Both actions go to the same receiver, which switches on the intent action.
        Common.subscribeToIntent("ui_second_tick", mBroadcastReciever);
        Common.subscribeToIntent("building_done", mBroadcastReciever);
    }

    /**
     * Each tap plays the tap sound and then asks the adapter to move one page; the adapter works
     * out the page index.
     */
    private View.OnClickListener mPageButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SoundPlayer.getPlayer().playSound(R.raw.effect_tap);

            if(v == nextPageButton) {
                viewPagerAdapter.toNextPage();
            } else if(v == previousPageButton) {
                viewPagerAdapter.toPreviousPage();
            }
        }
    };

    private BuildingShopViewPagerAdapter.BuildingsShopAdapterListener adapterListener =
            new BuildingShopViewPagerAdapter.BuildingsShopAdapterListener() {

                @Override
                public void onBordelloBuildByVK(Building building, final Block<Void> callback) {
                    Activity activity = getActivity();

                    if(!(activity instanceof SocialActivity)) {
                        return;
                    }
                }

                // Posts a share to Facebook and, only after it succeeds, buys the bordello upgrade
                // for this building, scaled by the player's Facebook friend count.
                @Override
                public void onBordelloBuildByFB(final Building building, final Block<Void> callback) {
                    Activity activity = getActivity();

                    if(!(activity instanceof SocialActivity)) {
                        return;
                    }

                    SocialActivity socialActivity = (SocialActivity)activity;

                    // The link key is built from the app's language string, e.g. a lang_id of "en"
                    // gives "facebook_en"; when no link exists for that key, the "facebook_all"
                    // link is used instead.
                    String targetLink = Manager.getGameDefaults().
                            socialLinkOfKind(String.format("facebook_%s", getString(R.string.lang_id)));

                    if(targetLink == null) {
                        targetLink = Manager.getGameDefaults().socialLinkOfKind("facebook_all");
                    }

                    Post post = new Post(getString(R.string.share_fb_blimp_title),
                            getString(R.string.share_fb_blimp_desc),
                            Manager.getGameDefaults().getSocialPicForLanguage(String.format("fb_%s", getString(R.string.lang_id))),
                            null,
                            targetLink);

                    // Steps run strictly one after another: the post succeeds, friends are
                    // fetched, the upgrade is bought, the current network is switched to "fb",
                    // progress is saved, and in-game players are updated. If any step fails, the
                    // chain stops and callback is not called.
                    socialActivity.postToFb(post, null, new Callback() {
                        @Override
                        public void onSuccess() {
                            SocialCore.getSocialCore().getFbAppUserFriends(new ObjectCallback<List<User>>() {
                                @Override
                                public void onSuccess(List<User> object) {
                                    // A null friend list counts as zero friends, so the upgrade is
                                    // still bought.
                                    Manager.getGameManager().buyBordelloUpgradeForBuilding(building, object == null ? 0 : object.size());
                                    Manager.getGeneralManager().changeCurrentSocNetwork("fb", new Block<Void>() {
                                        @Override
                                        public void onSuccess(Void success) {
                                            Manager.getGeneralManager().saveToServer();
                                            Manager.getMetaManager().updateIngamePlayers("fb", new Block<Void>() {
                                                @Override
                                                public void onSuccess(Void success) {
                                                    // callback may be null; it is reached only after
                                                    // every earlier step has succeeded.
                                                    if(callback != null) {
                                                        callback.onSuccess(null);
                                                    }
                                                }

                                                @Override
                                                public void onFail(Exception e) { }
                                            });
                                        }

                                        @Override
                                        public void onFail(Exception e) { }
                                    });
                                }

                                @Override
                                public void onFail(Exception e) {

                                }
                            });
                        }

                        @Override
                        public void onFail(Exception e) {

                        }
                    });

                }

                @Override
                public void onShareBuildingByVK(final Building building) {
                    // A null building is ignored, so no post is made and no bonus is given.
                    if(building != null) {
                        Activity activity = getActivity();

                        if(!(activity instanceof SocialActivity)) {
                            return;
                        }

                        SocialActivity socialActivity = (SocialActivity)activity;

                        socialActivity.postBuildingToVk(building, null, new Callback() {
                            @Override
                            public void onSuccess() {
                                // The event name uses the lower-cased visual name, e.g. a visual
                                // name of "Tower" gives "VK_Share_tower".
                                Manager.getGameAnalyticsManager().
                                        addDesignEvent(String.format("VK_Share_%s", building.getVisualName().toLowerCase()));

                                // sharedKind is tested as a bit set, so stars are added only while
                                // the VK bit is clear; the VK flag is then passed to setSharedKind
                                // to mark this bonus as claimed.
                                if((building.getSharedKind() & Building.ENUM_BUILDING_SHARED_KIND_VKONTAKTE) == 0) { //if doesn't have bonus for sharing from VK
                                    Manager.getGameManager().addStars(Manager.getGameDefaults().getShopBuildingShareVkBonus());
                                    building.setSharedKind(Building.ENUM_BUILDING_SHARED_KIND_VKONTAKTE);
                                }
                            }

                            @Override
                            public void onFail(Exception e) {

                            }
                        });
                    }
                }

                // Works like onShareBuildingByVK, but posts to Facebook and checks and records the
                // Facebook bit with its own star bonus.
                @Override
                public void onShareBuildingByFB(final Building building) {
                    if(building != null) {
                        Activity activity = getActivity();

                        if(!(activity instanceof SocialActivity)) {
                            return;
                        }

                        SocialActivity socialActivity = (SocialActivity)activity;

                        socialActivity.postBuildingToFb(building, null, new Callback() {
                            @Override
                            public void onSuccess() {
                                Manager.getGameAnalyticsManager().
                                        addDesignEvent(String.format("Facebook_Share_%s", building.getVisualName().toLowerCase()));

                                // The star bonus is granted only while the Facebook bit is clear;
                                // a building that already has the VK bit can still earn this
                                // bonus.
                                if((building.getSharedKind() & Building.ENUM_BUILDING_SHARED_KIND_FACEBOOK) == 0) { //if doesn't have bonus for sharing from FB
                                    Manager.getGameManager().addStars(Manager.getGameDefaults().getShopBuildingShareFbBonus());
                                    building.setSharedKind(Building.ENUM_BUILDING_SHARED_KIND_FACEBOOK);
                                }
                            }

                            @Override
                            public void onFail(Exception e) {

                            }
                        });
                    }
                }
            };

    /**
     * Fixed kind value for this shop; the market shop returns 4.
     */
    @Override
    public int getShopKind() {
        return 1;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Reverses the registrations made in onStart, so a later onStart can add them again
        // without adding them twice.
        Common.unsubcribeFromIntent(mBroadcastReciever);
        viewPager.removeOnPageChangeListener(mViewPagerChangeListener);
    }

    private ViewPager.OnPageChangeListener mViewPagerChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example: with 3 pages, page 0 hides the previous arrow, page 2 hides the next arrow,
            // and page 1 shows both; with 1 page, both arrows are hidden.
            previousPageButton.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            nextPageButton.setVisibility(position == viewPagerAdapter.getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    BroadcastReceiver mBroadcastReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "building_done":
                    // A missing extra gives building id 0, which is still passed to the adapter.
                    int buildingId = intent.getIntExtra(Building.INTENT_KEY, 0);
                    viewPagerAdapter.onBuildingDone(buildingId);
                    break;
                case "ui_second_tick":
                    viewPagerAdapter.onSecondTick();
                    break;
            }
        }
    };
}
