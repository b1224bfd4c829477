/*
 * Fetches a stored image document by id and turns it into an Image holding the Base64 data and the
 * format string.
 */
package bravevex.lonicerabook.request.image;

import android.content.Context;

import bravevex.lonicerabook.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 根据ID查询图片
 * 
 * 
 */
public class FindImageRequest extends MongoRequest<Image> {

	public FindImageRequest(Context context) {
		super(context);
	}

	public void setId(String id) {
		addParam("id", id);
	}

	@Override
	public Image createObjectFrom(int resultCode, Object object) throws Exception {
		Image image = null;
		if (resultCode == 200 && object != null && object instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) object;
			// The "document" value arrives as a JSON string, not a nested object, so it is parsed
			// a second time. Without this key, or on a non-200 code, the result stays null.
			if (jsonObject.has("document")) {
				String documentJson = jsonObject.getString("document");
				JSONObject jsonImage = new JSONObject(documentJson);
				image = new Image();
				image.data = JsonUtils.getString(jsonImage, "data");
				image.format = JsonUtils.getString(jsonImage, "format");
			}
		}
		return image;
	}

	@Override
	public String getPath() {
		return "/document/find";
	}

}
