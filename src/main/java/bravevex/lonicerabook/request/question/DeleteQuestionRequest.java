/*
 * Deletes a question by its numeric id, which is sent as a decimal string with method code 1; the
 * result is always null.
 */
package bravevex.lonicerabook.request.question;

import bravevex.lonicerabook.request.YouBoheRequest;

public class DeleteQuestionRequest extends YouBoheRequest<Void> {

	public void setId(long id) {
		addParam("id", String.valueOf(id));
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
		return "/question/delete";
	}

}
