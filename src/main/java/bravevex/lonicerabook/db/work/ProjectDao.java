/*
 * Static helpers that store Project rows in the "Project" SQLite table and read them back, with
 * the caller supplying the open database on every call. Reads hand each cursor row to
 * translate(Cursor), which rebuilds a Project along with its amount:time history. Writes go
 * through translate(Project), which flattens the project into ContentValues. The matching methods
 * score visible projects with Project.evaluate for a given amount and time, either to pick one or
 * to rank them all. Rows hidden through setVisibility stay stored but drop out of the count, the
 * matching and the available list.
 */
package bravevex.lonicerabook.db.work;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import bravevex.lonicerabook.bean.Project;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.utils.LongIdGenerator;

public class ProjectDao {
    /**
     * Returns the visible project with the highest evaluate(amount, time) score, limited to the
     * given type unless type is null. The first visible row is kept as a fallback, so the result
     * is null only when no visible row matches or there is no cursor. A score must exceed
     * Double.MIN_VALUE, the smallest positive double, to replace it, so scores of zero or less
     * never win. Ties keep the earlier row because the comparison is strict.
     */
    public static Project getBestMatchProject(SQLiteDatabase db, TransactionType type, double amount, long time) {
        // Asking for PUBLIC throws, so callers must pass another type or null.
        if (type != null && TransactionType.PUBLIC.equals(type)) {
            throw new UnsupportedOperationException("public type is deprecated.");
        }
        Cursor cursor = null;
        if (type == null) {
            cursor = db.query("Project", null, "visibility=?", new String[]{String.valueOf(Visibility.VISIBLE.nativeInt)}, null, null, null);
        } else {
            cursor = db.query("Project", null, "visibility=? and nType=?", new String[]{String.valueOf(Visibility.VISIBLE.nativeInt), String.valueOf(type.nativeInt)}, null, null, null);
        }
        if (cursor == null) {
            return null;
        }
        Project bestMatchProject = null;
        double maxBestMatchScore = Double.MIN_VALUE;
        while (cursor.moveToNext()) {
            Project project = translate(cursor);
            if (bestMatchProject == null) {
                bestMatchProject = project;
            }
            // A project that is not evaluable can only be returned as the first-row fallback.
            if (project.isEvaluable()) {
                double score = project.evaluate(amount, time);
                if (score > maxBestMatchScore) {
                    bestMatchProject = project;
                    maxBestMatchScore = score;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return bestMatchProject;
    }

    /**
     * Draws ids from LongIdGenerator until find returns null, at one query per attempt. Hidden
     * rows also occupy ids because find does not filter on visibility.
     */
    public static long nextId(SQLiteDatabase db) {
        long newId = LongIdGenerator.next();
        while (find(db, newId) != null) {
            newId = LongIdGenerator.next();
        }
        return newId;
    }

    /**
     * Only visible rows are counted. Returns 0 when the query yields no cursor or no row.
     */
    public static int getCount(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) as count from Project where visibility=?",
                new String[]{String.valueOf(Visibility.VISIBLE.nativeInt)});
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Scores every visible project and returns the list highest score first. Unevaluable projects
     * get Double.MIN_VALUE, so they sort after any project with a higher score. Collections.sort
     * is stable, so equal scores keep the cursor's row order. For example, scores 0.8, unevaluable
     * and 0.3 come back as 0.8, 0.3, unevaluable. Returns null when there is no cursor, and an
     * empty list when no row is visible.
     */
    public static List<Project> getBestOrderAll(SQLiteDatabase db, double amount, long time) {
        Cursor cursor = db.query("Project", null, "visibility=?", new String[]{String.valueOf(Visibility.VISIBLE.nativeInt)}, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<Project> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            Project project = translate(cursor);
            if (!project.isEvaluable()) {
                project.mScore = Double.MIN_VALUE;
            } else {
                project.mScore = project.evaluate(amount, time);
            }
            list.add(project);
        }
        if (!list.isEmpty()) {
            Collections.sort(list, new Comparator<Project>() {
                @Override
                public int compare(Project lhs, Project rhs) {
                    if (lhs.mScore > rhs.mScore) {
                        return -1;
                    }
                    if (lhs.mScore < rhs.mScore) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    /**
     * Returns every row, hidden ones included, in the table's default order. The result is null
     * only when the query yields no cursor.
     */
    public static List<Project> getAll(SQLiteDatabase db) {
        Cursor cursor = db.query("Project", null, null, null, null, null, null);
        List<Project> list = obtainAll(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns visible projects only, most used first by nTransactionCount.
     */
    public static List<Project> getAvailableProjects(SQLiteDatabase db) {
        Cursor cursor = db.query("Project", null, "visibility=?",
                new String[]{String.valueOf(Visibility.VISIBLE.nativeInt)}, null, null, "nTransactionCount desc");
        return obtainAll(cursor);
    }

    /**
     * All columns come from translate(Project), which also sets a null nType to EXPENSE on the
     * passed project itself.
     */
    public static void add(SQLiteDatabase db, Project project) {
        db.insert("Project", null, translate(project));
    }

    /**
     * Rewrites every column of the row with this id. With an empty or null history, nTransactions
     * is absent from the values, so the stored history stays as it was.
     */
    public static void update(SQLiteDatabase db, Project project) {
        db.update("Project", translate(project), "id=?", new String[]{String.valueOf(project.id)});
    }

    /**
     * Touches only the name column, leaving visibility, type, accounts and history as stored.
     */
    public static void updateName(SQLiteDatabase db, Project project) {
        ContentValues cv = new ContentValues();
        cv.put("name", project.name);
        db.update("Project", cv, "id=?", new String[]{String.valueOf(project.id)});
    }

    /**
     * Chooses update or insert by whether a row with project.id exists, hidden rows included.
     */
    public static void addOrUpdate(SQLiteDatabase db, Project project) {
        Project oldProject = find(db, project.id);
        if (oldProject != null) {
            project.id = oldProject.id;
            update(db, project);
        } else {
            add(db, project);
        }
    }

    /**
     * The name match is exact. When several rows share the name, only the first row the cursor
     * yields is returned; the result is null when there is none.
     */
    public static Project findByName(SQLiteDatabase db, String name) {
        Cursor cursor = db.query("Project", null, "name=?", new String[]{name}, null, null, null);
        Project project = obtain(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return project;
    }

    /**
     * All inserts commit together. If add throws, endTransaction runs without
     * setTransactionSuccessful and everything rolls back. Android's insert reports a rejected row
     * by returning -1 rather than throwing, so such a row does not undo the others. A null list
     * commits an empty transaction.
     */
    public static void addAll(SQLiteDatabase db, List<Project> list) {
        db.beginTransaction();
        try {
            for (int i = 0; list != null && i < list.size(); i++) {
                add(db, list.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Hiding keeps the row, so find and getAll still return it while getCount, the matching
     * methods and getAvailableProjects skip it.
     */
    public static void setVisibility(SQLiteDatabase db, long id, Visibility visibility) {
        ContentValues cv = new ContentValues();
        cv.put("visibility", visibility.nativeInt);
        db.update("Project", cv, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes the row permanently, unlike setVisibility.
     */
    public static void delete(SQLiteDatabase db, long id) {
        db.delete("Project", "id=?", new String[]{String.valueOf(id)});
    }

    public static void deleteAll(SQLiteDatabase db) {
        db.delete("Project", null, null);
    }

    /**
     * Looks up by id regardless of visibility and returns null when no row has it.
     */
    public static Project find(SQLiteDatabase db, long id) {
        Cursor cursor = db.query("Project", null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        Project project = obtain(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return project;
    }

    /**
     * Reads only the first row. The cursor is closed here only when it is empty; when a row was
     * read, the caller closes it.
     */
    private static Project obtain(Cursor cursor) {
        Project project = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                project = translate(cursor);
            } else {
                cursor.close();
            }
        }
        return project;
    }

    /**
     * Reads every row into a new list and closes the cursor. The result is empty for no rows and
     * null only for a null cursor.
     */
    private static List<Project> obtainAll(Cursor cursor) {
        List<Project> list = null;
        if (cursor != null) {
            list = new ArrayList<>();
            while (cursor.moveToNext()) {
                list.add(translate(cursor));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static Project translate(Cursor cursor) {
        Project project = new Project();
        project.id = cursor.getLong(cursor.getColumnIndex("id"));
        project.name = cursor.getString(cursor.getColumnIndex("name"));
        project.visibility = Visibility.valueOf(cursor.getInt(cursor.getColumnIndex("visibility")));
        project.nType = TransactionType.valueOf(cursor.getInt(cursor.getColumnIndex("nType")));
        project.nCategoryId = cursor.getLong(cursor.getColumnIndex("nCategoryId"));
        project.nAccountId = cursor.getLong(cursor.getColumnIndex("nAccountId"));
        project.nOutAccountId = cursor.getLong(cursor.getColumnIndex("nOutAccountId"));
        project.nInAccountId = cursor.getLong(cursor.getColumnIndex("nInAccountId"));
        project.nCategoryName = cursor.getString(cursor.getColumnIndex("nCategoryName"));
        project.nAccountName = cursor.getString(cursor.getColumnIndex("nAccountName"));
        project.nOutAccountName = cursor.getString(cursor.getColumnIndex("nOutAccountName"));
        project.nInAccountName = cursor.getString(cursor.getColumnIndex("nInAccountName"));
        project.nTransactionCount = cursor.getInt(cursor.getColumnIndex("nTransactionCount"));
        // stored as "amount:time" pairs joined by '|'
        String transactions = cursor.getString(cursor.getColumnIndex("nTransactions"));
        // For example, "12.5:1000|3.0:2000" gives add(12.5, 1000) then add(3.0, 2000). An item
        // without ':' throws ArrayIndexOutOfBoundsException and a non-numeric part throws
        // NumberFormatException, so one bad item fails the whole read.
        if (!TextUtils.isEmpty(transactions)) {
            String[] transactionItems = transactions.split("\\|");
            if (transactionItems != null && transactionItems.length > 0) {
                for (int i = 0; i < transactionItems.length; i++) {
                    String[] array = transactionItems[i].split("\\:");
                    project.add(Double.valueOf(array[0]), Long.valueOf(array[1]));
                }
            }
        }
        return project;
    }

    private static ContentValues translate(Project project) {
        // The default is written onto the caller's object, not only into the values, so the
        // project reads as EXPENSE afterwards.
        if (project.nType == null) {
            project.nType = TransactionType.EXPENSE;
        }

        ContentValues cv = new ContentValues();
        cv.put("id", project.id);
        cv.put("name", project.name);
        // visibility must already be set; unlike nType, it gets no default here.
        cv.put("visibility", project.visibility.nativeInt);
        cv.put("nType", project.nType.nativeInt);
        cv.put("nCategoryId", project.nCategoryId);
        cv.put("nAccountId", project.nAccountId);
        cv.put("nOutAccountId", project.nOutAccountId);
        cv.put("nInAccountId", project.nInAccountId);
        cv.put("nCategoryName", project.nCategoryName);
        cv.put("nAccountName", project.nAccountName);
        cv.put("nOutAccountName", project.nOutAccountName);
        cv.put("nInAccountName", project.nInAccountName);
        cv.put("nTransactionCount", project.nTransactionCount);
        // Writes the history in the form translate(Cursor) parses: each amount via String.valueOf,
        // a ':' and its time, joined by '|' with no trailing separator. Amounts 12.5 and 3.0 at
        // times 1000 and 2000 become "12.5:1000|3.0:2000". An empty or null list leaves the key
        // out entirely.
        if (project.nTransactions != null && !project.nTransactions.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int size = project.nTransactions.size();
            for (int i = 0; i < size; i++) {
                Project.TransactionAmount transactionAmount = project.nTransactions.get(i);
                sb.append(new StringBuilder(String.valueOf(transactionAmount.amount)).append(":").append(transactionAmount.time).toString());
                if (i < size - 1) {
                    sb.append("|");
                }
            }
            if (sb.length() > 0) {
                cv.put("nTransactions", sb.toString());
            }
        }
        return cv;
    }
}
