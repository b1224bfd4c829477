/*
 * Creates the AccountBook table in the given file on first open. Its columns match
 * AccountBookDao's translate: type holds the AccountBookType code, and nOnline holds 0 or 1.
 */
package bravevex.lonicerabook.db.accountbook;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import bravevex.lonicerabook.utils.SQLiteFileOpenHelper;

/**
 * The account-book database of one user: the list of their books.
 */
public class AccountBookHelper extends SQLiteFileOpenHelper {

    public AccountBookHelper(File file) {
        super(file);
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        db.execSQL("create table AccountBook (id text primary key, userId integer, name text, description text,"
                + " currencyCode text, type integer, coverId text, logoId text, createTime integer, updateTime integer,"
                + " nCoverUri text, nLogoUri text, nOnline integer)");
    }
}
