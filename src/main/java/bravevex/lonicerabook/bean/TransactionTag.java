package bravevex.lonicerabook.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易标签: links a transaction to a tag.
 */
public class TransactionTag {
    public long id;
    public long transactionId;
    public long tagId;

    // =================其他字段================

    /**
     * Copy of the tag's name.
     */
    public String nTagName;

    public TransactionTag() {
    }

    public TransactionTag(long id, JSONObject jsonObject) throws JSONException {
        this.id = id;
        this.transactionId = jsonObject.getLong("transactionId");
        this.tagId = jsonObject.getLong("tagId");
    }
}
