/*
 * Shows one bar per day of a week, from the "weekStart" and "weekEnd" extras read in onCreate.
 * onRefresh walks the days with a Calendar, sums each day's expense categories from CashflowDao,
 * and hands the bars to the chart that MonthActivity.setUpChart configured. Each bar carries a
 * TransactionView for its day. The bar listener keeps the chosen bar in selectedBar, and the info
 * line reads it to open that day's transactions. Every refresh clears the selection.
 */
package bravevex.lonicerabook.activity.summary;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.activity.trends.MonthActivity;
import bravevex.lonicerabook.bean.CategoryStat;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.CashflowDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DateTimeUtils;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.BarChartView;

/**
 * A week's spending day by day ("weekStart", "weekEnd" extras, ms), one bar a day. Selecting a bar
 * shows its amount; tapping that line lists the day's expenses.
 */
public class WeekDayActivity extends TitleActivity {

    /**
     * Millisecond bounds of the week; they are -1 when the extra is absent.
     */
    private long weekStart;
    private long weekEnd;

    private TextView infoTV;
    private BarChartView barChart;
    private BarChartView.Bar selectedBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trends_chart);

        weekStart = getIntent().getLongExtra("weekStart", -1);
        weekEnd = getIntent().getLongExtra("weekEnd", -1);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing is started here and closed in onPause with the same name.
        StatManager.onPageStart(this, getString(R.string.stat_week_day));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_week_day));
    }

    private void initView() {
        setTitle(R.string.trends_by_day);

        infoTV = (TextView) findViewById(R.id.info_tv);
        infoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No bar is selected before the first tap or after a refresh, so the tap does
                // nothing then.
                if (selectedBar != null) {
                    // The bar's data is the TransactionView that onRefresh built for that day.
                    PageRouter.jumpToTransactions(WeekDayActivity.this, (TransactionView) selectedBar.data);
                }
            }
        });

        // setUpChart looks up R.id.bar_chart, so setContentView must have run first, as it has in
        // onCreate.
        barChart = MonthActivity.setUpChart(this);
        barChart.setOnBarSelectedListener(new BarChartView.OnBarSelectedListener() {
            @Override
            public void onBarSelected(BarChartView.Bar bar, int posX) {
                selectedBar = bar;
                // The title is the formatted day start. The amount uses two decimals, while the
                // chart axis uses none.
                infoTV.setText(((TransactionView) bar.data).title + "  "
                        + FormatUtils.formatCurrency(WeekDayActivity.this, bar.yValue, 2, getBaseCurrencySymbol()));
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Each bar holds the view of its day's expenses; expenses are stored negative.
        BarChartView.BarSet barSet = new BarChartView.BarSet();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(weekStart);
        // Each pass leaves the calendar at a day's end before adding a day, so this test compares
        // the next day's end with weekEnd. Example: Monday 00:00 to Sunday's end gives seven
        // passes.
        while (calendar.getTimeInMillis() <= weekEnd) {
            TransactionView transactionView = new TransactionView();
            // Snapping to the day start first makes the bounds cover the whole day, even when
            // weekStart falls mid-day.
            DateTimeUtils.toDayStart(calendar);
            transactionView.startTime = calendar.getTimeInMillis();
            DateTimeUtils.toDayEnd(calendar);
            transactionView.endTime = calendar.getTimeInMillis();
            transactionView.type = TransactionType.EXPENSE;
            transactionView.amountView = TransactionView.AmountView.BASE;
            transactionView.title = FormatUtils.formatDate(transactionView.startTime);

            double spent = 0;
            for (CategoryStat stat : CashflowDao.getCategoryStats(getWorkDatabase(),
                    transactionView.startTime, transactionView.endTime)) {
                if (stat.type == TransactionType.EXPENSE) {
                    // Subtracting negative amounts gives a positive total: -30 and -12.5 make
                    // 42.5.
                    spent -= stat.amount;
                }
            }
            // "EEE" gives the locale's short weekday name as the bar label.
            barSet.add(new BarChartView.Bar(DateFormat.format("EEE", transactionView.startTime).toString(), spent,
                    getResources().getColor(R.color.green), getResources().getColor(R.color.sky_blue), transactionView));
            calendar.add(Calendar.DATE, 1);
        }
        barChart.setBarSet(barSet);

        // The old bars are gone after setBarSet, so the previous selection must not survive.
        selectedBar = null;
        infoTV.setText(R.string.trends_tap_bar);
    }
}
