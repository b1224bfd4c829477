package bravevex.lonicerabook.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签
 */
public class Tag {
    public long id;
    public String name;
    public boolean isDeprecated;
    public int orderNumber;
    /**
     * Deleted tags keep their row, so that a new one of the same name revives it.
     */
    public boolean deleted;
    public long createTime;
    public long updateTime;
    public long accessTime;

    // =================其他字段================

    public int nTransactionCount;

    /**
     * 选中标识，用于多选场合
     */
    public boolean mSelected;

    public Tag() {
    }

    /**
     * All three times start at the current second.
     */
    public Tag(long id, String name) {
        this.id = id;
        this.name = name;
        this.createTime = System.currentTimeMillis() / 1000;
        this.updateTime = this.createTime;
        this.accessTime = this.createTime;
    }

    public Tag(JSONObject jsonObject) throws JSONException {
        this.id = jsonObject.getLong("id");
        this.name = jsonObject.getString("name");
        this.isDeprecated = jsonObject.getBoolean("isDeprecated");
        this.orderNumber = jsonObject.getInt("orderNumber");
        this.createTime = jsonObject.getLong("createTime");
        this.updateTime = jsonObject.getLong("updateTime");
        this.accessTime = jsonObject.getLong("accessTime");
    }
}
