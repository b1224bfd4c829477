/*
 * Shows the transaction list screen. It reads an optional TransactionView from the launching
 * intent, hands it to the TransactionsFragment declared in the layout, passes refreshes to that
 * fragment and shows the record count in the title.
 */
package bravevex.lonicerabook.activity.transactions;

import android.os.Bundle;
import android.text.TextUtils;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.TransactionView;

/**
 * 交易记录Activity
 */
public class TransactionsActivity extends TitleActivity {

    private TransactionsFragment transactions;
    private TransactionView transactionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transactions);
        initData();
        initView();
    }

    private void initData() {
        // The extra may be absent, leaving transactionView null; refreshTitleView handles that
        // case.
        this.transactionView = (TransactionView) getIntent()
                .getSerializableExtra("transactionView");
    }

    private void initView() {
        setTitle(R.string.app_all_transaction);

        // The fragment comes from the layout, so this must run after setContentView.
        transactions = (TransactionsFragment) getSupportFragmentManager().findFragmentById(
                R.id.transactions);
        transactions.setTransactionView(transactionView);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        transactions.onRefresh();
    }

    public void refreshTitleView(int count) {
        // With a title "Food" and count 3 the bar reads "Food (3)"; with no view or an empty title
        // the generic transaction label is used instead.
        if (transactionView != null && !TextUtils.isEmpty(transactionView.title)) {
            setTitle(transactionView.title + " (" + count + ")");
        } else {
            setTitle(getResources().getString(R.string.app_transaction) + " (" + count + ")");
        }
    }
}
