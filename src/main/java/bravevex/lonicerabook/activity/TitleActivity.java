/*
 * Base activity that adds a title bar and a drop-down menu to a page. onCreate builds the popup
 * menu with add-transaction, sync and search entries; each setContentView overload then calls
 * initTitleView, which finds the TitleView and wires its back, more, add and refresh buttons.
 * Subclasses override initTitleView and must call super first. The setters forward to the title
 * view: some skip a null view, the others need setContentView to have run. Refresh start and end
 * show and hide the title bar's loading indicator.
 */
package bravevex.lonicerabook.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bravevex.android.sdk.eventbus.EventBus;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.widget.ListPopupWindow;
import bravevex.lonicerabook.widget.TitleView;

/**
 * 拥有标题栏的窗体
 *
 */
public class TitleActivity extends BaseActivity {

    private TitleView titleView;

    private ListPopupWindow menus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The menu exists only after onCreate, so the addMenu and removeMenu methods must be
        // called after it. Built-in order is add transaction, sync, search; the indexed addMenu
        // overloads insert relative to these.
        menus = new ListPopupWindow(this);
        menus.add(getString(R.string.app_add_transaction), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageRouter.jumpToCalculator(TitleActivity.this, null, 0, true);
            }
        });
        menus.add(getString(R.string.app_sync), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sync();
            }
        });

        menus.add(getString(R.string.app_search), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageRouter.jumpToSearch(TitleActivity.this);
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initTitleView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initTitleView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initTitleView();
    }

    protected void initTitleView() {
        // The layout must contain the titleView id; the listeners below are the defaults that the
        // public setters later replace.
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        titleView.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is placed from the screen width, not the anchor's. For a 1080 px wide
                // screen, x = 1080 * 0.45 - 7 = 479; y = -height + 1 lifts it to one pixel below
                // the title bar's top, so it covers the bar; update then sets its width to 1080 *
                // 0.55 = 594 px with wrapped height.
                double windowWidth = getResources().getDisplayMetrics().widthPixels;
                menus.showAsDropDown(titleView, (int) (windowWidth * 0.45f - 7), -titleView.getHeight() + 1);
                menus.getPopupWindow().update((int) (windowWidth * 0.55f), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        titleView.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToCalculator(TitleActivity.this, null, 0, true);
            }
        });
        titleView.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh from the title bar passes false to requestRefresh, unlike the
                // account-book switch in NavigationActivity, which passes true.
                requestRefresh(false);
            }
        });
    }

    @Override
    public void onRefreshing() {
        super.onRefreshing();
        showLoading();
    }

    @Override
    public void onRefreshed() {
        super.onRefreshed();
        hideLoading();
    }

    /**
     * The null-checked setters do nothing before a layout is set; the unchecked ones from
     * setOnAddClickListener through addAction need setContentView to have run.
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setTitle(title);
        }
    }

    public void setTitleOnClickListener(View.OnClickListener listener) {
        if (titleView != null) {
            titleView.setTitleOnClickListener(listener);
        }
    }

    @Override
    public void setTitle(int id) {
        if (titleView != null) {
            titleView.setTitle(id);
        }
    }

    public String getTitleString() {
        return titleView != null ? titleView.getTitleString() : null;
    }

    public void setOnAddClickListener(View.OnClickListener l) {
        titleView.setOnAddClickListener(l);
    }

    public void setAddEnabled(boolean enable) {
        titleView.setAddEnabled(enable);
    }

    public void setRefreshEnabled(boolean enbale) {
        titleView.setRefreshEnabled(enbale);
    }

    public void setOnRefreshClickListener(View.OnClickListener l) {
        titleView.setOnRefreshClickListener(l);
    }

    public void setAddLongClickHint(int stringId) {
        titleView.setAddLongClickHint(stringId);
    }

    public void setMoreEnabled(boolean enbale) {
        titleView.setMoreEnabled(enbale);
    }

    public void setOnBackClickListener(View.OnClickListener l) {
        if (titleView != null) {
            titleView.setOnBackClickListener(l);
        }
    }

    public void setSlideMenu(boolean back) {
        if (titleView != null) {
            titleView.setSlideMenu(back);
        }
    }

    public void setOnSlideClickListener(View.OnClickListener l) {
        if (titleView != null) {
            titleView.setOnSlideClickListener(l);
        }
    }

    public ImageView getSlideView() {
        return titleView.getSlideView();
    }

    public void showLoading() {
        titleView.showLoading();
    }

    public void hideLoading() {
        titleView.hideLoading();
    }

    public ImageView addAction(int imgId, int desId, View.OnClickListener listener, String tag) {
        return titleView.addAction(imgId, desId, listener, tag);
    }

    public void setTitleBackgroundColor(int color) {
        titleView.setTitleBackgroundColor(color);
        // After the color change, the "statusbar.change" event is sent on the shared EventBus so
        // its subscribers can react.
        EventBus.getInstance().sendEvent("statusbar.change");
    }

    public int getTitleBackgroundColor() {
        return titleView.getTitleBackgroundColor();
    }

    public void setActionBackgroundResource(int resId) {
        titleView.setActionBackgroundResource(resId);
    }

    public void addMenu(ListPopupWindow.Menu menu) {
        menus.add(menu);
    }

    public void addMenu(int atIndex, ListPopupWindow.Menu menu) {
        menus.add(atIndex, menu);
    }

    public void addMenu(String name, View.OnClickListener listener) {
        menus.add(name, listener);
    }

    public void addMenu(int atIndex, String name, View.OnClickListener listener) {
        // Wraps name and listener in a Menu before inserting it at the given position.
        menus.add(atIndex, new ListPopupWindow.Menu(name, listener));
    }

    public void removeMenu(String name) {
        // Menus are removed and looked up by their display name.
        menus.remove(name);
    }


    public boolean containsMenu(String name) {
        return menus.containsMenu(name);
    }

    public void removeAllMenus() {
        menus.clear();
    }


}
