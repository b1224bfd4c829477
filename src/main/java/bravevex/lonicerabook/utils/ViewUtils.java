/*
 * Two View helpers: one measures a view without size limits, the other fills an EditText and
 * places the cursor at the end of the text.
 */
package bravevex.lonicerabook.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * view的工具类
 */
public class ViewUtils {
    /**
     * 测量一个view的宽和高
     */
    public static void measureView(View v) {
        // A zero-size UNSPECIFIED spec lets the view measure itself at its preferred size in both
        // directions.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
    }

    /**
     * 设置EditText的内容，并且光标停在文字尾部
     */
    public static void safeSetEditText(EditText editText, String text) {
        editText.setText(text);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Any exception from setSelection is swallowed, so the text stays set even if placing the
        // cursor fails.
        try {
            editText.setSelection(text.length());
        } catch (Exception e) {
        }
    }


}
