/*
 * Puts one cash account and two expense transactions into the work database, then drives the
 * search screen opened from the home menu. A keyword search lists the matching transaction, and
 * clicking its row opens that transaction by id. The test then covers prefix suggestions from
 * keywords searched before, an empty result, running a search again from a suggestion, and
 * deleting a suggestion with its cross. The stored keyword list in user prefs is the state that
 * searches and suggestions share.
 */
package bravevex.lonicerabook.activity.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.AccountDao;
import bravevex.lonicerabook.db.work.TransactionDao;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void aKeywordFindsTheTransactionsThatMentionIt_andComesBackAsASuggestion() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        SQLiteDatabase db = app.getWorkDatabase();
        // The transactions use the current book's currency so they belong to that book.
        String code = app.getCurrentAccountBook().currencyCode;
        Account cash = new Account(AccountDao.nextId(db), "Wallet", AccountType.CASH, 0, Visibility.VISIBLE, code);
        AccountDao.add(db, cash);
        Transaction cake = add(db, cash, -30, "birthday cake", code);
        add(db, cash, -4, "bus", code);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        Screens.menu(home, R.string.app_search);
        BoHeSearchActivity search = AppHost.show(shadowOf(home).getNextStartedActivity());
        EditText keyword = (EditText) search.findViewById(R.id.keyword_et);
        keyword.setText("cake");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.idleUntil(() -> search.findViewById(R.id.result_lv) != null && search.findViewById(R.id.result_lv).isShown());
        ExpandableListView results = (ExpandableListView) search.findViewById(R.id.result_lv);
        ListAdapter rows = results.getAdapter();
        // One match gives two rows in the flattened expandable list: the group row at 0 and the
        // transaction at 1, which the click below relies on.
        assertEquals(2, rows.getCount());
        rows.getView(1, null, results).performClick();
        // The started screen gets the transaction id as the long extra "id"; -1 would mean the
        // extra is missing.
        assertEquals(cake.id, shadowOf(search).getNextStartedActivity().getLongExtra("id", -1));

        keyword.setText("ca");
        AppHost.idleUntil(() -> true);
        ListView suggestions = (ListView) search.findViewById(R.id.suggest_lv);
        // Only "cake" has been searched so far, so exactly one stored keyword starts with "ca".
        assertEquals(1, suggestions.getAdapter().getCount());
        keyword.setText("nothing like it");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A keyword with no match shows the empty view, and the keyword is still stored, as the
        // last assertion shows.
        AppHost.idleUntil(() -> search.findViewById(R.id.empty_tv).isShown());

        // Empties the box so that the clicked suggestion supplies the keyword, not the typed text.
        keyword.setText("");
        Screens.clickRow(suggestions, "cake");
        AppHost.idleUntil(() -> results.isShown());
        assertEquals(2, results.getAdapter().getCount());

        // a suggestion's cross forgets the keyword
        keyword.setText("c");
        // Of the two stored keywords, only "cake" starts with "c", so row 0 is its suggestion;
        // after the cross, only "nothing like it" is left.
        suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.close_iv).performClick();
        assertEquals(0, suggestions.getAdapter().getCount());
        assertEquals(Arrays.asList("nothing like it"), app.getUserPrefsManager().getSearchKeywords());
    }

    /**
     * Builds an expense dated now in epoch seconds, with its creation time equal to that date; the
     * amount keeps the sign it is given.
     */
    private static Transaction add(SQLiteDatabase db, Account account, double amount, String note, String code) {
        Transaction t = new Transaction();
        t.id = TransactionDao.nextId(db);
        t.type = TransactionType.EXPENSE;
        t.amount = amount;
        t.currencyCode = code;
        t.accountId = account.id;
        t.note = note;
        t.datePosted = (int) (System.currentTimeMillis() / 1000);
        t.createTime = t.datePosted;
        TransactionDao.add(db, t);
        return t;
    }
}
