/*
 * Sends the game to the background through TestGame and checks what the Manager schedules with
 * AlarmManager. It also checks what firing the return alarm shows and where tapping that
 * notification leads. A third test checks that the push registration service delivers its token to
 * the test server. Alarms are read through Robolectric's shadow alarm manager and keyed by their
 * PendingIntent request code, which these tests treat as the notification id. The analytics event
 * list tells a return through the notification apart from an ordinary restart.
 */
package com.torromex.clickercore;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.gameanalytics.sdk.GameAnalytics;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.core.MainLoaderActivity;
import com.torromex.clickercore.controller.gcm.RegistrationIntentService;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.People;
import com.torromex.clickercore.model.game.GameManager;
import com.torromex.clickercore.model.game.entities.city.Building;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    /** Manager's notification ids: 1 bank, 2 army, 3 collector, 4 building, 5 return. */
    private static final int RETURN_KEY = 5;

    /**
     * Robolectric records every alarm set on the application's alarm service here.
     */
    private static ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The scheduled alarms by their request code, which Manager makes the notification id (their
     * "key" extras all read the last one here: the host keeps the one Intent object that
     * removeLocalNotifications gives the five PendingIntents).
     */
    private static Map<Integer, ScheduledAlarm> alarms() {
        // Keyed by request code, so an alarm set again under the same code replaces the earlier
        // one and each id appears once.
        Map<Integer, ScheduledAlarm> alarms = new TreeMap<>();
        for (ScheduledAlarm alarm : alarmManager().getScheduledAlarms()) {
            alarms.put(shadowOf(alarm.operation).getRequestCode(), alarm);
        }
        return alarms;
    }

    private static Building building(String visualName) {
        // A linear search by visual name; the AssertionError names the missing building instead of
        // failing later on a null.
        for (Building building : Manager.getGameState().getBuildings()) {
            if (building.getVisualName().equals(visualName)) {
                return building;
            }
        }
        throw new AssertionError("no building " + visualName);
    }

    @Test
    public void sendingTheGameToTheBackgroundSchedulesTheNotificationsThatApply() {
        ActivityController<MainActivity> game = TestGame.start();
        // No army yet and the bank not full; the mill's collector fills for 10 minutes, and the
        // forge is being built for coins (for a minute).
        GameManager manager = Manager.getGameManager();
        // These 100 stars pay for the three one-level star upgrades below.
        manager.addStars(100);
        // Well, farm and mill are each upgraded one level for stars.
        for (String name : new String[]{"BUILDING_WELL", "BUILDING_FARM", "BUILDING_MILL"}) {
            manager.buyUpgradeForBuildingByStars(building(name), 1);
        }
        // These people pay for the forge's coin upgrade on the next line.
        manager.addPeople(new People(100000));
        manager.buyUpgradeForBuilding(building("BUILDING_FORGE"), 1, null);

        // Pausing and then stopping is the lifecycle path into the background, and the alarms are
        // scheduled along it.
        game.pause().stop();

        // All five ids must be scheduled: bank, army, collector, building and return.
        assertEquals(Set.of(1, 2, 3, 4, 5), alarms().keySet());
    }

    @Test
    public void theReturnAlarmShowsItsNotificationAndItsTapBringsThePlayerBackToTheGame() throws Exception {
        // Only the return alarm is needed here, so the game is simply sent to the background.
        TestGame.start().pause().stop();
        Application app = RuntimeEnvironment.getApplication();

        // Firing sends the alarm's PendingIntent; idling lets the receiver run and post the
        // notification.
        alarmManager().fireAlarm(alarms().get(RETURN_KEY));
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is posted under the same id as the alarm's request code.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(RETURN_KEY);
        assertEquals(app.getString(R.string.push_local_return),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The return alarm goes off a day after the game was left.
        Manager.getGameState().setPreviousBirthTime(System.currentTimeMillis() - AlarmManager.INTERVAL_DAY);
        // Clearing the events leaves only those logged by this return.
        GameAnalytics.EVENTS.clear();
        // Emptying the queue of started activities makes the next one read the start caused by the
        // tap.
        shadowOf(app).clearNextStartedActivities();
        // Sending the content intent stands for the player's tap.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        // The tap opens the loader; building it with the same intent and handing it to enterMain
        // carries on to MainActivity.
        assertEquals(MainLoaderActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MainActivity> game = TestGame.enterMain(Robolectric.buildActivity(MainLoaderActivity.class, started).setup());
        // The event is logged only for a return that came through the notification.
        assertTrue(GameAnalytics.EVENTS.contains("design:Notification_Local"));

        // A later return, a day after leaving, is not the notification's.
        game.pause().stop();
        // The gap is the same day as before, so only the route back differs.
        Manager.getGameState().setPreviousBirthTime(System.currentTimeMillis() - AlarmManager.INTERVAL_DAY);
        GameAnalytics.EVENTS.clear();
        // Restarts MainActivity directly, without the notification's intent.
        game.start();
        // The return is handled once the game manager resumes, so the check waits for that.
        TestGame.waitFor(() -> !Manager.getGameManager().isPaused());
        assertFalse(GameAnalytics.EVENTS.contains("design:Notification_Local"));
    }

    @Test
    public void thePushTokenReachesThePlayersRecordOnTheServer() {
        TestGame.start();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records service starts without running them; this finds the registration
        // service's intent among them.
        ComponentName service = new ComponentName(app, RegistrationIntentService.class);
        Intent registration = shadowOf(app).getAllStartedServices().stream()
                .filter(started -> service.equals(started.getComponent())).findFirst().get();

        // Runs the service's handling of that intent once, by hand.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().startCommand(0, 1);

        String id = Manager.getGeneralState().getPlayerId();
        // The server is updated asynchronously, so the test polls until the player's and_token is
        // filled in.
        TestGame.waitFor(() -> !TestGame.server().getPlayer(id).optString("and_token").isEmpty());
        // The server must hold exactly the token stored in the general state.
        assertEquals(Manager.getGeneralState().getPushToken(), TestGame.server().getPlayer(id).optString("and_token"));
    }
}
