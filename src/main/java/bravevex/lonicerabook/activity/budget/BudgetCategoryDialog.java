/*
 * Shows the expense categories a budget can be created for, as one list. initData runs in every
 * constructor before initView and builds a flat data list in which Integer markers stand for group
 * headers. When some categories have unbudgeted spending in the month of serverTime, that list is
 * the unbudgeted marker, those categories, the all-categories marker, then every category.
 * categoriesPostion separates the two groups, so CategoryAdapter renders rows before it with a
 * bold name and parent, and rows from it on with a sub-category indicator. Tapping a category row
 * passes it to the OnCategorySelectedListener, and the done text opens category management and
 * dismisses the dialog.
 */
package bravevex.lonicerabook.activity.budget;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.Category;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.utils.FormatUtils;
import bravevex.lonicerabook.utils.TextSpannableUtils;
import bravevex.lonicerabook.widget.TitleDialog;

/**
 * category selection dialog for creating a budget.
 * if user press done button, jump to category manage page for adding a new category.
 */
public class BudgetCategoryDialog extends TitleDialog {

    /**
     * Must be a BaseActivity, because getCurrencySymbol and isUseSecondaryCategory cast it to that
     * type.
     */
    private Activity activity;
    private SQLiteDatabase database;
    /**
     * Only the second constructor sets this value; the other two leave it at 0, so initData uses
     * the month that time 0 falls in for the local zone.
     */
    private long serverTime;
    private TextView doneTV;
    private ListView lv;
    private BaseAdapter adapter;
    private OnCategorySelectedListener categorySelectedListener;
    /**
     * Holds Integer header markers mixed with Category rows; getView branches on the runtime type.
     */
    private List<Object> data = new ArrayList<>();
    /**
     * These marker values are compared in getView, and any other Integer there throws
     * InternalError.
     */
    public final int unbudgeted = 1;
    public final int allCategories = 2;

    /**
     * Index of the all-categories marker, or 0 when there is no unbudgeted group. Example: with 2
     * of 5 categories unbudgeted, data is [1, A, B, 2, c1..c5] and this is 3.
     */
    private int categoriesPostion;

    public BudgetCategoryDialog(Activity context, int theme, SQLiteDatabase database) {
        super(context, theme);
        this.activity = context;
        this.database = database;
        initData();
        initView();
    }

    public BudgetCategoryDialog(Activity context, SQLiteDatabase database, long serverTime) {
        super(context);
        this.activity = context;
        this.database = database;
        this.serverTime = serverTime;
        initData();
        initView();
    }

    public BudgetCategoryDialog(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener,
                                SQLiteDatabase database) {
        super(context, cancelable, cancelListener);
        this.activity = context;
        this.database = database;
        initData();
        initView();
    }

    public String getCurrencySymbol() {
        // Returns null once the activity is finishing, so currency text is formatted with a null
        // symbol after that point.
        if (activity == null || activity.isFinishing()) {
            return null;
        }

        String symbol = ((BaseActivity) activity).getBaseCurrencySymbol();
        return symbol;
    }

    private void initData() {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(serverTime);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed to the DAO as is.
        int month = calendar.get(Calendar.MONTH);

        List<Category> budgetCategories = CategoryDao.getTypeCategories(database,
                TransactionType.EXPENSE, this.isUseSecondaryCategory());
        if (budgetCategories == null || budgetCategories.isEmpty()) {
            // With no expense categories, data stays empty: the list shows nothing, and only the
            // done text does anything.
            return;
        }

        Map<Long, Double> unbudgetedmap = TransactionDao.getUnbudgetedCategorySpending(database, year, month, this.isUseSecondaryCategory());

        List<Category> unbudgetedCategories = new ArrayList<Category>();
        if (null != unbudgetedmap && !unbudgetedmap.isEmpty()) {
            for (int i = 0; i < budgetCategories.size(); i++) {
                Category category = budgetCategories.get(i);
                if (unbudgetedmap.containsKey(category.id)) {
                    // The amount is written onto the shared Category object, so the same instance
                    // also shows it in the all-categories group.
                    category.mUnbudgetedSpendingAmount = unbudgetedmap.get(category.id);
                    unbudgetedCategories.add(category);
                }
            }
        }

        // group headers are stored as Integer markers between the category lists
        if (null != unbudgetedCategories && !unbudgetedCategories.isEmpty()) {
            data.add(unbudgeted);
            data.addAll(unbudgetedCategories);
            categoriesPostion = data.size();
            data.add(allCategories);
            data.addAll(budgetCategories);
        } else {
            data.addAll(budgetCategories);
            categoriesPostion = 0;
        }

    }

    private boolean isUseSecondaryCategory() {
        boolean isuse =
                ((BaseActivity) this.activity).getUserPrefsManager().isUseSecondaryCategory();
        return isuse;
    }

    private void initView() {
        setTitle(R.string.budget_select_category);
        setContentView(R.layout.budget_category_dialog);

        lv = (ListView) findViewById(R.id.budget_category_lv);
        adapter = new CategoryAdapter();
        lv.setAdapter(adapter);

        doneTV = (TextView) findViewById(R.id.done_tv);
        doneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToCategory(activity);
                dismiss();
            }
        });
    }

    private class CategoryAdapter extends BaseAdapter {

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
            final Object item = data.get(position);
            View v;
            // Header rows are inflated fresh on each bind and are never recycled.
            if (item instanceof Integer) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.budget_category_group_item, null);
                TextView groupTV = (TextView) v.findViewById(R.id.group_tv);
                if ((int) item == unbudgeted) {
                    groupTV.setText(getContext().getResources().getString(R.string.budgets_unbudgeted_spending));
                } else if ((int) item == allCategories) {
                    groupTV.setText(getContext().getResources().getString(R.string.budgets_all_categories));
                } else {
                    throw new InternalError("unknown data item in budget category dialog.");
                }
                // A header row gets no click handler, so tapping it selects nothing.
                v.setOnClickListener(null);
            } else {
                Category category = (Category) item;
                // A recycled view is reused only if its tag is a Category; header views carry no
                // tag, so they are never reused for category rows. The tag is set only at
                // inflation and just marks the view type.
                if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof Category) {
                    v = convertView;
                } else {
                    v = LayoutInflater.from(getContext()).inflate(R.layout.budget_category_list_item, null);
                    v.setTag(category);
                }

                TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
                ImageView shiftIV = (ImageView) v.findViewById(R.id.shift_iv);
                TextView right_tv = (TextView) v.findViewById(R.id.right_tv);

                // Rows in the all-categories group show the plain name, plus the indicator when
                // parentId > 0.
                if (position >= categoriesPostion) {
                    nameTV.setText(category.name);
                    if (category.parentId > 0) {
                        shiftIV.setVisibility(View.VISIBLE);
                    } else {
                        shiftIV.setVisibility(View.GONE);
                    }
                    if (category.mUnbudgetedSpendingAmount > 0) {
                        right_tv.setVisibility(View.VISIBLE);
                        right_tv.setText(FormatUtils.formatCurrency(activity, category.mUnbudgetedSpendingAmount, 2, getCurrencySymbol()));
                    } else {
                        right_tv.setVisibility(View.GONE);
                    }

                } else {
                    SpannableString spannableString;
                    // A parent name present switches to the full-name format string. The first
                    // category.name.length() characters are then bolded.
                    if (!TextUtils.isEmpty(category.nParentName)) {
                        spannableString = new SpannableString(getContext().getResources().getString(R.string.budget_full_category_name, category.name, category.nParentName));
                    } else {
                        spannableString = new SpannableString(category.name);
                    }
                    TextSpannableUtils.setTextStyle(spannableString, 0, category.name.length(), Typeface.BOLD);
                    nameTV.setText(spannableString);

                    shiftIV.setVisibility(View.GONE);
                    if (category.mUnbudgetedSpendingAmount > 0) {
                        right_tv.setVisibility(View.VISIBLE);
                        right_tv.setText(FormatUtils.formatCurrency(activity, category.mUnbudgetedSpendingAmount, 2, getCurrencySymbol()));
                    } else {
                        right_tv.setVisibility(View.GONE);
                    }
                }

                // A new listener is attached on every bind, so a recycled view always reports the
                // category now shown in it.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (categorySelectedListener != null) {
                            // Selection does not dismiss the dialog; that is left to the listener.
                            categorySelectedListener.onCategorySelected((Category) item);
                        }
                    }
                });
            }

            return v;
        }

    }

    /**
     * When no listener is set, tapping a category does nothing.
     */
    public void setOnCategorySelectedListener(OnCategorySelectedListener categorySelectedListener) {
        this.categorySelectedListener = categorySelectedListener;
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(Category category);
    }

}
