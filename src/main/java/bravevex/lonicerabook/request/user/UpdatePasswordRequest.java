/*
 * Sets a new password for an email, sent together with a verification code; the result is always
 * null.
 */
package bravevex.lonicerabook.request.user;

import bravevex.lonicerabook.request.YouBoheRequest;

/**
 * 更新密码接口
 * 
 * 
 */
public class UpdatePasswordRequest extends YouBoheRequest<Void> {


	public void setEmail(String email) {
		addParam("email", email);
	}

	public void setNewPassword(String newPassword) {
		addParam("newPassword", newPassword);
	}

	public void setVerifyCode(String verifyCode) {
		addParam("verifyCode", verifyCode);
	}

	@Override
	public Void createObjectFrom(int resultCode, Object object) throws Exception {
		return null;
	}

	@Override
	public String getPath() {
		return "/user/updatePassword";
	}

}
