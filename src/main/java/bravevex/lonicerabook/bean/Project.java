package bravevex.lonicerabook.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 项目: a named kind of transaction that remembers its type, category and accounts, and the
 * amounts and times it was used with, to be suggested for new transactions.
 */
public class Project implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String name;
    public Visibility visibility;

    // =================其他字段================

    public TransactionType nType;
    public long nCategoryId;
    public long nAccountId;
    public long nOutAccountId;
    public long nInAccountId;
    public String nCategoryName;
    public String nAccountName;
    public String nOutAccountName;
    public String nInAccountName;
    public int nTransactionCount;
    /**
     * Amounts and times (ms) of its recent transactions.
     */
    public List<TransactionAmount> nTransactions;

    public double mScore;

    /**
     * 选中标识，用于多选场合
     */
    public boolean mSelected;

    public Project() {
    }

    public Project(String name) {
        this.name = name;
    }

    public Project(long id, String name, Visibility visibility) {
        this.id = id;
        this.name = name;
        this.visibility = visibility;
    }

    public Project(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("id");
        this.name = jsonObject.getString("name");
        this.visibility = Visibility.valueOf(jsonObject.getInt("visibility"));
    }

    public void add(double amount, long time) {
        if (nTransactions == null) {
            nTransactions = new ArrayList<>();
        }
        nTransactions.add(new TransactionAmount(amount, time));
    }

    public boolean isEvaluable() {
        return nTransactions != null && !nTransactions.isEmpty();
    }

    /**
     * How well an amount at a time fits this project: each past transaction adds up to 1, the
     * more so the closer its amount and its time of day. For example, a past 20.0 at 8:00 adds 1
     * for 20.0 at 8:00, 0.5 for 40.0 at 8:00 and 0 for 20.0 at 20:00.
     */
    public double evaluate(double amount, long time) {
        double score = 0;
        for (int i = 0; nTransactions != null && i < nTransactions.size(); i++) {
            TransactionAmount past = nTransactions.get(i);
            double base = Math.max(Math.abs(past.amount), 0.01);
            double amountScore = 1 / (1 + Math.abs(Math.abs(amount) - Math.abs(past.amount)) / base);
            int minutes = Math.abs(minuteOfDay(time) - minuteOfDay(past.time));
            double timeScore = 1 - Math.min(minutes, 1440 - minutes) / 720.0;
            score += amountScore * timeScore;
        }
        return score;
    }

    private static int minuteOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    public static class TransactionAmount implements Serializable {
        private static final long serialVersionUID = 1L;

        public double amount;
        /**
         * ms
         */
        public long time;

        public TransactionAmount(double amount, long time) {
            this.amount = amount;
            this.time = time;
        }
    }
}
