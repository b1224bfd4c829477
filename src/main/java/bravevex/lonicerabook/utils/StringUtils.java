package bravevex.lonicerabook.utils;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * False when either is null.
     */
    public static boolean contains(String text, String keyword) {
        return text != null && keyword != null && text.contains(keyword);
    }
}
