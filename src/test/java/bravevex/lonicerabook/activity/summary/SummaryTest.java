/*
 * Seeds three transactions: an expense and an income today, and an expense on the start of the
 * previous week. It then opens the weekly summary from home's drawer and checks the totals, the
 * per-category drill-down, the per-day bar chart and the switch to last week. Each drill-down
 * screen is built from the intent the summary itself started, so the extras it passes are what get
 * tested. The totals helper joins the three cashflow texts into one line so that a single
 * assertion covers them.
 */
package bravevex.lonicerabook.activity.summary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.utils.DateTimeUtils;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.BarChartView;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest {

    @Test
    public void thisWeekFromTheDrawer_byCategoryAndByDay_thenLastWeek() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar lastMonday = Calendar.getInstance();
        // Start of the previous week as DateTimeUtils computes it. The Taxi expense is posted on
        // that day, so it must stay out of this week's figures and be the only item in last
        // week's.
        lastMonday.setTimeInMillis(DateTimeUtils.getLastChinaWeekStart(now.getTimeInMillis()));
        Screens.addTransaction(TransactionType.EXPENSE, 30, "Lunch", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        Screens.addTransaction(TransactionType.INCOME, 100, "Salary", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        Screens.addTransaction(TransactionType.EXPENSE, 12, "Taxi", lastMonday.get(Calendar.YEAR), lastMonday.get(Calendar.MONTH), lastMonday.get(Calendar.DATE));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        Screens.drawer(home, home.getString(R.string.app_weekly_summary));
        SummaryActivity summary = Screens.next(home, SummaryActivity.class);
        // Worked: 100 earned minus 30 spent gives the $70.00 net. The 12 from last week is not
        // counted.
        assertEquals("$70.00 " + summary.getString(R.string.summary_earned, "$100.00") + " " + summary.getString(R.string.summary_spent, "$30.00"), totals(summary));

        summary.findViewById(R.id.category_tv).performClick();
        // Built from the intent the summary started, so the category screen receives the week
        // range the summary chose.
        WeekCategoryActivity category = Robolectric.buildActivity(WeekCategoryActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
        ListView list = (ListView) category.findViewById(R.id.category_list);
        // Only one row appears. The Lunch expense is listed under Food as a negative amount, and
        // the income has no row.
        assertEquals(Arrays.asList("Food $-30.00"), Screens.rows(list, R.id.title_tv, R.id.amount_tv));
        // Clicking the row passes a TransactionView naming that category and its type to the
        // screen it starts.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TransactionView view = (TransactionView) shadowOf(category).getNextStartedActivity().getSerializableExtra("transactionView");
        assertEquals("Food", view.title);
        assertEquals(TransactionType.EXPENSE, view.type);

        summary.findViewById(R.id.day_tv).performClick();
        WeekDayActivity day = Robolectric.buildActivity(WeekDayActivity.class, shadowOf(summary).getNextStartedActivity()).setup().get();
        // Maps Calendar's Sunday=1 to Saturday=7 onto a Monday-first bar index. For example,
        // Monday is (2+5)%7 = 0 and Sunday is (1+5)%7 = 6.
        Screens.tapBar((BarChartView) day.findViewById(R.id.bar_chart), (now.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        // The tap's effect is posted to the main looper, so it is run before info_tv is read.
        shadowOf(Looper.getMainLooper()).idle();
        Calendar today = Calendar.getInstance();
        // Truncated to the day's start, because both the info text's date and the view's startTime
        // are compared against midnight of today.
        DateTimeUtils.toDayStart(today);
        // The info text is the date, two spaces, then that day's spending. Only the $30 expense
        // counts; the income is left out.
        assertEquals(FormatUtils.formatDate(today.getTimeInMillis()) + "  $30.00", ((TextView) day.findViewById(R.id.info_tv)).getText().toString());
        day.findViewById(R.id.info_tv).performClick();
        view = (TransactionView) shadowOf(day).getNextStartedActivity().getSerializableExtra("transactionView");
        assertEquals(today.getTimeInMillis(), view.startTime);

        // Switching to last week changes the title. Its part before " ~ " must be the start date
        // of the previous week.
        Screens.menu(summary, R.string.summary_last_week);
        assertEquals(FormatUtils.formatDate(lastMonday.getTimeInMillis()), summary.getTitleString().split(" ~ ")[0]);
        // Worked: nothing earned and 12 spent gives a net of $-12.00.
        assertEquals("$-12.00 " + summary.getString(R.string.summary_earned, "$0.00") + " " + summary.getString(R.string.summary_spent, "$12.00"), totals(summary));
    }

    static String totals(SummaryActivity summary) {
        // Joins the net, earned and spent texts with single spaces, in the same order the
        // assertions build their expected strings.
        return ((TextView) summary.findViewById(R.id.cashflow_amount_tv)).getText() + " "
                + ((TextView) summary.findViewById(R.id.cashflow_earned_tv)).getText() + " "
                + ((TextView) summary.findViewById(R.id.cashflow_spent_tv)).getText();
    }
}
