package bravevex.lonicerabook.activity.trends;

import android.view.View;

import java.util.Calendar;
import java.util.List;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.summary.WeekCategoryActivity;
import bravevex.lonicerabook.bean.CategoryStat;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.CashflowDao;
import bravevex.lonicerabook.utils.FormatUtils;

/**
 * A month's spending by top category, shown as the weekly one is; it starts at this month, and the
 * menu steps back a month or returns to this one. Months follow Calendar (0 is January).
 */
public class CategoryActivity extends WeekCategoryActivity {

    private int year;
    private int month;
    private int thisYear;
    private int thisMonth;

    @Override
    protected String getStatName() {
        return getString(R.string.stat_trends_category);
    }

    @Override
    protected void initData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getServerTime());
        year = thisYear = calendar.get(Calendar.YEAR);
        month = thisMonth = calendar.get(Calendar.MONTH);

        addMenu(0, getString(R.string.app_last_month), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From day 1, so the step never skips a short month.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, 1);
                calendar.add(Calendar.MONTH, -1);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                onRefresh();
            }
        });
    }

    @Override
    protected List<CategoryStat> loadStats() {
        return CashflowDao.getRelativeRatioCategoryStats(getWorkDatabase(), year, month, false);
    }

    @Override
    protected TransactionView newTransactionView() {
        TransactionView transactionView = new TransactionView();
        transactionView.year = year;
        transactionView.month = month;
        return transactionView;
    }

    @Override
    public void onRefresh() {
        setTitle(FormatUtils.formatYearMonth(year, month));

        // "This month" is offered only while another month is shown.
        String thisMonthName = getString(R.string.app_this_month);
        if (year == thisYear && month == thisMonth) {
            removeMenu(thisMonthName);
        } else if (!containsMenu(thisMonthName)) {
            addMenu(1, thisMonthName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    year = thisYear;
                    month = thisMonth;
                    onRefresh();
                }
            });
        }
        super.onRefresh();
    }
}
