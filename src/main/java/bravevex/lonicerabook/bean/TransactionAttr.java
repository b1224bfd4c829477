/*
 * Lists the attributes a user can fill in when recording a transaction, each with a stored integer
 * code and a string-resource label; valueOf(int) finds a constant by scanning values(), and
 * getName resolves its label.
 */
package bravevex.lonicerabook.bean;

import android.content.Context;

import bravevex.lonicerabook.R;

/**
 * 记账时可填写的交易属性; AMOUNT and TYPE are always on.
 */
public enum TransactionAttr {
    AMOUNT(1, R.string.transaction_attr_amount),

    TYPE(2, R.string.transaction_attr_type),

    CATEGORY(3, R.string.transaction_attr_category),

    PROJECT(4, R.string.transaction_attr_project),

    ACCOUNT(5, R.string.transaction_attr_account),

    DATE(6, R.string.transaction_attr_date),

    TIME(7, R.string.transaction_attr_time),

    MERCHANT(8, R.string.transaction_attr_merchant),

    NOTE(9, R.string.transaction_attr_note);

    public final int nativeInt;
    private final int nameId;

    TransactionAttr(int nativeInt, int nameId) {
        this.nativeInt = nativeInt;
        this.nameId = nameId;
    }

    /**
     * Codes run from 1 to 9 in declaration order; any other code, including 0, throws
     * IllegalArgumentException, so stored lists must hold only these codes.
     */
    public static TransactionAttr valueOf(int nativeInt) {
        for (TransactionAttr attr : values()) {
            if (attr.nativeInt == nativeInt) {
                return attr;
            }
        }
        throw new IllegalArgumentException("unknown value:" + nativeInt);
    }

    public String getName(Context context) {
        return context.getString(nameId);
    }
}
