package bravevex.lonicerabook.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import bravevex.lonicerabook.R;

/** Presses the settings screens' rows and title menus as a user does. */
public class SettingScreens {

    public static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    /** Presses the row of a list (rows with a name_tv) whose name is the given string. */
    public static void press(Activity screen, int listId, int nameId) {
        press(screen, listId, screen.getString(nameId));
    }

    public static void press(Activity screen, int listId, String name) {
        click((ListView) screen.findViewById(listId), name);
    }

    /** Presses the title bar's action button described by the given string. */
    public static void action(Activity screen, int descId) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(descId), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
    }

    /** Opens the title bar's "more" popup and presses its entry of that name. */
    public static void menu(Activity screen, int nameId) {
        screen.findViewById(R.id.title_more_tv).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click((ListView) popup.getContentView().findViewById(R.id.pop_lv), screen.getString(nameId));
    }

    private static void click(ListView lv, String name) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (name.equals(((TextView) row.findViewById(R.id.name_tv)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Builds the screen that from started last, checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }
}
