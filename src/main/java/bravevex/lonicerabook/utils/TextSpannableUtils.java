package bravevex.lonicerabook.utils;

import android.text.Spannable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * TextView的工具类
 */

public class TextSpannableUtils {

    /**
     * 设置TextView中的一段文字可点击
     *
     * @param sp            SpannableString
     * @param start         开始设置点击事件的位置
     * @param len           要被设置的字符串长度
     * @param clickableSpan 点击事件
     */
    public static void setClickable(Spannable sp, int start, int len, ClickableSpan clickableSpan) {
        sp.setSpan(clickableSpan, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 设置背景色
     *
     * @param sp    SpannableString
     * @param start 开始位置
     * @param len   要被设置的字符串长度
     * @param color 背景色
     */
    public static void setBackgroundColor(Spannable sp, int start, int len, int color) {
        BackgroundColorSpan span = new BackgroundColorSpan(color);
        sp.setSpan(span, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 设置字体颜色
     *
     * @param sp    SpannableString
     * @param start 开始位置
     * @param len   要被设置的字符串长度
     * @param color 字体颜色
     */
    public static void setTextColor(Spannable sp, int start, int len, int color) {
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        sp.setSpan(span, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 设置字体大小
     *
     * @param sp    SpannableString
     * @param start 开始位置
     * @param len   要被设置的字符串长度
     * @param size  px字体大小
     */
    public static void setTextSize(Spannable sp, int start, int len, int size) {
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(size);
        sp.setSpan(span, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 设置字体样式
     *
     * @param sp     SpannableString
     * @param start  开始位置
     * @param len    要被设置的字符串长度
     * @param fontId 字体样式
     */
    public static void setTextStyle(Spannable sp, int start, int len, int fontId) {
        StyleSpan span = new StyleSpan(fontId);
        sp.setSpan(span, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 给文字添加删除线
     */
    public static void setTextStrikethrough(Spannable sp, int start, int len) {
        StrikethroughSpan span = new StrikethroughSpan();
        sp.setSpan(span, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 给文字添加下划线
     */
    public static void setTextUnderLine(Spannable sp, int start, int len) {
        UnderlineSpan span = new UnderlineSpan();
        sp.setSpan(span, start, start + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
