/*
 * Shows one page of categories (top-level expense, income or transfer, or the children of one
 * parent) in a RecyclerView, and lets the user create, rename, delete, merge, multi-select and
 * drag-reorder them. All work runs through the shared data list: loadData fills it from
 * CategoryDao, the adapter renders it plus one footer row, and selection state lives in each
 * Category's mSelected flag. Edits write to the database, report to the FragmentListener, and then
 * call requestRefresh to reload. Drag sorting needs setDraggable(true) first, so that a snapshot
 * of order numbers exists for updateOrder to compare against.
 */
package bravevex.lonicerabook.activity.category;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.activity.BaseFragment;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.Visibility;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.utils.StringUtils;
import bravevex.lonicerabook.widget.ConfirmDialog;
import bravevex.lonicerabook.widget.EditDialog;
import bravevex.lonicerabook.widget.EmojiFilter;

/**
 * 类别列表Fragment
 *
 */
public class CategoryListFragment extends BaseFragment {

    /**
     * 支出类别
     */
    public static final int PAGE_EXPENSE = 1;
    /**
     * 收入类别
     */
    public static final int PAGE_INCOME = 2;
    /**
     * 转账类别
     */
    public static final int PAGE_TRANSFER = 3;
    /**
     * 子类别
     */
    public static final int PAGE_CHILD = 4;

    /**
     * One of the PAGE_* constants, read from the arguments in onCreate; any other value makes
     * loadData, getTransactionType and getCreateDialogTitle throw IllegalStateException.
     */
    private int pageType;

    // 父类别
    private Category parentCategory;

    /**
     * List view and empty hint are assigned in initView, so code that can run before it
     * null-checks them.
     */
    private RecyclerView lv;
    private TextView emptyTV;// 空提示
    /**
     * A single dialog field serves both creating and renaming; each show method dismisses whatever
     * it currently holds before replacing it.
     */
    private EditDialog createDialog;// 新建类别对话框
    private ConfirmDialog deleteDialog;
    private ConfirmDialog mergeDialog;

    /**
     * The categories shown in the list; the adapter, the selection helpers and the drag callback
     * all read or reorder this same list.
     */
    private List<Category> data = new ArrayList<>();

    // 是否可拖动排序
    private boolean isDraggable;

    /**
     * Host callback for selection, create, delete, rename/merge and order results; every call to
     * it is null-checked, so the fragment works without one.
     */
    private FragmentListener listener;

    /**
     * Created in initView and used by the reorder handle's touch listener to start a drag by hand.
     */
    private ItemTouchHelper touchHelper;

    // 排序映射表,如果该表所有数据和data数据一致,说明顺序没有改变
    private Map<Long, Integer> orderMap = new HashMap<>();

    /**
     * Always a CategoryAdapter once initView has run; kept as a field so click handlers and the
     * drag callback can notify it.
     */
    private RecyclerView.Adapter adapter;

    /**
     * Packs the page type and parent into the argument Bundle so that onCreate can restore them,
     * including after the fragment is recreated.
     */
    public static CategoryListFragment newInstance(int pageType, Category parentCategory) {
        CategoryListFragment fragment = new CategoryListFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("pageType", pageType);
        arguments.putSerializable("parentCategory", parentCategory);
        fragment.setArguments(arguments);

        return fragment;
    }

    // 更新页面类型和父类别参数
    public void updateArguments(int pageType, Category parentCategory) {
        // Sets the fields for immediate use and also rewrites the argument Bundle, so a later
        // onCreate reads the new values instead of the old ones.
        this.pageType = pageType;
        this.parentCategory = parentCategory;

        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putInt("pageType", pageType);
            arguments.putSerializable("parentCategory", parentCategory);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 when the key is absent, which is not a valid page type and makes
        // loadData throw.
        Bundle arguments = getArguments();
        if (arguments != null) {
            pageType = arguments.getInt("pageType");
            parentCategory = (Category) arguments.getSerializable("parentCategory");
        }
    }

    public int getPageType() {
        return pageType;
    }

    @Override
    public void initData() {
    }

    /**
     * 功能描述：加载数据
     */
    private void loadData() {
        // Clearing first means a child page with a null parent, or an empty query result, leaves
        // the list empty and shows the empty hint.
        data.clear();

        List<Category> list = null;
        switch (pageType) {
            case PAGE_EXPENSE:
                list = CategoryDao.getTopCategories(getDatabase(), TransactionType.EXPENSE);
                break;
            case PAGE_INCOME:
                list = CategoryDao.getTopCategories(getDatabase(), TransactionType.INCOME);
                break;
            case PAGE_TRANSFER:
                list = CategoryDao.getTopCategories(getDatabase(), TransactionType.TRANSFER);
                break;
            case PAGE_CHILD:
                if (parentCategory != null) {
                    list = CategoryDao.getChildren(getDatabase(), parentCategory.id);
                }
                break;
            default:
                // Failing fast here keeps an invalid page type from silently showing an empty
                // list.
                throw new IllegalStateException("unknown pageType:" + pageType);
        }

        if (list != null && !list.isEmpty()) {
            data.addAll(list);
        }

    }


    @Override
    public void onRefresh() {
        super.onRefresh();

        // Reloads the list and, only when the views exist, redraws it and switches between the
        // list and the empty hint.
        loadData();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (emptyTV != null && lv != null) {
            if (data.isEmpty()) {
                emptyTV.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            } else {
                emptyTV.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void initView() {
        lv = (RecyclerView) findViewById(R.id.category_lv);
        lv.setLayoutManager(new LinearLayoutManager(getActivity()));


        emptyTV = (TextView) findViewById(R.id.empty_tv);
        emptyTV.setText(R.string.category_no_categorys);
        // Tapping the empty hint opens the create dialog, so an empty page still offers a way to
        // add the first category.
        emptyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddCategoryDialog();
            }
        });

        // Overrides the text set just above; child pages get their own empty message.
        if (pageType != PAGE_CHILD) {
            emptyTV.setText(R.string.category_no_categorys);
        } else {
            emptyTV.setText(R.string.category_no_children);
        }

        adapter = new CategoryAdapter();
        lv.setAdapter(adapter);

        // 拖动排序设置
        ItemTouchHelper.Callback callback = new ItemTouchCallback();
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(lv);

    }

    /**
     * 设置是否可拖动排序,开启时保存当前排序
     *
     * @param draggable true - 可拖动排序
     */
    public void setDraggable(boolean draggable) {
        // Redraws every row so the reorder handles and footer hint match the mode, then clears the
        // snapshot and, when turning on, saves a fresh one.
        isDraggable = draggable;
        adapter.notifyDataSetChanged();
        orderMap.clear();
        if (isDraggable) {
            saveOrder();
        }
    }

    /**
     * 获取是否可拖动排序
     *
     * @return true - 可拖动排序
     */
    public boolean isDraggable() {
        return isDraggable;
    }

    /**
     * 保存当前排序
     */
    private void saveOrder() {
        // On an empty list nothing is recorded, and hasOrderChanaged returns false early for that
        // case.
        if (data == null || data.isEmpty()) {
            return;
        }

        orderMap.clear();
        // Maps each category id to its order number at the moment sorting starts; onMove later
        // swaps order numbers in place, and hasOrderChanaged compares against this map.
        for (int i = 0; i < data.size(); i++) {
            Category category = data.get(i);
            orderMap.put(category.id, category.orderNumber);
        }
    }

    /**
     * 判断排序是否改变了,与saveOrder配合使用
     *
     * @return true - 改变了
     */
    private boolean hasOrderChanaged() {
        // Compares each current order number with the snapshot; for example, snapshot {A:0, B:1}
        // and, after B is dragged above A, list [B:0, A:1] gives true at the first item.
        if (data == null || data.isEmpty()) {
            return false;
        }

        for (int i = 0; i < data.size(); i++) {
            Category category = data.get(i);
            Integer oldOrderNumber = orderMap.get(category.id);
            // A category that was not in the snapshot, such as one added after saveOrder ran,
            // stops the check with an exception.
            if (oldOrderNumber == null) {
                throw new IllegalStateException("save order number missing:" + category.id);
            }
            if (oldOrderNumber != category.orderNumber) {
                return true;
            }
        }

        return false;
    }

    private boolean isUseSecondaryCategory() {
        // Reads a user preference through the host activity, so the fragment must be attached to a
        // BaseActivity.
        return ((BaseActivity) getActivity()).getUserPrefsManager().isUseSecondaryCategory();
    }

    /**
     * 获取选中项的个数
     *
     * @return 项目个数
     */
    public int getItemSelectedCount() {
        // Counts the mSelected flags over the whole list on each call; the adapter and listener
        // use this count to drive the selection UI.
        int result = 0;
        for (int i = 0; i < data.size(); i++) {
            Category category = data.get(i);
            if (category.mSelected) {
                result++;
            }
        }

        return result;
    }

    /**
     * 获取所有选中的项目
     *
     * @return
     */
    public List<Category> getSelectedCategories() {
        List<Category> result = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Category category = data.get(i);
            if (category.mSelected) {
                result.add(category);
            }
        }
        return result;
    }

    /**
     * 清除全部选中项目
     */
    public void clearSelected() {
        // Resets every flag, redraws, and reports a count of zero to the listener.
        for (int i = 0; i < data.size(); i++) {
            Category category = data.get(i);
            category.mSelected = false;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (listener != null) {
            listener.onItemSelectedChange(this, getItemSelectedCount());
        }
    }

    /**
     * 是否已经全选了
     *
     * @return
     */
    public boolean isSelectedAll() {
        // Returns true for an empty list, since no unselected item is found.
        for (int i = 0; i < data.size(); i++) {
            Category category = data.get(i);
            if (!category.mSelected) {
                return false;
            }
        }

        return true;
    }

    /**
     * 全选
     */
    public void selectAll() {
        // Sets every flag, redraws, and reports the new count (the list size) to the listener.
        for (int i = 0; i < data.size(); i++) {
            Category category = data.get(i);
            category.mSelected = true;
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (listener != null) {
            listener.onItemSelectedChange(this, getItemSelectedCount());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.category_list_fragment;
    }

    /**
     * 页面切换后调用
     *
     * @param isVisible true - 是从不可视到可视，false - 从可视到不可视
     */
    public void onPageChanged(boolean isVisible) {
        // Leaving or entering a page drops any selection and turns sorting off; the order snapshot
        // is kept but unused until setDraggable is called again.
        clearSelected();
        isDraggable = false;
        if (listener != null) {
            listener.onPageChange(this, isVisible);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 是否支持同步操作
     *
     * @return true - 支持
     */
    public boolean isSupportSync() {
        // The isSupport methods below gate the host's actions: add and sync need no selection and
        // no sorting, sorting needs at least two items and no selection, edit needs exactly one
        // selected, delete needs one or more.
        return !hasItemSelected() && !isDraggable;
    }

    public boolean isSupportAdd() {
        return !hasItemSelected() && !isDraggable;
    }

    /**
     * 是否开始排序操作
     *
     * @return true - 支持
     */
    public boolean isSupportSorting() {
        return !hasItemSelected() && data != null && data.size() >= 2;
    }

    /**
     * 是否支持全选
     *
     * @return true - 支持
     */
    public boolean isSupportCheckAll() {
        return !isDraggable;
    }

    public boolean isSupportEdit() {
        return getItemSelectedCount() == 1;
    }

    public boolean isSupportDelete() {
        return getItemSelectedCount() > 0;
    }

    /**
     * 是否有选中项
     *
     * @return true - 有选中项
     */
    public boolean hasItemSelected() {
        for (int i = 0; i < data.size(); i++) {
            Category category = data.get(i);
            if (category.mSelected) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialogs and clears the fields so they do not outlive the fragment.
        if (createDialog != null) {
            createDialog.dismiss();
            createDialog = null;
        }

        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }

        if (mergeDialog != null) {
            mergeDialog.dismiss();
            mergeDialog = null;
        }
    }

    public void setFragmentListener(FragmentListener listener) {
        this.listener = listener;
    }

    /**
     * 显示新建类别对话框
     */
    public void showAddCategoryDialog() {
        // Replaces any earlier dialog; input is capped at 32 characters and emoji are filtered
        // out.
        if (createDialog != null) {
            createDialog.dismiss();
        }
        createDialog = new EditDialog(getActivity(), true);
        createDialog.setTitle(getCreateDialogTitle());
        createDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32),
                new EmojiFilter()});
        createDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();

                // Blank names are rejected with a toast and nothing is written.
                String name = createDialog.getText();
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.category_create_not_null);
                    return;
                }

                // A null result means a visible category with this name already exists at this
                // level, so the duplicate-name toast is shown.
                Category entity = addCategory(getTransactionType(), getParentId(), name);
                if (entity != null) {
                    toast(getString(R.string.category_created));
                    // The list has not been reloaded yet, so data.size() is the footer's position;
                    // scrolling there brings the end of the list, where the new item will appear,
                    // into view.
                    lv.scrollToPosition(data.size());
                    if (listener != null) {
                        listener.onCategoryCreate(true);
                    }
                    requestRefresh();
                } else {
                    toast(getString(R.string.category_name_duplicate, name));
                    if (listener != null) {
                        // The listener hears false only for the duplicate case; a blank name
                        // returns before reaching here.
                        listener.onCategoryCreate(false);
                    }
                }
            }
        });
        createDialog.show();
    }

    /**
     * 显示重命名对话框
     */
    public void showReNameDialog() {
        if (createDialog != null) {
            createDialog.dismiss();
        }
        createDialog = new EditDialog(getActivity(), true);
        createDialog.setTitle(R.string.com_rname);
        createDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32),
                new EmojiFilter()});
        createDialog.setDoneButton(R.string.app_done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDialog.dismiss();

                // The name is read from the dialog after dismissing it, and blank input is
                // rejected the same way as on create.
                String name = createDialog.getText();
                if (TextUtils.isEmpty(name)) {
                    toast(R.string.category_create_not_null);
                    return;
                }
                // Renames the single selected category, which may instead open the merge dialog
                // when the name is taken.
                updateCategoryName(name);
            }
        });
        createDialog.show();
    }

    /**
     * 显示删除对话框
     */
    public void showDeleteDialog() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        // The message shows how many categories are selected at the time the dialog is built.
        deleteDialog = new ConfirmDialog(getActivity());
        deleteDialog.setCancelable(true);
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.setTitle(R.string.category_delete_dialog_title);
        deleteDialog.setMessage(getString(R.string.category_delete_dialog_hint,
                getItemSelectedCount()));

        deleteDialog.setDoneButton(R.string.app_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // Deletes whatever is selected when the button is pressed.
                deleteCategory();
            }
        });
        deleteDialog.show();
    }

    /**
     * 显示合并类别对话框
     *
     * @param merged 需要合并的原类别
     * @param target 合并到的类别
     */
    private void showMergeDialog(final Category merged, final Category target) {
        if (mergeDialog != null) {
            mergeDialog.dismiss();
        }
        mergeDialog = new ConfirmDialog(getActivity());
        mergeDialog.setCancelable(true);
        mergeDialog.setCanceledOnTouchOutside(true);
        mergeDialog.setTitle(R.string.category_merge_dialog_title);
        // The hint is HTML with both names wrapped by StringUtils.bold; the target name is passed
        // twice to fill the string's placeholders.
        mergeDialog.setMessage(Html.fromHtml(getString(R.string.category_merge_dialog_hint,
                StringUtils.bold(target.name), StringUtils.bold(merged.name),
                StringUtils.bold(target.name))));
        mergeDialog.setDoneButton(R.string.com_merge, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mergeDialog.dismiss();
                // Merging is done only after the user confirms; closing the dialog leaves both
                // categories unchanged.
                mergeCategory(merged, target);
            }
        });

        mergeDialog.show();
    }

    private TransactionType getTransactionType() {
        TransactionType type;
        switch (pageType) {
            case PAGE_EXPENSE:
                type = TransactionType.EXPENSE;
                break;
            case PAGE_INCOME:
                type = TransactionType.INCOME;
                break;
            case PAGE_TRANSFER:
                type = TransactionType.TRANSFER;
                break;
            case PAGE_CHILD:
                // Child pages take their type from the parent, so a child page needs a non-null
                // parentCategory to create categories.
                type = parentCategory.type;
                break;
            default:
                throw new IllegalStateException("unknown pageType:" + pageType);
        }
        return type;
    }

    private long getParentId() {
        // Returns -1 for top-level pages; addCategory and the rename code treat any id that is not
        // above 0 as top-level.
        return pageType == PAGE_CHILD && parentCategory != null ? parentCategory.id : -1;
    }

    private String getCreateDialogTitle() {
        String title;
        switch (pageType) {
            case PAGE_EXPENSE:
                title = getString(R.string.category_create_expense);
                break;
            case PAGE_INCOME:
                title = getString(R.string.category_create_income);
                break;
            case PAGE_TRANSFER:
                title = getString(R.string.category_create_transfer);
                break;
            case PAGE_CHILD:
                title = getString(R.string.category_create_child);
                break;
            default:
                throw new IllegalStateException("unknown pageType:" + pageType);
        }
        return title;
    }

    /**
     * 更新排序
     */
    public void updateOrder() {
        // Fewer than two items, or an unchanged order, reports (false, false) and writes nothing.
        if (data == null || data.size() < 2) {
            if (listener != null) {
                listener.onOrderState(false, false);
            }
            return;
        }

        if (!hasOrderChanaged()) {
            if (listener != null) {
                listener.onOrderState(false, false);
            }
            return;
        }

        // Writes the whole list, whose order numbers onMove has already swapped in memory, then
        // reloads from the database.
        CategoryDao.updateBatch(getDatabase(), data);
        if (listener != null) {
            listener.onOrderState(true, true);
        }
        requestRefresh();
    }

    /**
     * 添加类别
     *
     * @param type     指定类别的类型
     * @param parentId 父类别id,没有父类别，填 -1
     * @param name     类别名
     * @return 添加的类别实体，如果是空则说明添加失败
     */
    public Category addCategory(TransactionType type, long parentId, String name) {
        Category old;
        // A name is unique only within its level: children are checked under the same parent,
        // top-level categories by type.
        if (parentId > 0) {
            old = CategoryDao.findChildByName(getDatabase(), type, parentId, name);
        } else {
            old = CategoryDao.findTopByName(getDatabase(), type, name);
        }
        Category newEntity = null;
        if (old == null) {
            int orderNumber;
            // The new category's order number is the current count at that level; for example,
            // with three existing children under the parent it gets 3, which sorts it after them.
            if (parentId > 0) {
                orderNumber = CategoryDao.getChildCount(getDatabase(), parentId);
            } else {
                orderNumber = CategoryDao.getTopCount(getDatabase());
            }
            newEntity = new Category(CategoryDao.nextId(getDatabase()), name, type,
                    orderNumber, parentId);
            CategoryDao.add(getDatabase(), newEntity);
        } else {
            // An invisible category with the same name is made visible again with a fresh update
            // time in seconds, rather than a second row being created; a visible match leaves the
            // result null.
            if (old.visibility.equals(Visibility.INVISIBLE)) {
                old.visibility = Visibility.VISIBLE;
                old.updateTime = (int) (System.currentTimeMillis() / 1000);
                CategoryDao.update(getDatabase(), old);
                newEntity = old;
            }
        }
        return newEntity;
    }

    /**
     * 删除当前选中的类别
     */
    private void deleteCategory() {
        List<Category> selectedCategoryList = getSelectedCategories();
        if (selectedCategoryList == null || selectedCategoryList.isEmpty()) {
            if (listener != null) {
                listener.onDeleteState(false, false);
            }
            return;
        }

        CategoryDao.deleteBatch(getDatabase(), selectedCategoryList);
        if (listener != null) {
            listener.onDeleteState(true, true);
        }
        requestRefresh();
    }

    /**
     * 更新当前选中的类别的类别名
     *
     * @param name 新使用的类别名
     */
    private void updateCategoryName(String name) {
        List<Category> list = getSelectedCategories();
        if (list == null || list.isEmpty()) {
            if (listener != null) {
                listener.onReNameState(false, false);
            }
            return;
        }

        // Only the first selected category is renamed; isSupportEdit allows this action only when
        // exactly one is selected.
        Category category = list.get(0);
        // Keeping the same name counts as success without touching the database.
        if (category.name.equals(name)) {
            if (listener != null) {
                listener.onReNameState(true, true);
            }
            return;
        }

        // 有没有使用同一个类别名的类别
        Category old;
        if (category.parentId > 0) {
            old = CategoryDao.findChildByName(getDatabase(), category.type, category.parentId, name);
        } else {
            old = CategoryDao.findTopByName(getDatabase(), category.type, name);
        }
        // No other category at this level uses the name, so this is a plain rename with a fresh
        // update time.
        if (old == null) {
            // 没有-->重命名
            category.name = name;
            category.updateTime = (int) (System.currentTimeMillis() / 1000);
            CategoryDao.update(getDatabase(), category);
            if (listener != null) {
                listener.onReNameState(true, true);
            }
            requestRefresh();
            return;
        }

        // 有同名类别
        if (old.visibility.equals(Visibility.INVISIBLE)) {
            // 同名的类别为删除状态-->删除同名类别，其交易改用当前类别，再重命名当前类别
            getDatabase().beginTransaction();
            // All of these writes commit together only when setTransactionSuccessful is reached
            // before endTransaction runs in finally; an exception rolls every step back.
            try {
                CategoryDao.delete(getDatabase(), old.id);
                TransactionDao.updateUserCategory(getDatabase(), category.id, old.id);
                category.name = name;
                category.updateTime = (int) (System.currentTimeMillis() / 1000);
                CategoryDao.update(getDatabase(), category);
                if (old.parentId <= 0 && category.parentId <= 0) {
                    // 都是一级类别时，同时更新子类别的父类别
                    CategoryDao.updateParent(getDatabase(), category.id, old.id);
                }

                getDatabase().setTransactionSuccessful();
            } finally {
                getDatabase().endTransaction();
            }
            if (listener != null) {
                listener.onReNameState(true, true);
            }
            requestRefresh();
            return;
        }

        // 使用同一个类别名的类别为可用状态-->弹出合并类别对话框
        showMergeDialog(category, old);
    }

    /**
     * 合并类别
     *
     * @param merged 原类别
     * @param target 合并到的类别
     */
    private void mergeCategory(Category merged, Category target) {
        // Hides the merged category instead of deleting it, then moves its transactions, and its
        // children when both are top-level, to the target, all in a single database transaction.
        getDatabase().beginTransaction();
        try {
            CategoryDao.updateVisibility(getDatabase(), merged.id, Visibility.INVISIBLE);
            TransactionDao.updateUserCategory(getDatabase(), target.id, merged.id);
            if (merged.parentId <= 0 && target.parentId <= 0) {
                // 都是一级类别时，同时更新子类别的父类别
                CategoryDao.updateParent(getDatabase(), target.id, merged.id);
            }

            getDatabase().setTransactionSuccessful();
        } finally {
            getDatabase().endTransaction();
        }
        if (listener != null) {
            // A merge is reported through the rename callback, since it is reached only from a
            // rename.
            listener.onReNameState(true, true);
        }
        requestRefresh();
    }

    /**
     * Renders each item in data followed by a single footer row that shows a sorting or a
     * selection hint.
     */
    private class CategoryAdapter extends RecyclerView.Adapter {

        private static final int TYPE_ITEM = 0;
        private static final int TYPE_FOOTER = 1;

        @Override
        public int getItemCount() {
            // The extra row is the footer, so an empty list still has one row.
            return data.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int type = TYPE_ITEM;

            // The last position is always the footer; for example, with 3 categories positions 0
            // to 2 are items and 3 is the footer.
            if (position + 1 == getItemCount()) {
                type = TYPE_FOOTER;
            }

            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            if (viewType == TYPE_ITEM) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.category_list_item, null);
                holder = new CategoryViewHolder(itemView);
            } else if (viewType == TYPE_FOOTER) {
                View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.category_list_footer, null);
                holder = new FooterViewHolder(footerView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterViewHolder) {
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                if (isDraggable) {
                    footerViewHolder.hintTV.setText(R.string.category_sort_hint);
                } else {
                    footerViewHolder.hintTV.setText(R.string.category_select_hint);
                }
            } else if (holder instanceof CategoryViewHolder) {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;

                final Category category = data.get(position);
                // Top-level categories show their child count in brackets only when secondary
                // categories are turned on.
                if (category.parentId > 0 || !isUseSecondaryCategory()) {
                    categoryViewHolder.titleTV.setText(category.name);
                } else {
                    categoryViewHolder.titleTV.setText(category.name + "(" + category.nChildCount
                            + ")");
                }
                categoryViewHolder.contentTV.setText(getString(R.string.app_transactions,
                        category.nTransactionCount));
                categoryViewHolder.reorderIV.setColorFilter(Color.parseColor("#FFA1A1A1"));
                // Starts the drag on touch-down of the handle and returns false so the touch is
                // not consumed; this is the only way a drag begins.
                categoryViewHolder.reorderIV.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            touchHelper.startDrag(holder);
                        }
                        return false;
                    }
                });
                if (isDraggable) {
                    categoryViewHolder.reorderIV.setVisibility(View.VISIBLE);
                } else {
                    categoryViewHolder.reorderIV.setVisibility(View.GONE);
                }
                categoryViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While sorting, taps do nothing; once any item is selected, taps toggle
                        // selection instead of opening the category.
                        if (isDraggable) {
                            return;
                        }
                        if (hasItemSelected()) {
                            category.mSelected = !category.mSelected;
                            adapter.notifyDataSetChanged();
                            if (listener != null) {
                                listener.onItemSelectedChange(CategoryListFragment.this,
                                        getItemSelectedCount());
                            }
                            return;
                        }

                        if (listener != null) {
                            listener.onCategoryClick(category);
                        }
                    }
                });
                categoryViewHolder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long press toggles this item's selection, which puts the list into
                        // selection mode; returning false while sorting leaves the event
                        // unconsumed.
                        if (isDraggable) {
                            return false;
                        }
                        category.mSelected = !category.mSelected;
                        adapter.notifyDataSetChanged();
                        if (listener != null) {
                            listener.onItemSelectedChange(CategoryListFragment.this, getItemSelectedCount());
                        }

                        return true;
                    }
                });
                // A selected row shows a checked icon with no tint; unselected rows are tinted
                // darker for child categories than for top-level ones.
                if (category.mSelected) {
                    categoryViewHolder.folderIV.clearColorFilter();
                    categoryViewHolder.folderIV.setImageResource(R.drawable.ic_file_selected);
                } else {
                    categoryViewHolder.folderIV.setImageResource(R.drawable.ic_folder_white_48dp);
                    if (category.parentId > 0) {
                        categoryViewHolder.folderIV.setColorFilter(Color.parseColor("#FF616161"));
                    } else {
                        categoryViewHolder.folderIV.setColorFilter(Color.parseColor("#FF919191"));
                    }
                }
            }
        }
    }

    /**
     * Caches the views of one category row; container is the whole row and receives the click and
     * long-press listeners.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView folderIV;
        public TextView titleTV;
        public TextView contentTV;
        public ImageView reorderIV;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            container = itemView;
            folderIV = (ImageView) itemView.findViewById(R.id.folder_iv);
            titleTV = (TextView) itemView.findViewById(R.id.title_tv);
            contentTV = (TextView) itemView.findViewById(R.id.content_tv);
            reorderIV = (ImageView) itemView.findViewById(R.id.reorder_iv);
        }
    }

    /**
     * Holds the footer's hint text, which onBindViewHolder switches between the sorting and
     * selection hints.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public TextView hintTV;

        public FooterViewHolder(View itemView) {
            super(itemView);

            hintTV = (TextView) itemView.findViewById(R.id.hint_tv);
        }
    }

    /**
     * Lets the host react to this page: each state callback gets isOk and hasChanged, both false
     * when nothing was done.
     */
    public interface FragmentListener {

        void onPageChange(CategoryListFragment fragment, boolean isVisible);

        void onItemSelectedChange(CategoryListFragment fragment, int count);

        void onCategoryClick(Category category);

        void onCategoryCreate(boolean isOK);

        void onDeleteState(boolean isOk, boolean hasChanged);

        void onReNameState(boolean isOk, boolean hasChanged);

        void onOrderState(boolean isOk, boolean hasChanged);

    }

    /**
     * Drives drag sorting by moving rows in data and swapping order numbers to match; swiping is
     * turned off.
     */
    private class ItemTouchCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Blocks moving a category onto the footer row, or the footer onto a category.
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }

            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Moves the item one step at a time so every order number between the two positions
            // shifts; for example, A0 B1 C2 with A dragged from 0 to 2 becomes B0 C1 A2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Category fromCategory = data.get(i);
                    Category toCategory = data.get(i + 1);
                    int fromTabOrderNumber = fromCategory.orderNumber;
                    fromCategory.orderNumber = toCategory.orderNumber;
                    toCategory.orderNumber = fromTabOrderNumber;
                    Collections.swap(data, i, i + 1);
                }
            } else if (fromPosition > toPosition) {
                for (int i = fromPosition; i > toPosition; i--) {
                    Category fromCategory = data.get(i);
                    Category toCategory = data.get(i - 1);
                    int fromTabOrderNumber = fromCategory.orderNumber;
                    fromCategory.orderNumber = toCategory.orderNumber;
                    toCategory.orderNumber = fromTabOrderNumber;
                    Collections.swap(data, i, i - 1);
                }
            }

            // Each item swap in the loops above is paired with its order-number swap. Changing one
            // without the other breaks the link between position and order number.
            adapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        /**
         * Empty because swiping is never enabled for these rows.
         */
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press already toggles selection, so dragging is started only through the
            // reorder handle.
            return false;
        }

    }


}
