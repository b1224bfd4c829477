/*
 * Reminder modes with stored integer codes and string-resource labels; valueOf(int) resolves a
 * stored code by scanning values(), and getName reads the label through a Context.
 */
package bravevex.lonicerabook.bean;

import android.content.Context;

import bravevex.lonicerabook.R;

/**
 * 提醒方式
 */
public enum ReminderType {
    FRIENDLY(1, R.string.reminder_friendly),

    /**
     * Legacy; shown as friendly.
     */
    SUPERVISE(2, R.string.reminder_friendly),

    NONE(3, R.string.reminder_none);

    public final int nativeInt;
    private final int nameId;

    ReminderType(int nativeInt, int nameId) {
        this.nativeInt = nativeInt;
        this.nameId = nameId;
    }

    /**
     * Code 2 still resolves to SUPERVISE so that stored old values load; unknown codes throw
     * IllegalArgumentException.
     */
    public static ReminderType valueOf(int nativeInt) {
        for (ReminderType type : values()) {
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
