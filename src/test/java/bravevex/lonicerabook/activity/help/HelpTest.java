/*
 * Drives the help screens against a local server that AppHost starts before each test and stops
 * after it. Questions are saved through AddQuestionActivity as PageRouter opens it. HelpActivity
 * is then opened from home's drawer, its loading dialog is waited out, and its tab strip and pager
 * pages are read back; tapping a row leads to QuestionDetailActivity. The second test also stops
 * and restarts the server, so help is checked with no earlier fetch and with one it made before.
 */
package bravevex.lonicerabook.activity.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.bean.Question;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    /**
     * Reassigned when a test restarts the server and set to null when a test stops it for good, so
     * tearDown does not stop it a second time.
     */
    private StandInServer server;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Every test starts with a running server, and the home activity built next is the screen
        // each helper opens the others from.
        server = AppHost.startServer();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Null means the test has already stopped the server itself.
        if (server != null) {
            AppHost.stopServer(server);
        }
    }

    /** AddQuestionActivity as PageRouter opens it: a new question for null, else that one to edit. */
    private void saveQuestion(Question question, String title, String tags, String content) throws Exception {
        PageRouter.jumpToAddQuestion(home, question);
        AddQuestionActivity add = Screens.next(home, AddQuestionActivity.class);
        ((EditText) add.findViewById(R.id.name_et)).setText(title);
        ((EditText) add.findViewById(R.id.tags_et)).setText(tags);
        ((EditText) add.findViewById(R.id.content_et)).setText(content);
        // Saving is asynchronous, so the helper returns only once the add screen is finishing; the
        // toast read right after it belongs to this save.
        Screens.action(add, R.string.com_save);
        AppHost.idleUntil(add::isFinishing);
    }

    private HelpActivity openHelp() throws Exception {
        Screens.drawer(home, home.getString(R.string.com_help));
        HelpActivity help = Screens.next(home, HelpActivity.class);
        // The latest dialog right after opening is taken as the loading dialog, and its hiding
        // marks the end of the question fetch, whether that ended with data or with a failure.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHost.idleUntil(() -> !loading.isShowing());
        return help;
    }

    /**
     * Reads each tab's label in strip order, giving an empty list when the strip has no children.
     */
    private static List<String> tabs(HelpActivity help) {
        LinearLayout tab = (LinearLayout) help.findViewById(R.id.tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tab.getChildCount(); i++) {
            names.add(((TextView) tab.getChildAt(i).findViewById(R.id.tab_tv)).getText().toString());
        }
        return names;
    }

    /** The row of that title in any page of the help's pager. */
    private static View question(HelpActivity help, String title) {
        ViewPager pager = (ViewPager) help.findViewById(R.id.pager);
        // Only pages the pager has already created as children are searched. This is why the first
        // test selects the third tab and idles before looking for that tab's question.
        for (int i = 0; i < pager.getChildCount(); i++) {
            try {
                // Screens.row throws AssertionError when the title is missing from that page's
                // list, so the catch moves on to the next page.
                return Screens.row((ListView) pager.getChildAt(i).findViewById(R.id.question_lv), title);
            } catch (AssertionError elsewhere) {
                // the next page
            }
        }
        throw new AssertionError("no question " + title);
    }

    @Test
    public void helpListsTheServersQuestionsByTag_oneOpensInDetail_addedAndUpdatedThroughAddQuestion() throws Exception {
        // The first question is tagged sync and account, and the second only account; the tabs are
        // expected in that order.
        saveQuestion(null, "How do I sync?", "sync,account", "Use the title menu.");
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        saveQuestion(null, "How do I log in?", "account", "Tap the drawer's header.");

        HelpActivity help = openHelp();
        assertEquals(List.of("sync", "account"), tabs(help));
        question(help, "How do I sync?").performClick();
        QuestionDetailActivity detail = Screens.next(help, QuestionDetailActivity.class);
        assertEquals("How do I sync?", ((TextView) detail.findViewById(R.id.question_title_tv)).getText().toString());
        assertEquals("Use the title menu.", ((TextView) detail.findViewById(R.id.question_content_tv)).getText().toString());

        // A Question with only id 2 set makes the add screen edit an existing question. The save
        // replaces its title, tags and content and shows the update toast rather than the add one.
        Question login = new Question();
        login.id = 2;
        saveQuestion(login, "How do I sign in?", "login", "Tap the drawer's header.");
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        HelpActivity again = openHelp();
        assertEquals(List.of("sync", "account", "login"), tabs(again));
        ((LinearLayout) again.findViewById(R.id.tab)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        question(again, "How do I sign in?");
    }

    @Test
    public void updatingAMissingQuestionFails_withoutTheServerHelpShowsWhatItCachedOrNothing() throws Exception {
        // Id 99 is not on the server, so the save fails, the update-error toast shows and the edit
        // screen stays open.
        Question gone = new Question();
        gone.id = 99;
        PageRouter.jumpToAddQuestion(home, gone);
        AddQuestionActivity edit = Screens.next(home, AddQuestionActivity.class);
        Screens.action(edit, R.string.com_save);
        AppHost.idleUntil(() -> "更新出错".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        // With the server down and nothing fetched before, help shows the connection-failed toast
        // and an empty tab strip.
        AppHost.stopServer(server);
        HelpActivity offline = openHelp();
        assertEquals(home.getString(R.string.app_connection_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(tabs(offline).isEmpty());

        // A new server is started and help is opened once to fetch the saved question. After the
        // server is stopped again, that earlier fetch is what the last help screen shows; server
        // is nulled so tearDown skips it.
        server = AppHost.startServer();
        saveQuestion(null, "How do I sync?", "sync", "Use the title menu.");
        openHelp();
        AppHost.stopServer(server);
        server = null;
        HelpActivity cached = openHelp();
        assertEquals(List.of("sync"), tabs(cached));
        question(cached, "How do I sync?");
    }
}
