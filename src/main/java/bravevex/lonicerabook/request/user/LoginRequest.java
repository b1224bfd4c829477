/*
 * Logs in with email and password and also sends the app version code. On a 200 JSON reply it
 * builds the User through ParseUtils.parseUser, the same path RegisterRequest uses.
 */
package bravevex.lonicerabook.request.user;

import bravevex.lonicerabook.bean.User;
import bravevex.lonicerabook.request.ParseUtils;
import bravevex.lonicerabook.request.YouBoheRequest;

import org.json.JSONObject;

/**
 * 登录接口
 * 
 * 
 */
public class LoginRequest extends YouBoheRequest<User> {

	public void setVersionCode(long versionCode) {
		addParam("versionCode", String.valueOf(versionCode));
	}

	public void setEmail(String email) {
		addParam("email", email);
	}

	public void setPassword(String password) {
		addParam("password", password);
	}


	@Override
	public User createObjectFrom(int resultCode, Object object) throws Exception {
		User user = null;
		// A non-200 code or a body that is not a JSON object gives null instead of throwing.
		if (resultCode == 200 && object != null && object instanceof JSONObject) {
			JSONObject jsonObject = (JSONObject) object;
			user = ParseUtils.parseUser(jsonObject);
		}
		return user;
	}

	@Override
	public String getPath() {
		return "/user/login";
	}


}
