/*
 * Toolbox list with one option, exchange rate, which opens the exchange-rate page; visits are
 * reported to StatManager between resume and pause.
 */
package bravevex.lonicerabook.activity.setting;

import android.view.View;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.stat.StatManager;

public class ToolActivity extends AbstractOptionActivity {

	@Override
	public String getOptionTitle() {
		return getString(R.string.setting_toolbox);
	}

	@Override
	public void initOptions() {
		// Unlike the settings home entry for the same page, this one shows a note line below the
		// title.
		options.add(new Option(getString(R.string.setting_exchange_rate), getString(R.string.setting_exchange_rate_note), false, false, new OnOptionClickListener() {
			@Override
			public void onOptionClick(View v, Option option) {
				PageRouter.jumpToExchangeRate(ToolActivity.this);
			}
		}));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatManager.onPageStart(this, getString(R.string.stat_setting_tool));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatManager.onPageEnd(this, getString(R.string.stat_setting_tool));
	}

}
