/*
 * Covers setting a passcode, the lock shown when a guarded screen comes back from the background,
 * and changing or removing the passcode. Setting one takes two screens, set and then confirm, and
 * the passcode is only stored when the two entries match. It is stored as its Bravevex form rather
 * than as typed. lockedSettings stores and enables a passcode before building a settings screen,
 * and returnFromTheBackground makes that screen start the lock. All prefs are read through the
 * app-wide AppPrefsManager instance.
 */
package bravevex.lonicerabook.activity.setting;

import static bravevex.lonicerabook.Screens.clickRow;
import static bravevex.lonicerabook.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.bean.Bravevex;
import bravevex.lonicerabook.prefs.AppPrefsManager;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * No submit click follows: as the assertions show, each screen acts on four typed digits by
     * itself.
     */
    private static void type(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.passcode_et)).setText(code);
    }

    private static String message(Activity screen) {
        TextView tv = (TextView) screen.findViewById(R.id.message_tv);
        // Returns null when the message is hidden, so a test can tell no message apart from an
        // empty one.
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    private static AppPrefsManager prefs() {
        return AppPrefsManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static SecurityActivity security() {
        Activity settings = Screens.settings();
        clickRow(settings, R.id.options_lv, R.string.setting_security);
        return next(settings, SecurityActivity.class);
    }

    @Test
    public void setAndConfirmStoresTheCipheredPasscode() {
        SecurityActivity security = security();
        clickRow(security, R.id.security_lv, R.string.setting_security_use_passcode);
        PasscodeSetActivity set = next(security, PasscodeSetActivity.class);
        type(set, "1234");
        assertTrue(set.isFinishing());
        PasscodeConfirmActivity confirm = next(set, PasscodeConfirmActivity.class);
        type(confirm, "1234");
        assertTrue(confirm.isFinishing());

        assertTrue(prefs().isSetPasscode());
        // The stored value equals the Bravevex form of the code and is not the digits themselves.
        assertEquals(new Bravevex().bravevex("1234"), prefs().getPasscode());
        assertFalse("1234".equals(prefs().getPasscode()));
    }

    @Test
    public void aMismatchedConfirmationStartsAgainAndStoresNothing() {
        SecurityActivity security = security();
        clickRow(security, R.id.security_lv, R.string.setting_security_use_passcode);
        PasscodeSetActivity set = next(security, PasscodeSetActivity.class);
        type(set, "1234");
        PasscodeConfirmActivity confirm = next(set, PasscodeConfirmActivity.class);
        type(confirm, "1243");

        assertFalse(prefs().isSetPasscode());
        // A mismatch sends the user back to the set screen, which shows the no-match message.
        PasscodeSetActivity again = next(confirm, PasscodeSetActivity.class);
        assertEquals(again.getString(R.string.setting_passcode_no_match), message(again));
    }

    /** A guarded screen that comes back after 3 s in the background; returns the lock it starts. */
    private static PasscodeEnterActivity returnFromTheBackground(ActivityController<SettingActivity> controller) {
        // Stop followed by restart is the lifecycle path of a return from the background; idling
        // the main looper moves its clock on between the two calls.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.restart().resume();
        return next(controller.get(), PasscodeEnterActivity.class);
    }

    private static ActivityController<SettingActivity> lockedSettings() {
        prefs().setPasscode(new Bravevex().bravevex("1234"));
        prefs().setPasscodeEnabled(true);
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup();
        // Clears any screen started during setup, so next in returnFromTheBackground sees only the
        // lock started on return.
        shadowOf(controller.get()).getNextStartedActivity();
        return controller;
    }

    @Test
    public void returningFromTheBackgroundAsksForThePasscode_wrongRefused_rightUnlocks() {
        ActivityController<SettingActivity> controller = lockedSettings();
        PasscodeEnterActivity lock = returnFromTheBackground(controller);
        type(lock, "4321");
        assertEquals(lock.getString(R.string.setting_passcode_no_correct), message(lock));
        assertFalse(lock.isFinishing());

        type(lock, "1234");
        assertTrue(lock.isFinishing());
        // Right after unlocking, a quick pause and resume starts no lock again.
        controller.pause().resume();
        assertEquals(null, shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void backOnTheLockClosesEveryScreen() {
        ActivityController<SettingActivity> controller = lockedSettings();
        PasscodeEnterActivity lock = returnFromTheBackground(controller);
        lock.onBackPressed();
        // Runs the queued work from the back press before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the lock also finishes the guarded settings screen, not just the lock.
        assertTrue(controller.get().isFinishing());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void changeAndRemoveGoThroughThePasscode() {
        SecurityActivity security = security();
        prefs().setPasscode(new Bravevex().bravevex("1234"));
        prefs().setPasscodeEnabled(true);

        clickRow(security, R.id.security_lv, R.string.setting_security_change_passcode);
        // Changing the passcode first asks for the current one in a screen started for a result; a
        // wrong entry keeps that screen open with the not-correct message.
        Intent enterIntent = shadowOf(security).getNextStartedActivity();
        ActivityController<PasscodeEnterForResultActivity> enter =
                Robolectric.buildActivity(PasscodeEnterForResultActivity.class, enterIntent).setup();
        type(enter.get(), "0000");
        assertEquals(enter.get().getString(R.string.setting_passcode_no_correct), message(enter.get()));
        type(enter.get(), "1234");
        assertTrue(enter.get().isFinishing());
        // The result is passed back by hand; only its code is used, and the data is null.
        shadowOf(security).receiveResult(enterIntent, shadowOf(enter.get()).getResultCode(), null);
        PasscodeSetActivity set = next(security, PasscodeSetActivity.class);
        type(set, "5678");
        type(next(set, PasscodeConfirmActivity.class), "5678");
        // After set and confirm, the stored value is the form of the new code.
        assertEquals(new Bravevex().bravevex("5678"), prefs().getPasscode());

        // While a passcode is set, clicking use-passcode turns it off, again only after the
        // current code has been entered.
        clickRow(security, R.id.security_lv, R.string.setting_security_use_passcode);
        enterIntent = shadowOf(security).getNextStartedActivity();
        enter = Robolectric.buildActivity(PasscodeEnterForResultActivity.class, enterIntent).setup();
        type(enter.get(), "5678");
        shadowOf(security).receiveResult(enterIntent, shadowOf(enter.get()).getResultCode(), null);
        assertFalse(prefs().isSetPasscode());
    }
}
