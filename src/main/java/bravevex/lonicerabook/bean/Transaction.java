package bravevex.lonicerabook.bean;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import bravevex.lonicerabook.utils.FormatUtils;

/**
 * 交易流水
 */
public class Transaction {
    public long id;

    /**
     * 金额: negative for an expense, positive for an income or a transfer.
     */
    public double amount;
    public String currencyCode;

    /**
     * 账本基础币种及兑换汇率
     */
    public String baseCurrencyCode;
    public double baseRate = -1;

    public TransactionType type;
    public long categoryId = -1;
    public long projectId = -1;
    public long accountId = -1;
    public long outAccountId = -1;
    public long inAccountId = -1;
    public long merchantId = -1;

    /**
     * Currencies of the accounts, and the rates from the transaction's currency to them; -1 is
     * unknown.
     */
    public String accountCurrencyCode;
    public String outCurrencyCode;
    public String inCurrencyCode;
    public double accountRate = -1;
    public double outRate = -1;
    public double inRate = -1;

    /**
     * 交易时间（时间戳，单位是s）
     */
    public int datePosted;

    /**
     * 创建时间（时间戳，单位是s）
     */
    public int createTime;

    public double latitude = -1;
    public double longitude = -1;
    public String address;
    public String note;

    // =================其他字段================

    /**
     * The amount in the base currency, in the account's currency and on each side of a transfer.
     */
    public double nBaseAmount;
    public double nAccountAmount;
    public double nOutAmount;
    public double nInAmount;

    /**
     * The day of datePosted; nMonth is 0-based.
     */
    public int nYear;
    public int nMonth;
    public int nDay;

    public String nCategoryName;
    public String nAccountName;
    public String nOutAccountName;
    public String nInAccountName;
    public String nProjectName;
    /**
     * 商户名称
     */
    public String nMerchant;
    public List<Tag> mTags;

    public Transaction() {
    }

    /**
     * Legacy data: the merchant comes as a name, which goes to nMerchant.
     */
    public Transaction(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("id");
        this.amount = jsonObject.getDouble("amount");
        this.currencyCode = jsonObject.getString("currencyCode");
        this.baseCurrencyCode = jsonObject.optString("baseCurrencyCode", null);
        this.baseRate = jsonObject.optDouble("baseRate", -1);
        this.type = TransactionType.valueOf(jsonObject.getInt("type"));
        this.categoryId = jsonObject.optLong("categoryId", -1);
        this.projectId = jsonObject.optLong("projectId", -1);
        this.accountId = jsonObject.optLong("accountId", -1);
        this.outAccountId = jsonObject.optLong("outAccountId", -1);
        this.inAccountId = jsonObject.optLong("inAccountId", -1);
        this.accountCurrencyCode = jsonObject.optString("accountCurrencyCode", null);
        this.outCurrencyCode = jsonObject.optString("outCurrencyCode", null);
        this.inCurrencyCode = jsonObject.optString("inCurrencyCode", null);
        this.accountRate = jsonObject.optDouble("accountRate", -1);
        this.outRate = jsonObject.optDouble("outRate", -1);
        this.inRate = jsonObject.optDouble("inRate", -1);
        this.datePosted = jsonObject.getInt("datePosted");
        this.createTime = jsonObject.getInt("createTime");
        this.latitude = jsonObject.optDouble("latitude", -1);
        this.longitude = jsonObject.optDouble("longitude", -1);
        this.address = jsonObject.optString("address", null);
        this.note = jsonObject.optString("note", null);
        this.nMerchant = jsonObject.optString("merchant", null);
    }

    /**
     * The title of a row: the project, else the merchant, else the category, else the type.
     */
    public String getPrimaryName(Context context) {
        if (!TextUtils.isEmpty(nProjectName)) {
            return nProjectName;
        }
        if (!TextUtils.isEmpty(nMerchant)) {
            return nMerchant;
        }
        if (!TextUtils.isEmpty(nCategoryName)) {
            return nCategoryName;
        }
        return type.getName(context);
    }

    /**
     * The sub-line of a row: "out → in" for a transfer, else the category, else the account.
     */
    public String getSecondaryName(Context context) {
        if (type == TransactionType.TRANSFER) {
            return (nOutAccountName == null ? "" : nOutAccountName) + " → " + (nInAccountName == null ? "" : nInAccountName);
        }
        if (!TextUtils.isEmpty(nCategoryName)) {
            return nCategoryName;
        }
        return nAccountName == null ? "" : nAccountName;
    }

    /**
     * The amount with its currency symbol; signed adds "+" to a positive amount.
     */
    public String getDisplayAmount(Context context, int fractionDigits, boolean signed) {
        String text = FormatUtils.formatCurrency(context, amount, fractionDigits,
                Currencies.getCurrency(context, currencyCode).symbol);
        return signed && amount > 0 ? "+" + text : text;
    }
}
