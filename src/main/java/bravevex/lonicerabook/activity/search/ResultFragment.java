/*
 * Runs a transaction search for the current keyword off the main thread and shows the results in
 * an always-expanded list grouped by day. SearchTask reads the base currency and database on the
 * main thread, queries TransactionDao in the background and builds one DayStat per day. Back on
 * the main thread it swaps the results into the shared data and statMap maps. TransactionsAdapter
 * reads both maps by group position, so they must be replaced together before the list is
 * refreshed. A loading spinner hides the list and the empty view while a search is running.
 */
package bravevex.lonicerabook.activity.search;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.activity.BaseFragment;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.bean.Day;
import bravevex.lonicerabook.bean.DayStat;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.FormatUtils;

public class ResultFragment extends BaseFragment {

    /**
     * Set by the parent before the fragment is added or before search() is called again. Each
     * SearchTask reads it when its background step starts.
     */
    private String keyword;

    private BaseExpandableListAdapter adapter;
    /**
     * Days in the order the search result iterated them, each with that day's transactions. Group
     * positions in the adapter are indexes into this key order.
     */
    private Map<Day, List<Transaction>> data = new LinkedHashMap<>();
    /**
     * Totals for each day in data, keyed by the same Day objects. The group header for a day is
     * built from its entry here.
     */
    private Map<Day, DayStat> statMap = new LinkedHashMap<>();

    private ExpandableListView lv;
    private ProgressBar progressBar;
    private View emptyView;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatManager.onPageStart(getActivity(), getString(R.string.stat_search_result));
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.onPageEnd(getActivity(), getString(R.string.stat_search_result));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        lv = (ExpandableListView) findViewById(R.id.result_lv);
        emptyView = findViewById(R.id.empty_tv);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        adapter = new TransactionsAdapter();
        lv.setAdapter(adapter);
        lv.setGroupIndicator(null);
        lv.setChildIndicator(null);
        // Returning true consumes group clicks, so a user cannot collapse a day. Together with the
        // adapter expanding every group on refresh, all results stay visible.
        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        // The first search runs as soon as the views exist, so a keyword set before the fragment
        // is added is searched right away.
        search();
    }

    /**
     * Each call starts a new task with fresh per-task maps. The shared maps change only when that
     * task posts its result.
     */
    public void search() {
        new SearchTask().execute();
    }

    /**
     * Called only after both maps have been replaced. Empty data shows the empty view; otherwise
     * the list is scrolled back to its first row. The spinner is hidden in both cases.
     */
    private void refreshView() {
        adapter.notifyDataSetChanged();

        if (data.isEmpty()) {
            lv.setVisibility(View.INVISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            lv.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
            lv.setSelection(0);
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        lv.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_result_fragment;
    }

    /**
     * Per-search worker. transactions and days belong to this task until onPostExecute copies them
     * into the fragment's maps.
     */
    private final class SearchTask extends AsyncTask<Void, Void, Void> {
        private Map<Day, List<Transaction>> transactions;
        private Map<Day, DayStat> days = new LinkedHashMap<>();
        private String baseCurrencyCode;
        private SQLiteDatabase database;

        @Override
        protected void onPreExecute() {
            // Read here on the main thread, before doInBackground runs, so the background step
            // never touches the activity.
            baseCurrencyCode = ((BaseActivity) getActivity()).getBaseCurrencyCode();
            database = getDatabase();
            showLoading();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // An empty result and a null one are handled the same way: no stats are built, and
            // onPostExecute leaves data empty.
            transactions = TransactionDao.search(database, keyword);

            if (transactions == null || transactions.isEmpty()) {
                return null;
            }

            Iterator<Map.Entry<Day, List<Transaction>>> it = transactions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Day, List<Transaction>> next = it.next();
                stat(next.getKey(), next.getValue());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing first means an empty result replaces the old results instead of keeping
            // them. putAll copies entries in the order the source map iterates them, so the day
            // order is kept.
            data.clear();
            statMap.clear();
            if (transactions != null && !transactions.isEmpty()) {
                data.putAll(transactions);
            }
            if (days != null && !days.isEmpty()) {
                statMap.putAll(days);
            }
            refreshView();
        }

        /**
         * Adds one day's transactions into the DayStat for that day, creating the entry on the
         * first transaction. Example: a transfer plus two other transactions with base amounts 20
         * and 15 give numTransactions 3, hasTransfer true, and amount increased by 35.
         */
        private void stat(Day day, List<Transaction> transactions) {
            if (transactions == null || transactions.isEmpty()) {
                return;
            }

            for (int i = 0; i < transactions.size(); i++) {
                Transaction t = transactions.get(i);

                // A day with an empty or null list returns above, so no DayStat is created for it
                // and statMap has no entry for that day.
                DayStat stat = days.get(day);
                if (stat == null) {
                    stat = new DayStat(t.nYear, t.nMonth, t.nDay);
                    days.put(day, stat);
                    stat.hasTransfer = false;
                    // Totals are summed from nBaseAmount, so they are labelled with the base
                    // currency rather than each transaction's own currency.
                    stat.currencyCode = baseCurrencyCode;
                }

                stat.numTransactions++;
                if (t.type == TransactionType.TRANSFER) {
                    stat.hasTransfer = true;
                } else {
                    // Transfers are counted but left out of the amount; the group header flags
                    // this with hasTransfer.
                    stat.amount += t.nBaseAmount;
                }
            }
        }
    }

    private class TransactionsAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return data.size();
        }

        /**
         * Every group is expanded before the base class notifies the list, so new results appear
         * already open.
         */
        @Override
        public void notifyDataSetChanged() {
            for (int i = 0; i < getGroupCount(); i++) {
                lv.expandGroup(i);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group lookups copy the key set into a list on each call, turning a position into a
            // Day in the map's iteration order. The cost grows with the number of days.
            List<Day> keys = new ArrayList<>(data.keySet());
            Day key = keys.get(groupPosition);
            if (key == null) {
                return 0;
            }

            List<Transaction> transactions = data.get(key);
            if (transactions == null || transactions.isEmpty()) {
                return 0;
            }
            return transactions.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            List<Day> keys = new ArrayList<>(data.keySet());
            return keys.get(groupPosition);
        }

        public Object getChild(int groupPosition, int childPosition) {
            List<Day> keys = new ArrayList<>(data.keySet());
            Day key = keys.get(groupPosition);
            if (key == null) {
                return null;
            }

            List<Transaction> transactions = data.get(key);
            if (transactions == null || transactions.isEmpty()) {
                return null;
            }

            return transactions.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = null;
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.transactions_group_item, null);
            }

            // The key from data is used to look up statMap, which relies on both maps having been
            // filled from the same search result.
            Day day = (Day) getGroup(groupPosition);

            DayStat stat = statMap.get(day);
            Currency currency = Currencies.getCurrency(getContext(), stat.currencyCode);

            TextView groupTV = (TextView) v.findViewById(R.id.group_tv);
            TextView amountTV = (TextView) v.findViewById(R.id.amount_tv);
            groupTV.setText(day.toString());
            String amountString = FormatUtils.formatCurrency(getContext(), stat.amount, 2, currency.symbol);
            // The total excludes transfers, so a note from resources is appended when the day had
            // any.
            if (stat.hasTransfer) {
                String noTransfer = getResources().getString(R.string.trans_stat_no_transfer);
                amountString += " (" + noTransfer + ")";
            }
            amountTV.setText(amountString);

            return v;
        }

        @Override
        public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.transactions_list_item, null);
            }

            View divider = v.findViewById(R.id.divider);
            // The divider is hidden on the last row of a day, so rows are separated only within a
            // group.
            if (childPosition >= getChildrenCount(groupPosition) - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            final Transaction transaction = (Transaction) getChild(groupPosition, childPosition);
            TextView projectTV = (TextView) v.findViewById(R.id.project_tv);
            TextView amountTV = (TextView) v.findViewById(R.id.amount_tv);
            TextView categoryTV = (TextView) v.findViewById(R.id.category_tv);
            // Row colour depends on transaction type; a type not listed here keeps whatever colour
            // the reused view already had.
            if (transaction.type == TransactionType.INCOME) {
                amountTV.setTextColor(getResources().getColor(R.color.green));
            } else if (transaction.type == TransactionType.EXPENSE) {
                amountTV.setTextColor(getResources().getColor(R.color.black));
            } else if (transaction.type == TransactionType.TRANSFER) {
                amountTV.setTextColor(getResources().getColor(R.color.transaction_transfer_color));
            }
            projectTV.setText(transaction.getPrimaryName(getActivity()));
            categoryTV.setText(transaction.getSecondaryName(getActivity()));

            Currency currency = Currencies.getCurrency(getContext(), transaction.currencyCode);
            // Each row shows the transaction's own amount in its own currency, unlike the header,
            // which uses base amounts.
            amountTV.setText(FormatUtils.formatCurrency(getContext(), transaction.amount, 2, currency.symbol));

            // The click listener is set on the row view itself. It opens the editor for this
            // transaction's id even though isChildSelectable returns false.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToTransactionEdit(getActivity(), transaction.id);
                }
            });

            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

}
