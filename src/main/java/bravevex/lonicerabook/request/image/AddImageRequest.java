/*
 * Uploads one local image file as a document. The document's "data" field holds the Base64 of the
 * file bytes and its "format" comes from the path; the result is the id the server assigns.
 */
package bravevex.lonicerabook.request.image;

import android.content.Context;

import bravevex.lonicerabook.utils.Base64Utils;
import bravevex.lonicerabook.utils.BitmapUtil;
import bravevex.lonicerabook.utils.IOUtils;

import org.json.JSONObject;

/**
 * 添加图片
 * 
 * 
 */
public class AddImageRequest extends MongoRequest<String> {

	public AddImageRequest(Context context) {
		super(context);
	}

	public void setImagePath(String path) throws Exception {
		// The whole file is read into memory before encoding, so a missing or unreadable path
		// throws here, before anything is sent.
		byte[] data = IOUtils.readByte(path);
		String content = Base64Utils.encode(data);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("data", content);
		jsonObject.put("format", BitmapUtil.getImagePathFormat(path));
		addParam("document", jsonObject.toString());
	}

	@Override
	public String createObjectFrom(int resultCode, Object object) throws Exception {
		String imageId = null;
		// A non-200 code or a non-object body yields null rather than an error, while a 200 object
		// without "_id" makes getString throw.
		if (resultCode == 200 && object != null && object instanceof JSONObject) {
			imageId = ((JSONObject) object).getString("_id");
		}
		return imageId;
	}

	@Override
	public String getPath() {
		return "/document/add";
	}

}
