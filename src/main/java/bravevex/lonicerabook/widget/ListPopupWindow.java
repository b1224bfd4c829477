/*
 * Dropdown menu of named entries, shown in a PopupWindow tied to an Activity. initView inflates
 * the popup layout, finds its ListView and attaches an inner adapter over data; add, remove and
 * clear edit data and then notify that adapter. The show methods open the popup only if it is not
 * already showing. A click on an entry that has a listener runs the listener and then dismisses
 * the popup. Custom layouts passed to the second constructor must still hold a ListView with id
 * pop_lv, and the item layout a TextView with id name_tv.
 */
package bravevex.lonicerabook.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.R;

/**
 * 列表弹出框窗口
 *
 */

public class ListPopupWindow {

    private Activity activity;
    private ListView lv;
    private PopupWindow pop;
    private List<Menu> data = new ArrayList<>();
    private BaseAdapter adapter;

    /**
     * Defaults used by the single-argument constructor.
     */
    private int layoutId = R.layout.popup_menu;
    private int itemId = R.layout.popup_menu_item;

    public ListPopupWindow(Activity activity) {
        this.activity = activity;
        initView();
    }

    public ListPopupWindow(Activity activity, int layoutId, int itemId) {
        this.activity = activity;
        this.layoutId = layoutId;
        this.itemId = itemId;
        initView();
    }

    private void initView() {
        View v = LayoutInflater.from(activity).inflate(layoutId, null);
        lv = (ListView) v.findViewById(R.id.pop_lv);

        // The popup sizes itself to its content in both directions.
        pop = new PopupWindow(v, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable is the usual PopupWindow setup for closing
        // by back press or by a touch outside it.
        pop.setFocusable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());

        adapter = new PopListAdapter();
        lv.setAdapter(adapter);
    }

    public PopupWindow getPopupWindow() {
        return pop;
    }

    public void setSelection(int position) {
        lv.setSelection(position);
    }

    public void add(Menu menu) {
        data.add(menu);
        adapter.notifyDataSetChanged();
    }

    public void add(int location, Menu menu) {
        data.add(location, menu);
        adapter.notifyDataSetChanged();
    }

    public void add(String name, View.OnClickListener clickListener) {
        data.add(new Menu(name, clickListener));
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes every entry whose name equals the argument, and steps i back after each removal so
     * the entry shifted into that slot is checked too.
     */
    public void remove(String name) {
        for (int i = 0; i < data.size(); i++) {
            Menu menu = data.get(i);
            if (menu.name.equals(name)) {
                data.remove(i);
                i--;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Linear scan by name that stops at the first match.
     */
    public boolean containsMenu(String name) {
        for (int i = 0; i < data.size(); i++) {
            Menu menu = data.get(i);
            if (menu.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    public void clear() {
        data.clear();
        adapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }


    private class PopListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                // Inflates itemId without a parent, so the root layout attributes of the item
                // layout are not resolved against the list.
                v = LayoutInflater.from(activity).inflate(itemId, null);
            }

            final Menu menu = data.get(position);
            TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
            nameTV.setText(menu.name);
            // Reset on every bind, so a recycled row fires the listener of the entry it currently
            // shows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry without a listener ignores clicks and keeps the popup open.
                    if (menu.clickListener != null) {
                        menu.clickListener.onClick(v);
                        dismiss();
                    }
                }
            });

            return v;
        }

    }


    /**
     * PopupWindow#showAsDropDown(View v)
     */
    public void showAsDropDown(View anchor) {
        // A call made while the popup is showing is ignored; it does not move the popup to the new
        // anchor.
        if (!pop.isShowing()) {
            pop.showAsDropDown(anchor);
        }
    }

    /**
     * PopupWindow#showAsDropDown(View anchor, int xoff, int yoff)
     */
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (!pop.isShowing()) {
            pop.showAsDropDown(anchor, xoff, yoff);
        }
    }

    /**
     * PopupWindow#showAtLocation(View parent, int gravity, int x, int y)
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (!pop.isShowing()) {
            pop.showAtLocation(parent, gravity, x, y);
        }
    }

    public boolean isShowing() {
        return pop.isShowing();
    }

    /**
     * PopupWindow#dismiss()
     */
    public void dismiss() {
        if (pop != null) {
            pop.dismiss();
        }
    }


    public static class Menu {
        public String name;
        public View.OnClickListener clickListener;

        public Menu(String name, View.OnClickListener clickListener) {
            this.name = name;

            this.clickListener = clickListener;
        }
    }

}
