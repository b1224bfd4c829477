/*
 * Checks that ChangeDecoder reads back, in order, the change type and SQL that ChangeEncoder
 * wrote, and that an empty list and null both map to null.
 */
package bravevex.android.sdk.sqlitediff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import bravevex.android.sdk.sqlitediff.change.SQLiteChange;
import bravevex.android.sdk.sqlitediff.change.SQLiteChangeBase;

public class ChangeCodecTest {

	@Test
	public void decoderReadsBackWhatEncoderWrote() throws Exception {
		// Chinese text and double quotes inside the SQL check that the encoding keeps them intact.
		List<SQLiteChange> changes = Arrays.<SQLiteChange>asList(
				new SQLiteChangeBase(1, "INSERT INTO account (name) VALUES ('现金 \"cash\"')"),
				new SQLiteChangeBase(3, "DELETE FROM tag WHERE id = 7"));

		List<SQLiteChange> decoded = ChangeDecoder.decode(ChangeEncoder.encode(changes));

		assertEquals(2, decoded.size());
		for (int i = 0; i < changes.size(); i++) {
			// Fields are compared one by one, so the change objects need no equals of their own.
			assertEquals(changes.get(i).changeType(), decoded.get(i).changeType());
			assertEquals(changes.get(i).sql(), decoded.get(i).sql());
		}
	}

	@Test
	public void noChangesEncodeToNullAndDecodeToNull() throws Exception {
		assertNull(ChangeEncoder.encode(Arrays.<SQLiteChange>asList()));
		assertNull(ChangeDecoder.decode(null));
	}
}
