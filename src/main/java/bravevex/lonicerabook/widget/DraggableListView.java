/*
 * Extends ListView so that, when dragging is enabled, a long press lifts a snapshot of the pressed
 * row, which then follows the finger and scrolls the list. A GestureDetector, fed from both touch
 * methods, detects the long press, sets isDragging and captures the row bitmap. After that,
 * onTouchEvent moves the bitmap on each MOVE, and dispatchDraw paints it over the rows. UP or
 * CANCEL recycles the bitmap and resets the drag state. While dragging is enabled,
 * onInterceptTouchEvent claims every event, so row children get no touches.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

public class DraggableListView extends ListView {
    private GestureDetector detector;
    /**
     * Snapshot of the lifted row; null whenever no drag is active.
     */
    private Bitmap dragMap;
    /**
     * Y position, in this view's coordinates, at which the snapshot's top edge is drawn.
     */
    private float dragMapTop;
    private int dragBackgroundColor;

    /**
     * Y of the previous MOVE; −1 means none yet, so the first move of a drag does not scroll.
     */
    private float lastY = -1;

    private boolean isDraggable;
    private boolean isDragging;

    private Paint paint = new Paint();
    private OnDragListener onDragListener;

    public DraggableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The long press is ignored unless dragging is enabled and no drag is running;
        // pointToPosition returns INVALID_POSITION when the touch hits no row, and then no drag
        // starts.
        detector = new GestureDetector(getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (!isDraggable || isDragging) {
                            return;
                        }

                        int x = (int) e.getX();
                        int y = (int) e.getY();

                        int dragPosition = pointToPosition(x, y);
                        if (dragPosition != AdapterView.INVALID_POSITION) {
                            isDragging = true;
                            createDragView(dragPosition);
                        }
                    }
                });
        detector.setIsLongpressEnabled(true);
    }

    public DraggableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public boolean isDraggable() {
        return isDraggable;
    }

    public void setDraggable(boolean isDraggable) {
        this.isDraggable = isDraggable;
    }

    public void setOnDragListener(OnDragListener l) {
        this.onDragListener = l;
    }

    public void setDragBackgroundColor(int color) {
        this.dragBackgroundColor = color;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends the whole gesture to onTouchEvent; the detector sees the DOWN event
        // here.
        if (isDraggable) {
            detector.onTouchEvent(ev);
            return true;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isDraggable) {
            return super.onTouchEvent(ev);
        }

        // The down event already reached the detector through onInterceptTouchEvent; the rest of
        // the stream arrives here only.
        if (ev.getAction() != MotionEvent.ACTION_DOWN) {
            detector.onTouchEvent(ev);
        }

        // Until a long press starts a drag, events go to normal ListView handling, so scrolling
        // and item clicks still work.
        if (!isDragging) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                isDragging = false;
                lastY = -1;
                break;
            // Each move centres the snapshot on the finger and scrolls the list by how far the
            // finger moved since the last move; lastY 100 and y 112 give smoothScrollBy(12, 0).
            case MotionEvent.ACTION_MOVE:
                float y = ev.getY();
                dragView(y);
                if (lastY != -1) {
                    smoothScrollBy((int) (y - lastY), 0);
                }
                lastY = y;
                invalidate();
                break;
        }
        // Drag events are consumed so ListView does not also act on them.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the snapshot sits above the rows, aligned to the left
        // padding.
        super.dispatchDraw(canvas);
        if (dragMap != null && !dragMap.isRecycled()) {
            canvas.drawBitmap(dragMap, getPaddingLeft(), dragMapTop, paint);
        }
    }

    private void createDragView(int position) {
        // The adapter position minus the first visible position gives the child index, which works
        // because a long-pressed row is always on screen.
        ViewGroup item = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
        item.setDrawingCacheEnabled(true);
        if (dragMap != null) {
            dragMap.recycle();
            dragMap = null;
        }
        dragMap = Bitmap.createBitmap(item.getDrawingCache());
        // Starting at the row's current top makes the snapshot appear exactly over the pressed
        // row.
        dragMapTop = item.getTop();
        invalidate();
    }

    private void dragView(float y) {
        // Centres the snapshot vertically on the finger; y 300 with no top padding and an 80-tall
        // bitmap puts its top at 260. Runs only during a drag, when dragMap is set.
        this.dragMapTop = y - getPaddingTop() - dragMap.getHeight() / 2;
        invalidate();
    }

    /**
     * Recycling frees the bitmap's pixels, and nulling it stops dispatchDraw from drawing it.
     */
    private void stopDrag() {
        if (dragMap != null) {
            dragMap.recycle();
            dragMap = null;
        }
        invalidate();
    }

    public interface OnDragListener {
        void onDragStart(int position);

        void onDragging(int from, int to);

        void onDragged(int from, int to);
    }
}
