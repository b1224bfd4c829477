/*
 * Holds one account book. toJSONObject writes the fields shared with the server, and create reads
 * them back. Fields prefixed n or m are local only and never go into JSON. AccountBookDao stores
 * the JSON fields together with nCoverUri, nLogoUri and nOnline, but not the m flags.
 */
package bravevex.lonicerabook.db.accountbook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 账本
 */
public class AccountBook implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public long userId;
    public String name;
    public String description;
    /**
     * 账本基础币种
     */
    public String currencyCode;
    public AccountBookType type;
    /**
     * Server image ids of the cover and logo.
     */
    public String coverId;
    public String logoId;
    /**
     * ms
     */
    public long createTime;
    public long updateTime;

    // =================其他字段（不参与JSON序列化）================

    /**
     * Local uris of the cover and logo files.
     */
    public String nCoverUri;
    public String nLogoUri;
    /**
     * Whether the server holds the book.
     */
    public boolean nOnline;

    public boolean mHasChangeCover;
    public boolean mSelected;

    public AccountBook() {
    }

    /**
     * Both times start now.
     */
    public AccountBook(String id, long userId, String name, AccountBookType type, String coverUri, String logoUri,
                       boolean online, String currencyCode, String description) {
        this.id = id;
        this.userId = userId;
        this.name = name;
        this.type = type;
        this.nCoverUri = coverUri;
        this.nLogoUri = logoUri;
        this.nOnline = online;
        this.currencyCode = currencyCode;
        this.description = description;
        this.createTime = System.currentTimeMillis();
        // createTime is read once and copied, so both times hold the same instant; two separate
        // currentTimeMillis calls could differ by a millisecond.
        this.updateTime = this.createTime;
    }

    /**
     * Writes only the server fields. type must be set, or reading its nativeInt throws
     * NullPointerException. A null description, coverId or logoId makes org.json drop the key
     * instead of storing a null.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", id);
        jsonObject.put("userId", userId);
        jsonObject.put("name", name);
        jsonObject.put("description", description);
        jsonObject.put("currencyCode", currencyCode);
        jsonObject.put("type", type.nativeInt);
        jsonObject.put("coverId", coverId);
        jsonObject.put("logoId", logoId);
        jsonObject.put("createTime", createTime);
        jsonObject.put("updateTime", updateTime);
        return jsonObject;
    }

    /**
     * A book the server sent, so nOnline is set.
     */
    public static AccountBook create(JSONObject jsonObject) throws JSONException {
        AccountBook book = new AccountBook();
        book.id = jsonObject.getString("id");
        book.userId = jsonObject.getLong("userId");
        book.name = jsonObject.getString("name");
        // The optional keys fall back to null. Missing required keys throw JSONException, and an
        // unknown type code throws IllegalArgumentException from AccountBookType.valueOf.
        book.description = jsonObject.optString("description", null);
        book.currencyCode = jsonObject.getString("currencyCode");
        book.type = AccountBookType.valueOf(jsonObject.getInt("type"));
        book.coverId = jsonObject.optString("coverId", null);
        book.logoId = jsonObject.optString("logoId", null);
        book.createTime = jsonObject.getLong("createTime");
        book.updateTime = jsonObject.getLong("updateTime");
        book.nOnline = true;
        return book;
    }
}
