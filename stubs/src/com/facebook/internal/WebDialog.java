// Stand-in for the Facebook SDK's WebDialog (com.facebook.internal): a dialog that posts to a
// user's feed. This host has no Facebook service; the post reports done.
package com.facebook.internal;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;

/**
 * Showing the dialog completes it at once: for the "feed" action the listener gets the dialog's
 * parameters and no error; a dialog of another action has no page, and the listener gets an error.
 */
public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final String action;
    private final Bundle parameters;
    private final OnCompleteListener listener;

    private WebDialog(String action, Bundle parameters, OnCompleteListener listener) {
        this.action = action;
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        if (listener != null && "feed".equals(action)) {
            listener.onComplete(new Bundle(parameters), null);
        } else if (listener != null) {
            listener.onComplete(null, new FacebookException("No dialog " + action));
        }
    }

    public static class Builder {
        private final String action;
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, String action, Bundle parameters) {
            this.action = action;
            this.parameters = parameters == null ? new Bundle() : parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(action, parameters, listener);
        }
    }
}
