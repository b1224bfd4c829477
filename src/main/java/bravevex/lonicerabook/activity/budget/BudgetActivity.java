/*
 * Hosts the budgets page: it sets the title, selects navigation entry 5 and adds a create-budget
 * menu item. That menu item asks the BudgetFragment embedded in the layout to open its category
 * dialog, and refreshes from the base class are forwarded to the same fragment.
 */
package bravevex.lonicerabook.activity.budget;

import android.os.Bundle;
import android.view.View;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.NavigationActivity;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.widget.ListPopupWindow;

/**
 * budgets page
 */
public class BudgetActivity extends NavigationActivity {
    private BudgetFragment budgetFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget);
        initData();
        initView();
    }

    private void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getString(R.string.stat_budget));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_budget));
    }

    private void initView() {
        setTitle(R.string.app_budgets);
        setNavSelection(5);
        addMenu(0, new ListPopupWindow.Menu(getString(R.string.app_create_budget), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                budgetFragment.showBudgetCategoryDialog();
            }
        }));
        // The fragment exists once setContentView has inflated the layout. The menu listener only
        // reads this field when tapped, so assigning it after addMenu is enough.
        budgetFragment = (BudgetFragment) getSupportFragmentManager().findFragmentById(R.id.budgets);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The base refresh runs first, then the fragment reloads its own data.
        budgetFragment.onRefresh();
    }

}
