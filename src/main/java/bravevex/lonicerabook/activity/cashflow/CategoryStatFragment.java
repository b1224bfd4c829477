/*
 * Lists per-category cash-flow totals for one month, either as amounts or as increase amounts with
 * relative ratios, and opens the transaction list for a tapped category. Month and mode come in
 * through arguments that newInstance sets or updateArguments overwrites, and onCreate reads them.
 * onRefresh uses them to reload rows from CashflowDao into the shared data list and then tells the
 * adapter built in initView to redraw. getView chooses each row's visible column, label and
 * colours from the same fields.
 */
package bravevex.lonicerabook.activity.cashflow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.activity.BaseFragment;
import bravevex.lonicerabook.bean.CategoryStat;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.CashflowDao;
import bravevex.lonicerabook.utils.FormatUtils;

public class CategoryStatFragment extends BaseFragment {

    private ListView categoryLV;


    /**
     * Shared by onRefresh, which refills it, and the adapter, which reads it; it is only cleared
     * and refilled, never replaced, so the adapter always sees the same list.
     */
    private List<CategoryStat> data = new ArrayList<CategoryStat>();

    private int year;
    private int month;
    private boolean isShowRelativeRatio;

    private BaseAdapter adapter;

    /**
     * Values go into the argument Bundle so they survive fragment re-creation; onCreate reads them
     * back.
     */
    public static CategoryStatFragment newInstance(int year, int month, boolean isShowRelativeRatio) {
        CategoryStatFragment fragment = new CategoryStatFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("year", year);
        bundle.putInt("month", month);
        bundle.putBoolean("isShowRelativeRatio", isShowRelativeRatio);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Called by the pager adapter on a reused fragment. It updates the fields for the running
     * instance and also the argument bundle, so a later onCreate from saved state reads the new
     * month rather than the one from newInstance.
     */
    public void updateArguments(int year, int month, boolean isShowRelativeRatio) {
        this.year = year;
        this.month = month;
        this.isShowRelativeRatio = isShowRelativeRatio;

        Bundle bundle = getArguments();
        if (bundle != null) {
            bundle.putInt("year", year);
            bundle.putInt("month", month);
            bundle.putBoolean("isShowRelativeRatio", isShowRelativeRatio);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments leave year and month at 0, which onRefresh treats as unset and
        // replaces with the current month.
        Bundle bundle = getArguments();
        if (bundle != null) {
            year = bundle.getInt("year");
            month = bundle.getInt("month");
            isShowRelativeRatio = bundle.getBoolean("isShowRelativeRatio");
        }
    }

    @Override
    public String getBaseCurrencySymbol() {
        // Returns null while detached or finishing, so the cast to BaseActivity below only runs on
        // a live host.
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        return ((BaseActivity) getActivity()).getBaseCurrencySymbol();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Same fallback as the activity, e.g. year 0 from absent arguments becomes the server-time
        // year and zero-based month.
        if (year <= 0 || month < 0) {
            long serverTime = getServerTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(serverTime);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
        }

        data.clear();
        // The query result is copied into data rather than assigned, keeping the adapter's list
        // reference; a null or empty result leaves data empty so the empty view shows.
        List<CategoryStat> categoryStatList = CashflowDao.getRelativeRatioCategoryStats(getDatabase(), year, month, true);
        if (categoryStatList != null && !categoryStatList.isEmpty()) {
            data.addAll(categoryStatList);
        }
        // Amount mode relies on CategoryStat's own natural ordering.
        if (!isShowRelativeRatio) {
            Collections.sort(data);
        } else {
            // Ratio mode puts total rows last, then orders by type nativeInt ascending, then
            // relativeRatio ascending; e.g. two rows of one type with ratios 0.25 and -0.10 list
            // the -0.10 row first.
            Collections.sort(data, new Comparator<CategoryStat>() {
                @Override
                public int compare(CategoryStat lhs, CategoryStat rhs) {
                    if (lhs.isTotal && !rhs.isTotal) {
                        return 1;
                    } else if (rhs.isTotal && !lhs.isTotal) {
                        return -1;
                    } else if (lhs.type != rhs.type) {
                        return lhs.type.nativeInt > rhs.type.nativeInt ? 1 : (lhs.type.nativeInt < rhs.type.nativeInt ? -1 : 0);
                    } else {
                        return lhs.relativeRatio > rhs.relativeRatio ? 1 : (lhs.relativeRatio < rhs.relativeRatio ? -1 : 0);
                    }
                }
            });
        }


        // adapter is created in initView, so onRefresh must not run before the view is built.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {

        categoryLV = (ListView) findViewById(R.id.category_list);
        categoryLV.setEmptyView(findViewById(R.id.category_empty));


        categoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryStat item = (CategoryStat) parent.getItemAtPosition(position);
                // The total row has no single category, so tapping it does nothing.
                if (item.isTotal)
                    return;
                TransactionView transactionView = new TransactionView();
                transactionView.title = item.categoryName;
                transactionView.year = year;
                transactionView.month = month;
                transactionView.addCategoryId(item.categoryId);
                // The opened list covers the category and its subcategories for this page's month,
                // with amountView set to BASE.
                transactionView.isContainSubCategories = true;
                transactionView.amountView = TransactionView.AmountView.BASE;
                PageRouter.jumpToTransactions(getActivity(), transactionView);
            }
        });

        adapter = new CategoryStatAdapter();
        categoryLV.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.cf_category_fragment;
    }


    public class CategoryStatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null or empty list reports zero rows, which lets the ListView show its empty view.
            return data == null || data.isEmpty() ? 0 : data.size();
        }

        @Override
        public CategoryStat getItem(int position) {
            return data == null || data.isEmpty() ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // Rows are inflated without a parent and reused through convertView; every field
                // below is set on each call because a recycled row keeps the previous item's text,
                // visibility and colour.
                v = LayoutInflater.from(getActivity()).inflate(R.layout.cf_list_item, null);
            }

            CategoryStat item = data.get(position);

            TextView titleTV = (TextView) v.findViewById(R.id.title_tv);
            TextView amountTV = (TextView) v.findViewById(R.id.amount_tv);
            TextView increaseTV = (TextView) v.findViewById(R.id.increase_tv);

            // The increase text is always filled from increaseAmount and relativeRatio at two
            // decimals; the visibility below decides whether it or the amount column shows.
            increaseTV.setText(FormatUtils.formatNumber(item.increaseAmount, 2, true)
                    + " (" + FormatUtils.formatPercent(item.relativeRatio, 2, true) + ")");
            if (isShowRelativeRatio) {
                increaseTV.setVisibility(View.VISIBLE);
                amountTV.setVisibility(View.GONE);
            } else {
                increaseTV.setVisibility(View.GONE);
                amountTV.setVisibility(View.VISIBLE);
            }

            if (item.isTotal) {
                titleTV.setText(R.string.cl_total_excepted_transfer);
            } else if (item.categoryId > 0) {
                titleTV.setText(item.categoryName);
            } else {
                titleTV.setText(R.string.app_no_category);
            }

            amountTV.setText(FormatUtils.formatCurrency(getActivity(), item.amount, 2, getBaseCurrencySymbol()));

            // Total rows are black in both columns; other rows are coloured by type: income green,
            // expense black, transfer its own colour.
            if (item.isTotal) {
                amountTV.setTextColor(getResources().getColor(R.color.black));
                increaseTV.setTextColor(getResources().getColor(R.color.black));
            } else {
                if (item.type == TransactionType.INCOME) {
                    amountTV.setTextColor(getResources().getColor(R.color.green));
                } else if (item.type == TransactionType.EXPENSE) {
                    amountTV.setTextColor(getResources().getColor(R.color.black));
                } else if (item.type == TransactionType.TRANSFER) {
                    amountTV.setTextColor(getResources().getColor(R.color.transaction_transfer_color));
                }

                if (item.type == TransactionType.INCOME) {
                    increaseTV.setTextColor(getResources().getColor(R.color.green));
                } else if (item.type == TransactionType.EXPENSE) {
                    increaseTV.setTextColor(getResources().getColor(R.color.black));
                } else if (item.type == TransactionType.TRANSFER) {
                    increaseTV.setTextColor(getResources().getColor(R.color.transaction_transfer_color));
                }
            }
            return v;
        }
    }
}
