/*
 * Checks the reminder notifications raised by TimeService on boot and time-tick broadcasts. Before
 * each test the service is created and ActivityMonitor is told a screen paused. Each test puts the
 * clock at a chosen local weekday and hour with localTime and then sends ticks one minute apart.
 * Expected outcomes are one reminder on an evening with nothing recorded, none in the afternoon,
 * when reminders are off or after a record, and one weekly report on Monday morning that opens the
 * summary on last week. The saved default time zone is put back after every test.
 */
package bravevex.lonicerabook.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.summary.SummaryActivity;
import bravevex.lonicerabook.bean.ReminderType;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.prefs.AppPrefsManager;
import bravevex.lonicerabook.service.TimeService;
import bravevex.lonicerabook.utils.ActivityMonitor;
import bravevex.lonicerabook.utils.DateTimeUtils;
import bravevex.lonicerabook.utils.FormatUtils;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Read before any test changes the default zone. JUnit builds a new instance for each test, so
     * this holds the zone from before that test.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startTheServiceAsTheLastScreenCloses() {
        Robolectric.buildService(TimeService.class).create();
        ActivityMonitor.notifyActivityPause();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void theServiceStartsWithTheAppAndAfterBoot() {
        // The first service the application started is TimeService.
        assertEquals(TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast starts TimeService again.
        assertEquals(TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aNightWithNothingRecordedRemindsOnce_theReminderOpensHomeOnTheUpdates() {
        localTime(Calendar.WEDNESDAY, 21);
        tick();
        // A second tick a minute later must not add a second reminder.
        tick();
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.notify_record_title), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent intent = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Opening the notification's intent shows the pager at page 0.
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void noRecordReminderByDay_afterARecordToday_orWhenSwitchedOff() throws Exception {
        localTime(Calendar.WEDNESDAY, 15);
        // At 15:30 no reminder is due.
        tick();
        localTime(Calendar.WEDNESDAY, 21);
        AppPrefsManager.getInstance(app).getUserPrefsManager().setReminderType(ReminderType.NONE);
        // At 21:30 with reminders set to NONE, nothing is shown.
        tick();
        AppPrefsManager.getInstance(app).getUserPrefsManager().setReminderType(ReminderType.FRIENDLY);
        Calendar now = Calendar.getInstance();
        Screens.addTransaction(TransactionType.EXPENSE, 30, "Lunch", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        // With reminders back on but an expense already recorded today, the tick still shows
        // nothing.
        tick();
        assertEquals(0, notifications().size());
    }

    @Test
    public void mondayMorningReportsLastWeekOnce_theReportOpensIt() throws Exception {
        localTime(Calendar.MONDAY, 10);
        Calendar lastMonday = Calendar.getInstance();
        // The start of the previous week as DateTimeUtils computes it, in milliseconds, and the
        // day the taxi expense is placed on.
        lastMonday.setTimeInMillis(DateTimeUtils.getLastChinaWeekStart(System.currentTimeMillis()));
        Screens.addTransaction(TransactionType.EXPENSE, 12, "Taxi", lastMonday.get(Calendar.YEAR), lastMonday.get(Calendar.MONTH), lastMonday.get(Calendar.DATE));
        tick();
        // The second tick must not repeat the report.
        tick();
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.notify_week_report_title), shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        // the summary open at this week takes the report's week
        ActivityController<SummaryActivity> summary = Robolectric.buildActivity(SummaryActivity.class, new Intent(app, SummaryActivity.class)).setup();
        // The summary is already open at this week; the notification's intent is delivered through
        // newIntent after a pause and must move it to the report's week.
        summary.pause().newIntent(shadowOf(shown.get(0).contentIntent).getSavedIntent()).resume();
        // The title's part before " ~ " is the week's first day.
        assertEquals(FormatUtils.formatDate(lastMonday.getTimeInMillis()), summary.get().getTitleString().split(" ~ ")[0]);
        // The report week holds only the 12 taxi expense.
        assertEquals(app.getString(R.string.summary_spent, "$12.00"), ((TextView) summary.get().findViewById(R.id.cashflow_spent_tv)).getText().toString());
    }

    /**
     * Puts the device's clock at that day of this week and hour, local time, by its time zone.
     */
    private static void localTime(int dayOfWeek, int hour) {
        // Under UTC, the wall calendar is set to the given weekday and hour of the current week at
        // minute 30. The difference from the real instant then becomes a fixed zone offset.
        // Example: at Friday 08:00 UTC, Wednesday 21:30 gives an offset of -48 h + 13.5 h = -34.5
        // h, so the local clock reads Wednesday 21:30.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Calendar wall = Calendar.getInstance();
        long now = wall.getTimeInMillis();
        wall.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        wall.set(Calendar.HOUR_OF_DAY, hour);
        wall.set(Calendar.MINUTE, 30);
        TimeZone.setDefault(new SimpleTimeZone((int) (wall.getTimeInMillis() - now), "Local"));
    }

    /**
     * A minute later, the app's screens closed meanwhile.
     */
    private void tick() {
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        // The shadow clock moves first, so the tick broadcast is handled at the new time; idling
        // the main looper then lets its work finish.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        // Copied into a new list taken at the moment of the call.
        return new ArrayList<>(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
    }
}
