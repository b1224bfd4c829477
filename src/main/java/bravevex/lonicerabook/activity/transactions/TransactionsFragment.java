/*
 * Shows transactions grouped by calendar day in an expandable list, loaded one page at a time,
 * with a total under each day header. refresh() clears both day maps, takes a new page iterator
 * from the TransactionView model and loads the first page. Scrolling to the bottom while idle
 * loads the next page, and divideDay sorts each page into day buckets and per-day stats. A long
 * press opens options to delete a transaction or change its category or project; each change is
 * written through the DAOs, then the host activity is asked to refresh. setTransactionView must
 * run before refresh, because tv is read without a null check.
 */
package bravevex.lonicerabook.activity.transactions;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import bravevex.android.sdk.eventbus.Event;
import bravevex.android.sdk.eventbus.EventBus;
import bravevex.android.sdk.eventbus.EventListener;
import bravevex.android.sdk.http.BackgroundTask;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.bean.Day;
import bravevex.lonicerabook.bean.DayStat;
import bravevex.lonicerabook.bean.Project;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.ListDialog;
import bravevex.lonicerabook.widget.NoTitleConfirmDialog;

public class TransactionsFragment extends Fragment {
    private TextView empty;
    private ExpandableListView lv;
    private BaseExpandableListAdapter adapter;

    /**
     * Keeps days in the order the iterator first yields them, which the adapter relies on, since
     * group positions are indexes into keySet. A transaction whose Day equals an existing key is
     * appended to that group, even when it comes from a later page.
     */
    private Map<Day, List<Transaction>> transactionMap = new LinkedHashMap<>();
    /**
     * Holds the same keys as transactionMap, because divideDay adds both entries together;
     * getGroupView expects a stat to exist for every day group.
     */
    private Map<Day, DayStat> statMap = new LinkedHashMap<>();
    /**
     * Stays null until the first refresh; onRefresh uses that null to tell whether the list has
     * been loaded yet.
     */
    private Iterator<List<Transaction>> iterator;
    private ListDialog optionsDialog;
    private ProjectDialog projectDialog;
    private CategoryDialog categoryDialog;

    /**
     * Supplies the page iterator, the total count, the amount display mode and the account being
     * viewed; nearly every load and render path dereferences it.
     */
    private TransactionView tv;

    private NoTitleConfirmDialog deleteDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.transactions_fragment,
                container, false);
        initView(v);

        // The guard drops events that arrive after the activity is gone or finishing, since
        // refresh needs the activity for the database and currency. onDestroy unregisters this
        // topic.
        EventBus.getInstance().register("work.refresh", new EventListener() {
            @Override
            public void onReceive(Event event) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                refresh();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatManager.onPageStart(getActivity(), getString(R.string.stat_transactions));
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.onPageEnd(getActivity(), getString(R.string.stat_transactions));
    }

    /**
     * 设置流水显示模型
     */
    public void setTransactionView(TransactionView transactionView) {
        this.tv = transactionView;
    }

    /**
     * Loads only the first time it is called; after that the iterator is non-null and the call
     * does nothing, so reloading needs refresh().
     */
    public void onRefresh() {
        if (iterator == null) {
            refresh();
        }
    }

    public void refresh() {
        // Both maps are cleared before the new iterator is read, otherwise groups from the
        // previous load would stay in the list alongside the new ones.
        transactionMap.clear();
        statMap.clear();
        iterator = tv.iterator(getWorkDatabase());
        loadNext();

        // Only the first page has been loaded at this point, so the empty view shows when that
        // page produced no transactions.
        if (transactionMap.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            lv.setSelection(0);
        }

        refreshTitleViewCount();
    }

    /**
     * Adds at most one page per call and does nothing once the iterator is exhausted. The
     * adapter's notifyDataSetChanged also expands every group, so newly added days open at once.
     */
    private void loadNext() {
        if (iterator.hasNext()) {
            divideDay(iterator.next());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 将流水分日
     */
    private void divideDay(List<Transaction> transactions) {
        if (transactions == null || transactions.isEmpty()) {
            return;
        }

        // Day totals use the viewed account's currency in ACCOUNT mode with a positive account id,
        // when that account is found; in every other case they use the activity's base currency.
        String statCurrencyCode = null;
        if (tv.amountView == TransactionView.AmountView.ACCOUNT && tv.lookAccountId > 0L) {
            Account account = AccountDao.find(getWorkDatabase(), tv.lookAccountId);
            if (account != null) {
                statCurrencyCode = account.currencyCode;
            }
        }
        if (TextUtils.isEmpty(statCurrencyCode)) {
            statCurrencyCode = ((BaseActivity) getActivity()).getBaseCurrencyCode();
        }
        // Each transaction is counted in its day's numTransactions. Transfers set hasTransfer but
        // add nothing to the amount, so the header can note that they are excluded.
        for (int i = 0; i < transactions.size(); i++) {
            Transaction t = transactions.get(i);
            Day day = new Day(t.nYear, t.nMonth, t.nDay);
            List<Transaction> dayTransactions = transactionMap.get(day);
            if (dayTransactions == null) {
                dayTransactions = new ArrayList<>();
                transactionMap.put(day, dayTransactions);
            }
            dayTransactions.add(t);

            DayStat stat = statMap.get(day);
            if (stat == null) {
                stat = new DayStat(t.nYear, t.nMonth, t.nDay);
                statMap.put(day, stat);
                stat.hasTransfer = false;
                stat.currencyCode = statCurrencyCode;
            }
            stat.numTransactions++;
            if (t.type == TransactionType.TRANSFER) {
                stat.hasTransfer = true;
            } else {
                // Picks the amount already expressed in the stat currency. Example: with stat
                // currency "USD", a transaction whose baseCurrencyCode is "usd" adds nBaseAmount.
                // If only accountCurrencyCode matches, nAccountAmount is added; if neither
                // matches, the raw amount is added.
                if (statCurrencyCode.equalsIgnoreCase(t.baseCurrencyCode)) {
                    stat.amount += t.nBaseAmount;
                } else if (statCurrencyCode.equalsIgnoreCase(t.accountCurrencyCode)) {
                    stat.amount += t.nAccountAmount;
                } else {
                    stat.amount += t.amount;
                }
            }
        }
    }

    /**
     * Only a TransactionsActivity host shows a count, so other hosts return early. The count query
     * runs in a background task.
     */
    private void refreshTitleViewCount() {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || !(activity instanceof TransactionsActivity)) {
            return;
        }

        Transport.execute(new BackgroundTask<Void>() {
            private int count;

            @Override
            public void onPreExecute() {
            }

            @Override
            public Void doInBackground() {
                count = tv.getCount(getWorkDatabase());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // The activity is checked again here because it can finish or detach while the
                // count query is running.
                final Activity activity = getActivity();
                if (activity == null || activity.isFinishing() || !(activity instanceof TransactionsActivity)) {
                    return;
                }

                ((TransactionsActivity) activity).refreshTitleView(count);
            }
        }, 20L);
    }

    private void initView(View v) {
        empty = v.findViewById(R.id.empty);
        lv = v.findViewById(R.id.transactions_lv);
        adapter = new TransactionsAdapter();
        lv.setAdapter(adapter);
        lv.setGroupIndicator(null);
        lv.setChildIndicator(null);
        // Returning true consumes group clicks, so a day group can never be collapsed by tapping
        // its header.
        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops with the last flattened row
                // visible; getCount includes group header rows as well as transaction rows.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadNext();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns null when the fragment has no activity or the activity is finishing, so callers must
     * handle null.
     */
    public String getCurrencySymbol() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        return ((BaseActivity) getActivity()).getBaseCurrencySymbol();
    }

    /**
     * 长按了某项交易
     */
    private void showOptions(final Transaction transaction) {
        // Dismisses any earlier options dialog so that at most one is open, then builds a new one
        // for this transaction.
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
        optionsDialog = new ListDialog(getActivity());
        optionsDialog.setCancelable(true);
        optionsDialog.setCanceledOnTouchOutside(true);
        optionsDialog.setTitle(transaction.getPrimaryName(getActivity()));
        optionsDialog.add(getString(R.string.trans_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(transaction);
            }
        });
        optionsDialog.add(getString(R.string.trans_change_category), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog(transaction);
            }
        });
        optionsDialog.add(getString(R.string.trans_change_project), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProjectDialog(transaction);
            }
        });

        optionsDialog.show();
    }

    /**
     * 显示删除交易对话框
     *
     * @param transaction 删除的指定流水
     */
    private void showDeleteDialog(final Transaction transaction) {
        if (transaction == null) {
            ((BaseActivity) getActivity()).toast(R.string.trans_not_exists);
            return;
        }
        // A new dialog is built only when none is showing, so a second long press cannot stack
        // confirmations. The listener keeps the transaction it was created for.
        if (deleteDialog == null || !deleteDialog.isShowing()) {
            deleteDialog = new NoTitleConfirmDialog(getActivity());
            deleteDialog.setMessage(getString(R.string.trans_delete_alert2, transaction.getPrimaryName(getActivity())));
            deleteDialog.setDoneButton(R.string.app_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first; then the row is deleted, and only after that
                    // is the activity asked to refresh, so the reload cannot still include the
                    // deleted transaction.
                    deleteDialog.dismiss();
                    delete(transaction);
                    requestRefresh();
                }
            });
            deleteDialog.show();
        }
    }

    //删除交易
    private void delete(Transaction transaction) {
        TransactionDao.delete(getWorkDatabase(), transaction.id);
    }

    /**
     * Does nothing when the fragment is detached or the activity is finishing. Otherwise it passes
     * true to the activity's requestRefresh.
     */
    private void requestRefresh() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        activity.requestRefresh(true);
    }

    /**
     * 弹出Toast信息
     */
    public void toast(final String text) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.toast(text);
    }

    private void toast(final int messageId) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.toast(messageId);
    }

    private void showProjectDialog(final Transaction transaction) {
        // Returns while the dialog is open. Otherwise the listener would be swapped to another
        // transaction while the user is still choosing.
        if (projectDialog != null && projectDialog.isShowing()) {
            return;
        }

        // The project dialog is created once and reused. Its listener is replaced on every call so
        // that selections apply to the current transaction.
        boolean firstLoad = false;
        if (projectDialog == null) {
            firstLoad = true;
            projectDialog = new ProjectDialog(getActivity(), getWorkDatabase());
        }
        projectDialog.setProjectSelectedListener(new ProjectDialog.ProjectListener() {
            @Override
            public void onProjectSelected(Project project) {
                if (project != null) {
                    updateProject(transaction, project);
                    toast(R.string.trans_updated);
                    requestRefresh();
                }
            }

            @Override
            public void onProjectDeleted(Project project) {
                requestRefresh();
            }

            @Override
            public void onProjectRename(Project project) {
                requestRefresh();
            }

            @Override
            public void onProjectCreated(Project project) {
                if (project != null) {
                    updateProject(transaction, project);
                    toast(R.string.trans_updated);
                    requestRefresh();
                }
            }
        });
        if (firstLoad) {
            // On first creation the dialog is given the transaction's amount and its createTime
            // multiplied by 1000L. The long literal keeps the product from overflowing int. Later
            // calls just show the dialog again.
            projectDialog.refresh(transaction.amount, transaction.createTime * 1000L);
        } else {
            projectDialog.show();
        }
    }

    private SQLiteDatabase getWorkDatabase() {
        return ((BaseActivity) getActivity()).getWorkDatabase();
    }

    /**
     * 显示分类选择对话框
     *
     * @param transaction 想更改类别的流水
     */
    private void showCategoryDialog(final Transaction transaction) {
        // Unlike the project dialog, this one is rebuilt every time, because it is constructed
        // with the transaction type, which can differ from call to call.
        if (categoryDialog != null) {
            categoryDialog.dismiss();
        }
        categoryDialog = new CategoryDialog((BaseActivity) getActivity(), getWorkDatabase(), transaction.type);
        categoryDialog.setOnCategorySelectedListener(new CategoryDialog.OnCategorySelectedListener() {
            @Override
            public void onCategorySelected(Category category) {
                updateCategory(transaction, category);
                toast(R.string.trans_updated);
                requestRefresh();
            }
        });
        categoryDialog.show();
    }

    /**
     * Writes only when the project actually changes, which avoids an update that would change
     * nothing.
     */
    private void updateProject(Transaction transaction, Project project) {
        //保证projectId的正确性
        if (transaction.projectId != project.id) {
            transaction.projectId = project.id;
            TransactionDao.update(getWorkDatabase(), transaction);
        }
    }

    /**
     * The transaction is always rewritten, even when the category is the same. Only categories
     * with a positive id get their accessTime set to the current time in whole seconds and saved.
     */
    private void updateCategory(Transaction transaction, Category category) {
        //保证categoryId的正确性
        transaction.categoryId = category.id;
        TransactionDao.update(getWorkDatabase(), transaction);

        //更新类别使用时间
        if (category.id > 0) {
            category.accessTime = (int) (System.currentTimeMillis() / 1000);
            CategoryDao.update(getWorkDatabase(), category);
        }
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed here so they are not left attached to a window that is being
        // torn down.
        if (categoryDialog != null) {
            categoryDialog.dismiss();
        }
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
        if (projectDialog != null) {
            projectDialog.dismiss();
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        // Undoes the registration made in onCreateView, so refresh events no longer reach this
        // fragment after it is destroyed.
        EventBus.getInstance().unregisterAll("work.refresh");
        super.onDestroy();
    }

    /**
     * Reads transactionMap and statMap directly. A group position is an index into the map's key
     * order, and a child position is an index into that day's list.
     */
    private class TransactionsAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return transactionMap.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Every group is expanded before notifying. Together with the consumed group clicks,
            // this keeps every day open at all times.
            for (int i = 0; i < getGroupCount(); i++) {
                lv.expandGroup(i);
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            // Copies the key set on every call, so each lookup costs time proportional to the
            // number of days. groupPosition must be below getGroupCount or get throws.
            List<Day> keys = new ArrayList<>(transactionMap.keySet());
            Day key = keys.get(groupPosition);
            if (key != null) {
                List<Transaction> transactions = transactionMap.get(key);
                if (transactions != null && !transactions.isEmpty()) {
                    count = transactions.size();
                }
            }
            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            List<Day> keys = new ArrayList<>(transactionMap.keySet());
            return keys.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object t = null;
            List<Day> keys = new ArrayList<>(transactionMap.keySet());
            Day key = keys.get(groupPosition);
            if (key != null) {
                List<Transaction> transactions = transactionMap.get(key);
                if (transactions != null && !transactions.isEmpty()) {
                    t = transactions.get(childPosition);
                }
            }
            return t;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so they change whenever data is reloaded; hasStableIds
            // returning false matches that.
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
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.transactions_group_item, null);
            }
            View divider = v.findViewById(R.id.top_divider);
            // Only the first group shows the top divider; it is explicitly hidden on the others
            // because header views are recycled between positions.
            if (groupPosition > 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            Day day = (Day) getGroup(groupPosition);
            DayStat dayStat = statMap.get(day);
            Currency currency = Currencies.getCurrency(getContext(), dayStat.currencyCode);
            TextView groupTV = v.findViewById(R.id.group_tv);
            TextView amountTV = v.findViewById(R.id.amount_tv);
            groupTV.setText(day.toString());
            String amount = FormatUtils.formatCurrency(getContext(), dayStat.amount, 2, currency.symbol);
            // A day that contains a transfer gets a parenthesized note from resources after its
            // amount, because transfers are left out of the total.
            if (dayStat.hasTransfer) {
                String sign = getResources().getString(R.string.trans_stat_no_transfer);
                amount = new StringBuilder(String.valueOf(amount)).append(" (").append(sign).append(")").toString();
            }
            amountTV.setText(amount);

            return v;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.transactions_list_item, null);
            }
            View divider = v.findViewById(R.id.divider);
            // The divider is hidden under the last transaction of a day, so no line appears
            // directly above the next day's header.
            if (childPosition >= getChildrenCount(groupPosition) - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            final Transaction t = (Transaction) getChild(groupPosition, childPosition);
            TextView projectTV = v.findViewById(R.id.project_tv);
            TextView amountTV = v.findViewById(R.id.amount_tv);
            TextView categoryTV = v.findViewById(R.id.category_tv);

            // Text color depends on the transaction type. Types other than these three keep
            // whatever color the recycled view last had.
            if (t.type == TransactionType.INCOME) {
                amountTV.setTextColor(getResources().getColor(R.color.green));
            } else if (t.type == TransactionType.EXPENSE) {
                amountTV.setTextColor(getResources().getColor(R.color.black));
            } else if (t.type == TransactionType.TRANSFER) {
                amountTV.setTextColor(getResources().getColor(R.color.transaction_transfer_color));
            }

            projectTV.setText(t.getPrimaryName(getActivity()));
            categoryTV.setText(t.getSecondaryName(getActivity()));
            // Chooses the amount and currency from the display mode. In ACCOUNT mode, the viewed
            // account is matched against accountId, then inAccountId, then outAccountId. For
            // example, if it matches outAccountId and nOutAmount is 50, the row shows -50, because
            // of -Math.abs.
            if (tv.amountView == TransactionView.AmountView.SELF) {
                Currency currency = Currencies.getCurrency(getContext(), t.currencyCode);
                amountTV.setText(FormatUtils.formatCurrency(getContext(), t.amount, 2, currency.symbol));
            } else if (tv.amountView == TransactionView.AmountView.BASE) {
                Currency currency = Currencies.getCurrency(getContext(), t.baseCurrencyCode);
                amountTV.setText(FormatUtils.formatCurrency(getContext(), t.nBaseAmount, 2, currency.symbol));
            } else if (tv.amountView == TransactionView.AmountView.ACCOUNT) {
                if (tv.lookAccountId == t.accountId) {
                    Currency currency = Currencies.getCurrency(getContext(), t.accountCurrencyCode);
                    amountTV.setText(FormatUtils.formatCurrency(getContext(), t.nAccountAmount, 2, currency.symbol));
                } else if (tv.lookAccountId == t.inAccountId) {
                    Currency currency = Currencies.getCurrency(getContext(), t.inCurrencyCode);
                    amountTV.setText(FormatUtils.formatCurrency(getContext(), t.nInAmount, 2, currency.symbol));
                } else if (tv.lookAccountId == t.outAccountId) {
                    Currency currency = Currencies.getCurrency(getContext(), t.outCurrencyCode);
                    amountTV.setText(FormatUtils.formatCurrency(getContext(), -Math.abs(t.nOutAmount), 2, currency.symbol));
                } else {
                    Currency currency = Currencies.getCurrency(getContext(), t.currencyCode);
                    amountTV.setText(FormatUtils.formatCurrency(getContext(), t.amount, 2, currency.symbol));
                }
            } else {
                Currency currency = Currencies.getCurrency(getContext(), t.currencyCode);
                amountTV.setText(FormatUtils.formatCurrency(getContext(), t.amount, 2, currency.symbol));
            }

            // Listeners are set again on every bind because row views are recycled and must point
            // at the current transaction. A tap opens the editor with the transaction's id; a long
            // press opens the options dialog.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToTransactionEdit(getActivity(), t.id);
                }
            });
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showOptions(t);
                    return true;
                }
            });
            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children report themselves as not selectable; taps are handled instead by the click
            // listeners set on each row view in getChildView.
            return false;
        }
    }
}
