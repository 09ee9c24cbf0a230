package com.torromex.clickercore.controller.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.torromex.clickercore.model.Manager;

import java.io.IOException;

/**
 * Gets this install's push token and hands it to Manager, which sends it to the game server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String LOG_TAG = RegistrationIntentService.class.getSimpleName();
    private static final String SCOPE = "GCM";

    public RegistrationIntentService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            final String token = InstanceID.getInstance(this).getToken(getPackageName(), SCOPE);
            // The managers are used from the main thread only.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Manager.updatePushToken(token);
                }
            });
        } catch (IOException e) {
            Log.e(LOG_TAG, "No push token", e);
        }
    }
}
