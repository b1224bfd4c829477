/*
 * Hosts the search UI and switches between the suggestion list and the result list inside one
 * container. Typing shows suggestions filtered by the current text. Submitting a search, or
 * picking a suggestion, stores the keyword and shows the results. Both child fragments are created
 * once when first needed, then shown and hidden in later transactions instead of being replaced.
 */
package bravevex.lonicerabook.activity.search;

import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseFragment;
import bravevex.lonicerabook.widget.SearchView;

public class SearchFragment extends BaseFragment {
    /**
     * Created on first use and kept for the fragment's life. Later calls update and show it
     * instead of adding it again.
     */
    private SuggestFragment suggestFragment;

    private ResultFragment resultFragment;

    private SearchView searchView;

    @Override
    public void initData() {

    }

    @Override
    public void initView() {

        searchView = (SearchView) findViewById(R.id.searchView);
        searchView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        searchView.setOnKeywordChangedListener(new SearchView.OnKeywordChangedListener() {
            @Override
            public void onKeywordChanged(String keyword) {
                showSuggestFragment(keyword);
            }
        });
        searchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }
        });

        // Shows suggestions with no filter when the screen opens.
        showSuggestFragment(null);
    }


    private void showSuggestFragment(String keyword) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (suggestFragment == null) {
            suggestFragment = new SuggestFragment();
            // On first creation the keyword is only stored. The child's own initView calls
            // refreshView once it is added, so calling it now would reach views that do not exist
            // yet.
            suggestFragment.setKeyword(keyword);
            suggestFragment.setOnSuggestSelectListener(new SuggestFragment.OnSuggestSelectListener() {
                @Override
                public void onSuggestSelect(String recent) {
                    search(recent);
                }
            });
            if (!suggestFragment.isAdded()) {
                transaction.add(R.id.fragment_container, suggestFragment);
            }
        } else {
            suggestFragment.setKeyword(keyword);
            suggestFragment.refreshView();
            transaction.show(suggestFragment);
        }

        if (resultFragment != null) {
            transaction.hide(resultFragment);
        }

        // Commits even after the state has been saved, at the risk of this change being lost if
        // the state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void showResultFragment(String keyword) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (resultFragment == null) {
            resultFragment = new ResultFragment();
            // A new ResultFragment searches by itself in initView. An existing one must be told to
            // search again below.
            resultFragment.setKeyword(keyword);
            if (!resultFragment.isAdded()) {
                transaction.add(R.id.fragment_container, resultFragment);
            }
        } else {
            resultFragment.setKeyword(keyword);
            resultFragment.search();
            transaction.show(resultFragment);
        }

        if (suggestFragment != null) {
            transaction.hide(suggestFragment);
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.search_fragment;
    }

    public void search(String keyword) {
        searchView.hideSoftInput();
        // Only non-empty keywords are saved to history, but an empty keyword still opens the
        // results.
        if (!TextUtils.isEmpty(keyword)) {
            getUserPrefsManager().addSearchKeyword(keyword);
        }
        showResultFragment(keyword);
    }

}
