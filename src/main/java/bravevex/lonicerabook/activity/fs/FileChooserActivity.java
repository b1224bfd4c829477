/*
 * Lets the user pick a file or a directory under the device's available storage and hands it back
 * as the "file" extra of a RESULT_OK intent. initData turns the "path" extra into a breadcrumb
 * list of Tab entries running from the storage root down to that directory. initView binds that
 * list both to a horizontal tab strip and to a ViewPager that shows one FileListFragment per tab.
 * Tapping a folder in the current page appends a tab via addTab, while choosing an earlier tab or
 * page goes through selectTab, which drops every deeper tab, keeping the shown page as the last
 * tab. In DIRECTORY mode a done action returns the shown directory and a menu item asks the
 * current fragment to create a folder; in other modes tapping a plain file returns it.
 */
package bravevex.lonicerabook.activity.fs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.widget.HorizontalListView;

/**
 * 文件浏览Activity
 */
public class FileChooserActivity extends TitleActivity {
    /**
     * 文件父目录
     */
    private String path;
    /**
     * 欲选择的文件类型
     */
    private FileType type;
    /**
     * Title bar text from the "title" extra; initView falls back to R.string.fs_select when it is
     * empty.
     */
    private String title;
    /**
     * pager
     */
    private ViewPager pager;
    /**
     * pager适配器
     */
    private FilePagerAdapter pagerAdapter;

    /**
     * Breadcrumb from the storage root down to the shown directory; index i is also page i of the
     * pager, and once selectTab has run only the shown tab has isSelected set.
     */
    private List<Tab> tabs = new ArrayList<Tab>();
    private HorizontalListView tabLV;
    private HorizontalScrollView sv;
    private BaseAdapter tabAdapter;
    /**
     * Posts the delayed scroll that brings the rightmost tab into view after the strip has laid
     * out again.
     */
    private Handler handler = new Handler();
    private ImageView doneIV;
    /**
     * Fragment last made primary by the pager; it is null until the first page is set, so every
     * user of it checks for null.
     */
    private FileListFragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export);

        // initData must run first, because initView reads the type, title and tabs that it fills
        // in.
        initData();

        initView();
    }

    private void initData() {
        Intent i = getIntent();
        this.title = i.getStringExtra("title");

        // A missing type extra means FILE, so plain files can be picked.
        this.type = (FileType) i.getSerializableExtra("type");
        if (this.type == null) {
            this.type = FileType.FILE;
        }

        // Without usable storage there is nothing to browse, so the else branch shows a toast and
        // closes the activity.
        File root = DeviceUtils.getAvailableStorageDirectory(getApplicationContext());
        File file;
        if (root != null && root.exists()) {
            this.path = i.getStringExtra("path");
            if (this.path != null && this.path.length() > 0) {
                file = new File(this.path);
            } else {
                file = root;
            }

            // A path that doesn't exist falls back to the storage root.
            if (!file.exists()) {
                file = root;
            }

            // String-prefix test: a path equal to the root or to one of its ancestors, e.g.
            // /storage for root /storage/emulated/0, is replaced by the root so browsing never
            // starts above it.
            if (root.getAbsolutePath().startsWith(file.getAbsolutePath())) {
                // the directory is special device directory, it means there's
                // no directory indicate to chooser, in this case, use
                // available root directory instand
                file = root;
            }

            // A plain file path gets no tab of its own; only its parent directories end up in the
            // list.
            if (file.isDirectory()) {
                tabs.add(new Tab(file.getName(), file.getAbsolutePath(), true));
            }

            // Walks upward, inserting each parent at the front, and stops at the root's parent so
            // the root becomes the first tab. For root /storage/emulated/0 and path
            // .../0/Books/Novels the tabs become 0, Books, Novels.
            while ((file = file.getParentFile()) != null) {
                if (!file.equals(root.getParentFile())) {
                    tabs.add(0, new Tab(file.getName(), file.getAbsolutePath(), true));
                } else {
                    break;
                }
            }
        } else {
            // tabs stays empty here, so the selectTab(-1, false) that initView still reaches
            // returns at its range check.
            toast(R.string.fs_no_found_storage);
            finish();
            return;
        }

    }

    private void initView() {
        if (TextUtils.isEmpty(title)) {
            title = getResources().getString(R.string.fs_select);
        }
        setTitle(title);

        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSlideMenu(false);

        // Folder creation is offered only when choosing a directory, and the menu acts on
        // whichever page is current.
        if (type == FileType.DIRECTORY) {
            setMoreEnabled(true);
            removeAllMenus();
            addMenu(getString(R.string.fs_create_file_title), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (current != null) {
                        current.showAddFileDialog();
                    }
                }
            });
        } else {
            setMoreEnabled(false);
        }

        if (type == FileType.DIRECTORY) {
            doneIV = addAction(R.drawable.ic_done_white_24dp, R.drawable.title_item_bg, null,
                    getString(R.string.com_done));
            doneIV.setPadding(DensityUtil.dip2px(this, 16), 0,
                    DensityUtil.dip2px(this, 16), 0);
            doneIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns the directory of the page on screen, read from tabs at the pager's
                    // current index.
                    returnResult(new File(tabs.get(pager.getCurrentItem()).dir));
                    finish();
                }
            });
            doneIV.setVisibility(View.VISIBLE);
        }

        sv = (HorizontalScrollView) findViewById(R.id.tab_bg_ll);
        tabAdapter = new TabAdapter();
        tabLV = (HorizontalListView) this.findViewById(R.id.tab_ll);
        tabLV.setDividerEnabled(true);
        tabLV.setDivider(getResources().getDrawable(R.drawable.ic_action_arrow_right));
        tabLV.setAdapter(tabAdapter);
        // Runs on every layout pass and indents the tab strip by the back icon's measured width
        // minus 10dp.
        tabLV.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int backWidth = findViewById(R.id.back_iv).getMeasuredWidth();
                        tabLV.setPadding(
                                backWidth - DensityUtil.dip2px(FileChooserActivity.this.getApplicationContext(), 10), 0, 0, 0);
                    }
                });

        pager = (ViewPager) this.findViewById(R.id.pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The pager already shows this position, so selectTab is told not to move it
                // again.
                selectTab(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The adapter reads tabs directly, so tabs must already be filled at this point.
        pagerAdapter = new FilePagerAdapter(this.getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Shows the deepest tab and clears isSelected on the others, which initData left all set
        // to true.
        selectTab(tabs.size() - 1, false);
    }

    /**
     * Only sets the result; each caller calls finish() itself.
     */
    private void returnResult(File file) {
        Intent data = new Intent();
        data.putExtra("file", file);
        setResult(RESULT_OK, data);
    }

    /**
     * Opens a child directory of the shown page. The shown page is the last tab because selectTab
     * drops deeper tabs on every page change, so the child lands right after it.
     */
    private void addTab(File file) {
        tabs.get(pager.getCurrentItem()).isSelected = false;

        Tab childTab = new Tab(file.getName(), file.getAbsolutePath(), true);
        tabs.add(childTab);
        tabLV.setDividerEnabled(true);
        tabAdapter.notifyDataSetChanged();
        pagerAdapter.notifyDataSetChanged();

        // The listener is detached while jumping to the new last page, so onPageSelected doesn't
        // run selectTab for a tab that addTab already marked selected; an equivalent listener is
        // then attached again.
        pager.setOnPageChangeListener(null);
        pager.setCurrentItem(this.tabs.size() - 1);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Delayed 50ms so the strip has laid out the new tab before it is scrolled to its right
        // end.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sv.fullScroll(View.FOCUS_RIGHT);
            }
        }, 50);
    }

    /**
     * Makes position the shown tab: deeper tabs are removed, only this one is marked selected, and
     * both adapters are refreshed. hasPageChanaged is true when the pager itself reported the
     * change; otherwise the pager is moved here. Out-of-range positions, including -1 for an empty
     * list, do nothing.
     */
    private void selectTab(int position, boolean hasPageChanaged) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }

        for (int i = 0; i < tabs.size(); i++) {
            // Removing at i shifts later tabs down, so i-- revisits the same index; with four tabs
            // and position 1 this removes indices 2 and 3 in two passes.
            if (i > position) {
                tabs.remove(i);
                i--;
            } else {
                Tab tab = tabs.get(i);
                if (i == position) {
                    tab.isSelected = true;
                } else {
                    tab.isSelected = false;
                }
            }
        }
        tabAdapter.notifyDataSetChanged();
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop pages beyond
        // the new last tab and rebuild the rest.
        pagerAdapter.notifyDataSetChanged();
        if (!hasPageChanaged) {
            this.pager.setCurrentItem(position);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sv.fullScroll(View.FOCUS_RIGHT);
            }
        }, 50);
    }

    /**
     * Passes the refresh on to the page on screen so it re-reads its directory.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        if (current != null) {
            current.onRefresh();
        }
    }

    /**
     * Serves one page per tab, with page i listing tabs.get(i).dir.
     */
    private class FilePagerAdapter extends FragmentPagerAdapter {

        public FilePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        /**
         * Creates an unconfigured fragment; instantiateItem supplies its directory, type and
         * listener.
         */
        @Override
        public Fragment getItem(int position) {
            FileListFragment fragment = (FileListFragment) FileListFragment.instantiate(
                    FileChooserActivity.this.getApplicationContext(),
                    FileListFragment.class.getName());

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem may return a fragment the FragmentManager already holds for
            // this position, so the setup below runs on every call rather than in getItem.
            FileListFragment fragment = (FileListFragment) super.instantiateItem(container, position);
            final Tab tab = tabs.get(position);
            fragment.setDirectory(tab.dir);
            fragment.setType(type);
            fragment.setFragmentListener(new FileListFragment.FragmentListener() {
                @Override
                public void onFileClick(File file) {
                    // Folders always open as a new tab; plain files are returned only outside
                    // DIRECTORY mode and are ignored inside it.
                    if (file.isDirectory()) {
                        addTab(file);
                    } else {
                        if (type != FileType.DIRECTORY) {
                            returnResult(file);
                            finish();
                        }
                    }
                }
            });
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            final FileListFragment fragment = (FileListFragment) object;
            if (fragment != current) {
                current = fragment;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every page as changed, so notifyDataSetChanged rebuilds the pages after tabs
            // is truncated or grown.
            return POSITION_NONE;
        }
    }

    /**
     * Breadcrumb entry: name is the label shown, dir is the absolute path its page lists, and
     * isSelected picks the label colour.
     */
    private final class Tab {
        public Tab(String name, String dir, boolean isSelected) {
            this.name = name;
            this.dir = dir;
            this.isSelected = isSelected;
        }

        public String name;
        public String dir;
        public boolean isSelected;
    }

    /**
     * Feeds tabs to the breadcrumb strip; a new view is inflated for every position.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getApplicationContext()).inflate(
                    R.layout.category_tab_list_item, null);
            TextView tabTV = (TextView) v.findViewById(R.id.category_tab_tv);
            final Tab tab = tabs.get(position);
            tabTV.setText(tab.name);
            // The selected colour marks the tab whose page is on screen.
            if (tab.isSelected) {
                tabTV.setTextColor(getResources().getColor(R.color.category_tab_selected));
            } else {
                tabTV.setTextColor(getResources().getColor(R.color.category_tab_not_selected));
            }
            tabTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tab.isSelected) {
                        return;
                    }
                }
            });
            final int position1 = position;
            // Tapping an unselected tab moves the pager to it and drops the deeper tabs; tapping
            // the shown tab does nothing.
            tabTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tab.isSelected) {
                        return;
                    }
                    selectTab(position1, false);
                }
            });
            return v;
        }
    }

}
