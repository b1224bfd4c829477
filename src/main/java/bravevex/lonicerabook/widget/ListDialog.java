/*
 * Dialog that presents a scrollable list of named Menu entries, each optionally carrying a click
 * listener. initView inflates the layout, wires a private adapter over the data list, and sets an
 * empty view that shows while the list has no entries. Every add, remove and clear edits data and
 * then notifies the adapter. The adapter hands row building to getItemView, which subclasses can
 * override. Clicking a row whose entry has a listener runs that listener and then dismisses the
 * dialog.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.R;

/**
 * 列表对话框
 *
 */

public class ListDialog extends TitleDialog {

    private ListView lv;
    private TextView emptyTV;
    private BaseAdapter adapter;

    /**
     * Protected so that subclasses overriding getItemView can read entries; direct edits need a
     * notifyDataSetChanged call afterwards.
     */
    protected List<Menu> data = new ArrayList<>();


    public ListDialog(Context context) {
        super(context);

        initView();
    }

    public ListDialog(Context context, int theme) {
        super(context, theme);

        initView();
    }

    public ListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        initView();
    }

    private void initView() {
        this.setContentView(R.layout.app_list_dialog);

        lv = (ListView) findViewById(R.id.list_dialog_lv);
        emptyTV = (TextView) findViewById(R.id.empty_tv);

        adapter = new DialogAdapter();
        lv.setAdapter(adapter);
        lv.setEmptyView(emptyTV);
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
     * Removes every entry with that name, not just the first. TextUtils.equals treats two nulls as
     * equal, so passing null removes entries whose name is null.
     */
    public void remove(String name) {
        for (int i = 0; i < data.size(); i++) {
            Menu menu = data.get(i);
            if (TextUtils.equals(menu.name, name)) {
                data.remove(i);
                // Steps back because removal shifts the next entry into index i; without this, an
                // adjacent match would be skipped.
                i--;
            }
        }

        adapter.notifyDataSetChanged();
    }


    public void clear() {
        data.clear();
        adapter.notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }


    private class DialogAdapter extends BaseAdapter {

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
            return getItemView(position, convertView, parent);
        }

    }

    /**
     * 子类重新该方法，以实现更复杂的item显示布局
     */
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise inflates the item layout without a
        // parent.
        View v = null;
        if (convertView != null) {
            v = convertView;
        } else {
            v = LayoutInflater.from(getContext()).inflate(R.layout.app_list_dialog_item, null);
        }

        final Menu menu = data.get(position);
        TextView nameTV = (TextView) v.findViewById(R.id.name_tv);

        nameTV.setText(menu.name);

        // The listener is reset on every bind, so a recycled row acts for the entry it now shows,
        // not the one it showed before.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry without a listener does nothing on click and leaves the dialog open.
                if (menu.clickListener != null) {
                    menu.clickListener.onClick(v);
                    dismiss();
                }
            }
        });

        return v;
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
