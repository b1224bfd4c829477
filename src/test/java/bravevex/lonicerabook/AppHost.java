package bravevex.lonicerabook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bravevex.android.sdk.http.HttpUrlService;
import bravevex.android.sdk.http.Transport;
import server.StandInServer;

/**
 * The host's part of a start, as Android does it: the launcher's intent, then each activity the
 * shown one starts, until a screen stays. The app's own classes do the rest.
 */
public class AppHost {
    /** A screen stays when it started nothing and isn't finishing for this long. */
    private static final long SETTLE_MILLIS = 5000;

    private static String previousServer;

    /** The activities the last launch or follow started, in order. */
    public static final List<Class<? extends Activity>> started = new ArrayList<>();

    /** Starts the server stand-in on a free port of 127.0.0.1 and points the app at it. */
    public static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start(0);
        previousServer = System.getProperty(HttpUrlService.SERVER);
        System.setProperty(HttpUrlService.SERVER, "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** Stops the stand-in and points the app back where it pointed before. */
    public static void stopServer(StandInServer server) {
        server.stop();
        if (previousServer == null) {
            System.clearProperty(HttpUrlService.SERVER);
        } else {
            System.setProperty(HttpUrlService.SERVER, previousServer);
        }
    }

    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity of the intent and follows what it starts; returns the screen that stays. */
    public static Activity follow(Intent intent) throws Exception {
        started.clear();
        ActivityController<? extends Activity> shown = start(intent);
        long quietSince = System.currentTimeMillis();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                ActivityController<? extends Activity> previous = shown;
                shown = start(next);
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > SETTLE_MILLIS && !shown.get().isFinishing()) {
                return shown.get();
            } else {
                Thread.sleep(50);
            }
        }
    }

    /**
     * Runs the main looper until the condition holds, giving background threads (Transport's
     * pool, the app's own threads) real time meanwhile; fails after 10 s.
     */
    public static void idleUntil(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits, as a user waits for a screen to load, until the background work started so far (the
     * AsyncTasks and Transport's pool) has finished and shown its results, and the work those
     * results start has too.
     */
    public static void settle() throws Exception {
        Field field = Transport.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor transport = (ThreadPoolExecutor) field.get(null);
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            idleUntil(() -> done.getCount() == 0 && transport.getActiveCount() == 0 && transport.getQueue().isEmpty());
        }
    }

    /** Builds the screen of an intent the app started, as Android would. */
    public static <T extends Activity> T show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        T activity = (T) start(intent).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        started.add(cls);
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
