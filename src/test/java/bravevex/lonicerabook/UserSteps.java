package bravevex.lonicerabook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.datepicker.DatePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.activity.transactions.AddTransactionActivity;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.prefs.AppPrefsManager;
import bravevex.lonicerabook.prefs.UserPrefsManager;
import bravevex.lonicerabook.widget.BarChartView;
import bravevex.lonicerabook.widget.ListPopupWindow;

/**
 * What a user does on several screens: enters a transaction on the add screen, picks a drawer
 * entry.
 */
public class UserSteps {

    /**
     * Enters a transaction of the category (by name, last chosen there) on the add screen, posted
     * on the given day (month 0-based) at the time of day now.
     */
    public static void addTransaction(TransactionType type, double amount, String category, int year, int month, int day) {
        LoniceraApplication app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        long categoryId = CategoryDao.find(app.getWorkDatabase(), type, category).id;
        UserPrefsManager prefs = AppPrefsManager.getInstance(app).getUserPrefsManager();
        if (type == TransactionType.EXPENSE) {
            prefs.setLastUseExpenseCategoryId(categoryId);
        } else {
            prefs.setLastUseIncomeCategoryId(categoryId);
        }
        ActivityController<AddTransactionActivity> add = Robolectric.buildActivity(AddTransactionActivity.class,
                new Intent(app, AddTransactionActivity.class).putExtra("type", type).putExtra("value", amount)
                        .putExtra("currencyCode", app.getCurrentAccountBook().currencyCode));
        BaseActivity base = add.create().get();
        add.start().postCreate(null).resume().visible();
        base.findViewById(R.id.date_ll).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month, day);
        dialog.findViewById(R.id.done_tv).performClick();
        base.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.pause().stop().destroy();
    }

    /**
     * The rows of a list as they show, each the texts of the given views joined by a space.
     */
    public static List<String> rows(ListView lv, int... textIds) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            StringBuilder text = new StringBuilder();
            for (int id : textIds) {
                text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /**
     * Draws the chart as laid out and taps its bar at index (0 = the first).
     */
    public static void tapBar(BarChartView chart, int index) {
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        int x = 0;
        while (chart.xToIndex(x) < index) {
            x++;
        }
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + 2, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + 2, 10, 0));
    }

    /**
     * Opens the title's menu and taps the entry of that name.
     */
    public static void menu(Activity screen, String name) {
        screen.findViewById(R.id.title_more_tv).performClick();
        ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_lv);
        for (int i = 0; i < lv.getCount(); i++) {
            if (((ListPopupWindow.Menu) lv.getItemAtPosition(i)).name.equals(name)) {
                lv.getAdapter().getView(i, null, lv).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu " + name);
    }

    /**
     * Opens the drawer of the screen, taps its entry at index (0 = book group) and returns what
     * that starts.
     */
    public static Intent drawer(Activity screen, int index) {
        DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
        View navigation = screen.findViewById(R.id.navigation);
        drawer.openDrawer(navigation);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView lv = (ExpandableListView) navigation.findViewById(R.id.navigation_lv);
        lv.getExpandableListAdapter().getGroupView(index, false, null, lv).findViewById(R.id.content_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }
}
