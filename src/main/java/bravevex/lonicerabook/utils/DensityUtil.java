package bravevex.lonicerabook.utils;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels, rounded: 16dp is 48px at 3x density.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
