/*
 * Sex options stored as integer codes, mapped back by valueOf(int) and shown through getName,
 * which reads a string resource via the Context.
 */
package bravevex.lonicerabook.bean;

import android.content.Context;

import bravevex.lonicerabook.R;

/**
 * 性别; codes count from 1 in the order of values().
 */
public enum Sex {
    MALE(1, R.string.sex_male),

    FEMALE(2, R.string.sex_female);

    public final int nativeInt;
    private final int nameId;

    Sex(int nativeInt, int nameId) {
        this.nativeInt = nativeInt;
        this.nameId = nameId;
    }

    public static Sex valueOf(int nativeInt) {
        for (Sex sex : values()) {
            if (sex.nativeInt == nativeInt) {
                return sex;
            }
        }
        // A code outside 1 and 2, such as an unset 0, throws rather than falling back to a
        // default.
        throw new IllegalArgumentException("unknown value:" + nativeInt);
    }

    public String getName(Context context) {
        return context.getString(nameId);
    }
}
