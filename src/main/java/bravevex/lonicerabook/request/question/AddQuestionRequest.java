/*
 * Submits a new question made of a title, a tags string and content, using method code 1. The
 * reply is ignored and the result is always null.
 */
package bravevex.lonicerabook.request.question;

import bravevex.lonicerabook.request.YouBoheRequest;

public class AddQuestionRequest extends YouBoheRequest<Void> {

	public void setTitle(String title) {
		addParam("title", title);
	}

	public void setTags(String tags) {
		addParam("tags", tags);
	}

	public void setContent(String content) {
		addParam("content", content);
	}

	@Override
	public Void createObjectFrom(int resultCode, Object object) throws Exception {
		return null;
	}

	@Override
	public int getMethod() {
		return 1;
	}

	@Override
	public String getPath() {
		return "/question/add";
	}

}
