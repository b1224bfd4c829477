package bravevex.lonicerabook.db.work;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.bean.Budget;
import bravevex.lonicerabook.bean.HighSpending;
import bravevex.lonicerabook.bean.TransactionType;

/**
 * What the alert screen warns of.
 */
public class AlertDao {
    /**
     * This month's spending above the previous month's times this is high.
     */
    private static final double HIGH_SPENDING_FACTOR = 1.5;

    /**
     * This month's budgets whose spending went over their amount.
     */
    public static List<Budget> getOverBudgets(SQLiteDatabase db) {
        List<Budget> budgets = new ArrayList<>();
        for (Budget budget : BudgetDao.getMonthBudgets(db)) {
            if (budget.nUsedAmount > budget.amount) {
                budgets.add(budget);
            }
        }
        return budgets;
    }

    /**
     * Top expense categories (with their children) that spent more in the month (0-based) than
     * HIGH_SPENDING_FACTOR times the month before, the largest excess first. Amounts are positive,
     * in the base currency.
     */
    public static List<HighSpending> getHighSpendings(SQLiteDatabase db, int year, int month) {
        int lastYear = month == 0 ? year - 1 : year;
        int lastMonth = month == 0 ? 11 : month - 1;
        Cursor cursor = db.rawQuery("select k, name, total(case when nYear=? and nMonth=? then -nBaseAmount end) as spent,"
                        + " total(case when nYear=? and nMonth=? then -nBaseAmount end) as usual from"
                        + " (select t.nBaseAmount, t.nYear, t.nMonth, coalesce(p.id, c.id) as k, coalesce(p.name, c.name) as name"
                        + " from Transactions t join Category c on c.id=t.categoryId left join Category p on p.id=c.parentId"
                        + " where t.type=?) group by k"
                        + " having usual>0 and spent>usual*? order by spent-usual desc",
                new String[]{String.valueOf(year), String.valueOf(month), String.valueOf(lastYear), String.valueOf(lastMonth),
                        String.valueOf(TransactionType.EXPENSE.nativeInt), String.valueOf(HIGH_SPENDING_FACTOR)});
        List<HighSpending> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            HighSpending highSpending = new HighSpending();
            highSpending.categoryId = cursor.getLong(0);
            highSpending.mCategoryName = cursor.getString(1);
            highSpending.mSpentAmount = cursor.getDouble(2);
            highSpending.mUsualAmount = cursor.getDouble(3);
            list.add(highSpending);
        }
        cursor.close();
        return list;
    }
}
