/*
 * Keeps the Budget table and works out how much of each budget the current month has used.
 * getMonthBudgets runs SELECT for the current year and month. That query joins each budget to its
 * category and its parent and sums the expenses of the category and its direct children. The Java
 * side then derives the used ratio and the amount left. getFastApproachingBudgets and the
 * over-budget check elsewhere build on those rows, and getMonthStats repeats the same spending sum
 * for one category across a run of months.
 */
package bravevex.lonicerabook.db.work;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import bravevex.lonicerabook.bean.Budget;
import bravevex.lonicerabook.bean.MonthStat;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.utils.LongIdGenerator;

/**
 * Data access for the Budget table: one monthly amount per expense category. A budget covers the
 * spending of its category and of the category's children; transactions of hidden accounts don't
 * count.
 */
public class BudgetDao {
    /**
     * Takes exactly three bound values, in this order: expense type, year, month. Negating
     * nBaseAmount turns stored expense amounts into a positive sum, and total() gives 0.0 rather
     * than null when nothing matches. Only children one level below the category are counted, and
     * rows of a hidden account are left out. nHasParentBudget is 1 when the parent category has a
     * budget of its own.
     */
    private static final String SELECT = "select b.*, c.name as nCategoryName, c.parentId as nParentCategoryId,"
            + " p.name as nParentCategoryName, c.visibility as nCategoryVisibility,"
            + " c.isDeprecated as nCategoryIsDeprecated, c.orderNumber as nOrderNumber,"
            + " exists (select 1 from Budget pb where pb.categoryId=c.parentId) as nHasParentBudget,"
            + " (select total(-t.nBaseAmount) from Transactions t where t.type=? and t.nYear=? and t.nMonth=?"
            + " and (t.categoryId=c.id or t.categoryId in (select id from Category where parentId=c.id))"
            + " and not exists (select 1 from Account a where a.isHidden=1 and a.id=t.accountId)) as nUsedAmount"
            + " from Budget b join Category c on c.id=b.categoryId left join Category p on p.id=c.parentId";

    /**
     * Draws ids until find returns no budget. The id stays free only until something inserts it.
     */
    public static long nextId(SQLiteDatabase db) {
        long newId = LongIdGenerator.next();
        while (find(db, newId) != null) {
            newId = LongIdGenerator.next();
        }
        return newId;
    }

    public static void add(SQLiteDatabase db, Budget budget) {
        db.insert("Budget", null, translate(budget));
    }

    public static void update(SQLiteDatabase db, Budget budget) {
        db.update("Budget", translate(budget), "id=?", new String[]{String.valueOf(budget.id)});
    }

    public static void delete(SQLiteDatabase db, long id) {
        db.delete("Budget", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Reads only the Budget columns, so the n-prefixed fields keep their defaults; only
     * getMonthBudgets fills those fields.
     */
    public static Budget find(SQLiteDatabase db, long id) {
        return first(db, "id=?", String.valueOf(id));
    }

    /**
     * If more than one budget has this category, only the first row the database returns is used.
     */
    public static Budget findByCategoryId(SQLiteDatabase db, long categoryId) {
        return first(db, "categoryId=?", String.valueOf(categoryId));
    }

    public static int getCount(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) from Budget", null);
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * This month's budgets of visible categories, the most used first; without secondary
     * categories only those of top categories.
     */
    public static List<Budget> getFastApproachingBudgets(SQLiteDatabase db, boolean useSecondaryCategory) {
        List<Budget> budgets = new ArrayList<>();
        for (Budget budget : getMonthBudgets(db)) {
            // A top category has a parent id of 0 or less. Without secondary categories, child
            // budgets are dropped here, before the sort.
            if (budget.nCategoryVisibility == Visibility.VISIBLE && (useSecondaryCategory || budget.nParentCategoryId <= 0)) {
                budgets.add(budget);
            }
        }
        Collections.sort(budgets, new Comparator<Budget>() {
            @Override
            public int compare(Budget lhs, Budget rhs) {
                // rhs is compared first so the highest ratio comes first; at a ratio of 1.0 the
                // budget is fully used.
                return Double.compare(rhs.nUsedRatio, lhs.nUsedRatio);
            }
        });
        return budgets;
    }

    /**
     * Every budget with what the current month used of it.
     */
    static List<Budget> getMonthBudgets(SQLiteDatabase db) {
        // Calendar months are 0-based, like the nMonth column, and the current month is taken in
        // the device's default time zone.
        Calendar now = Calendar.getInstance();
        Cursor cursor = db.rawQuery(SELECT, new String[]{String.valueOf(TransactionType.EXPENSE.nativeInt),
                String.valueOf(now.get(Calendar.YEAR)), String.valueOf(now.get(Calendar.MONTH))});
        List<Budget> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Budget budget = translate(cursor);
            budget.nCategoryName = cursor.getString(cursor.getColumnIndex("nCategoryName"));
            budget.nParentCategoryId = cursor.getLong(cursor.getColumnIndex("nParentCategoryId"));
            budget.nParentCategoryName = cursor.getString(cursor.getColumnIndex("nParentCategoryName"));
            budget.nCategoryVisibility = Visibility.valueOf(cursor.getInt(cursor.getColumnIndex("nCategoryVisibility")));
            budget.nCategoryIsDeprecated = cursor.getInt(cursor.getColumnIndex("nCategoryIsDeprecated")) == 1;
            budget.nOrderNumber = cursor.getInt(cursor.getColumnIndex("nOrderNumber"));
            budget.nHasParentBudget = cursor.getInt(cursor.getColumnIndex("nHasParentBudget")) == 1;
            budget.nUsedAmount = cursor.getDouble(cursor.getColumnIndex("nUsedAmount"));
            // A budget of 0 or less gets ratio 0, so nothing is divided by zero. For example,
            // amount 200 with 250 used gives a ratio of 1.25 and -50 left.
            budget.nUsedRatio = budget.amount > 0 ? budget.nUsedAmount / budget.amount : 0;
            budget.nLeftAmount = budget.amount - budget.nUsedAmount;
            list.add(budget);
        }
        cursor.close();
        return list;
    }

    /**
     * Queries the bare Budget table with no joins, so only id, categoryId and amount are available
     * to translate(Cursor).
     */
    private static Budget first(SQLiteDatabase db, String selection, String arg) {
        Cursor cursor = db.query("Budget", null, selection, new String[]{arg}, null, null, null);
        Budget budget = cursor.moveToNext() ? translate(cursor) : null;
        cursor.close();
        return budget;
    }

    private static Budget translate(Cursor cursor) {
        return new Budget(cursor.getLong(cursor.getColumnIndex("id")), cursor.getLong(cursor.getColumnIndex("categoryId")),
                cursor.getDouble(cursor.getColumnIndex("amount")));
    }

    private static ContentValues translate(Budget budget) {
        ContentValues cv = new ContentValues();
        cv.put("id", budget.id);
        cv.put("categoryId", budget.categoryId);
        cv.put("amount", budget.amount);
        return cv;
    }

    /**
     * The sum of the budgets of the category's children.
     */
    public static double getChildrenBudgetAmount(SQLiteDatabase db, long parentCategoryId) {
        // Counts only the direct children's budgets, not the parent's own budget; total() gives 0
        // when there are none.
        Cursor cursor = db.rawQuery("select total(b.amount) from Budget b join Category c on c.id=b.categoryId where c.parentId=?",
                new String[]{String.valueOf(parentCategoryId)});
        double total = cursor.moveToNext() ? cursor.getDouble(0) : 0;
        cursor.close();
        return total;
    }

    /**
     * What the category spent, as a budget counts it, in each of the count months that end with
     * the month of time (ms), oldest first.
     */
    public static ArrayList<MonthStat> getMonthStats(SQLiteDatabase db, long categoryId, long time, int count) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Pinning the day to the 1st keeps each monthly step on a day that every month has. With
        // time in June and count 3, the start moves back 2 months to April, and the loop gives
        // April, May and June.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1 - count);
        ArrayList<MonthStat> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MonthStat stat = new MonthStat();
            stat.month = calendar.get(Calendar.MONTH);
            // One query per month, with the same conditions as SELECT's nUsedAmount, so these
            // figures match what the budget rows show as used.
            Cursor cursor = db.rawQuery("select total(-t.nBaseAmount) from Transactions t where t.type=? and t.nYear=? and t.nMonth=?"
                            + " and (t.categoryId=? or t.categoryId in (select id from Category where parentId=?))"
                            + " and not exists (select 1 from Account a where a.isHidden=1 and a.id=t.accountId)",
                    new String[]{String.valueOf(TransactionType.EXPENSE.nativeInt), String.valueOf(calendar.get(Calendar.YEAR)),
                            String.valueOf(stat.month), String.valueOf(categoryId), String.valueOf(categoryId)});
            stat.amount = cursor.moveToNext() ? cursor.getDouble(0) : 0;
            cursor.close();
            list.add(stat);
            // Advanced after the stat is filled, so stat.month and the bound year both refer to
            // the month just read.
            calendar.add(Calendar.MONTH, 1);
        }
        return list;
    }
}
