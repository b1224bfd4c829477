/*
 * Covers bill reminders. It creates, edits and deletes a monthly bill through the screens reached
 * from the book page, checks home's list of bills due soon, checks the save button's input rules,
 * and checks the due dates BillDao.getReminders gives for each repeat kind. Screen tests chain
 * activities by building each one from the intent the previous one started, while data checks read
 * BillDao directly. The helpers read the expandable bill list by group and child, and seconds
 * turns a day at 09:00 into Unix seconds, the unit bills are stored in.
 */
package bravevex.lonicerabook.activity.billreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import net.simonvt.datepicker.DatePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.accountbook.AccountBookDetailActivity;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.bean.Bill;
import bravevex.lonicerabook.db.work.BillDao;
import bravevex.lonicerabook.utils.FormatUtils;

@RunWith(RobolectricTestRunner.class)
public class BillReminderTest {

    @Test
    public void addEditAndDeleteAMonthlyBillFromTheBookPage() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        home.findViewById(R.id.title_text_tv).performClick();
        AccountBookDetailActivity book = Robolectric.buildActivity(AccountBookDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewGroup rows = (ViewGroup) book.findViewById(R.id.data_view_lv);
        // The book's rows appear only after loading, so the scan waits until the list has
        // children.
        AppHost.idleUntil(() -> rows.getChildCount() > 0);
        // Children without name_tv are skipped. The row labelled with the bill reminders string is
        // clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.findViewById(R.id.name_tv) != null
                    && ((TextView) row.findViewById(R.id.name_tv)).getText().toString().equals(book.getString(R.string.app_bill_reminders))) {
                row.performClick();
            }
        }
        // The controller is kept so that pause and resume can later make the bill screen reload
        // its list.
        ActivityController<BrActivity> controller = Robolectric.buildActivity(BrActivity.class, shadowOf(book).getNextStartedActivity()).setup();
        BrActivity bills = controller.get();
        assertEquals(View.VISIBLE, bills.findViewById(R.id.empty_tv).getVisibility());

        // add: Rent, 500, every month from the 1st of this month
        Screens.menu(bills, R.string.app_add_bill_reminder);
        BrEditActivity edit = Robolectric.buildActivity(BrEditActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
        // a new bill is saved as "Once" unless another repeat is chosen
        assertEquals(edit.getString(R.string.br_one_time), ((TextView) edit.findViewById(R.id.frequency_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.bill_name_et)).setText("Rent");
        ((EditText) edit.findViewById(R.id.bill_amount_et)).setText("500");
        edit.findViewById(R.id.frequency_tv).performClick();
        ListView frequencies = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_lv);
        // Item 2 of the frequency popup is chosen. The repeatType check further down shows that it
        // means REPEAT_ONE_MONTH.
        frequencies.getAdapter().getView(2, null, frequencies).performClick();
        edit.findViewById(R.id.date_tv).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DATE, 1);
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1);
        picker.findViewById(R.id.done_tv).performClick();
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals(true, edit.isFinishing());

        // The list is read only after the resume and after the refresh manager goes idle, so the
        // new bill is in it.
        controller.pause().resume();
        AppHost.idleUntil(() -> !bills.getRefreshManager().isRefreshing());
        Calendar next = (Calendar) first.clone();
        next.add(Calendar.MONTH, 1);
        // The expected list is a This month group holding the 1st and a Next month group holding
        // the same day a month later, each row with the amount shown as $500.00.
        assertEquals(Arrays.asList(bills.getString(R.string.br_this_month), FormatUtils.formatDate(first.getTimeInMillis()) + " Rent $500.00",
                bills.getString(R.string.br_next_month), FormatUtils.formatDate(next.getTimeInMillis()) + " Rent $500.00"), shown(bills));
        Bill bill = BillDao.find(bills.getWorkDatabase(), idOfFirstRow(bills));
        assertEquals(Bill.REPEAT_ONE_MONTH, bill.repeatType);

        // edit the amount
        edit = open(bills);
        assertEquals("Rent", ((EditText) edit.findViewById(R.id.bill_name_et)).getText().toString());
        assertEquals(edit.getString(R.string.br_every_month), ((TextView) edit.findViewById(R.id.frequency_tv)).getText().toString());
        ((EditText) edit.findViewById(R.id.bill_amount_et)).setText("$550.00");
        edit.findViewById(R.id.save_btn).performClick();
        assertEquals(550, BillDao.find(bills.getWorkDatabase(), bill.id).amount, 0);

        // delete, confirmed
        edit = open(bills);
        Screens.menu(edit, R.string.br_delete_bill);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        // Unlike categories, a deleted bill's row is gone, so find returns null.
        assertNull(BillDao.find(bills.getWorkDatabase(), bill.id));
        controller.pause().resume();
        AppHost.idleUntil(() -> !bills.getRefreshManager().isRefreshing());
        assertEquals(View.VISIBLE, bills.findViewById(R.id.empty_tv).getVisibility());
        // the deleted bill's page, as a card shown before the delete opens it, adds a new bill
        PageRouter.jumpToBrEdit(bills, bill.id);
        edit = Robolectric.buildActivity(BrEditActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
        assertEquals(edit.getString(R.string.app_add_bill_reminder), edit.getTitleString());
    }

    /**
     * A bill due in 3 days is listed on home and one due in 20 days is not. Tapping the listed one
     * starts an activity whose id extra is the bill's id.
     */
    @Test
    public void homeShowsTheBillsDueThisWeek() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        SQLiteDatabase db = home.getWorkDatabase();
        long now = System.currentTimeMillis() / 1000;
        Bill water = new Bill(BillDao.nextId(db), "Water", 25, (int) (now + 3 * 86400), Bill.REPEAT_ONE_TIME);
        BillDao.add(db, water);
        BillDao.add(db, new Bill(BillDao.nextId(db), "Insurance", 300, (int) (now + 20 * 86400), Bill.REPEAT_ONE_TIME));
        controller.pause().resume();
        ViewGroup upcoming = (ViewGroup) home.findViewById(R.id.upcoming_bills_lv);
        AppHost.idleUntil(() -> upcoming.getChildCount() > 0);
        List<String> names = new ArrayList<>();
        View row = null;
        // Only children carrying name_tv count as bill rows. row ends as the last one, which is
        // the one clicked.
        for (int i = 0; i < upcoming.getChildCount(); i++) {
            if (upcoming.getChildAt(i).findViewById(R.id.name_tv) != null) {
                row = upcoming.getChildAt(i);
                names.add(((TextView) row.findViewById(R.id.name_tv)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("Water"), names);
        row.performClick();
        // The -1 default makes a missing id extra fail the comparison.
        assertEquals(water.id, shadowOf(home).getNextStartedActivity().getLongExtra("id", -1));
    }

    /**
     * An id of -1 opens the edit screen for a new bill. Save stays disabled until there is a name
     * and the amount parses as a number.
     */
    @Test
    public void savingNeedsANameAndANumber() {
        BrEditActivity edit = Robolectric.buildActivity(BrEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BrEditActivity.class).putExtra("id", -1L)).setup().get();
        View save = edit.findViewById(R.id.save_btn);
        ((EditText) edit.findViewById(R.id.bill_amount_et)).setText("12");
        // The amount alone is not enough, because the name is still empty.
        assertEquals(false, save.isEnabled());
        ((EditText) edit.findViewById(R.id.bill_name_et)).setText("Gym");
        ((EditText) edit.findViewById(R.id.bill_amount_et)).setText("twelve");
        assertEquals(false, save.isEnabled());
        ((EditText) edit.findViewById(R.id.bill_amount_et)).setText("1,200");
        // A grouping comma is accepted, unlike the word twelve.
        assertEquals(true, save.isEnabled());
    }

    /**
     * Asks for reminders from 1 Feb to 31 Mar 2027 (months are zero-based) across four repeat
     * kinds. The result comes back sorted by due date over all bills.
     */
    @Test
    public void repeatsFallDueOnTheirDays() {
        SQLiteDatabase db = ((LoniceraApplication) RuntimeEnvironment.getApplication()).getWorkDatabase();
        // The monthly bill starts on 31 Jan. February has no 31st, so it falls due on the 28th,
        // and then on 31 March.
        BillDao.add(db, new Bill(BillDao.nextId(db), "Rent", 1, seconds(2027, 0, 31), Bill.REPEAT_ONE_MONTH));
        // Every two weeks from 1 Jan gives 15 and 29 Jan, before the window, then 12 and 26 Feb
        // and 12 and 26 Mar.
        BillDao.add(db, new Bill(BillDao.nextId(db), "Cleaning", 1, seconds(2027, 0, 1), Bill.REPEAT_TWO_WEEKS));
        // The yearly bill from 10 Feb 2026 recurs on 10 Feb 2027.
        BillDao.add(db, new Bill(BillDao.nextId(db), "Tax", 1, seconds(2026, 1, 10), Bill.REPEAT_ONE_YEAR));
        // The one-time bill is due in 2026, before the window, so it does not appear.
        BillDao.add(db, new Bill(BillDao.nextId(db), "Car", 1, seconds(2026, 1, 20), Bill.REPEAT_ONE_TIME));
        List<String> due = new ArrayList<>();
        // Bounds are passed in milliseconds. Rent due at exactly the upper bound, 09:00 on 31 Mar,
        // is expected, so the end is inclusive.
        for (Bill bill : BillDao.getReminders(db, seconds(2027, 1, 1) * 1000L, seconds(2027, 2, 31) * 1000L)) {
            due.add(bill.name + " " + FormatUtils.formatDate(bill.mReminderTime));
        }
        assertEquals(Arrays.asList("Tax " + date(2027, 1, 10), "Cleaning " + date(2027, 1, 12), "Cleaning " + date(2027, 1, 26),
                "Rent " + date(2027, 1, 28), "Cleaning " + date(2027, 2, 12), "Cleaning " + date(2027, 2, 26), "Rent " + date(2027, 2, 31)), due);
    }

    private static int seconds(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day, leaving only the given date at 09:00, so the same
        // arguments always give the same seconds.
        calendar.clear();
        calendar.set(year, month, day, 9, 0);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    private static String date(int year, int month, int day) {
        // Runs the day through seconds, so the expected text uses the same 09:00 instant as the
        // stored bills.
        return FormatUtils.formatDate(seconds(year, month, day) * 1000L);
    }

    /**
     * What the list shows, group titles and rows.
     */
    private static List<String> shown(BrActivity bills) {
        ExpandableListView lv = (ExpandableListView) bills.findViewById(R.id.br_list);
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            shown.add(((TextView) adapter.getGroupView(g, true, null, lv).findViewById(R.id.group_tv)).getText().toString());
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // isLastChild is true only for the last row of each group, which is what the list
                // would pass when drawing it.
                View row = adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, lv);
                // Each row becomes date, title and amount joined by spaces, the form used by the
                // expected lists.
                shown.add(((TextView) row.findViewById(R.id.date_tv)).getText() + " " + ((TextView) row.findViewById(R.id.title_tv)).getText()
                        + " " + ((TextView) row.findViewById(R.id.amount_tv)).getText());
            }
        }
        return shown;
    }

    private static long idOfFirstRow(BrActivity bills) {
        ExpandableListView lv = (ExpandableListView) bills.findViewById(R.id.br_list);
        // The adapter's children are Bill objects, so the first child of the first group gives the
        // first bill's id.
        return ((Bill) lv.getExpandableListAdapter().getChild(0, 0)).id;
    }

    /**
     * Taps the first bill of the list and opens the edit screen it starts.
     */
    private static BrEditActivity open(BrActivity bills) {
        ExpandableListView lv = (ExpandableListView) bills.findViewById(R.id.br_list);
        // Clicking the first bill's child view starts the edit screen, which is then built from
        // that intent.
        lv.getExpandableListAdapter().getChildView(0, 0, false, null, lv).performClick();
        return Robolectric.buildActivity(BrEditActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
    }
}
