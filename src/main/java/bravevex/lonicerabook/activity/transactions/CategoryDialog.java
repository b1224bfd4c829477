/*
 * Shows a searchable picker dialog of transaction categories for one transaction type and reports
 * the chosen category to a listener. refreshData loads the top categories, each followed by its
 * children when secondary categories are enabled, plus up to five recent ones. updateView then
 * filters both lists by the trimmed search text into one mixed list of Integer group headers and
 * Category rows, which CategoryAdapter renders. Typing re-runs updateView. A search with no match
 * offers a "create" row that adds a new top-level category through addCategory.
 */
package bravevex.lonicerabook.activity.transactions;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.utils.TextSpannableUtils;
import bravevex.lonicerabook.widget.TitleDialog;

public class CategoryDialog extends TitleDialog {
    /**
     * Upper bound passed to CategoryDao.getRecents, so the recent section shows at most five rows.
     */
    private static final int RECENT_MAX_COUNT = 5;
    private BaseActivity activity;
    private SQLiteDatabase database;
    /**
     * Flat list in display order: each top category is directly followed by its children, and
     * updateView relies on this to link children to their parent.
     */
    private List<Category> categories = new ArrayList<>();
    // Holds Category entries mixed with Integer group headers (create / recent / all)
    private List<Object> filterCategories = new ArrayList<>();
    private List<Category> recentCategories = new ArrayList<>();
    private ListView categoryLV;
    private EditText searchET;
    private BaseAdapter adapter;
    private OnCategorySelectedListener categorySelectedListener;
    private TextView doneTV;

    /**
     * Header markers stored as Integers in filterCategories. The adapter tells them from Category
     * rows with instanceof and maps each value to its group title.
     */
    public final int create = 0;
    public final int recent = 1;
    public final int all = 2;

    private TransactionType type = TransactionType.EXPENSE;


    /**
     * All constructors assign activity, database and type before refreshData, because refreshData
     * reads all three, including the preference reached through activity. Data loads before
     * initView, so its first updateView already has rows.
     */
    public CategoryDialog(BaseActivity activity, int theme, SQLiteDatabase database, TransactionType type) {
        super(activity, theme);
        this.activity = activity;
        this.database = database;
        this.type = type;
        refreshData();
        initView();
    }

    public CategoryDialog(BaseActivity activity, SQLiteDatabase database, TransactionType type) {
        super(activity);
        this.activity = activity;
        this.database = database;
        this.type = type;
        refreshData();
        initView();
    }

    public CategoryDialog(BaseActivity activity, boolean cancelable, DialogInterface.OnCancelListener cancelListener, SQLiteDatabase database, TransactionType type) {
        super(activity, cancelable, cancelListener);
        this.activity = activity;
        this.database = database;
        this.type = type;
        refreshData();
        initView();
    }

    /**
     * Only stores the type. Call refreshView afterwards to reload categories and recents for it.
     */
    public void setType(TransactionType type) {
        this.type = type;
    }

    private void refreshData() {
        categories.clear();
        List<Category> tops = CategoryDao.getTopCategories(database, type);
        if (tops != null && !tops.isEmpty()) {
            for (int i = 0; i < tops.size(); i++) {
                Category top = tops.get(i);
                categories.add(top);
                // Children are read only when the preference is on; otherwise the list holds only
                // top categories and no row gets a parent indent.
                if (isUseSecondaryCategory()) {
                    List<Category> children = CategoryDao.getChildren(database, top.id);
                    if (children != null && !children.isEmpty()) {
                        categories.addAll(children);
                    }
                }
            }
        }

        recentCategories.clear();
        // The local list shadows the field of the same name. Results are copied into the field,
        // which was already cleared, so a null result just leaves the section empty.
        List<Category> recentCategories = CategoryDao.getRecents(database, type, RECENT_MAX_COUNT, isUseSecondaryCategory());
        if (recentCategories != null && !recentCategories.isEmpty()) {
            this.recentCategories.addAll(recentCategories);
        }
    }

    public void refreshView() {
        refreshData();
        updateView();
    }

    private void initView() {
        setTitle(R.string.app_category);
        setContentView(R.layout.transaction_category_dialog);

        // Keeps the keyboard closed when the dialog opens, even though the layout has a search
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        categoryLV = findViewById(R.id.category_lv);
        searchET = findViewById(R.id.search_et);

        adapter = new CategoryAdapter();
        categoryLV.setAdapter(adapter);

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                // Every edit rebuilds the filtered list, including the clear done by dismiss.
                updateView();
            }
        });

        doneTV = findViewById(R.id.done_tv);
        doneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the category management page and closes the picker.
                PageRouter.jumpToCategory(activity);
                dismiss();
            }
        });

        updateView();
    }

    public boolean isUseSecondaryCategory() {
        return activity.getUserPrefsManager().isUseSecondaryCategory();
    }

    /**
     * Trimmed search text from the last updateView. The adapter reads it to choose highlighting,
     * and it is null after dismiss, which the adapter's isEmpty checks treat as no search.
     */
    private String pattern;

    /**
     * Order of the output: the recent header and matching recents first, then the all header only
     * when a recent header exists, then matching categories. An empty pattern matches everything,
     * since contains("") is true. Matching here is case-sensitive.
     */
    private void updateView() {
        filterCategories.clear();
        pattern = searchET.getText().toString().trim();

        for (int i = 0; i < recentCategories.size(); i++) {
            Category category = recentCategories.get(i);
            // Marks the row as recent so the adapter bolds it, appends the parent name, and hides
            // the child indent.
            category.mRecent = true;
            String displayName;
            // Recent children are matched against "name    parent", so typing the parent's name
            // also finds them.
            if (category.mRecent && !TextUtils.isEmpty(category.nParentName)) {
                displayName = category.name + "    " + category.nParentName;
            } else {
                displayName = category.name;
            }
            if (!displayName.contains(pattern)) {
                continue;
            }
            filterCategories.add(category);
        }
        if (!filterCategories.isEmpty()) {
            // The header is inserted only after filtering, so no section header appears over an
            // empty section.
            filterCategories.add(0, recent);
        }

        // Position where the all header goes if any category below matches.
        int allIndex = filterCategories.size();
        boolean lastMatch = false;
        Category lastParent = null;
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);

            // Child row. A child of a matching parent is always kept. Otherwise it needs its own
            // match, and its unmatched parent is inserted before the first such child for context.
            // Example, pattern "Fo": Food matches, so Food, Lunch and Dinner are all added. Travel
            // fails and is held as lastParent, then its child "Food court" matches, giving Travel,
            // Food court.
            if (category.parentId > 0) {
                if (lastMatch) {
                    filterCategories.add(category);
                } else {
                    if (!category.name.contains(pattern)) {
                        continue;
                    }
                    // Clearing lastParent after adding it keeps later matching siblings from
                    // inserting the parent twice.
                    if (lastParent != null && !filterCategories.contains(lastParent)) {
                        filterCategories.add(lastParent);
                        lastParent = null;
                    }
                    filterCategories.add(category);
                }
            } else {
                // Each top category starts a new group, so the match state of the previous parent
                // cannot leak into these children.
                lastParent = null;
                lastMatch = false;
                if (!category.name.contains(pattern)) {
                    lastParent = category;
                } else {
                    filterCategories.add(category);
                    lastMatch = true;
                }
            }
        }
        if (filterCategories.size() > allIndex) {
            if (filterCategories.contains(recent)) {
                filterCategories.add(allIndex, all);
            }
        }

        // Only when nothing matched a non-empty search is a create section offered, with a
        // temporary Category named by the search text. It has no database row until clicked.
        if (filterCategories.isEmpty() && !TextUtils.isEmpty(pattern)) {
            filterCategories.add(create);
            Category category = new Category(pattern);
            category.mCreate = true;
            category.mRecent = false;
            category.mSelected = false;
            filterCategories.add(category);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Sets mSelected on every entry of both lists, so the previous selection is cleared. A match
     * among recents scrolls to the top. Otherwise the list scrolls to the matching category's
     * filtered position.
     */
    public void setSelected(long categoryId) {
        boolean hasSelected = false;
        for (int i = 0; i < recentCategories.size(); i++) {
            Category category = recentCategories.get(i);
            category.mSelected = category.id == categoryId;
            if (category.mSelected) {
                hasSelected = true;
                categoryLV.setSelection(0);
            }
        }
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            category.mSelected = category.id == categoryId;
            if (category.mSelected && !hasSelected) {
                int index = filterCategories.indexOf(category);
                if (index >= 0) {
                    // Scrolls to three rows above the match so some context stays visible.
                    // Example: index 7 scrolls to row 4, while an index below 3 causes no scroll.
                    index -= 3;
                    if (index >= 0) {
                        categoryLV.setSelection(index);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    private class CategoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return filterCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return filterCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions act as ids, since rows change with every filter pass.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = filterCategories.get(position);

            View view;
            if (item instanceof Category) {
                final Category category = (Category) item;

                // Only views that were built for Category rows carry a tag, so header views are
                // never reused as category rows. The tag is set when the view is inflated and
                // serves only as that marker.
                if (convertView != null && convertView.getTag() != null && (convertView.getTag() instanceof Category)) {
                    view = convertView;
                } else {
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    view = inflater.inflate(R.layout.transaction_category_list_item, null);
                    view.setTag(category);
                }

                TextView nameTV = view.findViewById(R.id.name_tv);
                ImageView shiftIV = view.findViewById(R.id.shift_iv);
                TextView rightTV = view.findViewById(R.id.right_tv);

                String displayName;
                // Same display text as used for filtering, except that create rows show the
                // formatted create label around the name.
                if (category.mRecent && !TextUtils.isEmpty(category.nParentName)) {
                    displayName = category.name + "    " + category.nParentName;
                } else if (category.mCreate){
                    displayName = activity.getResources().getString(R.string.trans_create_category, category.name);
                } else {
                    displayName = category.name;
                }

                // Without a search, recent rows bold just the category name, leaving the appended
                // parent name normal.
                if (TextUtils.isEmpty(pattern)) {
                    if (category.mRecent) {
                        SpannableString displaySS = new SpannableString(displayName);
                        TextSpannableUtils.setTextStyle(displaySS, 0, category.name.length(), Typeface.BOLD);
                        nameTV.setText(displaySS);
                    } else {
                        nameTV.setText(displayName);
                    }
                } else {
                    if (category.mCreate) {
                        nameTV.setText(displayName);
                    } else {
                        // Highlighting compares upper-cased text in the default locale, so the
                        // match is found regardless of case. If it is not found, the row falls
                        // back to the unhighlighted style.
                        final int start = displayName.toUpperCase(Locale.getDefault()).indexOf(pattern.toUpperCase(Locale.getDefault()));
                        if (start < 0) {
                            if (category.mRecent) {
                                SpannableString displaySS = new SpannableString(displayName);
                                TextSpannableUtils.setTextStyle(displaySS, 0, category.name.length(), Typeface.BOLD);
                                nameTV.setText(displaySS);
                            } else {
                                nameTV.setText(displayName);
                            }
                        } else {
                            SpannableString displaySS = new SpannableString(displayName);
                            // Highlights from the match start, passing the pattern length, and
                            // keeps the bold name for recent rows on top of the highlight.
                            TextSpannableUtils.setBackgroundColor(displaySS, start, pattern.length(), getContext().getResources().getColor(R.color.trans_filter_pattern_bg));
                            if (category.mRecent) {
                                TextSpannableUtils.setTextStyle(displaySS, 0, category.name.length(), Typeface.BOLD);
                            }
                            nameTV.setText(displaySS);
                        }
                    }
                }

                // The shift icon indents child categories only in the full list. Recent rows
                // already show their parent by name.
                if (category.parentId > 0 && !category.mRecent) {
                    shiftIV.setVisibility(View.VISIBLE);
                } else {
                    shiftIV.setVisibility(View.GONE);
                }

                // The selected row gets a check mark and the selected background. All other rows
                // reset both, which matters because views are recycled.
                if (category.mSelected) {
                    rightTV.setVisibility(View.VISIBLE);
                    rightTV.setText("√");
                    view.setBackgroundResource(R.color.list_item_selected_bg);
                } else {
                    rightTV.setVisibility(View.GONE);
                    view.setBackgroundResource(R.drawable.app_dialog_confirm_btn_bg);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first clears the search field, which rebuilds the list
                        // without a filter. The clicked category is held in a final local, so it
                        // stays usable afterwards.
                        dismiss();

                        if (category.mCreate) {
                            // Creates a top-level category (parent -1). A null result means a
                            // visible category with that name already exists, so the user is told
                            // and no selection is reported.
                            Category category1 = addCategory(type, -1, category.name);
                            if (category1 == null) {
                                activity.toast(activity.getString(R.string.category_name_duplicate, category.name));
                                return;
                            } else {
                                if (null != categorySelectedListener) {
                                    categorySelectedListener.onCategorySelected(category1);
                                }
                                // Reloads data so the new or re-shown category appears on the next
                                // opening.
                                refreshView();
                            }
                        } else {
                            // Marks the choice so it shows as selected when the dialog is
                            // reopened.
                            setSelected(category.id);
                            if (null != categorySelectedListener) {
                                categorySelectedListener.onCategorySelected(category);
                            }
                        }
                    }
                });
            } else if (item instanceof Integer) {
                Integer value = (Integer) item;
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Header rows are inflated fresh each time because reuse only applies to tagged
                // category views.
                view = inflater.inflate(R.layout.transaction_category_group_item, null);
                TextView nameTV = view.findViewById(R.id.group_tv);
                if (value == create) {
                    nameTV.setText(R.string.trans_create);
                } else if (value == recent) {
                    nameTV.setText(R.string.trans_recents);
                } else if (value == all) {
                    nameTV.setText(R.string.trans_all_categories);
                } else {
                    // Any Integer other than the three markers, or any other item type, is treated
                    // as a programming error.
                    throw new InternalError("unknown item value:" + value);
                }
            } else {
                throw new InternalError("unknown item:" + item);
            }
            return view;
        }
    }

    /**
     * Looks up an existing category of this type by name, under the parent when parentId is
     * positive, otherwise among top categories. It returns the new or revived category, or null
     * when a visible one with that name already exists.
     */
    public Category addCategory(TransactionType type, long parentId, String name) {
        Category category = null;
        if (parentId > 0) {
            category = CategoryDao.findChildByName(database, type, parentId, name);
        } else {
            category = CategoryDao.findTopByName(database, type, name);
        }
        if (category == null) {
            int orderNumber;
            if (parentId > 0) {
                // The order number equals the current count, so the new category sorts last.
                // Example: four top categories give orderNumber 4.
                orderNumber = CategoryDao.getChildCount(database, parentId);
            } else {
                orderNumber = CategoryDao.getTopCount(database);
            }
            category = new Category(CategoryDao.nextId(database), name, type, orderNumber, parentId);
            CategoryDao.add(database, category);
        } else if (category.visibility.equals(Visibility.INVISIBLE)) {
            category.visibility = Visibility.VISIBLE;
            // Update time is stored in whole seconds since the epoch.
            category.updateTime = (int) (System.currentTimeMillis() / 1000);
            CategoryDao.update(database, category);
        } else {
            category = null;
        }
        return category;
    }

    /**
     * Resets the search so the next opening starts with the full, unfiltered list. The setText
     * call triggers updateView through the text watcher.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        searchET.setText(null);
        pattern = null;
    }


    public void setOnCategorySelectedListener(OnCategorySelectedListener categorySelectedListener) {
        this.categorySelectedListener = categorySelectedListener;
    }

    /**
     * Called after the dialog has been dismissed, with either an existing category or one just
     * created or revived.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(Category category);
    }
}
