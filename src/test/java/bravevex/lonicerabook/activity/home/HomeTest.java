/*
 * Seeds the current book's work database directly through the DAOs, then builds HomeActivity and
 * checks what its overview and updates pages compute from that data. The first test traces one
 * account's balance, the month's cash flow, an upcoming bill and a budget through both pages. The
 * second sets user prefs first, so the opening page and the overview's account types follow them,
 * and checks that the recent card replaces the today card when nothing was booked today.
 */
package bravevex.lonicerabook.activity.home;

import static bravevex.lonicerabook.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.transactions.AddTransactionTest;
import bravevex.lonicerabook.activity.transactions.TransactionsTest;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Bill;
import bravevex.lonicerabook.bean.Budget;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.MainDefaultShowType;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.BillDao;
import bravevex.lonicerabook.db.work.BudgetDao;
import bravevex.lonicerabook.db.work.CategoryDao;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void theOverviewTabShowsTheMonthsCashFlowAndBalances_theUpdatesTabTodaysBookkeeping() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        SQLiteDatabase db = app.getWorkDatabase();
        String code = app.getCurrentAccountBook().currencyCode;
        // Wallet starts at 500 in the book's currency. Moving balanceTime back an hour puts the
        // starting balance before the two transactions dated now, and the test expects 500 − 30 +
        // 200 = 670.
        Account cash = new Account(AccountDao.nextId(db), "Wallet", AccountType.CASH, 500, Visibility.VISIBLE, code);
        cash.balanceTime -= 3600;
        AccountDao.add(db, cash);
        // The first top-level expense category is used both for the spending and for the budget.
        Category food = CategoryDao.getTopCategories(db, TransactionType.EXPENSE).get(0);
        int now = (int) (System.currentTimeMillis() / 1000);
        // An expense of 30 in that category and an income of 200 with category id -1; the -1 one
        // is what makes the uncategorized card show.
        TransactionsTest.add(db, cash, -30, food.id, now, code);
        TransactionsTest.add(db, cash, 200, -1, now, code);
        // A monthly bill due two days from now, which the updates page is expected to list as
        // upcoming.
        BillDao.add(db, new Bill(BillDao.nextId(db), "Rent", 900, (int) (System.currentTimeMillis() / 1000) + 2 * 24 * 3600, Bill.REPEAT_ONE_MONTH));
        // A budget of 40 against the 30 spent leaves 40 − 30 = 10, the amount its row is expected
        // to show.
        BudgetDao.add(db, new Budget(BudgetDao.nextId(db), food.id, 40));
        // as the add screen leaves it on saving: home refreshes the book when it shows again
        app.getRefreshManager().setPendingRefresh(true);

        // Built after all the seeding, with the pending refresh set, so home loads the data above
        // when it first shows.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals(HomeActivity.FRAGMENT_OVERVIEW, pager.getCurrentItem());
        final View overview = Screens.page(home, OverviewFragment.class);
        // The overview fills in asynchronously. Waiting for total assets to end in 670 means the
        // refresh has run before the exact texts are compared.
        AppHost.idleUntil(() -> text(overview.findViewById(R.id.total_assets), R.id.amount_tv).endsWith("670"));
        String symbol = home.getBaseCurrencySymbol();
        // Earned 200, spent 30, net 200 − 30 = 170. The overview shows these after the base
        // currency symbol with no decimals.
        assertEquals(symbol + "200", text(overview, R.id.cashflow_earned_tv));
        assertEquals(symbol + "30", text(overview, R.id.cashflow_spent_tv));
        assertEquals(symbol + "170", text(overview, R.id.cashflow_amount_tv));
        ViewGroup stats = (ViewGroup) overview.findViewById(R.id.account_stats_ll);
        // Three account-type rows are expected, with cash first, holding the full 670.
        assertEquals(3, stats.getChildCount());
        assertEquals(AccountType.CASH.getName(home), text(stats.getChildAt(0), R.id.name_tv));
        assertEquals(symbol + "670", text(stats.getChildAt(0), R.id.amount_tv));
        assertEquals(symbol + "670", text(overview.findViewById(R.id.total_assets), R.id.amount_tv));

        // Tapping the updates label switches the pager to the updates page.
        home.findViewById(R.id.update_tv).performClick();
        assertEquals(HomeActivity.FRAGMENT_UPDATES, pager.getCurrentItem());
        final View updates = Screens.page(home, UpdatesFragment.class);
        // each card fills in as its own query returns; the recent one hides when today has any
        AppHost.idleUntil(() -> ((ViewGroup) updates.findViewById(R.id.fast_approaching_budget_lv)).getChildCount() > 0
                && ((ViewGroup) updates.findViewById(R.id.upcoming_bills_lv)).getChildCount() > 0
                && ((ViewGroup) updates.findViewById(R.id.recently_used_accounts_lv)).getChildCount() > 0
                && ((ViewGroup) updates.findViewById(R.id.uncategorized_transactions_lv)).getChildCount() > 0
                && text(updates, R.id.today_total_amount_tv).length() > 0
                && updates.findViewById(R.id.recent_card).getVisibility() == View.GONE);
        // Today's net of 170 appears here with two decimals, unlike the overview's whole numbers.
        assertEquals(symbol + "170.00", text(updates, R.id.today_total_amount_tv));
        assertEquals(View.VISIBLE, updates.findViewById(R.id.uncategorized_card).getVisibility());
        assertEquals("Rent", text(updates.findViewById(R.id.upcoming_bills_lv), R.id.name_tv));
        assertEquals("Wallet", text(updates.findViewById(R.id.recently_used_accounts_lv), R.id.name_tv));
        assertEquals(food.name, text(updates.findViewById(R.id.fast_approaching_budget_lv), R.id.fast_approaching_budget_category_tv));
        assertEquals(symbol + "10", text(updates.findViewById(R.id.fast_approaching_budget_lv), R.id.fast_approaching_budget_left_tv));
    }

    @Test
    public void theTabAndAccountTypesFollowTheSettings_withNothingTodayTheRecentTransactionsShow() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        // With UPDATE as the default show type, home opens on the updates page. Listing only DEBIT
        // makes the overview show a single debit row even though the only account is cash.
        app.getUserPrefsManager().setMainDefaultShowType(MainDefaultShowType.UPDATE);
        app.getUserPrefsManager().setOverviewShowAccountTypes(Arrays.asList(AccountType.DEBIT));
        SQLiteDatabase db = app.getWorkDatabase();
        String code = app.getCurrentAccountBook().currencyCode;
        Account cash = AddTransactionTest.account(db, "Wallet", 0, code);
        // Dated three days back, so nothing falls on today and the recent list holds this
        // transaction.
        Transaction old = TransactionsTest.add(db, cash, -7, -1, (int) (System.currentTimeMillis() / 1000) - 3 * 24 * 3600, code);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        assertEquals(HomeActivity.FRAGMENT_UPDATES, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        final View updates = Screens.page(home, UpdatesFragment.class);
        AppHost.idleUntil(() -> updates.findViewById(R.id.recent_card).getVisibility() == View.VISIBLE
                && updates.findViewById(R.id.today_card).getVisibility() == View.GONE
                && ((ViewGroup) updates.findViewById(R.id.recent_transactions_lv)).getChildCount() > 0);
        ViewGroup recent = (ViewGroup) updates.findViewById(R.id.recent_transactions_lv);
        recent.getChildAt(0).performClick();
        // Clicking the first recent row starts an activity whose "id" extra is the transaction's
        // id; -1 is only the fallback when the extra is absent.
        assertEquals(old.id, shadowOf(home).getNextStartedActivity().getLongExtra("id", -1));

        final ViewGroup stats = (ViewGroup) Screens.page(home, OverviewFragment.class).findViewById(R.id.account_stats_ll);
        // The overview page fills in asynchronously, so its rows are waited for before they are
        // counted.
        AppHost.idleUntil(() -> stats.getChildCount() > 0);
        assertEquals(1, stats.getChildCount());
        assertEquals(AccountType.DEBIT.getName(home), text(stats.getChildAt(0), R.id.name_tv));
    }
}
