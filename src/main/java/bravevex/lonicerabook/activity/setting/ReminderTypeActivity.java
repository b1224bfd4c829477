/*
 * Shows the reminder setting as two mutually exclusive options, friendly and none, with the one
 * matching the stored reminder type pre-checked. Picking either option writes that type to user
 * preferences and closes the screen.
 */
package bravevex.lonicerabook.activity.setting;

import android.view.View;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.ReminderType;

/**
 * 设置记账提醒类型的Activity
 * 
 * @category 记账提醒/催促类型
 * 
 */
public class ReminderTypeActivity extends AbstractOptionActivity {

	@Override
	public String getOptionTitle() {
		return getString(R.string.setting_option_reminder);
	}

	@Override
	public void initOptions() {
		
		final Option fri = new Option(ReminderType.FRIENDLY.getName(getApplicationContext()), 
				getResources().getString(R.string.setting_option_friendly_hint), true, false, null);
		final Option none = new Option(ReminderType.NONE.getName(getApplicationContext()), null, true, false, null);
		
		ReminderType type = getUserPrefsManager().getReminderType();
		// A stored SUPERVISE value falls through to the FRIENDLY case, so it is shown as friendly.
		// Choosing friendly then stores FRIENDLY in its place.
		switch (type) {
		// 督促类型不再单独显示，按友好提醒处理
		case SUPERVISE:
		case FRIENDLY:
			fri.isChecked = true;
			break;
		case NONE:
			none.isChecked = true;
			break;
		}
		
		// Both listeners capture the final locals, so each one can uncheck the other option before
		// saving.
		fri.listener = new OnOptionClickListener() {
			public void onOptionClick(View v, Option option) {
				fri.isChecked = true;
				none.isChecked = false;
				getUserPrefsManager().setReminderType(ReminderType.FRIENDLY);
				finish();
			}
		};
		none.listener = new OnOptionClickListener() {
			public void onOptionClick(View v, Option option) {
				fri.isChecked = false;
				none.isChecked = true;
				getUserPrefsManager().setReminderType(ReminderType.NONE);
				finish();
			}
		};
		options.add(fri);
		options.add(none);
	}

}
