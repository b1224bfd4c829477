/*
 * Lists the user's tags from the work database, lets the user add, rename and delete them, and
 * opens a tag's transactions on tap. onRefresh reloads the shared data list through TagDao and
 * then calls refreshView. refreshView reads each Tag's mSelected flag to switch the title, action
 * icons, menus and floating button between normal mode and selection mode. Each dialog's done
 * handler writes through TagDao and then calls requestRefresh(true). Selection lives only on the
 * Tag objects in data, so the adapter and every selection helper read the same list.
 */
package bravevex.lonicerabook.activity.tag;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Tag;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.db.work.TagDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.widget.ConfirmDialog;
import bravevex.lonicerabook.widget.EditDialog;
import bravevex.lonicerabook.widget.EmojiFilter;

/**
 * 标签管理Activity
 */
public class TagActivity extends TitleActivity {

    /**
     * One static instance is shared by the show and hide animations of the floating button.
     */
    private static final Interpolator interpolator = new FastOutSlowInInterpolator();

    private TextView emptyTV;
    private ImageView editIV;
    private ImageView trashIV;

    private FloatingActionButton fab;

    private ListView lv;

    private EditDialog createDialog;
    private ConfirmDialog deleteDialog;

    /**
     * Backing list for the adapter and all selection helpers; onRefresh clears and refills it in
     * place, so the adapter's reference stays valid.
     */
    private List<Tag> data = new ArrayList<>();

    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tag);

        initView();
    }


    private void initView() {
        // The title is set before any refresh has loaded data, so it shows a count of 0 until
        // refreshView replaces it.
        setTitle(getString(R.string.app_tags) + " (" + data.size() + ")");
        setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSlideMenu(false);
        removeMenu(getString(R.string.app_setting));

        emptyTV = (TextView) findViewById(R.id.empty_tv);
        emptyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        // Both actions are created once here and only shown or hidden afterwards; refreshView
        // decides their visibility from the selection count.
        editIV = addAction(R.drawable.ic_action_edit, R.drawable.category_action_bg, null, getString(R.string.com_rname));
        trashIV = addAction(R.drawable.ic_action_trash, R.drawable.category_action_bg, null, getString(R.string.com_delete));
        editIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReNameDialog();
            }
        });
        trashIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        // The screen starts with nothing selected, so the selection-only actions start hidden.
        editIV.setVisibility(View.GONE);
        trashIV.setVisibility(View.GONE);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        lv = (ListView) findViewById(R.id.lv);
        // The footer is added before setAdapter; the ListView counts it as an extra row, but
        // MerchantAdapter.getCount covers only data.
        View footer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tag_list_footer, null);
        lv.addFooterView(footer);
        adapter = new MerchantAdapter();
        lv.setAdapter(adapter);

    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // The list is cleared first so tags no longer returned by the DAO disappear; a null or
        // empty result leaves data empty, and refreshView then shows the empty text.
        data.clear();
        List<Tag> tags = TagDao.getAvailableTags(getWorkDatabase());
        if (tags != null && !tags.isEmpty()) {
            data.addAll(tags);
        }

        refreshView();
    }

    private void refreshView() {
        // The adapter is only notified when rows exist; when data is empty the list is hidden, so
        // its stale rows cannot be seen.
        if (data.size() > 0) {
            emptyTV.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            emptyTV.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }

        // Example: with 3 tags selected, the title becomes "3", edit is hidden because renaming
        // needs exactly one tag, trash is shown and the button slides out. With 1 selected, edit
        // is shown as well.
        int selectedCount = getItemSelectedCount();
        if (selectedCount > 0) {
            setTitle(String.valueOf(getItemSelectedCount()));
            setTitleBackgroundColor(getResources().getColor(R.color.category_title_selected));
            setActionBackgroundResource(R.drawable.category_action_bg);

            if (selectedCount == 1) {
                editIV.setVisibility(View.VISIBLE);
            } else {
                editIV.setVisibility(View.GONE);
            }
            trashIV.setVisibility(View.VISIBLE);

            hideFab();
        } else {
            // Normal mode restores the title with the tag count, for example "(5)" for five tags.
            setTitle(getString(R.string.app_tags) + " (" + data.size() + ")");
            setTitleBackgroundColor(getResources().getColor(R.color.title_normal));
            setActionBackgroundResource(R.drawable.title_item_bg);

            editIV.setVisibility(View.GONE);
            trashIV.setVisibility(View.GONE);

            showFab();
        }

        // Menus are rebuilt on every refresh because which entries exist depends on the current
        // data and selection.
        refreshMenus();
    }


    private void refreshMenus() {
        removeAllMenus();

        // Check-all toggles: if every tag is selected it clears them, otherwise it selects all.
        // The entry only exists when data is non-empty, because isSelectedAll returns true on an
        // empty list.
        if (isSupportCheckAll()) {
            addMenu(getString(R.string.com_checkall), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectedAll()) clearSelected();
                    else selectAll();

                    refreshView();
                }
            });
        }
        // Sync is offered only outside selection mode.
        if (isSupportSync()) {
            addMenu(getString(R.string.app_sync), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sync();
                }
            });
        }

        setMoreEnabled(true);
    }

    /**
     * A linear scan over data; refreshView calls it twice per refresh.
     */
    public int getItemSelectedCount() {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            Tag project = data.get(i);
            if (project.mSelected) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the selected tags in list order, so rename acts on the first selected tag.
     */
    public List<Tag> getSelecteds() {
        List<Tag> selected = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Tag project = data.get(i);
            if (project.mSelected) {
                selected.add(project);
            }
        }
        return selected;
    }

    public void clearSelected() {
        for (int i = 0; i < data.size(); i++) {
            Tag project = data.get(i);
            project.mSelected = false;
        }
    }

    /**
     * Returns true for an empty list, since no unselected tag is found.
     */
    public boolean isSelectedAll() {
        for (int i = 0; i < data.size(); i++) {
            Tag project = data.get(i);
            if (!project.mSelected) {
                return false;
            }
        }
        return true;
    }

    public void selectAll() {
        for (int i = 0; i < data.size(); i++) {
            Tag project = data.get(i);
            project.mSelected = true;
        }
    }

    public boolean isSupportSync() {
        return !hasItemSelected();
    }


    public boolean isSupportAdd() {
        return !hasItemSelected();
    }

    /**
     * Check-all needs at least one tag to act on.
     */
    public boolean isSupportCheckAll() {
        return data.size() > 0;
    }

    public boolean hasItemSelected() {
        for (int i = 0; i < data.size(); i++) {
            Tag project = data.get(i);
            if (project.mSelected) {
                return true;
            }
        }
        return false;
    }

    public boolean isSupportEdit() {
        return getItemSelectedCount() == 1;
    }

    public boolean isSupportDelete() {
        return getItemSelectedCount() > 0;
    }


    /**
     * Three outcomes. No tag has this name: a new tag is inserted with the next id. A tag with
     * this name is marked deleted: that row is revived under its old id instead of adding a
     * duplicate. A live tag has the name: the method returns false and the caller shows the
     * "exists" message.
     */
    private boolean add(String name) {
        boolean result = true;
        SQLiteDatabase database = getWorkDatabase();
        Tag old = TagDao.findByName(database, name);
        if (old == null) {
            Tag tag = new Tag(TagDao.nextId(database), name);
            TagDao.add(database, tag);
        } else if (old.deleted) {
            old.deleted = false;
            TagDao.update(database, old);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Precondition: at least one tag is selected, otherwise get(0) throws; the rename dialog
     * checks hasItemSelected first. The rename succeeds only when findByName finds no tag of that
     * name, so it also fails for a deleted tag's name or the tag's own current name.
     */
    private boolean update(String name) {
        boolean result = false;
        SQLiteDatabase database = getWorkDatabase();
        List<Tag> selected = getSelecteds();
        Tag tag = selected.get(0);
        Tag old = TagDao.findByName(database, name);
        if (old == null) {
            tag.name = name;
            TagDao.update(database, tag);
            result = true;
        }
        return result;

    }


    /**
     * Deletes by id, one DAO call per selected tag; an empty selection returns without touching
     * the database.
     */
    private void delete() {
        List<Tag> selecteds = getSelecteds();
        if (selecteds == null || selecteds.isEmpty()) return;

        for (int i = 0; i < selecteds.size(); i++) {
            Tag selected = selecteds.get(i);
            TagDao.delete(getWorkDatabase(), selected.id);
        }

    }


    /**
     * Any earlier dialog is dismissed before a new one replaces the field, so two delete dialogs
     * never stack.
     */
    public void showDeleteDialog() {
        if (deleteDialog != null) deleteDialog.dismiss();
        deleteDialog = new ConfirmDialog(TagActivity.this);
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setTitle(R.string.tag_delete_dialog_title);
        // The selected count is formatted into the message, for example 2 when two tags are
        // selected.
        deleteDialog.setMessage(getString(R.string.tag_delete_dialog_hint, getItemSelectedCount()));
        deleteDialog.setDoneButton(R.string.app_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first; deletion runs before the refresh request, so the reload
                // no longer sees the removed tags.
                deleteDialog.dismiss();
                delete();
                toast(R.string.com_deleted);
                requestRefresh(true);
            }
        });
        deleteDialog.show();


    }

    public void showReNameDialog() {
        if (createDialog != null) createDialog.dismiss();
        createDialog = new EditDialog(TagActivity.this, true);
        createDialog.setTitle(R.string.com_rname);
        // Input is capped at 64 characters and passed through EmojiFilter; the add dialog applies
        // the same filters.
        createDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64), new EmojiFilter()});
        createDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
                // Trimming makes a name of only spaces empty, so it is rejected with the name
                // hint.
                String name = createDialog.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.tag_name_hint);
                } else if (!hasItemSelected()) {
                    toast(R.string.tag_no_selected);
                } else if (!update(name)) {
                    toast(R.string.tag_name_exists);
                } else {
                    requestRefresh(true);
                }
            }
        });
        createDialog.show();

    }

    public void showAddDialog() {
        if (createDialog != null) createDialog.dismiss();
        createDialog = new EditDialog(TagActivity.this, true);
        createDialog.setTitle(R.string.tag_add);
        createDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(64), new EmojiFilter()});
        createDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
                // The text is used as returned; add looks it up by exactly this string.
                String name = createDialog.getText();
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.tag_name_hint);
                } else if (!add(name)) {
                    toast(getString(R.string.tag_name_exists));
                } else {
                    toast(getString(R.string.tag_add_success));
                    requestRefresh(true);
                }
            }
        });
        createDialog.show();

    }


    /**
     * Clickable serves as the "shown" marker: hideFab leaves the button VISIBLE while it fades but
     * unclickable, so calling this during a fade-out restarts the entry animation.
     */
    public void showFab() {
        if (fab == null) return;
        if (fab.getVisibility() == View.VISIBLE && fab.isClickable()) return;

        fab.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.design_fab_in);
        anim.setDuration(200);
        // setFillAfter keeps the final frame of the animation once it ends.
        anim.setFillAfter(true);
        anim.setInterpolator(interpolator);

        fab.startAnimation(anim);
        fab.setClickable(true);
    }

    /**
     * Clickable is cleared at once so taps during the fade are ignored. The end callback hides the
     * view only if it is still unclickable, so a showFab that ran meanwhile keeps it visible.
     */
    public void hideFab() {
        if (fab == null) return;
        if (fab.getVisibility() == View.GONE) return;

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.design_fab_out);
        anim.setInterpolator(interpolator);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!fab.isClickable()) fab.setVisibility(View.GONE);
            }
        });

        fab.startAnimation(anim);
        fab.setClickable(false);
    }

    /**
     * In selection mode, back only clears the selection and stays on the screen; a second back
     * press leaves.
     */
    @Override
    public void onBackPressed() {
        if (hasItemSelected()) {
            clearSelected();
            refreshView();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Reads data directly and uses the row position as the item id.
     */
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            // Recycled rows may have shown another tag, so the text, listeners and icon are all
            // rebound on each call.
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tag_list_item, null);
            }

            ImageView iconIV = (ImageView) v.findViewById(R.id.icon_iv);
            TextView titleTV = (TextView) v.findViewById(R.id.title_tv);
            TextView contentTV = (TextView) v.findViewById(R.id.content_tv);

            final Tag tag = data.get(position);
            titleTV.setText(tag.name);
            // The transaction count comes from the Tag object as the DAO loaded it.
            contentTV.setText(getString(R.string.app_transactions, tag.nTransactionCount));
            // In selection mode a tap toggles this tag. Otherwise it opens the transactions
            // filtered by this tag's id, titled with its name.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hasItemSelected()) {
                        tag.mSelected = !tag.mSelected;
                        refreshView();
                    } else {
                        TransactionView transactionView = new TransactionView();
                        transactionView.title = tag.name;
                        transactionView.tagId = tag.id;
                        PageRouter.jumpToTransactions(TagActivity.this, transactionView);
                    }

                }
            });
            // A long press toggles selection and so enters selection mode; returning true consumes
            // the event, so the click handler does not also fire.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    tag.mSelected = !tag.mSelected;
                    refreshView();
                    return true;
                }
            });


            // Selected rows use the selected icon without a tint; unselected rows use the grey
            // label icon with a fixed grey color filter.
            if (tag.mSelected) {
                iconIV.clearColorFilter();
                iconIV.setImageResource(R.drawable.ic_file_selected);
            } else {
                iconIV.setImageResource(R.drawable.ic_label_grey600_48dp);
                iconIV.setColorFilter(Color.parseColor("#FF919191"));
            }

            return v;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the same string.
        StatManager.onPageStart(this, getString(R.string.stat_tag));

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_tag));
    }

    /**
     * Open dialogs are dismissed so their windows do not outlive the activity, and the fields are
     * cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (createDialog != null) {
            createDialog.dismiss();
            createDialog = null;
        }
    }
}
