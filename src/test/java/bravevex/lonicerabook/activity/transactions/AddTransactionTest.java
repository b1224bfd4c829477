/*
 * Drives adding transactions end to end under Robolectric. The path starts from home's floating
 * button or the accounts screen's title plus, goes through the calculator, which passes its value
 * on to the add screen, and then sets fields through dialogs before saving. Every assertion reads
 * the result straight from the work database through the DAOs, checking the stored row and the
 * account balances it changed. The tests cover an expense with every field set, an income whose
 * type is switched on the add screen, transfer validation, creating an account from an empty
 * picker, and calculator errors. The account helper seeds cash accounts dated a week back, so
 * transactions made now or yesterday fall after their balance time.
 */
package bravevex.lonicerabook.activity.transactions;

import static bravevex.lonicerabook.Screens.dialogList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.account.AccountActivity;
import bravevex.lonicerabook.activity.account.AddAccountActivity;
import bravevex.lonicerabook.activity.calculator.CalculatorActivity;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.TransactionDao;

@RunWith(RobolectricTestRunner.class)
public class AddTransactionTest {

    @Test
    public void anExpenseFromHomesButtonThroughTheCalculatorIsStoredWithAllItsFieldsAndTheBalanceFollows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granting both location permissions and enabling GPS lets the add screen record a
        // position. The fix simulated later must show up as the stored latitude.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        SQLiteDatabase db = home.getWorkDatabase();
        // Wallet starts at 100; the 12.5 expense should leave 87.5.
        Account cash = account(db, "Wallet", 100, home.getBaseCurrencyCode());

        home.findViewById(R.id.fab).performClick();
        CalculatorActivity calculator = AppHost.show(shadowOf(home).getNextStartedActivity());
        // The keys are digit 1, digit 2, the dot, digit 5 and ok, which enter 12.5. Ok finishes
        // the calculator and starts the add screen with that value.
        for (int key : new int[]{R.id.bt_01, R.id.bt_02, R.id.bt_dot, R.id.bt_05, R.id.bt_ok}) {
            calculator.findViewById(key).performClick();
        }
        assertTrue(calculator.isFinishing());
        AddTransactionActivity add = AppHost.show(shadowOf(calculator).getNextStartedActivity());

        add.findViewById(R.id.account_ll).performClick();
        Screens.clickRow(dialogList(R.id.list_dialog_lv), "Wallet");

        // Takes the first top-level expense category and its first child from whatever categories
        // the database was seeded with, so the test does not hard-code a name.
        Category top = CategoryDao.getTopCategories(db, TransactionType.EXPENSE).get(0);
        Category food = CategoryDao.getChildren(db, top.id).get(0);
        add.findViewById(R.id.category_ll).performClick();
        Screens.clickRow(dialogList(R.id.category_lv), food.name);

        add.findViewById(R.id.project_ll).performClick();
        final Dialog projects = ShadowDialog.getLatestDialog();
        // The project dialog loads its list asynchronously; the search text is typed only once its
        // progress bar is gone.
        AppHost.idleUntil(() -> projects.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        ((EditText) projects.findViewById(R.id.search_et)).setText("Trip");
        // No project named Trip exists, so the list offers a create row labelled with
        // trans_create_project. Clicking that row creates Trip and selects it, which is later
        // checked as nProjectName.
        Screens.clickRow(dialogList(R.id.project_lv), add.getString(R.string.trans_create_project, "Trip"));

        add.findViewById(R.id.merchant_ll).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.search_et)).setText("Bakery");
        // Same create-row path for the merchant, later checked as nMerchant.
        Screens.clickRow(dialogList(R.id.merchant_lv), add.getString(R.string.merchant_create, "Bakery"));

        Calendar day = Calendar.getInstance();
        // Yesterday, so matching day-of-year proves the picked date was stored. Across New Year it
        // is Dec 31 on both sides of the comparison.
        day.add(Calendar.DATE, -1);
        add.findViewById(R.id.date_ll).performClick();
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        add.findViewById(R.id.time_tv).performClick();
        TimePicker time = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.time_picker);
        // 8:30 is later checked against HOUR_OF_DAY and MINUTE of the stored time.
        time.setCurrentHour(8);
        time.setCurrentMinute(30);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();

        add.findViewById(R.id.notes_ll).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_et)).setText("bread");
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        shadowOf(locations).simulateLocation(here);
        // The condition is already true; the call only lets the app handle the simulated location
        // before saving.
        AppHost.idleUntil(() -> true);

        add.findViewById(R.id.save_btn).performClick();
        assertTrue(add.isFinishing());

        List<Transaction> stored = TransactionDao.getRecentTransactions(db, 5);
        assertEquals(1, stored.size());
        Transaction t = stored.get(0);
        assertEquals(TransactionType.EXPENSE, t.type);
        // An expense is stored as a negative amount: 12.5 entered becomes -12.5.
        assertEquals(-12.5, t.amount, 0.001);
        assertEquals(cash.id, t.accountId);
        assertEquals(food.id, t.categoryId);
        assertEquals("Trip", t.nProjectName);
        assertEquals("Bakery", t.nMerchant);
        assertEquals("bread", t.note);
        assertEquals(31.2, t.latitude, 0.001);
        Calendar posted = Calendar.getInstance();
        // datePosted is in seconds. The 1000L keeps the product in long, so the int seconds value
        // cannot overflow when turned into milliseconds.
        posted.setTimeInMillis(t.datePosted * 1000L);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), posted.get(Calendar.DAY_OF_YEAR));
        assertEquals(8, posted.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, posted.get(Calendar.MINUTE));
        // Worked: 100 - 12.5 = 87.5. This holds because yesterday's transaction falls after the
        // balance time that account() set a week back.
        assertEquals(87.5, AccountDao.find(db, cash.id).nRealBalance, 0.001);
    }

    @Test
    public void anIncomeFromAScreensTitlePlusTakesTheTypeChosenOnTheAddScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        SQLiteDatabase db = home.getWorkDatabase();
        Account card = account(db, "Card", 10, home.getBaseCurrencyCode());
        // The accounts screen is entered through total_assets, so the test waits until home shows
        // it before clicking.
        AppHost.idleUntil(() -> home.findViewById(R.id.total_assets).isShown());

        home.findViewById(R.id.total_assets).performClick();
        AccountActivity accounts = AppHost.show(shadowOf(home).getNextStartedActivity());
        accounts.findViewById(R.id.title_add_tv).performClick();
        CalculatorActivity calculator = AppHost.show(shadowOf(accounts).getNextStartedActivity());
        // Digit 2, digit 0, then ok enter 20.
        for (int key : new int[]{R.id.bt_02, R.id.bt_00, R.id.bt_ok}) {
            calculator.findViewById(key).performClick();
        }
        AddTransactionActivity add = AppHost.show(shadowOf(calculator).getNextStartedActivity());
        // Switching the type to income must be reflected in type_tv before saving.
        add.findViewById(R.id.type_ll).performClick();
        Screens.clickRow(dialogList(R.id.list_dialog_lv), add.getString(R.string.app_income));
        assertEquals(add.getString(R.string.app_income), ((TextView) add.findViewById(R.id.type_tv)).getText().toString());
        add.findViewById(R.id.save_btn).performClick();

        // No account or category was picked. Card is the only account, so it is used, and the
        // category is the database's default for income.
        Transaction t = TransactionDao.getRecentTransactions(db, 1).get(0);
        assertEquals(TransactionType.INCOME, t.type);
        assertEquals(20, t.amount, 0.001);
        assertEquals(card.id, t.accountId);
        assertEquals(CategoryDao.getDefault(db, TransactionType.INCOME).id, t.categoryId);
        // Worked: 10 + 20 = 30.
        assertEquals(30, AccountDao.find(db, card.id).nRealBalance, 0.001);
        // Saving records Card as the last-used income account in the user prefs.
        assertEquals(card.id, home.getUserPrefsManager().getLastUseIncomeAccountId());
    }

    @Test
    public void aTransferIsRefusedWithoutTwoDifferentAccountsThenMovesTheAmount() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        SQLiteDatabase db = home.getWorkDatabase();
        // Wallet holds 100 and Card 0; the amount entered below is 40.
        Account cash = account(db, "Wallet", 100, home.getBaseCurrencyCode());
        Account card = account(db, "Card", 0, home.getBaseCurrencyCode());

        home.findViewById(R.id.fab).performClick();
        CalculatorActivity calculator = AppHost.show(shadowOf(home).getNextStartedActivity());
        for (int key : new int[]{R.id.bt_04, R.id.bt_00, R.id.bt_ok}) {
            calculator.findViewById(key).performClick();
        }
        AddTransactionActivity add = AppHost.show(shadowOf(calculator).getNextStartedActivity());
        add.findViewById(R.id.type_ll).performClick();
        Screens.clickRow(dialogList(R.id.list_dialog_lv), add.getString(R.string.app_transfer));

        // Saving before choosing the outgoing account is refused with a toast.
        add.findViewById(R.id.save_btn).performClick();
        assertEquals(add.getString(R.string.trans_transfer_out_account_not_null), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.out_account_ll).performClick();
        Screens.clickRow(dialogList(R.id.list_dialog_lv), "Wallet");
        add.findViewById(R.id.in_account_ll).performClick();
        // Both sides set to Wallet, which the next save must refuse while storing nothing.
        Screens.clickRow(dialogList(R.id.list_dialog_lv), "Wallet");
        // the save button takes one press in 200 ms
        Thread.sleep(200);
        add.findViewById(R.id.save_btn).performClick();
        assertEquals(add.getString(R.string.trans_transfer_can_not_same_account), ShadowToast.getTextOfLatestToast());
        assertEquals(0, TransactionDao.getCount(db));

        add.findViewById(R.id.in_account_ll).performClick();
        Screens.clickRow(dialogList(R.id.list_dialog_lv), "Card");
        // the save button takes one press in 200 ms
        Thread.sleep(200);
        add.findViewById(R.id.save_btn).performClick();
        // Worked: Wallet 100 - 40 = 60 and Card 0 + 40 = 40.
        assertTrue(add.isFinishing());
        assertEquals(60, AccountDao.find(db, cash.id).nRealBalance, 0.001);
        assertEquals(40, AccountDao.find(db, card.id).nRealBalance, 0.001);
    }

    @Test
    public void withNoAccountsThePickersOnlyRowAddsOneThatTheTransactionThenUses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        home.findViewById(R.id.fab).performClick();
        CalculatorActivity calculator = AppHost.show(shadowOf(home).getNextStartedActivity());
        for (int key : new int[]{R.id.bt_09, R.id.bt_ok}) {
            calculator.findViewById(key).performClick();
        }
        AddTransactionActivity add = AppHost.show(shadowOf(calculator).getNextStartedActivity());
        // With no accounts, the account field shows trans_no_accounts. The picker then has exactly
        // one row, and that row opens the add-account screen.
        assertEquals(add.getString(R.string.trans_no_accounts), ((TextView) add.findViewById(R.id.account_tv)).getText().toString());

        add.findViewById(R.id.account_ll).performClick();
        assertEquals(1, dialogList(R.id.list_dialog_lv).getAdapter().getCount());
        Screens.clickRow(dialogList(R.id.list_dialog_lv), add.getString(R.string.account_no_accounts));
        Intent create = shadowOf(add).getNextStartedActivity();
        AddAccountActivity account = AppHost.show(create);
        ((EditText) account.findViewById(R.id.account_name_et)).setText("Wallet");
        ((EditText) account.findViewById(R.id.account_balance_et)).setText("50");
        ((EditText) account.findViewById(R.id.account_balance_et)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(add).receiveResult(create, Activity.RESULT_OK, shadowOf(account).getResultIntent());
        assertEquals("Wallet", ((TextView) add.findViewById(R.id.account_tv)).getText().toString());

        // the picker now lists it with its type and balance
        add.findViewById(R.id.account_ll).performClick();
        // Builds the first row straight from the adapter to read its type and balance texts.
        View row = dialogList(R.id.list_dialog_lv).getAdapter().getView(0, null, null);
        assertEquals(add.getString(R.string.app_cash), ((TextView) row.findViewById(R.id.desc_tv)).getText().toString());
        assertEquals(add.getBaseCurrencySymbol() + "50.00", ((TextView) row.findViewById(R.id.amount_tv)).getText().toString());
        // Dismissed without picking, so Wallet stays selected.
        ShadowDialog.getLatestDialog().dismiss();

        add.findViewById(R.id.save_btn).performClick();
        SQLiteDatabase db = add.getWorkDatabase();
        Transaction t = TransactionDao.getRecentTransactions(db, 1).get(0);
        Account wallet = AccountDao.getDefault(db);
        assertEquals(wallet.id, t.accountId);
        // Wallet is the only account. Worked: 50 - 9 = 41.
        assertEquals(41, wallet.nRealBalance, 0.001);
    }

    @Test
    public void aMalformedAmountStaysOnTheCalculatorWithTheErrorShown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        home.findViewById(R.id.fab).performClick();
        CalculatorActivity calculator = AppHost.show(shadowOf(home).getNextStartedActivity());
        TextView value = (TextView) calculator.findViewById(R.id.tv_value);
        // 7 followed by plus, then ok, leaves an unfinished expression, so the calculator shows
        // the format error and stays open.
        for (int key : new int[]{R.id.bt_07, R.id.bt_add, R.id.bt_ok}) {
            calculator.findViewById(key).performClick();
        }
        assertEquals(calculator.getString(R.string.calculator_error_format), value.getText().toString());
        assertFalse(calculator.isFinishing());
        // Dividing by 0 and pressing equal shows the divide-by-zero error, and still no next
        // screen is started.
        for (int key : new int[]{R.id.bt_div, R.id.bt_00, R.id.bt_equal}) {
            calculator.findViewById(key).performClick();
        }
        assertEquals(calculator.getString(R.string.calculator_error_div_zero), value.getText().toString());
        assertNull(shadowOf(calculator).getNextStartedActivity());

        calculator.findViewById(R.id.bt_clear).performClick();
        calculator.findViewById(R.id.bt_ok).performClick();
        Intent add = shadowOf(calculator).getNextStartedActivity();
        // After clear, ok passes 0 as the value. The -1 default would appear only if the extra
        // were missing.
        assertEquals(0, add.getDoubleExtra("value", -1), 0);
    }

    /** A cash account whose balance was set a week ago. */
    public static Account account(SQLiteDatabase db, String name, double balance, String currencyCode) {
        Account account = new Account(AccountDao.nextId(db), name, AccountType.CASH, balance, Visibility.VISIBLE, currencyCode);
        // balanceTime is in seconds like datePosted, and 7*24*3600 = 604800 is one week. Moving it
        // back means transactions dated now or yesterday fall after it.
        account.balanceTime -= 7 * 24 * 3600;
        AccountDao.add(db, account);
        return account;
    }
}
