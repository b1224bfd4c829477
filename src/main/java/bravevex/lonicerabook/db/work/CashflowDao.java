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
                + " group by t.type, k having num>0", months(year, month));
        List<CategoryStat> list = new ArrayList<>();
        CategoryStat total = new CategoryStat();
        total.isTotal = true;
        total.year = year;
        total.month = month;
        double totalLast = 0;
        while (cursor.moveToNext()) {
            CategoryStat stat = new CategoryStat();
            stat.type = TransactionType.valueOf(cursor.getInt(0));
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
                totalLast += cursor.getDouble(5);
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
                + " where t.type=? group by k having num>0", typeArgs);
        List<ProjectStat> list = new ArrayList<>();
        ProjectStat total = new ProjectStat();
        total.isTotal = true;
        total.type = type;
        double totalLast = 0;
        while (cursor.moveToNext()) {
            ProjectStat stat = new ProjectStat();
            stat.type = type;
            stat.projectId = cursor.getLong(0);
            stat.projectName = cursor.getString(1);
            stat.amount = cursor.getDouble(2);
            stat.increaseAmount = stat.amount - cursor.getDouble(4);
            stat.relativeRatio = ratio(stat.increaseAmount, cursor.getDouble(4));
            list.add(stat);
            total.amount += stat.amount;
            totalLast += cursor.getDouble(4);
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
     * The month's incomes and expenses in the base currency, signed as stored, and their sum.
     */
    public static CashflowStat getCashflowStat(SQLiteDatabase db, int year, int month) {
        Cursor cursor = db.rawQuery("select total(case when type=? then nBaseAmount end), total(case when type=? then nBaseAmount end)"
                        + " from Transactions where nYear=? and nMonth=?",
                new String[]{String.valueOf(TransactionType.INCOME.nativeInt), String.valueOf(TransactionType.EXPENSE.nativeInt),
                        String.valueOf(year), String.valueOf(month)});
        CashflowStat stat = new CashflowStat();
        stat.year = year;
        stat.month = month;
        if (cursor.moveToNext()) {
            stat.earnedAmount = cursor.getDouble(0);
            stat.spentAmount = cursor.getDouble(1);
        }
        cursor.close();
        stat.numAmount = stat.earnedAmount + stat.spentAmount;
        return stat;
    }
}
