/*
 * Checks two sync switches and two settings pages. rowEnabled builds the options row at a given
 * position and reports whether it is enabled, which lets a test see one switch disable another.
 * The toolbox page opens exchange rates, and the advanced page opens category management.
 */
package bravevex.lonicerabook.activity.setting;

import static bravevex.lonicerabook.Screens.clickRow;
import static bravevex.lonicerabook.Screens.next;
import static bravevex.lonicerabook.Screens.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.category.CategoryManageActivity;
import bravevex.lonicerabook.activity.currency.ExchangeRateActivity;

@RunWith(RobolectricTestRunner.class)
public class SyncAdvancedToolTest {

    private static boolean rowEnabled(Activity screen, int position) {
        ListView lv = (ListView) screen.findViewById(R.id.options_lv);
        // A freshly built row view reflects the adapter's current state, so it shows the effect of
        // the last click.
        return lv.getAdapter().getView(position, null, lv).isEnabled();
    }

    @Test
    public void autoSyncOffIsStoredAndDisablesWifiOnly() {
        Activity settings = settings();
        clickRow(settings, R.id.options_lv, R.string.setting_sync);
        SyncActivity sync = next(settings, SyncActivity.class);
        // Row 1 is the Wi-Fi-only switch; while auto sync is on, it is enabled.
        assertTrue(rowEnabled(sync, 1));
        clickRow(sync, R.id.options_lv, R.string.setting_sync_only_wifi);
        assertTrue(sync.getUserPrefsManager().isSyncOnlyWifi());

        clickRow(sync, R.id.options_lv, R.string.setting_sync_auto);
        assertFalse(sync.getUserPrefsManager().isAutoSync());
        // Turning auto sync off disables the Wi-Fi-only row.
        assertFalse(rowEnabled(sync, 1));
    }

    /** Nothing in the app opens these two pages; they are started here as their PageRouter jumps start them. */
    @Test
    public void theToolboxOpensTheRatesAndAdvancedTheCategories() {
        Activity settings = settings();
        PageRouter.jumpToSettingTool(settings);
        ToolActivity tool = next(settings, ToolActivity.class);
        clickRow(tool, R.id.options_lv, R.string.setting_exchange_rate);
        // next only checks that the rate screen was started.
        next(tool, ExchangeRateActivity.class);

        PageRouter.jumpToSettingAdvanced(settings);
        AdvancedActivity advanced = next(settings, AdvancedActivity.class);
        clickRow(advanced, R.id.options_lv, R.string.app_category);
        // Only the started component's class name is compared; the category screen itself is not
        // built.
        assertEquals(CategoryManageActivity.class.getName(),
                shadowOf(advanced).getNextStartedActivity().getComponent().getClassName());
    }
}
