/*
 * Shows one month's cash-flow statistics across four pages: category totals, then expense, income
 * and transfer breakdowns. The user can step between months and switch the pages between plain
 * amounts and increase/relative-ratio figures. initData picks the current month from server time
 * and the month to show from the launching intent. initView builds the menus, toggle buttons and
 * pager. Every month change or mode switch goes through refreshView, which updates title and menus
 * and then has the adapter push year, month and isShowRelativeRatio into each page.
 */
package bravevex.lonicerabook.activity.cashflow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseFragment;
import bravevex.lonicerabook.activity.NavigationActivity;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.ListPopupWindow;
import bravevex.lonicerabook.widget.ToggleButtonGroup;

public class CashFlowActivity extends NavigationActivity {

    private ViewPager pager;

    private PagerAdapter adapter;
    private ToggleButtonGroup toggleButtonGroup;

    /**
     * Month being shown; month is zero-based as returned by Calendar.MONTH, so January is 0.
     */
    private int year;
    private int month;

    /**
     * Current month from server time, captured once in initData and used by isInThisMonth and
     * toThisMonth.
     */
    private int thisYear, thisMonth;

    /**
     * When true, every page shows increase amounts and relative ratios instead of plain amounts;
     * the flag is passed to each fragment the adapter instantiates.
     */
    private boolean isShowRelativeRatio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cf);

        initData();
        initView();

        // Must run after initView, because it calls adapter.notifyDataSetChanged and adapter is
        // null until initView sets it.
        refreshView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getString(R.string.stat_cashflow));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_cashflow));
    }


    private void initData() {
        long serverTime = getServerTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTime);
        thisYear = calendar.get(Calendar.YEAR);
        thisMonth = calendar.get(Calendar.MONTH);

        Intent intent = getIntent();
        // -1 marks a missing extra; a year of 0 or below or a negative month falls back to the
        // current month, e.g. launching with no extras shows thisYear/thisMonth.
        year = intent.getIntExtra("year", -1);
        month = intent.getIntExtra("month", -1);
        if (year <= 0 || month < 0) {
            year = thisYear;
            month = thisMonth;
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Only recomputes when year or month is invalid, so a month the user selected is kept;
        // thisYear and thisMonth are not updated here.
        if (year <= 0 || month < 0) {
            long serverTime = getServerTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(serverTime);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
        }
        refreshView();
    }

    private void refreshView() {

        setTitle(FormatUtils.formatYearMonth(year, month));

        String thisMonthName = getString(R.string.app_this_month);
        // The this-month entry is offered only while another month is shown, and the containsMenu
        // check keeps repeated refreshes from adding it twice.
        if (isInThisMonth()) {
            removeMenu(thisMonthName);
        } else {
            if (!containsMenu(thisMonthName)) {
                addMenu(1, new ListPopupWindow.Menu(thisMonthName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toThisMonth();
                    }
                }));
            }
        }

        // Both mode labels are removed first so that exactly one is in the menu afterwards: the
        // one that switches away from the current mode.
        removeMenu(getString(R.string.cl_show_relative_ratio));
        removeMenu(getString(R.string.cl_show_amount));

        if (!isShowRelativeRatio) {
            addMenu(0, new ListPopupWindow.Menu(getString(R.string.cl_show_relative_ratio), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowRelativeRatio = !isShowRelativeRatio;
                    refreshView();
                }
            }));
        } else {
            addMenu(0, new ListPopupWindow.Menu(getString(R.string.cl_show_amount), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isShowRelativeRatio = !isShowRelativeRatio;
                    refreshView();
                }
            }));
        }

        // Because getItemPosition returns POSITION_NONE, this makes the pager re-instantiate every
        // page with the new year, month and mode.
        adapter.notifyDataSetChanged();
    }

    private void toLastMonth() {
        Calendar calendar = Calendar.getInstance();
        // Pinning the day to 1 makes the result depend only on year and month, and add rolls the
        // year over, e.g. year 2024 month 0 becomes 2023 month 11.
        calendar.set(year, month, 1);
        calendar.add(Calendar.MONTH, -1);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        refreshView();
    }

    private void toThisMonth() {
        year = thisYear;
        month = thisMonth;
        refreshView();
    }

    private boolean isInThisMonth() {
        if (year == thisYear && month == thisMonth) {
            return true;
        } else {
            return false;
        }
    }


    private void initView() {
        setTitle(R.string.app_cash_flow);

        setNavSelection(4);

        addMenu(0, new ListPopupWindow.Menu(getString(R.string.app_last_month), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toLastMonth();
            }
        }));
        addMenu(1, new ListPopupWindow.Menu(getString(R.string.app_this_month), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toThisMonth();
            }
        }));

        toggleButtonGroup = (ToggleButtonGroup) findViewById(R.id.button_group);
        // Maps each button to its page index; pager is assigned further down, but this listener
        // only runs on a later click.
        toggleButtonGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.category_btn) {
                    pager.setCurrentItem(0);
                } else if (v.getId() == R.id.expense_btn) {
                    pager.setCurrentItem(1);
                } else if (v.getId() == R.id.income_btn) {
                    pager.setCurrentItem(2);
                } else if (v.getId() == R.id.transfer_btn) {
                    pager.setCurrentItem(3);
                }
            }
        });
        // Page 0 is shown first, so the category button starts selected.
        toggleButtonGroup.setSelected(R.id.category_btn);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    toggleButtonGroup.setSelected(R.id.category_btn);
                } else if (position == 1) {
                    toggleButtonGroup.setSelected(R.id.expense_btn);
                } else if (position == 2) {
                    toggleButtonGroup.setSelected(R.id.income_btn);
                } else if (position == 3) {
                    toggleButtonGroup.setSelected(R.id.transfer_btn);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        adapter = new CLPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the FragmentManager and reuses them by
     * position, so getItem builds a page only the first time and instantiateItem refreshes reused
     * ones.
     */
    private class CLPagerAdapter extends FragmentPagerAdapter {

        public CLPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE reports every page as changed, forcing the pager to destroy and
            // re-instantiate all pages on notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the category page and 1 to 3 are expense, income and transfer; any
            // other position also yields the transfer page.
            return position == 0 ? CategoryStatFragment.newInstance(year, month, isShowRelativeRatio) :
                    (position == 1 ? ProjectStatFragment.newInstance(TransactionType.EXPENSE, year, month, isShowRelativeRatio) :
                            (position == 2 ? ProjectStatFragment.newInstance(TransactionType.INCOME, year, month, isShowRelativeRatio) :
                                    ProjectStatFragment.newInstance(TransactionType.TRANSFER, year, month, isShowRelativeRatio)));
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super may return an existing fragment whose arguments hold an older month or mode,
            // so updateArguments copies in the current values; each cast relies on getItem having
            // created that type for that position.
            Object obj = null;
            if (position == 0) {
                obj = super.instantiateItem(container, position);
                ((CategoryStatFragment) obj).updateArguments(year, month, isShowRelativeRatio);
            } else {
                if (position == 1) {
                    obj = super.instantiateItem(container, position);
                    ((ProjectStatFragment) obj).updateArguments(TransactionType.EXPENSE, year, month, isShowRelativeRatio);
                } else if (position == 2) {
                    obj = super.instantiateItem(container, position);
                    ((ProjectStatFragment) obj).updateArguments(TransactionType.INCOME, year, month, isShowRelativeRatio);
                } else {
                    obj = super.instantiateItem(container, position);
                    ((ProjectStatFragment) obj).updateArguments(TransactionType.TRANSFER, year, month, isShowRelativeRatio);
                }
            }
            return obj;
        }
    }
}
