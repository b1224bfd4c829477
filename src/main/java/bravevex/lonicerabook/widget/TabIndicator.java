/*
 * Horizontal row of tabs built from a BaseAdapter, with a strip of underlineHeight reserved below
 * the tabs and a bar drawn in it under the current tab. setCurrentTab with an offset moves the bar
 * by that fraction of the current tab's width, which lets it follow a swipe between tabs. A
 * DataSetObserver rebuilds every tab whenever the adapter reports a change. The underline setters
 * request neither a new layout nor a redraw.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TabIndicator extends LinearLayout {
    private int currentTab = 0;
    private float offset = 0f;
    private Paint paint;
    private int underlineHeight;
    private int underlineColor;

    protected BaseAdapter adapter;
    private DataSetObserver dataSetObserver;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
    }

    public void setUnderlineHeight(int underlineHeight) {
        this.underlineHeight = underlineHeight;
    }

    public void setCurrentTab(int index) {
        setCurrentTab(index, 0f);
    }

    public void setCurrentTab(int index, float offset) {
        currentTab = index;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Adds the underline strip to the height LinearLayout measured for the tabs, reserving it
        // below them.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + underlineHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Tabs are laid out as if the bottom were underlineHeight higher, leaving the strip free
        // for the bar.
        super.onLayout(changed, l, t, r, b - underlineHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int childCount = getChildCount();
        // An index outside the current children, such as after the adapter shrinks, draws no bar.
        if (childCount <= 0 || currentTab < 0 || currentTab >= childCount) {
            return;
        }

        // Offset is clamped to -1..1, at most one tab width to either side.
        if (offset < -1) {
            offset = -1f;
        }
        if (offset > 1) {
            offset = 1f;
        }

        View currentChild = getChildAt(currentTab);
        int currentWidth = currentChild.getWidth();
        int currentLeft = currentChild.getLeft();
        int currentRight = currentChild.getRight();
        int startY = getHeight() - getPaddingBottom() - underlineHeight;
        int endY = getHeight() - getPaddingBottom();
        // With a tab from 240 to 360 and offset 0.5 the bar spans 300 to 420; the shift uses the
        // current tab's width, so with unequal widths it need not line up with the neighbor.
        float deltaX = currentWidth * offset;

        paint.setColor(underlineColor);
        canvas.drawRect(currentLeft + deltaX, startY, currentRight + deltaX, endY, paint);
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        // A view group skips onDraw unless told otherwise, and onDraw draws the underline.
        setWillNotDraw(false);

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregisters from the previous adapter first so its changes no longer rebuild these tabs.
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;

        if (this.adapter == null) {
            removeAllViews();
        } else {
            dataSetObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    fillChilds();
                }

                @Override
                public void onInvalidated() {
                    fillChilds();
                }
            };
            this.adapter.registerDataSetObserver(dataSetObserver);

            fillChilds();
        }
    }

    protected void fillChilds() {
        // Rebuilds from scratch: getView gets null for both the old view and the parent, so no
        // view is reused, and currentTab is left as it was.
        removeAllViews();
        for (int index = 0; index < adapter.getCount(); index++) {
            View vItem = adapter.getView(index, null, null);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            // WRAP_CONTENT width with weight 1 shares leftover width equally among the tabs.
            lp.weight = 1;

            addView(vItem, lp);
        }
    }

    /**
     * Adapter over a fixed title array; subclasses supply the TextView and getView fills in the
     * title text.
     */
    public static abstract class TextAdapter extends BaseAdapter {
        private final String[] titles;

        public TextAdapter(String[] titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // A null or empty array yields zero tabs.
            return (titles != null && titles.length > 0) ? titles.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return (titles != null && titles.length > 0) ? titles[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            TextView tv = getTextView(position, convertView, container);
            tv.setText(titles[position]);
            return tv;
        }

        public abstract TextView getTextView(int position, View convertView, ViewGroup container);
    }

}
