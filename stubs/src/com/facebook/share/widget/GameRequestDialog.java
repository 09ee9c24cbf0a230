// Stand-in for the Facebook SDK's GameRequestDialog (com.facebook.share.widget): sends game
// invitations. This host has no Facebook service; a request counts as sent when shown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Showing the dialog sends the request at once: it is added to SENT, for the host to read, and the
 * registered callback hears of it. The stand-in knows no friends who don't play, so the request has
 * no recipients.
 */
public class GameRequestDialog {

    public static final List<GameRequestContent> SENT = Collections.synchronizedList(new ArrayList<GameRequestContent>());

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        SENT.add(content);
        if (callback != null) {
            callback.onSuccess(new Result());
        }
    }

    /**
     * A sent request: the ids of the friends it went to.
     */
    public static final class Result {
        private final List<String> requestRecipients = new ArrayList<>();

        Result() {
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
