/*
 * Asks the server to clear the stored chunks of one book, identified by bookId plus the identity
 * parameters; the response is ignored.
 */
package bravevex.lonicerabook.request.chunk;

import bravevex.lonicerabook.request.AuthorizeRequest;

/**
 * Function: 清除服务端数据
 */
public class ClearChunkRequest extends AuthorizeRequest<Void> {
    public void setBookId(String bookId) {
        addParam("bookId", bookId);
    }

    @Override
    public Void createObjectFrom(int resultCode, Object content) throws Exception {
        return null;
    }

    @Override
    public String getPath() {
        return "/account_book_chunk/clear";
    }

    @Override
    public int getMethod() {
        return 1;
    }
}
