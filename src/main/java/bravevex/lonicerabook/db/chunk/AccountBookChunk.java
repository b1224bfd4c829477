package bravevex.lonicerabook.db.chunk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账本切块: one batch of changes to a book's work database, the unit of sync.
 */
public class AccountBookChunk {
    public String id;
    public String bookId;
    public long userId;
    /**
     * Counts up from 1 within a book.
     */
    public long version;
    public ContentType contentType;
    /**
     * The changes as ChangeEncoder writes them.
     */
    public String data;
    public String description;
    /**
     * ms
     */
    public long createTime;

    public AccountBookChunk() {
    }

    public AccountBookChunk(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getString("id");
        this.bookId = jsonObject.getString("bookId");
        this.version = jsonObject.getLong("version");
        this.contentType = ContentType.valueOf(jsonObject.getInt("contentType"));
        this.data = jsonObject.getString("data");
        this.description = jsonObject.optString("description", null);
        this.createTime = jsonObject.optLong("createTime");
    }

    public enum ContentType {
        /**
         * The data a new book starts with.
         */
        INIT(1),

        /**
         * Data imported from the old server format.
         */
        LEGACY(2),

        /**
         * The user's edits.
         */
        EDIT(3);

        public final int nativeInt;

        ContentType(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        public static ContentType valueOf(int nativeInt) {
            for (ContentType type : values()) {
                if (type.nativeInt == nativeInt) {
                    return type;
                }
            }
            throw new IllegalArgumentException("unknown value:" + nativeInt);
        }
    }
}
