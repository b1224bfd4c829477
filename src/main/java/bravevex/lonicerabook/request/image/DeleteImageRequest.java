/*
 * Removes a stored image document by its id; the reply is ignored and the result is always null.
 */
package bravevex.lonicerabook.request.image;

import android.content.Context;

/**
 * 删除图片
 * 
 * 
 */
public class DeleteImageRequest extends MongoRequest<Void> {

	public DeleteImageRequest(Context context) {
		super(context);
	}

	public void setId(String id) {
		addParam("id", id);
	}

	@Override
	public Void createObjectFrom(int resultCode, Object object) throws Exception {
		return null;
	}

	@Override
	public String getPath() {
		return "/document/delete";
	}

}
