/*
 * Shows a form for creating an account from a name, type, opening balance and currency, then
 * stores it and hands it back to the calling screen. initData sets the defaults (cash type, base
 * currency) before initView fills the labels from them. The type label opens a list dialog. The
 * currency label starts a chooser activity, whose result comes back through onActivityResult and
 * replaces the currency field. Saving from the toolbar action or the keyboard's done key runs
 * checkInput and then addAccount, which allocates an id, writes the account through AccountDao,
 * sets the result intent and finishes.
 */
package bravevex.lonicerabook.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.StringUtils;
import bravevex.lonicerabook.widget.EmojiFilter;
import bravevex.lonicerabook.widget.ListDialog;

/**
 * Added account page
 *
 */
public class AddAccountActivity extends TitleActivity {
    private TextView accountTypeTV;
    private EditText accountNameET;
    private EditText accountBalanceET;
    private TextView accountCurrencyCodeTV;
    private ListDialog typeDialog;
    private AccountType type;
    /**
     * Request code for the currency chooser; onActivityResult acts only on results carrying it.
     */
    private final static int ARC_CUR = 100;
    //选择的币种
    private Currency currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_add);
        // initData must run first, because initView reads type and currency to set the initial
        // label text.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getString(R.string.stat_account_add));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_account_add));
    }

    private void initData() {
        type = AccountType.CASH;
        currency = getBaseCurrency();
    }

    private void initView() {
        setTitle(R.string.app_add_account);
        setAddEnabled(false);
        setMoreEnabled(false);
        // addAction returns the icon view, which gets 16dp of horizontal padding on each side,
        // converted to pixels for the screen density.
        ImageView doneIV = addAction(R.drawable.ic_done_white_24dp, 0, null, getString(R.string.com_save));
        doneIV.setPadding(DensityUtil.dip2px(this, 16), 0, DensityUtil.dip2px(this, 16), 0);
        doneIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    addAccount();
                }
            }
        });

        accountCurrencyCodeTV = (TextView) findViewById(R.id.account_currency_code_tv);
        accountNameET = (EditText) findViewById(R.id.account_name_et);
        // The name field drops whatever EmojiFilter rejects and is capped at 32 characters.
        accountNameET.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(32)});
        accountTypeTV = (TextView) findViewById(R.id.account_type_tv);
        accountBalanceET = (EditText) findViewById(R.id.account_balance_et);

        accountTypeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideSoftInput(v);
                showTypeDialog();
            }
        });

        // Opening the dialog on focus as well as on click covers the label gaining focus without a
        // tap.
        accountTypeTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DeviceUtils.hideSoftInput(v);
                    showTypeDialog();
                }
            }
        });
        //币种编辑框
        accountCurrencyCodeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.hideSoftInput(v);
                //跳转币种选择界面
                PageRouter.jumpToCurrencyChooserForResult(AddAccountActivity.this, ARC_CUR, false, 1, null);
            }
        });

        accountCurrencyCodeTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    DeviceUtils.hideSoftInput(v);
                    //跳转币种选择界面
                    PageRouter.jumpToCurrencyChooserForResult(AddAccountActivity.this, ARC_CUR, false, 1, null);
                }
            }
        });

        // With a null currency the label keeps the text from the layout.
        if (currency != null) {
            accountCurrencyCodeTV.setText(currency.name);
        }

        if (type != null) {
            accountTypeTV.setText(type.getName(getApplicationContext()));
        }

        accountBalanceET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action is consumed (returns true); other actions return false so
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    DeviceUtils.hideSoftInput(accountBalanceET);
                    if (checkInput()) {
                        addAccount();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void addAccount() {
        String name = accountNameET.getText().toString().trim();
        // Double.valueOf throws on malformed text; both call sites run checkInput, which applies
        // StringUtils.isNumber, before reaching this.
        double balance = Double.valueOf(accountBalanceET.getText().toString().trim());
        AccountType type = this.type;
        String currency;
        // The account stores the currency by its code, falling back to the base currency code when
        // no currency object is held.
        if (this.currency != null) {
            currency = this.currency.code;
        } else {
            currency = getBaseCurrencyCode();
        }

        // The id is taken from AccountDao.nextId on the work database, then the account is added
        // there with visible status.
        long id = AccountDao.nextId(getWorkDatabase());
        Account account = new Account(id, name, type, balance, Visibility.VISIBLE, currency);
        AccountDao.add(getWorkDatabase(), account);

        // The result is set before finish so the caller receives the new account under the
        // "account" extra.
        setResult(account);
        requestPendingRefresh();
        finish();
    }

    private void setResult(Account account) {
        Intent data = new Intent();
        data.putExtra("account", account);
        setResult(RESULT_OK, data);
    }

    /**
     * Returns true only when a currency is set, the trimmed name is non-empty, and the trimmed
     * balance is non-empty and passes StringUtils.isNumber. On the first failing field it toasts a
     * hint and focuses that field; a null currency returns false with no toast. Example: name
     * "Wallet" with an empty balance shows the balance hint, focuses the balance field and returns
     * false.
     */
    private boolean checkInput() {
        if (currency != null) {
            String name = accountNameET.getText().toString().trim();
            String balanceStr = accountBalanceET.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                toast(R.string.account_input_name_hint);
                accountNameET.requestFocus();
            } else if (TextUtils.isEmpty(balanceStr)) {
                toast(R.string.account_input_balance_hint);
                accountBalanceET.requestFocus();
            } else if (!StringUtils.isNumber(balanceStr)) {
                toast(R.string.account_input_balance_format_hint);
                accountBalanceET.requestFocus();
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ARC_CUR && resultCode == RESULT_OK) {
            if (data != null) {
                // The chooser returns a list under "currencies" and only its first entry is used;
                // a missing or empty list leaves the current selection as it was.
                ArrayList<Currency> currentCurrencies = (ArrayList<Currency>) data.getSerializableExtra("currencies");
                if (currentCurrencies != null && !currentCurrencies.isEmpty()) {
                    currency = currentCurrencies.get(0);
                    if (currency != null) {
                        accountCurrencyCodeTV.setText(currency.name);
                    }
                }
            }
        }
    }

    /**
     * The dialog is built on the first call and reused after that. Each row's listener captures
     * its index into the values() array, so picking a row sets type and updates the label. Back or
     * an outside tap cancels without changing the type.
     */
    private void showTypeDialog() {
        if (typeDialog == null) {
            typeDialog = new ListDialog(this);
            typeDialog.setTitle(R.string.account_select_type);
            final AccountType[] types = AccountType.values();
            for (int i = 0; i < types.length; i++) {
                final int index = i;
                typeDialog.add(types[i].getName(getApplicationContext()), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        type = types[index];
                        accountTypeTV.setText(type.getName(getApplicationContext()));
                    }
                });
            }
            typeDialog.setCancelable(true);
            typeDialog.setCanceledOnTouchOutside(true);
            typeDialog.show();
        } else {
            typeDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        if (typeDialog != null) {
            typeDialog.dismiss();
        }
    }

}
