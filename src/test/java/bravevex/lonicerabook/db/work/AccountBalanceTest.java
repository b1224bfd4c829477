/*
 * Checks that TransactionDao keeps the figures of the accounts it touches in step as transactions
 * are added, updated, transferred and deleted. The figures are nRealBalance, nFlowout and
 * nNumTransactions, read back through AccountDao.find. Each account's balance time is moved ten
 * back before it is stored. A transaction dated after that moment changes the balance, while one
 * dated before it is counted but leaves the balance unchanged.
 */
package bravevex.lonicerabook.db.work;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import bravevex.lonicerabook.bean.Account;
import bravevex.lonicerabook.bean.AccountType;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountBalanceTest {

    @Test
    public void transactionsMoveTheBalanceOfTheirAccountsUntilEditedOrDeleted() {
        SQLiteDatabase db = new WorkDataBaseHelper(new File(RuntimeEnvironment.getApplication().getFilesDir(), "work.db"))
                .getWritableDatabase();
        // Cash starts at 100 and Card at 0.
        Account cash = account(db, "Cash", 100);
        Account card = account(db, "Card", 0);
        int now = (int) (System.currentTimeMillis() / 1000);

        Transaction lunch = transaction(db, TransactionType.EXPENSE, -30, now);
        lunch.accountId = cash.id;
        lunch.accountRate = 1;
        TransactionDao.add(db, lunch);
        // 100 + (-30) = 70.
        assertEquals(70, AccountDao.find(db, cash.id).nRealBalance, 0.001);

        lunch.amount = -50;
        TransactionDao.update(db, lunch);
        // The update replaces the old effect rather than adding to it: 100 - 50 = 50, and the
        // outflow records the positive 50.
        assertEquals(50, AccountDao.find(db, cash.id).nRealBalance, 0.001);
        assertEquals(50, AccountDao.find(db, cash.id).nFlowout, 0.001);

        Transaction transfer = transaction(db, TransactionType.TRANSFER, 20, now);
        transfer.outAccountId = cash.id;
        transfer.outRate = 1;
        transfer.inAccountId = card.id;
        transfer.inRate = 1;
        TransactionDao.add(db, transfer);
        // The transfer of 20 takes Cash from 50 to 30 and Card from 0 to 20.
        assertEquals(30, AccountDao.find(db, cash.id).nRealBalance, 0.001);
        assertEquals(20, AccountDao.find(db, card.id).nRealBalance, 0.001);

        // what was booked before the balance was last set is already in it
        Transaction old = transaction(db, TransactionType.INCOME, 500, cash.balanceTime - 60);
        old.accountId = cash.id;
        TransactionDao.add(db, old);
        assertEquals(30, AccountDao.find(db, cash.id).nRealBalance, 0.001);
        // The 500 income is still counted: lunch, the transfer and the old income make 3.
        assertEquals(3, AccountDao.find(db, cash.id).nNumTransactions);

        TransactionDao.delete(db, lunch.id);
        TransactionDao.delete(db, transfer.id);
        // Deleting lunch and the transfer returns Cash to 100, since the old income never entered
        // its balance, and returns Card to 0.
        assertEquals(100, AccountDao.find(db, cash.id).nRealBalance, 0.001);
        assertEquals(0, AccountDao.find(db, card.id).nRealBalance, 0.001);
    }

    private static Account account(SQLiteDatabase db, String name, double balance) {
        Account account = new Account(AccountDao.nextId(db), name, AccountType.CASH, balance, Visibility.VISIBLE, "CNY");
        // Moves the balance time ten back, so transactions dated now fall after it and the one
        // dated balanceTime - 60 falls before it.
        account.balanceTime -= 10;
        AccountDao.add(db, account);
        return account;
    }

    /**
     * Account fields and rates are left unset here, and each caller fills the ones its type needs
     * before adding.
     */
    private static Transaction transaction(SQLiteDatabase db, TransactionType type, double amount, int datePosted) {
        Transaction t = new Transaction();
        t.id = TransactionDao.nextId(db);
        t.type = type;
        t.amount = amount;
        t.currencyCode = "CNY";
        t.datePosted = datePosted;
        t.createTime = datePosted;
        return t;
    }
}
