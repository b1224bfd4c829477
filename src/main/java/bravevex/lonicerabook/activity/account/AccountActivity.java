/*
 * Shows the user's visible accounts as a list under a header holding their summed balance.
 * onRefresh refills the shared accounts list from the work database, then refreshView totals the
 * balances, notifies the adapter and switches between the empty prompt and the content.
 * AccountAdapter reads that same list on every call, so the list has to be refilled before
 * notifyDataSetChanged runs. The add-account menu item and the empty prompt both open the add
 * page, and tapping a row opens that account's detail page.
 */
package bravevex.lonicerabook.activity.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.NavigationActivity;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.FormatUtils;

/**
 * Account Activity
 */
public class AccountActivity extends NavigationActivity {
    /**
     * Container for the list and the total, hidden while there are no accounts.
     */
    private View content;
    private ListView lv;
    private TextView emptyTV;//Data is empty TextView
    private TextView amountTV;
    /**
     * This one list instance is cleared and refilled, never replaced, so the adapter, which reads
     * it directly, sees the current data.
     */
    private List<Account> accounts = new ArrayList<Account>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account);

        initView();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same stat string.
        StatManager.onPageStart(this, getString(R.string.stat_account));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_account));
    }


    @Override
    public void onRefresh() {
        super.onRefresh();

        // Clearing first stops repeated refreshes from duplicating rows, and a null or empty DAO
        // result leaves the list empty, which refreshView shows as the empty state.
        this.accounts.clear();
        List<Account> accounts = AccountDao.getVisibleAccounts(getWorkDatabase());
        if (accounts != null && !accounts.isEmpty()) {
            this.accounts.addAll(accounts);
        }

        refreshView();
    }

    private void initView() {
        setTitle(R.string.app_account);

        addMenu(0, getString(R.string.app_add_account), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToAccountAdd(AccountActivity.this);
            }
        });
        // Highlight the account entry in the navigation bar
        setNavSelection(3);

        content = findViewById(R.id.content);
        lv = (ListView) findViewById(R.id.account_lv);
        amountTV = (TextView) findViewById(R.id.amount_tv);
        amountTV.setTypeface(getLanTing());
        emptyTV = (TextView) findViewById(R.id.empty_tv);
        // The empty prompt is tappable as a shortcut to adding the first account.
        emptyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToAccountAdd(AccountActivity.this);
            }
        });

        adapter = new AccountAdapter();
        lv.setAdapter(adapter);
    }

    private void refreshView() {
        String baseCurrencySymbol = getBaseCurrencySymbol();
        // One base currency symbol is swapped for a different glyph before formatting, and any
        // other symbol passes through unchanged; getView does the same swap so the header and the
        // rows match.
        if ("\u00a5".equals(baseCurrencySymbol)) {
            baseCurrencySymbol = "\uffe5";
        }
        // The total is the sum of each account's nBaseRealBalance, so balances 120.5 and -20.5
        // give 100.0, and an empty list gives 0.
        double totalAmount = 0;
        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            totalAmount += account.nBaseRealBalance;
        }
        amountTV.setText(FormatUtils.formatCurrency(getApplicationContext(), totalAmount, 0, baseCurrencySymbol));

        //Refresh list content
        adapter.notifyDataSetChanged();

        //Null data processing
        if (accounts.isEmpty()) {
            emptyTV.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
        } else {
            emptyTV.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
    }

    private class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, not the account id, and clicks use account.id instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused, and a new one is inflated only when none is passed in.
            if (v == null) {
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.account_list_item, null);
            }

            TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
            TextView balanceTV = (TextView) v.findViewById(R.id.balance_tv);
            TextView typeTV = (TextView) v.findViewById(R.id.type_tv);
            TextView updateDateTV = (TextView) v.findViewById(R.id.update_date_tv);
            nameTV.setTypeface(getLanTing());
            balanceTV.setTypeface(getLanTing());

            // Declared final so the click listener below captures this row's account.
            final Account account = accounts.get(position);

            String symbol = getBaseCurrencySymbol();
            if ("\u00a5".equals(symbol)) {
                symbol = "\uffe5";
            }

            nameTV.setText(account.name);
            balanceTV.setText(FormatUtils.formatCurrency(getApplicationContext(), account.nBaseRealBalance, 0, symbol));
            typeTV.setText(account.type.getName(getApplicationContext()));

            // Multiplying by 1000L does the math in long, so a value such as 1,700,000,000 becomes
            // 1,700,000,000,000 without int overflow.
            updateDateTV.setText(FormatUtils.formatUpdateTime(getApplicationContext(), account.accessTime * 1000L));

            // The listener is reset on every bind so a recycled row opens its current account, not
            // the account it showed before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToAccountDetail(AccountActivity.this, account.id);
                }
            });
            return v;
        }
    }
}
