/*
 * Lists the current budgets from BudgetDao.getFastApproachingBudgets in a ListView, refilled by
 * onRefresh, which also records the year and month that a row's long press filters transactions
 * by. The empty view opens a category picker whose choice opens the budget editor, and a row click
 * opens the same editor for that row's category. Before the editor opens, this class works out the
 * category's floor and ceiling from its children's and parent's budgets and passes them, with the
 * month statistics, as Bundle arguments.
 */
package bravevex.lonicerabook.activity.budget;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseFragment;
import bravevex.lonicerabook.bean.Budget;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.BudgetDao;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.utils.DateTimeUtils;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.ProgressChartView;

/**
 * This month's budgets. A row opens the budget editor, a long press the month's expenses of its
 * category.
 */
public class BudgetFragment extends BaseFragment {
    /**
     * Months of spending shown in the editor's chart, the current one last.
     */
    private static final int MONTH_STATS_COUNT = 6;
    /**
     * The adapter reads this same list, so onRefresh clears and refills it in place.
     */
    private List<Budget> data = new ArrayList<Budget>();
    private BaseAdapter adapter;
    /**
     * Kept so that opening the picker again dismisses the previous one.
     */
    private BudgetCategoryDialog categoryDialog;
    /**
     * Set in onRefresh from server time; month holds Calendar's zero-based month (0 is January).
     */
    private int year, month;

    @Override
    public int getLayoutId() {
        return R.layout.budget_fragment;
    }

    /**
     * Nothing is loaded up front; the list is filled in onRefresh.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        ListView lv = (ListView) findViewById(R.id.budget_lv);
        View emptyTV = findViewById(R.id.empty_tv);
        // A click on the empty view opens the category picker, so an empty list still offers a way
        // to add a budget.
        emptyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBudgetCategoryDialog();
            }
        });
        // The ListView shows emptyTV by itself whenever the adapter has no rows.
        lv.setEmptyView(emptyTV);
        adapter = new BudgetAdapter();
        lv.setAdapter(adapter);
    }

    /**
     * BudgetActivity calls this on every resume, and again after the editor saves.
     */
    @Override
    public void onRefresh() {
        // adapter is null until initView runs, and a missing or finishing activity is not updated;
        // any of these skips the refresh.
        if (adapter == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Year and month come from getServerTime, the same clock the rows' expected-progress mark
        // uses.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getServerTime());
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);

        data.clear();
        // The second argument passes the user's secondary-category setting through to the query.
        data.addAll(BudgetDao.getFastApproachingBudgets(getDatabase(), getUserPrefsManager().isUseSecondaryCategory()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Built anew on each open, so that categories added since appear.
     */
    public void showBudgetCategoryDialog() {
        if (categoryDialog != null) {
            categoryDialog.dismiss();
        }
        categoryDialog = new BudgetCategoryDialog(getActivity(), getDatabase(), getServerTime());
        categoryDialog.setOnCategorySelectedListener(new BudgetCategoryDialog.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(Category category) {
                // The picker closes before the editor opens, so the two dialogs are never shown
                // together.
                categoryDialog.dismiss();
                showBudgetEditorDialog(category);
            }
        });
        categoryDialog.show();
    }

    /**
     * Opens the editor on the category's budget, or on a new one. The children's budgets are its
     * floor; with a parent budget, what the siblings leave of it is its ceiling (-1: none).
     */
    private void showBudgetEditorDialog(Category category) {
        SQLiteDatabase db = getDatabase();
        Budget budget = BudgetDao.findByCategoryId(db, category.id);
        // A category without a budget opens the editor at 0 and with id 0.
        double amount = budget != null ? budget.amount : 0;
        category.mMinBudgetAmount = BudgetDao.getChildrenBudgetAmount(db, category.id);
        category.mMaxBudgetAmount = -1;
        // Only a category with a positive parentId is looked up for a parent budget; otherwise the
        // ceiling stays -1.
        Budget parent = category.parentId > 0 ? BudgetDao.findByCategoryId(db, category.parentId) : null;
        if (parent != null) {
            category.mParentBudgetAmount = parent.amount;
            // Example: a parent budget of 1000 whose children's budgets total 700, 200 of them
            // this category's, gives max(0, 1000 - 700 + 200) = 500, its own 200 plus the 300
            // unassigned; Math.max keeps the ceiling at 0 when siblings already exceed the parent.
            category.mMaxBudgetAmount = Math.max(0, parent.amount - BudgetDao.getChildrenBudgetAmount(db, category.parentId) + amount);
        }

        Bundle args = new Bundle();
        args.putSerializable("category", category);
        args.putSerializable("monthStats", BudgetDao.getMonthStats(db, category.id, getServerTime(), MONTH_STATS_COUNT));
        args.putDouble("amount", amount);
        args.putLong("id", budget != null ? budget.id : 0);
        BudgetEditorDialog dialog = new BudgetEditorDialog();
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), BudgetEditorDialog.class.getName());
    }

    /**
     * The rows of the home page's budget card, without its limit.
     */
    private class BudgetAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and does not reuse convertView, so every row gets a
            // fresh chart and runs its swipe animation.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_update_fast_approaching_budget_item, null);
            final Budget budget = data.get(position);

            TextView categoryTV = (TextView) v.findViewById(R.id.fast_approaching_budget_category_tv);
            TextView leftTV = (TextView) v.findViewById(R.id.fast_approaching_budget_left_tv);
            TextView stateTV = (TextView) v.findViewById(R.id.fast_approaching_budget_state_tv);
            ProgressChartView chart = (ProgressChartView) v.findViewById(R.id.budget_chart);
            // Sizes go through dip2px so the bar, line and padding scale with screen density.
            chart.setBarHeight(DensityUtil.dip2px(getActivity(), 20));
            chart.setBarBackgroundColor(getResources().getColor(R.color.progress_chart_bg));
            chart.setMarkLineColor(getResources().getColor(R.color.progress_chart_mark_line));
            chart.setMarkLineWdith(DensityUtil.dip2px(getActivity(), 1));
            chart.setDrawMarkLine(true);
            chart.setDrawMarkLineComment(false);
            chart.setDrawProgressComment(true);
            chart.setProgressCommentFontBold(true);
            chart.setProgressCommentLeftPadding(DensityUtil.dip2px(getActivity(), 10));
            chart.setProgressCommentColor(getResources().getColor(R.color.white));
            chart.setProgressCommentSize(12);
            chart.setProgressCommentTypeface(Typeface.DEFAULT_BOLD);

            categoryTV.setText(budget.nCategoryName);
            // The amount is shown without its sign; the state text beside it says whether it is
            // left or over.
            leftTV.setText(FormatUtils.formatCurrency(getActivity(), Math.abs(budget.nLeftAmount), 0, getBaseCurrencySymbol()));
            stateTV.setText(budget.nLeftAmount < 0 ? R.string.app_over : R.string.app_left);

            int state = computeState(budget.nLeftAmount, budget.nUsedRatio);
            if (state == 0) {
                chart.setActualProgressColor(getResources().getColor(R.color.yellow));
            } else if (state == -1) {
                chart.setActualProgressColor(getResources().getColor(R.color.red));
            } else {
                chart.setActualProgressColor(getResources().getColor(R.color.green));
            }
            chart.setActualProgress((float) budget.nUsedRatio);
            // The expected mark is the day of the month over the days in the month, e.g. day 15 of
            // 30 gives 0.5; both are cast to float so the division is not integer division.
            chart.setExpectProgress((float) DateTimeUtils.getDay(getServerTime()) / (float) DateTimeUtils.getThisMonthMaxDay(getServerTime()));
            chart.setProgressComment(FormatUtils.formatCurrency(getActivity(), budget.nUsedAmount, 0, getBaseCurrencySymbol())
                    + " of " + FormatUtils.formatCurrency(getActivity(), budget.amount, 0, getBaseCurrencySymbol()));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The category is reloaded by id, giving the editor a fresh Category whose
                    // bounds showBudgetEditorDialog then sets.
                    showBudgetEditorDialog(CategoryDao.find(getDatabase(), budget.categoryId));
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Filters to expenses of this category and its subcategories, hidden ones
                    // excluded, in base currency, for the year and month stored by onRefresh,
                    // titled with the category name.
                    TransactionView qv = new TransactionView();
                    qv.year = year;
                    qv.month = month;
                    qv.addCategoryId(budget.categoryId);
                    qv.isContainSubCategories = true;
                    qv.type = TransactionType.EXPENSE;
                    qv.isContainHidden = false;
                    qv.amountView = TransactionView.AmountView.BASE;
                    qv.title = budget.nCategoryName;
                    PageRouter.jumpToTransactions(getActivity(), qv);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
            chart.animateSwipe();
            return v;
        }

        /**
         * As on the home page: -1 over budget (red), 0 spending ahead of the month (yellow), 1 on
         * track (green).
         */
        private int computeState(double leftAmount, double usedRatio) {
            // A negative left amount is checked first, so an overspent budget is red whatever its
            // ratio.
            if (leftAmount < 0) {
                return -1;
            }
            double expect = DateTimeUtils.getDay(getServerTime()) / (double) DateTimeUtils.getThisMonthMaxDay(getServerTime());
            // Example: on day 15 of 30 the expected ratio is 0.5 and the margin is 0.5 / 3, so a
            // used ratio up to about 0.667 is green and anything above is yellow; the margin
            // shrinks to 0 on the last day of the month.
            if (usedRatio <= 0 || usedRatio - expect <= (1 - expect) / 3) {
                return 1;
            }
            return 0;
        }
    }
}
