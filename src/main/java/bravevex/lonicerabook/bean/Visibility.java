/*
 * Maps a record's visibility to and from the integer code it is stored under.
 */
package bravevex.lonicerabook.bean;

/**
 * 可见度
 */
public enum Visibility {
    VISIBLE(0x01),

    INVISIBLE(0x02);

    /**
     * Code stored in the database and in JSON.
     */
    public final int nativeInt;

    Visibility(int nativeInt) {
        this.nativeInt = nativeInt;
    }

    /**
     * Searches the constants in order; an unknown code such as 0 throws IllegalArgumentException
     * rather than returning null.
     */
    public static Visibility valueOf(int nativeInt) {
        for (Visibility visibility : values()) {
            if (visibility.nativeInt == nativeInt) {
                return visibility;
            }
        }
        throw new IllegalArgumentException("unknown value:" + nativeInt);
    }
}
