/*
 * Lists bill reminders that fall in the current and the following month, grouped by month in an
 * ExpandableListView whose groups stay expanded. onRefresh derives both months from the server
 * time, queries each month's range and stores only non-empty lists in brMap. The map's insertion
 * order becomes the group order. BrAdapter maps group positions onto brMap's keys and child
 * positions onto each month's list. It labels groups by comparing them with the stored thisMonth
 * and nextMonth, and it expands every group whenever the data changes. A menu entry and each row
 * open the reminder editor through PageRouter.
 */
package bravevex.lonicerabook.activity.billreminder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Bill;
import bravevex.lonicerabook.bean.Month;
import bravevex.lonicerabook.db.work.BillDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.ListPopupWindow;

public class BrActivity extends TitleActivity {
    private ExpandableListView lv;
    private TextView emptyTV;
    private BaseExpandableListAdapter adapter;

    /**
     * Keys are inserted this month first, then next month, and LinkedHashMap keeps that order,
     * which the adapter relies on to turn a group position into a key.
     */
    private LinkedHashMap<Month, List<Bill>> brMap = new LinkedHashMap<>();
    /**
     * Set on each refresh and compared in getGroupView to choose a group label.
     */
    private Month thisMonth;
    private Month nextMonth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.br);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getString(R.string.stat_bill));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_bill));
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        long serverTime = getServerTime();
        thisMonth = new Month(serverTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTime);
        // Adding one month to the server time lands in the following calendar month; Calendar also
        // handles the rollover from December to January of the next year.
        calendar.add(Calendar.MONTH, 1);
        nextMonth = new Month(calendar.getTimeInMillis());

        // A month with no reminders gets no group; if only next month has any, next month becomes
        // group 0.
        brMap.clear();
        List<Bill> thisMonthReminders = BillDao.getReminders(getWorkDatabase(),
                thisMonth.getStartTime(), thisMonth.getEndTime());
        List<Bill> nextMonthReminders = BillDao.getReminders(getWorkDatabase(),
                nextMonth.getStartTime(), nextMonth.getEndTime());
        if (thisMonthReminders != null && !thisMonthReminders.isEmpty()) {
            brMap.put(thisMonth, thisMonthReminders);
        }
        if (nextMonthReminders != null && !nextMonthReminders.isEmpty()) {
            brMap.put(nextMonth, nextMonthReminders);
        }

        adapter.notifyDataSetChanged();
    }

    private void initView() {
        setTitle(R.string.app_bill_reminders);

        addMenu(0, new ListPopupWindow.Menu(getString(R.string.app_add_bill_reminder), new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor is opened with -1L here, while each row passes its bill's id.
                PageRouter.jumpToBrEdit(BrActivity.this, -1L);
            }
        }));

        lv = (ExpandableListView) findViewById(R.id.br_list);
        emptyTV = (TextView) findViewById(R.id.empty_tv);
        emptyTV.setText(R.string.br_no_br);
        lv.setEmptyView(emptyTV);
        adapter = new BrAdapter();
        lv.setAdapter(adapter);

        // Group and child indicators are removed because groups are never collapsed.
        lv.setGroupIndicator(null);
        lv.setChildIndicator(null);
        // Consume group clicks so the groups stay expanded
        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long
                    id) {
                return true;
            }
        });
    }

    private class BrAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return brMap.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Expands every current group before notifying, so groups added by a refresh appear
            // open; getGroupCount reads brMap, so it reflects the refilled map.
            for (int i = 0; i < getGroupCount(); i++) {
                lv.expandGroup(i);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Copies the key set so it can be indexed by position. With at most two months the
            // copy is small. The null and empty checks return 0 instead of failing.
            List<Month> keys = new ArrayList<>(brMap.keySet());
            Month key = keys.get(groupPosition);
            if (key == null) {
                return 0;
            }
            List<Bill> brs = brMap.get(key);
            if (brs == null || brs.isEmpty()) {
                return 0;
            }
            return brs.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            List<Month> keys = new ArrayList<>(brMap.keySet());
            return keys.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<Month> keys = new ArrayList<>(brMap.keySet());
            Month key = keys.get(groupPosition);
            if (key == null) {
                return null;
            }
            List<Bill> brs = brMap.get(key);
            if (brs == null || brs.isEmpty()) {
                return null;
            }
            return brs.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are positions and hasStableIds is false, so rows are not tracked by id across
            // refreshes.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout
                        .br_group_item, null);
            }

            Month month = (Month) getGroup(groupPosition);
            TextView groupTV = (TextView) v.findViewById(R.id.group_tv);
            // A month that matches neither stored month means brMap and the two fields disagree,
            // which is thrown as an internal error.
            if (month.equals(thisMonth)) {
                groupTV.setText(R.string.br_this_month);
            } else if (month.equals(nextMonth)) {
                groupTV.setText(R.string.br_next_month);
            } else {
                throw new InternalError("Error month:" + month.toString());
            }

            return v;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
                convertView, ViewGroup parent) {
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.br_list_item, null);
            }

            View divider = v.findViewById(R.id.divider);
            // The divider is hidden only under the last bill in a group: with three bills,
            // positions 0 and 1 show it and position 2 hides it.
            if (childPosition >= getChildrenCount(groupPosition) - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            final Bill bill = (Bill) getChild(groupPosition, childPosition);
            TextView dateTV = (TextView) v.findViewById(R.id.date_tv);
            TextView amountTV = (TextView) v.findViewById(R.id.amount_tv);
            TextView titleTV = (TextView) v.findViewById(R.id.title_tv);
            dateTV.setText(FormatUtils.formatDate(bill.mReminderTime));
            amountTV.setText(FormatUtils.formatCurrency(getApplicationContext(), bill.amount, 2, getBaseCurrencySymbol()));
            titleTV.setText(bill.name);

            // The listener is reassigned on every bind, so a recycled row opens the bill it now
            // shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToBrEdit(BrActivity.this, bill.id);
                }
            });

            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning false leaves taps on a bill to the listener set on each row view in
            // getChildView.
            return false;
        }
    }
}
