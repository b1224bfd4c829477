package bravevex.lonicerabook.utils;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtils {

    /**
     * The text, HTML-escaped, in bold tags for Html.fromHtml.
     */
    public static String bold(String text) {
        return "<b>" + TextUtils.htmlEncode(text) + "</b>";
    }

    /**
     * The part before "@"; "" for null.
     */
    public static String getEmailName(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    /**
     * A plain decimal such as "12", "-0.5" or "3.": Double.valueOf accepts it. Exponents, "NaN"
     * and "Infinity" are refused.
     */
    public static boolean isNumber(String text) {
        return text != null && text.matches("-?(\\d+\\.?\\d*|\\.\\d+)");
    }

    /**
     * Case-insensitive; false when either is null.
     */
    public static boolean contains(String text, String keyword) {
        return text != null && keyword != null
                && text.toLowerCase(Locale.getDefault()).contains(keyword.toLowerCase(Locale.getDefault()));
    }
}
