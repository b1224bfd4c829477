/*
 * Turns a vertical scroll view into one whose scrolling also slides a separate overlay container,
 * so the overlay view gradually covers a remaining view. Each scroll change is clamped to the
 * content range, and the same delta moves the container within 0 to overlayMove, where overlayMove
 * is the overlay height minus the remaining view's height. When a vertical swipe is released, the
 * container animates to fully open or fully covered, and input is refused until that animation
 * ends. The overlay, remaining and container views must all be set; until then the view scrolls
 * normally and only forwards scroll callbacks.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.util.IntProperty;

/**
 * 上下滚动覆盖效果的scrollview
 *
 */
public class OverlayScrollView extends NestedScrollView implements Animator.AnimatorListener {

    /**
     * Position of the last ACTION_DOWN; the move case compares against it to classify the gesture
     * as vertical or horizontal.
     */
    private float downX = 0;
    private float downY = 0;

    /**
     * 覆盖视图
     */
    private View overlayView;

    /**
     * 剩余视图
     */
    private View remainView;

    /**
     * 放置覆盖视图的容器
     */
    private View overlayContainerView;

    /**
     * 动画对象
     */
    private ObjectAnimator animator;

    private OnOverlayScrollListener onOverlayScrollListener;

    /**
     * False while animateSwipe's animator runs; dispatchTouchEvent and onTouchEvent then return
     * false, so no touch is handled mid-snap.
     */
    private boolean isAnimatorDone = true;

    /**
     * Direction flags from the latest ACTION_MOVE: isActionDown means the finger moved down,
     * isActionUp means it moved up, both false for a horizontal move; they are cleared after every
     * release.
     */
    private boolean isActionDown;

    private boolean isActionUp;

    /**
     * Raised by overlayReached around its own scrollTo so the scroll change that call causes does
     * not also move the overlay container.
     */
    private boolean isSynScroll = false;

    private OnScrollListener onScrollListener;

    public OverlayScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.requestDisallowInterceptTouchEvent(true);
    }

    public OverlayScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayScrollView(Context context) {
        this(context, null);
    }

    public void setOverlayView(View overlayView) {
        this.overlayView = overlayView;
    }

    public void setRemainView(View remainView) {
        this.remainView = remainView;
    }

    public void setOverlayContainerView(View overlayContainerView) {
        this.overlayContainerView = overlayContainerView;
    }

    public void setOnOverlayScrollListener(OnOverlayScrollListener onOverlayScrollListener) {
        this.onOverlayScrollListener = onOverlayScrollListener;
    }

    /**
     * 监听滑动事件
     *
     * @param scrollY 目标y位置
     * @param oldY    当前y位置
     */
    @Override
    protected void onScrollChanged(int l, int scrollY, int oldl, int oldY) {
        super.onScrollChanged(l, scrollY, oldl, oldY);

        // Without all three views there is nothing to link, so only the plain scroll callback is
        // forwarded.
        if (overlayView == null || remainView == null || overlayContainerView == null) {
            if (onScrollListener != null) {
                onScrollListener.onScrollChange(this, l, scrollY, oldl, oldY);
            }
            return;
        }

        if (isSynScroll) {// 由overlayReached触发的滚动，不联动覆盖容器
            isSynScroll = false;
            if (onScrollListener != null) {
                onScrollListener.onScrollChange(this, l, scrollY, oldl, oldY);
            }
        } else {//正常处理
            isSynScroll = false;
            int minScrollY = 0;
            // Both positions are clamped to 0..maxScrollY so any out-of-range values the scroll
            // view reports cannot add to the delta; only real content movement moves the
            // container.
            int maxScrollY = this.getChildAt(0).getHeight() - getHeight();

            if (scrollY <= minScrollY) {
                scrollY = minScrollY;
            } else if (scrollY >= maxScrollY) {
                scrollY = maxScrollY;
            }

            if (oldY <= minScrollY) {
                oldY = minScrollY;
            } else if (oldY >= maxScrollY) {
                oldY = maxScrollY;
            }

            // Example: overlay 500 px, remaining view 200 px gives overlayMove 300; with the
            // container at 250 and a delta of +80 it goes to min(300, 330) = 300.
            int overlayMove = overlayView.getHeight() - remainView.getHeight();
            int deltaScrollY = scrollY - oldY;
            if (deltaScrollY > 0) {//向上滚动
                overlayContainerView.scrollTo(0, Math.min(overlayMove, overlayContainerView.getScrollY() + deltaScrollY));
            } else if (deltaScrollY < 0) {//向下滚动
                overlayContainerView.scrollTo(0, Math.max(0, overlayContainerView.getScrollY() + deltaScrollY));
            }

            if (onScrollListener != null) {
                // Passes the view's current scroll position together with the clamped old y.
                onScrollListener.onScrollChange(this, getScrollX(), getScrollY(), oldl, oldY);
            }
        }
    }

    private void animateSwipe(int endY) {
        // The animation starts from wherever the container is now; if it is already at endY there
        // is nothing to animate.
        int[] values = new int[]{overlayContainerView.getScrollY(), endY};

        if (values[0] == values[1]) {
            return;
        }

        // Each animated value is written straight to the container's scroll position; the
        // property's get is never needed because both ends are given in values.
        animator = ObjectAnimator.ofInt(this, new IntProperty<OverlayScrollView>("delta") {
            @Override
            public void setValue(OverlayScrollView object, int value) {
                overlayContainerView.scrollTo(0, value);
            }

            @Override
            public Integer get(OverlayScrollView object) {
                return null;
            }
        }, values);

        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(this);

        // Cleared before start so touch input is refused until onAnimationEnd or onAnimationCancel
        // sets it again.
        isAnimatorDone = false;
        animator.start();
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
        this.isAnimatorDone = true;
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        this.isAnimatorDone = true;

        // Drops the finished animator so the next animateSwipe creates a fresh one.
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

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isAnimatorDone) {
            return false;
        }

        return super.onTouchEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Every event, including a new ACTION_DOWN, is refused while the snap animation runs.
        if (!isAnimatorDone) {
            return false;
        }

        if (overlayView == null || remainView == null || overlayContainerView == null) {
            return super.dispatchTouchEvent(e);
        }

        // 事件对方向进行过滤
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                downX = e.getX();
                downY = e.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float moveX = e.getX();
                float moveY = e.getY();
                float dx = moveX - downX;
                float dy = moveY - downY;

                // A tie between |dy| and |dx| counts as horizontal, which clears both flags.
                if (Math.abs(dy) > Math.abs(dx)) {// 上下滑动
                    if (dy < 0) {// 由下而上
                        isActionDown = false;
                        isActionUp = true;
                    } else {// 由上而下
                        isActionDown = true;
                        isActionUp = false;
                    }
                } else {// 水平滑动
                    isActionDown = false;
                    isActionUp = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL: {
                if (isActionUp) {// 由下而上
                    int overlayMove = overlayView.getHeight() - remainView.getHeight();
                    // Example with overlayMove 300: scrolled 120 on release, the container
                    // animates back to 0; scrolled 350, it animates to 300 and the listener is
                    // told the overlay was reached.
                    if (getScrollY() < overlayMove) {// 未滚动超过覆盖距离，覆盖容器复位
                        animateSwipe(0);
                    } else {// 已滚动超过覆盖距离，覆盖容器滑动至固定位
                        animateSwipe(overlayMove);
                        if (onOverlayScrollListener != null) {
                            onOverlayScrollListener.onOverlayReached();
                        }
                    }
                } else if (isActionDown) {// 由上而下
                    // A downward swipe always reopens the container fully, whatever the scroll
                    // position.
                    animateSwipe(0);
                }

                isActionDown = false;
                isActionUp = false;
                break;
            }
            default: {
                break;
            }
        }

        return super.dispatchTouchEvent(e);
    }

    /**
     * 滚动到覆盖视图完全覆盖的位置
     */
    public void overlayReached() {
        // Does nothing until all three views are set.
        if (overlayView == null || remainView == null || overlayContainerView == null) {
            return;
        }

        int overlayMove = overlayView.getHeight() - remainView.getHeight();
        // Only scrolls forward; if this view is already at or past overlayMove, nothing changes.
        if (getScrollY() < overlayMove) {
            isSynScroll = true;// 强制同步控制
            scrollTo(0, overlayMove);
            // Cleared again after the call so the flag does not stay raised if no scroll change
            // consumed it.
            isSynScroll = false;
        }
    }

    /**
     * Callback for when an upward release leaves this view scrolled at least overlayMove.
     */
    public interface OnOverlayScrollListener {
        public void onOverlayReached();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
