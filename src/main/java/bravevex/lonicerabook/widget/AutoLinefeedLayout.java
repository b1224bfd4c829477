/*
 * Arranges its children in rows through one walk, place, which onMeasure runs to count the height
 * and onLayout runs again to position each child. A child moves to a new row when it would pass
 * the padded width. The same gap separates items within a row and rows from each other.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import bravevex.lonicerabook.utils.DensityUtil;

/**
 * Lays its children out left to right and starts a new line where the next one does not fit.
 */
public class AutoLinefeedLayout extends ViewGroup {
    /**
     * Space between items in a row and between rows: 6 dp converted to pixels.
     */
    private final int gap;

    public AutoLinefeedLayout(Context context) {
        this(context, null);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = DensityUtil.dip2px(context, 6);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Each child may be as wide as the full spec width, padding included, so a child can be
        // wider than the padded row.
        measureChildren(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST), heightMeasureSpec);
        int height = place(maxWidth, false);
        setMeasuredDimension(resolveSize(MeasureSpec.getSize(widthMeasureSpec), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        place(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Walks the children line by line, laying them out if asked; returns the height used.
     */
    private int place(int maxWidth, boolean layout) {
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // The x > 0 test puts an over-wide child alone on a new row instead of wrapping
            // endlessly. With a padded width of 300 px, a gap of 18 and children 100 wide, x runs
            // 0, 118, 236, and the third child wraps because 236 + 100 = 336 > 300.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += lineHeight + gap;
                lineHeight = 0;
            }
            if (layout) {
                child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            }
            x += w + gap;
            lineHeight = Math.max(lineHeight, h);
        }
        // No gap follows the last row; with no visible children the height is 0.
        return y + lineHeight;
    }
}
