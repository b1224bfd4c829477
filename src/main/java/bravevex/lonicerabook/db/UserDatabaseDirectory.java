package bravevex.lonicerabook.db;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import bravevex.lonicerabook.utils.IOUtils;

/**
 * Where the databases live: users/USER_ID/accountbook.db holds a user's books, and each book has a
 * folder users/USER_ID/BOOK_ID with its work and chunk databases and the work baseline. User -1 is
 * nobody logged in.
 */
public class UserDatabaseDirectory {

    public static File getAccountBookFile(Context context, long userId) {
        return new File(getUserDir(context, userId), "accountbook.db");
    }

    public static File getAccountBookWorkFile(Context context, long userId, String bookId) {
        return new File(getBookDir(context, userId, bookId), "work.db");
    }

    public static File getAccountBookChunkFile(Context context, long userId, String bookId) {
        return new File(getBookDir(context, userId, bookId), "chunk.db");
    }

    /**
     * Copies the files of a book to another user and book id.
     */
    public static void copyAccountBook(Context context, long fromUserId, long toUserId, String oldBookId, String newBookId) {
        File[] files = getBookDir(context, fromUserId, oldBookId).listFiles();
        File toDir = getBookDir(context, toUserId, newBookId);
        try {
            for (int i = 0; files != null && i < files.length; i++) {
                IOUtils.writeStream(new File(toDir, files[i].getName()), new FileInputStream(files[i]), false);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deletes the files of a book; its databases must be closed.
     */
    public static void deleteAccountBook(Context context, long userId, String bookId) {
        File dir = getBookDir(context, userId, bookId);
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        dir.delete();
    }

    private static File getUserDir(Context context, long userId) {
        File dir = new File(context.getFilesDir(), "users/" + userId);
        dir.mkdirs();
        return dir;
    }

    private static File getBookDir(Context context, long userId, String bookId) {
        File dir = new File(getUserDir(context, userId), bookId);
        dir.mkdirs();
        return dir;
    }
}
