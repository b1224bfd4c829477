/*
 * Builds the logged-in user from the server's JSON; id, email and token are all required, so a
 * missing key throws JSONException.
 */
package bravevex.lonicerabook.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the server returns it.
 */
public class User {
    public long id;
    public String email;
    public String token;

    public User(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("id");
        this.email = jsonObject.getString("email");
        this.token = jsonObject.getString("token");
    }
}
