package bravevex.lonicerabook.bean;

/**
 * 商户
 */
public class Merchant {
    public long id;
    public String name;
    /**
     * Deleted merchants keep their row, so that a new one of the same name revives it.
     */
    public boolean deleted;
    /**
     * ms
     */
    public long updateTime;

    // =================其他字段================

    public int nTransactionCount;

    /**
     * 选中标识，用于多选场合
     */
    public boolean mSelected;

    public Merchant() {
    }

    public Merchant(long id, String name) {
        this.id = id;
        this.name = name;
        this.updateTime = System.currentTimeMillis();
    }
}
