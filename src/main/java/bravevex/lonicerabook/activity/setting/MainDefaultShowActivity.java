/*
 * Lets the user pick which page the main screen shows by default. The two options act as a
 * mutually exclusive pair whose check marks start from the stored MainDefaultShowType, and tapping
 * one saves the choice and closes the page.
 */
package bravevex.lonicerabook.activity.setting;

import android.view.View;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.MainDefaultShowType;

public class MainDefaultShowActivity extends AbstractOptionActivity {

    @Override
    public String getOptionTitle() {
        return getString(R.string.setting_option_main_default_show);
    }

    @Override
    public void initOptions() {
        final Option overview = new Option(getString(R.string.setting_main_overview),
                null, true, false, null);
        final Option update = new Option(getString(R.string.setting_main_show_update),
                null, true, false, null);

        // Any other stored type leaves both options unchecked.
        MainDefaultShowType defaultPageType = getUserPrefsManager().getMainDefaultShowType();
        switch (defaultPageType) {
            case OVERVIEW:
                overview.isChecked = true;
                break;
            case UPDATE:
                update.isChecked = true;
                break;
            default:
                break;
        }

        // The base adapter flips isChecked before calling this, so tapping the option that is
        // already checked turns it off briefly. Setting both flags here leaves exactly one option
        // checked before the type is saved and the page finishes.
        overview.listener = new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                overview.isChecked = true;
                update.isChecked = false;
                getUserPrefsManager().setMainDefaultShowType(MainDefaultShowType.OVERVIEW);

                finish();
            }
        };

        update.listener = new OnOptionClickListener() {
            @Override
            public void onOptionClick(View v, Option option) {
                overview.isChecked = false;
                update.isChecked = true;
                getUserPrefsManager().setMainDefaultShowType(MainDefaultShowType.UPDATE);

                finish();
            }
        };

        options.add(overview);
        options.add(update);
    }
}
