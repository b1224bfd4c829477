package bravevex.lonicerabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.simonvt.datepicker.DatePicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.activity.crop.CropImageActivity;
import bravevex.lonicerabook.activity.setting.SettingActivity;
import bravevex.lonicerabook.activity.transactions.AddTransactionActivity;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.User;
import bravevex.lonicerabook.db.work.CategoryDao;
import bravevex.lonicerabook.prefs.AppPrefsManager;
import bravevex.lonicerabook.prefs.UserPrefsManager;
import bravevex.lonicerabook.request.user.RegisterRequest;
import bravevex.lonicerabook.widget.BarChartView;

/** A user's hands on the screens: what they press and read there, and the steps several tests take. */
public class Screens {

    /** Builds the next screen that the activity started, from exactly its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return nextScreen(from, cls).get();
    }

    /** As next, with the controller that can recreate the screen. */
    public static <T extends Activity> ActivityController<T> nextScreen(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /**
     * What the screen started last for a result with that class or action, past plain starts and
     * the permission dialog.
     */
    public static ShadowActivity.IntentForResult forResult(Activity from, String target) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (target.equals(intent.getAction())
                    || intent.getComponent() != null && target.equals(intent.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("not started: " + target);
    }

    /** The settings screen, started from a plain intent. */
    public static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
    }

    /** Opens the title bar's "more" popup and presses its entry of that name. */
    public static void menu(Activity screen, int name) {
        screen.findViewById(R.id.title_more_tv).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        clickRow((ListView) content.findViewById(R.id.pop_lv), screen.getString(name));
    }

    /** Presses the title bar's one action of that description (save, done, edit, rename...). */
    public static void action(Activity screen, int description) {
        ArrayList<View> found = new ArrayList<>();
        screen.findViewById(R.id.titleView).findViewsWithText(found, screen.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    /** The view of the activity's fragment of that class. */
    public static View page(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Opens the drawer, presses the entry of that title and lets the drawer close. */
    public static void drawer(Activity activity, String title) {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        View navigation = activity.findViewById(R.id.navigation);
        drawer.openDrawer(navigation, false);
        View found = drawerEntry(activity, title);
        assertNotNull("no drawer entry " + title, found);
        found.findViewById(R.id.content_ll).performClick();
        drawer.closeDrawer(navigation, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer's entry (a row or a book) of that title, or null. */
    public static View drawerEntry(Activity activity, String title) {
        ExpandableListView lv = (ExpandableListView) activity.findViewById(R.id.navigation_lv);
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
        View found = null;
        for (int g = 0; g < adapter.getGroupCount() && found == null; g++) {
            found = titled(adapter.getGroupView(g, true, null, lv), title);
            for (int c = 0; c < adapter.getChildrenCount(g) && found == null; c++) {
                found = titled(adapter.getChildView(g, c, c == adapter.getChildrenCount(g) - 1, null, lv), title);
            }
        }
        return found;
    }

    private static View titled(View row, String title) {
        return title.equals(((TextView) row.findViewById(R.id.title_tv)).getText().toString()) ? row : null;
    }

    /** The first row of the list that shows the text, as the adapter builds it. */
    public static View row(ListView list, String text) {
        View[] row = new View[1];
        rowAt(list, text, row);
        return row[0];
    }

    /** The position of the list's first row that shows the text; built[0] is that row as built. */
    private static int rowAt(ListView list, String text, View[] built) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            built[0] = adapter.getView(i, null, list);
            if (find(built[0], text) != null) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Presses the row of the list that shows the text, as a finger on the shown list would: the
     * innermost view around the text that takes clicks, else the list's item click.
     */
    public static void clickRow(ListView list, String text) {
        View[] built = new View[1];
        int i = rowAt(list, text, built);
        View row = built[0];
        View match = taker(find(row, text), row, false);
        if (match.hasOnClickListeners()) {
            match.performClick();
        } else {
            list.performItemClick(row, i, list.getAdapter().getItemId(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the row of the screen's list that shows the string. */
    public static void clickRow(Activity screen, int listId, int name) {
        clickRow(screen, listId, screen.getString(name));
    }

    public static void clickRow(Activity screen, int listId, String name) {
        clickRow((ListView) screen.findViewById(listId), name);
    }

    /** Presses (or long-presses) the view on screen that shows the text, as clickRow does. */
    public static void press(View root, String text, boolean longPress) {
        View match = find(root, text);
        if (match == null) {
            throw new AssertionError("nothing shows " + text);
        }
        match = taker(match, null, longPress);
        if (longPress) {
            match.performLongClick();
        } else {
            match.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view itself or its innermost parent short of stop that takes (long) clicks, else stop. */
    private static View taker(View v, View stop, boolean longPress) {
        while (v != stop && !(longPress ? v.isLongClickable() : v.hasOnClickListeners())) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The view under root that shows the text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View match = find(((ViewGroup) v).getChildAt(i), text);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    /** The text of the view of that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list of that id in the dialog shown last. */
    public static ListView dialogList(int id) {
        return (ListView) ShadowDialog.getLatestDialog().findViewById(id);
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
     * Draws the chart as laid out and taps the middle of its bar at index (0 = the first), where
     * the drawing put it.
     */
    public static void tapBar(BarChartView chart, int index) throws Exception {
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        Field barSet = BarChartView.class.getDeclaredField("barSet");
        Field startX = BarChartView.Bar.class.getDeclaredField("startX");
        Field endX = BarChartView.Bar.class.getDeclaredField("endX");
        barSet.setAccessible(true);
        startX.setAccessible(true);
        endX.setAccessible(true);
        Object bar = ((BarChartView.BarSet) barSet.get(chart)).get(index);
        float x = (startX.getInt(bar) + endX.getInt(bar)) / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * Enters a transaction of the category (by name, last chosen there) on the add screen, posted
     * on the given day (month 0-based) at the time of day now.
     */
    public static void addTransaction(TransactionType type, double amount, String category, int year, int month, int day) throws Exception {
        addTransaction(type, amount, category, null, year, month, day);
    }

    /** As above, in a new project of that name when project isn't null. */
    public static void addTransaction(TransactionType type, double amount, String category, String project, int year, int month, int day) throws Exception {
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
        if (project != null) {
            base.findViewById(R.id.project_ll).performClick();
            final Dialog projects = ShadowDialog.getLatestDialog();
            AppHost.idleUntil(() -> projects.findViewById(R.id.progressBar).getVisibility() == View.GONE);
            ((EditText) projects.findViewById(R.id.search_et)).setText(project);
            clickRow(dialogList(R.id.project_lv), base.getString(R.string.trans_create_project, project));
        }
        base.findViewById(R.id.date_ll).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month, day);
        dialog.findViewById(R.id.done_tv).performClick();
        base.findViewById(R.id.save_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.pause().stop().destroy();
    }

    /**
     * Answers the gallery that the screen opened with a new picture of that size, then crops it in
     * CropImageActivity as shown and hands the crop back to the screen.
     */
    public static void pickAndCrop(Activity screen, int width, int height) throws Exception {
        File picture = new File(screen.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream os = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        ShadowActivity.IntentForResult pick = forResult(screen, Intent.ACTION_GET_CONTENT);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult cropStart = forResult(screen, CropImageActivity.class.getName());
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup().get();
        action(crop, R.string.com_done);
        assertTrue(crop.isFinishing());
        shadowOf(screen).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Lets the home screen's cards load: each reads the current book after its own delay (250 ms at most). */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 600;
        AppHost.idleUntil(() -> System.currentTimeMillis() > end);
    }

    /** Registers the email on the stand-in and logs the app in as that user. */
    public static User signUp(String email) {
        RegisterRequest request = new RegisterRequest();
        request.setEmail(email);
        request.setPassword("secret1");
        User user = Transport.sendSync(request).data;
        AppPrefsManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }
}
