/*
 * Shows the projects loaded from the work database and lets the user add, rename and hide them,
 * with a multi-select mode. onRefresh reloads the shared data list from ProjectDao, then
 * refreshView redraws everything from it: the empty view or the list, the title, the edit and
 * trash actions, the floating button and the menus. Selection is not kept in a separate set; it
 * lives as the mSelected flag on each Project in data, and every selection helper scans that list.
 * Dialog callbacks write through ProjectDao and then call requestRefresh(true) so the screen is
 * rebuilt from storage.
 */
package bravevex.lonicerabook.activity.project;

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
import bravevex.lonicerabook.bean.Project;
import bravevex.lonicerabook.bean.TransactionView;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.MerchantDao;
import bravevex.lonicerabook.db.work.ProjectDao;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.widget.ConfirmDialog;
import bravevex.lonicerabook.widget.EditDialog;
import bravevex.lonicerabook.widget.EmojiFilter;

/**
 * 项目管理页
 */
public class ProjectActivity extends TitleActivity {
    /**
     * One interpolator instance is shared by the show and hide animations of the floating button.
     */
    private static final Interpolator polator = new FastOutSlowInInterpolator();
    private ListView lv;
    private BaseAdapter adapter;
    /**
     * The adapter reads this list directly, so it is cleared and refilled in place and never
     * reassigned.
     */
    private List<Project> data = new ArrayList<Project>();
    private TextView emptyTV;

    private FloatingActionButton fab;
    private ConfirmDialog deleteDialog;
    /**
     * The add and rename dialogs both use this one field, so opening either one dismisses
     * whichever is already showing.
     */
    private EditDialog createDialog;

    private ImageView editIV;
    private ImageView trashIV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.project);

        initView();
    }

    private void initView() {
        // data is still empty here, so the title reads with a count of zero until the first
        // refreshView replaces it.
        setTitle(getString(R.string.app_project) + " (" + data.size() + ")");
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

        // Both actions are created without listeners, get their click handlers just below, and
        // stay hidden until refreshView sees a selection.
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
        View footer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.project_list_footer, null);
        // The footer is added before setAdapter; older ListView versions reject addFooterView once
        // an adapter is set.
        lv.addFooterView(footer);

        adapter = new MerchantAdapter();
        lv.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // Clearing first means a null or empty result from the DAO leaves the list empty, so
        // refreshView shows the empty view instead of stale rows.
        this.data.clear();

        SQLiteDatabase database = getWorkDatabase();
        // This local data shadows the field; this.data is the list the adapter reads.
        List<Project> data = ProjectDao.getAvailableProjects(database);
        if (data != null && !data.isEmpty()) {
            this.data.addAll(data);
        }

        refreshView();
    }

    private void refreshView() {
        // The adapter is notified only when rows exist; when the list is empty it is hidden, so it
        // needs no redraw.
        if (data.size() > 0) {
            emptyTV.setVisibility(View.GONE);
            lv.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            emptyTV.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }

        int selectedCount = getItemSelectedCount();
        // Example: with 3 of 5 selected, the title becomes "3", rename is hidden, trash is shown
        // and the button slides out; with exactly 1 selected, rename also appears.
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
            // Leaving selection mode restores the normal title with the count, the normal colours,
            // and the add button.
            setTitle(getString(R.string.app_project) + " (" + data.size() + ")");
            setTitleBackgroundColor(getResources().getColor(R.color.title_normal));

            setActionBackgroundResource(R.drawable.title_item_bg);
            editIV.setVisibility(View.GONE);
            trashIV.setVisibility(View.GONE);

            showFab();
        }

        refreshMenus();
    }

    private void refreshMenus() {
        // Menus are rebuilt from scratch on each refresh, so "check all" and "sync" appear or
        // vanish as the list and selection change.
        removeAllMenus();
        if (isSupportCheckAll()) {
            addMenu(getString(R.string.com_checkall), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu toggles: with 2 of 3 selected it selects all three, and a second
                    // tap clears them all.
                    if (isSelectedAll()) {
                        clearSelected();
                    } else {
                        selectAll();
                    }
                    refreshView();
                }
            });
        }

        // Sync is offered only while nothing is selected.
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

    /** 返回选中项的数量 */
    public int getItemSelectedCount() {
        int selectedCount = 0;
        for (int i = 0; i < data.size(); i++) {
            Project project = data.get(i);
            if (project.mSelected) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * The result is a new list in display order, but it holds the same Project objects as data, so
     * changing one also changes its row.
     */
    public List<Project> getSelecteds() {
        List<Project> objects = new ArrayList<Project>();
        for (int i = 0; i < data.size(); i++) {
            Project project = data.get(i);
            if (project.mSelected) {
                objects.add(project);
            }
        }
        return objects;
    }

    public void clearSelected() {
        for (int i = 0; i < data.size(); i++) {
            Project project = data.get(i);
            project.mSelected = false;
        }
    }

    /**
     * An empty list returns true; the check-all menu is added only when data is non-empty, so that
     * case is not reached from the menu.
     */
    public boolean isSelectedAll() {
        for (int i = 0; i < data.size(); i++) {
            Project project = data.get(i);
            if (!project.mSelected) {
                return false;
            }
        }
        return true;
    }

    public void selectAll() {
        for (int i = 0; i < data.size(); i++) {
            Project project = data.get(i);
            project.mSelected = true;
        }
    }

    /** 是否支持同步 */
    public boolean isSupportSync() {
        return !hasItemSelected();
    }

    /** 是否支持添加项目 */
    public boolean isSupportAdd() {
        return !hasItemSelected();
    }

    /** 是否显示全选菜单 */
    public boolean isSupportCheckAll() {
        return data.size() > 0;
    }

    public boolean hasItemSelected() {
        for (int i = 0; i < data.size(); i++) {
            Project project = data.get(i);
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
        int selectedCount = getItemSelectedCount();
        return selectedCount > 0;
    }

    /** 添加项目，项目名重复则返回false，否则true */
    private boolean add(String name) {
        SQLiteDatabase database = getWorkDatabase();

        Project oldProject = ProjectDao.findByName(database, name);
        boolean isOK = true;
        if (oldProject == null) {
            Project project = new Project(MerchantDao.nextId(database), name, Visibility.VISIBLE);
            ProjectDao.add(database, project);
        } else if (oldProject.visibility == Visibility.INVISIBLE) {
            oldProject.visibility = Visibility.VISIBLE;
            ProjectDao.update(database, oldProject);
        } else {
            isOK = false;
        }

        return isOK;
    }

    /**
     * This renames the first selected project in display order. It needs at least one selection,
     * or get(0) throws, so the caller checks hasItemSelected first. It fails when any project
     * already has that name, hidden ones included, so renaming a project to its current name also
     * returns false.
     */
    private boolean update(String name) {
        SQLiteDatabase database = getWorkDatabase();
        boolean isOK = false;
        List<Project> checks = getSelecteds();
        Project check = checks.get(0);
        Project oldProject = ProjectDao.findByName(database, name);
        if (oldProject == null) {
            check.name = name;
            ProjectDao.update(database, check);
            isOK = true;
        }
        return isOK;
    }

    /** 删除选中的项目 */
    private void delete() {
        List<Project> projects = getSelecteds();
        if (projects == null || projects.isEmpty()) {
            return;
        }
        for (int i = 0; i < projects.size(); i++) {
            Project project = projects.get(i);
            ProjectDao.setVisibility(getWorkDatabase(), project.id, Visibility.INVISIBLE);
        }
    }

    /** 显示删除确认框 */
    public void showDeleteDialog() {
        // Dismissing the earlier dialog before building a new one keeps only one delete
        // confirmation on screen.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        deleteDialog = new ConfirmDialog(this);
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setTitle(R.string.project_delete_dialog_title);
        // The message is formatted with the count at the time the dialog opens.
        deleteDialog.setMessage(getString(R.string.project_delete_dialog_hint, getItemSelectedCount()));
        deleteDialog.setDoneButton(R.string.app_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is close, hide the rows, confirm, then reload, so the list and the
                // selection flags come from the database again after the delete.
                deleteDialog.dismiss();
                delete();
                toast(R.string.com_deleted);
                requestRefresh(true);
            }
        });
        deleteDialog.show();
    }

    public void showReNameDialog() {
        if (createDialog != null) {
            createDialog.dismiss();
        }
        createDialog = new EditDialog(this, true);
        createDialog.setTitle(R.string.com_rname);
        // Names are capped at 64 characters and filtered by EmojiFilter, the same as in the add
        // dialog.
        createDialog.setFilters(new InputFilter[] { new InputFilter.LengthFilter(64), new EmojiFilter() });
        createDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();
                // The rename name is trimmed before the empty check, so a name of only spaces
                // counts as empty.
                String name = createDialog.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.project_name_hint);
                    return;
                }
                // The selection can be cleared while the dialog is open, for example by a back
                // press; this guard stops update from calling get(0) on an empty list.
                if (!hasItemSelected()) {
                    toast(R.string.project_no_selected);
                    return;
                }
                boolean isSuccess = update(name);
                if (!isSuccess) {
                    toast(R.string.project_name_exists);
                    return;
                }
                // A successful rename shows no toast and only reloads.
                requestRefresh(true);
            }
        });
        createDialog.show();
    }

    /** 显示添加项目对话框 */
    public void showAddDialog() {
        if (createDialog != null) {
            createDialog.dismiss();
        }

        createDialog = new EditDialog(this, true);
        createDialog.setTitle(R.string.project_add);
        createDialog.setFilters(new InputFilter[] { new InputFilter.LengthFilter(64), new EmojiFilter() });
        createDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();

                String name = createDialog.getText();
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.project_name_hint);
                    return;
                }

                // A false result means a visible project already has this name; a hidden one is
                // restored instead.
                boolean isSuccess = add(name);
                if (!isSuccess) {
                    toast(getString(R.string.project_name_exists));
                    return;
                }

                toast(getString(R.string.project_add_success));
                requestRefresh(true);
            }
        });
        createDialog.show();
    }

    public void showFab() {
        if (fab == null) {
            return;
        }
        // Returning early when already visible and not hiding keeps repeated refreshView calls from
        // replaying the entry animation.
        if (fab.getVisibility() == View.VISIBLE && fab.isClickable()) {
            return;
        }

        // The button is made visible before the animation starts so the entry animation can be
        // seen; setFillAfter keeps the final frame.
        fab.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.design_fab_in);
        anim.setDuration(200);
        anim.setFillAfter(true);
        anim.setInterpolator(polator);
        // Being clickable serves as the "shown" marker, which hideFab and its end callback both
        // check.
        fab.setClickable(true);
        fab.startAnimation(anim);
    }

    public void hideFab() {
        if (fab == null) {
            return;
        }
        // Only GONE stops a hide; a button still running its hide animation is VISIBLE, so a
        // repeated call restarts the exit animation.
        if (fab.getVisibility() == View.GONE) {
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.design_fab_out);
        anim.setInterpolator(polator);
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
                // If showFab ran during the exit animation it made the button clickable again, so
                // the button is not set to GONE here.
                if (!fab.isClickable()) {
                    fab.setVisibility(View.GONE);
                }
            }
        });
        fab.startAnimation(anim);
        // Clickable is cleared at once, before the animation ends, so a show request during the
        // hide is noticed by showFab and by the end callback.
        fab.setClickable(false);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and closes the screen only when nothing is selected.
        if (hasItemSelected()) {
            clearSelected();
            refreshView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page timing starts here and is ended in onPause, so each visible period is measured
        // once.
        StatManager.onPageStart(this, getString(R.string.stat_project));
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatManager.onPageEnd(this, getString(R.string.stat_project));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Open dialogs are dismissed and released so they are not left attached to the window of a
        // destroyed activity.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
        if (createDialog != null) {
            createDialog.dismiss();
            createDialog = null;
        }
    }

    /**
     * Binds each Project to a row; the item id is simply the position.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            // Recycled rows are reused, so every state set below must be set again on each bind.
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.project_list_item, null);
            }

            ImageView iconIV = (ImageView) v.findViewById(R.id.icon_iv);
            TextView titleTV = (TextView) v.findViewById(R.id.title_tv);
            TextView contentTV = (TextView) v.findViewById(R.id.content_tv);

            final Project project = data.get(position);
            titleTV.setText(project.name);
            // The second line shows the project's transaction count through a formatted string
            // resource.
            contentTV.setText(getString(R.string.app_transactions, project.nTransactionCount));

            // Listeners are reattached on each bind so a recycled row acts on its current project,
            // not on the one it last showed.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles the row while in selection mode; otherwise it opens the
                    // transaction list filtered by this project's id.
                    if (hasItemSelected()) {
                        project.mSelected = !project.mSelected;
                        refreshView();
                    } else {
                        TransactionView qv = new TransactionView();
                        qv.title = project.name;
                        qv.projectId = project.id;
                        PageRouter.jumpToTransactions(ProjectActivity.this, qv);
                    }
                }
            });

            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press toggles the row and so enters selection mode; returning true
                    // consumes the event so the click handler does not also run.
                    project.mSelected = !project.mSelected;
                    refreshView();
                    return true;
                }
            });

            if (project.mSelected) {
                // The grey filter is cleared because a recycled row may still carry it from an
                // unselected project.
                iconIV.clearColorFilter();
                iconIV.setImageResource(R.drawable.ic_file_selected);
            } else {
                iconIV.setImageResource(R.drawable.ic_assignment_grey600_48dp);
                iconIV.setColorFilter(Color.parseColor("#FF919191"));
            }
            return v;
        }

    }

}
