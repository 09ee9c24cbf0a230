/*
 * Builds share posts for buildings and for default game content and sends them through the
 * SocialCore singleton to VK or Facebook. When the user is not logged in, or lacks Facebook
 * publish permission, a one-shot callback is queued and the SocialCore auth flow is started. Its
 * result comes back through onActivityResult to socialCoreCallback, which drains the queues. Each
 * queued callback then calls the post method again, so the remaining checks run once more before
 * posting. Successful posts log an analytics design event before the caller's callback runs.
 * defaultShare skips SocialCore and opens the system share sheet with a bundled picture copied to
 * a file.
 */
package com.torromex.clickercore.controller.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.torromex.clickercore.R;
import com.torromex.clickercore.model.Block;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.game.entities.city.Building;
import com.torromex.clickercore.model.socialCore.Callback;
import com.torromex.clickercore.model.socialCore.FacebookSharePermissionDisabledException;
import com.torromex.clickercore.model.socialCore.MassivePostCallback;
import com.torromex.clickercore.model.socialCore.Post;
import com.torromex.clickercore.model.socialCore.SocialCore;
import com.torromex.clickercore.model.socialCore.UnrecognizedLoginException;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses that override onActivityResult must call this implementation, or queued login and
 * permission callbacks are never fired.
 */
public abstract class SocialActivity extends ClickerCoreActivity {

    /**
     * The building's lowercased visual name goes into the placeholder, so a visual name "Farm"
     * yields share_fb_farm.png.
     */
    private static final String BUILDING_IMAGE_NAME_IN_URL_TEMPLATE = "share_fb_%s.png";

    /**
     * defaultShare writes the file under this name and also looks up its URI by it, so the two
     * uses must stay equal.
     */
    private static final String SHARED_FILE_NAME = "kingdom_clicker.png";

    /**
     * Appends the formatted file name to the images link from the game defaults, giving the images
     * link followed by share_fb_farm.png for "Farm".
     */
    private static String generateImageUrlForBuilding(@NonNull Building building) {
        return Manager.getGameDefaults().getImagesLink() +
                String.format(BUILDING_IMAGE_NAME_IN_URL_TEMPLATE, building.getVisualName().toLowerCase());
    }

    /**
     * Receives every auth result SocialCore reports from onActivityResult and fans it out to both
     * queues, which are then emptied, so each queued callback fires at most once.
     */
    private Callback socialCoreCallback = new Callback() {
        @Override
        public void onSuccess() {
            // The permission queue is copied and cleared before any login callback runs. A login
            // callback may call postToFb, which can queue a new permission request; the early
            // snapshot keeps that new entry waiting for the next result instead of firing it now.
            Callback[] callbacks = null;
            if(fbPermissionRequestCallbacks.size() > 0) {
                callbacks = new Callback[fbPermissionRequestCallbacks.size()];
                callbacks = fbPermissionRequestCallbacks.toArray(callbacks);
                fbPermissionRequestCallbacks.clear();
            }
            // Login callbacks run before the permission snapshot, and the list is cleared only
            // after the loop finishes.
            for(Callback callback : loginCallbacks) {
                callback.onSuccess();
            }
            loginCallbacks.clear();
            if(callbacks != null) {
                for (Callback callback : callbacks) {
                    callback.onSuccess();
                }
            }
        }

        @Override
        public void onFail(Exception e) {
            // Mirrors onSuccess, passing the same exception to every queued callback in both
            // lists, using the same snapshot order.
            Callback[] callbacks = null;
            if(fbPermissionRequestCallbacks.size() > 0) {
                callbacks = new Callback[fbPermissionRequestCallbacks.size()];
                callbacks = fbPermissionRequestCallbacks.toArray(callbacks);
                fbPermissionRequestCallbacks.clear();
            }
            for(Callback callback : loginCallbacks) {
                callback.onFail(e);
            }
            loginCallbacks.clear();
            if(callbacks != null) {
                for (Callback callback : callbacks) {
                    callback.onFail(e);
                }
            }
        }
    };

    /**
     * One-shot callbacks waiting for a VK or Facebook login result; emptied after each result.
     */
    private List<Callback> loginCallbacks = new ArrayList<Callback>();

    /**
     * One-shot callbacks waiting for the outcome of a Facebook publish-permission request; emptied
     * after each result.
     */
    private List<Callback> fbPermissionRequestCallbacks = new ArrayList<Callback>();

    public void addLoginCallback(@NonNull Callback callback) {
        loginCallbacks.add(callback);
    }

    /**
     * Removal uses List.remove, so it drops the first equal entry and does nothing if the callback
     * already fired and was cleared.
     */
    public void removeLoginCallback(@NonNull Callback callback) {
        loginCallbacks.remove(callback);
    }

    public void addFbPermissionRequestCallback(@NonNull Callback callback) {
        fbPermissionRequestCallbacks.add(callback);
    }

    public void removeFbPermissionRequestCallback(@NonNull Callback callback) {
        fbPermissionRequestCallbacks.remove(callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its request code; SocialCore decides whether it
        // belongs to an auth flow.
        super.onActivityResult(requestCode, resultCode, data);
        SocialCore.getSocialCore().onActivityResult(requestCode, resultCode, data, socialCoreCallback);
    }

    public void postBuildingToVk(@NonNull Building building,
                                 Integer chatId,
                                 final Callback callback) {
        // Only the VK image slot is filled. The message stays null so postToVk substitutes the
        // localized default text while keeping this building image.
        Post post = new Post(null, null, null, generateImageUrlForBuilding(building), null);
        postToVk(post, chatId, false, callback);
    }

    public void postBuildingToFb(@NonNull Building building,
                             Integer chatId,
                             final Callback callback) {
        String title = null;
        String message = null;
        String picture;
        // The bordello kind uses the blimp share texts and a per-language picture from the game
        // defaults instead of the building image.
        if (building.getKind() == Building.ENUM_BUILDING_KIND_BORDELLO) {
            title = getString(R.string.share_fb_blimp_with_friends_title);
            String levels = getResources().getQuantityString(R.plurals.counted_blimp_fb_share_friends,
                    building.getLevel());
            message = getString(R.string.share_fb_blimp_with_friends_desc, building.getLevel(), levels);
            picture = Manager.getGameDefaults()
                    .getSocialPicForLanguage(String.format("fb_%s", getString(R.string.lang_id)));
        } else {
            // Looks up a string resource named after the lowercased visual name, such as "farm".
            // getIdentifier returns 0 when no such resource exists, and the name then becomes an
            // empty string.
            int resourceId = this.getResources().getIdentifier(building.getVisualName().toLowerCase(), "string", getPackageName());
            String buildingName = 0 == resourceId ? "" : getString(resourceId);
            title = getString(R.string.share_building_title, buildingName);
            message = getString(R.string.story_building_desc,
                    building.getDetails(this), building.getLevel(), building.getPeoplePerSecond().toParsedString());
            picture = generateImageUrlForBuilding(building);
        }
        // The picture goes in the Facebook image slot; the VK slot and link are left null.
        Post post = new Post(title, message, picture, null, null);
        postToFb(post, chatId, callback);
    }

    public void postToVk(@NonNull final Post post,
                         final Integer vkChatId,
                         final boolean postDefaultMessage,
                         final Callback callback) {
        // Not logged in: queue a retry, then start VK authorization. The post is sent only when
        // the login result arrives.
        if (!SocialCore.getSocialCore().isVkLoggedIn()) {
            addLoginCallback(new Callback() {
                @Override
                public void onSuccess() {
                    // Login is checked again because a reported success does not guarantee a VK
                    // session. When it holds, postToVk is called again and now takes the posting
                    // branch.
                    if (SocialCore.getSocialCore().isVkLoggedIn()) {
                        postToVk(post, vkChatId, postDefaultMessage, callback);
                        Manager.getGeneralManager().changeNickBySocNetwork("vk");
                    } else {
                        if (callback != null) {
                            callback.onFail(
                                    new UnrecognizedLoginException("VK login was failed")
                            );
                        }
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                }
            });
            SocialCore.getSocialCore().vkAuthorize(this);
        } else {
            Post sendedPost;
            // With postDefaultMessage set, the caller's post is ignored and both text and picture
            // come from the game defaults for the current language id.
            if (postDefaultMessage) {
                String message = Manager.getGameDefaults()
                        .socialTextOfKind("share_vk_text", getString(R.string.lang_id));
                String attachment = Manager.getGameDefaults()
                        .getSocialPicForLanguage(String.format("vk_%s", getString(R.string.lang_id)));
                sendedPost = new Post(null, message, null, attachment, null);
            } else {
                // Otherwise the caller's fields are kept and only a null message or a null VK
                // image is replaced by the language default.
                String message = post.message;
                String attachment = post.vkImageUrl;
                if (message == null) {
                    message = Manager.getGameDefaults()
                            .socialTextOfKind(
                            "share_vk_text", getString(R.string.lang_id));
                    new Post(post.title, message, post.fbImageUrl, post.vkImageUrl, post.link);
                }
                if (attachment == null) attachment = Manager.getGameDefaults()
                        .getSocialPicForLanguage(String.format("vk_%s", getString(R.string.lang_id)));
                sendedPost
                        = new Post(post.title, message, post.fbImageUrl, attachment, post.link);
            }
            // The analytics event is recorded only on success, before the caller is told; failures
            // are just passed through.
            SocialCore.getSocialCore()
                    .postToVk(sendedPost,
                            vkChatId,
                            new Callback() {
                                @Override
                                public void onSuccess() {
                                    Manager.getGameAnalyticsManager().addDesignEvent("VK_Shared");
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    if (callback != null) {
                                        callback.onFail(e);
                                    }
                                }
                            });
        }

    }

    public void postToFb(@NonNull final Post post,
                         final Integer fbChatId,
                         final Callback callback) {
        // Facebook needs two steps before posting, login and publish permission. Each queued retry
        // calls postToFb again, so after login the permission check still runs.
        if (!SocialCore.getSocialCore().isFbLoggedIn()) {
            addLoginCallback(new Callback() {
                @Override
                public void onSuccess() {
                    // As with VK, the session is checked again before retrying. The nickname
                    // change runs right after the retry starts, not after the post completes.
                    if (SocialCore.getSocialCore().isFbLoggedIn()) {
                        postToFb(post, fbChatId, callback);
                        Manager.getGeneralManager().changeNickBySocNetwork("fb");
                    } else {
                        if (callback != null) {
                            callback.onFail(
                                    new UnrecognizedLoginException("FB login was failed")
                            );
                        }
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                }
            });
            SocialCore.getSocialCore().fbAuthorize(this);
        } else if (!SocialCore.getSocialCore().canShareFb()) {
            addFbPermissionRequestCallback(new Callback() {
                @Override
                public void onSuccess() {
                    // If permission is still missing after the request, the caller receives
                    // FacebookSharePermissionDisabledException instead of another retry.
                    if (SocialCore.getSocialCore().canShareFb()) {
                        postToFb(post, fbChatId, callback);
                    } else {
                        if (callback != null) {
                            callback.onFail(
                                    new FacebookSharePermissionDisabledException(
                                            "User cancel adding permissions")
                            );
                        }
                    }
                }

                @Override
                public void onFail(Exception e) {
                    if (callback != null) {
                        callback.onFail(e);
                    }
                }
            });
            SocialCore.getSocialCore().getFbPublishPermission(this);
        } else {
            // Both checks passed, so the post goes out directly; success logs the analytics event
            // first.
            SocialCore.getSocialCore()
                    .postToFb(post,
                            fbChatId,
                            new Callback() {
                                @Override
                                public void onSuccess() {
                                    Manager.getGameAnalyticsManager().addDesignEvent("Facebook_Shared");
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    if (callback != null) {
                                        callback.onFail(e);
                                    }
                                }
                            });
        }
    }

    public void inviteFbFriends(@Nullable final Block<Void> callback) {
        // When not logged in to Facebook, nothing happens and the callback is never invoked.
        if (SocialCore.getSocialCore().isFbLoggedIn()) {
            // The invite title string is used as both the post title and its message.
            Post post = new Post(getString(R.string.friends_invite_fb_title),
                    getString(R.string.friends_invite_fb_title),
                    null, null, null);
            SocialCore.getSocialCore()
                    .massivePostToFb(post,
                            this,
                            new MassivePostCallback() {
                                @Override
                                public void onSuccess(int successPosts, int failPosts) {
                                    if (callback != null) {
                                        callback.onSuccess(null);
                                    }
                                }

                                @Override
                                public void onFail() {
                                    if (callback != null) {
                                        callback.onFail(new Exception("can't post to fb friends"));
                                    }
                                }
                            });
        }
    }

    public void defaultShare() {
        // The share text is the localized default text followed by a space and the common link.
        String textMessage = Manager.getGameDefaults()
                .socialTextOfKind("share_activity_text", getString(R.string.lang_id));
        String link = Manager.getGameDefaults().socialLinkOfKind("common");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", textMessage, link));
        int pictureResourceId = 0;
        // Chooses the Russian picture when the language id is "ru" and the English one for every
        // other language.
        if (getString(R.string.lang_id).equals("ru")) {
            pictureResourceId = R.raw.common_social_share_ru;
        } else {
            pictureResourceId = R.raw.common_social_share_en;
        }
        if (pictureResourceId != 0) {
            // Copies the raw resource to a file first, because the share intent can only attach it
            // by file URI.
            copyPrivateRawResourceToPubliclyAccessibleFile(pictureResourceId);

            // getFileStreamPath points to the same app files directory that openFileOutput writes
            // to, so the URI names the file just copied.
            Uri sharedFileUri = Uri.fromFile(getFileStreamPath(SHARED_FILE_NAME));
            shareIntent.putExtra(Intent.EXTRA_STREAM, sharedFileUri);
            shareIntent.setType("image/png");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The chooser has no title and lets the user pick any app that accepts an image/png
            // send.
            Intent mailer = Intent.createChooser(shareIntent, null);
            startActivity(mailer);
        }
    }

    /**
     * Streams the raw resource into SHARED_FILE_NAME in the app files directory, replacing any
     * earlier copy.
     */
    private void copyPrivateRawResourceToPubliclyAccessibleFile(int resourceId) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            input = getResources().openRawResource(resourceId);
            output = openFileOutput(SHARED_FILE_NAME, Context.MODE_WORLD_READABLE);
            byte[] buffer = new byte[1024];
            int size;

            try {
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((size = input.read(buffer)) > 0) {
                    output.write(buffer, 0, size);
                }
            } catch (IOException e) {
            }

        } catch (FileNotFoundException e) {

        }
        finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            try {
                input.close();
            } catch (IOException e) {
            }
            try {
                output.close();
            } catch (IOException e) {
            }
        }
    }
}
