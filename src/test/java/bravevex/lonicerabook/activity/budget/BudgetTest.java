/*
 * Robolectric tests that drive the budget screens the way a user would. Each test seeds expense
 * transactions or budgets, opens HomeActivity or BudgetActivity, taps through the create and edit
 * dialogs, and then checks both the visible rows and the Budget rows that BudgetDao reads back.
 * Each dialog is picked up with ShadowDialog.getLatestDialog only after the main looper is idled,
 * so the click's posted work has opened it first. Saves finish asynchronously, so every check of
 * the database or list first waits on the activity's refresh manager through AppHost.idleUntil.
 */
package bravevex.lonicerabook.activity.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.bean.Budget;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.db.work.BudgetDao;
import bravevex.lonicerabook.db.work.CategoryDao;

@RunWith(RobolectricTestRunner.class)
public class BudgetTest {

    @Test
    public void createChangeAndDeleteABudgetFromTheDrawer() throws Exception {
        Calendar now = Calendar.getInstance();
        // Lunch is spent under Food here: the Food budget of 80 later shows 30 left, because 80 -
        // (30 + 20) = 30. The $30.00 in the create dialog therefore counts only Food's own
        // spending.
        Screens.addTransaction(TransactionType.EXPENSE, 30, "Food", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        Screens.addTransaction(TransactionType.EXPENSE, 20, "Lunch", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup().get();
        Screens.drawer(home, home.getString(R.string.app_budgets));
        BudgetActivity budgets = Screens.next(home, BudgetActivity.class);
        ListView list = (ListView) budgets.findViewById(R.id.budget_lv);
        // No budget exists yet, so the list starts empty and the first save is what makes a row
        // appear.
        assertEquals(0, list.getCount());

        // create: the unbudgeted spending group offers Food with what it spent itself
        Screens.menu(budgets, R.string.app_create_budget);
        Dialog categories = ShadowDialog.getLatestDialog();
        ListView categoryList = (ListView) categories.findViewById(R.id.budget_category_lv);
        // Position 0 holds the Integer 1 rather than a Category, so the category rows start at
        // position 1.
        assertEquals(Integer.valueOf(1), categoryList.getItemAtPosition(0));
        Category food = (Category) categoryList.getItemAtPosition(1);
        assertEquals("Food", food.name);
        // Passing a null convertView makes the adapter inflate and bind a fresh row, so its text
        // can be read without a layout pass.
        View row = categoryList.getAdapter().getView(1, null, categoryList);
        assertEquals("$30.00", ((TextView) row.findViewById(R.id.right_tv)).getText().toString());
        row.performClick();
        // The click posts the editor dialog, and idling lets it open before setValue looks for the
        // latest dialog.
        shadowOf(Looper.getMainLooper()).idle();

        // setValue returns the budget editor, not the number-entry dialog, so this done_btn saves
        // the budget.
        setValue("80").findViewById(R.id.done_btn).performClick();
        // Without this wait, the DAO lookup and the list count could run before the save and
        // reload have finished.
        AppHost.idleUntil(() -> !budgets.getRefreshManager().isRefreshing());
        Budget budget = BudgetDao.findByCategoryId(budgets.getWorkDatabase(), food.id);
        // The delta of 0 demands the exact stored amount.
        assertEquals(80, budget.amount, 0);
        assertEquals(1, list.getCount());
        View budgetRow = list.getAdapter().getView(0, null, list);
        assertEquals("Food", ((TextView) budgetRow.findViewById(R.id.fast_approaching_budget_category_tv)).getText().toString());
        // 80 budgeted minus 50 spent leaves 30, which is the text this checks for.
        assertEquals(true, ((TextView) budgetRow.findViewById(R.id.fast_approaching_budget_left_tv)).getText().toString().contains("30"));

        // change: the row opens the editor on the budget
        budgetRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        setValue("40").findViewById(R.id.done_btn).performClick();
        AppHost.idleUntil(() -> !budgets.getRefreshManager().isRefreshing());
        assertEquals(40, BudgetDao.find(budgets.getWorkDatabase(), budget.id).amount, 0);
        // The row is rebuilt because the earlier view still holds the binding from before the
        // edit.
        budgetRow = list.getAdapter().getView(0, null, list);
        // Lowering the budget to 40 against 50 spent puts the row in the over state.
        assertEquals(budgets.getString(R.string.app_over), ((TextView) budgetRow.findViewById(R.id.fast_approaching_budget_state_tv)).getText().toString());

        // delete, confirmed
        budgetRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting opens a confirmation dialog. It becomes the latest dialog, so the next line
        // presses its done_tv to confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        AppHost.idleUntil(() -> !budgets.getRefreshManager().isRefreshing());
        // After the confirmed delete, find returns null for the old id and the list is empty
        // again.
        assertNull(BudgetDao.find(budgets.getWorkDatabase(), budget.id));
        assertEquals(0, list.getCount());
    }

    @Test
    public void theHomeCardFollowsTheTransactionsAndOpensTheBudgets() throws Exception {
        Calendar now = Calendar.getInstance();
        Screens.addTransaction(TransactionType.EXPENSE, 30, "Food", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        SQLiteDatabase db = home.getWorkDatabase();
        // The budget is written straight to the database after the screen is up, so the home card
        // cannot show it until the activity reloads.
        BudgetDao.add(db, new Budget(BudgetDao.nextId(db), CategoryDao.find(db, TransactionType.EXPENSE, "Food").id, 100));
        // A pause and resume makes the home screen reload, which is what brings the new budget
        // onto the card.
        controller.pause().resume();
        AppHost.idleUntil(() -> home.findViewById(R.id.fast_approaching_budget_category_tv) != null);
        // Budget 100 minus 30 spent gives "$70" left. The card shows whole amounts, unlike the
        // $30.00 form in the budget dialogs.
        assertEquals("Food $70 " + home.getString(R.string.app_left), cardRow(home));

        // The transaction is added while paused so that the resume afterwards picks it up.
        controller.pause();
        Screens.addTransaction(TransactionType.EXPENSE, 90, "Food", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        controller.resume();
        // The card still reads "left" until the reload finishes, so the wait is on the over state
        // itself.
        AppHost.idleUntil(() -> cardRow(home).endsWith(home.getString(R.string.app_over)));
        // 30 + 90 = 120 spent against 100, which is 20 over.
        assertEquals("Food $20 " + home.getString(R.string.app_over), cardRow(home));

        home.findViewById(R.id.all_budgets_tv).performClick();
        // The shadow records the started intent instead of launching it, so only the target class
        // is checked.
        assertEquals(BudgetActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChildBudgetStaysWithinItsParentAndTheParentAboveItsChildren() throws Exception {
        // No transactions are seeded. The Food and Lunch categories are looked up without being
        // created by this test.
        BudgetActivity budgets = Robolectric.buildActivity(BudgetActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BudgetActivity.class)).setup().get();
        SQLiteDatabase db = budgets.getWorkDatabase();
        Category food = CategoryDao.find(db, TransactionType.EXPENSE, "Food");
        // Food gets a budget of 100, which bounds the child Lunch budget created next.
        BudgetDao.add(db, new Budget(BudgetDao.nextId(db), food.id, 100));

        Screens.menu(budgets, R.string.app_create_budget);
        ListView categoryList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.budget_category_lv);
        // The Lunch row is found by name rather than by a fixed position.
        for (int i = 0; i < categoryList.getCount(); i++) {
            if (((Category) categoryList.getItemAtPosition(i)).name.equals("Lunch")) {
                categoryList.getAdapter().getView(i, null, categoryList).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Entering 150 for Lunch exceeds Food's 100, and the hint names the parent and its amount.
        Dialog editor = setValue("150");
        assertEquals(budgets.getString(R.string.budgets_planned_overflow, "Food", "$100", "$100"),
                ((TextView) editor.findViewById(R.id.hint_tv)).getText().toString());
        editor.findViewById(R.id.done_btn).performClick();
        AppHost.idleUntil(() -> !budgets.getRefreshManager().isRefreshing());
        // What gets saved for Lunch is 100, not the 150 typed: the child is capped at its parent's
        // amount.
        assertEquals(100, BudgetDao.findByCategoryId(db, CategoryDao.find(db, TransactionType.EXPENSE, "Lunch").id).amount, 0);

        ListView list = (ListView) budgets.findViewById(R.id.budget_lv);
        for (int i = 0; i < list.getCount(); i++) {
            // Food's row is found by its category id, since the list now holds both budgets.
            if (((Budget) list.getItemAtPosition(i)).categoryId == food.id) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Entering 10 for Food would put it below Lunch's 100, so the hint warns and the saved
        // parent amount stays at 100.
        editor = setValue("10");
        assertEquals(budgets.getString(R.string.budgets_planned_little, "Food", "$100"),
                ((TextView) editor.findViewById(R.id.hint_tv)).getText().toString());
        editor.findViewById(R.id.done_btn).performClick();
        AppHost.idleUntil(() -> !budgets.getRefreshManager().isRefreshing());
        assertEquals(100, BudgetDao.findByCategoryId(db, food.id).amount, 0);
    }

    /**
     * Joins the card's category, amount-left and state texts with spaces, giving strings such as
     * "Food $70 left" to compare whole.
     */
    private static String cardRow(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.fast_approaching_budget_category_tv)).getText() + " "
                + ((TextView) home.findViewById(R.id.fast_approaching_budget_left_tv)).getText() + " "
                + ((TextView) home.findViewById(R.id.fast_approaching_budget_state_tv)).getText();
    }

    /**
     * In the open editor, taps the amount and enters a value.
     */
    private static Dialog setValue(String value) {
        // The editor is captured before the tap, because tapping the amount opens a second dialog
        // that then becomes the latest.
        Dialog editor = ShadowDialog.getLatestDialog();
        editor.findViewById(R.id.value_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog enter = ShadowDialog.getLatestDialog();
        ((EditText) enter.findViewById(R.id.value_et)).setText(value);
        // Confirming the entry and idling carries the value back into the editor before the caller
        // presses its done_btn.
        enter.findViewById(R.id.done_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }
}
