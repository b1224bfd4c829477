package bravevex.lonicerabook.bean;

import android.content.Context;

import bravevex.lonicerabook.R;

/**
 * 交易类型
 */
public enum TransactionType {
    /**
     * 支出
     */
    EXPENSE(0x01, R.string.transaction_type_expense),

    /**
     * 收入
     */
    INCOME(0x02, R.string.transaction_type_income),

    /**
     * 转账
     */
    TRANSFER(0x03, R.string.transaction_type_transfer),

    /**
     * Deprecated; kept so that old rows can still be read.
     */
    PUBLIC(0x04, R.string.transaction_type_public);

    /**
     * Code stored in the database, JSON and Bundles; 0 means unset there.
     */
    public final int nativeInt;
    private final int nameId;

    TransactionType(int nativeInt, int nameId) {
        this.nativeInt = nativeInt;
        this.nameId = nameId;
    }

    public static TransactionType valueOf(int nativeInt) {
        for (TransactionType type : values()) {
            if (type.nativeInt == nativeInt) {
                return type;
            }
        }
        throw new IllegalArgumentException("unknown value:" + nativeInt);
    }

    public String getName(Context context) {
        return context.getString(nameId);
    }
}
