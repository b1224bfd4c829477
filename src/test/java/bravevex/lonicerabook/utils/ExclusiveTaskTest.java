/*
 * Tests ExclusiveTask chains, built by linking tasks with setNext and started by calling execute
 * on the first task. listen attaches a listener that appends "name ok" or "name failed <message>"
 * to reports. If the report arrives off the main looper, it appends "off main" instead, so an
 * exact match of the expected list also proves each report was delivered on the main thread. The
 * first test runs the real login chain against the server; the second shows that a failure stops
 * the chain.
 */
package bravevex.lonicerabook.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.task.LegacyTask;
import bravevex.lonicerabook.task.MergeTask;
import bravevex.lonicerabook.task.SyncTask;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExclusiveTaskTest {
    private final LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
    /** What the tasks reported, in order; "off main" if a report came on another thread. */
    private final List<String> reports = new ArrayList<>();

    /** The chain the init screen runs after a login, against the server. */
    @Test
    public void aChainRunsInOrderAndReportsOnTheMainThread() throws Exception {
        StandInServer server = AppHost.startServer();
        try {
            // Signs a user up so LegacyTask finds someone logged in and succeeds.
            Screens.signUp("ann@example.com");

            ExclusiveTask legacy = listen(new LegacyTask(app), "legacy");
            ExclusiveTask merge = listen(new MergeTask(app), "merge");
            legacy.setNext(merge);
            merge.setNext(listen(new SyncTask(app), "sync"));
            legacy.execute();

            // Blocks until all three tasks have reported, which also gives the worker time to hand
            // each task to the next.
            AppHost.idleUntil(() -> reports.size() == 3);
            assertEquals(Arrays.asList("legacy ok", "merge ok", "sync ok"), reports);
        } finally {
            AppHost.stopServer(server);
        }
    }

    @Test
    public void aChainStopsAtTheFirstFailure() throws Exception {
        // With no server and no login here, LegacyTask fails with the no-login message.
        ExclusiveTask first = listen(new Step(app), "first");
        // No one is logged in.
        ExclusiveTask legacy = listen(new LegacyTask(app), "legacy");
        first.setNext(legacy);
        legacy.setNext(listen(new Step(app), "after"));
        first.execute();

        // Two reports: the first step's success and the legacy failure. A missing "after" report
        // cannot be waited for directly, hence the marker below.
        AppHost.idleUntil(() -> reports.size() == 2);
        // The worker runs tasks one at a time, in order: a task queued now runs after any the chain queued.
        listen(new Step(app), "marker").execute();
        AppHost.idleUntil(() -> reports.size() == 3);
        // The marker's report coming straight after the failure proves the "after" task never ran.
        assertEquals(Arrays.asList("first ok", "legacy failed " + app.getString(R.string.app_no_login), "marker ok"), reports);
        // The failure is also shown as a toast with the same text.
        assertEquals(app.getString(R.string.app_no_login), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the same task, so listen can wrap a constructor call inline when building a chain.
     */
    private ExclusiveTask listen(ExclusiveTask task, final String name) {
        task.setTaskListener(new ExclusiveTask.TaskListener() {
            @Override
            public void onTaskSuccess() {
                report(name + " ok");
            }

            @Override
            public void onTaskFailed(int errorCode) {
                report(name + " failed " + app.getString(errorCode));
            }
        });
        return task;
    }

    private void report(String report) {
        // myLooper() is null on a thread without a looper, which also counts as off main.
        reports.add(Looper.myLooper() == Looper.getMainLooper() ? report : "off main");
    }

    /** A task that only succeeds and hands on. */
    private static class Step extends ExclusiveTask {
        Step(Context context) {
            super(context);
        }

        @Override
        public void run() {
            // Reporting before handing on keeps this step's report ahead of the next task's report
            // in the list.
            notifySuccess();
            executeNext();
        }

        @Override
        public String description() {
            return "step";
        }
    }
}
