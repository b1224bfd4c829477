/*
 * Adds three transactions through the add screen: an expense and an income today, and an expense
 * on the first day of last month. It then opens TrendsActivity from the home drawer and checks
 * three of the screens it launches. The category screen lists this month and then last month after
 * a menu switch, and its row opens a transaction list. The month chart gives the expense total per
 * bar and leads to the cash flow screen, and the net-income chart gives income minus expense per
 * bar. Expected texts use "$" as the currency symbol.
 */
package bravevex.lonicerabook.activity.trends;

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
import bravevex.lonicerabook.activity.cashflow.CashFlowActivity;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.BarChartView;

@RunWith(RobolectricTestRunner.class)
public class TrendsTest {

    @Test
    public void byCategoryByMonthAndNetIncomeFromTheDrawer() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        last.set(Calendar.DATE, 1);
        // The day is set to 1 before the month is moved back, so last is the first of the previous
        // month on any day. On 31 March, for example, it becomes 1 February.
        last.add(Calendar.MONTH, -1);
        Screens.addTransaction(TransactionType.EXPENSE, 30, "Lunch", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        Screens.addTransaction(TransactionType.INCOME, 100, "Salary", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        Screens.addTransaction(TransactionType.EXPENSE, 12, "Taxi", last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        String thisMonth = FormatUtils.formatYearMonth(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
        String lastMonth = FormatUtils.formatYearMonth(last.get(Calendar.YEAR), last.get(Calendar.MONTH));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        Screens.drawer(home, home.getString(R.string.app_trend));
        TrendsActivity trends = Screens.next(home, TrendsActivity.class);

        trends.findViewById(R.id.category_tv).performClick();
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, shadowOf(trends).getNextStartedActivity()).setup().get();
        ListView list = (ListView) category.findViewById(R.id.category_list);
        assertEquals(thisMonth, category.getTitleString());
        // Only this month's expense is listed; the 100 income does not appear on the category
        // screen.
        assertEquals(Arrays.asList("Food $-30.00"), Screens.rows(list, R.id.title_tv, R.id.amount_tv));
        Screens.menu(category, R.string.app_last_month);
        assertEquals(lastMonth, category.getTitleString());
        assertEquals(Arrays.asList("Transport $-12.00"), Screens.rows(list, R.id.title_tv, R.id.amount_tv));
        // Clicking the only row starts an activity whose TransactionView extra carries that
        // category's title and the month being shown.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TransactionView view = (TransactionView) shadowOf(category).getNextStartedActivity().getSerializableExtra("transactionView");
        assertEquals("Transport", view.title);
        assertEquals(last.get(Calendar.MONTH), view.month);

        trends.findViewById(R.id.month_tv).performClick();
        MonthActivity month = Robolectric.buildActivity(MonthActivity.class, shadowOf(trends).getNextStartedActivity()).setup().get();
        // Bars 10 and 11 are the last two, for last month and this month. The month chart shows
        // expense totals without a sign, 12.00 and 30.00.
        assertEquals(lastMonth + "  $12.00", tap(month, 10));
        assertEquals(thisMonth + "  $30.00", tap(month, 11));
        // The info text opens the cash flow screen at the month of the bar tapped last, here bar
        // 11, this month.
        month.findViewById(R.id.info_tv).performClick();
        Intent cashFlow = shadowOf(month).getNextStartedActivity();
        assertEquals(CashFlowActivity.class.getName(), cashFlow.getComponent().getClassName());
        assertEquals(now.get(Calendar.MONTH), cashFlow.getIntExtra("month", -1));

        trends.findViewById(R.id.net_income_tv).performClick();
        NetIncomeActivity netIncome = Robolectric.buildActivity(NetIncomeActivity.class, shadowOf(trends).getNextStartedActivity()).setup().get();
        assertEquals(lastMonth + "  $-12.00", tap(netIncome, 10));
        // Net income keeps its sign: last month is 0 - 12 = -12, and this month is 100 - 30 = 70.
        assertEquals(thisMonth + "  $70.00", tap(netIncome, 11));
    }

    /**
     * The parameter is a MonthActivity, yet the method is also passed a NetIncomeActivity, so that
     * class must extend MonthActivity.
     */
    private static String tap(MonthActivity screen, int bar) throws Exception {
        Screens.tapBar((BarChartView) screen.findViewById(R.id.bar_chart), bar);
        // The main looper is drained so the tap's update of info_tv lands before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(R.id.info_tv)).getText().toString();
    }
}
