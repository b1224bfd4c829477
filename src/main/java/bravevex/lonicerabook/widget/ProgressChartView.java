/*
 * Draws a horizontal progress bar inside the padding: a background strip barHeight tall, a
 * left-aligned fill covering actualProgress of the bar width, an optional vertical mark at
 * expectProgress, optional text over the bar, and optional text below it that follows the mark.
 * Everything is configured through setters, none of which requests a redraw or a new measure, so
 * callers trigger those themselves. onDraw renders each frame into a new bitmap through draw, and
 * all elements share one Paint whose color, size and typeface are overwritten before each use.
 * When firstDrawWithAniming is set, attaching to a window starts a BarAnimator that grows both
 * progress values from zero to their set values.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.FloatProperty;

/**
 * 进度条
 * 
 */
public class ProgressChartView extends View {
    /**
     * Fraction of the bar to fill, read by drawBar; it is not clamped, so a value above 1 paints
     * past the bar's right edge.
     */
    private float actualProgress = 0.0f;
    /**
     * Fraction of the bar width where the mark line and its comment sit.
     */
    private float expectProgress = 0.0f;
    private Rect bufferRect = new Rect();
    /**
     * Read only in onAttachedToWindow, so it must be set before the view is attached to have any
     * effect.
     */
    private boolean firstDrawWithAniming;
    /** bar properties */
    private int barHeight;
    private int barBackgroundColor;
    private int actualProgressColor;
    private boolean isDrawMarkLine;
    private int markLineColor;
    private int markLineWdith;
    /** mark line comment properties */
    private boolean isDrawMarkLineComment;
    private String markLineComment;
    private int markLineCommentColor;
    private float markLineCommentSize;
    private boolean markLineCommentFontBold;
    private int markLineCommentVerticalGap;
    private Typeface markLineCommentTypeface;
    /** progress comment properties */
    private boolean isDrawProgressComment;
    private String progressComment;
    private int progressCommentColor;
    private float progressCommentSize;
    private boolean progressCommentFontBold;
    private int progressCommentLeftPadding;
    private int progressCommentRightPadding;
    private int progressCommentTopPadding;
    private int progressCommentBottomPadding;
    private Typeface progressCommentTypeface;

    /**
     * One Paint shared by every draw step; each step sets only what it needs, so a property left
     * by an earlier step, such as the FILL style, carries into later ones. A Paint given through
     * setPaint does not get anti-aliasing turned on here.
     */
    private Paint paint = new Paint();

    public ProgressChartView(Context context) {
        this(context, null);
    }

    public ProgressChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint.setAntiAlias(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach while the flag stays true, and BarAnimator captures the progress
        // values set at this moment as its targets.
        if (firstDrawWithAniming) {
            animateSwipe();
        }
    }

    public void setMarkLineCommentTypeface(Typeface typeface) {
        this.markLineCommentTypeface = typeface;
    }

    public void setProgressCommentTypeface(Typeface typeface) {
        this.progressCommentTypeface = typeface;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setFirstDrawWithAniming(boolean firstDrawWithAniming) {
        this.firstDrawWithAniming = firstDrawWithAniming;
    }

    /**
     * @param f <b>deve</b> from 0 to 1
     */
    public void setActualProgress(float f) {
        this.actualProgress = f;
    }

    /**
     * @param f <b>deve</b> from 0 to 1
     */
    public void setExpectProgress(float f) {
        this.expectProgress = f;
    }

    public void setMarkLineComment(String comment) {
        this.markLineComment = comment;
    }

    public void setMarkLineCommentColor(int markLineCommentColor) {
        this.markLineCommentColor = markLineCommentColor;
    }

    /**
     * 默认单位为TypedValue.COMPLEX_UNIT_SP
     */
    public void setMarkLineCommentSize(float markLineCommentSize) {
        setMarkLineCommentSize(TypedValue.COMPLEX_UNIT_SP, markLineCommentSize);
    }

    public void setMarkLineCommentSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        // Converts the size to pixels with the display metrics; for example 12 in COMPLEX_UNIT_SP
        // with a scaled density of 2.0 gives 24 px. Without a context the system resources'
        // metrics are used.
        markLineCommentSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    public void setActualProgressColor(int actualProgressColor) {
        this.actualProgressColor = actualProgressColor;
    }

    public void setBarBackgroundColor(int barBackgroundColor) {
        this.barBackgroundColor = barBackgroundColor;
    }

    public void setExpectProgressLineColor(int expectProgressLineColor) {
        this.markLineColor = expectProgressLineColor;
    }

    public void setExpectProgressLineWdith(int expectProgressLineWdith) {
        this.markLineWdith = expectProgressLineWdith;
    }

    public void setDrawMarkLineComment(boolean isDrawMarkLineComment) {
        this.isDrawMarkLineComment = isDrawMarkLineComment;
    }

    public void setBarHeight(int barHeight) {
        this.barHeight = barHeight;
    }

    public void setDrawMarkLine(boolean isDrawMarkLine) {
        this.isDrawMarkLine = isDrawMarkLine;
    }

    public void setMarkLineColor(int markLineColor) {
        this.markLineColor = markLineColor;
    }

    public void setMarkLineWdith(int markLineWdith) {
        this.markLineWdith = markLineWdith;
    }

    public void setMarkLineCommentFontBold(boolean markLineCommentFontBold) {
        this.markLineCommentFontBold = markLineCommentFontBold;
    }

    public void setProgressCommentFontBold(boolean progressCommentFontBold) {
        this.progressCommentFontBold = progressCommentFontBold;
    }

    public void setDrawProgressComment(boolean isDrawProgressComment) {
        this.isDrawProgressComment = isDrawProgressComment;
    }

    public void setProgressComment(String progressComment) {
        this.progressComment = progressComment;
    }

    public void setProgressCommentColor(int progressCommentColor) {
        this.progressCommentColor = progressCommentColor;
    }

    /**
     * 默认单位为TypedValue.COMPLEX_UNIT_SP
     */
    public void setProgressCommentSize(float progressCommentSize) {
        setProgressCommentSize(TypedValue.COMPLEX_UNIT_SP, progressCommentSize);
    }

    public void setProgressCommentSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        if (c == null) {
            r = Resources.getSystem();
        } else {
            r = c.getResources();
        }

        progressCommentSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    public void setProgressCommentLeftPadding(int progressCommentLeftPadding) {
        this.progressCommentLeftPadding = progressCommentLeftPadding;
    }

    public void setProgressCommentRightPadding(int progressCommentRightPadding) {
        this.progressCommentRightPadding = progressCommentRightPadding;
    }

    public void setProgressCommentTopPadding(int progressCommentTopPadding) {
        this.progressCommentTopPadding = progressCommentTopPadding;
    }

    public void setProgressCommentBottomPadding(int progressCommentBottomPadding) {
        this.progressCommentBottomPadding = progressCommentBottomPadding;
    }

    private int getDesiredHeight() {
        // Needed height is the vertical padding plus the bar, plus the gap and the comment's
        // text-bound height when the mark line comment will be drawn; the progress comment sits
        // over the bar, so it adds nothing.
        int h = getPaddingTop() + getPaddingBottom() + barHeight;
        if (isDrawMarkLineComment && !TextUtils.isEmpty(markLineComment)) {
            h += markLineCommentVerticalGap;
            {
                // This temporary paint has only the text size set, so the typeface and fake bold
                // used in drawMarkLineComment play no part in this height.
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setTextSize(markLineCommentSize);
                p.getTextBounds(markLineComment, 0, markLineComment.length(), bufferRect);
                h += bufferRect.height();
            }
        }
        return h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width has no content-based size: resolveSize(0, ...) takes the spec size only under
        // EXACTLY and gives 0 for wrap_content or an unspecified spec, in which case onDraw draws
        // nothing.
        int measuredWidth = resolveSize(0, widthMeasureSpec);
        int measuredHeight = resolveSize(getDesiredHeight(), heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void animateSwipe() {
        new BarAnimator().animateSwipe();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Bitmap.createBitmap throws for a zero width or height, so drawing stops here.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        // Each frame is rendered off-screen into a new ARGB_4444 bitmap, copied onto the real
        // canvas and recycled right after, so no bitmap is kept between frames.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas bitmapCanvas = new Canvas(bitmap);
        drawBitmap(bitmapCanvas);

        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
    }

    private void drawBitmap(Canvas canvas) {
        draw(canvas, new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight()
                - getPaddingBottom()));
    }

    private void draw(Canvas canvas, Rect rect) {
        // Bar band at the top of the content, barHeight tall and full content width; bar, mark
        // line and progress comment all use it, drawn in that order so later ones paint over
        // earlier ones.
        Rect progressRect = new Rect(rect.left, rect.top, rect.right, rect.top + barHeight);
        if (barHeight > 0) {
            drawBar(canvas, progressRect);
        }

        if (isDrawMarkLine && markLineWdith > 0) {
            drawMarkLine(canvas, progressRect);
        }

        if (isDrawProgressComment && !TextUtils.isEmpty(progressComment)) {
            drawProgressComment(canvas, progressRect);
        }

        // The lower comment area starts the gap below the bar and runs to the content bottom; its
        // left and right match the bar, so expectProgress maps to the same x as the mark line.
        Rect markLineCommentRect = new Rect(rect.left, rect.top + barHeight + markLineCommentVerticalGap, rect.right,
                rect.bottom);
        if (isDrawMarkLineComment && !TextUtils.isEmpty(markLineComment)) {
            drawMarkLineComment(canvas, markLineCommentRect);
        }
    }

    private void drawBar(Canvas canvas, Rect rect) {
        // background
        paint.setColor(barBackgroundColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);

        // actualfill
        paint.setColor(actualProgressColor);
        // The fill's right edge is truncated to a whole pixel: a 200 px bar at 0.35 ends at left +
        // 70.
        Rect actualRect = new Rect(rect.left, rect.top, (int) (rect.left + rect.width() * actualProgress), rect.bottom);
        canvas.drawRect(actualRect, paint);
    }

    private void drawMarkLine(Canvas canvas, Rect rect) {
        // The mark is centered on this x when it fits, otherwise pushed inside the bar; with a bar
        // from 0 to 200, expectProgress 0.99 and width 6, x is 198 and 198 + 3 reaches the right
        // edge, so the mark covers 194 to 200.
        int markLineX = (int) (rect.left + rect.width() * expectProgress);
        paint.setColor(markLineColor);

        int left;
        int right;
        if (markLineX - markLineWdith / 2 <= rect.left) {
            left = rect.left;
            right = left + markLineWdith;
        } else if (markLineWdith / 2 + markLineX >= rect.right) {
            left = rect.right - markLineWdith;
            right = rect.right;
        } else {
            left = markLineX - markLineWdith / 2;
            right = markLineX + markLineWdith / 2;
        }

        Rect r = new Rect(left, rect.top, right, rect.bottom);
        canvas.drawRect(r, paint);
    }

    private void drawProgressComment(Canvas canvas, Rect rect) {
        paint.setColor(progressCommentColor);
        paint.setTextSize(progressCommentSize);
        paint.setFakeBoldText(progressCommentFontBold);
        paint.setTypeface(progressCommentTypeface);
        // Text box is the bar band shrunk by the four progress comment paddings; the text starts
        // at its left edge, is centered only vertically, and is not cut off when wider than the
        // box.
        Rect progressCommentRect = new Rect(rect.left + progressCommentLeftPadding, rect.top + progressCommentTopPadding,
                rect.right - progressCommentRightPadding, rect.bottom - progressCommentBottomPadding);
        drawTextInVerticalMiddle(canvas, paint, progressComment, progressCommentRect);
    }

    private void drawMarkLineComment(Canvas canvas, Rect rect) {
        int markLineX = (int) (rect.left + rect.width() * expectProgress);
        int left;
        int right;

        paint.setColor(markLineCommentColor);
        paint.setTextSize(markLineCommentSize);
        paint.setFakeBoldText(markLineCommentFontBold);
        paint.setTypeface(markLineCommentTypeface);
        // Horizontal text scale is reset to 1 before measuring so the bounds match the drawn text.
        paint.setTextScaleX(1);
        Rect bounds = new Rect();
        paint.getTextBounds(markLineComment, 0, markLineComment.length(), bounds);

        // A text-wide box is centered on the mark but slid to stay inside the area; from 0 to 200
        // with the mark at 195 and text 40 wide, only 5 px remain on the right, fewer than 20, so
        // the box spans 160 to 200. The right-edge test runs first, so text wider than the area
        // aligns right.
        if (rect.right - markLineX < bounds.width() / 2) {
            left = rect.right - bounds.width();
            right = rect.right;
        } else if (markLineX - rect.left < bounds.width() / 2) {
            left = rect.left;
            right = rect.left + bounds.width();
        } else {
            left = markLineX - bounds.width() / 2;
            right = markLineX + bounds.width() / 2;
        }

        Rect r = new Rect(left, rect.top, right, rect.bottom);
        drawTextInMiddle(canvas, paint, markLineComment, r);
    }

    /**
     * Runs one grow-in animation: both progress values are captured when this object is created,
     * scaled from 0 up to them, and put back when the animation ends or is cancelled.
     */
    private class BarAnimator implements Animator.AnimatorListener {
        private ObjectAnimator animator;
        /**
         * Field initializers run at new BarAnimator(), so these hold the values set before
         * animateSwipe was called.
         */
        private float oldActualProgress = actualProgress;
        private float oldExpectProgress = expectProgress;

        public void animateSwipe() {
            float[] values = new float[] { 0, 1 };
            animator = ObjectAnimator.ofFloat(this, new FloatProperty<BarAnimator>("delta") {

                @Override
                public Float get(BarAnimator object) {
                    return null;
                }

                @Override
                public void setValue(BarAnimator object, float value) {
                    // Each frame sets both values to their captured targets times the interpolated
                    // fraction and redraws; with the default AccelerateInterpolator, halfway
                    // through the time the fraction is 0.25, so a target of 0.8 shows 0.2.
                    actualProgress = oldActualProgress * value;
                    expectProgress = oldExpectProgress * value;
                    invalidate();
                }
            }, values);

            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(1000);
            animator.addListener(this);
            animator.start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Restores the captured values so an interrupted animation does not leave the fields
            // partly scaled.
            actualProgress = oldActualProgress;
            expectProgress = oldExpectProgress;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            actualProgress = oldActualProgress;
            expectProgress = oldExpectProgress;

            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

    }

    private void drawTextInMiddle(Canvas canvas, Paint paint, String text, Rect r) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Ascent is negative, so this is the full line height from ascent to descent.
        float textHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        // Translations are undone by restore so they do not shift later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(r.left, r.top);
        // Moves the origin to the baseline of centered text: horizontally by half the spare width
        // minus bounds.left, vertically so the line height is centered; in a 40 px tall box with
        // ascent -20 and descent 5 the line is 25 px, so the baseline lands at 7.5 + 20 = 27.5.
        canvas.translate((r.width() - bounds.width()) / 2 - bounds.left, (r.height() - textHeight) / 2
                - paint.getFontMetrics().ascent);
        canvas.drawText(text, 0, 0, paint);
        canvas.restore();
    }

    private void drawTextInVerticalMiddle(Canvas canvas, Paint paint, String text, Rect r) {
        float textHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
        canvas.save();
        canvas.translate(r.left, r.top);
        // Same vertical centering as drawTextInMiddle, but x stays at the box's left edge.
        canvas.translate(0, (r.height() - textHeight) / 2 - paint.getFontMetrics().ascent);
        canvas.drawText(text, 0, 0, paint);
        canvas.restore();
    }
}
