package bravevex.lonicerabook.db.work;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.bean.CashflowStat;
import bravevex.lonicerabook.bean.CategoryStat;
import bravevex.lonicerabook.bean.ProjectStat;
import bravevex.lonicerabook.bean.TransactionType;

/**
 * A month's amounts by category and by project, in the base currency, each against the month
 * before: increaseAmount is the change and relativeRatio the change relative to the month before
 * (0 when that month had nothing). Transactions without a category or project form a row of id -1.
 */
public class CashflowDao {
    private static final String AMOUNTS = "total(case when t.nYear=? and t.nMonth=? then t.nBaseAmount end) as amount,"
            + " total(case when t.nYear=? and t.nMonth=? then 1 end) as num,"
            + " total(case when t.nYear=? and t.nMonth=? then t.nBaseAmount end) as last";

    /**
     * One row per type and top category (its children's transactions included); with
     * includeTotal, a last row for all expenses and incomes.
     */
    public static List<CategoryStat> getRelativeRatioCategoryStats(SQLiteDatabase db, int year, int month, boolean includeTotal) {
        Cursor cursor = db.rawQuery("select t.type, coalesce(p.id, c.id, -1) as k, coalesce(p.name, c.name) as name, " + AMOUNTS
                + " from Transactions t left join Category c on c.id=t.categoryId left join Category p on p.id=c.parentId"
                + " group by t.type, k", months(year, month));
        List<CategoryStat> list = new ArrayList<>();
        CategoryStat total = new CategoryStat();
        total.isTotal = true;
        total.year = year;
        total.month = month;
        double totalLast = 0;
        while (cursor.moveToNext()) {
            TransactionType type = TransactionType.valueOf(cursor.getInt(0));
            if (type != TransactionType.TRANSFER) {
                totalLast += cursor.getDouble(5);
            }
            if (cursor.getInt(4) == 0) {
                continue;
            }
            CategoryStat stat = new CategoryStat();
            stat.type = type;
            stat.categoryId = cursor.getLong(1);
            stat.parentCategoryId = -1;
            stat.categoryName = cursor.getString(2);
            stat.amount = cursor.getDouble(3);
            stat.numTransactions = cursor.getInt(4);
            stat.increaseAmount = stat.amount - cursor.getDouble(5);
            stat.relativeRatio = ratio(stat.increaseAmount, cursor.getDouble(5));
            stat.year = year;
            stat.month = month;
            list.add(stat);
            if (stat.type != TransactionType.TRANSFER) {
                total.amount += stat.amount;
                total.numTransactions += stat.numTransactions;
            }
        }
        cursor.close();
        if (includeTotal && !list.isEmpty()) {
            total.increaseAmount = total.amount - totalLast;
            total.relativeRatio = ratio(total.increaseAmount, totalLast);
            list.add(total);
        }
        return list;
    }

    /**
     * One row per project of the type; with includeTotal, a last row for the whole type.
     */
    public static List<ProjectStat> getRelativeRatioProjectStats(SQLiteDatabase db, TransactionType type, int year, int month, boolean includeTotal) {
        String[] args = months(year, month);
        String[] typeArgs = new String[args.length + 1];
        System.arraycopy(args, 0, typeArgs, 0, args.length);
        typeArgs[args.length] = String.valueOf(type.nativeInt);
        Cursor cursor = db.rawQuery("select coalesce(p.id, -1) as k, p.name, " + AMOUNTS
                + " from Transactions t left join Project p on p.id=t.projectId"
                + " where t.type=? group by k", typeArgs);
        List<ProjectStat> list = new ArrayList<>();
        ProjectStat total = new ProjectStat();
        total.isTotal = true;
        total.type = type;
        double totalLast = 0;
        while (cursor.moveToNext()) {
            totalLast += cursor.getDouble(4);
            if (cursor.getInt(3) == 0) {
                continue;
            }
            ProjectStat stat = new ProjectStat();
            stat.type = type;
            stat.projectId = cursor.getLong(0);
            stat.projectName = cursor.getString(1);
            stat.amount = cursor.getDouble(2);
            stat.increaseAmount = stat.amount - cursor.getDouble(4);
            stat.relativeRatio = ratio(stat.increaseAmount, cursor.getDouble(4));
            list.add(stat);
            total.amount += stat.amount;
        }
        cursor.close();
        if (includeTotal && !list.isEmpty()) {
            total.increaseAmount = total.amount - totalLast;
            total.relativeRatio = ratio(total.increaseAmount, totalLast);
            list.add(total);
        }
        return list;
    }

    private static double ratio(double increase, double last) {
        return last == 0 ? 0 : increase / Math.abs(last);
    }

    /**
     * The month twice, then the month before.
     */
    private static String[] months(int year, int month) {
        String y = String.valueOf(year);
        String m = String.valueOf(month);
        String lastY = String.valueOf(month == 0 ? year - 1 : year);
        String lastM = String.valueOf(month == 0 ? 11 : month - 1);
        return new String[]{y, m, y, m, lastY, lastM};
    }

    /**
     * One row per type and top category of the transactions dated from startTime to endTime (ms),
     * amounts signed as stored, in the base currency.
     */
    public static List<CategoryStat> getCategoryStats(SQLiteDatabase db, long startTime, long endTime) {
        Cursor cursor = db.rawQuery("select t.type, coalesce(p.id, c.id, -1) as k, coalesce(p.name, c.name),"
                + " total(t.nBaseAmount), count(*)"
                + " from Transactions t left join Category c on c.id=t.categoryId left join Category p on p.id=c.parentId"
                + " where t.datePosted between ? and ? group by t.type, k",
                new String[]{String.valueOf(startTime / 1000), String.valueOf(endTime / 1000)});
        List<CategoryStat> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            CategoryStat stat = new CategoryStat();
            stat.type = TransactionType.valueOf(cursor.getInt(0));
            stat.categoryId = cursor.getLong(1);
            stat.parentCategoryId = -1;
            stat.categoryName = cursor.getString(2);
            stat.amount = cursor.getDouble(3);
            stat.numTransactions = cursor.getInt(4);
            list.add(stat);
        }
        cursor.close();
        return list;
    }

    /**
     * The count months up to year and month (0-based), oldest first: income and expense, both
     * positive, and income less expense. Months without transactions give zeros.
     */
    public static List<CashflowStat> getCashflowStats(SQLiteDatabase db, int year, int month, int count) {
        int first = year * 12 + month - count + 1;
        List<CashflowStat> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            CashflowStat stat = new CashflowStat();
            stat.year = (first + i) / 12;
            stat.month = (first + i) % 12;
            list.add(stat);
        }
        // Bound values are text, so they are cast to compare with the computed month number.
        Cursor cursor = db.rawQuery("select nYear*12+nMonth as m, total(case when type=? then nBaseAmount end),"
                        + " total(case when type=? then -nBaseAmount end) from Transactions"
                        + " where m between cast(? as integer) and cast(? as integer) group by m",
                new String[]{String.valueOf(TransactionType.INCOME.nativeInt), String.valueOf(TransactionType.EXPENSE.nativeInt),
                        String.valueOf(first), String.valueOf(first + count - 1)});
        while (cursor.moveToNext()) {
            CashflowStat stat = list.get(cursor.getInt(0) - first);
            stat.earnedAmount = cursor.getDouble(1);
            stat.spentAmount = cursor.getDouble(2);
            stat.numAmount = stat.earnedAmount - stat.spentAmount;
        }
        cursor.close();
        return list;
    }
}
