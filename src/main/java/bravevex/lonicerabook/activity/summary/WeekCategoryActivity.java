/*
 * Loads a period's category stats, keeps the non-total expense rows in data, and draws the pie,
 * the legend and the list from that one list, so index i gives the same color, block and row. The
 * protected hooks getStatName, initData, loadStats and newTransactionView let a subclass change
 * the page name, period and data source. onRefresh rebuilds everything, and row clicks open the
 * transaction list filtered to that category.
 */
package bravevex.lonicerabook.activity.summary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.CategoryStat;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.CashflowDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.ColorDescView;
import bravevex.lonicerabook.widget.PieChartView;

/**
 * A week's spending by top category ("weekStart", "weekEnd" extras, ms): a pie, its legend and a
 * list, the largest first. Tapping a row lists the category's transactions of the period.
 * trends.CategoryActivity shows a month the same way.
 */
public class WeekCategoryActivity extends TitleActivity {

    /**
     * Colors are assigned by index and cycle, so the eleventh category reuses the first color.
     */
    private static final int[] COLORS = {0xFF1E88E5, 0xFFE53935, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA,
            0xFF00ACC1, 0xFFFDD835, 0xFF6D4C41, 0xFFD81B60, 0xFF757575};

    /**
     * Stays -1 when an extra is missing; unlike SummaryActivity, nothing falls back to the current
     * week.
     */
    private long weekStart;
    private long weekEnd;

    private PieChartView pieChart;
    private ColorDescView colorDescView;
    private ListView categoryLV;
    private BaseAdapter adapter;
    /**
     * Shared by the adapter, the pie listener and the row click handler; it is cleared and
     * refilled in place, so the adapter always sees the same list.
     */
    private final List<CategoryStat> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trends_category);

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getStatName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getStatName());
    }

    /**
     * Overridable, so a subclass can report under a different page name.
     */
    protected String getStatName() {
        return getString(R.string.stat_week_category);
    }

    protected void initData() {
        weekStart = getIntent().getLongExtra("weekStart", -1);
        weekEnd = getIntent().getLongExtra("weekEnd", -1);
    }

    /**
     * The period's stats, of every type.
     */
    protected List<CategoryStat> loadStats() {
        // Returns income, transfer and total rows as well; onRefresh keeps only non-total
        // expenses.
        return CashflowDao.getCategoryStats(getWorkDatabase(), weekStart, weekEnd);
    }

    /**
     * A view of the period's transactions, without the category.
     */
    protected TransactionView newTransactionView() {
        // Only the period is set here; the click handler adds the title, type, amount view and
        // category.
        TransactionView transactionView = new TransactionView();
        transactionView.startTime = weekStart;
        transactionView.endTime = weekEnd;
        return transactionView;
    }

    private void initView() {
        setTitle(R.string.trends_by_category);

        pieChart = (PieChartView) findViewById(R.id.pie_chart);
        // An inner circle at half the radius, filled white, turns the pie into a ring.
        pieChart.setInnerCircleRadiusRatio(0.5f);
        pieChart.setInnerCircleColor(getResources().getColor(R.color.white));
        pieChart.setDrawingBigOrder(true);
        pieChart.setBaseAngle(90);
        pieChart.setOnColorBlockChangeListener(new PieChartView.OnColorBlockChangeListener() {
            @Override
            public void onColorBlockSelected(PieChartView.ColorBlock block) {
                // block.data is the CategoryStat added in onRefresh, so indexOf finds its row and
                // the list scrolls to it.
                categoryLV.setSelection(data.indexOf(block.data));
            }
        });

        colorDescView = (ColorDescView) findViewById(R.id.color_desc);
        colorDescView.setDescColor(getResources().getColor(R.color.black));
        colorDescView.setDescSize(13);
        colorDescView.setColorWidth(DensityUtil.dip2px(this, 12));
        colorDescView.setColorHeight(DensityUtil.dip2px(this, 12));
        colorDescView.setDescGap(DensityUtil.dip2px(this, 8));
        colorDescView.setColorDescGap(DensityUtil.dip2px(this, 6));

        categoryLV = (ListView) findViewById(R.id.category_list);
        // Shown instead of the list when the period has no expense rows.
        categoryLV.setEmptyView(findViewById(R.id.category_empty));
        categoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions match indexes in data, because the adapter serves the same list in the
                // same order.
                CategoryStat stat = data.get(position);
                TransactionView transactionView = newTransactionView();
                transactionView.title = getName(stat);
                transactionView.type = TransactionType.EXPENSE;
                transactionView.amountView = TransactionView.AmountView.BASE;
                // A categoryId of zero or less marks the uncategorized row, matching getName; its
                // transactions are listed with the uncategorized filter instead.
                if (stat.categoryId > 0) {
                    transactionView.addCategoryId(stat.categoryId);
                    // Subcategories are included so that the listed transactions can add up to the
                    // top category's amount.
                    transactionView.isContainSubCategories = true;
                } else {
                    transactionView.isUncategorized = true;
                }
                PageRouter.jumpToTransactions(WeekCategoryActivity.this, transactionView);
            }
        });
        adapter = new CategoryAdapter();
        categoryLV.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Expenses are stored negative, so the natural order puts the largest spending first.
        data.clear();
        // Holds the positive total spending. For example, rows of -30 and -10 give total 40, and
        // the legend shows 75% and 25%.
        double total = 0;
        for (CategoryStat stat : loadStats()) {
            if (!stat.isTotal && stat.type == TransactionType.EXPENSE) {
                data.add(stat);
                total -= stat.amount;
            }
        }
        Collections.sort(data);

        pieChart.removeAllColorBlocks();
        colorDescView.removeAllColorDescs();
        for (int i = 0; i < data.size(); i++) {
            CategoryStat stat = data.get(i);
            int color = COLORS[i % COLORS.length];
            // The block size is negated, so each slice gets a positive share.
            pieChart.addColorBlock(new PieChartView.ColorBlock(color, -stat.amount, stat));
            // The total == 0 guard covers the case where every expense amount is zero, avoiding a
            // division by zero.
            colorDescView.addColorDesc(color, getName(stat) + "  "
                    + FormatUtils.formatPercent(total == 0 ? 0 : -stat.amount / total, 0, false));
        }
        // Adding blocks does not redraw the chart.
        pieChart.invalidate();
        // The list is redrawn only after data has been fully rebuilt and sorted.
        adapter.notifyDataSetChanged();
    }

    private String getName(CategoryStat stat) {
        // Rows without a category share one fixed label.
        return stat.categoryId > 0 ? stat.categoryName : getString(R.string.app_no_category);
    }

    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CategoryStat getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id; stable ids are not needed here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // The increase field is hidden once, when the row is inflated; recycled rows keep
                // it hidden.
                v = LayoutInflater.from(WeekCategoryActivity.this).inflate(R.layout.cf_list_item, null);
                v.findViewById(R.id.increase_tv).setVisibility(View.GONE);
            }
            // The amount is passed as stored (negative), unlike the pie and legend, which negate
            // it.
            CategoryStat stat = data.get(position);
            ((TextView) v.findViewById(R.id.title_tv)).setText(getName(stat));
            ((TextView) v.findViewById(R.id.amount_tv)).setText(
                    FormatUtils.formatCurrency(WeekCategoryActivity.this, stat.amount, 2, getBaseCurrencySymbol()));
            return v;
        }
    }
}
