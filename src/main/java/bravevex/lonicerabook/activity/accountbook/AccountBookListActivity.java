/*
 * Lists every account book from the account book database, highlights the current one, and lets a
 * tap make a book current before opening the detail page. onCreate sets up the layout, typeface
 * and adapter, but the list stays empty until onRefresh loads the books from AccountBookDao and
 * notifies the adapter. On each bind the adapter compares the book's id with
 * getCurrentAccountBook(), so the highlight follows the current book whenever rows are redrawn.
 * onResume and onPause report the page to StatManager.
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
import bravevex.lonicerabook.bean.Currencies;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.TypefaceManager;

/**
 * 账本列表页面
 */
public class AccountBookListActivity extends TitleActivity {
    /**
     * Backing list read directly by the adapter; onRefresh clears and refills this same instance
     * rather than replacing it, so the adapter keeps seeing the live contents.
     */
    private List<AccountBook> data = new ArrayList<AccountBook>();
    private Typeface regular;
    private ListView lv;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountbook_list);
        // Loaded once here and applied to all five text views of every row in getView.
        regular = TypefaceManager.getTypeface(this, "Roboto-Regular.ttf");
        initView();
    }

    private void initView() {
        setMoreEnabled(true);
        setTitle(R.string.accountbook_all);
        lv = findViewById(R.id.account_book_lv);
        adapter = new BookTemplateAdapter();
        lv.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Clearing first means a null or empty result from getAll leaves an empty list instead of
        // stale books from the previous load.
        data.clear();
        List<AccountBook> books = AccountBookDao.getAll(getAccountBookDatabase());
        if (books != null && !books.isEmpty()) {
            data.addAll(books);
        }
        // Without this the ListView keeps its old row count and contents after the list has been
        // refilled.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause under the same page name, so each visible period is reported as one
        // start and one end.
        StatManager.onPageStart(this, getString(R.string.stat_accountbook_list));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_accountbook_list));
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
                // A new row is inflated only when there is no recycled view; a recycled row still
                // holds the previous book's text, listener and background, so every field below is
                // set again for each position.
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.accountbook_list_item, null);
            }

            final AccountBook book = data.get(position);

            ImageView logoIV = v.findViewById(R.id.logo_iv);
            TextView nameTV = v.findViewById(R.id.name_tv);
            TextView descriptionTV = v.findViewById(R.id.description_tv);

            TextView typeTV = v.findViewById(R.id.type_tv);
            typeTV.setText(book.type.getName(getApplicationContext()));

            TextView currencyTV = v.findViewById(R.id.currency_tv);
            // Looks up the currency for the book's stored code and shows its cname field.
            currencyTV.setText(Currencies.getCurrency(getApplicationContext(), book.currencyCode).cname);

            TextView onlineTV = v.findViewById(R.id.online_tv);
            if (book.nOnline) {
                onlineTV.setText(R.string.accountbook_online);
            } else {
                onlineTV.setText(R.string.accountbook_offline);
            }

            View itemLL = v.findViewById(R.id.item_ll);

            typeTV.setTypeface(regular);
            currencyTV.setTypeface(regular);
            onlineTV.setTypeface(regular);
            nameTV.setTypeface(regular);
            descriptionTV.setTypeface(regular);

            // The logo comes from the URI string stored on the book.
            logoIV.setImageURI(Uri.parse(book.nLogoUri));
            nameTV.setText(book.name);
            descriptionTV.setText(book.description);

            itemLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preferences are written and the toast is shown only when a different book is
                    // tapped. Removing the id from the uncommon list means AccountBookSelectDialog
                    // will start with this book checked.
                    if (!book.id.equals(getCurrentAccountBook().id)) {
                        //记录当前使用的账本
                        getUserPrefsManager().setCurrentAccountBookId(book.id);
                        getUserPrefsManager().removeUnCommonAccountBookId(book.id);
                        toast(getString(R.string.accountbook_become_current, book.name));
                    }
                    // A refresh is requested in both branches, even when the tapped book was
                    // already current.
                    requestPendingRefresh();
                    PageRouter.jumpToAccountBookDetail(AccountBookListActivity.this);
                }
            });

            //如果该账本是当前选中的账本，则设置背景高亮
            if (book.id.equals(getCurrentAccountBook().id)) {
                // Both branches set the background, so a recycled row never carries the highlight
                // over to a book that is not current.
                itemLL.setBackgroundColor(getResources().getColor(R.color.navigation_selected));
            } else {
                itemLL.setBackgroundResource(R.drawable.transaction_item_bg);
            }
            return v;
        }
    }
}
