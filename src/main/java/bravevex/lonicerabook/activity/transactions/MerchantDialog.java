/*
 * A merchant picker with a search box. The constructor loads the available merchants once into
 * merchants, and every edit re-runs filter() to rebuild data. When the trimmed text names no
 * existing merchant, filter() puts a create row with id 0 at the top. A row tap either passes the
 * merchant on or, for the create row, stores the name through add(). It then reports to the
 * optional listener and dismisses.
 */
package bravevex.lonicerabook.activity.transactions;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.Merchant;
import bravevex.lonicerabook.db.work.MerchantDao;
import bravevex.lonicerabook.widget.EmojiFilter;
import bravevex.lonicerabook.widget.TitleDialog;

/**
 * 商户选择对话框：按输入过滤商户，没有同名商户时可直接创建
 */
public class MerchantDialog extends TitleDialog {
    private SQLiteDatabase database;
    private OnMerchantSelectedListener listener;
    private EditText searchET;
    private BaseAdapter adapter;
    /**
     * Loaded once at construction. It is not refreshed while the dialog is open.
     */
    private List<Merchant> merchants;
    /**
     * The filtered merchants. A first item with id 0 is the create row for the typed name.
     */
    private List<Merchant> data = new ArrayList<Merchant>();

    public MerchantDialog(Context context, SQLiteDatabase database) {
        super(context);
        this.database = database;
        // The list must be loaded before filter() runs. initView must also run before it, since
        // filter() reads searchET and notifies the adapter.
        merchants = MerchantDao.getAvailableMerchants(database);
        initView();
        filter();
    }

    private void initView() {
        setTitle(R.string.app_merchant);
        setContentView(R.layout.transaction_merchant_dialog);
        // Keeps the keyboard closed when the dialog first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        ListView lv = (ListView) findViewById(R.id.merchant_lv);
        adapter = new MerchantAdapter();
        lv.setAdapter(adapter);

        searchET = (EditText) findViewById(R.id.search_et);
        // The same limits as the merchant name on the merchant page.
        searchET.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32), new EmojiFilter()});
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit rebuilds the whole list from merchants.
                filter();
            }
        });
    }

    /**
     * Keeps the merchants whose name contains the typed text, case-sensitive as in ProjectDialog,
     * and offers to create it when no name matches exactly.
     */
    private void filter() {
        // Trimming means " Cafe " searches for "Cafe".
        String pattern = searchET.getText().toString().trim();
        data.clear();
        boolean fullMatch = false;
        for (int i = 0; i < merchants.size(); i++) {
            Merchant merchant = merchants.get(i);
            // An empty pattern is contained in every name, so an empty box lists all merchants.
            if (merchant.name.contains(pattern)) {
                data.add(merchant);
            }
            // The exact match is checked over all merchants. Example: with "Cafe" and "Cafeteria",
            // typing "Caf" lists both under a create row "Caf", and typing "Cafe" lists both with
            // no create row.
            fullMatch |= merchant.name.equals(pattern);
        }
        // No create row is offered for empty text.
        if (!TextUtils.isEmpty(pattern) && !fullMatch) {
            data.add(0, new Merchant(0, pattern));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the typed name the way the merchant page does: a deleted merchant of that name comes
     * back, otherwise a new one is added.
     */
    private Merchant add(String name) {
        // Looks for the name among deleted merchants too, so a revived merchant keeps its old id.
        Merchant merchant = MerchantDao.findByName(database, name);
        if (merchant == null) {
            // Gets a fresh id before inserting.
            merchant = new Merchant(MerchantDao.nextId(database), name);
            MerchantDao.add(database, merchant);
        } else if (merchant.deleted) {
            merchant.deleted = false;
            MerchantDao.update(database, merchant);
        }
        // The merchant is returned whether it was found, restored or newly added.
        return merchant;
    }

    public void setOnMerchantSelectedListener(OnMerchantSelectedListener listener) {
        this.listener = listener;
    }

    private class MerchantAdapter extends BaseAdapter {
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
            View v = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.app_list_dialog_item, null);
            final Merchant merchant = data.get(position);
            TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
            // The create row shows the typed name inside the merchant_create text.
            nameTV.setText(merchant.id == 0 ? getContext().getString(R.string.merchant_create, merchant.name) : merchant.name);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the create row writes to the database.
                    Merchant selected = merchant.id == 0 ? add(merchant.name) : merchant;
                    if (listener != null) {
                        listener.onMerchantSelected(selected);
                    }
                    // The dialog closes even when no listener is set.
                    dismiss();
                }
            });
            return v;
        }
    }

    public interface OnMerchantSelectedListener {
        void onMerchantSelected(Merchant merchant);
    }
}
