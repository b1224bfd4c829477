package bravevex.lonicerabook.activity.trends;

import android.os.Bundle;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.CashflowStat;

/**
 * Net income (income less expense) of the last twelve months, green bars for a gain and red below
 * zero for a loss.
 */
public class NetIncomeActivity extends MonthActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.trends_net_income);
    }

    @Override
    protected String getStatName() {
        return getString(R.string.stat_trends_net_income);
    }

    @Override
    protected double getValue(CashflowStat stat) {
        return stat.numAmount;
    }

    @Override
    protected int getBarColor(double value) {
        return getResources().getColor(value >= 0 ? R.color.green : R.color.red);
    }
}
