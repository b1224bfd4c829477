/*
 * Shows the account book templates supplied by AccountBookTemplateManager. A tap opens the
 * add-book page for that template and closes this page. The list is loaded once in onCreate,
 * before the adapter is attached, and is not reloaded afterwards. onResume and onPause report the
 * page to StatManager.
 */
package bravevex.lonicerabook.activity.accountbook;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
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
import bravevex.lonicerabook.assets.AccountBookTemplate;
import bravevex.lonicerabook.assets.AccountBookTemplateManager;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.TypefaceManager;

/**
 * 账本模板选择页面
 */
public class ChooseTemplateActivity extends TitleActivity {
    /**
     * Filled once by initData and then only read by the adapter.
     */
    private List<AccountBookTemplate> data = new ArrayList<AccountBookTemplate>();
    private Typeface regular;
    private ListView lv;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountbook_choose_template);
        regular = TypefaceManager.getTypeface(this, "Roboto-Regular.ttf");
        // initData runs before initView, so the adapter is attached to an already filled list and
        // no notify is needed.
        initData();
        initView();
    }

    private void initData() {
        data.clear();
        List<AccountBookTemplate> list = AccountBookTemplateManager.getAccountBookTemplates(getApplicationContext());
        // A null or empty result leaves the list empty, so the page shows no rows.
        if (list != null && !list.isEmpty()) {
            data.addAll(list);
        }
    }

    private void initView() {
        // The "more" action is turned off here, unlike the account book list page.
        setMoreEnabled(false);
        setTitle(R.string.accountbook_choose_template);
        lv = findViewById(R.id.book_template_lv);
        adapter = new BookTemplateAdapter();
        lv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause under the same page name for statistics.
        StatManager.onPageStart(this, getString(R.string.stat_accountbook_template));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_accountbook_template));
    }

    private class BookTemplateAdapter extends BaseAdapter {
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
                // A new row is inflated only when no recycled view is available; the fields below
                // are set again each time because recycled rows hold the previous template.
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.accountbook_choose_template_list_item, null);
            }

            final AccountBookTemplate template = data.get(position);

            ImageView logoIV = v.findViewById(R.id.logo_iv);
            TextView nameTV = v.findViewById(R.id.name_tv);
            TextView descriptionTV = v.findViewById(R.id.description_tv);
            View itemLL = v.findViewById(R.id.item_ll);

            nameTV.setTypeface(regular);
            descriptionTV.setTypeface(regular);

            // The logo comes from the template's URI string.
            logoIV.setImageURI(Uri.parse(template.logoUri));
            nameTV.setText(template.name);
            descriptionTV.setText(template.description);

            itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToAccountBookAdd(ChooseTemplateActivity.this, template);
                    // Finishing right after starting the add page removes this chooser from the
                    // back stack, so going back from the add page skips it.
                    finish();
                }
            });
            return v;
        }
    }
}
