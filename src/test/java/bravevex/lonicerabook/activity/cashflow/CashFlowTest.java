/*
 * Robolectric tests of the cash-flow screen, opened from the drawer and from the home overview
 * card. Each test seeds transactions for this month and the last, then reads the category or
 * project rows as joined view texts through Screens.rows. Menu items switch between plain amounts
 * and the change against the previous month, and between months.
 */
package bravevex.lonicerabook.activity.cashflow;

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

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.utils.FormatUtils;

@RunWith(RobolectricTestRunner.class)
public class CashFlowTest {

    @Test
    public void aMonthByCategoryAndByProjectFromTheDrawer_lastMonthAndBack() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        // Pinning the day to the first before stepping back one month lands on day 1 of last
        // month, the same day the transaction below is given.
        last.set(Calendar.DATE, 1);
        last.add(Calendar.MONTH, -1);
        // Lunch is listed under the Food row and Taxi under Transport, so the rows show parent
        // categories rather than the names entered.
        Screens.addTransaction(TransactionType.EXPENSE, 30, "Lunch", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        Screens.addTransaction(TransactionType.INCOME, 100, "Salary", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        // This is the only transaction with a project. It falls in last month, so this month's
        // project list has only the no-project row.
        Screens.addTransaction(TransactionType.EXPENSE, 12, "Taxi", "Trip", last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        Screens.drawer(home, home.getString(R.string.app_cash_flow));
        CashFlowActivity cashFlow = Screens.next(home, CashFlowActivity.class);
        // Idling lets the screen finish loading its month before the title and rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FormatUtils.formatYearMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), title(cashFlow));
        // The total is 100 income minus 30 spent, which is 70.
        assertEquals(Arrays.asList("Food $-30.00", "Salary $100.00", cashFlow.getString(R.string.cl_total_excepted_transfer) + " $70.00"),
                Screens.rows((ListView) cashFlow.findViewById(R.id.category_list), R.id.title_tv, R.id.amount_tv));
        // Last month's Transport and Trip show no row but count in the total's change.
        Screens.menu(cashFlow, R.string.cl_show_relative_ratio);
        // The total's change is 70 - (-12) = 82, and 82 / 12 gives the +683.33%. Food and Salary
        // show 0.00% because nothing under them was recorded last month.
        assertEquals(Arrays.asList("Food -30.00 (0.00%)", "Salary +100.00 (0.00%)", cashFlow.getString(R.string.cl_total_excepted_transfer) + " +82.00 (+683.33%)"),
                Screens.rows((ListView) cashFlow.findViewById(R.id.category_list), R.id.title_tv, R.id.increase_tv));

        cashFlow.findViewById(R.id.expense_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // For expenses alone the total moves from -12 to -30, a change of -18, and -18 / 12 is
        // -150.00%.
        assertEquals(Arrays.asList(cashFlow.getString(R.string.app_no_project) + " $-30.00 -30.00 (0.00%)", cashFlow.getString(R.string.cl_total) + " $-30.00 -18.00 (-150.00%)"),
                Screens.rows((ListView) cashFlow.findViewById(R.id.project_list), R.id.title_tv, R.id.amount_tv, R.id.increase_tv));
        // This restores plain amounts before the month switch, so the later rows are read as
        // amounts.
        Screens.menu(cashFlow, R.string.cl_show_amount);

        Screens.menu(cashFlow, R.string.app_last_month);
        // Switching back to the category tab makes the category list the one being checked.
        cashFlow.findViewById(R.id.category_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FormatUtils.formatYearMonth(last.get(Calendar.YEAR), last.get(Calendar.MONTH)), title(cashFlow));
        // Last month holds only the Taxi expense, shown as Transport, so the total matches that
        // row.
        assertEquals(Arrays.asList("Transport $-12.00", cashFlow.getString(R.string.cl_total_excepted_transfer) + " $-12.00"),
                Screens.rows((ListView) cashFlow.findViewById(R.id.category_list), R.id.title_tv, R.id.amount_tv));

        // Returning to this month restores the current month's title.
        Screens.menu(cashFlow, R.string.app_this_month);
        assertEquals(FormatUtils.formatYearMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), title(cashFlow));
    }

    @Test
    public void theOverviewCardOpensItsMonth() throws Exception {
        Calendar now = Calendar.getInstance();
        Screens.addTransaction(TransactionType.EXPENSE, 30, "Lunch", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        // The card is pressed once it shows its month, as a user sees it.
        AppHost.idleUntil(() -> home.findViewById(R.id.cashflow_month_tv) != null
                && ((TextView) home.findViewById(R.id.cashflow_month_tv)).length() > 0);
        home.findViewById(R.id.cf_root).performClick();
        // The started intent is captured and used to build the screen, so whatever month it
        // carries decides what opens.
        Intent intent = shadowOf(home).getNextStartedActivity();
        CashFlowActivity cashFlow = Robolectric.buildActivity(CashFlowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FormatUtils.formatYearMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH)), title(cashFlow));
        // Only this month's Lunch spending exists, so Food and the total both read -30.00.
        assertEquals(Arrays.asList("Food $-30.00", cashFlow.getString(R.string.cl_total_excepted_transfer) + " $-30.00"),
                Screens.rows((ListView) cashFlow.findViewById(R.id.category_list), R.id.title_tv, R.id.amount_tv));
    }

    private static String title(CashFlowActivity activity) {
        // Reads the month title that the screen exposes.
        return activity.getTitleString();
    }
}
