/*
 * Maps the stored integer code of the home screen's default page to a constant; valueOf(int) scans
 * values() to find it.
 */
package bravevex.lonicerabook.bean;

/**
 * 首页默认显示的页面
 */
public enum MainDefaultShowType {
    OVERVIEW(1),

    UPDATE(2);

    public final int nativeInt;

    MainDefaultShowType(int nativeInt) {
        this.nativeInt = nativeInt;
    }

    public static MainDefaultShowType valueOf(int nativeInt) {
        for (MainDefaultShowType type : values()) {
            if (type.nativeInt == nativeInt) {
                return type;
            }
        }
        // Only codes 1 and 2 resolve; any other code, including 0, throws.
        throw new IllegalArgumentException("unknown value:" + nativeInt);
    }
}
