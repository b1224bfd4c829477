/*
 * Drives the account screens under Robolectric as a user would, through the Screens helpers and
 * AppHost. The tests check both what the screens show and what AccountDao and TransactionDao
 * stored in the current book's work database. Each test builds its first activity directly, then
 * follows each started intent into the next screen, so a screen appears only through the intent a
 * click actually produced. The first test starts from home's total-assets entry on an empty list.
 * The other two seed their own accounts, one through AddTransactionTest.account and one through
 * AccountDao, and work from an account's detail screen.
 */
package bravevex.lonicerabook.activity.account;

import static bravevex.lonicerabook.Screens.dialogList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.transactions.AddTransactionTest;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.calculator.CalculatorActivity;
import bravevex.lonicerabook.activity.currency.CurrencyChooserActivity;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.transactions.AddTransactionActivity;
import bravevex.lonicerabook.activity.transactions.TransactionsActivity;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.TransactionDao;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void anAccountAddedFromTheEmptyListIsListedWithItsBalance() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Home fills its views after loading, so the test waits until the total-assets entry is
        // actually shown before it clicks it.
        AppHost.idleUntil(() -> home.findViewById(R.id.total_assets).isShown());
        home.findViewById(R.id.total_assets).performClick();
        // The controller is kept, not just the activity, so the list can later be paused, stopped
        // and restarted the way Android does when another screen covers it and then closes.
        ActivityController<AccountActivity> shown = Robolectric.buildActivity(AccountActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        AccountActivity accounts = shown.get();
        assertTrue(accounts.findViewById(R.id.empty_tv).isShown());

        accounts.findViewById(R.id.empty_tv).performClick();
        // The list goes through pause and stop before the add screen shows, as a covered screen
        // would; the restart().resume() further down brings it back.
        shown.pause().stop();
        AddAccountActivity add = AppHost.show(shadowOf(accounts).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.account_name_et)).setText("Savings");
        add.findViewById(R.id.account_type_tv).performClick();
        Screens.clickRow(dialogList(R.id.list_dialog_lv), add.getString(R.string.app_debit_card));
        ((EditText) add.findViewById(R.id.account_balance_et)).setText("12,5");
        Screens.action(add, R.string.com_save);
        // A balance typed as "12,5" is refused: saving shows the balance-format hint toast and
        // stores nothing, so the account count stays 0.
        assertEquals(add.getString(R.string.account_input_balance_format_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AccountDao.getCount(add.getWorkDatabase()));
        ((EditText) add.findViewById(R.id.account_balance_et)).setText("250");
        Screens.action(add, R.string.com_save);
        // A valid save finishes the add screen and returns the stored account in the result's
        // "account" extra. Reading the type back from the database shows that the debit-card row
        // became AccountType.DEBIT.
        assertTrue(add.isFinishing());
        Account stored = (Account) shadowOf(add).getResultIntent().getSerializableExtra("account");
        assertEquals("Savings", stored.name);
        assertEquals(AccountType.DEBIT, AccountDao.find(add.getWorkDatabase(), stored.id).type);

        // back on the list, which refreshes the book as it shows again
        shown.restart().resume();
        // The amount text carries a currency prefix, so the test waits for it to end with the new
        // balance 250, which shows that the list reloaded after it came back.
        AppHost.idleUntil(() -> ((TextView) accounts.findViewById(R.id.amount_tv)).getText().toString().endsWith("250"));
        ListView list = (ListView) accounts.findViewById(R.id.account_lv);
        Screens.clickRow(list, "Savings");
        // The row click starts the detail screen with the account id as the "id" long extra; the
        // default of -1 makes a missing extra fail the comparison.
        assertEquals(stored.id, shadowOf(accounts).getNextStartedActivity().getLongExtra("id", -1));
    }

    @Test
    public void theDetailRenamesRetypesChangesCurrencyCorrectsTheBalanceHidesAndDeletes() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        SQLiteDatabase db = app.getWorkDatabase();
        String code = app.getCurrentAccountBook().currencyCode;
        // set a week ago, so that a correction made now falls after it
        Account cash = AddTransactionTest.account(db, "Wallet", 100, code);
        AccountActivity accounts = Robolectric.buildActivity(AccountActivity.class, new Intent(app, AccountActivity.class)).setup().get();
        Screens.clickRow((ListView) accounts.findViewById(R.id.account_lv), "Wallet");
        AccountDetailActivity detail = AppHost.show(shadowOf(accounts).getNextStartedActivity());
        // Uses the private text helper at the bottom of the class, not Screens.text.
        assertEquals("Wallet", text(detail, R.id.account_name_tv));

        detail.findViewById(R.id.account_name_ll).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_et)).setText("Pocket");
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        detail.findViewById(R.id.account_type_ll).performClick();
        Screens.clickRow(dialogList(R.id.list_dialog_lv), detail.getString(R.string.app_credit_card));
        // The test waits for the rename to show, then checks the new type label directly.
        AppHost.idleUntil(() -> text(detail, R.id.account_name_tv).equals("Pocket"));
        assertEquals(detail.getString(R.string.app_credit_card), text(detail, R.id.account_type_tv));

        detail.findViewById(R.id.account_currency_code_ll).performClick();
        // The chooser's result is relayed by hand. The chooser is built from the intent that
        // detail started, it finishes once a row is clicked, and receiveResult passes its result
        // intent back to detail. The dialog that detail then shows must be confirmed before the
        // currency is stored.
        Intent choose = shadowOf(detail).getNextStartedActivity();
        CurrencyChooserActivity chooser = AppHost.show(choose);
        // The row text is the currency's display name from Currencies, so the click matches what
        // the chooser lists for EUR.
        String euro = Currencies.getCurrency(app, "EUR").name;
        Screens.clickRow((ListView) chooser.findViewById(R.id.currency_lv), euro);
        assertTrue(chooser.isFinishing());
        shadowOf(detail).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        assertEquals("EUR", AccountDao.find(db, cash.id).currencyCode);

        // a correction by difference books the gap as a transaction
        detail.findViewById(R.id.account_balance_ll).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.value_et)).setText("130");
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        // Worked numbers: the balance was 100 and the correction is to 130, so the difference of
        // 30 is booked as an INCOME transaction under the miss-income category, and the real
        // balance becomes 130.
        Transaction gap = TransactionDao.getRecentTransactions(db, 1).get(0);
        assertEquals(TransactionType.INCOME, gap.type);
        assertEquals(30, gap.amount, 0.001);
        assertEquals(detail.getString(R.string.account_category_miss_income), gap.nCategoryName);
        assertEquals(130, AccountDao.find(db, cash.id).nRealBalance, 0.001);
        // one as the opening balance sets it
        detail.findViewById(R.id.account_balance_ll).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.value_et)).setText("80");
        // With init_check_iv pressed, the value becomes the account's opening balance (80) and no
        // transaction is added, so the count stays at 1, the gap booked just before.
        ShadowDialog.getLatestDialog().findViewById(R.id.init_check_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        assertEquals(80, AccountDao.find(db, cash.id).balance, 0.001);
        assertEquals(1, TransactionDao.getCount(db));

        View hide = detail.findViewById(R.id.account_hide_switch);
        hide.performClick();
        // The switch stores isHidden as soon as it is clicked, with no save step.
        assertTrue(AccountDao.find(db, cash.id).isHidden);

        Screens.menu(detail, R.string.account_detail_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        assertTrue(detail.isFinishing());
        // After deletion the account is still found but marked INVISIBLE, so deleting keeps the
        // row and changes its visibility.
        assertEquals(Visibility.INVISIBLE, AccountDao.find(db, cash.id).visibility);
    }

    @Test
    public void aTransferFromTheAccountStartsWithItAsTheOutAccount() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        SQLiteDatabase db = app.getWorkDatabase();
        String code = app.getCurrentAccountBook().currencyCode;
        Account cash = new Account(AccountDao.nextId(db), "Wallet", AccountType.CASH, 100, Visibility.VISIBLE, code);
        // Each balanceTime is moved 60 earlier before the account is stored, so it lies before
        // anything this test books now.
        cash.balanceTime -= 60;
        AccountDao.add(db, cash);
        Account card = new Account(AccountDao.nextId(db), "Card", AccountType.DEBIT, 0, Visibility.VISIBLE, code);
        card.balanceTime -= 60;
        AccountDao.add(db, card);
        AccountDetailActivity detail = Robolectric.buildActivity(AccountDetailActivity.class,
                new Intent(app, AccountDetailActivity.class).putExtra("id", cash.id)).setup().get();

        detail.findViewById(R.id.transfer_ll).performClick();
        CalculatorActivity calculator = AppHost.show(shadowOf(detail).getNextStartedActivity());
        // The keys 3, 0 and OK enter 30; OK then starts the add-transaction screen with that
        // amount.
        for (int key : new int[]{R.id.bt_03, R.id.bt_00, R.id.bt_ok}) {
            calculator.findViewById(key).performClick();
        }
        AddTransactionActivity add = AppHost.show(shadowOf(calculator).getNextStartedActivity());
        // The out account is already filled with Wallet because the transfer began on Wallet's
        // detail screen.
        assertEquals("Wallet", text(add, R.id.out_account_tv));
        add.findViewById(R.id.in_account_ll).performClick();
        Screens.clickRow(dialogList(R.id.list_dialog_lv), "Card");
        add.findViewById(R.id.save_btn).performClick();
        // Worked numbers: Wallet goes from 100 to 100 - 30 = 70, and Card goes from 0 to 0 + 30 =
        // 30.
        assertEquals(70, AccountDao.find(db, cash.id).nRealBalance, 0.001);
        assertEquals(30, AccountDao.find(db, card.id).nRealBalance, 0.001);

        // the account's transactions, in its own view of the amounts
        detail.findViewById(R.id.account_all_transactions_ll).performClick();
        TransactionsActivity list = AppHost.show(shadowOf(detail).getNextStartedActivity());
        // The title reads the account name with its transaction count, here the one transfer; the
        // test waits until it reads that way.
        AppHost.idleUntil(() -> list.getTitleString().equals("Wallet (1)"));
        ListAdapter rows = ((ExpandableListView) list.findViewById(R.id.transactions_lv)).getAdapter();
        // The ExpandableListView's adapter is the flat one, where group rows and expanded child
        // rows share positions, so position 1 is the row after the first one. The amount shows as
        // -30.00 with the base currency symbol because the transfer leaves Wallet.
        assertEquals(detail.getBaseCurrencySymbol() + "-30.00", ((TextView) rows.getView(1, null, null).findViewById(R.id.amount_tv)).getText().toString());
    }

    /**
     * Returns the shown text of a TextView on the activity as a String, so it can be compared with
     * equals.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
