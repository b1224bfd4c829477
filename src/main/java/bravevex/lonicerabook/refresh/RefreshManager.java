/*
 * Coordinates app-wide refreshes of the work database. requestRefresh is gated by the in-progress
 * flag and a RefreshPolicy rate limit, then starts a RefreshTask. Listeners get onRefreshing when
 * the task starts, then onRefresh and onRefreshed when it finishes, and after that the
 * "work.refresh" EventBus event is sent. The pendingRefresh flag is only stored and returned here.
 */
package bravevex.lonicerabook.refresh;

import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import bravevex.android.sdk.eventbus.EventBus;
import bravevex.lonicerabook.LoniceraApplication;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.db.work.WorkDatabaseRefresher;

/**
 * 全局可用的刷新管理器
 */
public class RefreshManager {
    private boolean pendingRefresh; // 是否有一个将要进行的刷新请求
    private List<RefreshListener> refreshListeners; // 监听器列表
    private RefreshPolicy refreshPolicy; // 刷新策略
    private boolean isRefreshing; // 是否正在刷新

    private LoniceraApplication app;

    public RefreshManager(LoniceraApplication app) {
        refreshListeners = new ArrayList<RefreshListener>();
        refreshPolicy = new RefreshPolicy();
        this.isRefreshing = false;
        this.app = app;
    }

    /**
     * 是否有一个等待的刷新
     *
     * @return
     */
    public boolean hasPendingRefresh() {
        return pendingRefresh;
    }

    /**
     * 设置等待刷新的标识符，见{@link #hasPendingRefresh()}
     *
     * @param pendingRefresh
     */
    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * 注册一个刷新监听器
     *
     * @param listener
     */
    public void registerListener(RefreshListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null.");
        }
        refreshListeners.add(listener);
        // A new listener is told the current state at once, so it can show or hide progress
        // without waiting for the next refresh.
        if (isRefreshing) {
            listener.onRefreshing();
        } else {
            listener.onRefreshed();
        }
    }

    /**
     * 解除一个刷新监听器
     *
     * @param listener
     */
    public void unregisterListener(RefreshListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null.");
        }
        // List.remove drops only the first match, so a listener registered twice is still notified
        // once after one removal.
        refreshListeners.remove(listener);
    }

    /**
     * 如果正在刷新中，返回true；否则返回false
     *
     * @return
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * 进行系统刷新。<br>
     * 系统刷新期间，刷新操作被锁定，新的刷新请求会被忽略，直到系统刷新完成。<br>
     *
     * @param forced 是否强制刷新
     */
    public void requestRefresh(boolean forced) {
        // A running refresh blocks every request, even a forced one.
        if (isRefreshing) {
            return;
        }

        // forced bypasses only the rate limit: with the default 1000 ms period, a request 500 ms
        // after the last finish is toasted and dropped unless forced.
        if (!refreshPolicy.canRefresh() && !forced) {
            toast(R.string.app_refresh_too_frequently);
            return;
        }

        // Set before execute, so a call made while the task is still queued is already rejected.
        isRefreshing = true;
        new RefreshTask().execute();
    }

    private void fireRefreshingListeners() {
        for (int i = 0; i < refreshListeners.size(); i++) {
            refreshListeners.get(i).onRefreshing();
        }
    }

    private void fireRefreshedListeners() {
        for (int i = 0; i < refreshListeners.size(); i++) {
            refreshListeners.get(i).onRefreshed();
        }
    }

    private void fireRefreshListeners() {
        for (int i = 0; i < refreshListeners.size(); i++) {
            refreshListeners.get(i).onRefresh();
        }
    }

    public void toast(int resId) {
        Toast.makeText(app, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 全局可用的异步刷新任务
     */
    private final class RefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            fireRefreshingListeners();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background thread and needs a current account book, whose currency code is
            // passed to the refresher.
            WorkDatabaseRefresher.refresh(app, app.getWorkDatabase(), app.getCurrentAccountBook().currencyCode);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The rate-limit clock starts when a refresh finishes, not when it was requested.
            refreshPolicy.refreshSuccess();
            fireRefreshListeners();
            fireRefreshedListeners();
            // Cleared only after the listeners run, so a requestRefresh made from onRefresh or
            // onRefreshed is ignored.
            isRefreshing = false;
            EventBus.getInstance().sendEvent("work.refresh");
        }
    }
}
