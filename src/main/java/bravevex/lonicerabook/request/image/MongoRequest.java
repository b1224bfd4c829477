/*
 * Base class for the image document requests. It presets the database and collection parameters
 * that every subclass sends and fixes the method code to 1.
 */
package bravevex.lonicerabook.request.image;

import android.content.Context;

import bravevex.lonicerabook.request.AuthorizeRequest;

/**
 * MongoDb服务请求的基类
 * 
 * 
 */
public abstract class MongoRequest<T> extends AuthorizeRequest<T> {

	public MongoRequest(Context context) {
		addParam("databaseName", "youbohe");
		addParam("collectionName", "accountbook_image");
	}

	@Override
	public int getMethod() {
		return 1;
	}

}
