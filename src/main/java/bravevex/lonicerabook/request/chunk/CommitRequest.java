/*
 * Uploads one chunk and returns the server's copy of it. The copy is returned only when the reply
 * is a 200 JSON object holding accountBookChunk; otherwise the result is null.
 */
package bravevex.lonicerabook.request.chunk;

import bravevex.lonicerabook.db.chunk.AccountBookChunk;
import bravevex.lonicerabook.request.AuthorizeRequest;

import org.json.JSONObject;

/**
 * Function: 将Chunk提交到服务端
 */
public class CommitRequest extends AuthorizeRequest<AccountBookChunk> {
    public void setAccountBookChunk(AccountBookChunk chunk) {
        // Every field is sent as a string: version as decimal text and contentType as its
        // nativeInt code. This means both chunk and chunk.contentType must be non-null.
        addParam("id", chunk.id);
        addParam("bookId", chunk.bookId);
        addParam("version", String.valueOf(chunk.version));
        addParam("contentType", String.valueOf(chunk.contentType.nativeInt));
        addParam("data", chunk.data);
        addParam("description", chunk.description);
    }

    @Override
    public AccountBookChunk createObjectFrom(int resultCode, Object content) throws Exception {
        AccountBookChunk chunk = null;
        if (resultCode == 200 && content != null && content instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) content;
            if (jsonObject.has("accountBookChunk")) {
                chunk = new AccountBookChunk(jsonObject.getJSONObject("accountBookChunk"));
            }

        }
        return chunk;
    }

    @Override
    public String getPath() {
        return "/account_book_chunk/commit";
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
