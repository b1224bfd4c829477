/*
 * Stacks every item of a BaseAdapter vertically, and rebuilds all children each time the adapter
 * reports a change. setAdapter swaps the observed adapter and calls fillChilds. fillChilds clears
 * the layout, then adds the header, the items and the footer, with optional dividers between them.
 * Divider style, header and footer live in fields that only fillChilds reads, so setting them
 * takes effect on the next rebuild. Dividers are white unless a different color, a resource or a
 * drawable is chosen.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 线性容器
 *
 */

public class LinearView extends LinearLayout {

    public LinearView(Context context) {
        this(context, null);
    }

    public LinearView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
    }

    private BaseAdapter adapter;
    private DataSetObserver dataSetObserver;

    private boolean dividerEnabled;

    private boolean headerDividersEnabled;
    private boolean footerDividersEnabled;

    private Drawable dividerDrawable;
    /**
     * With no setter called, color is the active style, so dividers are white.
     */
    private int dividerColor = Color.WHITE;
    private boolean dividerColorSet = true;
    private int dividerResid = -1;
    /**
     * Built as MATCH_PARENT wide on the first divider and shared by all later ones, unless
     * setDividerLayoutParams replaces it. A color has no size of its own, so its divider is one
     * pixel tall.
     */
    private LinearLayout.LayoutParams dividerLayoutParams;

    /**
     * Uses a new View per divider, because a view can have only one parent. Color takes priority
     * over resource, and resource over drawable. dividerColorSet marks color as set, -1 marks
     * resource as unset.
     */
    private View newDivider() {
        View divider = new View(this.getContext());
        if (dividerLayoutParams == null) {
            // The height is fixed by whichever style is active when the first divider is made, and
            // then kept; switching style later leaves the earlier height in place.
            dividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, dividerColorSet ? 1 : LayoutParams.WRAP_CONTENT);
        }
        divider.setLayoutParams(dividerLayoutParams);
        if (dividerColorSet) {
            divider.setBackgroundColor(dividerColor);
        } else if (dividerResid != -1) {
            // Resource and drawable are applied as the background, so they stretch to the
            // divider's bounds.
            divider.setBackgroundResource(dividerResid);
        } else if (dividerDrawable != null) {
            divider.setBackgroundDrawable(dividerDrawable);
        }
        return divider;
    }


    public void setDividerEnabled(boolean dividersEnabled) {
        this.dividerEnabled = dividersEnabled;
    }


    /**
     * Choosing a drawable clears both color and resource, which keeps the priority checks in
     * newDivider unambiguous.
     */
    public void setDivider(Drawable divider) {
        dividerDrawable = divider;
        dividerResid = -1;
        dividerColor = -1;
        dividerColorSet = false;
    }


    public void setDividerColor(int color) {
        dividerColor = color;
        dividerColorSet = true;
        dividerDrawable = null;
        dividerResid = -1;
    }

    public void setDividerResource(int resid) {
        dividerResid = resid;
        dividerColor = -1;
        dividerColorSet = false;
        dividerDrawable = null;
    }

    public void setDividerLayoutParams(LinearLayout.LayoutParams dividerLayoutParams) {
        this.dividerLayoutParams = dividerLayoutParams;
    }

    public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
        this.headerDividersEnabled = headerDividersEnabled;
    }


    public void setFooterDividersEnabled(boolean footerDividersEnabled) {
        this.footerDividersEnabled = footerDividersEnabled;
    }

    private View header;
    private View footer;

    /**
     * Only records the view and detaches any previous footer; it joins the bottom of the layout on
     * the next fillChilds.
     */
    public void addFooterView(View v) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = v;
    }

    /**
     * Like addFooterView, the header appears only once fillChilds runs again.
     */
    public void addHeaderView(View v) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = v;

    }

    public void setAdapter(BaseAdapter adapter) {
        // Stops listening to the old adapter before switching, so it can no longer trigger
        // rebuilds.
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.adapter = adapter;
        if (this.adapter == null) {
            // A null adapter empties the layout, header and footer included.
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

    /**
     * With two items and all flags on, the rebuild yields: header, divider, item0, divider, item1,
     * divider, footer.
     */
    private void fillChilds() {
        removeAllViews();
        if (header != null) {
            addView(header);
            if (headerDividersEnabled) {
                addView(newDivider());
            }
        }

        // One LayoutParams instance is shared by all item views: full width, wrapped height,
        // centered horizontally.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, null);
            addView(child, params);
            // A divider follows every item except the last, so none trails the final item; with a
            // single item, no divider is added.
            if (dividerEnabled && i != adapter.getCount() - 1) {
                addView(newDivider());
            }
        }

        if (footer != null) {
            if (footerDividersEnabled) {
                addView(newDivider());
            }
            addView(footer);
        }
    }
}
