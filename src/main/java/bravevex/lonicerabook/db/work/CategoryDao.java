/*
 * Every read goes through query, which appends the caller's condition and any order or limit text
 * to SELECT and maps each row with translate(Cursor); counts use count on the bare table instead.
 * Writes map a Category to all of its columns through translate(Category). Sibling order comes
 * from orderNumber, the recent list comes from the accessTime that hit sets, and visibility
 * changes go through plain updates of that one column.
 */
package bravevex.lonicerabook.db.work;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.utils.LongIdGenerator;

/**
 * Data access for the Category table. A parentId of 0 or less marks a top category. Deleted
 * categories are made INVISIBLE, so that adding one of the same name revives it; the find methods
 * match any visibility, the lists only visible rows. Rows are read with their parent's name and
 * visibility, their visible child count and their transaction count.
 */
public class CategoryDao {
    /**
     * The visible code is put into SELECT as a literal and is also bound as a query argument in
     * the other queries.
     */
    private static final String VISIBLE = String.valueOf(Visibility.VISIBLE.nativeInt);
    /**
     * The query ends in "where ", so every caller must supply a condition, and its placeholders
     * are the only bound values. nChildCount counts visible children only. nTransactionCount
     * counts transactions filed directly under this category, not those under its children.
     */
    private static final String SELECT = "select c.*, p.name as nParentName, p.visibility as nParentVisibility,"
            + " (select count(*) from Category k where k.parentId=c.id and k.visibility=" + VISIBLE + ") as nChildCount,"
            + " (select count(*) from Transactions t where t.categoryId=c.id) as nTransactionCount"
            + " from Category c left join Category p on p.id=c.parentId where ";

    /**
     * Draws ids until find returns no category of any visibility, so a hidden row's id is never
     * reused.
     */
    public static long nextId(SQLiteDatabase db) {
        long newId = LongIdGenerator.next();
        while (find(db, newId) != null) {
            newId = LongIdGenerator.next();
        }
        return newId;
    }

    public static void add(SQLiteDatabase db, Category category) {
        db.insert("Category", null, translate(category));
    }

    public static void update(SQLiteDatabase db, Category category) {
        db.update("Category", translate(category), "id=?", new String[]{String.valueOf(category.id)});
    }

    /**
     * Saves a reordered list in one transaction.
     */
    public static void updateBatch(SQLiteDatabase db, List<Category> categories) {
        // If any update throws, endTransaction runs without the success mark and all the updates
        // in the batch roll back together.
        db.beginTransaction();
        try {
            for (int i = 0; i < categories.size(); i++) {
                update(db, categories.get(i));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Visible categories only.
     */
    public static int getCount(SQLiteDatabase db) {
        return count(db, "visibility=?", new String[]{VISIBLE});
    }

    /**
     * Visible top categories of all types; a new top category takes it as its orderNumber.
     */
    public static int getTopCount(SQLiteDatabase db) {
        // Counts across both types, so top categories of different types share one count.
        return count(db, "parentId<=0 and visibility=?", new String[]{VISIBLE});
    }

    public static int getChildCount(SQLiteDatabase db, long parentId) {
        return count(db, "parentId=? and visibility=?", new String[]{String.valueOf(parentId), VISIBLE});
    }

    public static Category find(SQLiteDatabase db, long id) {
        // find matches rows of any visibility, so it also returns hidden categories.
        return first(query(db, "c.id=?", new String[]{String.valueOf(id)}, ""));
    }

    /**
     * A category of that type and name, top ones first.
     */
    public static Category find(SQLiteDatabase db, TransactionType type, String name) {
        // c.parentId>0 is 0 for a top category and 1 for a child, so a top match sorts before a
        // child with the same name.
        return first(query(db, "c.type=? and c.name=?", new String[]{String.valueOf(type.nativeInt), name},
                " order by c.parentId>0"));
    }

    public static Category findTopByName(SQLiteDatabase db, TransactionType type, String name) {
        return first(query(db, "c.type=? and c.name=? and c.parentId<=0",
                new String[]{String.valueOf(type.nativeInt), name}, ""));
    }

    public static Category findChildByName(SQLiteDatabase db, TransactionType type, long parentId, String name) {
        return first(query(db, "c.type=? and c.name=? and c.parentId=?",
                new String[]{String.valueOf(type.nativeInt), name, String.valueOf(parentId)}, ""));
    }

    public static List<Category> getTopCategories(SQLiteDatabase db, TransactionType type) {
        return query(db, "c.type=? and c.parentId<=0 and c.visibility=?",
                new String[]{String.valueOf(type.nativeInt), VISIBLE}, " order by c.orderNumber");
    }

    public static List<Category> getChildren(SQLiteDatabase db, long parentId) {
        return query(db, "c.parentId=? and c.visibility=?", new String[]{String.valueOf(parentId), VISIBLE},
                " order by c.orderNumber");
    }

    /**
     * The most recently used visible categories; without secondary categories only top ones.
     */
    public static List<Category> getRecents(SQLiteDatabase db, TransactionType type, int max, boolean useSecondaryCategory) {
        // max is joined into the SQL text as a number. The most recent accessTime comes first, so
        // categories that hit has never touched come last.
        return query(db, "c.type=? and c.visibility=?" + (useSecondaryCategory ? "" : " and c.parentId<=0"),
                new String[]{String.valueOf(type.nativeInt), VISIBLE}, " order by c.accessTime desc limit " + max);
    }

    /**
     * The visible top categories in order; with secondary categories each is followed by its
     * visible children.
     */
    public static List<Category> getTypeCategories(SQLiteDatabase db, TransactionType type, boolean useSecondaryCategory) {
        // Sorting by the parent's orderNumber, or the row's own for a top category, keeps each
        // child next to its parent. The id splits tops that share an orderNumber, and parentId>0
        // puts the parent ahead of its children, which are then sorted by their own orderNumber.
        // For example, top A at order 0 with children x (order 1) and y (order 0), and top B at
        // order 1, give A, y, x, B. A child whose parent is hidden or missing has no visible
        // p.visibility and is left out.
        return query(db, "c.type=? and c.visibility=?" + (useSecondaryCategory ? " and (c.parentId<=0 or p.visibility=?)" : " and c.parentId<=0"),
                useSecondaryCategory ? new String[]{String.valueOf(type.nativeInt), VISIBLE, VISIBLE}
                        : new String[]{String.valueOf(type.nativeInt), VISIBLE},
                " order by coalesce(p.orderNumber, c.orderNumber), coalesce(p.id, c.id), c.parentId>0, c.orderNumber");
    }

    /**
     * The first visible top category of the type still in use, or null.
     */
    public static Category getDefault(SQLiteDatabase db, TransactionType type) {
        // Deprecated categories are skipped, and the lowest orderNumber wins.
        return first(query(db, "c.type=? and c.parentId<=0 and c.visibility=? and c.isDeprecated=0",
                new String[]{String.valueOf(type.nativeInt), VISIBLE}, " order by c.orderNumber limit 1"));
    }

    /**
     * Marks the category as just used, which moves it up the recent list.
     */
    public static void hit(SQLiteDatabase db, long categoryId) {
        ContentValues cv = new ContentValues();
        // Stored in seconds, cast to int.
        cv.put("accessTime", (int) (System.currentTimeMillis() / 1000));
        db.update("Category", cv, "id=?", new String[]{String.valueOf(categoryId)});
    }

    /**
     * Removes the row itself.
     */
    public static void delete(SQLiteDatabase db, long id) {
        // Leaves the children and any transactions pointing at this id untouched.
        db.delete("Category", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Hides the categories and their children.
     */
    public static void deleteBatch(SQLiteDatabase db, List<Category> categories) {
        ContentValues cv = new ContentValues();
        cv.put("visibility", Visibility.INVISIBLE.nativeInt);
        for (int i = 0; i < categories.size(); i++) {
            String id = String.valueOf(categories.get(i).id);
            // Reaches only one level down: the category and its direct children. Each update runs
            // on its own, with no enclosing transaction.
            db.update("Category", cv, "id=? or parentId=?", new String[]{id, id});
        }
    }

    /**
     * Moves the children of oldParentId to newParentId.
     */
    public static void updateParent(SQLiteDatabase db, long newParentId, long oldParentId) {
        ContentValues cv = new ContentValues();
        cv.put("parentId", newParentId);
        // Only direct children move; the old parent row itself is unchanged.
        db.update("Category", cv, "parentId=?", new String[]{String.valueOf(oldParentId)});
    }

    public static void updateVisibility(SQLiteDatabase db, long id, Visibility visibility) {
        ContentValues cv = new ContentValues();
        cv.put("visibility", visibility.nativeInt);
        db.update("Category", cv, "id=?", new String[]{String.valueOf(id)});
    }

    private static int count(SQLiteDatabase db, String selection, String[] args) {
        // The condition runs against the bare table, so it must use column names without the c.
        // alias.
        Cursor cursor = db.rawQuery("select count(*) from Category where " + selection, args);
        int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
        cursor.close();
        return count;
    }

    private static Category first(List<Category> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static List<Category> query(SQLiteDatabase db, String selection, String[] args, String orderLimit) {
        Cursor cursor = db.rawQuery(SELECT + selection + orderLimit, args);
        List<Category> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(translate(cursor));
        }
        cursor.close();
        return list;
    }

    private static Category translate(Cursor cursor) {
        Category category = new Category();
        category.id = cursor.getLong(cursor.getColumnIndex("id"));
        category.name = cursor.getString(cursor.getColumnIndex("name"));
        category.type = TransactionType.valueOf(cursor.getInt(cursor.getColumnIndex("type")));
        category.orderNumber = cursor.getInt(cursor.getColumnIndex("orderNumber"));
        category.parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
        category.isDeprecated = cursor.getInt(cursor.getColumnIndex("isDeprecated")) == 1;
        category.visibility = Visibility.valueOf(cursor.getInt(cursor.getColumnIndex("visibility")));
        category.createTime = cursor.getInt(cursor.getColumnIndex("createTime"));
        category.updateTime = cursor.getInt(cursor.getColumnIndex("updateTime"));
        category.accessTime = cursor.getInt(cursor.getColumnIndex("accessTime"));
        // A top category finds no parent row in the left join, so these columns are null and
        // nParentName and nParentVisibility keep their defaults.
        int parentVisibility = cursor.getColumnIndex("nParentVisibility");
        if (!cursor.isNull(parentVisibility)) {
            category.nParentName = cursor.getString(cursor.getColumnIndex("nParentName"));
            category.nParentVisibility = Visibility.valueOf(cursor.getInt(parentVisibility));
        }
        category.nChildCount = cursor.getInt(cursor.getColumnIndex("nChildCount"));
        category.nTransactionCount = cursor.getInt(cursor.getColumnIndex("nTransactionCount"));
        return category;
    }

    /**
     * Writes every column, so update replaces the whole row; a Category read before a hit call
     * puts the older accessTime back.
     */
    private static ContentValues translate(Category category) {
        ContentValues cv = new ContentValues();
        cv.put("id", category.id);
        cv.put("name", category.name);
        cv.put("type", category.type.nativeInt);
        cv.put("orderNumber", category.orderNumber);
        cv.put("parentId", category.parentId);
        cv.put("isDeprecated", category.isDeprecated ? 1 : 0);
        cv.put("visibility", category.visibility.nativeInt);
        cv.put("createTime", category.createTime);
        cv.put("updateTime", category.updateTime);
        cv.put("accessTime", category.accessTime);
        return cv;
    }
}
