/*
 * A twelve-month bar chart ending at the current month, judged by server time. onRefresh fetches
 * MONTHS CashflowStats from CashflowDao and turns each one into a bar through the getValue and
 * getBarColor hooks. NetIncomeActivity overrides those hooks, and getStatName, to chart net income
 * instead of spending. The bar listener and the info line share selectedStat, and a tap on the
 * info line opens that month's cash flow. The static setUpChart styles the chart for
 * WeekDayActivity as well.
 */
package bravevex.lonicerabook.activity.trends;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.CashflowStat;
import bravevex.lonicerabook.db.work.CashflowDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.BarChartView;

/**
 * Spending of the last twelve months, one bar a month, this month last. Selecting a bar shows its
 * amount; tapping that line opens the month's cash flow. NetIncomeActivity shows net income the
 * same way.
 */
public class MonthActivity extends TitleActivity {

    /**
     * The number of months requested from CashflowDao.
     */
    private static final int MONTHS = 12;

    private TextView infoTV;
    private BarChartView barChart;
    /**
     * Stays null until a bar is chosen, and is reset on every refresh.
     */
    private CashflowStat selectedStat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trends_chart);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getStatName keeps the start and end names paired for subclasses.
        StatManager.onPageStart(this, getStatName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getStatName());
    }

    protected String getStatName() {
        return getString(R.string.stat_trends_month);
    }

    protected double getValue(CashflowStat stat) {
        return stat.spentAmount;
    }

    /**
     * The value is ignored here. NetIncomeActivity colours its bars by sign.
     */
    protected int getBarColor(double value) {
        return getResources().getColor(R.color.green);
    }

    private void initView() {
        setTitle(R.string.trends_by_month);

        infoTV = (TextView) findViewById(R.id.info_tv);
        infoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedStat != null) {
                    // Uses the Calendar month held in the stat, where 0 is January.
                    PageRouter.jumpToCashFlow(MonthActivity.this, selectedStat.year, selectedStat.month);
                }
            }
        });

        barChart = setUpChart(this);
        barChart.setOnBarSelectedListener(new BarChartView.OnBarSelectedListener() {
            @Override
            public void onBarSelected(BarChartView.Bar bar, int posX) {
                // The cast holds because onRefresh stores each CashflowStat as its bar's data.
                selectedStat = (CashflowStat) bar.data;
                infoTV.setText(FormatUtils.formatYearMonth(selectedStat.year, selectedStat.month) + "  "
                        + FormatUtils.formatCurrency(MonthActivity.this, bar.yValue, 2, getBaseCurrencySymbol()));
            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        Calendar calendar = Calendar.getInstance();
        // The server's clock, not the device's, decides which month comes last.
        calendar.setTimeInMillis(getServerTime());
        BarChartView.BarSet barSet = new BarChartView.BarSet();
        for (CashflowStat stat : CashflowDao.getCashflowStats(getWorkDatabase(),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), MONTHS)) {
            double value = getValue(stat);
            // The value is computed once and used both for the bar height and for its colour.
            barSet.add(new BarChartView.Bar(FormatUtils.formatShortMonth(stat.month), value, getBarColor(value),
                    getResources().getColor(R.color.sky_blue), stat));
        }
        barChart.setBarSet(barSet);

        selectedStat = null;
        // Without this reset, the info line would keep describing a bar that no longer exists.
        infoTV.setText(R.string.trends_tap_bar);
    }

    /**
     * Sets up the screen's bar chart (R.id.bar_chart) as BudgetEditorDialog sets up its spending
     * chart.
     */
    public static BarChartView setUpChart(final TitleActivity activity) {
        // The activity's layout must already contain R.id.bar_chart. Both callers set their
        // content view before calling this.
        BarChartView barChart = (BarChartView) activity.findViewById(R.id.bar_chart);
        barChart.setYValueDescriptor(new BarChartView.ValueDescriptor() {
            @Override
            public String describe(double value) {
                // Axis labels have no decimals. The info lines show two.
                return FormatUtils.formatCurrency(activity, value, 0, activity.getBaseCurrencySymbol());
            }
        });
        barChart.setYLineThickness(DensityUtil.dip2px(activity, 1));
        barChart.setYLineColor(activity.getResources().getColor(R.color.bar_chart_y_lines));
        barChart.setAxisColor(activity.getResources().getColor(R.color.bar_chart_axis));
        // Five horizontal grid lines are drawn.
        barChart.setYLineCount(5);
        barChart.setBarPaddingRight(DensityUtil.dip2px(activity, 16));
        // Left padding is 60 dp against 16 dp on the right, converted to pixels for the device's
        // density.
        barChart.setBarPaddingLeft(DensityUtil.dip2px(activity, 60));
        barChart.setLabelFontSize(12);
        barChart.setXLabelPosGap(DensityUtil.dip2px(activity, 6));
        barChart.setXLabelNegGap(DensityUtil.dip2px(activity, 4));
        barChart.setLabelFontColor(activity.getResources().getColor(R.color.gray));
        barChart.setBarSelected(true);
        return barChart;
    }
}
