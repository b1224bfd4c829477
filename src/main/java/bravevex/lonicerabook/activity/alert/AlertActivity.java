/*
 * Builds one list of alerts for the current period and shows it in a ListView, where each alert
 * type is drawn and routed differently. onRefresh reads the server time and derives the year, the
 * month and a seven-day window. It then refills the shared alerts list with over-budget entries,
 * high-spending entries and bill reminders, in that order, and notifies the adapter. AlertAdapter
 * reads the same list and picks the icon, title and detail text by each entry's runtime type. It
 * also attaches a click listener that opens the matching transactions or bill reminder screen,
 * using the year and month the last refresh wrote.
 */
package bravevex.lonicerabook.activity.alert;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Bill;
import bravevex.lonicerabook.bean.Budget;
import bravevex.lonicerabook.bean.HighSpending;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.AlertDao;
import bravevex.lonicerabook.db.work.BillDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DateTimeUtils;
import bravevex.lonicerabook.utils.FormatUtils;

public class AlertActivity extends TitleActivity {
    private ListView lv;
    private TextView emptyTV;
    /**
     * Created in initView, which must run before any refresh, because onRefresh calls
     * notifyDataSetChanged on it.
     */
    private BaseAdapter adapter;

    /**
     * Calendar fields from the last refresh; month is zero-based as Calendar.MONTH returns it, so
     * March is 2. The click handlers read these when tapped, not when the row is bound.
     */
    private int year;
    private int month;
    /**
     * Holds Budget, HighSpending and Bill objects side by side; getView tells them apart with
     * instanceof and throws for any other type.
     */
    private List<Object> alerts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getString(R.string.stat_alert));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_alert));
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The window starts at the server time itself, not at midnight, and ends exactly seven
        // days later. calendar.add rolls over month and year ends, so a time on the 28th of a
        // 31-day month gives an end on the 4th of the next month at the same clock time.
        long serverTime = getServerTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTime);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        long startTime = serverTime;
        calendar.add(Calendar.DATE, 7);
        long endTime = calendar.getTimeInMillis();

        // Cleared before refilling so repeated refreshes do not duplicate entries; the order of
        // the three additions below fixes the on-screen order: budgets, then high spending, then
        // bills.
        alerts.clear();

        List<Budget> overBudgets = AlertDao.getOverBudgets(getWorkDatabase());
        if (overBudgets != null && !overBudgets.isEmpty()) {
            alerts.addAll(overBudgets);
        }

        // Uses the year and month computed above, so high spending is looked up for the calendar
        // month of the server time.
        List<HighSpending> highSpendings = AlertDao.getHighSpendings(getWorkDatabase(),
                year, month);
        if (highSpendings != null && !highSpendings.isEmpty()) {
            alerts.addAll(highSpendings);
        }

        // Bill reminders due within the next week
        List<Bill> bills = BillDao.getReminders(getWorkDatabase(), startTime, endTime);
        if (bills != null && !bills.isEmpty()) {
            alerts.addAll(bills);
        }

        // A null or empty result from a DAO adds nothing; when all three add nothing, the empty
        // view set in initView is shown instead of rows.
        adapter.notifyDataSetChanged();
    }

    private void initView() {
        setTitle(R.string.app_alerts);

        lv = (ListView) findViewById(R.id.alert_lv);
        emptyTV = (TextView) findViewById(R.id.empty_tv);
        emptyTV.setText(R.string.alert_no_alerts);
        lv.setEmptyView(emptyTV);
        adapter = new AlertAdapter();
        lv.setAdapter(adapter);
    }

    private class AlertAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alerts.size();
        }

        @Override
        public Object getItem(int position) {
            return alerts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            // Recycled rows are rebound in full below, including the click listener, which
            // replaces the one left over from the row's previous alert.
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.alert_list_item, null);
            }
            ImageView imageIV = (ImageView) v.findViewById(R.id.image_iv);
            TextView titleTV = (TextView) v.findViewById(R.id.title_tv);
            TextView contentTV = (TextView) v.findViewById(R.id.content_tv);

            Object object = alerts.get(position);
            if (object instanceof Budget) {
                final Budget budget = (Budget) object;
                imageIV.setImageResource(R.drawable.mint_alert_sm_over_budget);
                titleTV.setText(R.string.alert_over_budget);
                // The last figure is how far spending exceeds the budget: with nUsedAmount 1200
                // and amount 1000 it shows 200. The budget figures pass 0 to formatCurrency, where
                // the other alerts pass 2.
                contentTV.setText(getString(R.string.alert_over_budget_detail,
                        FormatUtils.formatCurrency(getApplicationContext(), budget.nUsedAmount, 0, getBaseCurrencySymbol()),
                        budget.nCategoryName,
                        FormatUtils.formatCurrency(getApplicationContext(), budget.nUsedAmount - budget.amount, 0, getBaseCurrencySymbol())));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Filters on the refreshed month and on the budget's category with its
                        // subcategories, keeping only expense transactions and leaving hidden ones
                        // out.
                        TransactionView qv = new TransactionView();
                        qv.year = year;
                        qv.month = month;
                        qv.addCategoryId(budget.categoryId);
                        qv.isContainSubCategories = true;
                        qv.isContainHidden = false;
                        qv.type = TransactionType.EXPENSE;
                        qv.amountView = TransactionView.AmountView.BASE;
                        qv.title = budget.nCategoryName;

                        PageRouter.jumpToTransactions(AlertActivity.this, qv);
                    }
                });
            } else if (object instanceof Bill) {
                final Bill bill = (Bill) object;
                imageIV.setImageResource(R.drawable.mint_alert_sm_bill);
                titleTV.setText(R.string.alert_bill_reminder);
                contentTV.setText(getString(R.string.alert_bill_reminder_detail,
                        bill.name,
                        FormatUtils.formatCurrency(getApplicationContext(), bill.amount, 2, getBaseCurrencySymbol()),
                        FormatUtils.formatMonthDay(bill.mReminderTime)));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToBr(AlertActivity.this);
                    }
                });
            } else if (object instanceof HighSpending) {
                final HighSpending highSpending = (HighSpending) object;
                imageIV.setImageResource(R.drawable.mint_alert_sm_high_spending);
                titleTV.setText(R.string.alert_high_spending);
                contentTV.setText(getString(R.string.alert_high_spending_detail,
                        FormatUtils.formatCurrency(getApplicationContext(), Math.abs(highSpending.mSpentAmount), 2, getBaseCurrencySymbol()),
                        highSpending.mCategoryName,
                        FormatUtils.formatCurrency(getApplicationContext(), Math.abs(highSpending.mUsualAmount), 2, getBaseCurrencySymbol())));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Show the previous and the current month together
                        Calendar calendar = Calendar.getInstance();
                        // Day 1 is set first so the calendar sits inside the target month before
                        // toMonthEnd. After that it moves back one month and then to that month's
                        // start. If month is January, add rolls back to December of the previous
                        // year. Clamping a 31st to a shorter month does no harm because
                        // toMonthStart follows.
                        calendar.set(year, month, 1);
                        DateTimeUtils.toMonthEnd(calendar);
                        long endTime = calendar.getTimeInMillis();
                        calendar.add(Calendar.MONTH, -1);
                        DateTimeUtils.toMonthStart(calendar);
                        long startTime = calendar.getTimeInMillis();

                        TransactionView qv = new TransactionView();
                        qv.title = highSpending.mCategoryName;
                        qv.startTime = startTime;
                        qv.endTime = endTime;
                        qv.addCategoryId(highSpending.categoryId);
                        qv.isContainSubCategories = true;
                        // Unlike the budget alert, this view includes hidden transactions.
                        qv.isContainHidden = true;
                        qv.type = TransactionType.EXPENSE;
                        qv.amountView = TransactionView.AmountView.BASE;

                        PageRouter.jumpToTransactions(AlertActivity.this, qv);
                    }
                });
            } else {
                // Only the three types added in onRefresh are expected here; anything else fails
                // at once rather than showing a blank row.
                throw new InternalError("unknown alert:" + object.toString());
            }

            return v;
        }
    }
}
