/*
 * Builds the home "updates" tab as a column of up to six cards: today's transactions with a total,
 * recent transactions (shown only when nothing was posted today), this month's uncategorized
 * transactions, bills due within the coming week, recently used accounts, and budgets near their
 * limit. onResume calls onRefresh, which starts one BackgroundTask per card through
 * Transport.execute. Each task reads the work database through the host BaseActivity in
 * doInBackground, then, if the fragment is still added, shows the card with a fresh adapter or
 * hides it. Adapter rows and "all" links open other screens through PageRouter. The host must be a
 * HomeActivity, because setOverlayView casts to it.
 */
package bravevex.lonicerabook.activity.home;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import bravevex.android.sdk.http.BackgroundTask;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.Bill;
import bravevex.lonicerabook.bean.Budget;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.BillDao;
import bravevex.lonicerabook.db.work.BudgetDao;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DateTimeUtils;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.LinearView;
import bravevex.lonicerabook.widget.OverlayScrollView;
import bravevex.lonicerabook.widget.ProgressChartView;

public class UpdatesFragment extends Fragment implements OverlayScrollView.OnOverlayScrollListener {
    /**
     * RECENT and UNCATEGORIZED limits are passed to the DAO queries, and TransactionAdapter does
     * not cap its count, so the query result sets those cards' length. BILLS and BUDGETS limits
     * are applied only in their adapters' getCount. ACCOUNTS is applied in both places.
     */
    private static final int RECENT_TRANSACTIONS_MAX_COUNT = 3;
    private static final int UNCATEGORIZED_TRANSACTIONS_MAX_COUNT = 3;
    private static final int BILLS_MAX_COUNT = 3;
    private static final int ACCOUNTS_MAX_COUNT = 3;
    private static final int BUDGETS_MAX_COUNT = 3;
    private SwipeRefreshLayout refreshLayout;

    private OverlayScrollView overlayScrollView;

    /**
     * Each card below uses the same three fields: the card container whose visibility a refresh
     * task toggles, the LinearView that receives an adapter, and the "all" link that opens the
     * full list screen.
     */
    private View recentCard;
    private LinearView recentTransactionLV;
    private TextView allTransactionsTV;

    private View todayCard;
    private LinearView todayTransactionLV;
    private TextView todayTotalAmountTV;
    private TextView todayAllTransactionsTV;

    private View uncategorizedCard;
    private LinearView uncategorizedTransactionLV;
    private TextView allUncategorizedTV;

    private View billCard;
    private LinearView upcomingBillsLV;
    private TextView allBillsTV;

    private View accountCard;
    private LinearView recentlyUsedAccountLV;
    private TextView allAccountsTV;

    private View budgetCard;
    private LinearView fastApproachingBudgetLV;
    private TextView allBudgetsTV;

    public UpdatesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must fill every view field here, before onResume runs onRefresh, because the
        // refresh tasks write straight into those fields. attachToRoot is false because the
        // fragment manager adds the returned view to the container.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_updates, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause using the same string resource, so each visible period
        // of this tab is reported as one page view.
        StatManager.onPageStart(getActivity(), getString(R.string.stat_home_update));
        // Reloads every card on each resume, so edits made on screens opened from this tab show up
        // when the user returns.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatManager.onPageEnd(getActivity(), getString(R.string.stat_home_update));
    }

    /**
     * Returns without starting any task while the activity is missing or finishing, because each
     * task casts getActivity() to BaseActivity when it is created.
     */
    public void onRefresh() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // The six tasks are independent and may finish in any order. The today and recent cards
        // exclude each other only because the recent task counts today's transactions itself, not
        // because of the order of these calls.
        refreshTodayTransactionsView();
        refreshRecentTransactionsView();
        refreshUncategorizedTransactionsView();
        refreshBillsView();
        refreshAccountsView();
        refreshBudgetsView();
    }

    /**
     * Returns null once the activity is gone. Callers in this class reach it only after an isAdded
     * check or from adapters that are building rows for an attached view.
     */
    public String getCurrencySymbol() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        return ((BaseActivity) getActivity()).getBaseCurrencySymbol();
    }

    private void refreshRecentTransactionsView() {
        Transport.execute(new BackgroundTask<Void>() {
            // Captures the host when the task is built on the calling thread, so doInBackground
            // never calls getActivity from the worker thread.
            private final BaseActivity host = (BaseActivity) getActivity();
            private List<Transaction> transactions;

            @Override
            public void onPreExecute() {
            }

            @Override
            public Void doInBackground() {
                // When today has at least one transaction, transactions is set to null so the card
                // hides. For example, todayCount 2 gives null, so recentCard is GONE while the
                // today card shows.
                int todayCount = TransactionDao.getTodayTransactionsCount(host.getWorkDatabase());
                if (todayCount <= 0) {
                    transactions = TransactionDao.getRecentTransactions(host.getWorkDatabase(), RECENT_TRANSACTIONS_MAX_COUNT);
                } else {
                    transactions = null;
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // The fragment may be detached while the query runs. Touching its views or calling
                // getResources after that would fail, so the result is dropped.
                if (!isAdded()) {
                    return;
                }

                if (transactions != null && !transactions.isEmpty()) {
                    recentCard.setVisibility(View.VISIBLE);
                    TransactionAdapter adapter = new TransactionAdapter(transactions);
                    recentTransactionLV.setAdapter(adapter);
                } else {
                    recentCard.setVisibility(View.GONE);
                }
            }
        }, 50);
    }

    private void refreshTodayTransactionsView() {
        Transport.execute(new BackgroundTask<Void>() {
            private final BaseActivity host = (BaseActivity) getActivity();
            private List<Transaction> transactions;
            // Sums nBaseAmount, the base-currency value, so the total can be labeled with
            // getCurrencySymbol's base currency even when today's transactions use mixed
            // currencies.
            private double totalAmount = 0;
            private boolean hasTransfer;

            @Override
            public void onPreExecute() {
            }

            @Override
            public Void doInBackground() {
                transactions = TransactionDao.getTodayTransactions(host.getWorkDatabase());
                if (transactions != null && !transactions.isEmpty()) {
                    // todayStat runs only on a non-empty list, so totalAmount stays 0 and
                    // hasTransfer stays false otherwise.
                    todayStat();
                }
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                if (!isAdded()) {
                    return;
                }

                if (transactions != null && !transactions.isEmpty()) {
                    todayCard.setVisibility(View.VISIBLE);
                    TransactionAdapter adapter = new TransactionAdapter(transactions);
                    todayTransactionLV.setAdapter(adapter);

                    // Two decimals for the day total, while the bill, account and budget figures
                    // below use 0.
                    String amountString = FormatUtils.formatCurrency(getContext(), totalAmount, 2, getCurrencySymbol());
                    // Appends the trans_stat_no_transfer string in parentheses when at least one
                    // transfer was skipped, marking that the total leaves out transfers.
                    if (hasTransfer) {
                        String noTransfer = getResources().getString(R.string.trans_stat_no_transfer);
                        amountString = amountString + " (" + noTransfer + ")";
                    }
                    todayTotalAmountTV.setText(amountString);
                } else {
                    todayCard.setVisibility(View.GONE);
                }
            }

            // Adds every non-transfer nBaseAmount and only flags transfers. For example, amounts
            // 12.5 and 30 plus a transfer of 100 give totalAmount 42.5 and hasTransfer true.
            private void todayStat() {
                for (int i = 0; i < transactions.size(); i++) {
                    Transaction t = transactions.get(i);
                    if (t.type == TransactionType.TRANSFER) {
                        hasTransfer = true;
                        continue;
                    }
                    totalAmount += t.nBaseAmount;
                }
            }
        }, 50);
    }

    private void refreshUncategorizedTransactionsView() {
        Transport.execute(new BackgroundTask<Void>() {
            private final BaseActivity host = (BaseActivity) getActivity();
            private List<Transaction> transactions;

            @Override
            public void onPreExecute() {
            }

            @Override
            public Void doInBackground() {
                // The window is the calendar month that contains the host's server time. One
                // Calendar is moved first to month start, then to month end, so both bounds fall
                // in the same month.
                long serverTime = host.getServerTime();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(serverTime);
                DateTimeUtils.toMonthStart(calendar);
                long startTime = calendar.getTimeInMillis();

                DateTimeUtils.toMonthEnd(calendar);
                long endTime = calendar.getTimeInMillis();

                // The bounds are divided by 1000 to get seconds, the same unit as
                // Transaction.datePosted (the adapter multiplies it by 1000L), and then narrowed
                // to int.
                transactions = TransactionDao.getUncategorizedTransactions(host.getWorkDatabase(), UNCATEGORIZED_TRANSACTIONS_MAX_COUNT, (int) (startTime / 1000), (int) (endTime / 1000));
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                if (!isAdded()) {
                    return;
                }

                if (transactions != null && !transactions.isEmpty()) {
                    uncategorizedCard.setVisibility(View.VISIBLE);
                    TransactionAdapter adapter = new TransactionAdapter(transactions);
                    uncategorizedTransactionLV.setAdapter(adapter);
                } else {
                    uncategorizedCard.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    private void refreshBillsView() {
        Transport.execute(new BackgroundTask<Void>() {
            private final BaseActivity host = (BaseActivity) getActivity();
            private List<Bill> bills;

            @Override
            public void onPreExecute() {
            }

            @Override
            public Void doInBackground() {
                // The window runs from the start of today to the end of the day seven days later.
                // For a server date of the 10th, that is 00:00 on the 10th through the end of the
                // 17th.
                long serverTime = host.getServerTime();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(serverTime);
                DateTimeUtils.toDayStart(calendar);
                long startTime = calendar.getTimeInMillis();

                calendar.add(Calendar.DATE, 7);
                DateTimeUtils.toDayEnd(calendar);
                long endTime = calendar.getTimeInMillis();

                // Unlike the uncategorized query, these bounds stay in milliseconds. The full
                // result goes to the adapter, which shows at most BILLS_MAX_COUNT rows.
                bills = BillDao.getReminders(host.getWorkDatabase(), startTime, endTime);

                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                if (!isAdded()) {
                    return;
                }

                if (bills != null && !bills.isEmpty()) {
                    billCard.setVisibility(View.VISIBLE);
                    BillReminderAdapter adapter = new BillReminderAdapter(bills);
                    upcomingBillsLV.setAdapter(adapter);
                } else {
                    billCard.setVisibility(View.GONE);
                }
            }
        }, 150);
    }

    private void refreshAccountsView() {
        Transport.execute(new BackgroundTask<Void>() {
            private final BaseActivity host = (BaseActivity) getActivity();
            private List<Account> accounts;

            @Override
            public void onPreExecute() {
            }

            @Override
            public Void doInBackground() {
                accounts = AccountDao.getRecentUseAccounts(host.getWorkDatabase(), ACCOUNTS_MAX_COUNT);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                if (!isAdded()) {
                    return;
                }

                if (accounts != null && !accounts.isEmpty()) {
                    accountCard.setVisibility(View.VISIBLE);
                    AccountAdapter adapter = new AccountAdapter(accounts);
                    recentlyUsedAccountLV.setAdapter(adapter);
                } else {
                    accountCard.setVisibility(View.GONE);
                }
            }
        }, 200);
    }

    private void refreshBudgetsView() {
        Transport.execute(new BackgroundTask<Void>() {
            private final BaseActivity host = (BaseActivity) getActivity();
            private List<Budget> budgets;
            private int year, month;

            @Override
            public void onPreExecute() {
            }

            @Override
            public Void doInBackground() {
                // year and month come from the same server time and are kept for the budget rows'
                // click-through filter. Calendar.MONTH is zero-based, so March is 2.
                long serverTime = host.getServerTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(serverTime);
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                // The user's isUseSecondaryCategory preference is passed to the budget query.
                budgets = BudgetDao.getFastApproachingBudgets(host.getWorkDatabase(), host.getUserPrefsManager().isUseSecondaryCategory());
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                if (!isAdded()) {
                    return;
                }

                if (budgets != null && !budgets.isEmpty()) {
                    budgetCard.setVisibility(View.VISIBLE);
                    BudgetAdapter adapter = new BudgetAdapter(budgets, year, month);
                    fastApproachingBudgetLV.setAdapter(adapter);
                } else {
                    budgetCard.setVisibility(View.GONE);
                }
            }
        }, 250);
    }

    private void initView(View v) {
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_ll);
        // Converts the refresh spinner's start and end offsets from 105 and 233 dp to pixels for
        // the current density.
        refreshLayout.setProgressViewOffset(false, DensityUtil.dip2px(getContext(), 105), DensityUtil.dip2px(getContext(), 233));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the spinner at once instead of waiting for work. A swipe asks the host to
                // sync and does not reload the cards itself.
                refreshLayout.setRefreshing(false);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((BaseActivity) getActivity()).sync();
            }
        });

        overlayScrollView = (OverlayScrollView) v.findViewById(R.id.scrollview);
        // Needs views from the activity layout and a HomeActivity host, so it runs only from
        // onCreateView, after the fragment is attached.
        setOverlayView(v);

        // One 1 dp, full-width LayoutParams instance is shared by the dividers of all six lists.
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getActivity(), 1));

        recentCard = v.findViewById(R.id.recent_card);
        recentTransactionLV = (LinearView) v.findViewById(R.id.recent_transactions_lv);
        recentTransactionLV.setDividerResource(R.color.home_divider_color);
        recentTransactionLV.setDividerLayoutParams(dividerLayoutParams);
        recentTransactionLV.setDividerEnabled(true);
        allTransactionsTV = (TextView) v.findViewById(R.id.all_transactions_tv);
        allTransactionsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty TransactionView with only a title opens the unfiltered transaction
                // list.
                TransactionView qv = new TransactionView();
                qv.title = getString(R.string.app_all_transaction);
                PageRouter.jumpToTransactions(getActivity(), qv);
            }
        });

        todayCard = v.findViewById(R.id.today_card);
        todayTransactionLV = (LinearView) v.findViewById(R.id.today_transactions_lv);
        todayTransactionLV.setDividerResource(R.color.home_divider_color);
        todayTransactionLV.setDividerLayoutParams(dividerLayoutParams);
        todayTransactionLV.setDividerEnabled(true);
        todayTotalAmountTV = (TextView) v.findViewById(R.id.today_total_amount_tv);
        todayAllTransactionsTV = (TextView) v.findViewById(R.id.today_all_transactions_tv);
        todayAllTransactionsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionView qv = new TransactionView();
                qv.title = getString(R.string.app_all_transaction);
                PageRouter.jumpToTransactions(getActivity(), qv);
            }
        });

        uncategorizedCard = v.findViewById(R.id.uncategorized_card);
        uncategorizedTransactionLV = (LinearView) v.findViewById(R.id.uncategorized_transactions_lv);
        uncategorizedTransactionLV.setDividerResource(R.color.home_divider_color);
        uncategorizedTransactionLV.setDividerLayoutParams(dividerLayoutParams);
        uncategorizedTransactionLV.setDividerEnabled(true);
        allUncategorizedTV = (TextView) v.findViewById(R.id.all_uncategorized_tv);
        allUncategorizedTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionView qv = new TransactionView();
                // Sets only the uncategorized flag and a title, with no year or month, while the
                // card itself lists only the current month.
                qv.isUncategorized = true;
                qv.title = getString(R.string.home_all_uncategorized_transactions);
                PageRouter.jumpToTransactions(getActivity(), qv);
            }
        });

        billCard = v.findViewById(R.id.bill_card);
        upcomingBillsLV = (LinearView) v.findViewById(R.id.upcoming_bills_lv);
        upcomingBillsLV.setDividerResource(R.color.home_divider_color);
        upcomingBillsLV.setDividerLayoutParams(dividerLayoutParams);
        upcomingBillsLV.setDividerEnabled(true);
        allBillsTV = (TextView) v.findViewById(R.id.all_bill_reminders_tv);
        allBillsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToBr(getActivity());
            }
        });

        accountCard = v.findViewById(R.id.account_card);
        recentlyUsedAccountLV = (LinearView) v.findViewById(R.id.recently_used_accounts_lv);
        recentlyUsedAccountLV.setDividerResource(R.color.home_divider_color);
        recentlyUsedAccountLV.setDividerLayoutParams(dividerLayoutParams);
        recentlyUsedAccountLV.setDividerEnabled(true);
        allAccountsTV = (TextView) v.findViewById(R.id.all_accounts_tv);
        allAccountsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToAccount(getActivity());
            }
        });

        budgetCard = v.findViewById(R.id.budget_card);
        fastApproachingBudgetLV = (LinearView) v.findViewById(R.id.fast_approaching_budget_lv);
        fastApproachingBudgetLV.setDividerResource(R.color.home_divider_color);
        fastApproachingBudgetLV.setDividerLayoutParams(dividerLayoutParams);
        fastApproachingBudgetLV.setDividerEnabled(true);
        allBudgetsTV = (TextView) v.findViewById(R.id.all_budgets_tv);
        allBudgetsTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToBudget(getActivity());
            }
        });
    }

    private void setOverlayView(View v) {
        // The overlay, remain and container views are looked up in the activity's layout, not in
        // this fragment, so the fragment's scroll view drives views owned by HomeActivity.
        overlayScrollView.setOverlayView(getActivity().findViewById(R.id.overlay));
        overlayScrollView.setOnOverlayScrollListener((HomeActivity) getActivity());
        overlayScrollView.setRemainView(getActivity().findViewById(R.id.remain));
        overlayScrollView.setOverlayContainerView(getActivity().findViewById(R.id.overlay_container));
    }

    /**
     * Callback from the scroll listener interface, forwarded to the fragment's own scroll view.
     */
    @Override
    public void onOverlayReached() {
        overlayScrollView.overlayReached();
    }

    /**
     * Used by BudgetAdapter on the main thread while rows are built, so it reads the host's
     * current server time for each row.
     */
    private long getServerTime() {
        return ((BaseActivity) getActivity()).getServerTime();
    }

    /**
     * Shared by the today, recent and uncategorized cards. getCount returns the full list size, so
     * the today card shows every transaction posted today.
     */
    private class TransactionAdapter extends BaseAdapter {
        private List<Transaction> transactions;

        public TransactionAdapter(List<Transaction> transactions) {
            this.transactions = transactions;
        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int position) {
            return transactions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call with a null parent, and convertView is ignored.
            // Each row therefore gets its own click listener bound to its own transaction.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_update_recent_transaction_item, null);
            final Transaction t = transactions.get(position);

            TextView merchantTV = (TextView) v.findViewById(R.id.merchant_tv);
            TextView amountTV = (TextView) v.findViewById(R.id.amount_tv);
            TextView categoryTV = (TextView) v.findViewById(R.id.category_tv);
            TextView timeTV = (TextView) v.findViewById(R.id.time_tv);

            // Rows show the transaction's own amount and currency symbol, unlike the today total,
            // which sums base-currency amounts.
            String symbol = Currencies.getCurrency(getContext(), t.currencyCode).symbol;
            amountTV.setText(FormatUtils.formatCurrency(getActivity(), t.amount, 2, symbol));
            // datePosted is stored in seconds and converted to milliseconds for formatting.
            timeTV.setText(FormatUtils.formatUpdateTime(getActivity(), t.datePosted * 1000L));
            // Income is green, expense black and transfer the transfer color. Any other type keeps
            // the layout's default text color.
            if (t.type == TransactionType.INCOME) {
                amountTV.setTextColor(getResources().getColor(R.color.green));
            } else if (t.type == TransactionType.EXPENSE) {
                amountTV.setTextColor(getResources().getColor(R.color.black));
            } else if (t.type == TransactionType.TRANSFER) {
                amountTV.setTextColor(getResources().getColor(R.color.transaction_transfer_color));
            }
            merchantTV.setText(t.getPrimaryName(getActivity()));
            categoryTV.setText(t.getSecondaryName(getActivity()));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToTransactionEdit(getActivity(), t.id);
                }
            });
            return v;
        }
    }

    private class BillReminderAdapter extends BaseAdapter {
        private List<Bill> bills;

        public BillReminderAdapter(List<Bill> billReminders) {
            this.bills = billReminders;
        }

        @Override
        public int getCount() {
            // The DAO returns every reminder in the eight-day window. Only the first
            // BILLS_MAX_COUNT rows are shown, so a list of 5 shows 3.
            return Math.min(bills.size(), BILLS_MAX_COUNT);
        }

        @Override
        public Object getItem(int position) {
            return bills.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_update_upcoming_bill_item, null);
            final Bill bill = bills.get(position);

            TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
            TextView amountTV = (TextView) v.findViewById(R.id.amount_tv);
            TextView dateTV = (TextView) v.findViewById(R.id.date_tv);

            // Amounts use the base currency symbol with no decimals, and the bill's own currency
            // is not read.
            amountTV.setText(FormatUtils.formatCurrency(getActivity(), bill.amount, 0, getCurrencySymbol()));
            nameTV.setText(bill.name);
            dateTV.setText(FormatUtils.formatDate(bill.mReminderTime));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToBrEdit(getActivity(), bill.id);
                }
            });

            return v;
        }
    }

    private class AccountAdapter extends BaseAdapter {
        private List<Account> accounts;

        public AccountAdapter(List<Account> accounts) {
            this.accounts = accounts;
        }

        @Override
        public int getCount() {
            return Math.min(ACCOUNTS_MAX_COUNT, accounts.size());
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_update_account_item, null);
            final Account account = accounts.get(position);

            TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
            TextView amountTV = (TextView) v.findViewById(R.id.amount_tv);
            TextView descTV = (TextView) v.findViewById(R.id.desc_tv);

            // The balance is labeled with the account's own currency and shown with no decimals.
            String symbol = Currencies.getCurrency(getContext(), account.currencyCode).symbol;

            amountTV.setText(FormatUtils.formatCurrency(getActivity(), account.nRealBalance, 0, symbol));
            nameTV.setText(account.name);
            descTV.setText(account.type.getName(getActivity()));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToAccountDetail(getActivity(), account.id);
                }
            });
            return v;
        }
    }

    /**
     * year and month come from the refresh task that loaded the budgets and serve only the
     * click-through transaction filter.
     */
    private class BudgetAdapter extends BaseAdapter {
        private List<Budget> budgets;
        private int year, month;

        public BudgetAdapter(List<Budget> budgets, int year, int month) {
            this.budgets = budgets;
            this.year = year;
            this.month = month;
        }

        @Override
        public int getCount() {
            return Math.min(budgets.size(), BUDGETS_MAX_COUNT);
        }

        @Override
        public Object getItem(int position) {
            return budgets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_update_fast_approaching_budget_item, null);
            final Budget budget = budgets.get(position);

            TextView categoryTV = (TextView) v.findViewById(R.id.fast_approaching_budget_category_tv);
            TextView leftTV = (TextView) v.findViewById(R.id.fast_approaching_budget_left_tv);
            TextView stateTV = (TextView) v.findViewById(R.id.fast_approaching_budget_state_tv);
            ProgressChartView chart = (ProgressChartView) v.findViewById(R.id.budget_chart);
            chart.setBarHeight(DensityUtil.dip2px(getActivity(), 20));
            chart.setBarBackgroundColor(getResources().getColor(R.color.progress_chart_bg));
            // This color is only a default. The state check below always replaces it with yellow,
            // red or green before the row is returned.
            chart.setActualProgressColor(getResources().getColor(R.color.progress_chart_spent));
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

            // Shows the size of the remaining amount, with the label choosing the direction. A
            // nLeftAmount of -35 shows "35" with app_over, and 35 shows "35" with app_left.
            leftTV.setText(FormatUtils.formatCurrency(getActivity(), Math.abs(budget.nLeftAmount), 0, getCurrencySymbol()));
            if (budget.nLeftAmount < 0) {
                stateTV.setText(R.string.app_over);
            } else {
                stateTV.setText(R.string.app_left);
            }
            categoryTV.setText(budget.nCategoryName);

            // State -1 means overspent (red), 0 means spending ahead of the month's pace (yellow),
            // and 1 means on track or unused (green).
            int state = computeState(budget.nLeftAmount, budget.nUsedRatio);
            if (state == 0) {
                chart.setActualProgressColor(getResources().getColor(R.color.yellow));
            } else if (state == -1) {
                chart.setActualProgressColor(getResources().getColor(R.color.red));
            } else {
                chart.setActualProgressColor(getResources().getColor(R.color.green));
            }
            chart.setActualProgress((float) budget.nUsedRatio);

            // Sets the expected progress to getDay divided by getThisMonthMaxDay for the server
            // time. On day 15 of a 30-day month, that is 0.5.
            chart.setExpectProgress((float) DateTimeUtils.getDay(getServerTime()) / (float) DateTimeUtils.getThisMonthMaxDay(getServerTime()));

            // Formats the comment as "<used> of <budget>", both in the base symbol with no
            // decimals, for example "120 of 300".
            chart.setProgressComment(formatProgressComment(budget.nUsedAmount, budget.amount));

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens expense transactions for the budget's category and its subcategories
                    // in the loaded year and month. Hidden transactions are excluded and amounts
                    // are shown in base currency, matching what the budget measures.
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
                }
            });
            // Runs after all chart settings, so each newly built row animates its bar once.
            chart.animateSwipe();

            return v;
        }

        private String formatProgressComment(double usedAmount, double amount) {
            // The word " of " is a hard-coded literal, not a string resource, so it is not
            // localized.
            return FormatUtils.formatCurrency(getActivity(), usedAmount, 0, getCurrencySymbol()) + " of " + FormatUtils.formatCurrency(getActivity(), amount, 0, getCurrencySymbol());
        }

        /**
         * Any negative leftAmount returns -1 first. Otherwise usage is compared with expect, the
         * elapsed fraction of the month. Usage may run ahead of that pace by at most one third of
         * the remaining fraction and still return 1.
         */
        private int computeState(double leftAmount, double usedRatio) {
            if (leftAmount < 0) {
                return -1;
            }
            double expect = DateTimeUtils.getDay(getServerTime()) / (double) DateTimeUtils.getThisMonthMaxDay(getServerTime());
            // On day 15 of 30, expect is 0.5 and the allowance is 0.5/3 ≈ 0.167. usedRatio 0.6 is
            // 0.1 ahead and returns 1, while 0.7 is 0.2 ahead and returns 0. A ratio below expect
            // gives a negative difference and also returns 1.
            if (usedRatio <= 0 || usedRatio - expect <= (1 - expect) / 3) {
                return 1;
            }
            return 0;
        }
    }
}
