/*
 * Drives the forgot-password flow through its screens against a local server that AppHost starts
 * before each test and stops after it. setUp sends System.out into a buffer so printedCode can
 * read the six-digit verify code the server prints. tearDown restores the console before it stops
 * the server. codeSent walks from the login screen through the get-code and confirm screens to the
 * create-password screen, and enter fills in the code and password and submits them. One test
 * shows that the right code sets a password that then logs in. The other shows that a wrong code
 * and an unregistered email each get a refusal toast.
 */
package bravevex.lonicerabook.activity.resetpassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.Screens;
import bravevex.lonicerabook.activity.login.LoginActivity;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    private StandInServer server;
    /**
     * Kept so tearDown can put the real console back; without that, output from later tests would
     * keep going into this buffer.
     */
    private final PrintStream out = System.out;
    /** What the stand-in prints: it shows the verify code there instead of mailing it. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // Autoflush is on, so each printed line is in the buffer by the time printedCode reads it.
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void tearDown() {
        System.setOut(out);
        AppHost.stopServer(server);
    }

    /**
     * Starts from the login screen so that the email typed there is the one the reset screens
     * carry forward.
     */
    private ResetPasswordCreatePasswordActivity codeSent(String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_et)).setText(email);
        login.findViewById(R.id.forgot_tv).performClick();
        ResetPasswordGetCheckCodeActivity getCode = Screens.next(login, ResetPasswordGetCheckCodeActivity.class);
        getCode.findViewById(R.id.ok_btn).performClick();
        // The ok click goes to the server asynchronously, and the confirm screen only starts after
        // the reply comes back, so the next screen is awaited before it is read.
        AppHost.idleUntil(() -> shadowOf(getCode).peekNextStartedActivity() != null);
        ResetPasswordConfirmCheckCodeActivity confirm = Screens.next(getCode, ResetPasswordConfirmCheckCodeActivity.class);
        confirm.findViewById(R.id.next_btn).performClick();
        return Screens.next(confirm, ResetPasswordCreatePasswordActivity.class);
    }

    private String printedCode() {
        // Finds the first "Verify code for <email>: dddddd" line in everything printed so far, and
        // fails the test if the server printed no such line.
        Matcher code = Pattern.compile("Verify code for .*: (\\d{6})").matcher(printed.toString());
        assertTrue(code.find());
        return code.group(1);
    }

    private static void enter(ResetPasswordCreatePasswordActivity create, String code, String password) {
        ((EditText) create.findViewById(R.id.code_et)).setText(code);
        ((EditText) create.findViewById(R.id.password_et)).setText(password);
        create.findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void theMailedCodeSetsANewPasswordThatLogsIn() throws Exception {
        Screens.signUp("cat@example.com");
        ResetPasswordCreatePasswordActivity create = codeSent("cat@example.com");
        enter(create, printedCode(), "newpass1");
        AppHost.idleUntil(create::isFinishing);
        ResetPasswordSuccessActivity success = Screens.next(create, ResetPasswordSuccessActivity.class);
        success.findViewById(R.id.login_btn).performClick();

        LoginActivity login = Screens.next(success, LoginActivity.class);
        assertEquals("cat@example.com", ((EditText) login.findViewById(R.id.email_et)).getText().toString());
        ((EditText) login.findViewById(R.id.password_et)).setText("newpass1");
        login.findViewById(R.id.login_btn).performClick();
        AppHost.idleUntil(login::isFinishing);
        // The login only counts as finished once the app prefs hold the user's email.
        assertEquals("cat@example.com", login.getAppPrefsManager().getUserEmail());
    }

    @Test
    public void aWrongCodeAndAnUnknownEmailAreRefused() throws Exception {
        Screens.signUp("cat@example.com");
        ResetPasswordCreatePasswordActivity create = codeSent("cat@example.com");
        // Enters whichever of two six-digit strings differs from the real code, so the code
        // entered is always wrong.
        enter(create, "000000".equals(printedCode()) ? "111111" : "000000", "newpass1");
        AppHost.idleUntil(() -> create.getString(R.string.reset_password_verify_code_error).equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the create screen stays open, so the user can try again.
        assertFalse(create.isFinishing());

        // Built directly rather than reached from login, so an address that was never signed up
        // can be typed.
        ResetPasswordGetCheckCodeActivity getCode = Robolectric.buildActivity(ResetPasswordGetCheckCodeActivity.class).setup().get();
        ((EditText) getCode.findViewById(R.id.email_et)).setText("nobody@example.com");
        getCode.findViewById(R.id.ok_btn).performClick();
        AppHost.idleUntil(() -> getCode.getString(R.string.reset_password_error_unregistered).equals(ShadowToast.getTextOfLatestToast()));
    }
}
