/*
 * Turns a list of SQLite changes into a JSON array of changeType/sql objects, compresses it, and
 * Base64-encodes the result. ChangeDecoder.decode reverses this.
 */
package bravevex.android.sdk.sqlitediff;

import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import bravevex.android.sdk.sqlitediff.change.SQLiteChange;
import bravevex.lonicerabook.utils.Base64Utils;
import bravevex.lonicerabook.utils.CompressUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeEncoder {

	public static final String encode(List<SQLiteChange> changes) throws Exception {
		// A null or empty list gives null, and decode then returns null, so an empty list does not
		// come back as an empty list.
		if (changes == null || changes.isEmpty()) {
			return null;
		}

		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < changes.size(); i++) {
			JSONObject child = new JSONObject();
			SQLiteChange change = changes.get(i);
			child.put("changeType", change.changeType());
			child.put("sql", change.sql());
			jsonArray.put(child);
		}
		// For example, a single change becomes an array with one object holding the changeType and
		// sql keys before compression.
		return compress(jsonArray.toString());
	}

	private static String compress(String str) throws IOException {
		String result = null;
		if (!TextUtils.isEmpty(str)) {
			// The platform default charset is used here, matching the decoder's new String call.
			byte[] compressData = CompressUtils.compress(str.getBytes());
			if (compressData != null && compressData.length > 0) {
				result = Base64Utils.encode(compressData);
			}
		}
		return result;
	}
}
