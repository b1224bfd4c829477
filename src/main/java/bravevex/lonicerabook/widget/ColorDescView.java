/*
 * Draws a vertical legend in which each entry is a filled color box followed by an optional text
 * label, stacked top to bottom with a fixed gap between entries. Measuring and drawing use the
 * same per-entry height rule, so the size reported by onMeasure matches the bands laid out in
 * onDraw. One Paint is shared by text measuring, box filling and label drawing, so each step sets
 * the text size or color it needs before using it. Sizes, colors and gaps start at zero until
 * their setters are called, and only addColorDesc and removeAllColorDescs trigger a new layout and
 * redraw.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorDescView extends View {
    /**
     * Entries in drawing order; null until the first setColorDescs or addColorDesc call, so every
     * reader checks for null or empty first.
     */
    private List<ColorDesc> colorDescs;
    /**
     * Measuring and drawing steps overwrite this paint's text size, color and style, so no step
     * may rely on state left by another.
     */
    private Paint paint = new Paint();
    private int descColor;
    /**
     * Label text size in pixels, already converted from the unit passed to setDescSize.
     */
    private float descSize;
    /**
     * Horizontal space between a box's right edge and its label.
     */
    private int descGap;
    private int colorWidth;
    private int colorHeight;
    /**
     * Vertical space added once between each pair of neighbouring entries, never after the last.
     */
    private int colorDescGap;

    public ColorDescView(Context context) {
        this(context, null);
    }

    public ColorDescView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorDescView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
    }

    /**
     * Sums the padding, each entry's row height and one gap per pair of entries; with two rows of
     * 20 and 30, a gap of 5 and no padding the result is 20 + 30 + 1 * 5 = 55.
     */
    private int getDesiredHeight() {
        int h = getPaddingTop() + getPaddingBottom();

        if (colorDescs == null || colorDescs.isEmpty()) {
            return h;
        }

        for (int i = 0; i < colorDescs.size(); i++) {
            ColorDesc colorDesc = colorDescs.get(i);
            h += getColorDescHeight(colorDesc);
        }

        // size() - 1 cannot go below zero here because the empty case has already returned.
        h += (colorDescs.size() - 1) * colorDescGap;

        return h;
    }

    /**
     * Row height is the larger of the label's text-bounds height and colorHeight, and an empty or
     * null label counts as 0; a label 14 pixels tall with colorHeight 20 gives a 20-pixel row.
     */
    private int getColorDescHeight(ColorDesc colorDesc) {
        paint.setTextSize(descSize);

        Rect bounds = new Rect();

        int descHeight = 0;
        if (!TextUtils.isEmpty(colorDesc.desc)) {
            // getTextBounds measures the ink of these exact glyphs rather than the font's line
            // height, so labels with different characters can produce different row heights.
            paint.getTextBounds(colorDesc.desc, 0, colorDesc.desc.length(), bounds);
            descHeight = bounds.height();
        }

        int h = Math.max(descHeight, colorHeight);
        return h;
    }

    private int getDesiredWidth() {
        int w = getPaddingLeft() + getPaddingRight() + getMaxColorDescWidth();
        return w;
    }

    /**
     * Widest row as label width + descGap + colorWidth, maximised over all entries, or 0 with no
     * entries; labels 40 and 60 wide with descGap 4 and colorWidth 10 give max(54, 74) = 74.
     */
    private int getMaxColorDescWidth() {
        int w = 0;

        if (colorDescs == null || colorDescs.isEmpty()) {
            return w;
        }

        paint.setTextSize(descSize);

        Rect bounds = new Rect();

        int descWidth = 0;
        for (int i = 0; i < colorDescs.size(); i++) {
            ColorDesc colorDesc = colorDescs.get(i);

            if (!TextUtils.isEmpty(colorDesc.desc)) {
                paint.getTextBounds(colorDesc.desc, 0, colorDesc.desc.length(), bounds);
                descWidth = bounds.width();
            }

            w = Math.max(w, descWidth + descGap + colorWidth);
        }

        return w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize returns the spec size for EXACTLY, the smaller of desired and spec for
        // AT_MOST, and the desired size for UNSPECIFIED.
        int measuredWidth = resolveSize(getDesiredWidth(), widthMeasureSpec);
        int measuredHeight = resolveSize(getDesiredHeight(), heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Content area inside the padding; draw lays the rows out within it.
        Rect rect = new Rect(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        draw(canvas, rect);
    }

    private void draw(Canvas canvas, Rect rect) {
        if (colorDescs == null || colorDescs.isEmpty()) {
            return;
        }

        // Each entry gets a full-width band of its own row height, and startY then moves past it
        // plus colorDescGap; rows of 20 and 30 with a gap of 5 starting at 0 get bands 0–20 and
        // 25–55.
        int startY = rect.top;
        Rect colorDescRect = new Rect(rect);

        for (int i = 0; i < colorDescs.size(); i++) {
            ColorDesc colorDesc = colorDescs.get(i);
            int h = getColorDescHeight(colorDesc);
            colorDescRect.top = startY;
            colorDescRect.bottom = startY + h;
            startY = colorDescRect.bottom + colorDescGap;
            drawColorDesc(canvas, colorDescRect, colorDesc);
        }

    }

    /**
     * Places the box at the band's left edge and centres it vertically, with an odd leftover pixel
     * going below; a 25-tall band with colorHeight 20 gives sub 5, top 2, bottom 3, so the box
     * stays exactly 20 tall.
     */
    private void drawColorDesc(Canvas canvas, Rect rect, ColorDesc colorDesc) {
        Rect colorRect = new Rect(rect);
        colorRect.right = colorRect.left + colorWidth;

        // sub is never negative, because every row is at least colorHeight tall.
        int sub = rect.height() - colorHeight;
        int top;
        int bottom;
        if (sub % 2 == 0) {
            top = bottom = sub / 2;
        } else {
            top = sub / 2;
            bottom = sub / 2 + 1;
        }
        colorRect.top = rect.top + top;
        colorRect.bottom = rect.bottom - bottom;

        drawColor(canvas, colorRect, colorDesc.color);

        if (!TextUtils.isEmpty(colorDesc.desc)) {
            // The label spans from descGap past the box to the band's right edge and keeps the
            // full band height so it can be centred.
            Rect descRect = new Rect(rect);
            descRect.left = colorRect.right + descGap;
            drawDesc(canvas, descRect, colorDesc.desc);
        }
    }

    private void drawColor(Canvas canvas, Rect rect, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    private void drawDesc(Canvas canvas, Rect rect, String desc) {
        paint.setColor(descColor);
        paint.setTextSize(descSize);
        drawTextInVerticalMiddle(canvas, paint, desc, rect);
    }

    /**
     * Centres the font's line height (descent − ascent) instead of the glyph bounds. Because
     * ascent is negative, subtracting it moves the origin from the line top to the baseline: a
     * 30-tall rect with ascent −11 and descent 3 gives (30 − 14) / 2 + 11 = 19 below rect.top.
     * save and restore undo both translations.
     */
    private void drawTextInVerticalMiddle(Canvas canvas, Paint paint, String text, Rect rect) {
        float height = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        canvas.save();
        canvas.translate(rect.left, rect.top);
        canvas.translate(0, (rect.height() - height) / 2 - paint.getFontMetrics().ascent);
        canvas.drawText(text, 0, 0, paint);
        canvas.restore();
    }

    public void setDescColor(int descColor) {
        this.descColor = descColor;
    }

    /**
     * Treats size as scaled pixels.
     */
    public void setDescSize(float size) {
        setDescSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * Converts to pixels with the context's display metrics, or the system metrics when there is
     * no context; it neither remeasures nor redraws.
     */
    public void setDescSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        this.descSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    public void setDescGap(int descGap) {
        this.descGap = descGap;
    }

    public void setColorWidth(int colorWidth) {
        this.colorWidth = colorWidth;
    }

    public void setColorHeight(int colorHeight) {
        this.colorHeight = colorHeight;
    }

    public void setColorDescGap(int colorDescGap) {
        this.colorDescGap = colorDescGap;
    }

    /**
     * A null list is ignored. The first call copies the caller's list into a new list; later calls
     * copy into that list. This neither requests layout nor invalidates.
     */
    public void setColorDescs(List<ColorDesc> colorDescs) {
        if (colorDescs == null) {
            return;
        }

        if (this.colorDescs == null) {
            this.colorDescs = new ArrayList<ColorDesc>(colorDescs);
        } else {
            this.colorDescs.clear();
            this.colorDescs.addAll(colorDescs);
        }
    }

    public void addColorDesc(int color, String desc) {
        addColorDesc(new ColorDesc(color, desc));
    }

    /**
     * Null entries are ignored; the list is created on first use, and layout is requested because
     * the desired width and height change.
     */
    public void addColorDesc(ColorDesc colorDesc) {
        if (colorDesc == null) {
            return;
        }

        if (colorDescs == null) {
            colorDescs = new ArrayList<ColorDesc>();
        }

        colorDescs.add(colorDesc);
        requestLayout();
        invalidate();
    }

    /**
     * Clears the existing list in place and still requests layout and a redraw when no list exists
     * yet.
     */
    public void removeAllColorDescs() {
        if (colorDescs != null) {
            colorDescs.clear();
        }
        requestLayout();
        invalidate();
    }

    /**
     * Immutable pair of a color, applied with Paint.setColor, and an optional label; a null or
     * empty label draws the box only.
     */
    public static class ColorDesc {
        public final int color;
        public final String desc;

        public ColorDesc(int color, String desc) {
            this.color = color;
            this.desc = desc;
        }

    }

}
