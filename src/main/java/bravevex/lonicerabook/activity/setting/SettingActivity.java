/*
 * Builds the settings home list of six navigation options: general options, security, sync,
 * exchange rate, help and about. Each opens its page through PageRouter when clicked. The list
 * order follows the order of the add calls, and page start and end are reported to StatManager
 * under one key on resume and pause.
 */
package bravevex.lonicerabook.activity.setting;

import android.view.View;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.stat.StatManager;

/**
 * 设置首页的Activity
 * 
 * 
 */
public class SettingActivity extends AbstractOptionActivity {

	@Override
	public String getOptionTitle() {
		return getString(R.string.app_setting);
	}

	@Override
	public void initOptions() {
		// Each option has no hint, both boolean flags false, and a listener that only navigates,
		// so nothing is stored from this screen.
		options.add(new Option(getString(R.string.setting_option), null, false, false, new OnOptionClickListener() {
			@Override
			public void onOptionClick(View v, Option option) {
				PageRouter.jumpToSettingOption(SettingActivity.this);
			}
		}));
		options.add(new Option(getString(R.string.setting_security), null, false, false, new OnOptionClickListener() {
			@Override
			public void onOptionClick(View v, Option option) {
				PageRouter.jumpToSettingSecurity(SettingActivity.this);
			}
		}));
		options.add(new Option(getString(R.string.setting_sync), null, false, false, new OnOptionClickListener() {
			@Override
			public void onOptionClick(View v, Option option) {
				PageRouter.jumpToSettingSync(SettingActivity.this);
			}
		}));
		options.add(new Option(getString(R.string.setting_exchange_rate), null, false, false, new OnOptionClickListener() {
			@Override
			public void onOptionClick(View v, Option option) {
				PageRouter.jumpToExchangeRate(SettingActivity.this);
			}
		}));
		options.add(new Option(getString(R.string.com_help), null, false, false, new OnOptionClickListener() {
			@Override
			public void onOptionClick(View v, Option option) {
				PageRouter.jumpToHelp(SettingActivity.this);
			}
		}));
		options.add(new Option(getString(R.string.setting_about), null, false, false, new OnOptionClickListener() {
			@Override
			public void onOptionClick(View v, Option option) {
				PageRouter.jumpToSettingAbout(SettingActivity.this);
			}
		}));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPageEnd call in onPause, which uses the same key.
		StatManager.onPageStart(this, getString(R.string.stat_setting));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatManager.onPageEnd(this, getString(R.string.stat_setting));
	}

}
