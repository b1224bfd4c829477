/*
 * Drives the book's data screens end to end under Robolectric. Each test goes to home, taps the
 * title to open the book page, taps one data row by its label, then works the screen that row
 * starts and checks the results in the work database and in the toasts shown. Every dialog edit
 * goes through edit, which types into the latest dialog, confirms it and then waits in settle
 * until the application's refresh manager is idle, so that later reads see the write. The project,
 * merchant and tag tests share addTwice and renameThenDelete, which need a list with id lv, a fab,
 * and rename and delete title actions. Category sorting is driven by drag, which builds touch
 * events on a row's reorder handle.
 */
package bravevex.lonicerabook.activity.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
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
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.activity.calculator.CalculatorActivity;
import bravevex.lonicerabook.activity.category.CategoryManageActivity;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.merchant.MerchantActivity;
import bravevex.lonicerabook.activity.project.ProjectActivity;
import bravevex.lonicerabook.activity.tag.TagActivity;
import bravevex.lonicerabook.activity.transactions.AddTransactionActivity;
import bravevex.lonicerabook.activity.transactions.AddTransactionTest;
import bravevex.lonicerabook.activity.transactions.TransactionsTest;
import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.MerchantDao;
import bravevex.lonicerabook.db.work.ProjectDao;
import bravevex.lonicerabook.db.work.TagDao;
import bravevex.lonicerabook.db.work.TransactionDao;

/** The book's data rows (home's title opens the book) and the screens that manage each kind. */
@RunWith(RobolectricTestRunner.class)
public class BookDataTest {

    /**
     * The expense page starts with four children under its first top category; this test adds
     * Pets, renames it, reorders the tops twice, hides the renamed one and finally adds a child.
     */
    @Test
    public void categoriesAreAddedRenamedReorderedAndDeletedOnTheirTypesPage() throws Exception {
        CategoryManageActivity categories = open(R.string.app_category);
        SQLiteDatabase db = categories.getWorkDatabase();
        RecyclerView list = (RecyclerView) categories.findViewById(R.id.category_lv);
        int tops = CategoryDao.getTopCategories(db, TransactionType.EXPENSE).size();
        // The adapter holds one more item than there are top expense categories, so adding Pets
        // below must raise the count to tops + 2.
        assertEquals(tops + 1, list.getAdapter().getItemCount());

        categories.findViewById(R.id.fab).performClick();
        edit("Pets");
        assertEquals(categories.getString(R.string.category_created), ShadowToast.getTextOfLatestToast());
        // Pets is looked up once here so that later steps can follow it by id after the rename
        // changes its name.
        Category pets = CategoryDao.findTopByName(db, TransactionType.EXPENSE, "Pets");
        assertEquals(tops + 2, list.getAdapter().getItemCount());

        // The number in brackets tracks the child count: a new category shows (0), and the first
        // top shows (4) until Coffee makes its children five.
        Screens.press(list, "Pets(0)", true);
        Screens.action(categories, R.string.com_rname);
        edit("Animals");
        assertEquals("Animals", CategoryDao.find(db, pets.id).name);

        // sorting: the first category's handle dragged below the second
        Screens.menu(categories, R.string.com_sort);
        // first is captured before the drag so that its id can be looked for at index 1 once the
        // new order is saved.
        Category first = CategoryDao.getTopCategories(db, TransactionType.EXPENSE).get(0);
        // With from 0 and to 1 the drag covers 1.5 row heights in ten moves, so each move advances
        // 0.15 of a row.
        drag(list, 0, 1, 10);
        Screens.action(categories, R.string.com_done);
        // Waiting for the refresh after done means the sorted order is read only after it has been
        // written.
        settle();
        assertEquals(first.id, CategoryDao.getTopCategories(db, TransactionType.EXPENSE).get(1).id);
        // a fast drag past two rows in one step (the first move only takes the gesture): the rows
        // passed move up one
        List<Category> before = CategoryDao.getTopCategories(db, TransactionType.EXPENSE);
        Screens.menu(categories, R.string.com_sort);
        // Here the distance is 2.5 row heights in two moves of 1.25 each, so the second move
        // carries the whole jump.
        drag(list, 0, 2, 2);
        Screens.action(categories, R.string.com_done);
        settle();
        List<Category> after = CategoryDao.getTopCategories(db, TransactionType.EXPENSE);
        // The dragged row lands third and the rows it passed move up, so an order A, B, C becomes
        // B, C, A.
        assertEquals(Arrays.asList(before.get(1).id, before.get(2).id, before.get(0).id),
                Arrays.asList(after.get(0).id, after.get(1).id, after.get(2).id));

        // RecyclerView only makes views for positions near the screen, so the list is scrolled to
        // its last position, tops + 1, before Animals is searched for.
        list.scrollToPosition(tops + 1);
        AppHost.idleUntil(() -> Screens.find(list, "Animals(0)") != null);
        Screens.press(list, "Animals(0)", true);
        Screens.action(categories, R.string.com_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        // Deleting keeps the category's row in the table and only sets its visibility to
        // INVISIBLE.
        assertEquals(Visibility.INVISIBLE, CategoryDao.find(db, pets.id).visibility);

        // a top category opens its children's page, where a child is added
        settle();
        list.scrollToPosition(0);
        AppHost.idleUntil(() -> Screens.find(list, first.name + "(4)") != null);
        // The press with false opens the children's page, where the press with true used above
        // selects the row for title actions.
        Screens.press(list, first.name + "(4)", false);
        // The wait holds until the first child's name shows in the pager, so the fab below belongs
        // to the children's page.
        AppHost.idleUntil(() -> Screens.find(categories.findViewById(R.id.pager), CategoryDao.getChildren(db, first.id).get(0).name) != null);
        categories.findViewById(R.id.fab).performClick();
        edit("Coffee");
        assertEquals(5, CategoryDao.getChildren(db, first.id).size());
        // The new child takes its parent's type, EXPENSE.
        assertEquals(TransactionType.EXPENSE, CategoryDao.findChildByName(db, TransactionType.EXPENSE, first.id, "Coffee").type);
    }

    /**
     * Renaming Transport to Food's name raises a second dialog; confirming it moves Transport's
     * transactions and children under Food and hides Transport.
     */
    @Test
    public void renamingACategoryToAnotherOnItsPageMergesThemAfterAsking() throws Exception {
        CategoryManageActivity categories = open(R.string.app_category);
        SQLiteDatabase db = categories.getWorkDatabase();
        List<Category> tops = CategoryDao.getTopCategories(db, TransactionType.EXPENSE);
        Category food = tops.get(0);
        Category transport = tops.get(1);
        Account wallet = AddTransactionTest.account(db, "Wallet", 0, categories.getBaseCurrencyCode());
        // taxi is a 9 expense on Transport, dated now in Unix seconds. After the merge its
        // category must be Food.
        Transaction taxi = TransactionsTest.add(db, wallet, -9, transport.id, (int) (System.currentTimeMillis() / 1000), categories.getBaseCurrencyCode());
        RecyclerView list = (RecyclerView) categories.findViewById(R.id.category_lv);

        Screens.press(list, transport.name + "(4)", true);
        Screens.action(categories, R.string.com_rname);
        edit(food.name);
        // This done belongs to the merge confirmation, which follows the rename dialog because the
        // name is already taken.
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        settle();
        assertEquals(Visibility.INVISIBLE, CategoryDao.find(db, transport.id).visibility);
        assertEquals(food.id, TransactionDao.find(db, taxi.id).categoryId);
        // Food's four children plus Transport's four give eight.
        assertEquals(8, CategoryDao.getChildren(db, food.id).size());
    }

    /**
     * The path runs home fab, then calculator OK, then the add screen. The category picker's
     * dialog done must start the category manager.
     */
    @Test
    public void theAddScreensCategoryPickerLeadsToTheCategoriesToo() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        home.findViewById(R.id.fab).performClick();
        CalculatorActivity calculator = AppHost.show(shadowOf(home).getNextStartedActivity());
        calculator.findViewById(R.id.bt_ok).performClick();
        AddTransactionActivity add = AppHost.show(shadowOf(calculator).getNextStartedActivity());
        add.findViewById(R.id.category_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        assertEquals(CategoryManageActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void projectsAreAddedOnceRenamedAndHidden() throws Exception {
        ProjectActivity projects = open(R.string.app_project);
        SQLiteDatabase db = projects.getWorkDatabase();
        addTwice(projects, "Trip", R.string.project_add_success, R.string.project_name_exists);
        long id = ProjectDao.findByName(db, "Trip").id;
        renameThenDelete(projects, "Trip", "Holiday");
        assertEquals("Holiday", ProjectDao.find(db, id).name);
        // A hidden project keeps its row under the new name, with visibility INVISIBLE.
        assertEquals(Visibility.INVISIBLE, ProjectDao.find(db, id).visibility);
    }

    @Test
    public void merchantsAreAddedOnceRenamedAndDeleted_aTapListsTheirTransactions() throws Exception {
        MerchantActivity merchants = open(R.string.app_merchant);
        SQLiteDatabase db = merchants.getWorkDatabase();
        addTwice(merchants, "Bakery", R.string.merchant_add_success, R.string.merchant_name_exists);
        long id = MerchantDao.findByName(db, "Bakery").id;
        Screens.press(merchants.findViewById(R.id.lv), "Bakery", false);
        // Tapping a merchant starts a transaction list whose TransactionView extra carries that
        // merchant's id.
        assertEquals(id, ((TransactionView) shadowOf(merchants).getNextStartedActivity().getSerializableExtra("transactionView")).merchantId);
        renameThenDelete(merchants, "Bakery", "Baker");
        assertEquals("Baker", MerchantDao.findByName(db, "Baker").name);
        // After the delete, findByName still finds the renamed merchant, yet none are counted as
        // available.
        assertEquals(0, MerchantDao.getAvailableMerchants(db).size());
    }

    @Test
    public void tagsAreAddedOnceRenamedAndDeleted() throws Exception {
        TagActivity tags = open(R.string.app_tags);
        SQLiteDatabase db = tags.getWorkDatabase();
        addTwice(tags, "work", R.string.tag_add_success, R.string.tag_name_exists);
        long id = TagDao.findByName(db, "work").id;
        renameThenDelete(tags, "work", "job");
        assertEquals("job", TagDao.find(db, id).name);
        // As with merchants, the deleted tag is still found by id under its new name, but is no
        // longer available.
        assertEquals(0, TagDao.getAvailableTags(db).size());
    }

    /** The button adds the name; the same name again is refused. */
    private static void addTwice(TitleActivity screen, String name, int added, int exists) throws Exception {
        screen.findViewById(R.id.fab).performClick();
        edit(name);
        // The first add must give the success toast. The second add of the same name below must
        // give the exists toast instead.
        assertEquals(screen.getString(added), ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.fab).performClick();
        edit(name);
        assertEquals(screen.getString(exists), ShadowToast.getTextOfLatestToast());
    }

    /** A long press selects the row for the title's rename and delete. */
    private static void renameThenDelete(TitleActivity screen, String name, String newName) throws Exception {
        View list = screen.findViewById(R.id.lv);
        Screens.press(list, name, true);
        // While a row is selected, the title shows the count of selected rows, here 1.
        assertEquals("1", screen.getTitleString());
        Screens.action(screen, R.string.com_rname);
        edit(newName);
        // The row is pressed again under its new name, so the delete acts on the renamed row.
        Screens.press(list, newName, true);
        Screens.action(screen, R.string.com_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        settle();
        // The empty view must show after the delete, so each caller's list has to hold only this
        // one row.
        assertTrue(screen.findViewById(R.id.empty_tv).isShown());
    }

    /**
     * Builds a drag on row from's reorder handle toward row to. It sends a DOWN at the handle's
     * centre, then steps MOVE events spread evenly over the distance with the main looper run
     * after each, then an UP 300 ms after the DOWN.
     */
    private static void drag(RecyclerView list, int from, int to, int steps) throws Exception {
        // Starting at the top lays out rows from and to; findViewHolderForAdapterPosition gives
        // null for a position with no view.
        list.scrollToPosition(0);
        AppHost.idleUntil(() -> !list.isLayoutRequested());
        View handle = list.findViewHolderForAdapterPosition(from).itemView.findViewById(R.id.reorder_iv);
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        int[] origin = new int[2];
        list.getLocationInWindow(origin);
        // Touch events on the list use its own coordinates, so the handle's window position minus
        // the list's, plus half its size, gives the handle's centre inside the list.
        float x = at[0] - origin[0] + handle.getWidth() / 2f;
        float y = at[1] - origin[1] + handle.getHeight() / 2f;
        // past the target's middle, where the helper swaps the two
        float distance = (to - from + 0.5f) * list.findViewHolderForAdapterPosition(from).itemView.getHeight();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            // Move i is placed at i/steps of the distance and 20 ms after the one before, so ten
            // steps end at 200 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + distance * i / steps, 0));
            // Running the main looper after each move lets the list react before the next event
            // arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The UP at t + 300 comes after the last move only while steps * 20 stays below 300, which
        // means at most 14 steps.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + distance, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text into the dialog and presses done; waits for the book refresh it asks for. */
    private static void edit(String text) throws Exception {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content_et)).setText(text);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        settle();
    }

    /**
     * Used after each dialog write or delete, so later reads see the refreshed data rather than
     * the state before.
     */
    private static void settle() throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        AppHost.idleUntil(() -> !app.getRefreshManager().isRefreshing());
    }

    /**
     * The caller's variable fixes T. If the row starts a different activity, the unchecked cast
     * fails with ClassCastException at the caller.
     */
    private static <T extends Activity> T open(int row) throws Exception {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        // Tapping home's title starts the book page, which is then shown from the started intent.
        home.findViewById(R.id.title_text_tv).performClick();
        AccountBookDetailActivity book = AppHost.show(shadowOf(home).getNextStartedActivity());
        View rows = book.findViewById(R.id.data_view_lv);
        // The rows come once the page's counts have loaded in the background.
        AppHost.idleUntil(() -> Screens.find(rows, book.getString(row)) != null);
        // The row is picked by its label string, so row must be the string resource shown on the
        // book page.
        Screens.press(rows, book.getString(row), false);
        return AppHost.show(shadowOf(book).getNextStartedActivity());
    }
}
