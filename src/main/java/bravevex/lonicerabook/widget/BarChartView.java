/*
 * Draws a bar chart of a BarSet into an offscreen bitmap on every frame. layoutY picks a rounded
 * value step and the pixel row of zero, and layoutX splits the width into bars and gaps. drawY
 * then paints horizontal grid lines with value labels, and drawX paints the bars right to left
 * with their labels. The bar pixel edges recorded while drawing are read by xToIndex and by the
 * selection listener when a tap lands on the chart. manualYValue widens the value range and can be
 * animated toward a target, with a redraw on each step.
 */
package bravevex.lonicerabook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.FloatProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图
 *
 */
public class BarChartView extends View implements Animator.AnimatorListener {

    /**
     * Y值描述器
     *
     */
    public static interface ValueDescriptor {

        /**
         * Turns a y value into label text. The values are grid line values in drawY and bar values
         * in getXLabelMaxHeight, where the text is only measured.
         */
        String describe(double value);

    }

    /**
     * Bar
     *
     */
    public static class Bar {

        /**
         * 标签
         */
        public String label;

        /**
         * y值
         */
        public double yValue;

        /**
         * 颜色
         */
        public int color;

        /**
         * 选中状态的颜色
         */
        public int selectColor = -1;

        /**
         * 该Bar的起始X坐标
         */
        private int startX;

        /**
         * 该Bar的结束X坐标
         */
        private int endX;

        /**
         * Bar是否被选中状态
         */
        public boolean selectd;

        /**
         * 额外的数据
         */
        public Object data;

        /**
         * Leaves selectColor at its default and the bar unselected. selectColor is used only while
         * the view is in selection mode and this bar's selectd flag is set.
         */
        public Bar(String label, double value, int color) {
            super();
            this.label = label;
            this.yValue = value;
            this.color = color;
        }

        public Bar(String label, double value, int color, int selectColor) {
            super();
            this.label = label;
            this.yValue = value;
            this.color = color;
            this.selectColor = selectColor;
        }

        public Bar(String label, double value, int color, int selectColor, boolean selectd) {
            super();
            this.label = label;
            this.yValue = value;
            this.color = color;
            this.selectColor = selectColor;
            this.selectd = selectd;
        }

        public Bar(String label, double value, int color, int selectColor, boolean selectd, Object data) {
            super();
            this.label = label;
            this.yValue = value;
            this.color = color;
            this.selectColor = selectColor;
            this.selectd = selectd;
            this.data = data;
        }

        public Bar(String label, double value, int color, int selectColor, Object data) {
            super();
            this.label = label;
            this.yValue = value;
            this.color = color;
            this.selectColor = selectColor;
            this.data = data;
        }
    }

    /**
     * BarSet
     *
     */
    public static class BarSet {

        /**
         * Holds bars in left-to-right order. drawX walks the list from the last index, so the last
         * bar sits at the right edge.
         */
        private List<Bar> bars = new ArrayList<Bar>();

        /**
         * Null bars are dropped here and in the other add methods, so size() counts only real
         * bars.
         */
        public void add(Bar bar) {
            if (bar != null)
                bars.add(bar);
        }

        public void add(int location, Bar bar) {
            if (bar != null)
                bars.add(location, bar);
        }

        public void addFirst(Bar bar) {
            if (bar != null)
                bars.add(0, bar);
        }

        public void remove(Bar bar) {
            bars.remove(bar);
        }

        public void remove(int location) {
            bars.remove(location);
        }

        public void clear() {
            bars.clear();
        }

        public Bar get(int location) {
            return bars.get(location);
        }

        public boolean isEmpty() {
            return bars.isEmpty();
        }

        public int size() {
            return bars.size();
        }

        /**
         * Starts from 0, so the result is never negative and an empty set gives 0. Because of
         * this, the top of the scale in layoutY never drops below zero.
         */
        public double getBarMaxYValue() {
            double maxValue = 0;
            for (int i = 0; i < bars.size(); i++) {
                Bar barModel = bars.get(i);
                maxValue = Math.max(maxValue, barModel.yValue);
            }
            return maxValue;
        }

        /**
         * Starts from 0, so the result is never positive. An all-positive set gives 0, and the
         * scale then starts at zero.
         */
        public double getBarMinYValue() {
            double minValue = 0;
            for (int i = 0; i < bars.size(); i++) {
                Bar barModel = bars.get(i);
                minValue = Math.min(minValue, barModel.yValue);
            }
            return minValue;
        }
    }

    /**
     * Bar选定事件监听器
     *
     */
    public interface OnBarSelectedListener {

        /**
         * posX is the horizontal centre of the bar in view pixels, taken from the edges drawX
         * recorded on its last pass.
         */
        void onBarSelected(Bar bar, int posX);

    }

    private Paint paint;

    private float labelFontSize;

    private ValueDescriptor yValueDescriptor;

    private boolean showXAxis = true;

    private boolean showYLines = true;

    private int yLineColor;

    private int yLineThickness;

    private int axisColor;

    private int minBarWidth = 18;

    private int minBarGap = 0;

    private BarSet barSet;

    /**
     * Turns on selection mode: taps pick a bar, and a bar flagged selectd is painted in its
     * selectColor.
     */
    private boolean barSelected;

    private int labelFontColor;

    private int barPaddingLeft;

    private int barPaddingRight;

    private int xLabelPosGap;

    private int xLabelNegGap;

    /**
     * Recomputed by layoutX on each draw. xToIndex reads the same value, so it always reflects the
     * last layout.
     */
    private int barWidth;

    private int barGap;

    private int yLineCount = 8;

    /**
     * Pixel distance between adjacent grid lines, which is the height of one yUnitValue.
     */
    private float yLineInterval;

    /**
     * Value step between grid lines, chosen by layoutY as 1, 2, 4, 5 or 8 times a power of ten.
     */
    private long yUnitValue;

    /**
     * Top and bottom of the scale, both whole multiples of yUnitValue. minYValue is 0 unless some
     * value is negative.
     */
    private long maxYValue;

    private long minYValue;

    /**
     * Pixel row of value 0. Bars grow up or down from this row.
     */
    private float yZero;

    private Rect labelRect = new Rect();

    /**
     * Touch-down position, used to decide whether the finger moved past touchSlop before lifting.
     */
    private float startX;

    private float startY;

    private boolean isOnClick = true;

    /**
     * Movement in pixels beyond which a gesture stops counting as a tap.
     */
    private int touchSlop;

    private OnBarSelectedListener onBarSelectedListener;

    /**
     * Bar last reported to the listener. drawX reports a selectd bar by itself only while this is
     * still null.
     */
    private Bar selectedBar;

    /**
     * Extra value that layoutY folds into the top of the scale, so the chart can make room for a
     * value no bar has. animateSwipe moves it gradually.
     */
    private double manualYValue;

    private ObjectAnimator animator;

    /**
     * Stops animateManualYValue from starting a second animation while one is still running.
     */
    private boolean isManualAniming = false;

    private ManualAnimateListener manualAnimateListener;

    public interface ManualAnimateListener {
        void onAnimationEnd();
    }

    public BarChartView(Context context) {
        this(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    public boolean isBarSelected() {
        return barSelected;
    }

    public void setBarSelected(boolean barSelected) {
        this.barSelected = barSelected;
    }

    /**
     * Ignored while an earlier request is still animating. The listener is called from
     * onAnimationEnd and not on cancel.
     */
    public void animateManualYValue(double manualYValue, ManualAnimateListener listener) {
        if (!isManualAniming) {
            isManualAniming = true;
            this.manualAnimateListener = listener;
            animateSwipe(manualYValue);
        }
    }

    /**
     * Animates from the current manualYValue to the target over 500 ms. Each frame writes the
     * field and invalidates the view, so layoutY rescales the chart on every step.
     */
    public void animateSwipe(double manualY) {
        float[] values = new float[]{(float) this.manualYValue, (float) manualY};

        animator = ObjectAnimator.ofFloat(this, new FloatProperty<BarChartView>("delta") {
            @Override
            public Float get(BarChartView object) {
                return null;
            }

            @Override
            public void setValue(BarChartView object, float value) {
                BarChartView.this.manualYValue = (double) value;
                BarChartView.this.invalidate();
            }
        }, values);
        animator.setDuration(500);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addListener(this);
        animator.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Only clears the busy flag; the ManualAnimateListener is not called here.
        isManualAniming = false;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Clears the busy flag so animateManualYValue accepts a new target, then notifies the
        // listener that was passed with the finished request.
        isManualAniming = false;
        if (manualAnimateListener != null)
            manualAnimateListener.onAnimationEnd();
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

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // Renders the whole chart into a fresh bitmap the size of the view on each frame. The
        // bitmap is then copied to the screen canvas and freed at once.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
        Canvas pointCanvas = new Canvas(bitmap);
        drawBitmap(pointCanvas);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
    }

    private void drawBitmap(Canvas canvas) {
        // With no bars nothing is laid out or drawn, so yValueDescriptor is not called until bars
        // exist.
        if (barSet == null || barSet.isEmpty())
            return;

        // The order matters: drawY needs the scale from layoutY, and drawX needs both yZero and
        // the bar width and gap from layoutX.
        layoutY();
        layoutX();
        drawY(canvas);
        drawX(canvas);
    }

    private void drawX(Canvas canvas) {
        // Bars are placed from the right edge inward, and start marks the left limit for placing
        // them.
        int start = getPaddingLeft() + barPaddingLeft;
        int end = getWidth() - getPaddingRight() - barPaddingRight;
        paint.setTextSize(labelFontSize);
        paint.setStyle(Paint.Style.FILL);
        // Height of the tallest label text, used as the baseline offset for labels below the zero
        // line.
        int labelHeight = getXLabelMaxHeight();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        for (int i = barSet.size() - 1; i >= 0; i--) {
            Bar bar = barSet.get(i);
            double r = valueToY(bar.yValue);
            // The pixel edges recorded here are read later by xToIndex and by both selection
            // callbacks.
            bar.startX = end - barWidth;
            bar.endX = end;
            if (bar.selectd && isBarSelected()) {
                paint.setColor(bar.selectColor);
                // Only the first selectd bar found while selectedBar is unset gets reported, so
                // later redraws do not repeat the callback.
                if (selectedBar == null) {
                    selectedBar = bar;
                    if (onBarSelectedListener != null)
                        onBarSelectedListener.onBarSelected(selectedBar, (bar.startX + bar.endX) / 2);
                }
            } else {
                paint.setColor(bar.color);
            }
            // Spans from the zero row to the value's row, so positive values rise above yZero and
            // negative ones hang below it.
            canvas.drawRect(end - barWidth, yZero, end, (float) r, paint);

            // A bar without a label still takes its slot, so the spacing stays even.
            if (TextUtils.isEmpty(bar.label)) {
                end = end - barWidth - barGap;
                continue;
            }
            paint.setColor(labelFontColor);
            // Centres the label over the bar plus half a gap on each side, and subtracting
            // labelRect.left offsets the text's side bearing. Example: a 30 px bar with 20 px gaps
            // and its right edge at 500 gives a slot from 460 to 510. A label 20 px wide with left
            // 1 gets dx = 14 and is centred at 485, the bar's middle.
            int rightX = end + barGap / 2;
            int leftX = end - barWidth - barGap / 2;
            paint.getTextBounds(bar.label, 0, bar.label.length(), labelRect);
            int dx = (rightX - leftX - labelRect.width()) / 2 - labelRect.left;
            canvas.save();
            canvas.translate(leftX + dx, 0);
            // Labels of positive bars go just below the zero line, and labels of negative bars go
            // just above it, lifted by the font descent.
            if (bar.yValue >= 0)
                canvas.drawText(bar.label, 0, yZero + labelHeight + xLabelPosGap, paint);
            else
                canvas.drawText(bar.label, 0, yZero - fontMetrics.descent - xLabelNegGap, paint);
            canvas.restore();
            // Stops once the next bar's right edge would lie at or left of start.
            if (end - barWidth - barGap <= start)
                break;

            end = end - barWidth - barGap;
        }
    }

    /**
     * Grid lines span the full content width, including the bar paddings, and value labels start
     * at the left padding.
     */
    private void drawY(Canvas canvas) {
        int start = getPaddingLeft();
        int end = getWidth() - getPaddingRight();
        paint.setTextSize(labelFontSize);
        paint.setStyle(Paint.Style.FILL);
        // Walks the scale from minYValue to maxYValue one step at a time; a scale of 0 to 280 in
        // steps of 40 gives 8 lines. Both ends are multiples of the step, so one pass lands
        // exactly on 0.
        for (long i = minYValue; i <= maxYValue; i += yUnitValue) {
            int y = (int) valueToY(i);
            if (i == 0) {
                // The zero line is drawn as the axis in axisColor. Any line that falls on pixel
                // row 0 is skipped.
                if (showXAxis && y != 0) {
                    paint.setStrokeWidth(yLineThickness);
                    paint.setColor(axisColor);
                    canvas.drawLine(start, y, end, y, paint);
                }
            } else {
                if (showYLines && y != 0) {
                    paint.setStrokeWidth(yLineThickness);
                    paint.setColor(yLineColor);
                    canvas.drawLine(start, y, end, y, paint);
                }
            }

            // Requires yValueDescriptor to be set.
            String desc = yValueDescriptor.describe(i);
            paint.setColor(labelFontColor);
            paint.setStrokeWidth(0);
            paint.getTextBounds(desc, 0, desc.length(), labelRect);
            // The label's bottom sits 4 px above the line's upper edge. dy reduces to
            // -labelRect.top, which moves the baseline so the top of the text meets top.
            int bottom = y - yLineThickness / 2 - 4;
            int top = bottom - labelRect.height();
            int dy = (bottom - top - labelRect.height()) / 2 - labelRect.top;
            canvas.save();
            canvas.translate(0, top + dy);
            canvas.drawText(desc, start, 0, paint);
            canvas.restore();
        }
    }

    public void setXLabelNegGap(int xLabelNegGap) {
        this.xLabelNegGap = xLabelNegGap;
    }

    public void setXLabelPosGap(int xLabelPosGap) {
        this.xLabelPosGap = xLabelPosGap;
    }

    public void setShowXAxis(boolean showXAxis) {
        this.showXAxis = showXAxis;
    }

    public void setShowYLines(boolean show) {
        this.showYLines = show;
    }

    public void setAxisColor(int axisColor) {
        this.axisColor = axisColor;
    }

    public void setYLineThickness(int yLineThickness) {
        this.yLineThickness = yLineThickness;
    }

    public void setYLineColor(int yLineColor) {
        this.yLineColor = yLineColor;
    }

    public void setBarPaddingRight(int barPaddingRight) {
        this.barPaddingRight = barPaddingRight;
    }

    public void setMinBarWidth(int minBarWidth) {
        this.minBarWidth = minBarWidth;
    }

    public void setMinBarGap(int minBarGap) {
        this.minBarGap = minBarGap;
    }

    public void setYLineCount(int yLineCount) {
        this.yLineCount = yLineCount;
    }

    /**
     * Takes the size in sp, so it follows the display density and the font scale.
     */
    public void setLabelFontSize(float size) {
        setLabelFontSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public long getYUnitValue() {
        return yUnitValue;
    }

    public float getYLineInterval() {
        return yLineInterval;
    }

    /**
     * Stores the size already converted to pixels. It uses the system display metrics when there
     * is no context.
     */
    public void setLabelFontSize(int unit, float size) {
        Context c = getContext();
        Resources r;
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();
        labelFontSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    public void setLabelFontColor(int markFontColor) {
        this.labelFontColor = markFontColor;
    }

    public void setBarPaddingLeft(int barPaddingLeft) {
        this.barPaddingLeft = barPaddingLeft;
    }

    /**
     * Measures both the bar labels and each bar's value as formatted by yValueDescriptor, and
     * returns 0 when there are no bars. It also leaves the paint set to labelFontSize.
     */
    private int getXLabelMaxHeight() {
        int height = 0;
        if (barSet != null && !barSet.isEmpty()) {
            for (int i = 0; i < barSet.size(); i++) {
                height = Math.max(getTextHeight(barSet.get(i).label, labelFontSize, paint), height);
                height = Math.max(getTextHeight(yValueDescriptor.describe(barSet.get(i).yValue), labelFontSize, paint),
                        height);
            }
        }
        return height;
    }

    /**
     * Empty or null text counts as height 0.
     */
    private int getTextHeight(String str, float textSize, Paint paint) {
        paint.setTextSize(textSize);
        Rect rect = new Rect();
        int h = 0;
        if (!TextUtils.isEmpty(str)) {
            paint.getTextBounds(str, 0, str.length(), rect);
            h = rect.height();
        }
        return h;
    }

    /**
     * The desired width fits every bar at minBarWidth, with minBarGap between neighbours. For
     * example, 10 bars of 18 px with no gap need 180 px plus the paddings.
     */
    private int getDesiredWidth() {
        int desiredWidth = getPaddingLeft() + getPaddingRight();
        desiredWidth += barPaddingRight + barPaddingLeft;
        if (barSet != null && !barSet.isEmpty()) {
            desiredWidth += barSet.size() * (minBarWidth + minBarGap) - minBarGap;
        }
        return desiredWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height has no preferred size, so it comes only from an exact measure spec and is 0
        // otherwise.
        int width = resolveSize(getDesiredWidth(), widthMeasureSpec);
        int height = resolveSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private void layoutX() {
        if (barSet == null || barSet.isEmpty())
            return;

        // 1. 计算实际barWidth和barGap
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight() - barPaddingLeft
                - barPaddingRight;
        // Each bar takes 3 units and each of the n - 1 gaps takes 2, so there are 5n - 2 units.
        // For 10 bars in 480 px that is 48 units of 10 px, giving 30 px bars and 20 px gaps.
        int unitCount = barSet.size() * 5 - 2;
        float availableUnitWidth = (float) availableWidth / unitCount;
        // When bars are crowded the minimums win, and the bars then need more than the available
        // width.
        barWidth = (int) Math.max(availableUnitWidth * 3, minBarWidth);
        barGap = (int) Math.max(availableUnitWidth * 2, minBarGap);
    }

    private void layoutY() {
        // When this returns early, the previous scale stays in place. A yLineCount of zero or less
        // would otherwise break the step computation.
        if (barSet == null || barSet.isEmpty() || yLineCount <= 0)
            return;

        // 1.计算最大最小Y值
        double maxY = Math.max(barSet.getBarMaxYValue(), manualYValue);
        double minY = Math.min(barSet.getBarMinYValue(), 0);

        // 在获取到的最大最小值上增加10%
        maxY = 1.1 * maxY;
        minY = 1.1 * minY;
        double deltaY = maxY - minY; // 最大值的绝对差
        double y = deltaY / yLineCount; // 每条Y线间隔对应的值
        // Example: bars up to 230 with 8 lines give a maxY of 253 and a raw step of 31.6. That
        // becomes 3.16 with p = 1, rounds up to 4 and is restored to a step of 40.
        int p = 0;
        // 将y统一为个位数
        while (y > 10) {
            y /= 10;
            p++;
        }
        // 对于个位数的y的处理
        if (y < 1) {
            // A step below 1 becomes 1, so yUnitValue is never 0, even when every value is 0.
            y = 1;
        } else if (y < 2) {
            y = 2;
        } else if (y < 4) {
            y = 4;
        } else if (y < 5) {
            y = 5;
        } else if (y < 8) {
            y = 8;
        } else {
            y = 10;
        }
        // 还原本来的位数
        for (int i = 0; i < p; i++) {
            y *= 10;
        }

        yUnitValue = (long) y;

        // 2.处理最大最小Y值，换算为y整数倍数
        maxYValue = (long) (maxY / yUnitValue + 1) * yUnitValue;
        if (minY >= 0) {
            minYValue = 0;
        } else
            minYValue = (long) (minY / yUnitValue - 1) * yUnitValue;

        // 3.计算Y轴的实际坐标
        int h = getHeight();
        // Without a size, only the value scale is updated, and yLineInterval and yZero keep their
        // previous values.
        if (h <= 0)
            return;

        // 3.1 y轴label数量
        int labelCount = (int) ((maxYValue - minYValue) / yUnitValue) + 1;
        // 3.2 y轴可用高度
        int heightCount = h - getPaddingTop() - getPaddingBottom();
        int maxValueLabelHeight = getTextHeight(yValueDescriptor.describe(maxYValue), labelFontSize, paint);
        heightCount -= maxValueLabelHeight + 4; // 扣除最大值label的高度
        if (minYValue >= 0) {
            // Only when no value is negative does the zero line sit at the bottom, so room for the
            // bar labels below it is reserved.
            heightCount -= xLabelPosGap + getXLabelMaxHeight();
        }
        // Example: 400 px of usable height over labels 0 to 280 in steps of 40 gives 8 labels and
        // 400 / 7 ≈ 57.1 px per step.
        yLineInterval = (float) heightCount / (labelCount - 1);

        // The bottom grid line sits at the end of the usable height, and a negative minYValue
        // lifts the zero row by that many steps. For example, -80 with step 40 lifts it two
        // intervals.
        yZero = getPaddingTop() + heightCount + maxValueLabelHeight + 4
                + (int) (minYValue / yUnitValue) * yLineInterval;
    }

    public double getManualYValue() {
        return manualYValue;
    }

    public void setManualYValue(double manualYValue) {
        this.manualYValue = manualYValue;
    }

    public long getMaxYValue() {
        return maxYValue;
    }

    public double getActualMaxYValue() {
        // The result is never below 0 and never below the rounded top of the scale.
        double value = manualYValue;
        value = Math.max(maxYValue, value);
        if (value < 0)
            value = 0;
        return value;
    }

    public double valueToY(double value) {
        // Maps a value to a pixel row, rounding to whole pixels. A value of 120 with a step of 40
        // and 50 px intervals lies 150 px above yZero.
        return yZero - Math.round(value / yUnitValue * yLineInterval);
    }

    public float yToValue(float y) {
        // Inverse of valueToY without rounding. Rows above yZero give positive values.
        return (yZero - y) * yUnitValue / yLineInterval;
    }

    public int xToIndex(float x) {
        // Measures back from the right edge, where drawX places the last bar, and clamps to a valid
        // index. barSet must be non-null.
        int end = getWidth() - getPaddingRight() - barPaddingRight;
        // Example: with end at 500, 30 px bars and 20 px gaps, x = 440 is 60 px in, which is one
        // full slot, so it maps to the second-to-last bar.
        int index = barSet.size() - 1 - (int) ((end - x) / (barWidth + barGap));
        if (index < 0)
            index = 0;
        else if (index >= barSet.size())
            index = barSet.size() - 1;

        return index;
    }

    public void setBarSet(BarSet barSet) {
        // Only invalidates, so the width from getDesiredWidth is not re-measured here.
        this.barSet = barSet;
        invalidate();
    }

    public void setYValueDescriptor(ValueDescriptor yValueDescriptor) {
        this.yValueDescriptor = yValueDescriptor;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so the view receives the whole gesture. A tap is a down
        // and an up with no move beyond touchSlop between them.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startX = event.getX();
                startY = event.getY();
                setPressed(true);
                isOnClick = true;
            }
            break;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();
                final float dx = x - startX;
                final float dy = y - startY;
                final double length = Math.sqrt(dx * dx + dy * dy);
                // Once the finger strays past the slop, the gesture is no longer a tap, even if
                // the finger comes back.
                if (Math.round(length) > touchSlop) {
                    isOnClick = false;
                    setPressed(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (isOnClick) {
                    performClick();
                    // Selection needs selection mode, a listener and at least one bar. The click
                    // itself is performed either way.
                    if (isBarSelected() && onBarSelectedListener != null && barSet != null && !barSet.isEmpty()) {
                        if (isSoundEffectsEnabled())
                            playSoundEffect(SoundEffectConstants.CLICK);
                        int index = xToIndex(event.getX());
                        selectedBar = barSet.get(index);
                        // Exactly one bar ends up flagged, so drawX paints only the tapped bar in
                        // its selectColor.
                        for (int i = 0; i < barSet.size(); i++) {
                            barSet.get(i).selectd = i == index;
                        }
                        // The centre comes from the edges recorded on the last draw, so it matches
                        // what is on screen.
                        onBarSelectedListener.onBarSelected(selectedBar, (selectedBar.endX + selectedBar.startX) / 2);
                        invalidate();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    public void setOnBarSelectedListener(OnBarSelectedListener onBarClickListener) {
        this.onBarSelectedListener = onBarClickListener;
    }
}
