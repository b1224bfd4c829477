/*
 * Validates user-entered strings. Each method returns false at once for null or empty input, then
 * checks length, a regular expression, or both. Pattern.matches must match the whole string, not
 * just a part of it.
 */
package bravevex.lonicerabook.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 正则表达式工具类
 */
public abstract class PatternUtils {
    public static boolean isMobliePhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        // Exactly 11 digits: a leading 1, a second digit from 3 to 8, then nine more. For example,
        // 13812345678 passes and 12812345678 fails.
        String reg = "^[1][3-8]\\d{9}";
        return Pattern.matches(reg, phoneNumber);
    }

    public static boolean isHomePhone(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        String reg = "[0-9]+";
        return Pattern.matches(reg, phoneNumber);
    }

    public static boolean isVerifyCode(String verifyCode) {
        if (TextUtils.isEmpty(verifyCode)) return false;
        String reg = "[0-9]{6}";
        return Pattern.matches(reg, verifyCode);
    }


    public static boolean isToken(String token) {
        if (TextUtils.isEmpty(token)) return false;
        String reg = "[0-9a-zA-Z]{16}";
        return Pattern.matches(reg, token);
    }

    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) return false;
        int length = email.length();
        if (length < 6 || length > 64) return false;
        String reg = "[a-zA-Z0-9_\\-\\.]+@\\w+(\\.\\w{1,10})+";
        return Pattern.matches(reg, email);
    }

    public static boolean isPassword(String password) {
        if (TextUtils.isEmpty(password)) return false;
        int length = password.length();
        // Only the length is checked, so any characters are accepted.
        if (length < 6 || length > 16) return false;
        return true;
    }


}
