package com.torromex.clickercore;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.UnpaidBillingService;
import com.android.volley.RequestQueue;
import com.torromex.clickercore.controller.core.ClickerCoreApplication;
import com.torromex.clickercore.controller.core.MainActivity;
import com.torromex.clickercore.controller.core.MainLoaderActivity;
import com.torromex.clickercore.model.Manager;
import com.torromex.clickercore.model.core.network.NetworkManager;
import com.torromex.server.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part for the tests and the start command: the stand-in server, a process start
 * (the Application's static state as a new process has it), the launcher activity, and the main
 * looper turning until the game gets where a test waits for it.
 */
public final class TestGame {

    private static GameServer server;

    private TestGame() {
    }

    /** The stand-in server, started once, with the JVM's http traffic pointed at it. */
    public static GameServer server() {
        if (server == null) {
            try {
                server = new GameServer(Path.of("src/main/assets/defaults-sqbd.json"), 0).start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        server.useAsProxy();
        return server;
    }

    /**
     * As a new process: the game's static state (the Application's, except its context, and the
     * Manager's) as the JVM sets it, a new local broadcast bus, and no answer of the old process's
     * requests still on its way.
     */
    public static void newProcess() {
        try {
            Field network = Manager.class.getDeclaredField("networkManager");
            network.setAccessible(true);
            if (network.get(null) != null) {
                Field queue = NetworkManager.class.getDeclaredField("requestQueue");
                queue.setAccessible(true);
                RequestQueue requests = (RequestQueue) queue.get(network.get(null));
                requests.cancelAll(request -> true);
                requests.stop();
            }
            Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            for (Class<?> type : new Class<?>[]{ClickerCoreApplication.class, Manager.class}) {
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.getName().equals("context")) {
                        field.setAccessible(true);
                        Class<?> kind = field.getType();
                        field.set(null, !kind.isPrimitive() ? null : kind == boolean.class ? false
                                : kind == long.class ? (Object) 0L : (Object) 0);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity as the phone would, with the store's billing service (the unpaid stand-in) installed. */
    public static ActivityController<MainLoaderActivity> launch() {
        newProcess();
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "InAppBillingService"), new UnpaidBillingService());
        return Robolectric.buildActivity(MainLoaderActivity.class).setup();
    }

    /** Runs the loader until it starts MainActivity, then starts that activity as the host would. */
    public static ActivityController<MainActivity> start() {
        server();
        return enterMain(launch());
    }

    public static ActivityController<MainActivity> enterMain(ActivityController<MainLoaderActivity> loader) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(loader.get()).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /** Turns the main looper (its clock in 50 ms steps) until the condition holds, for 20 s of real time at most. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * A finger's tap on the screen at the middle of the view: the window hands it to whatever lies
     * on top there. Robolectric draws no frames by itself, so the screen is laid out and drawn
     * first, as a phone has drawn it before the finger comes (a scroll that has run its time ends
     * in a frame).
     */
    public static void tap(View view) {
        View screen = view.getRootView();
        waitFor(() -> !screen.isLayoutRequested());
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        // the click comes after the next frame
        idle(100);
    }

    /**
     * The first quest as a new player does it: taps on the mountain, which the quest's help takes,
     * until the next quest's help, which lets taps through, shows.
     */
    public static void passFirstQuest(Activity activity) {
        View mountain = activity.findViewById(R.id.main_button_tap);
        ViewGroup help = activity.findViewById(R.id.tutorial_help_container);
        waitFor(() -> {
            boolean done = Manager.getHelpState().getCurrentTutorialQuest() != 1;
            if (!done) {
                tap(mountain);
            }
            return done;
        });
        waitFor(() -> help.getChildCount() == 1 && !help.getChildAt(0).isClickable());
    }

    /** Lets the game clock run. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
