/*
 * Lays out every item of a BaseAdapter in one horizontal row, and rebuilds all child views from
 * scratch whenever the adapter reports a change. setAdapter registers an observer, and both the
 * observer's callbacks and setAdapter itself call fillChilds. fillChilds removes every child and
 * re-adds, in order, the header, the items with optional dividers, and the footer. Divider style,
 * header and footer are kept in fields that only fillChilds reads, so changing them shows up on
 * the next rebuild. Dividers come from newDivider, which shares one LayoutParams object among all
 * of them.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 横向的ListView
 *
 */
public class HorizontalListView extends LinearLayout {

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Current data source; fillChilds reads it and runs only after setAdapter has stored a
     * non-null adapter.
     */
    private BaseAdapter adapter;

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
    }

    private boolean dividerEnabled;

    /**
     * Color is the active divider style by default, so dividers are white unless a setter picks
     * another style.
     */
    private int dividerColor = Color.WHITE;

    private boolean dividerColorSet = true;

    private DataSetObserver dataSetObserver;

    /**
     * Read only when newDivider first builds the shared divider LayoutParams; later calls to
     * setDividerWidth don't change params that are already built.
     */
    private int dividerWidth = LayoutParams.WRAP_CONTENT;

    /**
     * -1 means no resource has been chosen.
     */
    private int dividerResid = -1;

    private Drawable dividerDrawable;


    /**
     * Creates a fresh ImageView on each call, because one view can have only one parent. Color
     * wins over resource, and resource over drawable; each setter also clears the other two
     * styles, so only one is ever active.
     */
    private View newDivider() {
        ImageView divider = new ImageView(this.getContext());
        // Built lazily from dividerWidth on the first divider and then reused by every later
        // divider, unless setDividerLayoutParams replaces it.
        if (dividerLayoutParams == null) {
            dividerLayoutParams = new LayoutParams(dividerWidth, LayoutParams.WRAP_CONTENT);
        }
        divider.setLayoutParams(dividerLayoutParams);
        if (dividerColorSet) {
            divider.setBackgroundColor(dividerColor);
        } else if (dividerResid != -1) {
            divider.setImageResource(dividerResid);
        } else if (dividerDrawable != null) {
            divider.setImageDrawable(dividerDrawable);
        }
        return divider;
    }

    public void setDividerEnabled(boolean dividersEnabled) {
        this.dividerEnabled = dividersEnabled;
    }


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

    private LinearLayout.LayoutParams dividerLayoutParams;

    public void setDividerLayoutParams(LinearLayout.LayoutParams dividerLayoutParams) {
        this.dividerLayoutParams = dividerLayoutParams;
    }

    private boolean headerDividersEnabled;
    private boolean footerDividersEnabled;

    public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
        this.headerDividersEnabled = headerDividersEnabled;
    }

    public void setFooterDividersEnabled(boolean footerDividersEnabled) {
        this.footerDividersEnabled = footerDividersEnabled;
    }

    private View header;
    private View footer;

    /**
     * Only stores the view and detaches any previous footer; the new footer joins the end of the
     * row on the next fillChilds.
     */
    public void addFooterView(View v) {
        if (this.footer != null) {
            removeView(this.footer);
        }
        this.footer = v;
    }

    /**
     * Like addFooterView: the header is placed at the start of the row only on the next rebuild.
     */
    public void addHeaderView(View v) {
        if (this.header != null) {
            removeView(this.header);
        }
        this.header = v;

    }

    public void setAdapter(BaseAdapter adapter) {
        // Unregisters from the previous adapter, so that adapter's changes no longer rebuild this
        // view.
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
            dataSetObserver = null;
        }
        this.adapter = adapter;
        if (this.adapter == null) {
            // A null adapter clears the row, header and footer included, with no rebuild.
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
     * With a header, three items and all divider flags on, the rebuild yields: header, divider,
     * item0, divider, item1, divider, item2, divider, footer.
     */
    private void fillChilds() {
        removeAllViews();
        if (header != null) {
            addView(header);
            if (headerDividersEnabled) {
                addView(newDivider());
            }
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            // No convertView is passed, so on each rebuild the adapter is asked for brand-new item
            // views.
            View child = adapter.getView(i, null, null);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            // A divider goes before every item except the first, so dividers sit only between
            // items.
            if (dividerEnabled && i > 0) {
                addView(newDivider());
            }
            addView(child, params);
        }

        if (footer != null) {
            if (footerDividersEnabled) {
                addView(newDivider());
            }
            addView(footer);
        }
    }
}
