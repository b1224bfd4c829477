/*
 * Draws a horizontal dashed line across the padded width, centred vertically, with a stroke as
 * thick as the padded height. Dash length, gap and color default to 2dp, 1dp and a color resource,
 * set when the view is constructed; the setters change them without redrawing the view themselves.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.utils.DensityUtil;

public class DashLineView extends View {
    /**
     * Field initializers run after the super constructor, so getContext and getResources are
     * already usable here.
     */
    private int dashGap = DensityUtil.dip2px(getContext(), 1);
    private int dashWidth = DensityUtil.dip2px(getContext(), 2);
    private int dashColor = getResources().getColor(R.color.overview_dash_color);
    private Paint paint = new Paint();

    public DashLineView(Context context) {
        this(context, null);
    }

    public DashLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setColor(dashColor);
    }

    public void setDashGap(int dashGap) {
        this.dashGap = dashGap;
    }

    public void setDashWidth(int dashWidth) {
        this.dashWidth = dashWidth;
    }

    public void setDashColor(int dashColor) {
        this.dashColor = dashColor;
        paint.setColor(dashColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke as wide as the content height makes the line fill the padded area vertically.
        paint.setStrokeWidth(getHeight() - getPaddingTop() - getPaddingBottom());

        int startX = getPaddingLeft();
        int endX = getWidth() - getPaddingRight();
        int y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

        // Alternates between a dash and a gap, moving startX forward each time, and stops when the
        // next piece does not fully fit. With width 10, dash 2 and gap 1, dashes start at 0, 3 and
        // 6; at 9 a full dash no longer fits, but 9 < 10, so one more is drawn there and the loop
        // ends.
        boolean real = true;
        while (true) {
            if (real) { // 真实的
                if (startX + dashWidth <= endX) { // 可以整个容下
                    canvas.drawLine(startX, y, startX + dashWidth, y, paint);
                    startX += dashWidth;
                } else { // 容不下了
                    if (startX < endX) {
                        canvas.drawLine(startX, y, startX + dashWidth, y, paint);
                    }
                    break;
                }
                real = false;
            } else { // 空白的
                // A gap that does not fully fit ends the line with no further dash.
                if (startX + dashGap <= endX) { // 可以整个容下
                    startX += dashGap;
                } else {
                    break;
                }
                real = true;
            }
        }
    }
}
