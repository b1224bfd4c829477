/*
 * Shows the advanced settings page as a single non-checkable row that opens the category page.
 * Rows are built in onRefresh, which clears items, adds the row and tells the adapter to redraw;
 * initData is empty, so the list stays empty until onRefresh runs. The inner adapter binds each
 * Item to a recycled options row, toggles checkable items on tap and then calls the item's
 * listener.
 */
package bravevex.lonicerabook.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;

public class AdvancedActivity extends TitleActivity {
    private ListView lv;
    private BaseAdapter adapter;
    /**
     * Rebuilt on every onRefresh; clearing it first keeps repeated refreshes from duplicating the
     * row.
     */
    private List<Item> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_advanced);
        initData();
        initView();
    }

    private void initView() {
        setTitle(R.string.setting_advanced);
        setMoreEnabled(false);
        lv = findViewById(R.id.options_lv);
        adapter = new OptionsAdapter();
        lv.setAdapter(adapter);
    }

    private void initData() {
    }

    /**
     * Depends on initView having created the adapter, so it must run after onCreate has finished.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        items.clear();

        // checkedEnabled is false, so the check icon is hidden and a tap only runs the listener.
        items.add(new Item(getString(R.string.app_category),
                getString(R.string.setting_advanced_category_note),
                false, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToCategory(AdvancedActivity.this);
            }
        }));


        adapter.notifyDataSetChanged();
    }

    private class OptionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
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
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.setting_options_list_item, null);
            }
            TextView nameTV = v.findViewById(R.id.name_tv);
            TextView noteTV = v.findViewById(R.id.note_tv);
            ImageView checkIV = v.findViewById(R.id.check_iv);

            final Item item = items.get(position);
            nameTV.setText(item.name);
            noteTV.setText(item.note);
            // Hides the note line when there is no note text; the text itself is set either way.
            if (TextUtils.isEmpty(item.note)) {
                noteTV.setVisibility(View.GONE);
            } else {
                noteTV.setVisibility(View.VISIBLE);
            }

            if (!item.checkedEnabled) {
                checkIV.setVisibility(View.GONE);
            } else {
                checkIV.setVisibility(View.VISIBLE);
            }

            // Toggles a checkable item and updates its icon directly, without redrawing the list,
            // then runs the item's listener with the new state already applied.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.checkedEnabled) {
                        item.isChecked = !item.isChecked;
                        if (item.isChecked) {
                            checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                        } else {
                            checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                        }

                    }
                    if (item.listener != null) {
                        item.listener.onClick(v);
                    }
                }
            });

            // Restores the icon from isChecked on each bind so a recycled row does not show
            // another item's state.
            if (item.checkedEnabled) {
                if (item.isChecked) {
                    checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                } else {
                    checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                }
            }

            return v;
        }
    }

    /**
     * Row model for this page; the two check fields matter only when checkedEnabled is true.
     */
    private class Item {
        public String name;
        public String note;
        public View.OnClickListener listener;
        public boolean checkedEnabled;
        public boolean isChecked;

        public Item(String name, String note, boolean checkedEnabled, boolean isChecked, View.OnClickListener listener) {
            this.name = name;
            this.note = note;
            this.checkedEnabled = checkedEnabled;
            this.isChecked = isChecked;
            this.listener = listener;
        }
    }
}
