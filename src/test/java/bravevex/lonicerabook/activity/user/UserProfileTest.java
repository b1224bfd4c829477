/*
 * Drives UserProfileActivity against a server that is started before each test and stopped after
 * it, signing up an account with Screens.signUp first. The first test edits every field through
 * its dialog, then picks, crops and uploads an avatar. It then clears the cached profile and
 * checks what a newly built activity loads back. The second test checks that a nickname already
 * taken by another account is refused with a toast and leaves the row on its hint, and that with
 * the server stopped the profile does not load. Each step waits with AppHost.idleUntil because the
 * result appears only after the click has been handled.
 */
package bravevex.lonicerabook.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.ShadowFileImageDecoder;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.bean.Sex;
import bravevex.lonicerabook.bean.UserProfile;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class UserProfileTest {
    /**
     * Set to null by a test that stops the server itself, so tearDown does not stop it a second
     * time.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        if (server != null) {
            AppHost.stopServer(server);
        }
    }

    /**
     * Finds the row labelled with the string resource name and returns the text view that shows
     * its value.
     */
    private static TextView value(UserProfileActivity profile, int name) {
        return (TextView) Screens.row((ListView) profile.findViewById(R.id.profile_lv), profile.getString(name))
                .findViewById(R.id.value_tv);
    }

    /** Presses the row and saves the text in the dialog it opens. */
    private static void edit(UserProfileActivity profile, int name, String text) throws Exception {
        // The next line assumes that pressing the row opened a dialog, which is the most recent
        // one ShadowDialog saw.
        Screens.clickRow(profile, R.id.profile_lv, name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_et)).setText(text);
        dialog.findViewById(R.id.done_tv).performClick();
        // Returns only once the row shows the new text, so each edit is complete before the next
        // row is pressed.
        AppHost.idleUntil(() -> text.equals(value(profile, name).getText().toString()));
    }

    @Test
    public void theProfileOpenedFromTheDrawerChangesEveryFieldAndTheAvatarOnTheServer() throws Exception {
        Screens.signUp("dan@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The name shown in the navigation drawer is the entry point to the profile screen.
        home.findViewById(R.id.navigation).findViewById(R.id.name_tv).performClick();
        UserProfileActivity profile = Screens.next(home, UserProfileActivity.class);
        // Rows are used only after the profile has reached the cache manager.
        AppHost.idleUntil(() -> profile.getCacheManager().getUserProfile() != null);

        edit(profile, R.string.user_profile_nickname, "Dan");
        edit(profile, R.string.user_profile_city, "Lyon");
        edit(profile, R.string.user_profile_job, "Baker");
        edit(profile, R.string.user_profile_inaword, "Bread first");
        Screens.clickRow(profile, R.id.profile_lv, R.string.user_profile_sex);
        // The sex is chosen by the label of the list dialog row.
        Screens.clickRow(Screens.dialogList(R.id.list_dialog_lv), profile.getString(R.string.sex_female));
        AppHost.idleUntil(() -> profile.getCacheManager().getUserProfile().sex == Sex.FEMALE);
        Screens.clickRow(profile, R.id.profile_lv, R.string.user_profile_birthday);
        Dialog date = ShadowDialog.getLatestDialog();
        ((DatePicker) date.findViewById(R.id.date_picker)).updateDate(1990, Calendar.MAY, 17);
        date.findViewById(R.id.done_tv).performClick();
        // This waits only for some positive birthday; the year and month are checked after the
        // reload.
        AppHost.idleUntil(() -> profile.getCacheManager().getUserProfile().birthday > 0);

        // the avatar: a picture picked from the gallery, cropped, uploaded
        profile.findViewById(R.id.avatar_iv).performClick();
        Screens.clickRow(Screens.dialogList(R.id.list_dialog_lv), profile.getString(R.string.com_gallery));
        // The picture is 800 by 600, and it goes through the crop step before upload.
        Screens.pickAndCrop(profile, 800, 600);
        AppHost.idleUntil(() -> profile.getCacheManager().getUserProfile().avatarId != null);

        // what the server keeps, as a fresh start reads it
        profile.getCacheManager().setUserProfile(null);
        // With the cache cleared, this new activity has to fetch the profile again to fill it.
        UserProfileActivity again = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        AppHost.idleUntil(() -> again.getCacheManager().getUserProfile() != null);
        UserProfile stored = again.getCacheManager().getUserProfile();
        // The nickname is checked as the row displays it, and the other fields are checked on the
        // cached bean.
        assertEquals("Dan", value(again, R.string.user_profile_nickname).getText().toString());
        assertEquals("Lyon", stored.city);
        assertEquals("Baker", stored.job);
        assertEquals("Bread first", stored.inaword);
        assertEquals(Sex.FEMALE, stored.sex);
        Calendar birthday = Calendar.getInstance();
        // The birthday is kept in milliseconds since the epoch; only its year and month are
        // compared.
        birthday.setTimeInMillis(stored.birthday);
        assertEquals(1990, birthday.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, birthday.get(Calendar.MONTH));
        assertNotNull(stored.nAvatarUri);
        // The avatar URI must name a local file that is not empty.
        assertTrue(new File(Uri.parse(stored.nAvatarUri).getPath()).length() > 0);
    }

    @Test
    public void aTakenNicknameIsRefused_withoutTheServerTheProfileDoesNotLoad() throws Exception {
        Screens.signUp("eve@example.com");
        UserProfileActivity first = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        AppHost.idleUntil(() -> first.getCacheManager().getUserProfile() != null);
        // The first account takes the nickname "Dan".
        edit(first, R.string.user_profile_nickname, "Dan");

        // A second account signs up and opens its own profile, then asks for the same nickname.
        Screens.signUp("dan@example.com");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        AppHost.idleUntil(() -> profile.getCacheManager().getUserProfile() != null);
        Screens.clickRow(profile, R.id.profile_lv, R.string.user_profile_nickname);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_et)).setText("Dan");
        dialog.findViewById(R.id.done_tv).performClick();
        AppHost.idleUntil(() -> profile.getString(R.string.user_profile_nickname_duplicate).equals(ShadowToast.getTextOfLatestToast()));
        // The row still shows the hint text, so the refused nickname was not stored.
        assertEquals(profile.getString(R.string.user_profile_nickname_hint), value(profile, R.string.user_profile_nickname).getText().toString());

        AppHost.stopServer(server);
        // Nulled so tearDown does not stop the server twice.
        server = null;
        // Clearing the cache makes the next activity ask the server, which is now down.
        profile.getCacheManager().setUserProfile(null);
        UserProfileActivity offline = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        AppHost.idleUntil(() -> offline.getString(R.string.app_connection_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Written as count minus two equals zero: the list holds exactly two rows, with none of
        // the profile's values.
        assertEquals(0, ((ListView) offline.findViewById(R.id.profile_lv)).getAdapter().getCount() - 2);
    }
}
