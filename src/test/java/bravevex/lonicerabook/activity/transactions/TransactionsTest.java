/*
 * Seeds a work database with three expenses on one account, then opens the home screen on its
 * updates page and follows two of its links into TransactionsActivity. One link lists every
 * transaction grouped by day, and the other lists only the transaction without a category. Before
 * any row is read, each screen is polled with AppHost.idleUntil until its title carries the
 * expected count. The add helper writes a transaction in the book's currency with rates of one, so
 * its amount is also its amount in the base and account currencies.
 */
package bravevex.lonicerabook.activity.transactions;

import static bravevex.lonicerabook.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.home.UpdatesFragment;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.MainDefaultShowType;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.TransactionDao;

@RunWith(RobolectricTestRunner.class)
public class TransactionsTest {

    @Test
    public void homesLinksListTheTransactionsByDay_theUncategorizedLinkOnlyThose() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        app.getUserPrefsManager().setMainDefaultShowType(MainDefaultShowType.UPDATE);
        SQLiteDatabase db = app.getWorkDatabase();
        String code = app.getCurrentAccountBook().currencyCode;
        Account cash = AddTransactionTest.account(db, "Wallet", 100, code);
        long food = CategoryDao.getDefault(db, TransactionType.EXPENSE).id;
        // Seconds since the epoch, the unit of the int datePosted field. The first transaction
        // sits two days (172800 s) back, so it always falls on a different calendar day from the
        // other two.
        int now = (int) (System.currentTimeMillis() / 1000);
        add(db, cash, -12, food, now - 2 * 24 * 3600, code);
        add(db, cash, -8, food, now, code);
        // Category id -1 is the only thing that sets this row apart, and it is the one row the
        // uncategorized link is expected to list.
        add(db, cash, -5, -1, now, code);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        final View updates = Screens.page(home, UpdatesFragment.class);
        // The uncategorized card is shown only after the updates page has the data, so clicking
        // before this point would race the page.
        AppHost.idleUntil(() -> updates.findViewById(R.id.uncategorized_card).isShown());

        updates.findViewById(R.id.today_all_transactions_tv).performClick();
        TransactionsActivity all = AppHost.show(shadowOf(home).getNextStartedActivity());
        AppHost.idleUntil(() -> all.getTitleString().endsWith("(3)"));
        assertEquals(home.getString(R.string.app_all_transaction) + " (3)", all.getTitleString());
        ListAdapter rows = ((ExpandableListView) all.findViewById(R.id.transactions_lv)).getAdapter();
        // two days, newest first: a header, its two rows, a header, its row
        assertEquals(5, rows.getCount());
        String symbol = home.getBaseCurrencySymbol();
        // Row 0 is today's header, and it carries the day's sum, -8 + -5 = -13. Row 4 is the
        // single row under the older day's header, -12. Amounts are formatted with two decimals
        // after the base currency symbol.
        assertEquals(symbol + "-13.00", text(rows.getView(0, null, null), R.id.amount_tv));
        assertEquals(symbol + "-12.00", text(rows.getView(4, null, null), R.id.amount_tv));

        updates.findViewById(R.id.all_uncategorized_tv).performClick();
        TransactionsActivity uncategorized = AppHost.show(shadowOf(home).getNextStartedActivity());
        AppHost.idleUntil(() -> uncategorized.getTitleString().endsWith("(1)"));
        assertEquals(home.getString(R.string.home_all_uncategorized_transactions) + " (1)", uncategorized.getTitleString());
        rows = ((ExpandableListView) uncategorized.findViewById(R.id.transactions_lv)).getAdapter();
        // Position 0 of the uncategorized list is its one day header, so the -5 transaction sits
        // at position 1.
        assertEquals(symbol + "-5.00", text(rows.getView(1, null, null), R.id.amount_tv));
    }

    /** A transaction of the account in the book's currency, as the add screen stores one. */
    public static Transaction add(SQLiteDatabase db, Account account, double amount, long categoryId, int datePosted, String code) {
        Transaction t = new Transaction();
        t.id = TransactionDao.nextId(db);
        // The sign of the amount picks the type: -12 gives EXPENSE, and zero or any positive
        // amount gives INCOME.
        t.type = amount < 0 ? TransactionType.EXPENSE : TransactionType.INCOME;
        t.amount = amount;
        t.currencyCode = code;
        t.baseCurrencyCode = code;
        // The rates are 1 because the base and account currencies are the same as the transaction
        // currency.
        t.baseRate = 1;
        t.accountId = account.id;
        t.accountCurrencyCode = code;
        t.accountRate = 1;
        t.categoryId = categoryId;
        t.datePosted = datePosted;
        // Creation time is set equal to the posting date, so both carry the same test time.
        t.createTime = datePosted;
        TransactionDao.add(db, t);
        return t;
    }
}
