/*
 * Dialog that lists all account books with a check mark, starting with every book checked except
 * those whose ids appear in the user's uncommon account book list. Taps flip the mSelected flag on
 * the shared AccountBook objects. Callers read the result through getSelected, getUnSelecteds,
 * getSelectedCount or hasSelected, for example from the listener passed to setDoneButton.
 * setMinSelectCount stops a tap from unchecking a book once the checked count has reached the
 * minimum.
 */
package bravevex.lonicerabook.activity.accountbook;

import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.widget.TitleDialog;

/**
 * @Title: AccountBookSelectDialog
 * @Description: 账本选择对话框
 */
public class AccountBookSelectDialog extends TitleDialog {
    private BaseActivity activity;
    private List<AccountBook> data = new ArrayList<AccountBook>();
    private BaseAdapter adapter;

    private TextView doneTV;
    private SQLiteDatabase database;
    private ListView lv;
    /**
     * Stays 0 unless setMinSelectCount is called; 0 or less disables the limit in the click
     * handler.
     */
    private int minCount;

    public AccountBookSelectDialog(BaseActivity activity, SQLiteDatabase database) {
        super(activity);
        this.activity = activity;
        this.database = database;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Data is loaded before the adapter is attached, so the first layout already includes
        // every book without a notify call.
        initData();
        initView();
    }

    private void initView() {
        setTitle(R.string.accountbook_selected_use);
        setContentView(R.layout.accountbook_select_dialog);
        doneTV = (TextView) findViewById(R.id.done_tv);
        lv = (ListView) findViewById(R.id.list_lv);

        adapter = new DialogAdapter();
        lv.setAdapter(adapter);
    }

    private void initData() {
        data.clear();
        List<AccountBook> books = AccountBookDao.getAll(database);
        if (books != null && !books.isEmpty()) {
            data.addAll(books);
        }

        // A null or empty list leaves every book checked. For example, with books A, B and C and
        // uncommon ids [B], A and C start checked and B starts unchecked.
        List<String> unselectIds = activity.getUserPrefsManager().getUnCommonAccountBookIds();
        for (int i = 0; i < data.size(); i++) {
            AccountBook book = data.get(i);
            if (unselectIds == null || unselectIds.isEmpty() || !unselectIds.contains(book.id)) {
                book.mSelected = true;
            } else {
                book.mSelected = false;
            }
        }
    }

    public void setMinSelectCount(int minCount) {
        this.minCount = minCount;
    }

    /**
     * Works only after the constructor has run initView. The dialog does not dismiss itself here;
     * the listener decides what happens.
     */
    public void setDoneButton(CharSequence text, View.OnClickListener listener) {
        doneTV.setText(text);
        doneTV.setOnClickListener(listener);
    }

    public void setDoneButton(int textId, View.OnClickListener listener) {
        doneTV.setText(textId);
        doneTV.setOnClickListener(listener);
    }

    public void setSelection(int position) {
        lv.setSelection(position);
    }

    /**
     * Builds a new list of the unchecked books in display order on each call.
     */
    public List<AccountBook> getUnSelecteds() {
        List<AccountBook> unselecteds = new ArrayList<AccountBook>();
        for (int i = 0; i < data.size(); i++) {
            AccountBook book = data.get(i);
            if (!book.mSelected) {
                unselecteds.add(book);
            }
        }
        return unselecteds;
    }

    /**
     * Returns the first checked book in list order, or null if none is checked; several books can
     * be checked at once.
     */
    public AccountBook getSelected() {
        for (int i = 0; i < data.size(); i++) {
            AccountBook book = data.get(i);
            if (book.mSelected) {
                return book;
            }
        }
        return null;
    }

    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            AccountBook book = data.get(i);
            if (book.mSelected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Only checks the matching book and never unchecks others; an unknown id changes nothing but
     * still triggers a redraw.
     */
    public void setSelected(String bookId) {
        for (int i = 0; i < data.size(); i++) {
            AccountBook book = data.get(i);
            if (book.id.equals(bookId)) {
                book.mSelected = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the dialog's own backing list, so changes to it show in the dialog after
     * notifyDataSetChanged.
     */
    public List<AccountBook> getAccountBooks() {
        return data;
    }

    public boolean hasSelected() {
        for (int i = 0; i < data.size(); i++) {
            AccountBook book = data.get(i);
            if (book.mSelected) {
                return true;
            }
        }
        return false;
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
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getContext()).inflate(R.layout.accountbook_select_dialog_item, null);
            }

            final AccountBook book = data.get(position);
            TextView nameTV = (TextView) v.findViewById(R.id.tag_tv);
            final ImageView checkIV = (ImageView) v.findViewById(R.id.check_iv);

            nameTV.setText(book.name);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only unchecking is limited. With minCount 1 and one book checked, the count
                    // 1 is <= 1, so a toast appears and the book stays checked. With two checked,
                    // 2 > 1, so the book is unchecked.
                    if (book.mSelected && AccountBookSelectDialog.this.minCount > 0
                            && getSelectedCount() <= AccountBookSelectDialog.this.minCount) {
                        Toast.makeText(getContext(),
                                getContext()
                                        .getString(R.string.accountbook_min_select_count, AccountBookSelectDialog.this.minCount), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // The icon is updated directly without notifying the adapter; checkIV
                        // belongs to this row as it was last bound.
                        book.mSelected = !book.mSelected;
                        if (book.mSelected) {
                            checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                        } else {
                            checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                        }
                    }
                }
            });

            // The icon is reset from the flag on every bind because recycled rows keep the
            // previous book's check state.
            if (book.mSelected) {
                checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
            } else {
                checkIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
            }
            return v;
        }
    }
}
