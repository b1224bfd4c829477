/*
 * Opens the about screen from settings and checks where each row leads. The feedback, rating and
 * sharing rows each start a system chooser, and chosen unwraps the intent inside it so its action,
 * data and text can be checked. The terms and privacy rows open screens that show their texts.
 */
package bravevex.lonicerabook.activity.setting;

import static bravevex.lonicerabook.Screens.clickRow;
import static bravevex.lonicerabook.Screens.next;
import static bravevex.lonicerabook.Screens.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bravevex.lonicerabook.R;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static AboutActivity about() {
        Activity settings = settings();
        clickRow(settings, R.id.options_lv, R.string.setting_about);
        return next(settings, AboutActivity.class);
    }

    /** The intent the chooser that the screen started last offers. */
    private static Intent chosen(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The offered intent is read from EXTRA_INTENT, where Intent.createChooser puts it.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void feedbackRatingAndSharingHandTheUserToOtherApps() {
        AboutActivity about = about();
        clickRow(about, R.id.about_lv, R.string.setting_about_feedback);
        Intent mail = chosen(about);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + about.getString(R.string.setting_about_contact_email), mail.getDataString());
        // The body of the feedback mail carries the app version.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0"));

        clickRow(about, R.id.about_lv, R.string.setting_rate);
        // The rate row points the store at the app's package name.
        assertEquals("market://details?id=bravevex.lonicerabook", chosen(about).getDataString());

        clickRow(about, R.id.about_lv, R.string.setting_share);
        Intent share = chosen(about);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(about.getString(R.string.setting_share_content), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void termsAndPrivacyShowTheirTexts() {
        AboutActivity about = about();
        clickRow(about, R.id.about_lv, R.string.setting_about_service_terms);
        UseTermsActivity terms = next(about, UseTermsActivity.class);
        // Only the opening words are checked, so the rest of the text can change.
        assertTrue(((TextView) terms.findViewById(R.id.use_terms_tv)).getText().toString().startsWith("Terms of use"));

        clickRow(about, R.id.about_lv, R.string.setting_about_privacy);
        PrivacyActivity privacy = next(about, PrivacyActivity.class);
        assertTrue(((TextView) privacy.findViewById(R.id.privacy_tv)).getText().toString().startsWith("Privacy policy"));
    }
}
