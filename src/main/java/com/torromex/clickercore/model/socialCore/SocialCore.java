/*
 * Routes social-network requests from the game to two helpers, one for VK and one for Facebook,
 * both built when the shared instance is created; init must run before getSocialCore returns
 * anything but null. Calls that can serve either network try VK first and fall back to Facebook,
 * while getLoggedBordelloType checks Facebook first. Some of them report NotLoggedInException to
 * the callback when neither network has a session, while others just return. Activity results go
 * to both helpers. The publish methods build a Post from a game object with a title, a localized
 * description and an image URL, and hand it to the Facebook helper as an Open Graph story, but
 * only when Facebook is logged in and holds the publish permission.
 */
package com.torromex.clickercore.model.socialCore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torromex.clickercore.R;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.battle.BattleManager;
import com.torromex.clickercore.model.game.entities.achievement.Achievement;
import com.torromex.clickercore.model.game.entities.achievement.Achievements;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.game.entities.news.BattleNews;

import java.util.List;

public class SocialCore {

    /**
     * Network selectors accepted by getSocialId; any other value makes it return null.
     */
    public static final int ENUM_NETWORK_VK = 0;
    public static final int ENUM_NETWORK_FB = 1;

    /**
     * Values returned by getLoggedBordelloType; UNDEFINED means neither network has a session.
     */
    public static final int ENUM_BORDELLO_TYPE_VK = 0;
    public static final int ENUM_BORDELLO_TYPE_FB = 1;
    public static final int ENUM_BORDELLO_TYPE_UNDEFINED = -1;

    private static final String LOG_TAG = SocialCore.class.getSimpleName();
    /**
     * Shared instance, null until init runs; each init call replaces it with a new one.
     */
    private static SocialCore socialCore;
    @NonNull
    private SocialVk socialVk;
    @NonNull
    private SocialFb socialFb;

    /**
     * Public, so more instances can be built, but only the one made by init is reachable through
     * getSocialCore. Building the Facebook helper also initializes the Facebook SDK with this
     * context.
     */
    public SocialCore(@NonNull Context context) {
        socialVk = SocialVk.init(context);
        socialFb = SocialFb.init(context);
    }

    public static void init(Context context) {
        socialCore = new SocialCore(context);
    }

    public static SocialCore getSocialCore() {
        return socialCore;
    }

    public void vkAuthorize(Activity activity) {
        socialVk.authorize(activity);
    }

    public void fbAuthorize(Activity activity) {
        socialFb.authorize(activity);
    }

    /**
     * Both helpers get every result and the same callback; nothing here filters by requestCode.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, @Nullable Callback callback) {
        socialVk.onActivityResult(requestCode, resultCode, data, callback);
        socialFb.onActivityResult(requestCode, resultCode, data, callback);
    }

    /**
     * True when at least one session exists, so it can be true while one of the networks is signed
     * out.
     */
    public boolean isLoggedIn() {
        return socialVk.isLoggedIn() || socialFb.isLoggedIn();
    }

    public boolean isVkLoggedIn() {
        return socialVk.isLoggedIn();
    }

    public boolean isFbLoggedIn() {
        return socialFb.isLoggedIn();
    }

    /**
     * Facebook takes priority here, unlike the routing methods below: with both sessions open the
     * result is ENUM_BORDELLO_TYPE_FB (1), with only VK it is 0, with neither -1.
     */
    public int getLoggedBordelloType() {
        return socialFb.isLoggedIn() ? ENUM_BORDELLO_TYPE_FB :
                socialVk.isLoggedIn() ? ENUM_BORDELLO_TYPE_VK : ENUM_BORDELLO_TYPE_UNDEFINED;
    }

    public void onResumeActivity(Activity activity) {
    }

    public void onPauseActivity(Activity activity) {
    }

    /**
     * Ends at most one session, VK first: with both signed in, only VK is logged out and a second
     * call is needed for Facebook.
     */
    public void logOut() {
        if (socialVk.isLoggedIn()) {
            socialVk.logOut();
        } else if (socialFb.isLoggedIn()) {
            socialFb.logOut();
        }
    }

    /**
     * Accepts exactly "fb" or "vk", case-sensitive; any other value, or a network without a
     * session, returns without calling the callback.
     */
    public void getAppUser(@NonNull String network, @Nullable ObjectCallback<List<User>> callback) {
        if (network.equals("fb")) {
            if (socialFb.isLoggedIn()) {
                socialFb.getAppUser(callback);
            }
        } else if (network.equals("vk")) {
            if (socialVk.isLoggedIn()) {
                socialVk.getAppUser(callback);
            }
        }
    }

    /**
     * Prefers VK when both are signed in; the failure is reported only when neither is.
     */
    public void getAppUser(@Nullable ObjectCallback<List<User>> callback) {
        if (socialVk.isLoggedIn()) {
            socialVk.getAppUser(callback);
        } else if (socialFb.isLoggedIn()) {
            socialFb.getAppUser(callback);
        } else if (callback != null) {
            callback.onFail(new NotLoggedInException("Facebook is not logged in"));
        }
    }

    /**
     * Runs the same Facebook friends request as getAppUser, but never falls back to VK.
     */
    public void getFbAppUserFriends(@Nullable ObjectCallback<List<User>> callback) {
        if (!socialFb.isLoggedIn()) {
            if (callback != null) {
                callback.onFail(new NotLoggedInException("Facebook is not logged in"));
            }

            return;
        }

        socialFb.getAppUser(callback);
    }

    /**
     * The userId varargs go to whichever helper is chosen; with no session the call returns and
     * the callback is never told.
     */
    public void massivePost(Post post, Activity activity, @Nullable MassivePostCallback callback, int... userId) {
        if (socialVk.isLoggedIn()) {
            socialVk.massivePost(post, activity, callback, userId);
        } else if (socialFb.isLoggedIn()) {
            socialFb.massivePost(post, activity, callback, userId);
        }
    }

    /**
     * Facebook only, with no user ids; returns without a callback when Facebook is signed out.
     */
    public void massivePostToFb(Post post, Activity activity, @Nullable MassivePostCallback callback) {
        if (socialFb.isLoggedIn()) {
            socialFb.massivePost(post, activity, callback);
        }
    }

    /**
     * Same VK-then-Facebook order as post; unlike massivePost it reports NotLoggedInException when
     * both are signed out.
     */
    public void selfPost(Post post, Activity activity, Callback callback) {
        if (socialVk.isLoggedIn()) {
            socialVk.selfPost(post, callback);
        } else if (socialFb.isLoggedIn()) {
            socialFb.selfPost(post, callback);
        } else if (callback != null) {
            callback.onFail(new NotLoggedInException());
        }
    }

    /**
     * The int userId is boxed and can never be null here, so on the Facebook path this always
     * opens the feed dialog for that user rather than a self post; a self post needs postToFb or
     * postToVk called with null.
     */
    public void post(Post post, int userId, @Nullable Callback callback) {
        if (socialVk.isLoggedIn()) {
            postToVk(post, userId, callback);
        } else if (socialFb.isLoggedIn()) {
            postToFb(post, userId, callback);
        } else if (callback != null) {
            callback.onFail(new NotLoggedInException());
        }
    }

    /**
     * Goes to VK without looking at Facebook, so a Facebook-only session gets
     * NotLoggedInException.
     */
    public void postToVk(Post post, Integer userId, @Nullable Callback callback) {
        if (socialVk.isLoggedIn()) {
            socialVk.post(post, userId, callback);
        } else if (callback != null) {
            callback.onFail(new NotLoggedInException());
        }
    }

    /**
     * A null userId makes the Facebook helper post to the user's own feed through selfPost.
     */
    public void postToFb(Post post, Integer userId, @Nullable Callback callback) {
        if (socialFb.isLoggedIn()) {
            socialFb.post(post, userId, callback);
        } else if (callback != null) {
            callback.onFail(new NotLoggedInException());
        }
    }

    /**
     * Returns without doing anything unless Facebook is logged in and the token holds
     * publish_actions.
     */
    public void publishBuildingFbStory(Building building) {
        if (isFbLoggedIn() && socialFb.canShare()) {

            // The lowercased visual name doubles as a string resource name; getIdentifier returns
            // 0 when no such resource exists, and the title then falls back to an empty string.
            String titleIdName = building.getVisualName().toLowerCase();
            int titleId = ClickerCoreApplication.getContext().getResources()
                    .getIdentifier(titleIdName, "string", ClickerCoreApplication.getContext().getPackageName());

            String title = titleId == 0 ? "" : ClickerCoreApplication.getContext().getString(titleId);

            // story_building_desc is filled with the building's details, its level and its
            // people-per-second value in that order, so the format string's placeholders must
            // follow that order.
            String desc = ClickerCoreApplication.getContext().getString(R.string.story_building_desc,
                    building.getDetails(ClickerCoreApplication.getContext()),
                    building.getLevel(),
                    building.getPeoplePerSecond().toParsedString());
            // Image URL is the images base link plus the lowercased visual name, e.g. a visual
            // name Farm gives <imagesLink>farm.png.
            String imageString = String.format("%s%s.png",
                    Manager.getGameDefaults().getImagesLink(), building.getVisualName().toLowerCase());

            Post post = new Post(title, desc, imageString, null, null);

            // One analytics event per building kind, named with the same lowercased visual name
            // and sent before the share request starts.
            Manager.getGameAnalyticsManager().addDesignEvent(String.format("Facebook_Story_%s",
                    building.getVisualName().toLowerCase()));

            socialFb.fbStory(ClickerKingdomActions.Building, post);
        }
    }

    public void publishAchievementFbStory(Achievement achievement) {
        if (isFbLoggedIn() && socialFb.canShare()) {

            String title = achievement.getCaption(ClickerCoreApplication.getContext());

            // Level is shown one higher than stored, so an achievement at level 0 reads as level
            // 1.
            String desc = ClickerCoreApplication.getContext().getString(R.string.story_achievement_desc,
                    achievement.getLevel() + 1, achievement.getDescription(ClickerCoreApplication.getContext()));
            String imageString = String.format("%s%s.png",
                    Manager.getGameDefaults().getImagesLink(), achievement.getCaptionInternal().toLowerCase());

            Post post = new Post(title, desc, imageString, null, null);

            Manager.getGameAnalyticsManager().addDesignEvent(String.format("Facebook_Story_%s",
                    achievement.getCaptionInternal().toLowerCase()));
            socialFb.fbStory(ClickerKingdomActions.Achievement, post);
        }
    }


    public void publishLeagueFbStory(int league) {
        if (isFbLoggedIn() && socialFb.canShare()) {
            // The league number is formatted into the title; the image is a fixed league.png under
            // the images base link.
            String title = ClickerCoreApplication.getContext().getString(R.string.story_league_title, league);
            String desc = ClickerCoreApplication.getContext().getString(R.string.story_league_desc);
            String imageString = String.format("%s%s.png",
                    Manager.getGameDefaults().getImagesLink(), "league");

            Post post = new Post(title, desc, imageString, null, null);

            Manager.getGameAnalyticsManager().addDesignEvent(String.format("Facebook_Story_%s", "League"));
            socialFb.fbStory(ClickerKingdomActions.NewLeague, post);
        }
    }


    public void publishBattleFbStory(BattleNews battleNews) {
        if (isFbLoggedIn() && socialFb.canShare()) {
            String title = ClickerCoreApplication.getContext().getString(R.string.story_battle_title);
            // The cup count comes from the win flag and both armies' unit counts, and the same
            // number both picks the plural form and fills the description, so the word and the
            // figure agree.
            int cups = BattleManager.calcCupsForWin(battleNews.isWin(), battleNews.getPlayerUnitsCount(), battleNews.getEnemyUnitsCount());
            String countedCups = ClickerCoreApplication.getContext().getResources().getQuantityString(R.plurals.counted_cups, cups);
            // Placeholders receive, in order: the player's nick, the enemy's nick, both army
            // ratings derived from unit counts, the cups and the pluralized cups word.
            String desc = ClickerCoreApplication.getContext().getString(R.string.story_battle_desc
                    , Manager.getGeneralState().getCurrentNick(),
                    battleNews.getEnemyFriend().getNick(),
                    BattleManager.getArmyRateForUnitsCount(battleNews.getPlayerUnitsCount()),
                    BattleManager.getArmyRateForUnitsCount(battleNews.getEnemyUnitsCount()),
                    cups,
                    countedCups);
            String imageString = String.format("%s%s.png",
                    Manager.getGameDefaults().getImagesLink(), "battle");

            Post post = new Post(title, desc, imageString, null, null);

            Manager.getGameAnalyticsManager().addDesignEvent(String.format("Facebook_Story_%s", "Battle"));
            socialFb.fbStory(ClickerKingdomActions.Battle, post);
        }
    }


    public void publishTotalBuildingAchievementFbStory(Achievements.AchievementTotalBuildingsOfKind achievement) {
        if (isFbLoggedIn() && socialFb.canShare()) {
            String title = achievement.getCaption(ClickerCoreApplication.getContext());
            String desc = ClickerCoreApplication.getContext().getString(R.string.story_building_achievement,
                    achievement.getLevel() + 1, achievement.getDescription(ClickerCoreApplication.getContext()));

            // The building id is the internal caption with its prefix removed:
            // Achievement_Buildings_By_Kind_3 lowercases to achievement_buildings_by_kind_3,
            // leaves 3 and gives <imagesLink>achievement_building_3.png; a non-numeric remainder
            // throws NumberFormatException.
            int buildingId = Integer.parseInt(achievement.getCaptionInternal().toLowerCase().replace("achievement_buildings_by_kind_", ""));
            String imageString = String.format("%sachievement_building_%d.png",
                    Manager.getGameDefaults().getImagesLink(), buildingId);

            Post post = new Post(title, desc, imageString, null, null);

            socialFb.fbStory(ClickerKingdomActions.NewTitle, post);
        }
    }

    /**
     * Starts a Facebook login asking for the publish permission; the outcome only arrives once
     * onActivityResult forwards the result.
     */
    public void getFbPublishPermission(Activity activity) {
        socialFb.getPublishPermission(activity);
    }

    public boolean canShareFb() {
        return socialFb.canShare();
    }

    /**
     * Hands the callback to the VK helper to keep.
     */
    public void setVkTokenInvalidCallback(Callback callback) {
        socialVk.setCallbackTokenInvalid(callback);
    }

    /**
     * Same guard as getFbUserInfo: without a session the callback gets NotLoggedInException and no
     * request is made.
     */
    public void getVkUserInfo(ObjectCallback<User> callback) {
        if (!isVkLoggedIn()) {
            if (callback != null) {
                callback.onFail(new NotLoggedInException("vk not logged in"));
            }

            return;
        }

        socialVk.getUserInfo(callback);
    }

    public void getFbUserInfo(ObjectCallback<User> callback) {
        if (!isFbLoggedIn()) {
            if (callback != null) {
                callback.onFail(new NotLoggedInException("fb not logged in"));
            }

            return;
        }

        socialFb.getUserInfo(callback);
    }

    /**
     * Returns null for an unknown network type, otherwise whatever the chosen helper reports; for
     * Facebook that is null while no current profile is loaded.
     */
    public String getSocialId(int networkType) {
        String socialId = null;

        switch (networkType) {
            case ENUM_NETWORK_FB:
                socialId = socialFb.getSocialId();
                break;
            case ENUM_NETWORK_VK:
                socialId = socialVk.getSocialId();
                break;
        }

        return socialId;
    }
}
