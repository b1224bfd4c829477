package bravevex.lonicerabook.request.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bravevex.android.sdk.http.BravevexRequest;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.bean.User;
import bravevex.lonicerabook.utils.DeviceUtils;
import server.StandInServer;

/** Sign-up and login requests, sent as the sign-up and login screens send them. */
@RunWith(RobolectricTestRunner.class)
public class UserRequestTest {
    private StandInServer server;
    /**
     * Written by the response listener and read by the test after idling. answered is the flag the
     * wait loop polls.
     */
    private boolean answered;
    private int resultCode;
    private User user;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    @Test
    public void registerThenLoginGiveTheUserAndItsToken() throws Exception {
        User registered = send(register("ann@example.com", "secret1"));
        assertEquals(200, resultCode);
        User loggedIn = send(login("ann@example.com", "secret1"));
        assertEquals(200, resultCode);
        // Login returns the token issued at registration rather than a new one.
        assertEquals(registered.id, loggedIn.id);
        assertEquals(registered.token, loggedIn.token);
        assertEquals("ann@example.com", loggedIn.email);
    }

    @Test
    public void aWrongPasswordIsRefusedAsMismatch() throws Exception {
        send(register("bob@example.com", "secret1"));
        // A refused login delivers a null user to the listener, and send passes that null straight
        // back.
        assertNull(send(login("bob@example.com", "secret2")));
        // LoginActivity shows login_erro_user for it.
        assertEquals(1001, resultCode);
    }

    private static RegisterRequest register(String email, String password) {
        RegisterRequest req = new RegisterRequest();
        req.setEmail(email);
        req.setPassword(password);
        // Sends the version code of the test application, as the screens do.
        req.setVersionCode(DeviceUtils.getVersionCode(RuntimeEnvironment.getApplication()));
        return req;
    }

    private static LoginRequest login(String email, String password) {
        LoginRequest req = new LoginRequest();
        req.setEmail(email);
        req.setPassword(password);
        req.setVersionCode(DeviceUtils.getVersionCode(RuntimeEnvironment.getApplication()));
        return req;
    }

    /** Sends through Transport and waits for the answer on the main thread. */
    private User send(BravevexRequest<User> req) throws Exception {
        // Reset so the wait below ends on this request's answer, not on the previous request's
        // answer.
        answered = false;
        req.setResponseListener(req.new BravevexResponseListener() {
            @Override
            protected void onResponse(int responseCode, int code, User dest, Exception e) {
                resultCode = code;
                user = dest;
                answered = true;
            }
        });
        Transport.send(req);
        // Without this wait the method would return before the listener ran, giving the previous
        // user and code.
        AppHost.idleUntil(() -> answered);
        return user;
    }
}
