/*
 * Shows the search screen from the search layout. It reports the page start and end to StatManager
 * under the search statistics label as the activity resumes and pauses.
 */
package bravevex.lonicerabook.activity.search;

import android.os.Bundle;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.stat.StatManager;

public class BoHeSearchActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initView();
	}

	public int getTitleBackgroundColor() {
		return getResources().getColor(R.color.title_normal);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPageEnd call in onPause, which uses the same label string so the two
		// calls match.
		StatManager.onPageStart(this, getString(R.string.stat_search));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatManager.onPageEnd(this, getString(R.string.stat_search));
	}

	private void initView() {

	}
}
