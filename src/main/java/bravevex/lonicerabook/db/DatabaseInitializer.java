package bravevex.lonicerabook.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.assets.AccountBookTemplate;
import bravevex.lonicerabook.assets.AccountBookTemplateManager;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.db.chunk.ChunkDataBaseHelper;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.WorkBackupUtils;
import bravevex.lonicerabook.db.work.WorkDataBaseHelper;
import bravevex.lonicerabook.utils.IOUtils;

/**
 * Gives a user their first account book and a new book its default data.
 */
public class DatabaseInitializer {
    /**
     * The default categories of each book type: a top category has a type, a name and the names
     * of its children.
     */
    private static final String CATEGORIES = "account_book_template/categories.json";

    /**
     * If the user has no book, adds the default one, in the default template's look and the
     * currency of the device's locale (US dollars if it has no country), with its default data
     * saved as the first chunk.
     */
    public static void initAccountBook(Context context, SQLiteDatabase accountBookDb, long userId) {
        if (AccountBookDao.getCount(accountBookDb) > 0) {
            return;
        }
        AccountBookTemplate template = AccountBookTemplateManager.getDefaultAccountBookTemplates(context);
        AccountBook book = new AccountBook(AccountBookDao.nextId(accountBookDb), userId,
                context.getString(R.string.accountbook_default), template.type, template.coverUri, template.logoUri,
                false, Currencies.getLocaleCurrencyCode(), template.description);
        SQLiteDatabase workDb = new WorkDataBaseHelper(
                UserDatabaseDirectory.getAccountBookWorkFile(context, userId, book.id)).getWritableDatabase();
        SQLiteDatabase chunkDb = new ChunkDataBaseHelper(
                UserDatabaseDirectory.getAccountBookChunkFile(context, userId, book.id)).getWritableDatabase();
        try {
            WorkBackupUtils.backup(workDb);
            initAccountBookData(context, book, workDb);
            WorkBackupUtils.saveChunk(context, userId, book.id, AccountBookChunk.ContentType.INIT, chunkDb, workDb);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            workDb.close();
            chunkDb.close();
        }
        // last, so that a book is only listed with its data
        AccountBookDao.add(accountBookDb, book);
    }

    /**
     * Adds the default categories of the book's type to its work database.
     */
    public static void initAccountBookData(Context context, AccountBook book, SQLiteDatabase workDb) {
        try {
            JSONObject all = new JSONObject(IOUtils.readString(context.getAssets().open(CATEGORIES), "utf-8"));
            JSONArray tops = all.getJSONArray(String.valueOf(book.type.nativeInt));
            workDb.beginTransaction();
            try {
                for (int i = 0; i < tops.length(); i++) {
                    JSONObject top = tops.getJSONObject(i);
                    TransactionType type = TransactionType.valueOf(top.getInt("type"));
                    Category category = new Category(CategoryDao.nextId(workDb), top.getString("name"), type, i, -1);
                    CategoryDao.add(workDb, category);
                    JSONArray children = top.getJSONArray("children");
                    for (int j = 0; j < children.length(); j++) {
                        CategoryDao.add(workDb, new Category(CategoryDao.nextId(workDb), children.getString(j), type, j, category.id));
                    }
                }
                workDb.setTransactionSuccessful();
            } finally {
                workDb.endTransaction();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
