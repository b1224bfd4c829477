/*
 * Shows one stored transaction, picked by an id from the launching intent or from saved state, and
 * lets the user edit each of its fields in place. onRefresh loads the row with TransactionDao.find
 * into the shared transaction field, and refreshView copies its fields into the views; switchView
 * then picks which account and rate rows suit the transaction type. Each row's click opens a
 * dialog, the calculator or the account-add screen. The resulting callback sets one field on the
 * shared object, writes the whole object back through TransactionDao.update, and calls
 * requestRefresh(true) so the screen is redrawn from what was saved. Most handlers do nothing
 * while transaction is still null, that is, before a load has found the row.
 */
package bravevex.lonicerabook.activity.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;

import java.util.Calendar;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.activity.tag.TagSelectDialog;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Merchant;
import bravevex.lonicerabook.bean.Project;
import bravevex.lonicerabook.bean.Tag;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.widget.AutoLinefeedLayout;
import bravevex.lonicerabook.widget.DatePickerDialog;
import bravevex.lonicerabook.widget.EditDialog;
import bravevex.lonicerabook.widget.EditValueDialog;
import bravevex.lonicerabook.widget.EmojiFilter;
import bravevex.lonicerabook.widget.LocationView;
import bravevex.lonicerabook.widget.NoTitleConfirmDialog;
import bravevex.lonicerabook.widget.TimePickerDialog;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.timepicker.TimePicker;

/**
 * 编辑交易详情的界面
 *
 */
public class EditTransactionActivity extends TitleActivity {

    /**
     * Row id of the transaction on show; -1 when the intent carried none, which onRefresh reports
     * as a missing transaction. It is kept across recreation by onSaveInstanceState.
     */
    private long id;
    /**
     * Loaded copy of the row, null until onRefresh finds it or after the row is gone. Each update
     * method changes this object in place and saves it whole, so any field set here is persisted
     * with the next save.
     */
    private Transaction transaction;

    private TextView amountTV;
    /**
     * Rebuilt on each open of the account picker; kept as a field so a previous instance can be
     * dismissed first and so onDestroy can dismiss it.
     */
    private AccountListDialog accountListDialog;
    private LinearLayout amountLL;
    private TextView accountTV;
    private TextView outAccountTV;
    private TextView inAccountTV;
    private TextView dateTV;
    private TextView timeTV;
    private LinearLayout dateLL;
    private LinearLayout outAccountLL;
    private LinearLayout inAccountLL;
    private LinearLayout accountLL;
    private View accountDivider;
    private View outAccountDivider;
    private View inAccountDivider;
    private AutoLinefeedLayout tagLine;
    private LinearLayout tagsLL;
    private TextView tagsTV;
    /**
     * Built on the first tag edit and reused afterwards, with the current tags pre-selected on
     * each later open.
     */
    private TagSelectDialog tagDialog;
    private EditDialog notesDialog;
    private TextView notesTV;
    private LinearLayout notesLL;
    private LinearLayout categoryLL;
    private TextView categoryTV;
    /**
     * Built once with the transaction type seen at the first open; later opens reuse it and only
     * update the selection.
     */
    private CategoryDialog categoryDialog;
    private LinearLayout merchantLL;
    private TextView merchantTV;
    /**
     * Rebuilt on each open unless one is already on screen.
     */
    private MerchantDialog merchantDialog;
    private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    private LocationView locationView;
    /**
     * Built once; its done button deletes the row by id and closes the screen.
     */
    private NoTitleConfirmDialog deleteDialog;
    private LinearLayout accountRateLL;
    private LinearLayout outRateLL;
    private LinearLayout inRateLL;
    private TextView accountRateTV;
    private TextView outRateTV;
    private TextView inRateTV;
    private View accountRateDivider;
    private View outRateDivider;
    private View inRateDivider;
    private LinearLayout baseRateLL;
    private TextView baseRateTV;
    private LinearLayout projectLL;
    private TextView projectTV;


    /**
     * Shared by the base, account, out and in rate rows; each open dismisses the previous instance
     * and builds a new one with that row's label, value and listener.
     */
    private EditValueDialog editRateDialog;
    /**
     * Created on the first project edit and reused; its listener is set again on every open.
     */
    private ProjectDialog projectDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_edit);

        // Only the id is read here; the transaction itself is loaded later in onRefresh, so
        // initView must not depend on it.
        initData(savedInstanceState);
        initView();
    }

    /**
     * A saved id takes priority over the intent extra, so a recreated activity reopens the same
     * row even if the intent is stale. Without the extra the id becomes -1.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            id = savedInstanceState.getLong("id");
        } else {
            id = getIntent().getLongExtra("id", -1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the id alone; the transaction is read again from the database rather than restored
        // from the bundle.
        outState.putLong("id", id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page-statistics start here is paired with the end call in onPause, and the location
        // view follows the same resume and pause cycle.
        StatManager.onPageStart(this, getString(R.string.stat_transaction_detail));
        locationView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_transaction_detail));
        locationView.onPause();
    }

    /**
     * Writes every field of the loaded transaction into the views and, at the end, sets row
     * visibility by type. Missing names fall back to placeholder strings, while an empty merchant
     * or note clears the text.
     */
    private void refreshView() {
        if (transaction == null) {
            return;
        }

        amountTV.setText(transaction.getDisplayAmount(this, 2, false));
        // Income is drawn green, transfers use their own color, and expenses and any other type
        // are drawn black.
        if (transaction.type == TransactionType.INCOME) {
            amountTV.setTextColor(getResources().getColor(R.color.green));
        } else if (transaction.type == TransactionType.TRANSFER) {
            amountTV.setTextColor(getResources().getColor(R.color.transaction_transfer_color));
        } else {
            amountTV.setTextColor(getResources().getColor(R.color.black));
        }

        // The location view is only filled when location is enabled in user prefs, matching the
        // visibility chosen in initView.
        if (!this.getUserPrefsManager().isLocationDisable()) {
            BDLocation location = new BDLocation();
            location.setLatitude(transaction.latitude);
            location.setLongitude(transaction.longitude);
            locationView.setLocation(location);
        }

        //设置标题
        if (transaction.type == TransactionType.EXPENSE) {
            setTitle(R.string.app_expense);
        } else if (transaction.type == TransactionType.INCOME) {
            setTitle(R.string.app_income);
        } else if (transaction.type == TransactionType.TRANSFER) {
            setTitle(R.string.app_transfer);
        } else {
            setTitle(R.string.trans_edit_transaction);
        }

        if (!TextUtils.isEmpty(transaction.nAccountName)) {
            accountTV.setText(transaction.nAccountName);
        } else {
            accountTV.setText(R.string.trans_no_accounts);
        }

        if (!TextUtils.isEmpty(transaction.nOutAccountName)) {
            outAccountTV.setText(transaction.nOutAccountName);
        } else {
            outAccountTV.setText(R.string.trans_no_accounts);
        }

        if (!TextUtils.isEmpty(transaction.nInAccountName)) {
            inAccountTV.setText(transaction.nInAccountName);
        } else {
            inAccountTV.setText(R.string.trans_no_accounts);
        }

        if (!TextUtils.isEmpty(transaction.nProjectName)) {
            projectTV.setText(transaction.nProjectName);
        } else {
            projectTV.setText(R.string.trans_no_projects);
        }

        if (!TextUtils.isEmpty(transaction.nCategoryName)) {
            categoryTV.setText(transaction.nCategoryName);
        } else {
            categoryTV.setText(R.string.trans_no_categories);
        }

        // datePosted holds seconds; the long literal 1000L makes the product a long, so a value
        // such as 1,700,000,000 seconds becomes 1,700,000,000,000 ms without int overflow.
        dateTV.setText(FormatUtils.formatYearWeekPost(transaction.datePosted * 1000L, true));
        timeTV.setText(FormatUtils.formatHourMinute(transaction.datePosted * 1000L));

        if (!TextUtils.isEmpty(transaction.nMerchant)) {
            merchantTV.setText(transaction.nMerchant);
        } else {
            merchantTV.setText(null);
        }

        if (!TextUtils.isEmpty(transaction.note)) {
            notesTV.setText(transaction.note);
        } else {
            notesTV.setText(null);
        }

        // The base rate row appears only when a base currency is set and differs from the
        // transaction currency, compared without case. A negative rate is the marker for an
        // unknown rate (updateAmount sets -1), so it is shown as a failed lookup.
        if (!TextUtils.isEmpty(transaction.baseCurrencyCode) && !transaction.currencyCode.equalsIgnoreCase(transaction.baseCurrencyCode)) {
            baseRateLL.setVisibility(View.VISIBLE);
            if (transaction.baseRate >= 0) {
                baseRateTV.setText(getRateText(transaction.baseCurrencyCode, transaction.baseRate));
            } else {
                baseRateTV.setText(R.string.trans_get_rate_failed);
            }
        } else {
            baseRateLL.setVisibility(View.GONE);
        }

        // Only the texts of the account, out and in rate rows are set here; whether each row is
        // visible is decided afterwards by switchView.
        if (!TextUtils.isEmpty(transaction.accountCurrencyCode)) {
            if (transaction.accountRate >= 0) {
                accountRateTV.setText(getRateText(transaction.accountCurrencyCode, transaction.accountRate));
            } else {
                accountRateTV.setText(R.string.trans_get_rate_failed);
            }
        }
        if (!TextUtils.isEmpty(transaction.outCurrencyCode)) {
            if (transaction.outRate >= 0) {
                outRateTV.setText(getRateText(transaction.outCurrencyCode, transaction.outRate));
            } else {
                outRateTV.setText(R.string.trans_get_rate_failed);
            }
        }

        if (!TextUtils.isEmpty(transaction.inCurrencyCode)) {
            if (transaction.inRate >= 0) {
                inRateTV.setText(getRateText(transaction.inCurrencyCode, transaction.inRate));
            } else {
                inRateTV.setText(R.string.trans_get_rate_failed);
            }
        }

        // Tags are rebuilt and the visibility switch runs last, after all texts are set;
        // switchView throws for the deprecated PUBLIC type.
        updateLineTags();
        switchView(transaction.type);
    }

    /**
     * Builds "rate (converted amount)": the rate is formatted with formatNumber(rate, 4, 10), and
     * the amount times the rate is formatted with the target currency's symbol. For example, an
     * amount of -20 at rate 0.5 shows the rate followed by -10 in the target currency. It reads
     * the transaction field, so it must only run once a transaction is loaded.
     */
    private String getRateText(String currencyCode, double rate) {
        return new StringBuilder().append(FormatUtils.formatNumber(rate, 4, 10))
                .append(" (").append(getResources().getString(R.string.trans_amount_to, FormatUtils.formatCurrency(this, transaction.amount * rate, 4, 10, Currencies.getCurrency(getApplicationContext(), currencyCode).symbol))).append(")").toString();
    }

    /**
     * Binds every view and attaches click handlers. Handlers that open dialogs check for a loaded
     * transaction either here or in the show method they call.
     */
    private void initView() {

        // Adds a title-bar menu entry; the delete dialog it opens reports a missing transaction
        // itself.
        addMenu(0, getString(R.string.app_delete_transaction), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        baseRateLL = (LinearLayout) findViewById(R.id.base_rate_ll);
        baseRateTV = (TextView) findViewById(R.id.base_rate_tv);
        accountRateLL = (LinearLayout) findViewById(R.id.account_rate_ll);
        accountRateTV = (TextView) findViewById(R.id.account_rate_tv);
        accountRateDivider = findViewById(R.id.account_rate_divider);
        outRateLL = (LinearLayout) findViewById(R.id.out_rate_ll);
        outRateTV = (TextView) findViewById(R.id.out_rate_tv);
        outRateDivider = findViewById(R.id.out_rate_divider);
        inRateLL = (LinearLayout) findViewById(R.id.in_rate_ll);
        inRateTV = (TextView) findViewById(R.id.in_rate_tv);
        inRateDivider = findViewById(R.id.in_rate_divider);
        locationView = (LocationView) findViewById(R.id.locationView);

        // A single location reading is enough here, since the view shows the stored coordinates
        // rather than tracking the device.
        locationView.setContinuous(false);
        if (this.getUserPrefsManager().isLocationDisable()) {
            locationView.setVisibility(View.GONE);
        } else {
            locationView.setVisibility(View.VISIBLE);
        }

        notesLL = (LinearLayout) findViewById(R.id.notes_ll);
        notesTV = (TextView) findViewById(R.id.notes_tv);
        tagLine = (AutoLinefeedLayout) findViewById(R.id.tags_line);
        tagsLL = (LinearLayout) findViewById(R.id.tags_ll);
        tagsTV = (TextView) findViewById(R.id.tags_tv);

        categoryLL = (LinearLayout) findViewById(R.id.category_ll);
        categoryTV = (TextView) findViewById(R.id.category_tv);

        merchantLL = (LinearLayout) findViewById(R.id.merchant_ll);
        merchantTV = (TextView) findViewById(R.id.merchant_tv);

        amountLL = (LinearLayout) findViewById(R.id.amount_ll);
        amountTV = (TextView) findViewById(R.id.amount_tv);
        accountLL = (LinearLayout) findViewById(R.id.account_ll);
        accountTV = (TextView) findViewById(R.id.account_tv);
        accountDivider = findViewById(R.id.account_divider);

        outAccountLL = (LinearLayout) findViewById(R.id.out_account_ll);
        outAccountTV = (TextView) findViewById(R.id.out_account_tv);

        outAccountDivider = findViewById(R.id.out_account_divider);

        inAccountLL = (LinearLayout) findViewById(R.id.in_account_ll);
        inAccountTV = (TextView) findViewById(R.id.in_account_tv);
        inAccountDivider = findViewById(R.id.in_account_divider);

        projectLL = (LinearLayout) findViewById(R.id.project_ll);
        projectTV = (TextView) findViewById(R.id.project_tv);

        dateTV = (TextView) findViewById(R.id.date_tv);
        timeTV = (TextView) findViewById(R.id.time_tv);
        dateLL = (LinearLayout) findViewById(R.id.date_ll);
        // The four rate rows share one pattern: the label is "transaction currency/target
        // currency" (for example "USD/EUR"), the current rate is pre-filled, and on confirmation
        // the matching update method saves it.
        baseRateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditRateDialog(getResources().getString(R.string.trans_rate_to_base), new StringBuilder().append(EditTransactionActivity.this.transaction.currencyCode).append("/").append(EditTransactionActivity.this.transaction.baseCurrencyCode).toString(), EditTransactionActivity.this.transaction.baseRate, new EditValueDialog.OnSetValueLisenter() {
                    @Override
                    public void onSetValue(double value) {
                        // A new rate is saved only when it is positive and differs from the stored
                        // one; an equal value is ignored silently, while zero or a negative value
                        // only shows a warning.
                        if (value > 0 && value != EditTransactionActivity.this.transaction.baseRate) {
                            updateBaseRate(EditTransactionActivity.this.transaction.baseCurrencyCode, value);
                            requestRefresh(true);
                            toast(R.string.trans_updated);
                        } else if (value <= 0) {
                            toast(R.string.trans_rate_must_more_zero);
                        }
                    }
                });
            }
        });
        accountRateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditRateDialog(getResources().getString(R.string.trans_rate_to_account), new StringBuilder().append(EditTransactionActivity.this.transaction.currencyCode).append("/").append(EditTransactionActivity.this.transaction.accountCurrencyCode).toString(), EditTransactionActivity.this.transaction.accountRate, new EditValueDialog.OnSetValueLisenter() {
                    @Override
                    public void onSetValue(double value) {
                        // Same rule for the account-currency rate: positive and changed to save, a
                        // non-positive value is refused with a warning.
                        if (value > 0 && value != EditTransactionActivity.this.transaction.accountRate) {
                            updateAccountRate(EditTransactionActivity.this.transaction.accountCurrencyCode, value);
                            requestRefresh(true);
                            toast(R.string.trans_updated);
                        } else if (value <= 0) {
                            toast(R.string.trans_rate_must_more_zero);
                        }
                    }
                });
            }
        });
        outRateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditRateDialog(getResources().getString(R.string.trans_rate_to_out), new StringBuilder().append(EditTransactionActivity.this.transaction.currencyCode).append("/").append(EditTransactionActivity.this.transaction.outCurrencyCode).toString(), EditTransactionActivity.this.transaction.outRate, new EditValueDialog.OnSetValueLisenter() {
                    @Override
                    public void onSetValue(double value) {
                        // The out and in rate handlers show the toast before requesting the
                        // refresh, but the steps and their effect match those of the base and
                        // account handlers.
                        if (value > 0 && value != EditTransactionActivity.this.transaction.outRate) {
                            updateOutRate(EditTransactionActivity.this.transaction.outCurrencyCode, value);
                            toast(R.string.trans_updated);
                            requestRefresh(true);
                        } else if (value <= 0) {
                            toast(R.string.trans_rate_must_more_zero);
                        }
                    }
                });
            }
        });
        inRateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditRateDialog(getResources().getString(R.string.trans_rate_to_in), new StringBuilder().append(EditTransactionActivity.this.transaction.currencyCode).append("/").append(EditTransactionActivity.this.transaction.inCurrencyCode).toString(), EditTransactionActivity.this.transaction.inRate, new EditValueDialog.OnSetValueLisenter() {
                    @Override
                    public void onSetValue(double value) {
                        if (value > 0 && value != EditTransactionActivity.this.transaction.inRate) {
                            updateInRate(EditTransactionActivity.this.transaction.inCurrencyCode, value);
                            toast(R.string.trans_updated);
                            requestRefresh(true);
                        } else if (value <= 0) {
                            toast(R.string.trans_rate_must_more_zero);
                        }
                    }
                });
            }
        });
        dateLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        timeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeDialog();
            }
        });
        // The calculator gets the absolute amount and the currency; onActivityResult puts the sign
        // back according to the type.
        amountLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transaction == null) {
                    return;
                }
                PageRouter.jumpToCalculatorForResult(EditTransactionActivity.this, ARC_CALCULATOR, Math.abs(transaction.amount), Currencies.getCurrency(getApplicationContext(), transaction.currencyCode), true);
            }
        });
        // The out and in account rows open the same account picker; the dialog type decides which
        // field the choice updates and which request code the add-account screen returns with.
        outAccountLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transaction == null) {
                    return;
                }
                showAccountDialog(ACCOUNT_DIALOG_OUT);
            }
        });
        inAccountLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transaction == null) {
                    return;
                }
                showAccountDialog(ACCOUNT_DIALOG_IN);
            }
        });
        projectLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transaction == null) {
                    return;
                }
                showProjectDialog(transaction);
            }
        });
        accountLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transaction == null) {
                    return;
                }
                showAccountDialog(ACCOUNT_DIALOG_ACCOUNT);
            }
        });
        notesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotesDialog();
            }
        });
        tagsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTagDialog();
            }
        });
        categoryLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });
        merchantLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMerchantDialog();
            }
        });
    }

    /**
     * Chooses which account and rate rows are visible. The deprecated PUBLIC type and any unlisted
     * type throw instead of rendering.
     */
    private void switchView(TransactionType type) {
        switch (type) {
            case PUBLIC:
                throw new UnsupportedOperationException("public type is deprecated.");
            case EXPENSE:
                showExpenseView();
                break;
            case INCOME:
                showIncomeView();
                break;
            case TRANSFER:
                showTransferView();
                break;
            default:
                throw new IllegalStateException("unknown type:" + type);
        }
    }

    /**
     * A transfer uses the out and in accounts instead of the single account. Each of the out and
     * in rate rows is shown first and then hidden again when its currency is empty or, ignoring
     * case, equal to the transaction currency, since the rate would be 1.
     */
    private void showTransferView() {
        accountLL.setVisibility(View.GONE);
        accountDivider.setVisibility(View.GONE);
        outAccountLL.setVisibility(View.VISIBLE);
        outAccountDivider.setVisibility(View.VISIBLE);
        inAccountLL.setVisibility(View.VISIBLE);
        inAccountDivider.setVisibility(View.VISIBLE);

        accountRateLL.setVisibility(View.GONE);
        accountRateDivider.setVisibility(View.GONE);

        outRateLL.setVisibility(View.VISIBLE);
        outRateDivider.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(transaction.outCurrencyCode) || transaction.currencyCode.equalsIgnoreCase(transaction.outCurrencyCode)) {
            outRateLL.setVisibility(View.GONE);
            outRateDivider.setVisibility(View.GONE);
        }

        inRateLL.setVisibility(View.VISIBLE);
        inRateDivider.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(transaction.inCurrencyCode) || transaction.currencyCode.equalsIgnoreCase(transaction.inCurrencyCode)) {
            inRateLL.setVisibility(View.GONE);
            inRateDivider.setVisibility(View.GONE);
        }
    }

    /**
     * An expense shows the single account and only its rate row, which is hidden when the account
     * currency is empty or matches the transaction currency. The transfer-only rows are always
     * hidden.
     */
    private void showExpenseView() {
        accountLL.setVisibility(View.VISIBLE);
        accountDivider.setVisibility(View.VISIBLE);
        outAccountLL.setVisibility(View.GONE);
        outAccountDivider.setVisibility(View.GONE);
        inAccountLL.setVisibility(View.GONE);
        inAccountDivider.setVisibility(View.GONE);

        accountRateLL.setVisibility(View.VISIBLE);
        accountRateDivider.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(transaction.accountCurrencyCode) || transaction.currencyCode.equalsIgnoreCase(transaction.accountCurrencyCode)) {
            accountRateLL.setVisibility(View.GONE);
            accountRateDivider.setVisibility(View.GONE);
        }
        outRateLL.setVisibility(View.GONE);
        outRateDivider.setVisibility(View.GONE);
        inRateLL.setVisibility(View.GONE);
        inRateDivider.setVisibility(View.GONE);
    }

    /**
     * Same layout as the expense view: the single account row, its rate row when the currencies
     * differ, and no out or in rows.
     */
    private void showIncomeView() {
        accountLL.setVisibility(View.VISIBLE);
        accountDivider.setVisibility(View.VISIBLE);
        outAccountLL.setVisibility(View.GONE);
        outAccountDivider.setVisibility(View.GONE);
        inAccountLL.setVisibility(View.GONE);
        inAccountDivider.setVisibility(View.GONE);

        accountRateLL.setVisibility(View.VISIBLE);
        accountRateDivider.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(transaction.accountCurrencyCode) || transaction.currencyCode.equalsIgnoreCase(transaction.accountCurrencyCode)) {
            accountRateLL.setVisibility(View.GONE);
            accountRateDivider.setVisibility(View.GONE);
        }
        outRateLL.setVisibility(View.GONE);
        outRateDivider.setVisibility(View.GONE);
        inRateLL.setVisibility(View.GONE);
        inRateDivider.setVisibility(View.GONE);
    }

    /**
     * 选择计算器归来
     */
    private static final int ARC_CALCULATOR = 101;

    /**
     * 选择添加账户归来
     */
    private static final int ARC_ADD_ACCOUNT = 201;
    /**
     * Request codes for the add-account screen opened from the out and in sides of a transfer; the
     * single-account side uses ARC_ADD_ACCOUNT.
     */
    private static final int ARC_ADD_ACCOUNT_OUT = 202;
    private static final int ARC_ADD_ACCOUNT_IN = 203;

    /**
     * Ignores cancelled results, results without data, and any result that arrives while no
     * transaction is loaded. Each case saves only when the returned value differs from the stored
     * one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (transaction == null) {
            return;
        }

        switch (requestCode) {
            case ARC_CALCULATOR:
                // The calculator returns an unsigned value, and the sign comes from the type: 12.5
                // becomes -12.5 for an expense and stays 12.5 for income or a transfer.
                double amount = data.getDoubleExtra("value", 0);
                String currencyCode = data.getStringExtra("currencyCode");

                if (transaction.type == TransactionType.EXPENSE) {
                    amount = -Math.abs(amount);
                } else if (transaction.type == TransactionType.INCOME) {
                    amount = Math.abs(amount);
                } else if (transaction.type == TransactionType.TRANSFER) {
                    amount = Math.abs(amount);
                }

                // Saves when either the amount or the currency changed; the currency comparison
                // ignores case. A currency change also resets every rate inside updateAmount.
                if (transaction.amount != amount || !transaction.currencyCode.equalsIgnoreCase(currencyCode)) {
                    updateAmount(currencyCode, amount);
                    requestRefresh(true);
                    toast(R.string.trans_updated);
                }
                break;

            case ARC_ADD_ACCOUNT: {
                Account account = (Account) data
                        .getSerializableExtra("account");
                // A newly added account replaces the current one only when it differs by id; a
                // null extra is ignored.
                if (account != null && transaction.accountId != account.id) {
                    updateAccount(account);
                    requestRefresh(true);
                    toast(R.string.trans_updated);
                }
                break;
            }
            case ARC_ADD_ACCOUNT_OUT: {
                Account outAccount = (Account) data
                        .getSerializableExtra("account");
                // Same rule for the outgoing side of a transfer.
                if (outAccount != null && transaction.outAccountId != outAccount.id) {
                    updateOutAccount(outAccount);
                    requestRefresh(true);
                    toast(R.string.trans_updated);
                }
                break;
            }
            case ARC_ADD_ACCOUNT_IN: {
                Account inAccount = (Account) data
                        .getSerializableExtra("account");
                // Same rule for the incoming side of a transfer.
                if (inAccount != null && transaction.inAccountId != inAccount.id) {
                    updateInAccount(inAccount);
                    requestRefresh(true);
                    toast(R.string.trans_updated);
                }
                break;
            }
        }

    }

    /**
     * Deletes by the id field rather than transaction.id, so it works from the id alone.
     */
    private void delete() {
        TransactionDao.delete(getWorkDatabase(), id);
    }

    @Override
    public void onRefresh() {
        // -1 marks a screen opened without an id; no database lookup is made.
        if (id == -1) {
            toast(R.string.trans_not_exists);
            return;
        }

        // Each refresh reads the row again, so the screen always shows what the update methods
        // saved. If the row is gone, transaction becomes null and the edit handlers stop doing
        // anything.
        transaction = TransactionDao.find(getWorkDatabase(), id);
        if (transaction == null) {
            toast(R.string.trans_not_exists);
            return;
        }

        refreshView();
    }

    /**
     * Tell the account picker which field it edits: 1 is the single account of an expense or
     * income, 2 and 3 the outgoing and incoming sides of a transfer.
     */
    private static final int ACCOUNT_DIALOG_ACCOUNT = 1;
    private static final int ACCOUNT_DIALOG_OUT = 2;
    private static final int ACCOUNT_DIALOG_IN = 3;

    /**
     * Rebuilds the picker on each open from the visible accounts, with an "add account" entry
     * always last. The captured dialogType picks both the field a chosen account updates and the
     * request code the add screen returns with. Picking the account already set changes nothing.
     */
    private void showAccountDialog(final int dialogType) {
        if (accountListDialog != null) {
            accountListDialog.dismiss();
        }
        accountListDialog = new AccountListDialog(this);
        accountListDialog.setCancelable(true);
        accountListDialog.setCanceledOnTouchOutside(true);
        accountListDialog.setTitle(R.string.app_account);

        List<Account> accounts = AccountDao.getVisibleAccounts(getWorkDatabase());

        AccountListDialog.AccountMenu create = new AccountListDialog.AccountMenu(getString(R.string.app_add_account), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogType == ACCOUNT_DIALOG_ACCOUNT) {
                    PageRouter.jumpToAccountAddForResult(EditTransactionActivity.this, ARC_ADD_ACCOUNT);
                } else if (dialogType == ACCOUNT_DIALOG_OUT) {
                    PageRouter.jumpToAccountAddForResult(EditTransactionActivity.this, ARC_ADD_ACCOUNT_OUT);
                } else if (dialogType == ACCOUNT_DIALOG_IN) {
                    PageRouter.jumpToAccountAddForResult(EditTransactionActivity.this, ARC_ADD_ACCOUNT_IN);
                }
                accountListDialog.dismiss();
            }
        });
        create.isCreate = true;
        // With no visible accounts, the add entry is relabelled with the no-accounts text and
        // becomes the only item.
        if (accounts == null || accounts.isEmpty()) {
            create.name = getString(R.string.account_no_accounts);

        } else {
            for (int i = 0; i < accounts.size(); i++) {
                final Account account = accounts.get(i);
                accountListDialog.add(new AccountListDialog.AccountMenu(account.name, account, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialogType == ACCOUNT_DIALOG_ACCOUNT) {
                            if (transaction.accountId != account.id) {
                                updateAccount(account);
                                requestRefresh(true);
                                toast(R.string.trans_updated);
                            }
                        } else if (dialogType == ACCOUNT_DIALOG_OUT) {
                            if (transaction.outAccountId != account.id) {
                                updateOutAccount(account);
                                requestRefresh(true);
                                toast(R.string.trans_updated);
                            }
                        } else if (dialogType == ACCOUNT_DIALOG_IN) {
                            if (transaction.inAccountId != account.id) {
                                updateInAccount(account);
                                requestRefresh(true);
                                toast(R.string.trans_updated);
                            }
                        }
                    }
                }));
            }

        }
        accountListDialog.add(create);
        accountListDialog.show();
    }

    /**
     * Shows the tag chips when the transaction has tags and the placeholder text otherwise. The
     * old chips are removed first so that repeated refreshes do not add duplicates.
     */
    private void updateLineTags() {
        if (transaction == null) {
            return;
        }

        if (transaction.mTags != null && !transaction.mTags.isEmpty()) {
            tagsTV.setVisibility(View.GONE);
            tagLine.setVisibility(View.VISIBLE);
            tagLine.removeAllViews();
            for (int i = 0; i < transaction.mTags.size(); i++) {
                View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.transaction_tag_item, null);
                TextView tagTV = (TextView) v.findViewById(R.id.tag_tv);
                tagTV.setText(transaction.mTags.get(i).name);
                tagLine.addView(v);
            }

        } else {
            tagsTV.setVisibility(View.VISIBLE);
            tagLine.setVisibility(View.GONE);
        }
    }

    /**
     * The parameter shadows the transaction field with the same object. Nothing happens while the
     * dialog is on screen. The first open creates the dialog and calls refresh with the amount and
     * the current time in ms instead of show; later opens call show. The listener is set again on
     * each open.
     */
    private void showProjectDialog(final Transaction transaction) {
        boolean firstLoad = false;
        if (projectDialog == null || !projectDialog.isShowing()) {
            if (projectDialog == null) {
                firstLoad = true;
                projectDialog = new ProjectDialog(this, getWorkDatabase());
            }
            projectDialog.setProjectSelectedListener(new ProjectDialog.ProjectListener() {
                @Override
                public void onProjectSelected(Project project) {
                    // Selecting or creating a project assigns it to the transaction; a null
                    // project is ignored.
                    if (project != null) {
                        updateProject(project);
                        toast(R.string.trans_updated);
                        requestRefresh(true);
                    }
                }

                @Override
                public void onProjectDeleted(Project project) {
                    requestRefresh(true);
                }

                @Override
                public void onProjectRename(Project project) {
                    requestRefresh(true);
                }

                @Override
                public void onProjectCreated(Project project) {
                    if (project != null) {
                        updateProject(project);
                        toast(R.string.trans_updated);
                        requestRefresh(true);
                    }
                }
            });
            if (firstLoad) {
                projectDialog.refresh(transaction.amount, System.currentTimeMillis());
            } else {
                projectDialog.show();
            }
        }
    }

    /**
     * Builds the confirmation once. On confirm it deletes the row, requests a pending refresh, and
     * then finishes, so no further refresh of this screen is needed.
     */
    private void showDeleteDialog() {
        if (transaction == null) {
            toast(R.string.trans_not_exists);
            return;
        }

        if (deleteDialog == null) {
            deleteDialog = new NoTitleConfirmDialog(this);
            deleteDialog.setMessage(R.string.trans_delete_alert);
            deleteDialog.setDoneButton(R.string.app_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                    delete();
                    EditTransactionActivity.this.requestPendingRefresh();
                    finish();
                    toast(R.string.trans_deleted);
                }
            });
        }
        deleteDialog.show();
    }

    /**
     * Skipped while a merchant dialog is already on screen; otherwise a new one is built so its
     * list is read again from the database.
     */
    private void showMerchantDialog() {

        if (transaction == null) {
            return;
        }

        if (merchantDialog != null && merchantDialog.isShowing()) {
            return;
        }
        merchantDialog = new MerchantDialog(this, this.getWorkDatabase());
        merchantDialog.setOnMerchantSelectedListener(new MerchantDialog.OnMerchantSelectedListener() {
            @Override
            public void onMerchantSelected(Merchant merchant) {
                updateMerchant(merchant);
                toast(R.string.trans_updated);
                requestRefresh(true);
            }
        });
        merchantDialog.show();
    }

    /**
     * The dialog keeps the type from its first open; the current category is pre-selected only for
     * a positive id, so an unset category leaves the previous selection as it was.
     */
    private void showCategoryDialog() {
        if (transaction == null) {
            return;
        }

        if (categoryDialog == null) {
            categoryDialog = new CategoryDialog(this, getWorkDatabase(), transaction.type);
            categoryDialog.setOnCategorySelectedListener(new CategoryDialog.OnCategorySelectedListener() {
                @Override
                public void onCategorySelected(Category category) {
                    updateCategory(category);
                    toast(R.string.trans_updated);
                    requestRefresh(true);
                }
            });
        }
        if (transaction.categoryId > 0) {
            categoryDialog.setSelected(transaction.categoryId);
        }
        categoryDialog.show();
    }

    /**
     * Tags are saved through TransactionDao.updateTags by transaction id rather than through the
     * whole-object update. The local tag list only changes when the refresh reloads the row.
     */
    private void showTagDialog() {
        if (transaction == null) {
            return;
        }
        if (tagDialog == null) {
            tagDialog = new TagSelectDialog(this, getWorkDatabase());
            tagDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagDialog.dismiss();
                    List<Tag> selecteds = tagDialog.getSelecteds();
                    updateTags(selecteds);
                    toast(R.string.trans_updated);
                    requestRefresh(true);
                }
            });
        }
        // Pre-selects the current tags; with no tags the dialog keeps whatever selection it had
        // before.
        if (transaction.mTags != null && !transaction.mTags.isEmpty()) {
            tagDialog.select(transaction.mTags);
        }
        tagDialog.show();
    }

    /**
     * The notes editor starts from the displayed note text and limits input to 256 characters with
     * emoji filtered out.
     */
    private void showNotesDialog() {

        if (transaction == null) {
            return;
        }

        if (notesDialog != null) {
            notesDialog.dismiss();
        }
        notesDialog = new EditDialog(this);
        notesDialog.setTitle(R.string.app_notes);
        notesDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(256), new EmojiFilter()});
        notesDialog.setText(this.notesTV.getText());
        notesDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notesDialog.dismiss();
                updateNote(notesDialog.getText());
                toast(R.string.trans_updated);
                requestRefresh(true);
            }
        });
        // The cursor is moved to the end only for a non-blank note; any exception from
        // setSelection is printed and the dialog still opens.
        String note = this.notesTV.getText().toString().trim();
        if (!TextUtils.isEmpty(note)) {
            try {
                notesDialog.setSelection(this.notesTV.getText().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notesDialog.show();
    }

    /**
     * Starts the picker at the stored hour and minute.
     */
    private void showTimeDialog() {
        if (transaction == null) {
            return;
        }

        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
        timePickerDialog = new TimePickerDialog(this);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(transaction.datePosted * 1000L);

        timePickerDialog.initTime(true, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                timePickerDialog.dismiss();

                // Only the hour and minute change; the date, seconds and milliseconds come from
                // the stored value. For example, 09:30:15 set to 14:05 becomes 14:05:15 on the
                // same day, then is divided by 1000 into seconds.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(transaction.datePosted * 1000L);
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                long datePosted = calendar.getTimeInMillis();
                updateDatePosted((int) (datePosted / 1000));
                toast(R.string.trans_updated);
                requestRefresh(true);
            }
        });
        timePickerDialog.show();
    }

    /**
     * Starts the picker at the stored date; Calendar months are zero-based, so January is 0.
     */
    private void showDateDialog() {
        if (transaction == null) {
            return;
        }

        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        datePickerDialog = new DatePickerDialog(this);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(transaction.datePosted * 1000L);
        datePickerDialog.initDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                datePickerDialog.dismiss();
                // set(year, month, day) keeps the stored time of day, so only the date part moves
                // before the value goes back to seconds.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(transaction.datePosted * 1000L);
                calendar.set(year, monthOfYear, dayOfMonth);
                updateDatePosted((int) (calendar.getTimeInMillis() / 1000));
                toast(R.string.trans_updated);
                requestRefresh(true);

            }
        });
        datePickerDialog.show();
    }

    /**
     * A negative value, which marks an unknown rate, leaves the field empty; otherwise the rate is
     * pre-filled with 4 passed as the second argument.
     */
    private void showEditRateDialog(String title, String label, double value, EditValueDialog.OnSetValueLisenter lisenter) {
        if (editRateDialog != null) {
            editRateDialog.dismiss();
        }
        editRateDialog = new EditValueDialog(this);
        editRateDialog.setTitle(title);
        editRateDialog.setLabel(label);
        if (value >= 0) {
            editRateDialog.setValue(value, 4);
        } else {
            editRateDialog.setValue(null);
        }

        editRateDialog.setOnSetValueLisenter(lisenter);
        editRateDialog.show();
    }

    /**
     * Each update method sets one field on the shared transaction and then saves the whole object,
     * so it needs a loaded transaction.
     */
    private void updateProject(Project project) {
        transaction.projectId = project.id;
        TransactionDao.update(getWorkDatabase(), transaction);
    }

    /**
     * Also records the access time of the chosen account in seconds; the out and in variants below
     * do the same.
     */
    private void updateAccount(Account account) {
        transaction.accountId = account.id;
        TransactionDao.update(getWorkDatabase(), transaction);
        AccountDao.updateAccessTime(getWorkDatabase(), account.id, (int) (System.currentTimeMillis() / 1000));
    }

    private void updateOutAccount(Account account) {
        transaction.outAccountId = account.id;
        TransactionDao.update(getWorkDatabase(), transaction);
        AccountDao.updateAccessTime(getWorkDatabase(), account.id, (int) (System.currentTimeMillis() / 1000));
    }

    private void updateInAccount(Account account) {
        transaction.inAccountId = account.id;
        TransactionDao.update(getWorkDatabase(), transaction);
        AccountDao.updateAccessTime(getWorkDatabase(), account.id, (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * The category's access time is stamped in seconds and saved only for a positive category id.
     */
    private void updateCategory(Category category) {
        transaction.categoryId = category.id;
        TransactionDao.update(getWorkDatabase(), transaction);

        if (category.id > 0) {
            category.accessTime = (int) (System.currentTimeMillis() / 1000);
            CategoryDao.update(getWorkDatabase(), category);
        }
    }

    private void updateMerchant(Merchant merchant) {
        transaction.merchantId = merchant.id;
        TransactionDao.update(getWorkDatabase(), transaction);
    }

    private void updateNote(String note) {
        transaction.note = note;
        TransactionDao.update(getWorkDatabase(), transaction);
    }

    /**
     * On a currency change, compared without case, all four rates become -1, the unknown marker,
     * because they were relative to the old currency. refreshView then shows them as failed and
     * the rate dialogs open empty. The target currency codes stay as they are.
     */
    private void updateAmount(String currencyCode, double amount) {
        transaction.amount = amount;
        if (!currencyCode.equalsIgnoreCase(transaction.currencyCode)) {
            transaction.currencyCode = currencyCode;
            transaction.baseRate = -1;
            transaction.accountRate = -1;
            transaction.outRate = -1;
            transaction.inRate = -1;
        }
        TransactionDao.update(getWorkDatabase(), transaction);
    }

    /**
     * The rate methods store the code they are given together with the rate; the callers pass the
     * code already on the transaction.
     */
    private void updateBaseRate(String baseCurrencyCode, double baseRate) {
        transaction.baseRate = baseRate;
        transaction.baseCurrencyCode = baseCurrencyCode;
        TransactionDao.update(getWorkDatabase(), transaction);
    }

    private void updateAccountRate(String accountCurrencyCode, double accountRate) {
        transaction.accountRate = accountRate;
        transaction.accountCurrencyCode = accountCurrencyCode;
        TransactionDao.update(getWorkDatabase(), transaction);
    }

    private void updateOutRate(String outCurrencyCode, double outRate) {
        transaction.outRate = outRate;
        transaction.outCurrencyCode = outCurrencyCode;
        TransactionDao.update(getWorkDatabase(), transaction);
    }

    private void updateInRate(String inCurrencyCode, double inRate) {
        transaction.inRate = inRate;
        transaction.inCurrencyCode = inCurrencyCode;
        TransactionDao.update(getWorkDatabase(), transaction);
    }

    /**
     * Takes seconds, matching the *1000L conversions used when reading datePosted.
     */
    private void updateDatePosted(int datePosted) {
        transaction.datePosted = datePosted;
        TransactionDao.update(getWorkDatabase(), transaction);
    }

    private void updateTags(List<Tag> tags) {
        TransactionDao.updateTags(getWorkDatabase(), transaction.id, tags);
    }


    @Override
    protected void onDestroy() {
        // Releases the location view and dismisses the dialogs held in fields before the activity
        // goes away.
        locationView.onDestroy();
        if (accountListDialog != null) {
            accountListDialog.dismiss();
        }
        if (tagDialog != null) {
            tagDialog.dismiss();
        }
        if (notesDialog != null) {
            notesDialog.dismiss();
        }
        if (categoryDialog != null) {
            categoryDialog.dismiss();
        }
        if (merchantDialog != null) {
            merchantDialog.dismiss();
        }
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
        }
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
        if (editRateDialog != null) {
            editRateDialog.dismiss();
        }

        super.onDestroy();
    }
}
