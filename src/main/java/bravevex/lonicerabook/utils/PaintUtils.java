/*
 * Measures the advance width, in pixels, of a string drawn with a given Paint.
 */
package bravevex.lonicerabook.utils;

import android.graphics.Paint;

public class PaintUtils {

    public static float getWidth(Paint paint, String text) {
        return paint.measureText(text);
    }
}
