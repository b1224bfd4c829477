/*
 * Sends an edited account book to the server as the JSON text of its book parameter, together with
 * the identity parameters, and ignores the response.
 */
package bravevex.lonicerabook.request.accountbook;

import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.request.AuthorizeRequest;

import org.json.JSONException;

/**
 * 更新账本
 */
public class UpdateAccountBookRequest extends AuthorizeRequest<Void> {
    public void setAccountBook(AccountBook accountBook) {
        // On JSONException the trace is printed and the request goes out without a book parameter.
        try {
            addParam("book", accountBook.toJSONObject().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPath() {
        return "/account_book/update";
    }

    @Override
    public Void createObjectFrom(int statusCode, Object content) throws Exception {
        return null;
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
