package bravevex.lonicerabook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bravevex.android.sdk.http.HttpUrlService;
import bravevex.lonicerabook.activity.TitleActivity;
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

    /** Builds the screen of an intent the app started, as Android would. */
    public static <T extends Activity> T show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        T activity = (T) start(intent).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the title bar's "more" popup and presses its entry of that name. */
    public static void menu(TitleActivity activity, String name) {
        activity.findViewById(R.id.title_more_tv).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickRow((ListView) content.findViewById(R.id.pop_lv), name);
    }

    /** The view of the activity's fragment of that class. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The title bar's action button of that description. */
    public static View action(Activity activity, int description) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.titleView).findViewsWithText(found, activity.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /**
     * Presses the row of the list that shows the text, as a finger on the shown list would: the
     * innermost view around the text that takes clicks, else the list's item click.
     */
    public static void clickRow(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View match = find(row, text);
            if (match != null) {
                while (match != row && !match.hasOnClickListeners()) {
                    match = (View) match.getParent();
                }
                if (match.hasOnClickListeners()) {
                    match.performClick();
                } else {
                    list.performItemClick(row, i, adapter.getItemId(i));
                }
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Presses (or long-presses) the view on screen that shows the text, as clickRow does. */
    public static void press(View root, String text, boolean longPress) {
        View match = find(root, text);
        if (match == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!(longPress ? match.isLongClickable() : match.hasOnClickListeners())) {
            match = (View) match.getParent();
        }
        if (longPress) {
            match.performLongClick();
        } else {
            match.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view under root that shows the text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View match = find(((ViewGroup) v).getChildAt(i), text);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        started.add(cls);
        return Robolectric.buildActivity(cls, intent).setup();
    }
}
