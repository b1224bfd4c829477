/*
 * Maps each book type to its stored integer code and to a string resource for its display name.
 */
package bravevex.lonicerabook.db.accountbook;

import android.content.Context;

import bravevex.lonicerabook.R;

/**
 * 账本类型; it picks the template and the default categories of a new book.
 */
public enum AccountBookType {
    STANDARD(1, R.string.accountbook_type_standard),

    TRAVEL(2, R.string.accountbook_type_travel),

    BUSINESS(3, R.string.accountbook_type_business);

    public final int nativeInt;
    private final int nameId;

    AccountBookType(int nativeInt, int nameId) {
        this.nativeInt = nativeInt;
        this.nameId = nameId;
    }

    /**
     * Looks the code up among the constants. Any code other than 1, 2 or 3, from a row or from
     * JSON, throws IllegalArgumentException.
     */
    public static AccountBookType valueOf(int nativeInt) {
        for (AccountBookType type : values()) {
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
