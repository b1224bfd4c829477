/*
 * Shows categories as CategoryListFragment pages in a ViewPager, one page per entry of the shared
 * tabs list. That list holds either the expense, income and transfer tabs, or, after a top-level
 * category is opened, the tab it came from plus one child tab. The same list feeds the horizontal
 * tab strip through TabAdapter and the pager through CategoryPagerAdapter, so a list index is both
 * a tab position and a page position. CategoryPagerAdapter.setPrimaryItem records the visible
 * fragment in current, and the title-bar icons, FAB, menus and back key all act on that fragment.
 * Fragment callbacks switch the title bar among normal, selection and sort modes.
 */
package bravevex.lonicerabook.activity.category;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.widget.HorizontalListView;

/**
 * Uses TitleActivity's title-bar helpers (addAction, addMenu, setTitleBackgroundColor,
 * setMoreEnabled) to show which mode the current page is in.
 */
public class CategoryManageActivity extends TitleActivity {

    private ViewPager pager;
    private CategoryPagerAdapter pagerAdapter;
    private BaseAdapter tabAdapter;
    private HorizontalListView tabLV;
    private HorizontalScrollView scrollView;
    private ImageView trashIV;
    private ImageView editIV;
    private ImageView doneIV;

    public Tab incomeTab;
    public Tab expenseTab;
    public Tab transferTab;

    /**
     * Holds either the three top-level tabs or exactly two tabs: a top-level tab followed by a
     * PAGE_CHILD tab. Tab does not override equals, so equals and indexOf on this list compare by
     * identity.
     */
    private List<Tab> tabs = new ArrayList<Tab>();
    private FloatingActionButton fab;
    /**
     * The pager's primary fragment, assigned in CategoryPagerAdapter.setPrimaryItem; it stays null
     * until the pager sets its first primary item, so every use checks for null.
     */
    private CategoryListFragment current;
    /**
     * One interpolator shared by the show and hide FAB animations.
     */
    private static final Interpolator polator = new FastOutSlowInInterpolator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);
        // Tabs must exist before initView, because initView ends with selectTab(0, true) and both
        // adapters read the tabs list.
        initData();
        initView();
    }

    private void initData() {
        expenseTab = new Tab(getString(R.string.category_tab_expense), CategoryListFragment.PAGE_EXPENSE, false, null);
        incomeTab = new Tab(getString(R.string.category_tab_income), CategoryListFragment.PAGE_INCOME, false, null);
        transferTab = new Tab(getString(R.string.category_tab_transfer), CategoryListFragment.PAGE_TRANSFER, false, null);
        tabs.add(expenseTab);
        tabs.add(incomeTab);
        tabs.add(transferTab);
    }

    private void initView() {
        setTitle(R.string.app_category);
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSlideMenu(false);
        removeMenu(getString(R.string.app_setting));
        editIV = addAction(R.drawable.ic_action_edit, R.drawable.category_action_bg, null, getString(R.string.com_rname));
        trashIV = addAction(R.drawable.ic_action_trash, R.drawable.category_action_bg, null, getString(R.string.com_delete));
        doneIV = addAction(R.drawable.ic_done_white_24dp, R.drawable.category_action_bg, null, getString(R.string.com_done));
        // Adds 16dp of horizontal padding to the done icon only; the edit and trash icons keep
        // their default padding.
        doneIV.setPadding(DensityUtil.dip2px(this, 16), 0, DensityUtil.dip2px(this, 16), 0);

        doneIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon acts on the visible page, which updateOrder saves; the outcome comes
                // back through onOrderState.
                if (current != null) {
                    current.updateOrder();
                }
            }
        });

        editIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != null) {
                    current.showReNameDialog();
                }
            }
        });

        trashIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != null) {
                    current.showDeleteDialog();
                }
            }
        });

        // The three icons start hidden. showEditView reveals edit and trash, and showSortView
        // reveals done.
        editIV.setVisibility(View.GONE);
        trashIV.setVisibility(View.GONE);
        doneIV.setVisibility(View.GONE);

        scrollView = (HorizontalScrollView) findViewById(R.id.tab_bg_ll);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (current != null) {
                    current.showAddCategoryDialog();
                }
            }
        });

        tabAdapter = new TabAdapter();
        tabLV = (HorizontalListView) findViewById(R.id.tab_ll);

        tabLV.setDividerEnabled(true);
        tabLV.setDivider(getResources().getDrawable(R.drawable.ic_action_arrow_right));
        tabLV.setAdapter(tabAdapter);

        // Runs on every layout pass. It indents the tab strip by the back button's measured width
        // minus 10dp, so the first tab sits next to the back icon even when that width changes.
        tabLV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int backWidth = findViewById(R.id.back_iv).getMeasuredWidth();
                tabLV.setPadding(backWidth - DensityUtil.dip2px(getApplicationContext(), 10), 0, 0, 0);
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Passes true because the pager has already moved, so selectTab only updates the
                // tab strip and does not call setCurrentItem again.
                selectTab(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);

        // Marks expense, at index 0, as selected on start. The pager is already on page 0, so no
        // page change is requested.
        selectTab(0, true);
    }

    /**
     * Marks the tab at position as selected and keeps the tabs list consistent. If a child tab
     * follows the chosen tab, the list goes back to the three top-level tabs. hasPageChanaged is
     * true when the pager has already moved to position, and false when the pager must be moved
     * here.
     */
    private void selectTab(int position, boolean hasPageChanaged) {
        // Out-of-range positions are ignored, including an empty list.
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        Tab selected = tabs.get(position);
        Tab next = null;
        if (position + 1 < tabs.size()) {
            next = tabs.get(position + 1);
        }
        if (next != null) {
            // A child tab directly after the chosen tab means the user is leaving the child view.
            // Example: tabs [income, child] and position 0. The child is removed, and PAGE_INCOME
            // inserts expense at 0 and appends transfer, giving [expense, income, transfer].
            if (next.pageType == CategoryListFragment.PAGE_CHILD) {
                tabs.remove(next);
                switch (selected.pageType) {
                    case CategoryListFragment.PAGE_EXPENSE:
                        tabs.add(incomeTab);
                        tabs.add(transferTab);
                        break;
                    case CategoryListFragment.PAGE_INCOME:
                        tabs.add(0, expenseTab);
                        tabs.add(transferTab);
                        break;
                    case CategoryListFragment.PAGE_TRANSFER:
                        tabs.add(0, expenseTab);
                        tabs.add(1, incomeTab);
                        break;
                    case CategoryListFragment.PAGE_CHILD:
                        // The chosen tab cannot itself be a child while a child tab follows it,
                        // because the list never holds two child tabs.
                        throw new IllegalStateException("impossible to reach pageType:" + selected.pageType);
                    default:
                        throw new IllegalArgumentException("unknown pageType:" + selected.pageType);
                }
                pagerAdapter.notifyDataSetChanged();
                // After the rebuild, selected may have moved (income goes from 0 to 1 in the
                // example above), so the pager is pointed at its new index.
                pager.setCurrentItem(tabs.indexOf(selected));
            }
        }
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            if (tab.equals(selected)) {
                tabs.get(i).isSelected = true;
            } else {
                tabs.get(i).isSelected = false;
            }
        }
        // Divider arrows between tabs are shown only while a child tab is selected, giving a
        // parent-to-child breadcrumb.
        if (selected.pageType == CategoryListFragment.PAGE_CHILD) {
            tabLV.setDividerEnabled(true);
        } else {
            tabLV.setDividerEnabled(false);
        }
        tabAdapter.notifyDataSetChanged();
        if (!hasPageChanaged) {
            // Used for tab clicks and the back key, where the pager has not yet moved.
            pager.setCurrentItem(tabs.indexOf(selected));
        }
    }

    /**
     * Replaces the tabs with the tab of the current page followed by a child tab for category,
     * then shows that child page at index 1.
     */
    private void addChildTab(Category category) {
        // The tab is looked up through the pager's current index, so it is the one whose page
        // produced the click.
        Tab current = tabs.get(pager.getCurrentItem());
        current.isSelected = false;
        tabs.clear();
        tabs.add(current);
        // The child tab is created already selected, while the parent was just deselected, so
        // selection flags are correct without calling selectTab.
        Tab childTab = new Tab(category.name, CategoryListFragment.PAGE_CHILD, true, category);
        tabs.add(childTab);
        tabLV.setDividerEnabled(true);
        tabAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();
        // The listener is detached while moving to page 1, so that move does not call selectTab.
        // An equivalent listener is attached again right after.
        pager.setOnPageChangeListener(null);
        pager.setCurrentItem(1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Selection mode: the title shows the number of selected items. The edit and delete icons
     * appear only if the fragment supports those actions, and the FAB is hidden.
     */
    private void showEditView(CategoryListFragment current) {
        setTitle(String.valueOf(current.getItemSelectedCount()));
        setTitleBackgroundColor(getResources().getColor(R.color.category_title_selected));
        setActionBackgroundResource(R.drawable.category_action_bg);
        scrollView.setBackgroundColor(getResources().getColor(R.color.category_title_selected));

        if (current.isSupportEdit()) {
            editIV.setVisibility(View.VISIBLE);
        } else {
            editIV.setVisibility(View.GONE);
        }

        if (current.isSupportDelete()) {
            trashIV.setVisibility(View.VISIBLE);
        } else {
            trashIV.setVisibility(View.GONE);
        }

        doneIV.setVisibility(View.GONE);

        hideFab();
        refreshMenus(current);
    }

    /**
     * Normal mode: the default title and colours return, the FAB shows only if the page supports
     * adding, and menus are rebuilt for this page.
     */
    private void showNormalView(CategoryListFragment current) {
        setTitle(R.string.app_category);
        setTitleBackgroundColor(getResources().getColor(R.color.title_normal));
        setActionBackgroundResource(R.drawable.title_item_bg);
        scrollView.setBackgroundColor(getResources().getColor(R.color.title_normal));

        editIV.setVisibility(View.GONE);
        trashIV.setVisibility(View.GONE);

        if (current.isSupportAdd()) {
            showFab();
        } else {
            hideFab();
        }
        doneIV.setVisibility(View.GONE);
        refreshMenus(current);
    }

    /**
     * Sort mode: only the done icon stays, all menus are removed, the overflow is disabled, and
     * the FAB is hidden until the order is saved or the back key is pressed.
     */
    private void showSortView(CategoryListFragment current) {
        setTitle(R.string.com_sort);

        setTitleBackgroundColor(getResources().getColor(R.color.category_title_selected));
        setActionBackgroundResource(R.drawable.category_action_bg);
        scrollView.setBackgroundColor(getResources().getColor(R.color.category_title_selected));

        editIV.setVisibility(View.GONE);
        trashIV.setVisibility(View.GONE);

        doneIV.setVisibility(View.VISIBLE);
        removeAllMenus();
        setMoreEnabled(false);
        hideFab();
    }

    /**
     * Rebuilds the overflow menu from the fragment's capabilities. The listeners capture that
     * fragment rather than reading the current field when clicked.
     */
    private void refreshMenus(final CategoryListFragment current) {
        removeAllMenus();
        if (current.isSupportSorting()) {
            //添加排序菜单
            addMenu(getString(R.string.com_sort), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current.setDraggable(true);
                    showSortView(current);
                }
            });
        }
        if (current.isSupportSync()) {
            //同步
            addMenu(getString(R.string.app_sync), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sync();
                }
            });
        }
        if (current.isSupportCheckAll()) {
            //全选
            addMenu(getString(R.string.com_checkall), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Check-all toggles: a fully selected page is cleared, any other page is fully
                    // selected.
                    if (current.isSelectedAll()) {
                        current.clearSelected();
                    } else {
                        current.selectAll();
                    }
                }
            });
        }
        // Turns the overflow back on, since showSortView disables it.
        setMoreEnabled(true);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (current != null) {
            current.onRefresh();
        }
    }

    public void showFab() {
        // A visible and clickable FAB is treated as already shown. Clickability marks shown versus
        // hidden, because visibility stays VISIBLE while the hide animation runs.
        if (fab == null || (fab.getVisibility() == View.VISIBLE && fab.isClickable())) {
            return;
        }
        fab.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.design_fab_in);
        anim.setDuration(200);
        // Fill-after keeps the animation's final state once it ends.
        anim.setFillAfter(true);
        anim.setInterpolator(polator);
        fab.startAnimation(anim);

        // The FAB becomes clickable at the start of the show animation, which also stops a pending
        // hide from setting GONE.
        fab.setClickable(true);
    }

    public void hideFab() {
        // Returns early only when the FAB is already GONE. A FAB that is still fading out gets the
        // hide animation started again.
        if (fab == null || fab.getVisibility() == View.GONE) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.design_fab_out);
        anim.setInterpolator(polator);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The FAB is set GONE only if showFab has not run since this hide began. A showFab
                // in between makes the FAB clickable again, so it stays visible.
                if (!fab.isClickable()) {
                    fab.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        fab.startAnimation(anim);

        // Clearing clickability right away blocks taps during the fade, and it is the flag
        // onAnimationEnd checks.
        fab.setClickable(false);
    }

    /**
     * The back key undoes one state per press, in this order: clear selection, then leave sort
     * mode, then leave the child page. Only then does the activity close.
     */
    @Override
    public void onBackPressed() {
        if (current != null) {
            if (current.hasItemSelected()) {
                current.clearSelected();
                return;
            }
            if (current.isDraggable()) {
                // Leaving sort mode turns dragging off and reloads the list through onRefresh
                // before restoring normal mode.
                current.setDraggable(false);
                current.onRefresh();
                showNormalView(current);
                return;
            }
            if (current.getPageType() == CategoryListFragment.PAGE_CHILD) {
                // On a child page, index 0 is the parent tab. Selecting it rebuilds the three
                // top-level tabs, and false makes selectTab move the pager there.
                selectTab(0, false);
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Pages come from the tabs list, and every page is rebuilt when that list changes.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Page type of the last primary fragment; -1 means none recorded yet.
         */
        private int currentPageType = -1;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Tab tab = tabs.get(position);
            // Creates a fragment only when the fragment manager has none for this position.
            // Existing fragments are reused and retargeted in instantiateItem.
            return CategoryListFragment.newInstance(tab.pageType, tab.category);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CategoryListFragment fragment = (CategoryListFragment) super.instantiateItem(container, position);
            //update arguments, because arguments maybe changed when viewpager slides
            Tab tab = tabs.get(position);
            fragment.updateArguments(tab.pageType, tab.category);
            // A new listener replaces the old one each time the fragment is instantiated, so it
            // always reaches this activity.
            fragment.setFragmentListener(new CategoryListFragment.FragmentListener() {

                @Override
                public void onCategoryClick(Category category) {
                    // A subcategory, or any category when secondary categories are turned off,
                    // opens its transaction list. A top-level category with secondary categories
                    // on opens a child tab instead.
                    if (category.parentId > 0 || !getUserPrefsManager().isUseSecondaryCategory()) {
                        TransactionView qv = new TransactionView();
                        if (!TextUtils.isEmpty(category.name)) {
                            qv.title = category.name;
                        } else {
                            qv.title = getString(R.string.app_no_category);
                        }
                        // The filter holds this category's id, and isContainSubCategories also
                        // includes its subcategories.
                        qv.addCategoryId(category.id);
                        qv.isContainSubCategories = true;
                        PageRouter.jumpToTransactions(CategoryManageActivity.this, qv);
                    } else {
                        addChildTab(category);
                    }
                }

                @Override
                public void onItemSelectedChange(CategoryListFragment fragment, int count) {
                    // A count of 0 means the last selected item was deselected, so normal mode
                    // returns.
                    if (count > 0) {
                        showEditView(fragment);
                    } else {
                        showNormalView(fragment);
                    }
                }

                @Override
                public void onPageChange(CategoryListFragment fragment, boolean isVisible) {
                    if (isVisible) {
                        showNormalView(fragment);
                    }
                }

                @Override
                public void onOrderState(boolean chanaged, boolean success) {
                    // Nothing was reordered, so sort mode simply ends.
                    if (!chanaged) {
                        current.setDraggable(false);
                        showNormalView(current);
                        return;
                    }
                    if (success) {
                        toast(R.string.category_order_updated);
                        current.setDraggable(false);
                        current.onRefresh();
                        showNormalView(current);
                    } else {
                        // On a failed save, sort mode stays so the user can retry with done or
                        // leave with back.
                        toast(R.string.app_unkonwn_error);
                    }
                }

                @Override
                public void onDeleteState(boolean hasSelected, boolean success) {
                    if (!hasSelected) {
                        showNormalView(current);
                        return;
                    }
                    if (success) {
                        toast(R.string.com_deleted);
                        current.onRefresh();
                        showNormalView(current);
                    } else {
                        toast(R.string.app_unkonwn_error);
                    }
                }

                @Override
                public void onReNameState(boolean hasSelected, boolean success) {
                    // The rename dialog closed with nothing selected, so normal mode returns
                    // without reloading.
                    if (!hasSelected) {
                        showNormalView(current);
                        return;
                    }
                    // A failed rename shows no message and leaves selection mode as it is.
                    if (success) {
                        current.onRefresh();
                        showNormalView(current);
                    }
                }

                @Override
                public void onCategoryCreate(boolean success) {
                    if (success) {
                        showNormalView(current);
                    }
                }

            });
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            final CategoryListFragment fragment = (CategoryListFragment) object;
            if (fragment != current) {
                // The pager adds a new page's fragment only after this call; it is added now,
                // since refreshing it needs its activity.
                finishUpdate(container);
                if (current != null) {
                    current.onPageChanged(false);
                }
                if (fragment != null) {
                    fragment.onRefresh();
                    fragment.onPageChanged(true);

                }
                // current is updated after the old fragment is told it is hidden, so
                // onPageChanged(false) reaches the page being left.
                current = fragment;
                if (current != null) {
                    currentPageType = current.getPageType();
                }
            } else {
                // The same fragment object can be retargeted to a different page type by
                // updateArguments, for example after addChildTab rebuilds the list. A change of
                // type is handled like a newly visible page.
                if (fragment != null) {
                    // On the first call for an unchanged fragment, the type is only recorded and
                    // nothing is refreshed.
                    if (currentPageType == -1) {
                        currentPageType = fragment.getPageType();
                    } else {
                        if (currentPageType != fragment.getPageType()) {
                            fragment.onRefresh();
                            fragment.onPageChanged(true);
                            currentPageType = fragment.getPageType();
                        }
                    }
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            //可以让调用notifyDataSetChanged以后强制刷新
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }
    }

    /**
     * One entry in the tab strip and pager. category is set only for PAGE_CHILD tabs and is null
     * for the three top-level tabs.
     */
    private final class Tab {
        public String name;
        public int pageType;
        public boolean isSelected;
        public Category category;

        public Tab(String name, int pageType, boolean isSelected, Category category) {
            this.name = name;
            this.pageType = pageType;
            this.isSelected = isSelected;
            this.category = category;
        }
    }

    /**
     * Renders the tabs list as the tab strip. Item ids are positions, so ids change whenever the
     * list is rebuilt.
     */
    private final class TabAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Object getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not used.
            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.category_tab_list_item, null);
            TextView tabTV = (TextView) v.findViewById(R.id.category_tab_tv);

            final Tab tab = tabs.get(position);

            tabTV.setText(tab.name);

            if (tab.isSelected) {
                tabTV.setTextColor(getResources().getColor(R.color.category_tab_selected));
            } else {
                tabTV.setTextColor(getResources().getColor(R.color.category_tab_not_selected));
            }

            tabTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected tab does nothing. Any other tab calls selectTab with
                    // false so the pager follows, and on a child page, tapping the parent restores
                    // the three top-level tabs.
                    if (tab.isSelected) {
                        return;
                    }
                    selectTab(position, false);
                }
            });

            return v;
        }
    }


}
