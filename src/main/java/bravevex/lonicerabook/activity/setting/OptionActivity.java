/*
 * Builds the settings list by adding entries to the inherited options list in initOptions. Each
 * entry has a title, a note showing the current value, and a listener. Toggle rows pass true plus
 * the current preference, and write option.isChecked straight back to the app or user preferences.
 * The other rows pass false, false and either open another settings page through PageRouter or,
 * for common account books, a selection dialog. Notes are read from preferences when initOptions
 * runs, and the currency chooser is started for a result that onActivityResult saves as a list of
 * codes.
 */
package bravevex.lonicerabook.activity.setting;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.accountbook.AccountBookSelectDialog;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Currency;
import bravevex.lonicerabook.bean.MainDefaultShowType;
import bravevex.lonicerabook.bean.TransactionAttr;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;

/**
 * 选项列表
 */
public class OptionActivity extends AbstractOptionActivity {

    /**
     * Request code for the currency chooser; onActivityResult acts only on this code, so any other
     * request that comes back to this screen is ignored.
     */
    private static final int ARC_COMMON_CURRENCY = 100;
    /**
     * Only the latest dialog is kept: showAccountBookSelectDialog dismisses the previous one
     * before replacing it, and onDestroy dismisses whatever is left.
     */
    private AccountBookSelectDialog accountBookSelectDialog;

    @Override
    public String getOptionTitle() {
        return getString(R.string.setting_option);
    }

    @Override
    public void initOptions() {

        options.add(new Option(getString(R.string.setting_option_steep_statusbar), getString(R.string.setting_option_steep_statusbar_hint), true,
                getAppPrefsManager().isSteepStatusbar(), new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                getAppPrefsManager().setSteepStatusbar(option.isChecked);
            }
        }));

        options.add(new Option(getString(R.string.setting_option_main_default_show), getMainDefaultShowNote(), false, false, new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                PageRouter.jumpToSettingMainDefaultShow(OptionActivity.this);
            }
        }));

        options.add(new Option(getString(R.string.setting_overview_show_account_types), getAccountTypeNote(), false, false, new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                PageRouter.jumpToSettingOverviewAccountType(OptionActivity.this);
            }
        }));

        options.add(new Option(getString(R.string.setting_option_use_secondary_category), getString(R.string.setting_option_use_secondary_category_hint), true,
                getUserPrefsManager().isUseSecondaryCategory(), new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                getUserPrefsManager().setUseSecondaryCategory(option.isChecked);
            }
        }));


        options.add(new Option(getString(R.string.setting_option_use_transaction_attributes), getTransactionAttrsNote(), false, false, new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                PageRouter.jumpToSettingTransactionAttrs(OptionActivity.this);
            }
        }));

        // The note lists the books currently counted as common, built by
        // getSelectedAccountBookNames; a tap opens a dialog on this screen rather than a new page.
        options.add(new Option(getString(R.string.setting_common_accountbook), getSelectedAccountBookNames(), false, false, new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                showAccountBookSelectDialog();
            }
        }));

        // The stored common currency codes are read with the base currency code passed in, then
        // resolved to Currency objects for the note and the chooser.
        List<String> commonCurrencyCodes = getUserPrefsManager().getCommonCurrencyCodes(getBaseCurrencyCode());
        final ArrayList<Currency> currencies = Currencies.getCurrencies(getApplicationContext(), commonCurrencyCodes);
        // Only the currency whose code matches the base code, ignoring case, is marked required,
        // and every other one is reset to false so no earlier flag carries over; with base "CNY"
        // and codes [cny, USD] the flags become true, false.
        for (int i = 0; i < currencies.size(); i++) {
            Currency currency = currencies.get(i);
            if (currency.code.equalsIgnoreCase(getBaseCurrencyCode())) {
                currency.isRequired = true;
            } else {
                currency.isRequired = false;
            }
        }
        // currencies is final because the listener captures it; the chooser gets this same list,
        // and its answer comes back to onActivityResult under ARC_COMMON_CURRENCY.
        options.add(new Option(getString(R.string.setting_common_currency), getCurrencyNames(currencies), false, false, new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                PageRouter.jumpToCurrencyChooserForResult(OptionActivity.this, ARC_COMMON_CURRENCY, true, 1, currencies);
            }
        }));

        // The note is the localized name of the stored reminder type.
        options.add(new Option(getString(R.string.setting_option_reminder), getUserPrefsManager().getReminderType().getName(getApplicationContext()), false, false, new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                PageRouter.jumpToSettingReminderType(OptionActivity.this);
            }
        }));

        options.add(new Option(getString(R.string.setting_option_bohe_echo), getString(R.string.setting_option_bohe_echo_hint), true, getUserPrefsManager().isOpenBoheEcho(), new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                getUserPrefsManager().setOpenBoheEcho(option.isChecked);
            }
        }));

        options.add(new Option(getString(R.string.setting_option_location_disable), getString(R.string.setting_option_location_disable_hint), true, getUserPrefsManager().isLocationDisable(), new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                getUserPrefsManager().setLocationDisable(option.isChecked);
            }
        }));

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ARC_COMMON_CURRENCY:
                // A cancelled result or missing intent leaves the stored codes alone, while
                // RESULT_OK with a null or empty currencies extra saves an empty code list.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<Currency> currencies = (ArrayList<Currency>) data.getSerializableExtra("currencies");
                    List<String> currencyCodes = new ArrayList<String>();
                    if (currencies != null && !currencies.isEmpty()) {
                        for (int i = 0; i < currencies.size(); i++) {
                            Currency currency = currencies.get(i);
                            currencyCodes.add(currency.code);
                        }
                    }
                    getUserPrefsManager().setCommonCurrencyCodes(currencyCodes);
                }
                break;
        }
    }

    private String getMainDefaultShowNote() {
        MainDefaultShowType type = getUserPrefsManager().getMainDefaultShowType();
        String note = null;
        // Only OVERVIEW and UPDATE have a label; any other type gives an empty note.
        switch (type) {
            case OVERVIEW:
                note = getString(R.string.setting_main_overview);
                break;
            case UPDATE:
                note = getString(R.string.setting_main_show_update);
                break;
            default:
                note = "";
                break;
        }
        return note;
    }

    private String getAccountTypeNote() {
        List<AccountType> accountTypes = getUserPrefsManager().getOverviewShowAccountTypes();
        String accountTypeNote = "";
        // A null or empty list shows the dedicated 'none' string; otherwise names are joined by
        // commas with no spaces, so types X and Y give "X,Y".
        if (accountTypes == null || accountTypes.isEmpty()) {
            accountTypeNote += getString(R.string.setting_overview_show_account_types_none);
        } else {
            for (int i = 0; i < accountTypes.size(); i++) {
                AccountType accountType = accountTypes.get(i);
                accountTypeNote += accountType.getName(getApplicationContext());
                if (i < accountTypes.size() - 1) {
                    accountTypeNote += ",";
                }
            }
        }
        return accountTypeNote;
    }

    /**
     * Joins currency names with commas and returns "" for null or empty input; no comma follows
     * the last item, so [A, B, C] yields "A,C" minus nothing, that is "A,B,C".
     */
    private String getCurrencyNames(List<Currency> currencies) {
        if (currencies == null || currencies.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < currencies.size(); i++) {
            sb.append(currencies.get(i).name);
            if (i < currencies.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * 获取共用账本的名称列表
     */
    private String getSelectedAccountBookNames() {
        List<AccountBook> books = AccountBookDao.getAll(getAccountBookDatabase());
        // With no books at all the note is empty.
        if (books == null || books.isEmpty()) {
            return "";
        }
        List<String> unselectedIds = getUserPrefsManager().getUnCommonAccountBookIds();
        StringBuilder sb = new StringBuilder();
        boolean hasPre = false;
        // Every book whose id is not in the uncommon list is named, and a null or empty list
        // counts all books as common; books A (id 1), B (id 2), C (id 3) with uncommon ids [2]
        // give "A,C", because hasPre puts the comma before each later name and skipped books leave
        // no stray commas.
        for (int i = 0; i < books.size(); i++) {
            AccountBook book = books.get(i);
            if (unselectedIds == null || unselectedIds.isEmpty() || !unselectedIds.contains(book.id)) {
                if (hasPre) {
                    sb.append(",");
                }
                sb.append(book.name);
                hasPre = true;
            }
        }
        return sb.toString();
    }

    private String getTransactionAttrsNote() {
        List<TransactionAttr> attrs = getUserPrefsManager().getAddTransactionAttrs();
        String attrsNote = "";
        if (attrs == null || attrs.isEmpty()) {
            // An empty or null list shows the generic none string, unlike the account type note,
            // which has its own.
            attrsNote += getString(R.string.com_none);
        } else {
            for (int i = 0; i < attrs.size(); i++) {
                TransactionAttr attr = attrs.get(i);
                attrsNote += attr.getName(getApplicationContext());
                if (i < attrs.size() - 1) {
                    attrsNote += ",";
                }
            }
        }
        return attrsNote;
    }

    private void showAccountBookSelectDialog() {
        // An earlier dialog is dismissed before building a fresh one, so only one shows at a time
        // and the field always points at the one on screen.
        if (accountBookSelectDialog != null) {
            accountBookSelectDialog.dismiss();
        }
        accountBookSelectDialog = new AccountBookSelectDialog(OptionActivity.this, getAccountBookDatabase());
        accountBookSelectDialog.setMinSelectCount(1);
        accountBookSelectDialog.setDoneButton(R.string.com_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountBookSelectDialog.dismiss();

                List<AccountBook> unselecteds = accountBookSelectDialog.getUnSelecteds();
                AccountBook selected = accountBookSelectDialog.getSelected();

                // When nothing is unselected an empty list is still saved, which clears any
                // earlier uncommon ids.
                List<String> unselectedIds = new ArrayList<String>();
                if (unselecteds != null && !unselecteds.isEmpty()) {
                    for (int i = 0; i < unselecteds.size(); i++) {
                        unselectedIds.add(unselecteds.get(i).id);
                    }
                    // If the book in use is being made uncommon, the current book switches to the
                    // dialog's selected one; when selected is null the current id stays as it was.
                    String currentBookId = getCurrentAccountBook().id;
                    if (unselectedIds.contains(currentBookId) && selected != null) {
                        getUserPrefsManager().setCurrentAccountBookId(selected.id);
                    }
                }

                getUserPrefsManager().setUnCommonAccountBookIds(unselectedIds);

                // onRefresh runs only after the ids are saved, so whatever it rebuilds reads the
                // new values.
                onRefresh();
            }
        });
        accountBookSelectDialog.show();
    }


    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity.
        super.onDestroy();
        if (accountBookSelectDialog != null) {
            accountBookSelectDialog.dismiss();
        }
    }
}
