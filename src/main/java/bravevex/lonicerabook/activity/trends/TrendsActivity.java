/*
 * The trends page in the navigation drawer. It wires three entries, for spending by category,
 * spending by month and net income, each opening its report through PageRouter. Page timing is
 * started in onResume and ended in onPause under the same name.
 */
package bravevex.lonicerabook.activity.trends;

import android.os.Bundle;
import android.view.View;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.NavigationActivity;
import bravevex.lonicerabook.stat.StatManager;

/**
 * Trends section of the drawer: the entries to the spending by category, the spending by month and
 * the net income reports.
 */
public class TrendsActivity extends NavigationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the entries are looked up by id.
        setContentView(R.layout.trends);

        setTitle(R.string.app_trend);
        setNavSelection(6);

        findViewById(R.id.category_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each entry only navigates. No data is loaded on this page.
                PageRouter.jumpToTrendsCategory(TrendsActivity.this);
            }
        });
        findViewById(R.id.month_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToTrendsMonth(TrendsActivity.this);
            }
        });
        findViewById(R.id.net_income_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToTrendsNetIncome(TrendsActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each start here is matched by an end in onPause with the same name.
        StatManager.onPageStart(this, getString(R.string.stat_trends));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_trends));
    }
}
