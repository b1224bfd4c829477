/*
 * Asks the server to send a verification code to the given email; the result is always null.
 */
package bravevex.lonicerabook.request.user;

import bravevex.lonicerabook.request.YouBoheRequest;

/**
 * 发送验证码接口
 * 
 * 
 */
public class SendVerifyCodeRequest extends YouBoheRequest<Void> {

	public void setEmail(String email) {
		addParam("email", email);
	}

	@Override
	public Void createObjectFrom(int resultCode, Object object) throws Exception {
		return null;
	}

	@Override
	public String getPath() {
		return "/user/sendVerifyCode";
	}

}
