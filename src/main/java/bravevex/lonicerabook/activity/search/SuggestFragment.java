/*
 * Lists recent search keywords from user preferences, filtered by the text being typed. The list
 * is capped at MAX_KEYWORD_COUNT entries. Tapping an entry passes it to the listener, and its
 * close icon deletes it from history and rebuilds the list. The keyword must be set before
 * refreshView runs, which happens in initView and when the parent updates the fragment.
 */
package bravevex.lonicerabook.activity.search;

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
import bravevex.lonicerabook.activity.BaseFragment;

public class SuggestFragment extends BaseFragment {
    /**
     * Upper bound on how many keywords the list shows.
     */
    private static final int MAX_KEYWORD_COUNT = 8;

    private String keyword;//搜索关键字

    private BaseAdapter adapter;

    private ListView lv;
    private List<String> data = new ArrayList<>();

    private OnSuggestSelectListener listener;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void initData() {

    }

    /**
     * Rebuilds data in stored order. It keeps entries that contain the keyword as a case-sensitive
     * substring, or all entries when the keyword is null or empty. Example: keyword "tea" with
     * stored "teapot", "bus", "green tea" gives "teapot", "green tea".
     */
    public void refreshView() {
        data.clear();
        List<String> recents = getUserPrefsManager().getSearchKeywords();
        if (recents != null && !recents.isEmpty()) {
            for (int i = 0; i < recents.size(); i++) {
                String recent = recents.get(i);
                if (TextUtils.isEmpty(keyword) || recent.contains(keyword)) {
                    data.add(recent);
                }

                // Checked after each add, so the loop stops as soon as the list holds the cap,
                // even if more entries would match.
                if (data.size() >= MAX_KEYWORD_COUNT) {
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        lv = (ListView) findViewById(R.id.suggest_lv);

        adapter = new SuggestAdapter();
        lv.setAdapter(adapter);

        refreshView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_suggest_fragment;
    }

    public void setOnSuggestSelectListener(OnSuggestSelectListener listener) {
        this.listener = listener;
    }

    private class SuggestAdapter extends BaseAdapter {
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
            final String recent = (String) getItem(position);
            // A new row view is inflated on every call, so each row gets listeners bound to its
            // own keyword.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.search_suggest_list_item, null);
            TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
            ImageView closeIV = (ImageView) v.findViewById(R.id.close_iv);
            nameTV.setText(recent);

            closeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes from stored history, then rebuilds the list under the same keyword
                    // filter.
                    getUserPrefsManager().deleteSearchKeyword(recent);
                    refreshView();
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing until a listener has been set.
                    if (listener != null) {
                        listener.onSuggestSelect(recent);
                    }
                }
            });

            return v;
        }
    }

    public interface OnSuggestSelectListener {
        void onSuggestSelect(String recent);
    }
}
