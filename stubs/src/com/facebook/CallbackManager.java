// Stand-in for the Facebook SDK's CallbackManager (com.facebook).
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginManager;

/**
 * Hands an activity result to the login callback that LoginManager registered with this manager.
 * Returns false for results of requests that the SDK did not start.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return LoginManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
                }
            };
        }
    }
}
