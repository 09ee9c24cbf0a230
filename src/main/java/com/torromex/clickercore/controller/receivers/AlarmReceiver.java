package com.torromex.clickercore.controller.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.controller.core.MainLoaderActivity;

/**
 * Shows the local notifications that Manager schedules with the AlarmManager. A tap on one comes
 * back here, marks the return to the game as coming from a local notification and opens the
 * loader.
 */
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Action of the notification's tap. It also keeps the tap's PendingIntent apart from the
     * alarm's, which has the same component and request code.
     */
    private static final String ACTION_OPEN_GAME = "com.torromex.clickercore.OPEN_GAME_FROM_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_OPEN_GAME.equals(intent.getAction())) {
            ClickerCoreApplication.setBackToGameKind(ClickerCoreApplication.ENUM_BACK_TO_GAME_KIND_LOCAL);
            Intent gameIntent = new Intent(context, MainLoaderActivity.class);
            gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(gameIntent);
            return;
        }

        // The key is the notification id; Manager cancels shown notifications by the same ids.
        int key = intent.getIntExtra("key", 0);

        Intent tapIntent = new Intent(context, AlarmReceiver.class);
        tapIntent.setAction(ACTION_OPEN_GAME);
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, key, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(intent.getIntExtra("small_icon", 0))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), intent.getIntExtra("large_icon", 0)))
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("text"))
                .setTicker(intent.getStringExtra("ticker"))
                .setDefaults(intent.getIntExtra("defaults", 0))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(key, builder.build());
    }
}
