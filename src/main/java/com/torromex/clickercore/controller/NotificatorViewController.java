package com.torromex.clickercore.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.torromex.clickercore.R;

/**
 * Shows short info and error notes over whatever activity is on top. It keeps the application
 * context it was initialized with, so the model can post notes too.
 */
public class NotificatorViewController {

    private static NotificatorViewController instance;

    private Context context;

    public static void initialize(Context context) {
        instance = new NotificatorViewController(context.getApplicationContext());
    }

    public static NotificatorViewController getInstance() {
        return instance;
    }

    private NotificatorViewController(Context context) {
        this.context = context;
    }

    public void showNotification(String text) {
        showNotification(text, false);
    }

    public void showNotification(String text, boolean isError) {
        TextView noteView = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_notificator, null);
        noteView.setText(text);
        noteView.setBackgroundResource(isError ? R.color.notificator_error_background : R.color.notificator_info_background);

        Toast toast = new Toast(context);
        toast.setView(noteView);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
