/*
 * Edits an existing question: setId picks the question, and the title, tags and content setters
 * supply new values. It uses method code 1 and always returns null.
 */
package bravevex.lonicerabook.request.question;

import bravevex.lonicerabook.request.YouBoheRequest;

public class UpdateQuestionRequest extends YouBoheRequest<Void> {

	public void setId(long id) {
		addParam("id", String.valueOf(id));
	}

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
		return "/question/update";
	}

}
