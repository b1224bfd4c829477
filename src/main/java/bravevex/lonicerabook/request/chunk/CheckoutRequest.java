/*
 * Downloads the chunks of one book from a given start time and builds AccountBookChunk objects
 * from the accountBookChunks array in the reply.
 */
package bravevex.lonicerabook.request.chunk;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.request.AuthorizeRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function: 从服务器端检出Chunks
 */
public class CheckoutRequest extends AuthorizeRequest<List<AccountBookChunk>> {
    public void setBookId(String bookId) {
        addParam("bookId", bookId);
    }

    public void setStartTime(long startTime) {
        // The long is sent as decimal text; for example, 1500 becomes "1500".
        addParam("startTime", String.valueOf(startTime));
    }

    @Override
    public List<AccountBookChunk> createObjectFrom(int resultCode, Object content) throws Exception {
        List<AccountBookChunk> accountBookChunks = null;
        if (content != null && content instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) content;
            if (jsonObject.has("accountBookChunks")) {
                accountBookChunks = new ArrayList<AccountBookChunk>();
                JSONArray jsonArray = jsonObject.getJSONArray("accountBookChunks");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A malformed element throws, and the whole result is lost.
                    AccountBookChunk chunk = new AccountBookChunk(jsonArray.getJSONObject(i));
                    accountBookChunks.add(chunk);
                }
            }
        }
        return accountBookChunks;
    }

    @Override
    public String getPath() {
        return "/account_book_chunk/checkout";
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
