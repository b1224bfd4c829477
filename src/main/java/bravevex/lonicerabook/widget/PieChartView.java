/*
 * Draws a ring or pie of weighted colour blocks and lets the user turn it by dragging along the
 * ring. layoutColorBlocks turns the weights plus baseAngle and the accumulated rotateAngle into
 * each block's start, end and sweep angles; drawing, hit-testing and selection all read those
 * angles. Touch moves add to rotateAngle and report the block under baseAngle. On release,
 * RotateAnimator turns the chosen block's centre onto baseAngle, redrawing each frame. Block
 * angles use Canvas.drawArc's convention, 0 at the right going clockwise, while
 * getCircleAngleByPoint measures from the top, so it is shifted by 90 where the two meet.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.FloatProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 饼图View
 *
 */
public class PieChartView extends View {
    /**
     * Always non-null after construction; when isDrawingBigOrder is set, layoutColorBlocks sorts
     * it in place, so the caller's order is lost.
     */
    private List<ColorBlock> blocks;

    /**
     * 饼图外圈半径
     */
    private volatile int outterCircleRadius;

    /**
     * 最小外圈半径
     */
    private int minOutterCircleRadius = 10;

    /**
     * 饼图内圈半径
     */
    private int innerCircleRadius;

    /**
     * 内圈半径占外圈半径的比例，优先级低于innerCircleRadius
     */
    private float innerCircleRadiusRatio = -1;

    /**
     * 外圈颜色
     */
    private int outterCircleColor;

    /**
     * 内圈颜色
     */
    private int innerCircleColor;

    /**
     * 基准角度
     */
    private double baseAngle;

    /**
     * 开始旋转的角度
     */
    private double rotateStartAngle;

    /**
     * 结束旋转的角度
     */
    private double rotateAngle;

    /**
     * 是否按照从大到小排序
     */
    private boolean isDrawingBigOrder = false;

    /**
     * 是否可触摸旋转，默认可以
     */
    private boolean isRotatable = true;

    /**
     * 旋转手指松开时是否将选择色块转动到基准角度，默认为是
     */
    private boolean isAlignBaseAngle = true;

    /**
     * 是否绘制外圈，默认为否
     */
    private boolean isDrawOutterCircle = false;

    /**
     * 重心
     */
    private int gravity = Gravity.CENTER;

    private Paint paint;

    private Rect circleOuterRect = new Rect();

    private OnColorBlockChangeListener onColorBlockChangeListener;

    private volatile boolean isBeingDragged;

    /**
     * 第一次按下的位置
     */
    private float startX;
    private float startY;

    /**
     * 当前点击是否作为触发点击事件的动作
     */
    private boolean isOnClick = true;

    /**
     * 饼图的圆心
     */
    private volatile PointF circleCenter;

    /**
     * True while a RotateAnimator runs; onTouchEvent then hands events to the base class, and
     * animToAngle ignores further requests.
     */
    private boolean isRotateAniming;

    /**
     * Paging touch slop; a drag longer than this from the down point stops the gesture from
     * counting as a click.
     */
    private int touchSlop;

    public PieChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);

        blocks = new ArrayList<ColorBlock>();
        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);

        circleCenter = new PointF();
    }

    public PieChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartView(Context context) {
        this(context, null);
    }

    private int getDesiredHeight() {
        // With the default minimum radius of 10 and no padding, both desired sizes are 20.
        int height = getPaddingTop() + getPaddingBottom() + this.minOutterCircleRadius * 2;
        return height;
    }

    private int getDesiredWidth() {
        int width = getPaddingLeft() + getPaddingRight() + this.minOutterCircleRadius * 2;
        return width;
    }

    /**
     * 是否可触摸旋转，默认可以
     */
    public boolean isRotatable() {
        return isRotatable;
    }

    /**
     * 设置是否可触摸旋转
     */
    public void setRotatable(boolean isRotatable) {
        this.isRotatable = isRotatable;
    }

    /**
     * 是否绘制外圈，默认否
     */
    public void setDrawOutterCircle(boolean isDrawOutterCircle) {
        this.isDrawOutterCircle = isDrawOutterCircle;
    }

    /**
     * 旋转手指松开时是否将选择色块转动到基准角度，默认为是
     */
    public boolean isAlignBaseAngle() {
        return isAlignBaseAngle;
    }

    /**
     * 设置旋转手指松开时是否将选择色块转动到基准角度，默认为是
     */
    public void setAlignBaseAngle(boolean isAlignBaseAngle) {
        this.isAlignBaseAngle = isAlignBaseAngle;
    }

    /**
     * 重心
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = resolveSize(getDesiredWidth(), widthMeasureSpec);
        int measuredHeight = resolveSize(getDesiredHeight(), heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * 判断一个点是否在圆内
     */
    private boolean containsPoint(PointF center, float radius, PointF p) {
        // The boundary counts as inside.
        double distance = Math.sqrt((center.x - p.x) * (center.x - p.x) + (center.y - p.y) * (center.y - p.y));
        return radius >= distance;
    }

    /**
     * 判断点是否在环内
     */
    private boolean isPointOnTorus(float x, float y) {
        PointF p = new PointF(x, y);
        // On the ring means inside the outer circle and strictly outside the inner one; with an
        // inner radius of 0, only the exact centre is excluded.
        return containsPoint(circleCenter, outterCircleRadius, p) && !containsPoint(circleCenter, innerCircleRadius, p);
    }

    /**
     * 根据y/x算出相应的反正切角度
     */
    private double atan(double xya) {
        return Math.atan(xya) * 180 / Math.PI;
    }

    /**
     * 根据圆心和圆上点，算出对应的角度
     */
    private double getCircleAngleByPoint(PointF center, PointF p) {
        // Returns degrees measured clockwise from straight up: top 0, right 90, bottom 180, left
        // 270 (screen y grows downward). Example: 10 px right and 10 px above the centre gives xya
        // = 1, atan 45, angle 90 - 45 = 45.
        double angle;
        if (p.x == center.x && p.y == center.y) {
            angle = 0;
        } else {
            if (p.x == center.x) {
                if (p.y > center.y) {
                    angle = 180;
                } else {
                    angle = 0;
                }
            } else {
                if (p.y == center.y) {
                    if (p.x > center.x) {
                        angle = 90;
                    } else {
                        angle = 270;
                    }
                } else {
                    double xya = Math.abs(p.y - center.y) / Math.abs(p.x - center.x);
                    if (p.y < center.y && p.x > center.x) {
                        angle = 90 - atan(xya);
                    } else if (p.y > center.y && p.x > center.x) {
                        angle = 90 + atan(xya);
                    } else if (p.y < center.y && p.x < center.x) {
                        angle = 270 + atan(xya);
                    } else if (p.y > center.y && p.x < center.x) {
                        angle = 270 - atan(xya);
                    } else {
                        angle = 0;
                    }
                }
            }
        }

        return angle;
    }

    /**
     * 分辨出在特定角度处选择的色块
     */
    private ColorBlock getSelectionColorBlock(double angle) {
        if (blocks == null || blocks.isEmpty()) {
            return null;
        }

        // The first block whose range contains the angle wins, so a shared edge goes to the
        // earlier block.
        for (int i = 0; i < blocks.size(); ++i) {
            ColorBlock colorBlock = blocks.get(i);
            if (colorBlock.contains(angle)) {
                return colorBlock;
            }
        }

        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While not rotatable, animating or disabled, the base View handles the event; otherwise
        // every event is consumed, because isHandled is always true.
        if (!isRotatable || isRotateAniming || !isEnabled()) {
            return super.onTouchEvent(event);
        }

        boolean isHandled = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startX = event.getX();
                startY = event.getY();

                // A drag only starts when the press lands on the ring; a press elsewhere is
                // neither a drag nor a click for this gesture.
                isBeingDragged = isPointOnTorus(startX, startY);
                isOnClick = isBeingDragged;
                if (isBeingDragged) {// 点在圆环内，将转动控制点转至手指按下位置
                    PointF startP = new PointF(startX, startY);
                    rotateStartAngle = (float) getCircleAngleByPoint(circleCenter, startP);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                setPressed(false);
                if (isBeingDragged) {
                    ColorBlock selectedColorBlock = null;
                    // A tap selects the block under the pressed point; anything else, including a
                    // cancel, selects whatever block now sits at baseAngle.
                    if (isOnClick && event.getAction() == MotionEvent.ACTION_UP) {
                        boolean isClickHandled = this.performClick();

                        if (!isClickHandled && isSoundEffectsEnabled()) {
                            playSoundEffect(SoundEffectConstants.CLICK);
                        }

                        PointF p = new PointF(startX, startY);
                        // Subtracting 90 moves the top-zero angle into drawArc's right-zero
                        // convention: a tap straight to the right gives 90 - 90 = 0.
                        float endAngle = (float) getCircleAngleByPoint(circleCenter, p) - 90;
                        selectedColorBlock = getSelectionColorBlock(endAngle);
                    } else {
                        selectedColorBlock = getSelectionColorBlock(this.baseAngle);
                    }

                    if (selectedColorBlock != null) {
                        // Turns the chosen block's centre onto baseAngle; the listener below is
                        // notified at once, before the animation ends.
                        this.animToAngle(selectedColorBlock.centerAngle());
                    }

                    // 通知选择色块
                    if (onColorBlockChangeListener != null && selectedColorBlock != null) {
                        onColorBlockChangeListener.onColorBlockSelected(selectedColorBlock);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isBeingDragged) {
                    final float x = event.getX();
                    final float y = event.getY();
                    float dx = event.getX() - this.startX;
                    float dy = event.getY() - this.startY;
                    // Once the finger has moved past the slop it stays a rotation for the rest of
                    // the gesture.
                    if (Math.round(Math.sqrt(dx * dx + dy * dy)) > this.touchSlop) {
                        isOnClick = false;
                        setPressed(false);
                    }

                    // Leaving the ring pauses rotation but keeps isBeingDragged, so returning to
                    // the ring resumes it from the angle seen last.
                    if (!isPointOnTorus(x, y)) {
                        isOnClick = false;
                        break;
                    }

                    PointF p = new PointF(x, y);
                    double angle = getCircleAngleByPoint(circleCenter, p);

                    // When the finger crosses the top the delta jumps by about 360, which leaves
                    // the layout unchanged because layoutColorBlocks works modulo 360.
                    double deltaAngle = angle - rotateStartAngle;
                    rotateAngle += deltaAngle;
                    rotateStartAngle = angle;

                    invalidate();

                    // Block angles are recomputed now rather than waiting for onDraw, so the
                    // selection below uses the new rotation.
                    layoutColorBlocks();

                    ColorBlock selectionBlock = getSelectionColorBlock(baseAngle);
                    // 通知选择色块
                    if (onColorBlockChangeListener != null && selectionBlock != null) {
                        onColorBlockChangeListener.onColorBlockSelected(selectionBlock);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }

        return isHandled;
    }

    /**
     * 将指定角度转动到基准角度
     */
    private void animToAngle(double angle) {
        if (!isAlignBaseAngle || isRotateAniming) {
            return;
        }

        isRotateAniming = true;

        // The turn is brought into -180..180 so the wheel takes the short way round. Example:
        // baseAngle 0 and a centre at 300 gives -300, then +360 = 60.
        double towardAngle = baseAngle - angle;
        if (towardAngle > 180) {
            towardAngle -= 360;
        } else if (towardAngle < -180) {
            towardAngle += 360;
        }

        RotateAnimator animator = new RotateAnimator(rotateAngle, rotateAngle + towardAngle);
        animator.animateSwipe();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each frame is drawn into a fresh view-sized ARGB_4444 bitmap, copied onto the canvas and
        // recycled.
        Bitmap bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas bitmapCanvas = new Canvas(bitmap);
        drawBitmap(bitmapCanvas);
        canvas.drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
    }

    private void drawBitmap(Canvas canvas) {
        // Layout runs before the radii are read, so the outer radius always matches the current
        // size and padding.
        layoutCircleRect();
        outterCircleRadius = circleOuterRect.width() / 2;
        if (innerCircleRadius <= 0 && innerCircleRadiusRatio > 0) {
            innerCircleRadius = (int) (outterCircleRadius * innerCircleRadiusRatio);
        }

        // 绘制外圆环
        if (isDrawOutterCircle) {
            drawOutterCircle(canvas);
        }

        // 绘制色块
        if (blocks != null && !blocks.isEmpty()) {
            drawColorBlacks(canvas);
        }

        // 绘制内圆
        if (innerCircleRadius > 0) {
            // Drawn last, so it covers the inner part of the wedges and turns the pie into a ring.
            drawInnerCircle(canvas);
        }
    }

    private void layoutCircleRect() {
        Rect useRect = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight()
                - getPaddingBottom());

        // Largest even-sided square that fits the padded area, placed by gravity. Example: 300 x
        // 200 with no padding and CENTER gives a 200 px square at (50, 0, 250, 200) with its
        // centre at (150, 100).
        int maxWidthHeight = Math.min(useRect.width(), useRect.height());
        maxWidthHeight = maxWidthHeight / 2;
        Gravity.apply(gravity, maxWidthHeight * 2, maxWidthHeight * 2, useRect, circleOuterRect);

        this.circleCenter.x = circleOuterRect.left + circleOuterRect.width() / 2.0f;
        this.circleCenter.y = circleOuterRect.top + circleOuterRect.height() / 2.0f;
    }

    private void drawOutterCircle(Canvas canvas) {
        paint.setColor(this.outterCircleColor);
        // The stroke width is 0 from the constructor, so the radius shrinks by 1 px.
        canvas.drawCircle(this.circleCenter.x, this.circleCenter.y, outterCircleRadius
                - (int) (paint.getStrokeWidth() > 0 ? paint.getStrokeWidth() : 1), paint);
    }

    /**
     * 绘制色块
     */
    private void drawColorBlacks(Canvas canvas) {
        boolean isSuc = layoutColorBlocks();
        if (!isSuc) {
            return;
        }

        Rect drawRect = new Rect(circleOuterRect);
        // 按画笔宽度（至少1像素）向内缩小
        drawRect.inset((int) (paint.getStrokeWidth() > 0 ? paint.getStrokeWidth() : 1),
                (int) (paint.getStrokeWidth() > 0 ? paint.getStrokeWidth() : 1));

        for (int i = 0; i < blocks.size(); ++i) {
            ColorBlock colorBlock = blocks.get(i);
            paint.setColor(colorBlock.color);
            // useCenter true draws each block as a wedge from the centre.
            canvas.drawArc(new RectF(drawRect), (float) colorBlock.startAngle, (float) colorBlock.sweepAngle, true,
                    paint);
        }
    }

    /**
     * 布局色块，第一个色块的中心对准基准角度（加上旋转角度）
     */
    private boolean layoutColorBlocks() {
        if (this.blocks == null || this.blocks.isEmpty()) {
            return false;
        }

        // A total weight of 0 or less lays nothing out, and nothing is drawn.
        double amount = 0;
        for (int i = 0; i < blocks.size(); ++i) {
            amount += blocks.get(i).weight;
        }

        if (amount <= 0) {
            return false;
        }

        if (isDrawingBigOrder) {
            Collections.sort(this.blocks, new Comparator<ColorBlock>() {
                @Override
                public int compare(ColorBlock lhs, ColorBlock rhs) {
                    return lhs.weight < rhs.weight ? 1 : (lhs.weight > rhs.weight ? -1 : 0);
                }
            });
        }

        ColorBlock firstBlock = this.blocks.get(0);

        // The first block is centred on baseAngle plus the rotation. Example: weights 1 and 3,
        // baseAngle 0, no rotation: amount 4, first sweep 90, start -45 becomes 315; block one
        // spans 315 to 45, block two 45 to 315 with sweep 270.
        double startAngle = this.baseAngle - firstBlock.weight / amount * 360 / 2 + this.rotateAngle;
        startAngle = simplify(startAngle);

        // 计算各色块角度
        for (int i = 0; i < blocks.size(); ++i) {
            ColorBlock colorBlock = blocks.get(i);
            double sweepAngle = colorBlock.weight / amount * 360;
            colorBlock.startAngle = startAngle;
            colorBlock.endAngle = simplify(startAngle + sweepAngle);
            colorBlock.sweepAngle = sweepAngle;
            // Each block starts where the previous one ended, so the blocks tile the full circle.
            startAngle = colorBlock.endAngle;
        }

        return true;
    }

    /**
     * 绘制内圆
     */
    private void drawInnerCircle(Canvas canvas) {
        paint.setColor(this.innerCircleColor);
        canvas.drawCircle(this.circleCenter.x, this.circleCenter.y, innerCircleRadius, paint);
    }

    /**
     * 设置外圈最小半径
     */
    public void setMinOutterCircleRadius(int minOutterCircleRadius) {
        // Compared with the inner radius as it stands now; the minimum must be strictly larger.
        if (minOutterCircleRadius <= this.innerCircleRadius) {
            throw new IllegalArgumentException("minOutterCircleRadius must > innerCircleRadius");
        }
        this.minOutterCircleRadius = minOutterCircleRadius;
    }

    /**
     * 设置外圈颜色
     */
    public void setOutterCircleColor(int outterCircleColor) {
        this.outterCircleColor = outterCircleColor;
    }

    /**
     * 设置内圈半径，优先于innerCircleRadiusRatio
     */
    public void setInnerCircleRadius(int innerCircleRadius) {
        this.innerCircleRadius = innerCircleRadius;
    }

    /**
     * 设置内圈半径占外圈半径的比例，优先级低于innerCircleRadius
     *
     * @param ratio 0~1之间
     */
    public void setInnerCircleRadiusRatio(float ratio) {
        // Values from 0 to 1 inclusive are accepted.
        if (ratio < 0 || ratio > 1) {
            throw new IllegalArgumentException("ratio must > 0 && <1");
        }
        this.innerCircleRadiusRatio = ratio;
    }

    /**
     * 设置内圈颜色
     */
    public void setInnerCircleColor(int innerCircleColor) {
        this.innerCircleColor = innerCircleColor;
    }

    /**
     * 设置基准角度，从右方开始，顺时针计算，饼图的开始角度将根据当前的占据比例，和这个角度来初始化
     */
    public void setBaseAngle(double baseAngle) {
        this.baseAngle = simplify(baseAngle);
    }

    /**
     * 是否按照从大到小进行绘制色块，如果否则按照colorBlocks的顺序绘制
     */
    public void setDrawingBigOrder(boolean isDrawingBigOrder) {
        this.isDrawingBigOrder = isDrawingBigOrder;
    }

    public void setColorBlocks(List<ColorBlock> blocks) {
        if (blocks == null) {
            return;
        }

        // The list is copied into the existing one, so later changes to the caller's list do not
        // reach the view; no redraw is requested here.
        if (this.blocks == null) {
            this.blocks = blocks;
        } else {
            this.blocks.clear();
            this.blocks.addAll(blocks);
        }
    }

    public void addColorBlock(int color, double weight) {
        this.addColorBlock(new ColorBlock(color, weight));
    }

    public void addColorBlock(ColorBlock colorBlock) {
        if (colorBlock == null) {
            return;
        }
        if (this.blocks == null) {
            this.blocks = new ArrayList<PieChartView.ColorBlock>();
        }

        this.blocks.add(colorBlock);
    }

    public void removeAllColorBlocks() {
        if (this.blocks != null) {
            blocks.clear();
        }
        // Rotation is reset along with the blocks, so a new set lays out from baseAngle again.
        rotateStartAngle = 0;
        rotateAngle = 0;
    }

    public void setOnColorBlockChangeListener(OnColorBlockChangeListener onColorBlockChangeListener) {
        this.onColorBlockChangeListener = onColorBlockChangeListener;
    }

    private static double simplify(double angle) {
        // Java's % keeps the sign, so -45 stays -45 and then becomes 315; results lie in 0..360
        // (excluding 360).
        angle = angle % 360;
        angle = angle < 0 ? (angle + 360) : angle;
        return angle;
    }

    public interface OnColorBlockChangeListener {
        void onColorBlockSelected(ColorBlock block);
    }

    /**
     * Blocks with the same colour and weight are separate entries; the angle fields are filled in
     * only by layoutColorBlocks.
     */
    public static class ColorBlock {
        /**
         * 色块颜色
         */
        public final int color;

        /**
         * 权重
         */
        public final double weight;

        /**
         * 色块的数据
         */
        public Object data;

        /**
         * 色块对应的开始角度
         */
        private double startAngle;

        /**
         * 色块对应的结束角度
         */
        private double endAngle;

        /**
         * 色块对应占据的角度
         */
        private double sweepAngle;

        public ColorBlock(int color, double weight) {
            this.color = color;
            this.weight = weight;
        }

        public ColorBlock(int color, double weight, Object data) {
            this.color = color;
            this.weight = weight;
            this.data = data;
        }

        /**
         * 该色块中心点对应的角度
         */
        private double centerAngle() {
            // Halfway along the sweep, reduced modulo 360; for a block from 315 sweeping 90 this
            // gives 0.
            return simplify(startAngle + sweepAngle / 2);
        }

        private boolean contains(double angle) {
            boolean isContains;

            // Both bounds are inclusive for a non-negative sweep; when start is greater than end
            // the range wraps past 0, as with 315 to 45, which accepts 350 and 10 but not 100.
            angle = simplify(angle);

            if (startAngle <= endAngle) {
                if (sweepAngle >= 0) {
                    isContains = angle >= startAngle && angle <= endAngle;
                } else {
                    isContains = angle > endAngle || angle < startAngle;
                }
            } else {
                if (sweepAngle >= 0) {
                    isContains = angle >= startAngle || angle <= endAngle;
                } else {
                    isContains = angle > endAngle && angle < startAngle;
                }
            }

            return isContains;
        }
    }

    /**
     * Animates rotateAngle from the current rotation to the target with an accelerating
     * interpolator; each frame invalidates, so onDraw lays the blocks out again at the new angle.
     */
    private class RotateAnimator implements Animator.AnimatorListener {
        private ObjectAnimator animator;

        private double startAngle;
        private double endAngle;

        public RotateAnimator(double startAngle, double endAngle) {
            this.startAngle = startAngle;
            this.endAngle = endAngle;
        }

        public void animateSwipe() {
            float[] values = new float[]{(float) startAngle, (float) endAngle};

            animator = ObjectAnimator.ofFloat(this, new FloatProperty<RotateAnimator>("delta") {
                @Override
                public Float get(RotateAnimator object) {
                    return null;
                }

                @Override
                public void setValue(RotateAnimator object, float value) {
                    rotateAngle = value;
                    invalidate();
                }
            }, values);

            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(RotateAnimator.this);
            animator.start();
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
            isRotateAniming = false;
        }

        @Override
        public void onAnimationEnd(Animator arg0) {
            // Both end and cancel clear the outer isRotateAniming flag, which lets touch rotation
            // and new alignment animations run again.
            isRotateAniming = false;

            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {

        }

        @Override
        public void onAnimationStart(Animator arg0) {

        }
    }
}
