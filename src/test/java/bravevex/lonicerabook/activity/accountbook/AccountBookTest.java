/*
 * Exercises creating, editing, exporting, clearing, deleting and listing account books against a
 * local server started by AppHost, with a home screen as the base. setUp starts the server,
 * prepares the book templates, signs up a user so that new books go online, and builds home.
 * tearDown stops the server unless a test already stopped it and set the field to null. The
 * helpers chain the drawer's new-book path through ChooseTemplateActivity to
 * AccountBookAddActivity, save with a valid or a refused session, and look books up by name. The
 * ShadowFileImageDecoder shadow lets cover pictures given as file URIs be decoded.
 */
package bravevex.lonicerabook.activity.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.ShadowFileImageDecoder;
import bravevex.lonicerabook.activity.fs.FileChooserActivity;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.setting.OptionActivity;
import bravevex.lonicerabook.assets.AccountBookTemplateManager;
import bravevex.lonicerabook.bean.Transaction;
import bravevex.lonicerabook.bean.TransactionType;
import bravevex.lonicerabook.bean.User;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.db.work.TransactionDao;
import bravevex.lonicerabook.files.ImageFileManager;
import bravevex.lonicerabook.request.image.ImageRequestUtils;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class AccountBookTest {
    /**
     * Set to null by any test that stops the server itself, so tearDown doesn't stop it twice.
     */
    private StandInServer server;
    private User user;
    private LoniceraApplication app;
    private ActivityController<HomeActivity> homeScreen;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        app = (LoniceraApplication) RuntimeEnvironment.getApplication();
        // The templates must exist before home or the template chooser lists them.
        AccountBookTemplateManager.prepareTemplate(app);
        // signUp stores the user in the prefs, so books created from now on are saved online.
        user = Screens.signUp("fay@example.com");
        homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeScreen.get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            AppHost.stopServer(server);
        }
    }

    /** Home comes to the front again when the screens above it close. */
    private void backHome() {
        // Replays the pause and resume callbacks that home gets when the screens above it close,
        // without closing those screens.
        homeScreen.pause().resume();
    }

    private String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text_tv)).getText().toString();
    }

    /** The drawer's "new book", a template, and the add screen it opens. */
    private ActivityController<AccountBookAddActivity> newBookScreen() {
        Screens.drawer(home, home.getString(R.string.accountbook_new));
        ChooseTemplateActivity choose = Screens.next(home, ChooseTemplateActivity.class);
        ListView templates = (ListView) choose.findViewById(R.id.book_template_lv);
        // The row is built through the adapter, and its item_ll is clicked as a finger would;
        // choosing a template finishes the chooser and starts the add screen.
        templates.getAdapter().getView(1, null, templates).findViewById(R.id.item_ll).performClick();
        assertTrue(choose.isFinishing());
        // Returns the controller, not the activity, so a caller can recreate the screen.
        return Screens.nextScreen(choose, AccountBookAddActivity.class);
    }

    private AccountBookAddActivity newBook() {
        return newBookScreen().get();
    }

    /** A new cover picked from the gallery, cropped from a 1600x1000 picture. */
    private static void pickCover(Activity add) throws Exception {
        add.findViewById(R.id.cover_iv).performClick();
        Screens.clickRow(Screens.dialogList(R.id.list_dialog_lv), add.getString(R.string.com_gallery));
        Screens.pickAndCrop(add, 1600, 1000);
        Dialog cropping = ShadowDialog.getLatestDialog();
        // The dialog shown after the crop comes back is awaited until it closes, so nothing else
        // touches the screen while the cover is still being applied.
        AppHost.idleUntil(() -> !cropping.isShowing());
    }

    /** Saves while the server no longer takes the app's session, which it refuses. */
    private void saveRefused(Activity add) throws Exception {
        // Keeps the same id and email but replaces the token with "expired", so only the session
        // differs. The server refuses the save, the unauthorized toast shows and the screen stays
        // open. The real user is then restored, so the next save can succeed.
        app.getAppPrefsManager().setUser(new User(new JSONObject().put("id", user.id).put("email", user.email).put("token", "expired")));
        Screens.action(add, R.string.com_save);
        AppHost.idleUntil(() -> add.getString(R.string.app_unauthorized).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
        app.getAppPrefsManager().setUser(user);
    }

    private static void save(Activity add) throws Exception {
        Screens.action(add, R.string.com_save);
        // Saving goes through the server, so the test waits until the screen finishes rather than
        // checking right after the click.
        AppHost.idleUntil(add::isFinishing);
    }

    /**
     * Linear scan that returns the first book with exactly that name, or null when there is none.
     */
    private AccountBook book(String name) {
        for (AccountBook book : AccountBookDao.getAll(app.getAccountBookDatabase())) {
            if (book.name.equals(name)) {
                return book;
            }
        }
        return null;
    }

    @Test
    public void aBookFromATemplateKeepsItsNewCoverOnTheServerThroughARotationAndARefusedSave_andIsSwitchedToInTheDrawer() throws Exception {
        // The controller is kept so recreate can rebuild the screen mid-edit, as a rotation would;
        // the picked cover and the typed name must survive it.
        ActivityController<AccountBookAddActivity> screen = newBookScreen();
        pickCover(screen.get());
        ((EditText) screen.get().findViewById(R.id.name_et)).setText("Trip");
        AccountBookAddActivity add = screen.recreate().get();
        saveRefused(add);
        save(add);
        assertEquals(add.getString(R.string.accountbook_online_added), ShadowToast.getTextOfLatestToast());

        AccountBook trip = book("Trip");
        assertTrue(trip.nOnline);
        // Downloading by coverId proves the server holds the cover. The local file behind
        // nCoverUri must exist as well.
        File cover = new File(Uri.parse(ImageRequestUtils.download(app, trip.coverId, ImageFileManager.getImageDir(app))).getPath());
        assertTrue(cover.length() > 0);
        assertTrue(new File(Uri.parse(trip.nCoverUri).getPath()).exists());

        backHome();
        Screens.drawer(home, "Trip");
        // Switching books in the drawer is seen once home's title reads the new name.
        AppHost.idleUntil(() -> "Trip".equals(title(home)));
        assertEquals(trip.id, home.getCurrentAccountBook().id);
    }

    /** A new online book from the first template, made current, with one expense. */
    private AccountBook onlineBookWithAnExpense(String name) throws Exception {
        AccountBookAddActivity add = newBook();
        ((EditText) add.findViewById(R.id.name_et)).setText(name);
        save(add);
        AccountBook book = book(name);
        // The book is made current first, then the expense is written straight into that book's
        // own work database.
        app.getUserPrefsManager().setCurrentAccountBookId(book.id);
        SQLiteDatabase work = app.getWorkDatabase(book.id);
        Transaction lunch = new Transaction();
        lunch.id = TransactionDao.nextId(work);
        lunch.type = TransactionType.EXPENSE;
        lunch.amount = 12.5;
        lunch.currencyCode = "USD";
        // datePosted is in seconds since the epoch, stored as an int.
        lunch.datePosted = (int) (System.currentTimeMillis() / 1000);
        lunch.note = "lunch";
        TransactionDao.add(work, lunch);
        backHome();
        return book;
    }

    private AccountBookDetailActivity detail() throws Exception {
        // Tapping home's title opens the current book's detail screen, which counts as loaded once
        // its title equals that book's name.
        home.findViewById(R.id.title_text_tv).performClick();
        AccountBookDetailActivity detail = Screens.next(home, AccountBookDetailActivity.class);
        AppHost.idleUntil(() -> home.getCurrentAccountBook().name.equals(title(detail)));
        return detail;
    }

    @Test
    public void theDetailEditsExportsClearsAndDeletesAnOnlineBook() throws Exception {
        AccountBook book = onlineBookWithAnExpense("Home");
        AccountBookDetailActivity detail = detail();

        Screens.action(detail, R.string.com_edit);
        AccountBookAddActivity edit = Screens.next(detail, AccountBookAddActivity.class);
        assertEquals("Home", ((EditText) edit.findViewById(R.id.name_et)).getText().toString());
        ((EditText) edit.findViewById(R.id.name_et)).setText("Family");
        pickCover(edit);
        saveRefused(edit);
        AppHost.settle();
        // After the refused save and a settle, the book's old cover can still be downloaded, so
        // the refusal didn't lose it on the server.
        assertNotNull(ImageRequestUtils.download(app, book.coverId, ImageFileManager.getImageDir(app)));
        save(edit);
        assertEquals(edit.getString(R.string.accountbook_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Family", AccountBookDao.find(app.getAccountBookDatabase(), book.id).name);

        // Export needs mounted external storage. The permission prompt is answered by hand: the
        // permissions are granted in the shadow, then the result goes to detail with one GRANTED
        // entry per slot of the two-entry array.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        detail.findViewById(R.id.export_tv).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // forResult skips the plain starts and the permission request to reach the file chooser's
        // start.
        ShadowActivity.IntentForResult choose = Screens.forResult(detail, FileChooserActivity.class.getName());
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose.intent).setup().get();
        // Creates an "exports" folder from the chooser's menu, opens it, and confirms it as the
        // export target.
        Screens.menu(chooser, R.string.fs_create_file_title);
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.content_et)).setText("exports");
        name.findViewById(R.id.done_tv).performClick();
        Screens.clickRow(chooser, R.id.category_lv, "exports");
        Screens.action(chooser, R.string.com_done);
        shadowOf(detail).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        AppHost.idleUntil(() -> detail.getString(R.string.export_success).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file is expected in the folder. It must hold the amount and currency as
        // quoted fields, and the quoted note.
        File[] csv = new File(Environment.getExternalStorageDirectory(), "exports").listFiles();
        assertEquals(1, csv.length);
        String text = new String(Files.readAllBytes(csv[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("\"12.5\",\"USD\"") && text.contains("\"lunch\""));

        AppHost.settle();
        detail.findViewById(R.id.clear_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        AppHost.idleUntil(() -> detail.getString(R.string.com_cleared).equals(ShadowToast.getTextOfLatestToast()));
        // Clearing empties the book's work database but leaves the book itself, which the next
        // step deletes.
        assertEquals(0, TransactionDao.getCount(app.getWorkDatabase(book.id)));

        AppHost.settle();
        Screens.menu(detail, R.string.accountbook_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        AppHost.idleUntil(detail::isFinishing);
        // Deleting an online book that the server reaches removes its row from the account-book
        // database.
        assertNull(AccountBookDao.find(app.getAccountBookDatabase(), book.id));
    }

    @Test
    public void theCommonBooksAloneAreListedInTheDrawer() throws Exception {
        AccountBookAddActivity add = newBook();
        ((EditText) add.findViewById(R.id.name_et)).setText("Trip");
        save(add);
        backHome();
        String first = home.getCurrentAccountBook().name;
        // While every book is common, the new book appears in the drawer.
        assertNotNull(Screens.drawerEntry(home, "Trip"));

        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        Screens.clickRow(options, R.id.options_lv, R.string.setting_common_accountbook);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView books = (ListView) dialog.findViewById(R.id.list_lv);
        // The first click deselects Trip. Clicking the first book would then leave no book
        // selected, so it is refused with the minimum-count toast, and only the first book stays
        // common.
        Screens.clickRow(books, "Trip");
        Screens.clickRow(books, first);
        assertEquals(options.getString(R.string.accountbook_min_select_count, 1), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.done_tv).performClick();

        backHome();
        // Only common books are listed, so Trip is gone, and home still shows the first book.
        assertNull(Screens.drawerEntry(home, "Trip"));
        assertEquals(first, title(home));
    }

    @Test
    public void theLastBookIsKept_anOnlineBookIsNotDeletedWithoutTheServer_withoutALoginANewBookStaysOffline() throws Exception {
        AccountBookDetailActivity detail = detail();
        Screens.menu(detail, R.string.accountbook_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        // Deleting the only book is refused with a toast, and the count stays at 1.
        assertEquals(detail.getString(R.string.accountbook_must_keep_one), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AccountBookDao.getCount(app.getAccountBookDatabase()));

        AccountBook book = onlineBookWithAnExpense("Home");
        AppHost.stopServer(server);
        // Cleared so tearDown doesn't stop the server a second time.
        server = null;
        AccountBookDetailActivity online = detail();
        Screens.menu(online, R.string.accountbook_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.done_tv).performClick();
        // Without the server, deleting an online book fails with the connection toast; the screen
        // stays open and the book stays stored.
        AppHost.idleUntil(() -> online.getString(R.string.app_connection_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(online.isFinishing());
        assertNotNull(AccountBookDao.find(app.getAccountBookDatabase(), book.id));

        // After logout there is no session, so a new book is added offline: the toast says so and
        // nOnline is false.
        app.getAppPrefsManager().logout();
        backHome();
        AccountBookAddActivity add = newBook();
        ((EditText) add.findViewById(R.id.name_et)).setText("Notes");
        save(add);
        assertEquals(add.getString(R.string.accountbook_offline_added), ShadowToast.getTextOfLatestToast());
        assertFalse(book("Notes").nOnline);
    }
}
