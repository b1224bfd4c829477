/*
 * Fetches the user's account books and turns the accountBooks JSON array into AccountBook objects.
 */
package bravevex.lonicerabook.request.accountbook;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.request.AuthorizeRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器端获取记账簿
 */
public class GetAccountBooksRequest extends AuthorizeRequest<List<AccountBook>> {
    @Override
    public String getPath() {
        return "/account_book/get_account_books";
    }

    @Override
    public List<AccountBook> createObjectFrom(int resultCode, Object content) throws Exception {
        List<AccountBook> accountBooks = null;
        if (resultCode == 200 && content != null && content instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) content;
            if (jsonObject.has("accountBooks")) {
                JSONArray array = jsonObject.getJSONArray("accountBooks");
                accountBooks = new ArrayList<AccountBook>();
                for (int i = 0; i < array.length(); i++) {
                    // Each element goes through AccountBook.create; any parse exception
                    // propagates, and the partial list is lost.
                    AccountBook accountBook = AccountBook.create(array.getJSONObject(i));
                    accountBooks.add(accountBook);
                }
            }
        }
        return accountBooks;
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
