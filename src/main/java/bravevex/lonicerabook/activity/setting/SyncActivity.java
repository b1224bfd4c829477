/*
 * Offers automatic sync and Wi-Fi-only sync as two checkable options that are saved to user
 * preferences on click. The Wi-Fi option is disabled whenever automatic sync is off.
 */
package bravevex.lonicerabook.activity.setting;

import android.view.View;

import bravevex.lonicerabook.R;

/**
 * 设置同步和备份方式的Activity
 * 
 * @category 同步和备份方式设置
 * 
 */
public class SyncActivity extends AbstractOptionActivity {

	@Override
	public String getOptionTitle() {
		return getString(R.string.setting_sync);
	}

	@Override
	public void initOptions() {
		// Declared final so the automatic-sync listener can change its disabled flag.
		final Option wifi = new Option(getString(R.string.setting_sync_only_wifi), null, true, 
				getUserPrefsManager().isSyncOnlyWifi(), new OnOptionClickListener() {

			@Override
			public void onOptionClick(View v, Option option) {
				getUserPrefsManager().setSyncOnlyWifi(option.isChecked);
			}
		});
		
		Option sync = new Option(getString(R.string.setting_sync_auto), getString(R.string.setting_sync_auto_hint), 
				true, getUserPrefsManager().isAutoSync(), new OnOptionClickListener() {
			@Override
			public void onOptionClick(View v, Option option) {
				getUserPrefsManager().setAutoSync(option.isChecked);
				wifi.disabled = !option.isChecked;
			}
		});
		// Sets the starting disabled state from the stored auto-sync value; the sync listener
		// keeps it in step afterwards.
		wifi.disabled = !sync.isChecked;
		options.add(sync);
		options.add(wifi);
	}

}
