/*
 * Base for requests that send the caller's identity as userId and token parameters.
 */
package bravevex.lonicerabook.request;

/**
 * Function:需要身份验证的请求
 */
public abstract class AuthorizeRequest<T> extends YouBoheRequest<T> {
    public void setUserId(long userId) {
        addParam("userId", String.valueOf(userId));
    }

    public void setToken(String token) {
        addParam("token", token);
    }
}
