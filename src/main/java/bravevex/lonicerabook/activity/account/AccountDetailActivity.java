/*
 * Shows one stored account, picked by the id passed in the launching intent, and lets the user
 * rename it, change its type, currency and hidden flag, move its balance time, correct its
 * balance, open its transaction lists or transfer page, or soft-delete it. onCreate loads the
 * local exchange rates and the id, then binds the views and attaches click handlers to most rows.
 * onRefresh reloads the account from the work database, and refreshView copies it into the views.
 * Most edits run from a dialog callback that changes the shared account field, stamps updateTime,
 * writes the row with AccountDao, and then calls requestRefresh(true). A balance correction either
 * overwrites the stored balance or records an income or expense transaction for the gap.
 */
package bravevex.lonicerabook.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.bean.ExchangeRate;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.ConfirmDialog;
import bravevex.lonicerabook.widget.DatePickerDialog;
import bravevex.lonicerabook.widget.EditDialog;
import bravevex.lonicerabook.widget.EmojiFilter;
import bravevex.lonicerabook.widget.ListDialog;
import bravevex.lonicerabook.widget.NoTitleConfirmDialog;
import bravevex.lonicerabook.widget.OnIntervalClickListener;
import bravevex.lonicerabook.widget.Switch;
import bravevex.lonicerabook.widget.TimePickerDialog;
import bravevex.lonicerabook.widget.TitleMessageDialog;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.timepicker.TimePicker;

/**
 * 账户详情
 *
 */
public class AccountDetailActivity extends TitleActivity {

    /**
     * Request code for the currency chooser; onActivityResult acts on a result only when it
     * carries this code.
     */
    private static final int ARC_CUR = 100;
    /**
     * 隐藏开关
     */
    private Switch hideSwitch;
    /**
     * 要展示详情的账户
     */
    private Account account;
    /**
     * 账户id
     */
    private long id;
    /**
     * 账户名称
     */
    private TextView accountNameTV;
    /**
     * 账户名称栏
     */
    private LinearLayout accountNameLL;
    /**
     * 账户类型
     */
    private TextView accountTypeTV;
    /**
     * 账户类型栏
     */
    private LinearLayout accountTypeLL;
    /**
     * 货币种类
     */
    private TextView accountCurrencyCodeTV;
    /**
     * 货币种类栏
     */
    private LinearLayout accountCurrencyCodeLL;
    /**
     * 账户余额
     */
    private TextView accountBalanceTV;
    /**
     * 账户余额栏
     */
    private LinearLayout accountBalanceLL;
    /**
     * 账户创建时间
     */
    private TextView accountCreateDateTV;
    /**
     * 账户余额更新日期
     */
    private TextView accountBalanceDateTV;
    /**
     * 账户余额更新下的时间
     */
    private TextView accountBalanceTimeTV;
    /**
     * 账户余额更新日期栏
     */
    private LinearLayout accountBalanceDateLL;
    /**
     * 账户流入
     */
    private TextView accountFlowInTV;
    /**
     * 账户流出
     */
    private TextView accountFlowOutTV;
    /**
     * 余额校正对话框
     */
    private BalanceCorrectionDialog balanceDialog;
    /**
     * 删除确认
     */
    private NoTitleConfirmDialog deleteDialog;
    /**
     * 所有交易
     */
    private LinearLayout allTransactionsLL;
    /**
     * 交易数量
     */
    private TextView numTransactionsTV;
    /**
     * Local exchange rates, read once in onCreate; the field stays null if reading fails, and
     * difference transactions then get a base rate of -1.
     */
    private ExchangeRate er;
    /**
     * 外币交易
     */
    private LinearLayout foreignLL;
    /**
     * Shows the account's count of transactions in a currency other than its own.
     */
    private TextView foreignNumTV;
    /**
     * Account type picker, rebuilt on each opening; the field keeps the last one so it can be
     * dismissed before a new one opens and in onDestroy.
     */
    private ListDialog typesDialog;
    /**
     * Rename dialog, kept for the same reason as the type picker: dismissal before reopening and
     * in onDestroy.
     */
    private EditDialog nameDialog;
    /**
     * 隐藏帐户提示
     */
    private TitleMessageDialog hideHintDialog;

    /**
     * 修改确认
     */
    private ConfirmDialog chanageCurrencyDialog;

    /**
     * 日期选择框
     */
    private DatePickerDialog datePickerDialog;
    /**
     * 时间选择框
     */
    private TimePickerDialog timePickerDialog;
    /**
     * Confirms a new balance time picked in the date or time dialog before it is saved.
     */
    private ConfirmDialog updateBalanceTimeDialog;
    /**
     * Row that opens the transfer page for this account.
     */
    private LinearLayout transferLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_detail);

        // Exchange rates are loaded before the views are built. A failed load is only printed, so
        // the page still opens without rates. initData runs before initView so id is set before
        // anything reads it.
        try {
            er = ExchangeRate.getLocalExchangeRate(getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        }

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the start of this page for statistics; onPause ends it with the same label so the
        // two calls pair up.
        StatManager.onPageStart(this, getString(R.string.stat_account_detail));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_account_detail));
    }

    private void initView() {
        // The handlers attached below read the account field, which only onRefresh fills, so they
        // depend on a refresh having loaded it.
        setTitle(R.string.account_detail);
        //添加删除菜单
        addMenu(0, getString(R.string.account_detail_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        accountNameTV = (TextView) findViewById(R.id.account_name_tv);
        accountNameLL = (LinearLayout) findViewById(R.id.account_name_ll);
        accountTypeTV = (TextView) findViewById(R.id.account_type_tv);
        accountTypeLL = (LinearLayout) findViewById(R.id.account_type_ll);
        accountCurrencyCodeTV = (TextView) findViewById(R.id.account_currency_code_tv);
        accountCurrencyCodeLL = (LinearLayout) findViewById(R.id.account_currency_code_ll);
        accountBalanceLL = (LinearLayout) findViewById(R.id.account_balance_ll);
        accountBalanceTV = (TextView) findViewById(R.id.account_balance_tv);
        accountCreateDateTV = (TextView) findViewById(R.id.account_create_date_tv);
        accountBalanceDateLL = (LinearLayout) findViewById(R.id.account_balance_date_ll);
        accountBalanceDateTV = (TextView) findViewById(R.id.account_balance_date_tv);
        accountBalanceTimeTV = (TextView) findViewById(R.id.account_balance_time_tv);
        accountFlowInTV = (TextView) findViewById(R.id.account_flow_in_tv);
        accountFlowOutTV = (TextView) findViewById(R.id.account_flow_out_tv);

        allTransactionsLL = (LinearLayout) findViewById(R.id.account_all_transactions_ll);
        numTransactionsTV = (TextView) findViewById(R.id.account_num_transactions_tv);
        foreignLL = (LinearLayout) findViewById(R.id.account_foreign_transactions_ll);
        foreignNumTV = (TextView) findViewById(R.id.account_foreign_num_transactions_tv);
        transferLL = (LinearLayout) findViewById(R.id.transfer_ll);

        hideSwitch = (Switch) findViewById(R.id.account_hide_switch);

        hideSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read as the hidden state the user wants. The switch is then put
                // back to the stored flag, and the refresh that follows shows whatever was saved.
                boolean isHidden = hideSwitch.isChecked();
                hideSwitch.setChecked(account.isHidden);
                updateHidden(isHidden);
                requestRefresh(true);
            }
        });

        //为名称栏设置点击监听
        accountNameLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNameDialog();
            }
        });

        //类型监听
        accountTypeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypesDialog();
            }
        });

        //货币种类对话框
        accountCurrencyCodeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the currency chooser for a result under ARC_CUR; the choice comes back in
                // onActivityResult, which asks for confirmation before changing the code.
                PageRouter.jumpToCurrencyChooserForResult(AccountDetailActivity.this, ARC_CUR, false, 1, null);
            }
        });

        //为余额栏设置监听
        accountBalanceLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改余额
                showEditBalanceDialog();
            }
        });

        //设置更新日期监听
        accountBalanceDateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        accountBalanceTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });

        //所有交易账户
        allTransactionsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lists every transaction that touches this account, whether as its own account or
                // as the source or target of a transfer. For id 7 the filter reads accountId=7 or
                // outAccountId=7 or inAccountId=7.
                TransactionView qv = new TransactionView();
                qv.title = account.name;
                qv.lookAccountId = account.id;
                qv.extraSelections = "accountId=" + account.id + " or " + "outAccountId=" + account.id
                        + " or " + "inAccountId=" + account.id;
                qv.amountView = TransactionView.AmountView.ACCOUNT;
                PageRouter.jumpToTransactions(AccountDetailActivity.this, qv);
            }
        });

        //进入外币交易界面
        foreignLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransactionView qv = new TransactionView();
                qv.title = account.name;
                qv.lookAccountId = account.id;
                // Uses the same three-way account match, wrapped in parentheses so the currency
                // test applies to all of it, and keeps only transactions whose currency code
                // differs from the account's. For id 7 with currency code X the filter is
                // (accountId=7 or outAccountId=7 or inAccountId=7) and currencyCode!="X".
                qv.extraSelections = "(accountId=" + account.id + " or " + "outAccountId=" + account.id
                        + " or " + "inAccountId=" + account.id + ") and " + "currencyCode!=\""
                        + account.currencyCode + "\"";
                qv.amountView = TransactionView.AmountView.SELF;
                PageRouter.jumpToTransactions(AccountDetailActivity.this, qv);
            }
        });
        //转账界面跳转
        transferLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // account is null until a refresh has found it, and the jump is skipped in that
                // case.
                if (account != null) {
                    PageRouter.jumpToTransfer(AccountDetailActivity.this, account, 0);
                }
            }
        });
    }

    private void initData() {
        // If the extra is missing, the id is 0, and onRefresh looks up that value.
        id = getIntent().getLongExtra("id", 0);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        //重新获取账户
        account = AccountDao.find(getWorkDatabase(), id);
        // When no account is found, the views keep their old text, only a toast is shown, and the
        // account field is left null.
        if (account == null) {
            toast(R.string.account_not_exists);
        } else {
            refreshView();
        }
    }

    private void updateBalanceTime(int balanceTime) {
        // Only the balance time changes. updateTime is stamped with the current time in whole
        // seconds, as in every update method here.
        account.balanceTime = balanceTime;
        account.updateTime = (int) (System.currentTimeMillis() / 1000);
        AccountDao.update(getWorkDatabase(), account);
    }

    private void updateHidden(boolean isHidden) {
        account.isHidden = isHidden;
        account.updateTime = (int) (System.currentTimeMillis() / 1000);
        AccountDao.update(getWorkDatabase(), account);

        // The hint appears only when hiding the account, not when showing it again.
        if (isHidden) {
            showHideHintDialog();
        }
    }

    /**
     * 修改余额
     */
    private void updateBalance(double balance, boolean isMakeDifference) {
        // The entered value is compared with nRealBalance, the first figure on the balance row,
        // not with the stored balance. Example: a real balance of 120 and an entry of 100 give
        // diff -20. With isMakeDifference a -20 expense is recorded; otherwise balance becomes 100
        // and balanceTime becomes now. An unchanged value writes nothing in either mode.
        double diff = balance - account.nRealBalance;
        if (diff == 0) {
            return;
        }
        if (isMakeDifference) {
            if (diff == 0) {
                return;
            }
            addDiffCategory(diff, account.id);
        } else {
            // Overwrites the stored balance and moves the balance time to now; updateTime gets the
            // same second.
            account.balance = balance;
            account.balanceTime = (int) (System.currentTimeMillis() / 1000);
            account.updateTime = account.balanceTime;
            AccountDao.update(getWorkDatabase(), account);
        }
    }

    /**
     * 修改名称
     */
    private void updateName(String name) {
        account.name = name;
        account.updateTime = (int) (System.currentTimeMillis() / 1000);
        AccountDao.update(getWorkDatabase(), account);
    }

    /**
     * 修改类型
     */
    private void updateType(AccountType type) {
        account.type = type;
        account.updateTime = (int) (System.currentTimeMillis() / 1000);
        AccountDao.update(getWorkDatabase(), account);
    }

    /**
     * 修改货币种类
     */
    private void updateCurrencyCode(String currencyCode) {
        // Only the code is replaced; no stored amount is converted here.
        account.currencyCode = currencyCode;
        account.updateTime = (int) (System.currentTimeMillis() / 1000);
        AccountDao.update(getWorkDatabase(), account);
    }

    /**
     * 删除账户
     */
    private void delete(long id) {
        // Soft delete: the row stays in the database and is only marked INVISIBLE.
        AccountDao.setVisibility(getWorkDatabase(), id, Visibility.INVISIBLE);
    }

    private void showDeleteDialog() {
        // The delete dialog is built once and reused on later openings, unlike the other dialogs
        // here, which are rebuilt each time.
        if (deleteDialog == null) {
            deleteDialog = new NoTitleConfirmDialog(this);
            deleteDialog.setMessage(getString(R.string.account_delete_account_hint));
            deleteDialog.setCancelButton(getString(R.string.app_cancel));
            deleteDialog.setDoneButton(getString(R.string.app_delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();

                    // After marking the account invisible, the page asks for a refresh and closes,
                    // since nothing is left to edit.
                    delete(account.id);
                    requestRefresh(true);
                    finish();
                }
            });
        }

        deleteDialog.show();
    }

    /**
     * 刷新内容
     */
    private void refreshView() {
        // The symbol of the account's currency is used for every amount shown on the page.
        Currency currency = Currencies.getCurrency(getApplicationContext(), account.currencyCode);
        String symbol = currency.symbol;
        accountNameTV.setText(account.name);
        accountTypeTV.setText(account.type.getName(getApplicationContext()));
        accountCurrencyCodeTV.setText(currency.name);
        // Times are stored as int seconds. The cast to long comes before multiplying by 1000,
        // because a value near 1.7 billion seconds times 1000 would overflow int.
        accountCreateDateTV.setText(
                getString(
                        R.string.account_create_from_date,
                        FormatUtils.formatDate(((long) account.createTime * 1000))
                )
        );
        accountBalanceDateTV.setText(FormatUtils.formatDateChinese(((long) account.balanceTime * 1000)));
        accountBalanceTimeTV.setText(FormatUtils.formatHourMinute(((long) account.balanceTime * 1000)));
        // The balance row shows two figures, nRealBalance and then the stored balance, joined by a
        // slash.
        accountBalanceTV.setText(
                FormatUtils.formatCurrency(getApplicationContext(), account.nRealBalance, 2, 10, symbol) + "/" +
                        FormatUtils.formatCurrency(getApplicationContext(), account.balance, 2, 10, symbol));
        accountFlowInTV.setText(FormatUtils.formatCurrency(getApplicationContext(), account.nFlowin, 2, 10, symbol));
        accountFlowOutTV.setText(FormatUtils.formatCurrency(getApplicationContext(), account.nFlowout, 2, 10, symbol));
        numTransactionsTV.setText(String.valueOf(account.nNumTransactions));
        foreignNumTV.setText(String.valueOf(account.nNumForeignTransactions));

        // Set last so the switch matches the stored flag after each refresh, including after the
        // click handler put it back.
        hideSwitch.setChecked(account.isHidden);
    }

    private void showDateDialog() {
        // Any open picker is closed and a new one is built so it starts from the current balance
        // time.
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        datePickerDialog = new DatePickerDialog(this);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long) account.balanceTime * 1000);
        datePickerDialog.initDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                datePickerDialog.dismiss();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis((long) account.balanceTime * 1000);
                // Only year, month and day change; the hour, minute and seconds of the old balance
                // time are kept. The month is zero-based, as Calendar.MONTH gave it to initDate.
                calendar.set(year, monthOfYear, dayOfMonth);

                // The new time is not saved here; it goes through the confirm dialog first.
                int balanceTime = (int) (calendar.getTimeInMillis() / 1000);
                showUpdateBalanceTimeDialog(balanceTime);
            }
        });
        datePickerDialog.show();
    }

    private void showTimeDialog() {
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
        timePickerDialog = new TimePickerDialog(this);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis((long) account.balanceTime * 1000);
        // The hour comes from HOUR_OF_DAY, so it is passed in 0–23 form.
        timePickerDialog.initTime(true, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                timePickerDialog.dismiss();

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis((long) account.balanceTime * 1000);
                // Only hour and minute are set; the date and seconds of the old balance time are
                // kept.
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                int balanceTime = (int) (calendar.getTimeInMillis() / 1000);
                showUpdateBalanceTimeDialog(balanceTime);
            }
        });
        timePickerDialog.show();
    }

    /**
     * 显示编辑余额dialog
     */
    private void showEditBalanceDialog() {
        if (balanceDialog != null) {
            balanceDialog.dismiss();
        }

        // Each opening starts a fresh dialog seeded with nRealBalance, the same figure
        // updateBalance compares against.
        balanceDialog = new BalanceCorrectionDialog(this);
        balanceDialog.setCurrencyValue(account.nRealBalance);
        balanceDialog.setCurrencySymbol(Currencies.getCurrency(getApplicationContext(), account.currencyCode).symbol);
        balanceDialog.setOnSetValueLisenter(new BalanceCorrectionDialog.OnSetValueLisenter() {
            @Override
            public void onSetValue(double value, boolean isMakeDifference) {
                // The success toast and refresh follow even when the value is unchanged and
                // updateBalance wrote nothing.
                updateBalance(value, isMakeDifference);
                toast(R.string.account_balance_correction_success);
                requestRefresh(true);
            }
        });
        balanceDialog.show();
    }

    /**
     * 以差额交易记入余额差值
     */
    public void addDiffCategory(double diff, long accountId) {
        Category category = null;
        TransactionType type;
        String name;
        long parentId = -1;
        // A positive gap is income and a negative one is expense, and each has its own fixed
        // category name from resources. diff is never zero here, because updateBalance returns
        // early for zero.
        if (diff > 0) {
            type = TransactionType.INCOME;
            name = getResources().getString(R.string.account_category_miss_income);
        } else {
            type = TransactionType.EXPENSE;
            name = getResources().getString(R.string.account_category_miss_expense);
        }
        // An existing category with that type and name is reused. Only if none is found does
        // addCategory run, with parentId still -1, so it works on top-level categories.
        category = CategoryDao.find(getWorkDatabase(), type, name);
        if (category != null) {
            addDifferenceTransaction(diff, category.id, accountId);
        } else {
            category = addCategory(type, parentId, name);
            addDifferenceTransaction(diff, category.id, accountId);
        }
    }

    /**
     * Looks up a category by name among the children of parentId when parentId is positive,
     * otherwise among top-level categories of the given type. A missing one is created at the end
     * of its list: with 5 top-level categories, the new one gets order number 5. An invisible
     * match is made visible again and returned; a visible match gives null.
     */
    private Category addCategory(TransactionType type, long parentId, String name) {
        Category old;
        if (parentId > 0) {
            old = CategoryDao.findChildByName(getWorkDatabase(), type, parentId, name);
        } else {
            old = CategoryDao.findTopByName(getWorkDatabase(), type, name);
        }
        if (old == null) {
            int orderNumber;
            if (parentId > 0) {
                orderNumber = CategoryDao.getChildCount(getWorkDatabase(), parentId);
            } else {
                orderNumber = CategoryDao.getTopCount(getWorkDatabase());
            }
            // The id comes from CategoryDao.nextId, and parentId is stored as given, which is -1
            // for a top-level category.
            old = new Category(CategoryDao.nextId(getWorkDatabase()), name, type, orderNumber, parentId);
            CategoryDao.add(getWorkDatabase(), old);
        } else if (old.visibility.equals(Visibility.INVISIBLE)) {
            old.visibility = Visibility.VISIBLE;
            old.updateTime = (int) (System.currentTimeMillis() / 1000);
            CategoryDao.update(getWorkDatabase(), old);
        } else {
            old = null;
        }
        return old;
    }

    private void addDifferenceTransaction(double diff, long categoryId, long accountId) {
        // Builds one income or expense transaction for the gap, in the account's own currency, and
        // adds it to the work database.
        Transaction t = new Transaction();
        t.id = TransactionDao.nextId(getWorkDatabase());
        t.amount = diff;
        t.currencyCode = account.currencyCode;
        t.baseCurrencyCode = getBaseCurrencyCode();
        // Rate from the account currency to the base currency; it stays -1 when the local rates
        // could not be loaded.
        double baseRate = -1;
        if (er != null) {
            baseRate = er.getRate(account.currencyCode, getBaseCurrencyCode());
        }
        t.baseRate = baseRate;
        if (diff > 0) {
            t.type = TransactionType.INCOME;
        } else {
            t.type = TransactionType.EXPENSE;
        }

        t.categoryId = categoryId;
        t.accountId = accountId;
        t.accountCurrencyCode = account.currencyCode;
        // The transaction uses the account's own currency, so its account rate is 1.
        t.accountRate = 1d;
        t.note = getResources().getString(R.string.account_difference_note);
        // Posted and created at the same current second.
        t.datePosted = (int) (System.currentTimeMillis() / 1000);
        t.createTime = t.datePosted;

        // No location is recorded: both coordinates are set to -1 and the address to null.
        t.latitude = -1;
        t.longitude = -1;
        t.address = null;
        TransactionDao.add(getWorkDatabase(), t);
    }

    private void showNameDialog() {
        if (nameDialog != null) {
            nameDialog.dismiss();
        }
        nameDialog = new EditDialog(this);
        nameDialog.setTitle(R.string.account_detail_enter_name_value);
        // Names are capped at 32 characters and pass through EmojiFilter.
        nameDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32), new EmojiFilter()});
        // Pre-filled from the displayed name, trimmed, with the cursor placed at its end.
        String oldName = accountNameTV.getText().toString().trim();
        if (!TextUtils.isEmpty(oldName)) {
            nameDialog.setText(oldName);
            nameDialog.setSelection(oldName.length());
        }
        nameDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameDialog.dismiss();
                String name = nameDialog.getText();
                // An empty name is refused with a toast and nothing is saved; otherwise the text
                // is stored as getText returns it.
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.account_detail_name_not_null);
                } else {
                    updateName(name);
                    requestRefresh(true);
                }
            }
        });
        nameDialog.show();
    }

    /**
     * 类型改变
     */
    private void showTypesDialog() {
        if (typesDialog != null) {
            typesDialog.dismiss();
        }
        typesDialog = new ListDialog(this);
        typesDialog.setCanceledOnTouchOutside(true);
        typesDialog.setTitle(R.string.account_select_type);
        AccountType[] types = AccountType.values();
        // One entry per AccountType constant, in declaration order; each listener keeps its own
        // final type.
        for (int i = 0; i < types.length; i++) {
            final AccountType type = types[i];
            typesDialog.add(
                    type.getName(getApplicationContext()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stored type changes at once, with no confirm step.
                            updateType(type);
                            requestRefresh(true);
                        }
                    }
            );
        }
        typesDialog.show();
    }

    private void showHideHintDialog() {
        if (hideHintDialog != null) {
            hideHintDialog.dismiss();
        }
        hideHintDialog = new TitleMessageDialog(this);
        hideHintDialog.setTitle(R.string.app_alerts);
        hideHintDialog.setMessage(R.string.account_hide_note);
        hideHintDialog.show();
    }

    /**
     * The chosen time arrives in seconds and is written only from the done button's handler.
     */
    private void showUpdateBalanceTimeDialog(final int balanceTime) {
        if (updateBalanceTimeDialog != null) {
            updateBalanceTimeDialog.dismiss();
        }
        updateBalanceTimeDialog = new ConfirmDialog(this);
        updateBalanceTimeDialog.setTitle(R.string.account_balance_update_date);
        updateBalanceTimeDialog.setMessage(getResources().getString(R.string.account_balance_time_update_note));
        updateBalanceTimeDialog.setDoneButton(R.string.com_ok, new OnIntervalClickListener() {
            @Override
            public void onIntervalClick(View v) {
                updateBalanceTimeDialog.dismiss();
                updateBalanceTime(balanceTime);
                requestRefresh(true);
            }
        });
        updateBalanceTimeDialog.show();
    }

    /**
     * 更新货币提示
     */
    private void showChanageCurrencyConfirmDialog(final Currency currency) {
        if (chanageCurrencyDialog != null) {
            chanageCurrencyDialog.dismiss();
        }
        chanageCurrencyDialog = new ConfirmDialog(this);
        chanageCurrencyDialog.setTitle(R.string.app_alerts);
        // The message names the chosen currency; confirming stores only its code through
        // updateCurrencyCode.
        chanageCurrencyDialog.setMessage(getResources().getString(R.string.account_update_currency_alert, currency.name));
        chanageCurrencyDialog.setDoneButton(R.string.book_exchange, new OnIntervalClickListener() {
            @Override
            public void onIntervalClick(View v) {
                chanageCurrencyDialog.dismiss();
                updateCurrencyCode(currency.code);
                requestRefresh(true);
            }
        });
        chanageCurrencyDialog.show();
    }

    @Override
    protected void onDestroy() {
        // All nine dialogs held in fields are dismissed before the activity is destroyed, so none
        // stays open over a finished window.
        if (balanceDialog != null) {
            balanceDialog.dismiss();
        }

        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        if (typesDialog != null) {
            typesDialog.dismiss();
        }

        if (nameDialog != null) {
            nameDialog.dismiss();
        }

        if (hideHintDialog != null) {
            hideHintDialog.dismiss();
        }

        if (chanageCurrencyDialog != null) {
            chanageCurrencyDialog.dismiss();
        }

        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }

        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }

        if (updateBalanceTimeDialog != null) {
            updateBalanceTimeDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a successful currency chooser result that carries data.
        if (requestCode == ARC_CUR && resultCode == RESULT_OK && data != null) {
            //切换币种
            @SuppressWarnings("unchecked")
            final ArrayList<Currency> currencies = (ArrayList<Currency>) data.getSerializableExtra("currencies");
            if (currencies == null || currencies.isEmpty())
                return;
            // Only the first currency in the returned list is used; a missing or empty list does
            // nothing.
            Currency currency = currencies.get(0);
            showChanageCurrencyConfirmDialog(currency);
        }

    }
}
