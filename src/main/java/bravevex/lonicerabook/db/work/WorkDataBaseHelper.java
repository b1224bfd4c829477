/*
 * Defines the schema of a book's work database, which is opened from a file through
 * SQLiteFileOpenHelper. Every table has an id integer primary key. The DAOs use it for lookups,
 * and WorkBackupUtils uses it to match rows against the baseline copy. Some tables store derived
 * values in columns whose names start with n.
 */
package bravevex.lonicerabook.db.work;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import bravevex.lonicerabook.utils.SQLiteFileOpenHelper;

/**
 * The work database of one account book: its live data. Columns starting with n are derived
 * from the others.
 */
public class WorkDataBaseHelper extends SQLiteFileOpenHelper {

    public WorkDataBaseHelper(File file) {
        super(file);
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        // nBaseRealBalance is the only derived column of Account.
        db.execSQL("create table Account (id integer primary key, name text, type integer, balance real,"
                + " createTime integer, balanceTime integer, updateTime integer, accessTime integer,"
                + " isHidden integer, currencyCode text, visibility integer, nBaseRealBalance real)");
        db.execSQL("create table Category (id integer primary key, name text, type integer, orderNumber integer,"
                + " parentId integer, isDeprecated integer, visibility integer, createTime integer,"
                + " updateTime integer, accessTime integer)");
        // TransactionDao.translate fills the derived columns. The four n…Amount values come from
        // amount and the rates. nYear, nMonth (0-based) and nDay come from datePosted, which is in
        // seconds.
        db.execSQL("create table Transactions (id integer primary key, amount real, currencyCode text,"
                + " baseCurrencyCode text, baseRate real, type integer, categoryId integer, projectId integer,"
                + " accountId integer, outAccountId integer, inAccountId integer, merchantId integer,"
                + " accountCurrencyCode text, outCurrencyCode text, inCurrencyCode text, accountRate real,"
                + " outRate real, inRate real, datePosted integer, createTime integer, latitude real,"
                + " longitude real, address text, note text, nBaseAmount real, nAccountAmount real,"
                + " nOutAmount real, nInAmount real, nYear integer, nMonth integer, nDay integer)");
        // Links a transaction to a tag; TransactionDao.updateTags sets nTagName to the tag's name.
        db.execSQL("create table TransactionTag (id integer primary key, transactionId integer, tagId integer,"
                + " nTagName text)");
        // Unlike Merchant, Tag keeps its transaction count in a stored column.
        db.execSQL("create table Tag (id integer primary key, name text, isDeprecated integer, orderNumber integer,"
                + " deleted integer, createTime integer, updateTime integer, accessTime integer,"
                + " nTransactionCount integer)");
        db.execSQL("create table Project (id integer primary key, name text, visibility integer, nType integer,"
                + " nCategoryId integer, nAccountId integer, nOutAccountId integer, nInAccountId integer,"
                + " nCategoryName text, nAccountName text, nOutAccountName text, nInAccountName text,"
                + " nTransactionCount integer, nTransactions text)");
        // No count column; MerchantDao computes the count with a subquery on each read.
        db.execSQL("create table Merchant (id integer primary key, name text, deleted integer, updateTime integer)");
        // getUnbudgetedCategorySpending treats a category as budgeted when its id appears in
        // categoryId here.
        db.execSQL("create table Budget (id integer primary key, categoryId integer, amount real)");
        db.execSQL("create table Bill (id integer primary key, name text, amount real, startTime integer,"
                + " repeatType integer)");
    }
}
