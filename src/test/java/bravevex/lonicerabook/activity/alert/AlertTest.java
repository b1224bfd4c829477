/*
 * Checks the alert screen against data written straight into the work database: three expenses, a
 * budget on Food and a one-time bill due in two days. The first test expects three alerts in a
 * fixed order (over budget, high spending, then the bill) and checks what each row starts when
 * clicked. The second opens the screen without adding anything and expects the empty text.
 */
package bravevex.lonicerabook.activity.alert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.billreminder.BrActivity;
import bravevex.lonicerabook.bean.Bill;
import bravevex.lonicerabook.bean.Budget;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.BillDao;
import bravevex.lonicerabook.db.work.BudgetDao;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.utils.FormatUtils;

/**
 * AlertActivity has no entry in the app: it is opened here as PageRouter.jumpToAlert opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertTest {

    @Test
    public void overBudgetHighSpendingAndBillsDue_eachOpensWhatItTellsOf() throws Exception {
        Calendar now = Calendar.getInstance();
        Calendar last = Calendar.getInstance();
        // Setting the date to 1 before stepping back a month puts the 10 Taxi expense on the 1st
        // of last month, the baseline for the high-spending alert.
        last.set(Calendar.DATE, 1);
        last.add(Calendar.MONTH, -1);
        Screens.addTransaction(TransactionType.EXPENSE, 30, "Lunch", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        Screens.addTransaction(TransactionType.EXPENSE, 10, "Taxi", last.get(Calendar.YEAR), last.get(Calendar.MONTH), 1);
        Screens.addTransaction(TransactionType.EXPENSE, 40, "Taxi", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        SQLiteDatabase db = ((LoniceraApplication) RuntimeEnvironment.getApplication()).getWorkDatabase();
        // The Food budget is 20 against 30 spent on Lunch, so the alert reports $10 over.
        BudgetDao.add(db, new Budget(BudgetDao.nextId(db), CategoryDao.find(db, TransactionType.EXPENSE, "Food").id, 20));
        // Due is in milliseconds but the bill stores whole seconds, so the expected date below is
        // truncated with due / 1000 * 1000.
        long due = System.currentTimeMillis() + 2 * 86400000L;
        BillDao.add(db, new Bill(BillDao.nextId(db), "Water", 25, (int) (due / 1000), Bill.REPEAT_ONE_TIME));

        AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class)).setup().get();
        ListView list = (ListView) alerts.findViewById(R.id.alert_lv);
        // The rows read as title plus detail. Food is 30 spent, 10 over its budget; Transport is
        // 40 this month against 10 last month; Water is 25, due on the bill's date.
        assertEquals(Arrays.asList(
                alerts.getString(R.string.alert_over_budget) + " " + alerts.getString(R.string.alert_over_budget_detail, "$30", "Food", "$10"),
                alerts.getString(R.string.alert_high_spending) + " " + alerts.getString(R.string.alert_high_spending_detail, "$40.00", "Transport", "$10.00"),
                alerts.getString(R.string.alert_bill_reminder) + " " + alerts.getString(R.string.alert_bill_reminder_detail, "Water", "$25.00", FormatUtils.formatMonthDay(due / 1000 * 1000))),
                Screens.rows(list, R.id.title_tv, R.id.content_tv));

        // Each view from the adapter is clicked directly. The first two start transaction lists
        // titled by category, and the third starts the bill reminders screen.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("Food", ((TransactionView) shadowOf(alerts).getNextStartedActivity().getSerializableExtra("transactionView")).title);
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("Transport", ((TransactionView) shadowOf(alerts).getNextStartedActivity().getSerializableExtra("transactionView")).title);
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals(BrActivity.class.getName(), shadowOf(alerts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nothingToWarnOf() {
        AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class)).setup().get();
        TextView empty = (TextView) alerts.findViewById(R.id.empty_tv);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(alerts.getString(R.string.alert_no_alerts), empty.getText().toString());
    }
}
