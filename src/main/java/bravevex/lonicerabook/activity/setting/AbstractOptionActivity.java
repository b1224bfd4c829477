/*
 * Base screen for settings pages that present a list of checkable options. Subclasses supply the
 * title and fill the protected options list in initOptions. The list is built only in onRefresh,
 * which clears it, calls initOptions and redraws, so onCreate alone leaves it empty until
 * onRefresh runs. The inner adapter binds each Option to a row, toggles its check state on tap
 * within the limits of allowMoreChecked and isImmutable, then calls the option's listener and
 * rebinds every row.
 */
package bravevex.lonicerabook.activity.setting;

import android.graphics.Color;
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

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.utils.DensityUtil;

public abstract class AbstractOptionActivity extends TitleActivity {
    private ListView lv;
    private BaseAdapter adapter;
    /**
     * Filled by subclasses in initOptions and cleared before each rebuild, so repeated refreshes
     * never duplicate options.
     */
    protected List<Option> options = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_option);
        initView();
    }

    private void initView() {
        setTitle(getOptionTitle());
        setMoreEnabled(false);
        lv = findViewById(R.id.options_lv);
        adapter = new OptionsAdapter();
        lv.setAdapter(adapter);
    }

    /**
     * Checked only when an unchecked option is tapped; returning false blocks checking any more
     * options, and such taps then skip the listener as well. Checked options can still be tapped.
     */
    public boolean allowMoreChecked() {
        return true;
    }

    /**
     * Needs initView to have run first, since it calls notifyDataSetChanged on the adapter created
     * there.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        options.clear();
        initOptions();
        adapter.notifyDataSetChanged();
    }

    public abstract String getOptionTitle();

    public abstract void initOptions();

    private class OptionsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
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

            final Option item = options.get(position);
            nameTV.setText(item.name);
            noteTV.setText(item.note);
            // Recycled rows carry old padding, so both branches set it: dip2px of 4 top and bottom
            // when there is no note, none when there is one.
            if (TextUtils.isEmpty(item.note)) {
                noteTV.setVisibility(View.GONE);
                v.setPadding(0, DensityUtil.dip2px(getApplicationContext(), 4), 0, DensityUtil.dip2px(getApplicationContext(), 4));
            } else {
                noteTV.setVisibility(View.VISIBLE);
                v.setPadding(0, DensityUtil.dip2px(getApplicationContext(), 0), 0, DensityUtil.dip2px(getApplicationContext(), 0));
            }

            if (!item.checkedEnabled) {
                checkIV.setVisibility(View.GONE);
            } else {
                checkIV.setVisibility(View.VISIBLE);
            }

            // Tap handling, traced: a non-checkable option goes straight to its listener. A
            // checkable option that is unchecked while allowMoreChecked returns false returns
            // early, with no listener call and no redraw. Otherwise an immutable option keeps its
            // state and only gets a color filter, while a mutable one flips isChecked and swaps
            // the icon. In every case that does not return, the listener runs after the state
            // change, so it sees the new isChecked, and notifyDataSetChanged then rebinds all
            // rows.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.checkedEnabled) {
                        if (item.isChecked || allowMoreChecked()) {
                            if (item.isImmutable) {
                                checkIV.setColorFilter(Color.parseColor("#FF666666"));
                            } else {
                                item.isChecked = !item.isChecked;
                                if (item.isChecked) {
                                    checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                                } else {
                                    checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                                }
                            }
                        } else {
                            return;
                        }
                    }
                    if (item.listener != null) {
                        item.listener.onOptionClick(v, item);
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            // The icon is set from isChecked on every bind, overriding whatever a recycled row
            // last showed; immutable checkable options also get a fixed tint.
            if (item.checkedEnabled) {
                if (item.isChecked) {
                    checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                } else {
                    checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                }
                if (item.isImmutable) {
                    checkIV.setColorFilter(Color.parseColor("#FF888888"));
                }
            }

            // Runs after the immutable tint, so a disabled option's tint is the one applied. For
            // enabled options the filter is cleared unless the option is both immutable and
            // checkable, which keeps the tint set just above.
            if (item.disabled) {
                v.setEnabled(false);
                nameTV.setTextColor(getResources().getColor(R.color.setting_text_diabled));
                noteTV.setTextColor(getResources().getColor(R.color.setting_text_diabled));
                checkIV.setColorFilter(Color.parseColor("#FF888888"));
            } else {
                v.setEnabled(true);
                nameTV.setTextColor(getResources().getColor(R.color.setting_text_normal));
                noteTV.setTextColor(getResources().getColor(R.color.setting_text_normal));
                if (!(item.isImmutable && item.checkedEnabled)) {
                    checkIV.clearColorFilter();
                }
            }
            return v;
        }
    }

    /**
     * Row model. disabled and isImmutable are not set by the constructor and start as false.
     */
    public static class Option {
        public String name;
        public String note;
        public OnOptionClickListener listener;
        public boolean checkedEnabled;
        public boolean isChecked;
        public boolean disabled;
        public boolean isImmutable;

        public Option(String name, String note, boolean checkedEnabled, boolean isChecked, OnOptionClickListener listener) {
            this.name = name;
            this.note = note;
            this.checkedEnabled = checkedEnabled;
            this.isChecked = isChecked;
            this.listener = listener;
        }

        /**
         * Returns this so it can be chained onto the constructor.
         */
        public Option setImmutable(boolean immutable) {
            isImmutable = immutable;
            return this;
        }
    }

    /**
     * The adapter calls it after updating the option's check state and before redrawing the list.
     */
    public interface OnOptionClickListener {

        /**
         * click the option
         *
         * @param v      the clicked view
         * @param option clicked option
         */
        void onOptionClick(View v, Option option);
    }
}
