/*
 * Side navigation panel: a FrameLayout that inflates an ExpandableListView, puts a profile header
 * (background, photo, name, email) above it, and shows a flat list of Navigation entries as group
 * rows, where only entries flagged as groups have child rows. Callers build entries with the
 * Navigation factory methods and add the top-level ones with the add methods. Each change goes
 * through the adapter's notifyDataSetChanged, which redraws the rows and re-expands every group
 * created as expanded. A group expands or collapses through its row's own click handler, not the
 * list, and each entry's checked flag sets its highlight colour and background.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.DeviceUtils;

/**
 * 侧面导航控件
 *
 */
public class NavigationDrawer extends FrameLayout {
    /**
     * Shows the header view plus one group row per entry of navigations; only the group rows'
     * click handler and the adapter's re-expansion change which groups are open.
     */
    private ExpandableListView lv;
    private BaseExpandableListAdapter adapter;
    private ImageView headerBackgroundIV;
    private ImageView photoIV;
    private TextView nameTV;
    private TextView emailTV;
    private LinearLayout photoLL;

    /**
     * Top-level entries in display order; a group position in the adapter is an index into this
     * list. Child entries are held in their parent's children list, not here.
     */
    private List<Navigation> navigations = new ArrayList<>();
    private Map<Navigation, Boolean> arrowExpandMap = new HashMap<>();
    /**
     * Colour for a checked entry's title and icon; 0 means no highlight, so checked rows keep the
     * default colours.
     */
    private int selectedColor;

    /**
     * Loaded once from the app assets: medium for the name and every row title, regular for the
     * email.
     */
    private Typeface medium;
    private Typeface regular;

    private Animation rotate;

    public NavigationDrawer(Context context) {
        super(context);
        initView(context);
    }

    public NavigationDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NavigationDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    /**
     * Shared by all three constructors; it must run before any setter, because the setters use the
     * views found here.
     */
    private void initView(Context context) {
        medium = Typeface.createFromAsset(getContext()
                .getAssets(), "Roboto-Medium.ttf");
        regular = Typeface.createFromAsset(getContext()
                .getAssets(), "Roboto-Regular.ttf");
        rotate = AnimationUtils.loadAnimation(context, R.drawable.icon_expand);
        rotate.setInterpolator(new LinearInterpolator());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaches the drawer layout straight to this FrameLayout, which is why navigation_lv can
        // be found on this view.
        inflater.inflate(R.layout.app_navigation_list_drawer_group, this,
                true);
        lv = (ExpandableListView) findViewById(R.id.navigation_lv);

        // Inflated without a parent because the list takes it over as a header view.
        View header = inflater.inflate(R.layout.app_navigation_list_header,
                null);
        headerBackgroundIV = (ImageView) header
                .findViewById(R.id.header_background_iv);
        photoIV = (ImageView) header.findViewById(R.id.photo_iv);
        nameTV = (TextView) header.findViewById(R.id.name_tv);
        emailTV = (TextView) header.findViewById(R.id.email_tv);
        photoLL = (LinearLayout) header.findViewById(R.id.photo_ll);

        nameTV.setTypeface(medium);
        emailTV.setTypeface(regular);

        // Added before setAdapter, so the header sits above all navigation rows and scrolls with
        // them.
        lv.addHeaderView(header);

        adapter = new NavigationAdapter();
        lv.setAdapter(adapter);
        // The list's default indicators are removed; group rows draw their own arrow in
        // getGroupView.
        lv.setGroupIndicator(null);
        lv.setChildIndicator(null);
        // Returning true consumes every group tap, so the list never expands or collapses a group
        // on its own; the listener on each row's content view does that instead.
        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;
            }
        });

    }

    /**
     * 状态栏状态发生改变时调用
     *
     * @param visible true表示可见，false表示不可见
     */
    public void onStatusBarChange(boolean visible) {
        // Top padding of the photo block is 16 through DensityUtil.dip2px, plus the status bar
        // height while the bar is visible, so the photo does not sit beneath the bar.
        int padding = DensityUtil.dip2px(getContext(), 16);
        if (visible) {
            padding += DeviceUtils.getStatusBarHeight(getContext());
        }
        photoLL.setPadding(0, padding, 0, 0);
    }


    public void setName(String name) {
        nameTV.setText(name);
    }

    public void setEmail(String email) {
        emailTV.setText(email);
    }

    public void setHeaderBackgroundResource(int resid) {
        headerBackgroundIV.setImageResource(resid);
    }

    public void setPhotoImageResource(int resid) {
        photoIV.setImageResource(resid);
    }

    /**
     * A null or empty path is ignored and the previous image stays; otherwise the path is turned
     * into a file URI string before it reaches the ImageView.
     */
    public void setPhotoImagePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            photoIV.setImageURI(Uri.parse(new File(path).toURI().toString()));
        }
    }

    /**
     * Same empty check as setPhotoImagePath, but the string is parsed as a URI as it is.
     */
    public void setPhotoImageUri(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            photoIV.setImageURI(Uri.parse(uri));
        }
    }

    public void setNameOnClickListener(View.OnClickListener listener) {
        nameTV.setOnClickListener(listener);
    }

    public void setPhotoOnClickListener(View.OnClickListener listener) {
        photoIV.setOnClickListener(listener);
    }

    /**
     * Takes effect at the next redraw; nothing is refreshed here.
     */
    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    /**
     * Child entries are dropped without notice, because they are reached through their parent's
     * children list; only top-level entries join the list.
     */
    public void addNavigation(Navigation navigation) {
        if (!navigation.isChild) {
            navigations.add(navigation);
            adapter.notifyDataSetChanged();
        }
    }

    public void addNavigationFirst(Navigation navigation) {
        if (!navigation.isChild) {
            navigations.add(0, navigation);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The index follows List.add, so a value outside 0..size throws IndexOutOfBoundsException.
     */
    public void addNavigation(Navigation navigation, int index) {
        if (!navigation.isChild) {
            navigations.add(index, navigation);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The index counts top-level entries only; an index out of range throws.
     */
    public void removeNavigation(int index) {
        navigations.remove(index);
        adapter.notifyDataSetChanged();
    }


    /**
     * Empties both collections and redraws; the profile header stays.
     */
    public void clear() {
        navigations.clear();
        arrowExpandMap.clear();
        adapter.notifyDataSetChanged();
    }

    public void setEmailOnClickListener(View.OnClickListener listener) {
        emailTV.setOnClickListener(listener);
    }

    /**
     * Checks the top-level entry at position and unchecks the rest: with three entries and
     * position 1, only the second is checked. Child entries keep their flags, and a position out
     * of range unchecks every top-level entry.
     */
    public void setSelection(int position) {
        for (int i = 0; i < navigations.size(); i++) {
            Navigation navigation = navigations.get(i);
            if (i == position) {
                navigation.isChecked = true;
            } else {
                navigation.isChecked = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Data for one row. Its kind comes from the factory used: divider and header set isHeader,
     * group sets isGroup, child sets isChild and links to its parent, and item sets none of these.
     */
    public static class Navigation {
        public boolean isHeader;
        public int icon;
        public String title;
        public boolean isChecked = false;
        public List<Navigation> children = new ArrayList<>();
        public Navigation parent;
        public View.OnClickListener listener;
        public boolean isGroup;
        public boolean isChild;
        public boolean isExpanded;
        public OnArrowExpandListener expandListener;
        /**
         * Text shown on group rows that have no arrow; child rows always hide it.
         */
        public String counter;

        /**
         * A divider is a header with no title, so its content row is hidden while its separator is
         * made visible.
         */
        public static Navigation createDivider() {
            Navigation navigation = new Navigation();
            navigation.isHeader = true;
            return navigation;
        }

        /**
         * When expanded is true the adapter keeps the group open and a row tap goes to listener.
         * When it is false the row shows an arrow, and a tap toggles the children and reports the
         * new state to expandListener.
         */
        public static Navigation createGroup(boolean expanded, int icon,
                                             String title, OnArrowExpandListener expandListener,
                                             View.OnClickListener listener) {
            Navigation navigation = new Navigation();
            navigation.icon = icon;
            navigation.title = title;
            navigation.isGroup = true;
            navigation.isExpanded = expanded;
            navigation.expandListener = expandListener;
            navigation.listener = listener;
            return navigation;
        }

        /**
         * Appends the new child to parent.children as it is created, so the order of createChild
         * calls is the display order; parent must not be null.
         */
        public static Navigation createChild(Navigation parent, int icon,
                                             String title, boolean isChecked,
                                             View.OnClickListener listener) {
            Navigation navigation = new Navigation();
            navigation.parent = parent;
            parent.children.add(navigation);
            navigation.icon = icon;
            navigation.title = title;
            navigation.isChecked = isChecked;
            navigation.listener = listener;
            navigation.isChild = true;
            return navigation;
        }

        public static Navigation createHeader(String title) {
            Navigation navigation = new Navigation();
            navigation.isHeader = true;
            navigation.title = title;
            return navigation;
        }

        /**
         * A plain top-level entry; it never expands because it is not a group.
         */
        public static Navigation createItem(int icon, String title,
                                            boolean isChecked, View.OnClickListener listener) {
            Navigation navigation = new Navigation();
            navigation.icon = icon;
            navigation.title = title;
            navigation.isChecked = isChecked;
            navigation.listener = listener;
            return navigation;
        }

        public interface OnArrowExpandListener {
            void onArrowExpand(boolean open);
        }

    }

    /**
     * Adapter over navigations. Every group and child view is set up in full on each bind, because
     * convertView may still hold the state of another row.
     */
    private final class NavigationAdapter extends BaseExpandableListAdapter {

        public int getGroupCount() {
            return navigations.size();
        }

        /**
         * Only entries flagged as groups report children; items and headers report 0 and so never
         * expand.
         */
        public int getChildrenCount(int groupPosition) {
            Navigation navigation = navigations.get(groupPosition);
            if (navigation == null || !navigation.isGroup
                    || navigation.children == null) {
                return 0;
            }
            return navigation.children.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return navigations.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return navigations.get(groupPosition).children.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Ids are positions and hasStableIds is false, so an id does not follow an entry across
         * changes.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                // Inflated without a parent; the list lays the row out itself.
                view = LayoutInflater.from(getContext()).inflate(R.layout.app_navigation_list_item, null);
            }

            final Navigation navigation = (Navigation) getGroup(groupPosition);

            final View contentLL = view.findViewById(R.id.content_ll);
            final TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
            final TextView counterTV = (TextView) view.findViewById(R.id.counter_tv);
            final ImageView iconIV = (ImageView) view.findViewById(R.id.icon_iv);
            final ImageView arrowIV = (ImageView) view.findViewById(R.id.arrow_iv);
            final View separator = (View) view.findViewById(R.id.separator);

            titleTV.setTypeface(medium);

            titleTV.setText(navigation.title);

            // Default colours are used unless the entry is not a header, is checked, and a
            // highlight colour has been set.
            if (navigation.isHeader || !navigation.isChecked || selectedColor == 0) {
                titleTV.setTextColor(Color.parseColor("#DE000000"));
                iconIV.setColorFilter(Color.parseColor("#FF8A8A8A"));
            } else {
                titleTV.setTextColor(selectedColor);
                iconIV.setColorFilter(selectedColor);
            }

            counterTV.setText(navigation.counter);

            // Icon 0 means no icon: children use INVISIBLE, which keeps the icon's space so their
            // text lines up with icon rows, while other rows use GONE and drop the slot.
            if (navigation.icon != 0) {
                iconIV.setVisibility(View.VISIBLE);
                iconIV.setImageResource(navigation.icon);
            } else if (navigation.isChild) {
                iconIV.setVisibility(View.INVISIBLE);
            } else {
                iconIV.setVisibility(View.GONE);
            }

            if (navigation.isHeader) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }

            // Headers get a transparent background; other rows get the selected colour when
            // checked, or the item background drawable when not.
            if (!navigation.isHeader) {
                if (navigation.isChecked) {
                    contentLL.setBackgroundColor(getResources().getColor(R.color.navigation_selected));
                } else {
                    contentLL.setBackgroundResource(R.drawable.app_navigation_item_bg);
                }
            } else {
                contentLL.setBackgroundColor(getResources().getColor(R.color.navigation_transparent));
            }

            // A null or empty title, as on a divider, hides the whole content area.
            if (TextUtils.isEmpty(navigation.title)) {
                contentLL.setVisibility(View.GONE);
            } else {
                contentLL.setVisibility(View.VISIBLE);
            }

            // The first row gets a top padding of 8 unless it is a header; the bottom-padding step
            // below keeps this top value.
            if (groupPosition == 0 && !navigation.isHeader) {
                view.setPadding(0, DensityUtil.dip2px(getContext(), 8), 0, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }

            // Collapsible groups show the arrow in place of the counter; always-expanded groups
            // and plain items show the counter.
            if (navigation.isGroup && !navigation.isExpanded) {
                arrowIV.setVisibility(View.VISIBLE);
                counterTV.setVisibility(View.GONE);
            } else {
                arrowIV.setVisibility(View.GONE);
                counterTV.setVisibility(View.VISIBLE);
            }

            // The last row adds a bottom padding of 8: with a single non-header entry, that row
            // gets both the top and the bottom padding.
            if (groupPosition == navigations.size() - 1) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                        view.getPaddingRight(), DensityUtil.dip2px(getContext(), 8));
            }

            if (navigation.isGroup) {
                if (navigation.isExpanded) {
                    contentLL.setOnClickListener(navigation.listener);
                } else {
                    // A new listener is made on each bind; it captures this groupPosition and this
                    // row's arrow view.
                    contentLL.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles the group, then reads the state back from the list, so the
                            // arrow image and the callback match what the list now shows.
                            if (lv.isGroupExpanded(groupPosition)) {
                                lv.collapseGroup(groupPosition);
                            } else {
                                lv.expandGroup(groupPosition);
                            }
                            boolean isExpanded = lv.isGroupExpanded(groupPosition);
                            if (isExpanded) {
                                arrowIV.setImageResource(R.drawable.icon_expand_light_up);
                            } else {
                                arrowIV.setImageResource(R.drawable.icon_expand_light);
                            }
                            if (navigation.expandListener != null) {
                                navigation.expandListener.onArrowExpand(isExpanded);
                            }
                        }
                    });
                }
            } else {
                contentLL.setOnClickListener(navigation.listener);
            }

            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.app_navigation_list_item, null);
            }

            final Navigation navigation = (Navigation) getChild(groupPosition, childPosition);

            final View contentLL = view.findViewById(R.id.content_ll);
            final TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
            final TextView counterTV = (TextView) view.findViewById(R.id.counter_tv);
            final ImageView iconIV = (ImageView) view.findViewById(R.id.icon_iv);
            final ImageView arrowIV = (ImageView) view.findViewById(R.id.arrow_iv);
            final View separator = (View) view.findViewById(R.id.separator);

            titleTV.setTypeface(medium);

            titleTV.setText(navigation.title);

            // Same colour rule as the group rows.
            if (navigation.isHeader || !navigation.isChecked || selectedColor == 0) {
                titleTV.setTextColor(Color.parseColor("#DE000000"));
                iconIV.setColorFilter(Color.parseColor("#FF8A8A8A"));
            } else {
                titleTV.setTextColor(selectedColor);
                iconIV.setColorFilter(selectedColor);
            }


            counterTV.setText(navigation.counter);

            if (navigation.icon != 0) {
                iconIV.setVisibility(View.VISIBLE);
                iconIV.setImageResource(navigation.icon);
            } else if (navigation.isChild) {
                iconIV.setVisibility(View.INVISIBLE);
            } else {
                iconIV.setVisibility(View.GONE);
            }

            if (navigation.isHeader) {
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.GONE);
            }

            if (!navigation.isHeader) {
                if (navigation.isChecked) {
                    contentLL.setBackgroundColor(getResources().getColor(R.color.navigation_selected));
                } else {
                    contentLL.setBackgroundResource(R.drawable.app_navigation_item_bg);
                }
            } else {
                contentLL.setBackgroundColor(getResources().getColor(R.color.navigation_transparent));
            }

            if (TextUtils.isEmpty(navigation.title)) {
                contentLL.setVisibility(View.GONE);
            } else {
                contentLL.setVisibility(View.VISIBLE);
            }

            // Padding, arrow and counter belong to group rows; they are reset here because
            // convertView may be a recycled view that still holds a group row's settings.
            view.setPadding(0, 0, 0, 0);

            arrowIV.setVisibility(View.GONE);

            counterTV.setVisibility(View.GONE);

            // A tap checks the child and unchecks its siblings under the same parent; children of
            // other groups and top-level items keep their flags. The entry's listener runs after
            // that, and then the list redraws.
            contentLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!navigation.isChecked) {
                        navigation.isChecked = true;
                        if (navigation.parent != null && navigation.parent.children != null) {
                            for (int i = 0; i < navigation.parent.children.size(); i++) {
                                Navigation child = navigation.parent.children.get(i);
                                // Navigation does not override equals, so this compares object
                                // identity.
                                if (child.equals(navigation)) {
                                    child.isChecked = true;
                                } else {
                                    child.isChecked = false;
                                }
                            }
                        }
                    }
                    if (navigation.listener != null) {
                        navigation.listener.onClick(v);
                    }
                    // The redraw also re-expands every group flagged as expanded.
                    adapter.notifyDataSetChanged();
                }
            });

            return view;
        }

        /**
         * The list treats children as not selectable; their taps are handled by the content view's
         * listener instead.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * After every data change, groups flagged as expanded are opened again, so they stay open
         * through adds, removals and redraws; collapsible groups are not touched.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            for (int i = 0; i < navigations.size(); i++) {
                Navigation navigation = navigations.get(i);
                if (navigation.isGroup && navigation.isExpanded) {
                    lv.expandGroup(i);
                }
            }
        }
    }
}
