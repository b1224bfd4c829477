/*
 * Builds a help question from a JSON object, where id and title are required and tags and content
 * are optional.
 */
package bravevex.lonicerabook.bean;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 帮助问题
 */
public class Question implements Serializable {
    private static final long serialVersionUID = 1L;

    public long id;
    public String title;
    /**
     * Comma-separated.
     */
    public String tags;
    public String content;

    /**
     * getLong and getString throw JSONException when id or title is missing; optString never
     * throws for tags or content.
     */
    public static Question create(JSONObject jsonObject) throws JSONException {
        Question question = new Question();
        question.id = jsonObject.getLong("id");
        question.title = jsonObject.getString("title");
        question.tags = jsonObject.optString("tags");
        question.content = jsonObject.optString("content");
        return question;
    }
}
