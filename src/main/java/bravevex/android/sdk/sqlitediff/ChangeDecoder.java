/*
 * Reverses ChangeEncoder by Base64-decoding the text, uncompressing it, and parsing the resulting
 * JSON array. Each element's changeType and sql become one SQLiteChangeBase in a list.
 */
package bravevex.android.sdk.sqlitediff;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import bravevex.android.sdk.sqlitediff.change.SQLiteChange;
import bravevex.android.sdk.sqlitediff.change.SQLiteChangeBase;
import bravevex.lonicerabook.utils.Base64Utils;
import bravevex.lonicerabook.utils.CompressUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeDecoder {

	/**
	 * Returns null rather than an empty list when the text is empty or uncompresses to nothing. A
	 * missing key makes getInt or getString throw, and the exception propagates.
	 */
	public static final List<SQLiteChange> decode(String text) throws Exception {
		List<SQLiteChange> changes = null;
		if (!TextUtils.isEmpty(text)) {
			String json = uncompress(text);
			if (!TextUtils.isEmpty(json)) {
				JSONArray jsonArray = new JSONArray(json);
				changes = new ArrayList<SQLiteChange>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject child = jsonArray.getJSONObject(i);
					int changeType = child.getInt("changeType");
					String sql = child.getString("sql");
					SQLiteChange change = new SQLiteChangeBase(changeType, sql);
					changes.add(change);
				}
			}
		}
		return changes;
	}

	private static String uncompress(String text) throws Exception {
		String result = null;
		if (!TextUtils.isEmpty(text)) {
			byte[] uncompressData = CompressUtils.uncompress(Base64Utils.decode(text));
			if (uncompressData != null && uncompressData.length > 0) {
				// The platform default charset is used here, which matches the encoder's getBytes
				// call.
				result = new String(uncompressData);
			}
		}
		return result;
	}

}
