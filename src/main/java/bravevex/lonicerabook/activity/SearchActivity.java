/*
 * Base activity for search pages: every setContentView overload finds the layout's SearchView once
 * and makes its back button finish the activity. The public setters forward listeners to that view
 * and do nothing until a layout has been set.
 */
package bravevex.lonicerabook.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.widget.SearchView;

/**
 * 搜索窗体
 *
 */
public class SearchActivity extends BaseActivity {
    private SearchView searchView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initSearchView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initSearchView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initSearchView();
    }

    private void initSearchView() {
        // The null check keeps the first SearchView and the listeners set on it when
        // setContentView is called more than once. The layout must contain the searchView id.
        if (searchView == null) {
            searchView = (SearchView) findViewById(R.id.searchView);
            searchView.setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
    }

    /**
     * Replaces the default back handler that finishes the activity.
     */
    public void setOnBackClickListener(View.OnClickListener l) {
        if (searchView != null) {
            searchView.setOnBackClickListener(l);
        }
    }

    public void setOnSearchListener(SearchView.OnSearchListener l) {
        if (searchView != null) {
            searchView.setOnSearchListener(l);
        }
    }

    public void setOnKeywordChangedListener(SearchView.OnKeywordChangedListener l) {
        if (searchView != null) {
            searchView.setOnKeywordChangedListener(l);
        }
    }
}
