/*
 * Shows one month's cash flow as a month label, a net amount, earned and spent totals, and two
 * bars that compare earned with spent. The stat comes in through setCashflowStat, and onCreateView
 * inflates the layout, binds and styles the views in initView, then draws the current stat with
 * onRefresh. onRefresh writes to the view fields that initView assigns, so it can only do work
 * after the view exists. Tapping the root opens the cash flow page for the stat's year and month.
 */
package bravevex.lonicerabook.activity.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.CashflowStat;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.ProgressChartView;

/**
 * 月度收支概览
 */
public class CashflowFragment extends Fragment {

    private View v;

    /**
     * Returns null while the fragment is detached or its activity is finishing, so the currency
     * calls below may get a null symbol. The host activity must be a BaseActivity or the cast
     * throws.
     */
    public String getBaseCurrencySymbol() {
        return getActivity() != null && !getActivity().isFinishing() ? ((BaseActivity) getActivity()).getBaseCurrencySymbol() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false because the fragment manager adds it to the
        // container.
        v = LayoutInflater.from(getActivity()).inflate(R.layout.home_overview_cashflow_fragment, container, false);
        initData();
        // initView must come before onRefresh, which writes to the views assigned there.
        initView(v);
        onRefresh();
        return v;
    }

    /**
     * Stays null until setCashflowStat is called, and while it is null both onRefresh and the root
     * click do nothing.
     */
    private CashflowStat cashflowStat;

    public void setCashflowStat(CashflowStat cashflowStat) {
        this.cashflowStat = cashflowStat;
    }

    private void initData() {

    }

    public void onRefresh() {
        if (cashflowStat == null) {
            return;
        }

        monthTV.setText(FormatUtils.formatMonth(cashflowStat.month));
        amountTV.setText(FormatUtils.formatCurrency(getActivity(), cashflowStat.numAmount, 0, getBaseCurrencySymbol()));
        // A net of exactly zero counts as non-negative and is shown green, and any loss is shown
        // black.
        if (cashflowStat.numAmount >= 0) {
            amountTV.setTextColor(getResources().getColor(R.color.green));
        } else {
            amountTV.setTextColor(getResources().getColor(R.color.black));
        }
        earnedTV.setText(FormatUtils.formatCurrency(getActivity(), cashflowStat.earnedAmount, 0, getBaseCurrencySymbol()));
        spentTV.setText(FormatUtils.formatCurrency(getActivity(), cashflowStat.spentAmount, 0, getBaseCurrencySymbol()));

        // Both bars are scaled against the larger absolute total. For example, earned 3000 and
        // spent -1200 give a base of 3000, so the earned bar is 1.0 and the spent bar is 0.4. When
        // both totals are 0 the base is 0, the divisions are skipped and both bars stay empty.
        double baseAmount = Math.max(Math.abs(cashflowStat.earnedAmount), Math.abs(cashflowStat.spentAmount));
        double earnedProgress = 0f;
        if (baseAmount > 0) {
            earnedProgress = Math.min(1, Math.abs(cashflowStat.earnedAmount) / baseAmount);
        }
        double spentProgress = 0f;
        if (baseAmount > 0) {
            spentProgress = Math.min(1, Math.abs(cashflowStat.spentAmount) / baseAmount);
        }

        earnedChart.setActualProgress((float) earnedProgress);
        spentChart.setActualProgress((float) spentProgress);
    }

    private TextView monthTV;
    private TextView amountTV;
    private TextView earnedTV;
    private TextView spentTV;
    private ProgressChartView earnedChart;
    private ProgressChartView spentChart;

    private void initView(View v) {
        v.findViewById(R.id.cf_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cashflowStat == null) {
                    return;
                }
                PageRouter.jumpToCashFlow(getActivity(), cashflowStat.year, cashflowStat.month);
            }
        });
        monthTV = (TextView) v.findViewById(R.id.cashflow_month_tv);
        amountTV = (TextView) v.findViewById(R.id.cashflow_amount_tv);
        earnedTV = (TextView) v.findViewById(R.id.cashflow_earned_tv);
        spentTV = (TextView) v.findViewById(R.id.cashflow_spent_tv);

        earnedChart = (ProgressChartView) v.findViewById(R.id.earned_chart);
        // The bar height is given as 20 dp and turned into pixels for the current screen density.
        earnedChart.setBarHeight(DensityUtil.dip2px(getActivity(), 20));
        earnedChart.setBarBackgroundColor(getResources().getColor(R.color.progress_chart_bg));
        earnedChart.setActualProgressColor(getResources().getColor(R.color.green));
        // Mark lines and text labels are switched off on both charts, so only the plain filled bar
        // is drawn.
        earnedChart.setDrawMarkLine(false);
        earnedChart.setDrawMarkLineComment(false);
        earnedChart.setDrawProgressComment(false);

        spentChart = (ProgressChartView) v.findViewById(R.id.spent_chart);
        spentChart.setBarHeight(DensityUtil.dip2px(getActivity(), 20));
        spentChart.setBarBackgroundColor(getResources().getColor(R.color.progress_chart_bg));
        spentChart.setActualProgressColor(getResources().getColor(R.color.red));
        spentChart.setDrawMarkLine(false);
        spentChart.setDrawMarkLineComment(false);
        spentChart.setDrawProgressComment(false);
    }
}
