package bravevex.lonicerabook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.activity.crop.CropImageActivity;
import bravevex.lonicerabook.bean.User;
import bravevex.lonicerabook.prefs.AppPrefsManager;
import bravevex.lonicerabook.request.user.RegisterRequest;

/** A user's hands on the screens of the account, book, sync, help and update jobs. */
public class Screens {

    /** Builds the next screen that the activity started, from exactly its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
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

    /** Presses the title bar's "more" and the popup entry of that name. */
    public static void menu(Activity activity, String name) {
        activity.findViewById(R.id.title_more_tv).performClick();
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        row((ListView) content.findViewById(R.id.pop_lv), name).performClick();
    }

    /** Presses the title bar's action of that description (save, done, edit). */
    public static void action(Activity activity, String description) {
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(R.id.titleView).findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(1, found.size());
        found.get(0).performClick();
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

    /** The row of a list (or any adapter view) showing that text. */
    public static View row(ListView lv, String text) {
        Adapter adapter = lv.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, lv);
            if (shows(v, text)) {
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView) {
            return text.equals(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
        action(crop, crop.getString(R.string.com_done));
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
