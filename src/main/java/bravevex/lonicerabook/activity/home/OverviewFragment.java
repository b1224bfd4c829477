/*
 * Fills the home overview tab with this month's cash flow, a balance row for each account type
 * chosen in the user's options, and total assets. onResume logs the page start and calls
 * onRefresh. onRefresh reads the database, server time and chosen types on the calling thread,
 * computes the figures in a BackgroundTask, and builds the rows in onPostExecute. The
 * CashflowFragment child is added once in initView and is handed the new cash flow stat on every
 * refresh. Pull-to-refresh does not reload the tab itself; it asks the activity to sync.
 */
package bravevex.lonicerabook.activity.home;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import bravevex.android.sdk.http.BackgroundTask;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountStat;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.CashflowStat;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.CashflowDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.OverlayScrollView;

/**
 * Home "overview" tab: this month's cash flow, the balances of the account types chosen in the
 * options, and the total assets. The host must be a HomeActivity.
 */
public class OverviewFragment extends Fragment implements OverlayScrollView.OnOverlayScrollListener {
    /**
     * Wired in initView to overlay views that live in the host activity's layout; onOverlayReached
     * passes events back to it.
     */
    private OverlayScrollView overlayScrollView;
    /**
     * Created and committed in initView, so it is never null by the time onRefresh gets past its
     * guard.
     */
    private CashflowFragment cashflowFragment;
    /**
     * Set in initView; onRefresh treats null here as "view not created yet" and returns.
     */
    private LinearLayout accountStatsLL;
    private TextView totalAssetsTV;
    /**
     * One listener shared by every account-type row and the total-assets row, so each of them
     * opens the accounts page.
     */
    private View.OnClickListener accountsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PageRouter.jumpToAccount(getActivity());
        }
    };

    public OverviewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_overview, container, false);
        initView(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        StatManager.onPageStart(getActivity(), getString(R.string.stat_home_overview));
        // Reloads on every resume, so changes made on other screens show up when the user comes
        // back to this tab.
        onRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same page name as onPageStart in onResume, so the two calls pair up.
        StatManager.onPageEnd(getActivity(), getString(R.string.stat_home_overview));
    }

    private void initView(View v) {
        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_ll);
        // The 105 and 233 dp values are converted to pixels for the device; the spinner starts at
        // the first and settles at the second, measured from the top.
        refreshLayout.setProgressViewOffset(false, DensityUtil.dip2px(getContext(), 105), DensityUtil.dip2px(getContext(), 233));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // As on the updates tab: the spinner goes at once and the sync runs on its own.
                refreshLayout.setRefreshing(false);
                // The refresh gesture can still fire while the activity is finishing; in that case
                // no sync is started.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                ((BaseActivity) getActivity()).sync();
            }
        });

        overlayScrollView = (OverlayScrollView) v.findViewById(R.id.scrollview);
        // These views are looked up in the activity's layout rather than this fragment's, so the
        // host must contain them by the time onCreateView runs.
        overlayScrollView.setOverlayView(getActivity().findViewById(R.id.overlay));
        // The cast throws ClassCastException if the host is not a HomeActivity.
        overlayScrollView.setOnOverlayScrollListener((HomeActivity) getActivity());
        overlayScrollView.setRemainView(getActivity().findViewById(R.id.remain));
        overlayScrollView.setOverlayContainerView(getActivity().findViewById(R.id.overlay_container));

        cashflowFragment = new CashflowFragment();
        // commit() is asynchronous, so the child's view may not exist yet when the first refresh
        // result arrives.
        getChildFragmentManager().beginTransaction().replace(R.id.cashflow_fl, cashflowFragment).commit();

        accountStatsLL = (LinearLayout) v.findViewById(R.id.account_stats_ll);
        // The total row reuses the name_tv, desc_tv and amount_tv ids used by the type rows, so it
        // is filled the same way.
        View totalAssets = v.findViewById(R.id.total_assets);
        ((TextView) totalAssets.findViewById(R.id.name_tv)).setText(R.string.overview_total_assets);
        totalAssets.findViewById(R.id.desc_tv).setVisibility(View.GONE);
        totalAssetsTV = (TextView) totalAssets.findViewById(R.id.amount_tv);
        totalAssets.setOnClickListener(accountsListener);
    }

    /**
     * Public so the host can reload the tab. It does nothing before the view exists or once the
     * activity is gone or finishing.
     */
    public void onRefresh() {
        if (accountStatsLL == null || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        final BaseActivity activity = (BaseActivity) getActivity();
        // Read on the calling thread and captured as final locals, so the background task does not
        // touch the activity.
        final SQLiteDatabase db = activity.getWorkDatabase();
        final long serverTime = activity.getServerTime();
        // May be null; the loop in doInBackground then builds no type rows.
        final List<AccountType> types = activity.getUserPrefsManager().getOverviewShowAccountTypes();

        // Each refresh starts a new task whose fields are written in doInBackground and read only
        // in onPostExecute.
        Transport.execute(new BackgroundTask<Void>() {
            private CashflowStat cashflowStat;
            private List<AccountStat> accountStats = new ArrayList<AccountStat>();
            private double totalAssets;

            @Override
            public void onPreExecute() {
            }

            @Override
            public Void doInBackground() {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(serverTime);
                // Calendar.MONTH is zero-based and is passed on unchanged; one month is requested
                // and its single stat is taken with get(0).
                cashflowStat = CashflowDao.getCashflowStats(db, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1).get(0);

                // Each chosen type's visible accounts, summed in the base currency.
                List<Account> accounts = AccountDao.getVisibleAccounts(db);
                // Each type is matched against every visible account. For example, chosen types
                // cash and credit, with cash accounts of 100 and 50, give cash 150 and credit 0. A
                // chosen type with no accounts still gets a row showing zero.
                for (int i = 0; types != null && i < types.size(); i++) {
                    AccountStat stat = new AccountStat();
                    stat.type = types.get(i);
                    for (int j = 0; j < accounts.size(); j++) {
                        if (accounts.get(j).type == stat.type) {
                            stat.numBalance += accounts.get(j).nBaseRealBalance;
                        }
                    }
                    accountStats.add(stat);
                }
                // Comes from its own query rather than from summing the rows above, so it need not
                // equal their total.
                totalAssets = AccountDao.getTotalAccountAssets(db);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // Results that arrive after the fragment is detached are dropped.
                if (!isAdded()) {
                    return;
                }
                // The stat is stored before the view check, so the child can use it whether or not
                // its view exists yet.
                cashflowFragment.setCashflowStat(cashflowStat);
                // Before its view exists, the child shows the stat when it creates the view.
                if (cashflowFragment.getView() != null) {
                    cashflowFragment.onRefresh();
                }

                String symbol = activity.getBaseCurrencySymbol();
                // Rows are rebuilt from scratch on every refresh, so repeated refreshes do not
                // stack duplicate rows.
                accountStatsLL.removeAllViews();
                for (int i = 0; i < accountStats.size(); i++) {
                    AccountStat stat = accountStats.get(i);
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_update_account_item, accountStatsLL, false);
                    ((TextView) v.findViewById(R.id.name_tv)).setText(stat.type.getName(getActivity()));
                    v.findViewById(R.id.desc_tv).setVisibility(View.GONE);
                    ((TextView) v.findViewById(R.id.amount_tv)).setText(FormatUtils.formatCurrency(getActivity(), stat.numBalance, 0, symbol));
                    v.setOnClickListener(accountsListener);
                    accountStatsLL.addView(v);
                }
                totalAssetsTV.setText(FormatUtils.formatCurrency(getActivity(), totalAssets, 0, symbol));
            }
        }, 50);
    }

    @Override
    public void onOverlayReached() {
        // Hands the overlay-reached event back to the scroll view.
        overlayScrollView.overlayReached();
    }
}
