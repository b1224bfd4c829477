/*
 * Drives the signup screens under Robolectric: greeting, email step, password step, then submit.
 * setUp starts a server through AppHost before each test and tearDown stops it, so every test
 * talks to a fresh one. The fill helper walks the three input steps in order and returns the
 * submit screen. The tests check three things: a successful signup stores a session and email and
 * finishes the screens behind it; a malformed email halts at its own step and a taken one is
 * refused by the server; a new greeting does not carry over values an earlier one was started
 * with.
 */
package bravevex.lonicerabook.activity.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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
import bravevex.lonicerabook.activity.init.InitActivity;
import bravevex.lonicerabook.activity.login.LoginActivity;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The submit step needs this server to answer, so it must be running before any test
        // clicks signup.
        server = AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer(server);
    }

    /**
     * Expects a greeting that is already set up. Each Screens.next call is given the screen whose
     * button was just clicked and the class expected to open from it, so the steps must run in
     * this order.
     */
    private static SignupSubmitActivity fill(SignupGreetActivity greet, String email, String password) {
        greet.findViewById(R.id.next_btn).performClick();
        SignupInputEmailActivity emailStep = Screens.next(greet, SignupInputEmailActivity.class);
        ((EditText) emailStep.findViewById(R.id.email_et)).setText(email);
        emailStep.findViewById(R.id.next_btn).performClick();
        SignupInputPasswordActivity passwordStep = Screens.next(emailStep, SignupInputPasswordActivity.class);
        ((EditText) passwordStep.findViewById(R.id.password_et)).setText(password);
        passwordStep.findViewById(R.id.next_btn).performClick();
        return Screens.next(passwordStep, SignupSubmitActivity.class);
    }

    @Test
    public void signupFromLoginLogsTheNewUserInAndInitRuns() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signup_tv).performClick();
        SignupGreetActivity greet = Screens.next(login, SignupGreetActivity.class);
        // Reuses the same greeting object later in another test, so fill only depends on greet's
        // next button, not on a fresh screen.
        SignupSubmitActivity submit = fill(greet, "ann@example.com", "secret1");
        submit.findViewById(R.id.signup_btn).performClick();
        // The signup reply arrives after the click returns, so the app is run until the submit
        // screen finishes before the stored session is read.
        AppHost.idleUntil(submit::isFinishing);
        assertTrue(submit.getAppPrefsManager().hasSession());
        assertEquals("ann@example.com", submit.getAppPrefsManager().getUserEmail());
        // A successful signup also finishes the greeting and the login screen that opened it,
        // leaving no way back into the flow.
        assertTrue(greet.isFinishing());
        assertTrue(login.isFinishing());

        // After signup the submit screen opens the init screen; its ok button must finish it for
        // the test to end.
        InitActivity init = Screens.next(submit, InitActivity.class);
        init.findViewById(R.id.ok_btn).performClick();
        AppHost.idleUntil(init::isFinishing);
    }

    @Test
    public void aBadEmailStopsAtItsStep_aTakenOneIsRefusedByTheServer() throws Exception {
        // Registers the address first so the later submit with the same email is refused as
        // already taken.
        Screens.signUp("ann@example.com");
        SignupGreetActivity greet = Robolectric.buildActivity(SignupGreetActivity.class).setup().get();
        greet.findViewById(R.id.next_btn).performClick();
        SignupInputEmailActivity emailStep = Screens.next(greet, SignupInputEmailActivity.class);
        ((EditText) emailStep.findViewById(R.id.email_et)).setText("ann@example");
        emailStep.findViewById(R.id.next_btn).performClick();
        assertEquals(greet.getString(R.string.signup_input_email_hint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(emailStep).getNextStartedActivity());

        SignupSubmitActivity submit = fill(greet, "ann@example.com", "secret2");
        submit.findViewById(R.id.signup_btn).performClick();
        // The refusal comes back asynchronously, so the test waits for the registered-error toast
        // instead of checking right after the click.
        AppHost.idleUntil(() -> submit.getString(R.string.signup_error_registered).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(submit.isFinishing());
        // a failed attempt keeps what was typed for a retry
        assertEquals("secret2", submit.getSignupPassword());
    }

    @Test
    public void theGreetingReplacesWhatAnAbandonedSignupLeft() {
        // The first greeting exposes the email passed as an extra. The second one, started without
        // extras, must read back null for both email and password.
        SignupGreetActivity first = Robolectric.buildActivity(SignupGreetActivity.class,
                new Intent().putExtra("email", "old@example.com").putExtra("password", "oldpass")).setup().get();
        assertEquals("old@example.com", first.getSignupEmail());

        SignupGreetActivity again = Robolectric.buildActivity(SignupGreetActivity.class).setup().get();
        assertNull(again.getSignupEmail());
        assertNull(again.getSignupPassword());
    }
}
