/*
 * Covers the options screen reached from settings. Each test changes one preference through its
 * sub-screen, then shows the effect on a screen that reads it: the home pager, the status bar
 * colour, the home account stats, the add-transaction form, the calculator's currency list, the
 * current account book or the reminder list. Values are read back through the user or app prefs
 * managers. note returns the secondary text of an options row found by its name.
 */
package bravevex.lonicerabook.activity.setting;

import static bravevex.lonicerabook.Screens.action;
import static bravevex.lonicerabook.Screens.clickRow;
import static bravevex.lonicerabook.Screens.next;
import static bravevex.lonicerabook.Screens.row;
import static bravevex.lonicerabook.Screens.settings;
import static bravevex.lonicerabook.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.accountbook.AccountBookSelectDialog;
import bravevex.lonicerabook.activity.calculator.CalculatorActivity;
import bravevex.lonicerabook.activity.currency.CurrencyChooserActivity;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.transactions.AddTransactionActivity;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.MainDefaultShowType;
import bravevex.lonicerabook.bean.ReminderType;
import bravevex.lonicerabook.bean.TransactionAttr;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.prefs.UserPrefsManager;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private static OptionActivity options() {
        Activity settings = settings();
        clickRow(settings, R.id.options_lv, R.string.setting_option);
        return next(settings, OptionActivity.class);
    }

    private static String note(Activity screen, int nameId) {
        // Finds the options row whose name is the given string and returns the text of its
        // note_tv.
        return text(row((ListView) screen.findViewById(R.id.options_lv), screen.getString(nameId)), R.id.note_tv);
    }

    @Test
    public void mainDefaultShowChosenInOptionsOpensHomeOnUpdates() {
        OptionActivity options = options();
        clickRow(options, R.id.options_lv, R.string.setting_option_main_default_show);
        MainDefaultShowActivity show = next(options, MainDefaultShowActivity.class);
        clickRow(show, R.id.options_lv, R.string.setting_main_show_update);
        // Picking a row closes the chooser at once, with no confirm step.
        assertTrue(show.isFinishing());
        assertEquals(MainDefaultShowType.UPDATE, options.getUserPrefsManager().getMainDefaultShowType());

        // A home screen built after the choice reads the stored value and opens on the updates
        // page.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(options, HomeActivity.class)).setup().get();
        assertEquals(HomeActivity.FRAGMENT_UPDATES, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void switchesAreStored_theSteepStatusBarColoursOpenAndNewScreens() {
        OptionActivity options = options();
        UserPrefsManager prefs = options.getUserPrefsManager();
        // Before the switch the status bar differs from the title colour, so the equality below
        // proves the switch changed it.
        assertNotEquals(options.getTitleBackgroundColor(), options.getWindow().getStatusBarColor());
        clickRow(options, R.id.options_lv, R.string.setting_option_steep_statusbar);
        assertTrue(options.getAppPrefsManager().isSteepStatusbar());
        assertEquals(options.getTitleBackgroundColor(), options.getWindow().getStatusBarColor());
        // A screen created after the switch also uses the title colour, so the setting is applied
        // when a screen is created too.
        SecurityActivity later = Robolectric.buildActivity(SecurityActivity.class, new Intent(options, SecurityActivity.class)).setup().get();
        assertEquals(later.getTitleBackgroundColor(), later.getWindow().getStatusBarColor());

        clickRow(options, R.id.options_lv, R.string.setting_option_use_secondary_category);
        clickRow(options, R.id.options_lv, R.string.setting_option_bohe_echo);
        clickRow(options, R.id.options_lv, R.string.setting_option_location_disable);
        // Each switch was clicked once: use-secondary-category ends off and the other two end on,
        // so they toggle from opposite starting values.
        assertFalse(prefs.isUseSecondaryCategory());
        assertTrue(prefs.isOpenBoheEcho());
        assertTrue(prefs.isLocationDisable());
    }

    @Test
    public void theOverviewShowsAtMostThreeChosenAccountTypes() throws Exception {
        OptionActivity options = options();
        UserPrefsManager prefs = options.getUserPrefsManager();
        clickRow(options, R.id.options_lv, R.string.setting_overview_show_account_types);
        OverviewAccountTypeActivity types = next(options, OverviewAccountTypeActivity.class);
        // The stored set already holds three types (cash, debit, credit), so adding a fourth is
        // refused with a toast and the list is left unchanged.
        clickRow(types, R.id.options_lv, R.string.app_online);
        assertEquals(types.getString(R.string.setting_overview_show_account_types_too_much), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(AccountType.CASH, AccountType.DEBIT, AccountType.CREDIT), prefs.getOverviewShowAccountTypes());

        // Removing cash frees a slot, and online is then added at the end, so the list keeps the
        // order types were picked in.
        clickRow(types, R.id.options_lv, R.string.app_cash);
        clickRow(types, R.id.options_lv, R.string.app_online);
        assertEquals(Arrays.asList(AccountType.DEBIT, AccountType.CREDIT, AccountType.ONLINE), prefs.getOverviewShowAccountTypes());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(options, HomeActivity.class)).setup().get();
        LinearLayout stats = (LinearLayout) home.findViewById(R.id.account_stats_ll);
        // The home stats get one child per chosen type, and the third child is online, matching
        // the stored order.
        AppHost.idleUntil(() -> stats.getChildCount() == 3);
        assertEquals(home.getString(R.string.app_online), ((TextView) stats.getChildAt(2).findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void transactionAttributesLeftOutLeaveTheAddScreen_amountAndTypeStay() {
        OptionActivity options = options();
        clickRow(options, R.id.options_lv, R.string.setting_option_use_transaction_attributes);
        TransactionAttrsActivity attrs = next(options, TransactionAttrsActivity.class);
        // Amount can't be left out: clicking it leaves it in the set, while clicking merchant
        // removes merchant.
        clickRow(attrs, R.id.options_lv, R.string.transaction_attr_amount);
        clickRow(attrs, R.id.options_lv, R.string.transaction_attr_merchant);
        assertTrue(options.getUserPrefsManager().getAddTransactionAttrs().contains(TransactionAttr.AMOUNT));
        assertFalse(options.getUserPrefsManager().getAddTransactionAttrs().contains(TransactionAttr.MERCHANT));

        PageRouter.jumpToAddTransaction(options, TransactionType.EXPENSE, 12, "CNY");
        AddTransactionActivity add = next(options, AddTransactionActivity.class);
        // The left-out merchant row is hidden, while notes, which was never clicked, stays
        // visible.
        assertEquals(View.GONE, add.findViewById(R.id.merchant_ll).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.notes_ll).getVisibility());
    }

    @Test
    public void commonCurrenciesComeFromTheChooser_theBookCurrencyStays() {
        OptionActivity options = options();
        String base = options.getBaseCurrencyCode();
        clickRow(options, R.id.options_lv, R.string.setting_common_currency);
        Intent choose = shadowOf(options).getNextStartedActivity();
        CurrencyChooserActivity chooser = Robolectric.buildActivity(CurrencyChooserActivity.class, choose).setup().get();
        String baseName = options.getBaseCurrency().name;
        // The base currency can't be unselected; the toast names it.
        clickRow(chooser, R.id.currency_lv, baseName);
        assertEquals(chooser.getString(R.string.currency_required, baseName), ShadowToast.getTextOfLatestToast());
        clickRow(chooser, R.id.currency_lv, "Euro");
        action(chooser, R.string.com_done);
        // Hands the chooser's result back to the options screen, as the system does for a screen
        // started for a result.
        shadowOf(options).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // The base currency comes first, followed by the added Euro.
        assertEquals(Arrays.asList(base, "EUR"), options.getUserPrefsManager().getCommonCurrencyCodes(base));

        PageRouter.jumpToCalculator(options, null, 0, true);
        CalculatorActivity calculator = next(options, CalculatorActivity.class);
        calculator.findViewById(R.id.currency_tv).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_dialog_lv);
        // In the calculator's currency dialog, Euro is row 1, after the base currency.
        assertEquals("Euro", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.currency_tv)).getText().toString());
    }

    @Test
    public void commonBooksKeepOneAndLeavingOutTheCurrentSwitchesBooks() {
        OptionActivity options = options();
        AccountBook current = options.getCurrentAccountBook();
        // Adds a second book named "Trip" with the current book's type and currency, so the picker
        // has two rows.
        AccountBook other = new AccountBook(AccountBookDao.nextId(options.getAccountBookDatabase()), -1, "Trip",
                current.type, null, null, false, current.currencyCode, null);
        AccountBookDao.add(options.getAccountBookDatabase(), other);

        clickRow(options, R.id.options_lv, R.string.setting_common_accountbook);
        AccountBookSelectDialog dialog = (AccountBookSelectDialog) ShadowDialog.getLatestDialog();
        ListView books = (ListView) dialog.findViewById(R.id.list_lv);
        // Unselecting row 0, the current book, is accepted. Unselecting row 1 as well would leave
        // no book, so that click is refused with the minimum-count toast.
        books.getAdapter().getView(0, null, books).performClick();
        books.getAdapter().getView(1, null, books).performClick();
        assertEquals(options.getString(R.string.accountbook_min_select_count, 1), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.done_tv).performClick();

        assertEquals(Collections.singletonList(current.id), options.getUserPrefsManager().getUnCommonAccountBookIds());
        // Leaving the current book out of the common set switches to the remaining book, and the
        // options row shows that book's name.
        assertEquals(other.id, options.getCurrentAccountBook().id);
        assertEquals("Trip", note(options, R.string.setting_common_accountbook));
    }

    @Test
    public void theReminderChoiceIsStored_aSuperviseReminderShowsAsFriendly() {
        OptionActivity options = options();
        options.getUserPrefsManager().setReminderType(ReminderType.SUPERVISE);
        clickRow(options, R.id.options_lv, R.string.setting_option_reminder);
        ReminderTypeActivity reminder = next(options, ReminderTypeActivity.class);
        ListView lv = (ListView) reminder.findViewById(R.id.options_lv);
        // With SUPERVISE stored, row 0 of the reminder list shows its check mark.
        assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.check_iv).getVisibility());
        // Rows are matched by the display name of the reminder type.
        clickRow(reminder, R.id.options_lv, ReminderType.NONE.getName(reminder));
        assertTrue(reminder.isFinishing());
        assertEquals(ReminderType.NONE, options.getUserPrefsManager().getReminderType());
    }
}
