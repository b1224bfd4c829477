/*
 * A dialog for picking several tags. It reuses the account book picker's list layout, and the
 * selection lives in each Tag's mSelected flag inside data. load() rebuilds data from TagDao and
 * keeps the selected ids, and it runs both when the dialog is built and on every show(). Callers
 * pre-select with select(), attach the done action with setDoneButton, and read the result with
 * getSelecteds(). Row taps flip the flag in place.
 */
package bravevex.lonicerabook.activity.tag;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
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
import bravevex.lonicerabook.bean.Tag;
import bravevex.lonicerabook.db.work.TagDao;
import bravevex.lonicerabook.widget.TitleDialog;

/**
 * 标签多选对话框
 */
public class TagSelectDialog extends TitleDialog {
    /**
     * Kept for the reload that each load() performs.
     */
    private SQLiteDatabase database;
    /**
     * These are the rows the adapter shows. The mSelected flag on each Tag is the only record of
     * the selection.
     */
    private List<Tag> data = new ArrayList<Tag>();
    private BaseAdapter adapter;
    private TextView doneTV;

    public TagSelectDialog(Context context, SQLiteDatabase database) {
        super(context);
        this.database = database;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setTitle(R.string.app_tags);
        // The account book picker has the same list-and-done layout and row ids.
        setContentView(R.layout.accountbook_select_dialog);
        doneTV = (TextView) findViewById(R.id.done_tv);
        ListView lv = (ListView) findViewById(R.id.list_lv);
        // The adapter must exist before load(), because select() notifies it.
        adapter = new TagAdapter();
        lv.setAdapter(adapter);
        // data is still empty at this point, so nothing starts selected.
        load();
    }

    /**
     * Reloads the available tags, so that tags added meanwhile appear, and keeps the selection by
     * id.
     */
    private void load() {
        // The selection is captured before clearing data, because the fresh tags come back as new
        // objects with their flags off.
        List<Tag> selecteds = getSelecteds();
        data.clear();
        data.addAll(TagDao.getAvailableTags(database));
        select(selecteds);
    }

    @Override
    public void show() {
        // Reloading before each show picks up tag changes made while the dialog was hidden.
        load();
        super.show();
    }

    public void setDoneButton(int textId, View.OnClickListener listener) {
        // Only the label and listener are set. No code here dismisses the dialog when done is
        // pressed.
        doneTV.setText(textId);
        doneTV.setOnClickListener(listener);
    }

    /**
     * A new list, empty when nothing is selected. It stays valid after dismiss.
     */
    public List<Tag> getSelecteds() {
        List<Tag> selecteds = new ArrayList<Tag>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mSelected) {
                selecteds.add(data.get(i));
            }
        }
        return selecteds;
    }

    /**
     * Selects exactly the given tags, matched by id, since they are other instances.
     */
    public void select(List<Tag> tags) {
        // A tag with no matching id ends up unselected, so an empty list clears every check. tags
        // must not be null.
        for (int i = 0; i < data.size(); i++) {
            Tag tag = data.get(i);
            tag.mSelected = false;
            for (int j = 0; j < tags.size(); j++) {
                if (tags.get(j).id == tag.id) {
                    tag.mSelected = true;
                }
            }
        }
        // Redraws the rows so the check images follow the new flags.
        adapter.notifyDataSetChanged();
    }

    private class TagAdapter extends BaseAdapter {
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
            // Rows are identified by position, not by tag id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row may have shown another tag, so the text, check and click listener are
            // all set again below.
            View v = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.accountbook_select_dialog_item, null);
            final Tag tag = data.get(position);
            TextView nameTV = (TextView) v.findViewById(R.id.tag_tv);
            final ImageView checkIV = (ImageView) v.findViewById(R.id.check_iv);
            nameTV.setText(tag.name);
            setCheck(checkIV, tag.mSelected);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag and the image change in place. No notifyDataSetChanged is needed
                    // for one row.
                    tag.mSelected = !tag.mSelected;
                    setCheck(checkIV, tag.mSelected);
                }
            });
            return v;
        }

        private void setCheck(ImageView checkIV, boolean selected) {
            checkIV.setImageResource(selected ? R.drawable.abc_btn_check_to_on_mtrl_015 : R.drawable.abc_btn_check_to_on_mtrl_000);
        }
    }
}
