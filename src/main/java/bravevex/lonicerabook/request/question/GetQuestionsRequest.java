/*
 * Fetches the question list with method code 0 and turns each element of the "questions" array
 * into a Question.
 */
package bravevex.lonicerabook.request.question;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.bean.Question;
import bravevex.lonicerabook.request.YouBoheRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuestionsRequest extends YouBoheRequest<List<Question>> {

	@Override
	public List<Question> createObjectFrom(int resultCode, Object object) throws Exception {
		// Null means there was no usable reply: a non-200 code, a non-object body or no
		// "questions" key. An empty array gives an empty list instead, so callers can tell the two
		// cases apart.
		List<Question> questions = null;
		if (resultCode == 200 && object != null && object instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) object;
			if (jsonObject.has("questions")) {
				JSONArray jsonQuestions = jsonObject.getJSONArray("questions");
				questions = new ArrayList<Question>();
				for (int i = 0; i < jsonQuestions.length(); i++) {
					Question question = Question.create(jsonQuestions.getJSONObject(i));
					questions.add(question);
				}
			}
		}
		return questions;
	}

	@Override
	public int getMethod() {
		return 0;
	}

	@Override
	public String getPath() {
		return "/question/getQuestions";
	}

}
