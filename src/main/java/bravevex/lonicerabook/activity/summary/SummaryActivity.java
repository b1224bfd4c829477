/*
 * Shows one week's net income, the earned and spent totals, and two bars comparing them. initData
 * picks the week from the intent extras or falls back to the current week. initView sets up the
 * menu, links and charts, and refreshView queries the category stats and fills everything. The
 * "last week" menu steps back from weekStart. The "this week" menu is added and removed by
 * refreshView and jumps back to the current week. nextWeekTime is the reference time: the week
 * before the one containing it is the current week.
 */
package bravevex.lonicerabook.activity.summary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.NavigationActivity;
import bravevex.lonicerabook.bean.CategoryStat;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.db.work.CashflowDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DateTimeUtils;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.ListPopupWindow;
import bravevex.lonicerabook.widget.ProgressChartView;

/**
 * Weekly summary, Monday to Sunday: what was earned and spent, transfers left out, with the
 * week's spending by category and by day. The week comes from the "weekStart" and "weekEnd"
 * extras (ms; the weekly notification sends last week); without them it is this week.
 */
public class SummaryActivity extends NavigationActivity {

    /**
     * Millisecond bounds of the shown week; both are passed to the DAO query and to the category
     * and day pages.
     */
    private long weekStart;
    private long weekEnd;
    /**
     * A time in the week after this one, read from server time when the screen is opened.
     */
    private long nextWeekTime;

    private TextView monthTV;
    private TextView amountTV;
    private TextView earnedTV;
    private TextView spentTV;
    private ProgressChartView earnedChart;
    private ProgressChartView spentChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);

        initData();
        initView();
    }

    /**
     * The notification may reuse this screen (SINGLE_TOP); onResume then refreshes it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent() would still return the old intent, and initData would
        // read the old week extras.
        setIntent(intent);
        // Only the data is reset here, because the views already exist from onCreate.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getString(R.string.stat_summary));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_summary));
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getServerTime());
        // toWeekBefore gives the week before the one containing its argument. Adding seven days
        // therefore makes it yield the current week; for example, server time on a Wednesday
        // resolves to that week's Monday to Sunday.
        calendar.add(Calendar.DATE, 7);
        nextWeekTime = calendar.getTimeInMillis();

        weekStart = getIntent().getLongExtra("weekStart", -1);
        weekEnd = getIntent().getLongExtra("weekEnd", -1);
        // Both extras must be present and positive; if either is missing (-1) or not positive, the
        // current week is shown.
        if (weekStart <= 0 || weekEnd <= 0) {
            toWeekBefore(nextWeekTime);
        }
    }

    private void toWeekBefore(long time) {
        // Both bounds come from the same time, so they always describe the same week.
        weekStart = DateTimeUtils.getLastChinaWeekStart(time);
        weekEnd = DateTimeUtils.getLastChinaWeekEnd(time);
    }

    private void initView() {
        setNavSelection(7);

        addMenu(0, new ListPopupWindow.Menu(getString(R.string.summary_last_week), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // weekStart lies inside the shown week, so each tap moves back exactly one week,
                // and repeated taps keep going back.
                toWeekBefore(weekStart);
                refreshView();
            }
        }));

        findViewById(R.id.category_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToWeekCategory(SummaryActivity.this, weekStart, weekEnd);
            }
        });
        findViewById(R.id.day_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToWeekDaySpending(SummaryActivity.this, weekStart, weekEnd);
            }
        });

        monthTV = (TextView) findViewById(R.id.cashflow_month_tv);
        amountTV = (TextView) findViewById(R.id.cashflow_amount_tv);
        earnedTV = (TextView) findViewById(R.id.cashflow_earned_tv);
        spentTV = (TextView) findViewById(R.id.cashflow_spent_tv);

        // Set up as in CashflowFragment.
        earnedChart = (ProgressChartView) findViewById(R.id.earned_chart);
        earnedChart.setBarHeight(DensityUtil.dip2px(this, 20));
        earnedChart.setBarBackgroundColor(getResources().getColor(R.color.progress_chart_bg));
        earnedChart.setActualProgressColor(getResources().getColor(R.color.green));
        // Only the bar and its fill are drawn; there is no mark line and no text.
        earnedChart.setDrawMarkLine(false);
        earnedChart.setDrawMarkLineComment(false);
        earnedChart.setDrawProgressComment(false);

        spentChart = (ProgressChartView) findViewById(R.id.spent_chart);
        spentChart.setBarHeight(DensityUtil.dip2px(this, 20));
        spentChart.setBarBackgroundColor(getResources().getColor(R.color.progress_chart_bg));
        spentChart.setActualProgressColor(getResources().getColor(R.color.red));
        spentChart.setDrawMarkLine(false);
        spentChart.setDrawMarkLineComment(false);
        spentChart.setDrawProgressComment(false);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        refreshView();
    }

    private void refreshView() {
        setTitle(FormatUtils.formatDate(weekStart) + " ~ " + FormatUtils.formatMonthDay(weekEnd));

        // "This week" is offered only while another week is shown.
        String thisWeekName = getString(R.string.summary_this_week);
        // If the shown week starts where the current week starts, the "this week" entry is
        // removed. Otherwise it is added at position 1, and the containsMenu check stops repeated
        // refreshes from adding it twice.
        if (weekStart == DateTimeUtils.getLastChinaWeekStart(nextWeekTime)) {
            removeMenu(thisWeekName);
        } else if (!containsMenu(thisWeekName)) {
            addMenu(1, new ListPopupWindow.Menu(thisWeekName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toWeekBefore(nextWeekTime);
                    refreshView();
                }
            }));
        }

        // Expenses are stored negative. Transfers only move money, so they are left out.
        double earned = 0;
        // Negating the stored negative expenses keeps spent positive. For example, income 100 and
        // expenses of -30 and -20 give earned 100, spent 50, net 50.
        double spent = 0;
        boolean hasTransfer = false;
        for (CategoryStat stat : CashflowDao.getCategoryStats(getWorkDatabase(), weekStart, weekEnd)) {
            if (stat.type == TransactionType.INCOME) {
                earned += stat.amount;
            } else if (stat.type == TransactionType.EXPENSE) {
                spent -= stat.amount;
            } else {
                // Any stat that is neither income nor expense only changes the title; its amount
                // is not counted.
                hasTransfer = true;
            }
        }

        String title = getString(R.string.trends_net_income);
        if (hasTransfer) {
            title = title + " (" + getString(R.string.trans_stat_no_transfer) + ")";
        }
        monthTV.setText(title);
        amountTV.setText(FormatUtils.formatCurrency(this, earned - spent, 2, getBaseCurrencySymbol()));
        // A net of exactly zero is shown green; only a negative net turns black.
        amountTV.setTextColor(getResources().getColor(earned - spent >= 0 ? R.color.green : R.color.black));
        earnedTV.setText(getString(R.string.summary_earned, FormatUtils.formatCurrency(this, earned, 2, getBaseCurrencySymbol())));
        spentTV.setText(getString(R.string.summary_spent, FormatUtils.formatCurrency(this, spent, 2, getBaseCurrencySymbol())));

        // The larger amount fills its bar and the other is scaled to it.
        double base = Math.max(Math.abs(earned), Math.abs(spent));
        // With earned 100 and spent 50, base is 100, so the bars are 1.0 and 0.5. When both are
        // zero, base is 0 and both bars are 0, which avoids dividing by zero.
        earnedChart.setActualProgress(base > 0 ? (float) (Math.abs(earned) / base) : 0f);
        spentChart.setActualProgress(base > 0 ? (float) (Math.abs(spent) / base) : 0f);
    }
}
