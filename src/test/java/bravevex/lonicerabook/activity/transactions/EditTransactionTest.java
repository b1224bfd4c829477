/*
 * Seeds accounts, a merchant, two tags and expenses directly through the DAOs. It then drives the
 * edit screen, opened either from a row on home's updates page or from the full transactions list
 * and its long-press menu. Each field change is checked straight in the database, together with
 * the balances of the accounts involved. Home is told to open on the updates page first, so
 * Screens.page can find the fragment holding today's list. The now helper gives epoch seconds, the
 * same unit the transactions are posted with.
 */
package bravevex.lonicerabook.activity.transactions;

import static bravevex.lonicerabook.Screens.dialogList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.home.UpdatesFragment;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.MainDefaultShowType;
import bravevex.lonicerabook.bean.Merchant;
import bravevex.lonicerabook.bean.Tag;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.MerchantDao;
import bravevex.lonicerabook.db.work.TagDao;
import bravevex.lonicerabook.db.work.TransactionDao;

@RunWith(RobolectricTestRunner.class)
public class EditTransactionTest {

    @Test
    public void aTransactionOpenedFromHomeIsEditedFieldByFieldThenDeleted() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        // Home opens on the updates page, where today's list lives, so the first test can click
        // its first row.
        app.getUserPrefsManager().setMainDefaultShowType(MainDefaultShowType.UPDATE);
        SQLiteDatabase db = app.getWorkDatabase();
        String code = app.getCurrentAccountBook().currencyCode;
        Account cash = AddTransactionTest.account(db, "Wallet", 100, code);
        Account card = AddTransactionTest.account(db, "Card", 50, code);
        MerchantDao.add(db, new Merchant(MerchantDao.nextId(db), "Bakery"));
        TagDao.add(db, new Tag(TagDao.nextId(db), "work"));
        TagDao.add(db, new Tag(TagDao.nextId(db), "trip"));
        // A 20 expense on Wallet posted now, so it appears among today's transactions.
        Transaction t = TransactionsTest.add(db, cash, -20, -1, now(), code);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        final ViewGroup today = (ViewGroup) Screens.page(home, UpdatesFragment.class).findViewById(R.id.today_transactions_lv);
        // The list fills asynchronously; the test waits for a row before clicking it.
        AppHost.idleUntil(() -> today.getChildCount() > 0);
        today.getChildAt(0).performClick();
        EditTransactionActivity edit = AppHost.show(shadowOf(home).getNextStartedActivity());
        assertEquals(edit.getString(R.string.app_expense), edit.getTitleString());
        assertEquals("Wallet", ((TextView) edit.findViewById(R.id.account_tv)).getText().toString());

        edit.findViewById(R.id.amount_ll).performClick();
        Intent calculator = shadowOf(edit).getNextStartedActivity();
        // The calculator is opened with the amount as a positive 20 even though it is stored as
        // -20. The 35 fed back through receiveResult becomes the new amount, stored as -35.
        assertEquals(20, calculator.getDoubleExtra("value", 0), 0);
        shadowOf(edit).receiveResult(calculator, Activity.RESULT_OK, new Intent().putExtra("value", 35.0).putExtra("currencyCode", code));

        edit.findViewById(R.id.account_ll).performClick();
        // Moving the expense to Card returns Wallet to 100 and takes 35 from Card: 50 - 35 = 15.
        Screens.clickRow(dialogList(R.id.list_dialog_lv), "Card");

        edit.findViewById(R.id.merchant_ll).performClick();
        Screens.clickRow(dialogList(R.id.merchant_lv), "Bakery");

        edit.findViewById(R.id.tags_ll).performClick();
        Screens.clickRow(dialogList(R.id.list_lv), "work");
        Screens.clickRow(dialogList(R.id.list_lv), "trip");
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();

        Category gift = CategoryDao.getTopCategories(db, TransactionType.EXPENSE).get(1);
        edit.findViewById(R.id.category_ll).performClick();
        Screens.clickRow(dialogList(R.id.category_lv), gift.name);

        edit.findViewById(R.id.notes_ll).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_et)).setText("birthday cake");
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        // Two tag chips on the screen are the point after which the stored row is read back.
        AppHost.idleUntil(() -> ((ViewGroup) edit.findViewById(R.id.tags_line)).getChildCount() == 2);

        Transaction stored = TransactionDao.find(db, t.id);
        assertEquals(-35, stored.amount, 0.001);
        assertEquals(card.id, stored.accountId);
        assertEquals("Bakery", stored.nMerchant);
        assertEquals("birthday cake", stored.note);
        assertEquals(gift.id, stored.categoryId);
        assertEquals(2, TagDao.getTransactionTags(db, t.id).size());
        // Worked: Wallet is back to its starting 100, since the expense left it, and Card is 50 -
        // 35 = 15.
        assertEquals(100, AccountDao.find(db, cash.id).nRealBalance, 0.001);
        assertEquals(15, AccountDao.find(db, card.id).nRealBalance, 0.001);
        assertEquals("Bakery", ((TextView) edit.findViewById(R.id.merchant_tv)).getText().toString());

        // the tag picker keeps the transaction's tags: unticking one leaves the other
        edit.findViewById(R.id.tags_ll).performClick();
        Screens.clickRow(dialogList(R.id.list_lv), "work");
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        // Only trip remains linked to the transaction.
        List<Tag> tags = TagDao.getTransactionTags(db, t.id);
        assertEquals(1, tags.size());
        assertEquals("trip", tags.get(0).name);

        // Deleting needs the confirm dialog's done button. Afterwards the row is gone and Card
        // returns to 50.
        Screens.menu(edit, R.string.app_delete_transaction);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        assertTrue(edit.isFinishing());
        assertNull(TransactionDao.find(db, t.id));
        assertEquals(50, AccountDao.find(db, card.id).nRealBalance, 0.001);
    }

    @Test
    public void aTransactionIsDeletedFromTheListsLongPressAndOpenedByItsRow() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        app.getUserPrefsManager().setMainDefaultShowType(MainDefaultShowType.UPDATE);
        SQLiteDatabase db = app.getWorkDatabase();
        String code = app.getCurrentAccountBook().currencyCode;
        Account cash = AddTransactionTest.account(db, "Wallet", 100, code);
        // Posted 60 seconds before the other, so gone is the newest and sits at position 1, right
        // after the day header.
        Transaction kept = TransactionsTest.add(db, cash, -5, -1, now() - 60, code);
        Transaction gone = TransactionsTest.add(db, cash, -20, -1, now(), code);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        final View updates = Screens.page(home, UpdatesFragment.class);
        AppHost.idleUntil(() -> updates.findViewById(R.id.today_card).isShown());
        updates.findViewById(R.id.today_all_transactions_tv).performClick();
        TransactionsActivity list = AppHost.show(shadowOf(home).getNextStartedActivity());
        ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.transactions_lv);
        // the day's header, then its rows, newest first; a long press offers a new category
        long food = CategoryDao.getDefault(db, TransactionType.EXPENSE).id;
        // Position 1 is the gone transaction; its category is changed to the default expense
        // category.
        lv.getAdapter().getView(1, null, lv).performLongClick();
        Screens.clickRow(dialogList(R.id.list_dialog_lv), list.getString(R.string.trans_change_category));
        Screens.clickRow(dialogList(R.id.category_lv), CategoryDao.find(db, food).name);
        assertEquals(food, TransactionDao.find(db, gone.id).categoryId);

        // The row is fetched again, and it is still gone at position 1. Deleting it and confirming
        // leaves Wallet at 100 - 5 = 95.
        View row = lv.getAdapter().getView(1, null, lv);
        row.performLongClick();
        Screens.clickRow(dialogList(R.id.list_dialog_lv), list.getString(R.string.trans_delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        assertNull(TransactionDao.find(db, gone.id));
        assertEquals(95, AccountDao.find(db, cash.id).nRealBalance, 0.001);
        // a row left over from before opens to a notice
        AppHost.show(new Intent(app, EditTransactionActivity.class).putExtra("id", gone.id));
        // Opening the edit screen with the deleted id shows trans_not_exists as a toast.
        assertEquals(app.getString(R.string.trans_not_exists), ShadowToast.getTextOfLatestToast());

        // The list reloads after the delete; a count of 2 means the header plus the kept row.
        AppHost.idleUntil(() -> lv.getAdapter().getCount() == 2);
        lv.getAdapter().getView(1, null, lv).performClick();
        // Clicking that row starts the edit screen with kept's id; -1 would mean the extra was
        // missing.
        assertEquals(kept.id, shadowOf(list).getNextStartedActivity().getLongExtra("id", -1));
    }

    private static int now() {
        // Epoch seconds narrowed to int, the form TransactionsTest.add takes for the posting time.
        return (int) (System.currentTimeMillis() / 1000);
    }
}
