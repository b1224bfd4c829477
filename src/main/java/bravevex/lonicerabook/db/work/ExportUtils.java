/*
 * Writes the book's transactions to a CSV file. It reads every row through
 * TransactionDao.getTransactions with the always-true selection "1", so rows come newest first
 * with their joined names. It then writes one line per row with eleven fields in header order,
 * quoting each field that is not null.
 */
package bravevex.lonicerabook.db.work;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import bravevex.lonicerabook.bean.Transaction;

/**
 * Exports a book's transactions.
 */
public class ExportUtils {

    /**
     * Writes every transaction, newest first, as a UTF-8 CSV file with a header line.
     */
    public static void exportCSV(Context context, SQLiteDatabase db, String filePath) throws IOException {
        // Minute precision in the device's default time zone; Locale.US keeps the digits ASCII
        // whatever the user's locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        List<Transaction> transactions = TransactionDao.getTransactions(db, "1", null, null);
        Writer writer = new OutputStreamWriter(new FileOutputStream(filePath), "utf-8");
        try {
            writer.write("Date,Type,Amount,Currency,Category,Account,Out account,In account,Project,Merchant,Note\n");
            for (Transaction t : transactions) {
                // datePosted is in seconds; the 1000L makes the millisecond product a long.
                String[] fields = {format.format(new Date(t.datePosted * 1000L)), t.type.getName(context),
                        String.valueOf(t.amount), t.currencyCode, t.nCategoryName, t.nAccountName,
                        t.nOutAccountName, t.nInAccountName, t.nProjectName, t.nMerchant, t.note};
                for (int i = 0; i < fields.length; i++) {
                    if (i > 0) {
                        writer.write(',');
                    }
                    // A null field leaves nothing between its commas; any other field is quoted
                    // with inner quotes doubled, so a"b becomes "a""b".
                    if (fields[i] != null) {
                        writer.write('"' + fields[i].replace("\"", "\"\"") + '"');
                    }
                }
                writer.write('\n');
            }
        } finally {
            writer.close();
        }
    }
}
