package bravevex.lonicerabook.request.chunk;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bravevex.android.sdk.http.BravevexResponse;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.AppHost;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.User;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookType;
import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.request.accountbook.AddAccountBookRequest;
import bravevex.lonicerabook.request.user.RegisterRequest;
import server.StandInServer;

/** The chunk requests, sent as SyncTask sends them, for an online book of a signed-up user. */
@RunWith(RobolectricTestRunner.class)
public class ChunkRequestTest {
    /**
     * Set in setup for each test. The user's id and token go into every request below.
     */
    private StandInServer server;
    private User user;

    @Before
    public void signUpWithABook() throws Exception {
        server = AppHost.startServer();
        RegisterRequest register = new RegisterRequest();
        register.setEmail("ann@example.com");
        register.setPassword("secret1");
        // sendSync blocks until the answer arrives, so the user's id and token are ready for the
        // book request on the next lines.
        user = Transport.sendSync(register).data;
        AddAccountBookRequest add = new AddAccountBookRequest();
        add.setUserId(user.id);
        add.setToken(user.token);
        add.setAccountBook(new AccountBook("7", user.id, "Trip", AccountBookType.TRAVEL, null, null, true, "EUR", ""));
        // Asserting here makes a failed book add stop the setup, instead of showing up later as a
        // confusing chunk failure.
        assertEquals(200, Transport.sendSync(add).resultCode);
    }

    @After
    public void stopServer() {
        AppHost.stopServer(server);
    }

    @Test
    public void aCommittedChunkComesBackInTheCheckout() {
        AccountBookChunk chunk = new AccountBookChunk();
        chunk.id = "c1";
        chunk.bookId = "7";
        chunk.version = 1;
        chunk.contentType = AccountBookChunk.ContentType.EDIT;
        // The payload is treated as opaque text and is only compared, unchanged, after the round
        // trip.
        chunk.data = "H4sIAAAAAAAA";
        chunk.description = "edits";
        CommitRequest commit = new CommitRequest();
        commit.setUserId(user.id);
        commit.setToken(user.token);
        commit.setAccountBookChunk(chunk);
        BravevexResponse<AccountBookChunk> committed = Transport.sendSync(commit);
        // checkError gives 0 for a successful answer and a message resource id otherwise, as the
        // unauthorized test shows.
        assertEquals(0, committed.checkError());
        assertEquals("c1", committed.data.id);

        BravevexResponse<List<AccountBookChunk>> checkout = Transport.sendSync(checkout(user.token));
        assertEquals(0, checkout.checkError());
        // Exactly one chunk comes back, because each test starts a fresh server and commits only
        // this one.
        assertEquals(1, checkout.data.size());
        AccountBookChunk back = checkout.data.get(0);
        assertEquals("c1", back.id);
        assertEquals("7", back.bookId);
        assertEquals(1, back.version);
        assertEquals(AccountBookChunk.ContentType.EDIT, back.contentType);
        assertEquals("H4sIAAAAAAAA", back.data);
        assertEquals("edits", back.description);
    }

    @Test
    public void aWrongTokenIsUnauthorized() {
        // "stale" is not the token the server issued at registration, so the server refuses the
        // checkout.
        BravevexResponse<List<AccountBookChunk>> checkout = Transport.sendSync(checkout("stale"));
        assertEquals(401, checkout.resultCode);
        // SyncTask stops on it with this message.
        assertEquals(R.string.app_unauthorized, checkout.checkError());
    }

    /**
     * Builds a checkout for book "7" from time 0 with the given token. Only the token varies
     * between the tests.
     */
    private CheckoutRequest checkout(String token) {
        CheckoutRequest req = new CheckoutRequest();
        req.setUserId(user.id);
        req.setToken(token);
        req.setBookId("7");
        req.setStartTime(0);
        return req;
    }
}
