/*
 * Shows a searchable project picker over a SQLite database: refresh() starts LoadProjectTask,
 * which shows the dialog, loads the projects off the UI thread and hands them to filter().
 * filter() turns the search text into the groups in data, and ProjectAdapter draws those groups.
 * The adapter's rows lead to selection, rename (long click), soft delete or creation. Each of
 * these writes through ProjectDao, updates the projects list, filters again and reports to the
 * ProjectListener. dismiss() resets the search state so the next opening starts unfiltered.
 */
package bravevex.lonicerabook.activity.transactions;

import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.Project;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.ProjectDao;
import bravevex.lonicerabook.widget.EditDialog;
import bravevex.lonicerabook.widget.EmojiFilter;
import bravevex.lonicerabook.widget.NoTitleConfirmDialog;
import bravevex.lonicerabook.widget.TitleDialog;

/**
 * 项目选择对话框
 */
public class ProjectDialog extends TitleDialog {

    /**
     * These are group keys in data; SparseArray keeps its keys in ascending order, so a CREATE
     * group is always listed above ALL.
     */
    private final static int CREATE = 0;
    private final static int ALL = 1;

    /**
     * 项目删除对话框
     */
    private NoTitleConfirmDialog deleteDialog;

    /**
     * 项目重命名对话框
     */
    private EditDialog nameDialog;

    /**
     * The constructors cast the context to this type, so the dialog can only be built from a
     * BaseActivity, otherwise a ClassCastException is thrown.
     */
    private BaseActivity activity;

    /**
     * 项目选择监听器
     */
    private ProjectListener listener;

    private ProgressBar progressBar;

    /**
     * 项目搜索框
     */
    private EditText searchET;

    /**
     * 显示项目搜索结果的ListView
     */
    private ExpandableListView projectLV;

    /**
     * 项目搜索结果适配器
     */
    private BaseExpandableListAdapter adapter;

    private SQLiteDatabase database;

    /**
     * Holds the trimmed keyword of the last filter() run; the create row formats it into its
     * label, and dismiss() nulls it.
     */
    private String pattern;

    /**
     * 项目列表，用于控制过滤
     */
    private List<Project> projects = new ArrayList<Project>();
    /**
     * 用于分组的数据源
     */
    private SparseArray<List<Project>> data = new SparseArray<List<Project>>();

    /**
     * Every constructor stores the database before initView(), because later loads and writes all
     * go through that handle.
     */
    public ProjectDialog(Context context, int theme, SQLiteDatabase database) {
        super(context, theme);
        this.activity = (BaseActivity) context;
        this.database = database;
        initView();
    }

    public ProjectDialog(Context context, SQLiteDatabase database) {
        super(context);
        this.activity = (BaseActivity) context;
        this.database = database;
        initView();
    }

    public ProjectDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
            SQLiteDatabase database) {
        super(context, cancelable, cancelListener);
        this.activity = (BaseActivity) context;
        this.database = database;
        initView();
    }

    /**
     * The amount and time are passed to ProjectDao.getBestOrderAll to pick the ordering; the
     * dialog is shown by the task itself.
     */
    public void refresh(double amount, long time) {
        new LoadProjectTask(amount, time).execute();
    }

    /**
     * 根据关键字进行项目过滤
     */
    private void filter() {
        // Rebuilds data from scratch on every call. This runs on each keystroke, after each load
        // and after each create, rename or delete.
        pattern = searchET.getText().toString().trim();
        data.clear();

        if (TextUtils.isEmpty(pattern)) {
            if (projects != null && !projects.isEmpty()) {
                // With no keyword, the ALL group is the projects list itself, not a copy.
                data.put(ALL, projects);
            }
        } else {
            // Matching is a case-sensitive substring test. An exact match suppresses the create
            // row. For example, with projects "Rent" and "Rental", the keyword "Rent" lists both
            // and offers no creation, while "ent" lists both plus a create row for "ent".
            List<Project> alls = null;
            boolean fullMatch = false;
            if (projects != null && !projects.isEmpty()) {
                for (int i = 0; i < projects.size(); i++) {
                    Project project = projects.get(i);
                    if (!fullMatch) {
                        fullMatch = project.name.equals(pattern);
                    }
                    if (project.name.contains(pattern)) {
                        if (alls == null) {
                            alls = data.get(ALL);
                            if (alls == null) {
                                alls = new ArrayList<Project>();
                                data.put(ALL, alls);
                            }
                        }
                        alls.add(project);
                    }
                }
            }

            // The create row only checks the loaded projects, so the name may still exist in the
            // database; add() decides that case.
            if (!fullMatch) {
                Project newProject = new Project(pattern);
                List<Project> news = new ArrayList<Project>(1);
                news.add(newProject);
                data.put(CREATE, news);
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread; only the DAO query in doInBackground
     * runs in the background, and it writes into localProjects for onPostExecute to copy.
     */
    private class LoadProjectTask extends AsyncTask<Void, Void, Void> {

        private double amount;
        private long time;

        private List<Project> localProjects;

        public LoadProjectTask(double amount, long time) {
            this.amount = amount;
            this.time = time;
        }

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            // Showing happens here, so refresh() alone opens the dialog with the spinner visible
            // until loading finishes.
            show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            localProjects = ProjectDao.getBestOrderAll(database, amount, time);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Replaces the contents rather than the list object, because the ALL group may point
            // at this same list.
            projects.clear();
            if (localProjects != null && !localProjects.isEmpty()) {
                projects.addAll(localProjects);
            }
            filter();
            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 对话框初始化方法
     */
    private void initView() {
        setTitle(R.string.trans_project);

        setContentView(R.layout.transaction_project_dialog);

        // Keeps the keyboard hidden on open even though the search box is in the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        projectLV = (ExpandableListView) findViewById(R.id.project_lv);
        projectLV.setGroupIndicator(null);

        // 分组点击监听器，不响应任何点击事件
        projectLV.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                return true;
            }
        });

        adapter = new ProjectAdapter();
        projectLV.setAdapter(adapter);

        searchET = (EditText) findViewById(R.id.search_et);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Every edit re-filters and redraws immediately. setText(null) in dismiss() fires this
        // too, resetting the groups.
        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter();
                adapter.notifyDataSetChanged();
            }
        });
        // Emoji are rejected and keywords are limited to 32 characters, the same limits as the
        // rename dialog.
        searchET.setFilters(new InputFilter[] { new EmojiFilter(),
                new InputFilter.LengthFilter(32) });
    }

    /**
     * 项目适配器
     */
    private class ProjectAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return data.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // The group object is the SparseArray key (CREATE or ALL), not a list; the view
            // methods compare it to choose labels and behaviour.
            return data.keyAt(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(
                    R.layout.transaction_project_group_item, null);
            Integer value = (Integer) getGroup(groupPosition);
            TextView groupTV = (TextView) v.findViewById(R.id.group_tv);
            if (value == CREATE) {
                groupTV.setText(getContext().getResources().getString(R.string.trans_create));
            } else if (value == ALL) {
                groupTV.setText(getContext().getResources()
                        .getString(R.string.trans_all_projects));
            }
            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // The position index goes through valueAt, so groups follow key order, not insertion
            // order.
            return data.valueAt(groupPosition).size();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return data.valueAt(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(
                    R.layout.transaction_project_list_item, null);
            View divider = v.findViewById(R.id.divider);
            // Hides the divider under the last row of a group.
            if (childPosition >= getChildrenCount(groupPosition) - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            // Rows are recycled, so handlers from a previous binding are cleared first; a create
            // row would otherwise keep a stale select or long-click handler.
            v.setOnClickListener(null);

            v.setOnLongClickListener(null);

            Integer value = (Integer) getGroup(groupPosition);
            final Project project = (Project) getChild(groupPosition, childPosition);

            TextView nameTV = (TextView) v.findViewById(R.id.project_tv);
            TextView deleteTV = (TextView) v.findViewById(R.id.delete_tv);
            if (value != CREATE) {
                nameTV.setText(project.name);

                deleteTV.setVisibility(View.VISIBLE);

                deleteTV.setOnClickListener(new View.OnClickListener() {
                    // Each bind creates a new listener, so this 200 ms repeat-tap guard only
                    // covers taps on one binding of the row.
                    private long lastClickTime = 0;

                    @Override
                    public void onClick(View v) {
                        if (System.currentTimeMillis() - lastClickTime < 200) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();

                        showDeleteProjectDialog(project);
                    }
                });

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is notified before the dialog closes.
                        if (listener != null) {
                            listener.onProjectSelected(project);
                        }

                        dismiss();
                    }
                });

                v.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        showNameDialog(project);
                        return true;
                    }
                });
            } else {
                deleteTV.setVisibility(View.GONE);
                nameTV.setText(getContext().getResources().getString(R.string.trans_create_project,
                        pattern));

                v.setOnClickListener(new View.OnClickListener() {
                    private long lastClickTime = 0;

                    @Override
                    public void onClick(View view) {
                        if (System.currentTimeMillis() - lastClickTime < 200) {
                            return;
                        }
                        lastClickTime = System.currentTimeMillis();

                        // Dismissing first clears the search box and pattern, but project already
                        // carries the typed name, so add() still gets it.
                        dismiss();

                        Project result = add(project);
                        if (result != null) {
                            // The new or revived project is put first in the list, then the groups
                            // are rebuilt.
                            projects.add(0, result);
                            filter();
                            adapter.notifyDataSetChanged();

                            if (listener != null) {
                                listener.onProjectCreated(result);
                            }
                        } else {
                            // add() returns null only when a visible project of that name exists,
                            // so that name is shown as a duplicate.
                            activity.toast(activity.getString(R.string.trans_project_name_duplicate,
                                    project.name));
                        }

                    }
                });
            }

            return v;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // 将所有分组设置为展开状态
            for (int i = 0; i < getGroupCount(); ++i) {
                projectLV.expandGroup(i);
            }
        }
    }

    /**
     * 根据项目名称更新项目
     */
    private Project update(Project project, String newName) {
        // A rename is rejected when any stored project already has the new name. On success the
        // same object is renamed in place, so the entry in projects shows the new name after
        // filtering.
        Project old = ProjectDao.findByName(database, newName);
        if (old == null) {
            project.name = newName;
            ProjectDao.update(database, project);
        } else {
            project = null;
        }
        return project;
    }

    /**
     * 根据项目名称添加项目
     */
    private Project add(Project project) {
        // There are three outcomes. An unknown name gets a new id and is stored as visible. A
        // hidden project with that name is made visible again and returned with its existing id. A
        // visible one yields null.
        Project old = ProjectDao.findByName(database, project.name);
        if (old == null) {
            project.id = ProjectDao.nextId(database);
            project.visibility = Visibility.VISIBLE;
            ProjectDao.add(database, project);
        } else if (old.visibility.equals(Visibility.INVISIBLE)) {
            old.visibility = Visibility.VISIBLE;
            ProjectDao.update(database, old);
            project = old;
        } else {
            project = null;
        }
        return project;
    }

    /**
     * 删除项目
     */
    private void delete(Project project) {
        // Deletion only hides the row, which is why add() can bring a project back under the same
        // name.
        ProjectDao.setVisibility(database, project.id, Visibility.INVISIBLE);
    }

    private void showNameDialog(final Project project) {
        // Only one rename dialog is kept; an older one is closed before a new one is built.
        if (nameDialog != null)
            nameDialog.dismiss();

        nameDialog = new EditDialog(activity);
        nameDialog.setTitle(R.string.trans_project_rename);
        nameDialog.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32),
                new EmojiFilter() });

        String oldName = project.name;
        if (!TextUtils.isEmpty(oldName)) {
            nameDialog.setText(oldName);
            nameDialog.setSelection(oldName.length());
            // The old name is preloaded with the cursor at its end and selected on focus, so
            // typing replaces it.
            nameDialog.setSelectAllOnFocus(true);
        }

        nameDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime < 200) {
                    return;
                }

                lastClickTime = System.currentTimeMillis();

                nameDialog.hideSoftInput();
                nameDialog.dismiss();

                // The text is read after dismissing, which the EditDialog still allows. An empty
                // name gives a warning, and an unchanged name does nothing.
                String name = nameDialog.getText();
                if (TextUtils.isEmpty(name)) {
                    activity.toast(R.string.trans_project_name_not_null);
                } else if (!name.equals(project.name)) {
                    Project result = update(project, name);
                    if (result != null) {
                        filter();
                        adapter.notifyDataSetChanged();

                        if (listener != null) {
                            listener.onProjectRename(result);
                        }
                    } else {
                        activity.toast(activity.getString(R.string.trans_project_name_duplicate,
                                name));
                    }
                }
            }
        });
        nameDialog.show();
    }

    /**
     * 显示删除项目对话框
     */
    private void showDeleteProjectDialog(final Project project) {
        // A second delete prompt is not stacked while one is already open.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }

        deleteDialog = new NoTitleConfirmDialog(getContext());
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setMessage(activity.getString(R.string.trans_project_delete_alert,
                project.name));
        deleteDialog.setDoneButton(R.string.app_delete, new View.OnClickListener() {
            private long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClickTime < 200) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();

                deleteDialog.dismiss();

                delete(project);

                // The in-memory entry is removed after the database update, so the list matches
                // what a reload would show.
                projects.remove(project);
                filter();

                adapter.notifyDataSetChanged();

                if (listener != null) {
                    listener.onProjectDeleted(project);
                }
            }
        });
        deleteDialog.show();
    }

    @Override
    public void dismiss() {
        // Clearing the text here fires the TextWatcher, which rebuilds the groups with no keyword
        // before pattern is nulled.
        super.dismiss();
        searchET.setText(null);
        pattern = null;

        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        if (nameDialog != null) {
            nameDialog.dismiss();
        }
    }

    /**
     * 设置项目选择监听器
     * 
     * @param listener
     */
    public void setProjectSelectedListener(ProjectListener listener) {
        this.listener = listener;
    }

    /**
     * 用于监听项目的选择事件
     */
    public interface ProjectListener {
        void onProjectSelected(Project project);

        void onProjectCreated(Project project);

        void onProjectRename(Project project);

        void onProjectDeleted(Project project);
    }
}
