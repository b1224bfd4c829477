/*
 * Checks that Bravevex.bravevex is its own inverse. One call changes both a short number string
 * and JSON holding non-ASCII text, and a second call restores the input exactly. Null input comes
 * back as null.
 */
package bravevex.lonicerabook.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BravevexTest {

    @Test
    public void theSameCallEncodesAndDecodes() {
        Bravevex bravevex = new Bravevex();
        for (String text : new String[]{"1234", "{\"resultCode\":200,\"content\":{\"name\":\"日常账本 ~ cash!\"}}"}) {
            String encoded = bravevex.bravevex(text);
            assertNotEquals(text, encoded);
            assertEquals(text, bravevex.bravevex(encoded));
        }
        // No stored passcode: the passcode screens compare against null.
        assertNull(bravevex.bravevex(null));
    }
}
