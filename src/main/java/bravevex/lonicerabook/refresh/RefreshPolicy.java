/*
 * Rate-limits refreshes by recording when the last successful one ended and allowing another only
 * once more than period milliseconds have passed.
 */
package bravevex.lonicerabook.refresh;

/**
 * 为了避免刷新过于频繁
 */
public class RefreshPolicy {
    /**
     * 默认周期(1秒)
     */
    public static final long DEFAULT_PERIOD = 1000;

    private final long period;//两次刷新之间至少需要的间隔
    private long lastRefreshTime;//上一次刷新的时间

    public RefreshPolicy() {
        this(DEFAULT_PERIOD);
    }

    public RefreshPolicy(long period) {
        this.period = period;
    }

    /**
     * 根据预设的间隔限制，返回当前是否可以进行刷新
     *
     * @return
     */
    public boolean canRefresh() {
        // The comparison is strict, so a call exactly period ms later is refused.
        boolean can = Math.abs(System.currentTimeMillis() - lastRefreshTime) > period;
        return can;
    }

    public void refreshSuccess() {
        this.lastRefreshTime = System.currentTimeMillis();
    }

}
