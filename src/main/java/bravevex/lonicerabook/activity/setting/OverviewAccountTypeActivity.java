/*
 * Shows one checkable row for each AccountType value and keeps the checked ones in accountTypes,
 * read from user preferences in initOptions. Each click adds or removes its type and writes the
 * whole list back, or records the 'none' setting once the list is empty. allowMoreChecked caps the
 * selection at MAX_CHECKED_COUNT with a toast.
 */
package bravevex.lonicerabook.activity.setting;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.AccountType;

/**
 * "总览"页要显示的账户类型
 */
public class OverviewAccountTypeActivity extends AbstractOptionActivity {

    private static final int MAX_CHECKED_COUNT = 3;

    private List<AccountType> accountTypes = null;

    @Override
    public String getOptionTitle() {
        return getString(R.string.setting_overview_show_account_types);
    }

    @Override
    public void initOptions() {
        // Clearing first drops the old entries when initOptions runs again; the list is then
        // replaced by a fresh read, with null turned into an empty list so the listeners can add
        // to it.
        if (accountTypes != null) {
            accountTypes.clear();
        }
        accountTypes = getUserPrefsManager().getOverviewShowAccountTypes();
        if (accountTypes == null) {
            accountTypes = new ArrayList<AccountType>();
        }
        AccountType[] types = AccountType.values();
        for (int i = 0; i < types.length; i++) {
            addOption(types[i]);
        }
    }

    @Override
    public boolean allowMoreChecked() {
        // With three types already held it refuses and shows a toast; otherwise the base class
        // decides.
        if (accountTypes != null && accountTypes.size() >= MAX_CHECKED_COUNT) {
            toast(R.string.setting_overview_show_account_types_too_much);
            return false;
        }
        return super.allowMoreChecked();
    }

    private void addOption(final AccountType type) {
        options.add(new Option(type.getName(getApplicationContext()), null, true, accountTypes.contains(type), new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                if (option.isChecked) {
                    // The contains check keeps duplicates out if a row is reported checked again.
                    if (!accountTypes.contains(type)) {
                        accountTypes.add(type);
                    }
                } else {
                    accountTypes.remove(type);
                }
                if (accountTypes == null || accountTypes.isEmpty()) {
                    getUserPrefsManager().setOverviewShowAccountTypesNone();
                } else {
                    getUserPrefsManager().setOverviewShowAccountTypes(accountTypes);
                }
            }
        }));
    }
}
