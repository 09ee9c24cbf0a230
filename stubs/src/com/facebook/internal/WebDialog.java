// Stand-in for the Facebook SDK's WebDialog (com.facebook.internal): a dialog that posts to a
// user's feed. This host has no Facebook service; the post reports done.
package com.facebook.internal;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;

/**
 * Showing the dialog completes it at once: the listener gets the dialog's parameters and no
 * error.
 */
public class WebDialog {

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Bundle parameters;
    private final OnCompleteListener listener;

    private WebDialog(Bundle parameters, OnCompleteListener listener) {
        this.parameters = parameters;
        this.listener = listener;
    }

    public void show() {
        if (listener != null) {
            listener.onComplete(new Bundle(parameters), null);
        }
    }

    public static class Builder {
        private final Bundle parameters;
        private OnCompleteListener listener;

        public Builder(Context context, String action, Bundle parameters) {
            this.parameters = parameters == null ? new Bundle() : parameters;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(parameters, listener);
        }
    }
}
