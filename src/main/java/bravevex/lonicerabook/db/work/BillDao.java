/*
 * Keeps bills in the Bill table and expands each one into the times it falls due within a window.
 * Writes map a Bill to every column through translate, and reads go through query, which builds
 * Bill objects from the cursor. getReminders loads the bills that start no later than the window's
 * end and steps each one forward by its repeat period from its stored start, in seconds. It adds a
 * copy for each due time that lands in the window and then sorts the copies by time.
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

import bravevex.lonicerabook.bean.Bill;
import bravevex.lonicerabook.utils.LongIdGenerator;

/**
 * Data access for the Bill table: bills fall due on their start date and then once every period
 * of their repeat type.
 */
public class BillDao {

    /**
     * Draws ids from LongIdGenerator until find returns no bill. The id is only known free at the
     * moment of that check, and nothing holds it until add inserts the row.
     */
    public static long nextId(SQLiteDatabase db) {
        long newId = LongIdGenerator.next();
        while (find(db, newId) != null) {
            newId = LongIdGenerator.next();
        }
        return newId;
    }

    public static void add(SQLiteDatabase db, Bill bill) {
        db.insert("Bill", null, translate(bill));
    }

    public static void update(SQLiteDatabase db, Bill bill) {
        db.update("Bill", translate(bill), "id=?", new String[]{String.valueOf(bill.id)});
    }

    public static void delete(SQLiteDatabase db, long id) {
        db.delete("Bill", "id=?", new String[]{String.valueOf(id)});
    }

    public static Bill find(SQLiteDatabase db, long id) {
        List<Bill> list = query(db, "id=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public static int getCount(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) from Bill", null);
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    /**
     * One entry for each time a bill falls due from start to end (ms), mReminderTime set to that
     * time, the earliest first.
     */
    public static List<Bill> getReminders(SQLiteDatabase db, long startTime, long endTime) {
        List<Bill> reminders = new ArrayList<>();
        // startTime is stored in seconds and the window is in ms, so endTime is cut down to
        // seconds; 1500 ms becomes 1 s. A bill that starts after the window's end can't fall due
        // inside it.
        List<Bill> bills = query(db, "startTime<=?", new String[]{String.valueOf(endTime / 1000)});
        for (Bill bill : bills) {
            Calendar due = Calendar.getInstance();
            due.setTimeInMillis(bill.startTime * 1000L);
            // n counts periods since the start. Due times before startTime are stepped over
            // without an entry, and the loop stops at the first due time past endTime.
            for (int n = 1; due.getTimeInMillis() <= endTime; n++) {
                if (due.getTimeInMillis() >= startTime) {
                    // Each due time gets its own copy carrying the bill's id, so callers can get
                    // from a reminder back to its bill.
                    Bill reminder = new Bill(bill.id, bill.name, bill.amount, bill.startTime, bill.repeatType);
                    reminder.mReminderTime = due.getTimeInMillis();
                    reminders.add(reminder);
                }
                // Checked after the first due time, so a one-time bill gives at most one entry.
                if (bill.repeatType == Bill.REPEAT_ONE_TIME) {
                    break;
                }
                // counted from the start each time, so that the 31st stays the last of short months
                due.setTimeInMillis(bill.startTime * 1000L);
                if (bill.repeatType == Bill.REPEAT_TWO_WEEKS) {
                    due.add(Calendar.DATE, 14 * n);
                } else {
                    // The index is repeatType minus REPEAT_ONE_MONTH. Index 2 gives 3 months a
                    // period, so for n=2 the bill is due 6 months after its start. A repeat type
                    // outside that span of five is not an index of MONTHS.
                    due.add(Calendar.MONTH, n * MONTHS[bill.repeatType - Bill.REPEAT_ONE_MONTH]);
                }
            }
        }
        Collections.sort(reminders, new Comparator<Bill>() {
            @Override
            public int compare(Bill lhs, Bill rhs) {
                return Long.compare(lhs.mReminderTime, rhs.mReminderTime);
            }
        });
        return reminders;
    }

    /**
     * Months of the repeat types from REPEAT_ONE_MONTH to REPEAT_ONE_YEAR.
     */
    private static final int[] MONTHS = {1, 2, 3, 6, 12};

    private static List<Bill> query(SQLiteDatabase db, String selection, String[] args) {
        Cursor cursor = db.query("Bill", null, selection, args, null, null, null);
        List<Bill> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // startTime is read as an int count of seconds, the same unit getReminders multiplies
            // by 1000.
            list.add(new Bill(cursor.getLong(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("name")),
                    cursor.getDouble(cursor.getColumnIndex("amount")), cursor.getInt(cursor.getColumnIndex("startTime")),
                    cursor.getInt(cursor.getColumnIndex("repeatType"))));
        }
        cursor.close();
        return list;
    }

    /**
     * The id is written as well, so an insert keeps the caller's id and an update sets it to the
     * same value.
     */
    private static ContentValues translate(Bill bill) {
        ContentValues cv = new ContentValues();
        cv.put("id", bill.id);
        cv.put("name", bill.name);
        cv.put("amount", bill.amount);
        cv.put("startTime", bill.startTime);
        cv.put("repeatType", bill.repeatType);
        return cv;
    }
}
