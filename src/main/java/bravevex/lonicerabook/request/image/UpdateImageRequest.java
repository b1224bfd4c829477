/*
 * Replaces the content of an existing image document with the bytes of a local file; the reply is
 * ignored.
 */
package bravevex.lonicerabook.request.image;

import android.content.Context;

import bravevex.lonicerabook.utils.Base64Utils;
import bravevex.lonicerabook.utils.BitmapUtil;
import bravevex.lonicerabook.utils.IOUtils;

import org.json.JSONObject;

/**
 * 修改图片
 * 
 * 
 */
public class UpdateImageRequest extends MongoRequest<Void> {

	public UpdateImageRequest(Context context) {
		super(context);
	}

	/**
	 * Builds the same document as AddImageRequest, with "_id" added to name the document to
	 * replace. The file is read and encoded in memory, so a read failure throws before sending.
	 */
	public void setImagePath(String id, String path) throws Exception {
		byte[] data = IOUtils.readByte(path);
		String content = Base64Utils.encode(data);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("_id", id);
		jsonObject.put("data", content);
		jsonObject.put("format", BitmapUtil.getImagePathFormat(path));
		addParam("document", jsonObject.toString());
	}

	@Override
	public Void createObjectFrom(int resultCode, Object object) throws Exception {
		return null;
	}

	@Override
	public String getPath() {
		return "/document/update";
	}

}
