/*
 * Base for clickable spans whose text is drawn underlined; because super is not called, the link
 * colour is never applied.
 */
package bravevex.lonicerabook.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 点击后可以创建一个没有前景色的clickspan
 */
public abstract class NoColorClickSpan extends ClickableSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
    }
}
