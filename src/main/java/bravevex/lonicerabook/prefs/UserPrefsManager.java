/*
 * Stores one user's settings in a SharedPreferences file named after the user id, for example
 * "user_42", or "user_-1" for nobody logged in. Scalars are read with defaults and written with
 * apply, so a later read sees a new value at once while the disk write happens in the background.
 * String lists are kept as one JSON array string through getList and putList. Enum lists are
 * stored as their nativeInt codes and parsed back. Several lists fall back to a default only while
 * their key has never been written.
 */
package bravevex.lonicerabook.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.MainDefaultShowType;
import bravevex.lonicerabook.bean.ReminderType;
import bravevex.lonicerabook.bean.TransactionAttr;

/**
 * The settings of one user; user -1 is nobody logged in. Lists are returned as new, mutable
 * lists. An id of -1 means none.
 */
public class UserPrefsManager {
    /**
     * AppPrefsManager compares this with the logged-in id to decide whether its cached instance
     * still belongs to the current user.
     */
    final long userId;
    private final SharedPreferences prefs;

    /**
     * Package-private, so only the prefs package creates instances; the per-id file name keeps
     * users' settings apart.
     */
    UserPrefsManager(Context context, long userId) {
        this.userId = userId;
        this.prefs = context.getSharedPreferences("user_" + userId, Context.MODE_PRIVATE);
    }

    /**
     * null when no book was chosen.
     */
    public String getCurrentAccountBookId() {
        return prefs.getString("currentAccountBookId", null);
    }

    public void setCurrentAccountBookId(String id) {
        prefs.edit().putString("currentAccountBookId", id).apply();
    }

    /**
     * The books left out of the quick book switch.
     */
    public List<String> getUnCommonAccountBookIds() {
        return getList("unCommonAccountBookIds");
    }

    public void setUnCommonAccountBookIds(List<String> ids) {
        putList("unCommonAccountBookIds", ids);
    }

    public void removeUnCommonAccountBookId(String id) {
        // Only the first equal id is removed; an absent id leaves the list as it was, though it is
        // still written back.
        List<String> ids = getUnCommonAccountBookIds();
        ids.remove(id);
        setUnCommonAccountBookIds(ids);
    }

    public boolean isUseSecondaryCategory() {
        return prefs.getBoolean("useSecondaryCategory", true);
    }

    public void setUseSecondaryCategory(boolean use) {
        prefs.edit().putBoolean("useSecondaryCategory", use).apply();
    }

    /**
     * The fields the add-transaction screen offers; all by default.
     */
    public List<TransactionAttr> getAddTransactionAttrs() {
        List<TransactionAttr> attrs = new ArrayList<>();
        // The default applies only while the key is absent. getList then returns an empty list, so
        // the result is every value. Once the key is set, even to an empty list, only the stored
        // codes come back, in stored order.
        if (!prefs.contains("addTransactionAttrs")) {
            attrs.addAll(Arrays.asList(TransactionAttr.values()));
        }
        for (String code : getList("addTransactionAttrs")) {
            // Each element is a nativeInt as decimal text; a non-numeric element makes parseInt
            // throw NumberFormatException out of this getter.
            attrs.add(TransactionAttr.valueOf(Integer.parseInt(code)));
        }
        return attrs;
    }

    public void setAddTransactionAttrs(List<TransactionAttr> attrs) {
        List<String> codes = new ArrayList<>();
        for (TransactionAttr attr : attrs) {
            // Codes are stored in the order of the given list, and that order is kept when they
            // are read back.
            codes.add(String.valueOf(attr.nativeInt));
        }
        putList("addTransactionAttrs", codes);
    }

    /**
     * The account types the overview sums up; cash, debit and credit cards until set.
     */
    public List<AccountType> getOverviewShowAccountTypes() {
        List<AccountType> types = new ArrayList<>();
        // Same absent-key rule: the defaults are [CASH, DEBIT, CREDIT] until any list is stored.
        if (!prefs.contains("overviewShowAccountTypes")) {
            types.addAll(Arrays.asList(AccountType.CASH, AccountType.DEBIT, AccountType.CREDIT));
        }
        for (String code : getList("overviewShowAccountTypes")) {
            types.add(AccountType.valueOf(Integer.parseInt(code)));
        }
        return types;
    }

    public void setOverviewShowAccountTypes(List<AccountType> types) {
        List<String> codes = new ArrayList<>();
        for (AccountType type : types) {
            codes.add(String.valueOf(type.nativeInt));
        }
        putList("overviewShowAccountTypes", codes);
    }

    public void setOverviewShowAccountTypesNone() {
        // Writes "[]" instead of removing the key, so the getter returns an empty list rather than
        // the three defaults.
        putList("overviewShowAccountTypes", new ArrayList<String>());
    }

    /**
     * The currencies the user picks from; the base currency until set.
     */
    public List<String> getCommonCurrencyCodes(String baseCurrencyCode) {
        // The stored list is read first and the base code is appended only when the key is absent.
        // An unset key gives [baseCurrencyCode], while a stored empty list gives [].
        List<String> codes = getList("commonCurrencyCodes");
        if (!prefs.contains("commonCurrencyCodes")) {
            codes.add(baseCurrencyCode);
        }
        return codes;
    }

    public void setCommonCurrencyCodes(List<String> codes) {
        putList("commonCurrencyCodes", codes);
    }

    /**
     * The base of the exchange-rate screen; USD, the base the screens fall back to, until chosen.
     */
    public String getCurrencyExchangeRateBase() {
        return prefs.getString("currencyExchangeRateBase", "USD");
    }

    public void setCurrencyExchangeRateBase(String code) {
        prefs.edit().putString("currencyExchangeRateBase", code).apply();
    }

    public MainDefaultShowType getMainDefaultShowType() {
        // Stored as the nativeInt code, with OVERVIEW's code as the default while unset; the
        // reminder type below follows the same pattern.
        return MainDefaultShowType.valueOf(prefs.getInt("mainDefaultShowType", MainDefaultShowType.OVERVIEW.nativeInt));
    }

    public void setMainDefaultShowType(MainDefaultShowType type) {
        prefs.edit().putInt("mainDefaultShowType", type.nativeInt).apply();
    }

    public ReminderType getReminderType() {
        return ReminderType.valueOf(prefs.getInt("reminderType", ReminderType.FRIENDLY.nativeInt));
    }

    public void setReminderType(ReminderType type) {
        prefs.edit().putInt("reminderType", type.nativeInt).apply();
    }

    /**
     * Whether saving a transaction answers with a line instead of a plain toast.
     */
    public boolean isOpenBoheEcho() {
        return prefs.getBoolean("openBoheEcho", false);
    }

    public void setOpenBoheEcho(boolean open) {
        prefs.edit().putBoolean("openBoheEcho", open).apply();
    }

    public boolean isLocationDisable() {
        return prefs.getBoolean("locationDisable", false);
    }

    public void setLocationDisable(boolean disable) {
        prefs.edit().putBoolean("locationDisable", disable).apply();
    }

    public boolean isAutoSync() {
        return prefs.getBoolean("autoSync", true);
    }

    public void setAutoSync(boolean autoSync) {
        prefs.edit().putBoolean("autoSync", autoSync).apply();
    }

    public boolean isSyncOnlyWifi() {
        return prefs.getBoolean("syncOnlyWifi", false);
    }

    public void setSyncOnlyWifi(boolean onlyWifi) {
        prefs.edit().putBoolean("syncOnlyWifi", onlyWifi).apply();
    }

    public long getLastUseExpenseAccountId() {
        // -1, the none id, until set; the other last-used account and category ids below follow
        // the same rule.
        return prefs.getLong("lastUseExpenseAccountId", -1);
    }

    public void setLastUseExpenseAccountId(long id) {
        prefs.edit().putLong("lastUseExpenseAccountId", id).apply();
    }

    public long getLastUseIncomeAccountId() {
        return prefs.getLong("lastUseIncomeAccountId", -1);
    }

    public void setLastUseIncomeAccountId(long id) {
        prefs.edit().putLong("lastUseIncomeAccountId", id).apply();
    }

    public long getLastUseOutAccountId() {
        return prefs.getLong("lastUseOutAccountId", -1);
    }

    public void setLastUseOutAccountId(long id) {
        prefs.edit().putLong("lastUseOutAccountId", id).apply();
    }

    public long getLastUseInAccountId() {
        return prefs.getLong("lastUseInAccountId", -1);
    }

    public void setLastUseInAccountId(long id) {
        prefs.edit().putLong("lastUseInAccountId", id).apply();
    }

    public long getLastUseExpenseCategoryId() {
        return prefs.getLong("lastUseExpenseCategoryId", -1);
    }

    public void setLastUseExpenseCategoryId(long id) {
        prefs.edit().putLong("lastUseExpenseCategoryId", id).apply();
    }

    public long getLastUseIncomeCategoryId() {
        return prefs.getLong("lastUseIncomeCategoryId", -1);
    }

    public void setLastUseIncomeCategoryId(long id) {
        prefs.edit().putLong("lastUseIncomeCategoryId", id).apply();
    }

    public long getLastUseTransferCategoryId() {
        return prefs.getLong("lastUseTransferCategoryId", -1);
    }

    public void setLastUseTransferCategoryId(long id) {
        prefs.edit().putLong("lastUseTransferCategoryId", id).apply();
    }

    /**
     * ms; 0 when never.
     */
    public long getLastAddTransactionTime() {
        return prefs.getLong("lastAddTransactionTime", 0);
    }

    public void setLastAddTransactionTime(long time) {
        prefs.edit().putLong("lastAddTransactionTime", time).apply();
    }

    public long getNotifyLastWeekReportTime() {
        // 0 until first set, like the other times here.
        return prefs.getLong("notifyLastWeekReportTime", 0);
    }

    public void setNotifyLastWeekReportTime(long time) {
        prefs.edit().putLong("notifyLastWeekReportTime", time).apply();
    }

    public long getNotifyLastRecordTime() {
        return prefs.getLong("notifyLastRecordTime", 0);
    }

    public void setNotifyLastRecordTime(long time) {
        prefs.edit().putLong("notifyLastRecordTime", time).apply();
    }

    /**
     * Newest first.
     */
    public List<String> getSearchKeywords() {
        return getList("searchKeywords");
    }

    /**
     * Moves the keyword to the front.
     */
    public void addSearchKeyword(String keyword) {
        // Example: ["a","b","c"] with "c" gives ["c","a","b"], while a new keyword is inserted at
        // index 0. No length limit is applied here.
        List<String> keywords = getSearchKeywords();
        keywords.remove(keyword);
        keywords.add(0, keyword);
        putList("searchKeywords", keywords);
    }

    public void deleteSearchKeyword(String keyword) {
        List<String> keywords = getSearchKeywords();
        // Only the first equal entry is removed; since addSearchKeyword removes before inserting,
        // it never leaves duplicates of its own.
        keywords.remove(keyword);
        putList("searchKeywords", keywords);
    }

    private List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        try {
            // An absent key parses the literal "[]", giving an empty list.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            // A malformed stored value is printed and the list is returned as parsed so far, which
            // is empty when the array text itself can't be parsed.
            e.printStackTrace();
        }
        return list;
    }

    private void putList(String key, List<String> list) {
        // Each element of the list becomes one element of the JSON array, so getList returns the
        // same strings in the same order.
        prefs.edit().putString(key, new JSONArray(list).toString()).apply();
    }
}
