/*
 * Entry screen with no layout of its own that only routes and then closes itself. On the first
 * launch it creates a desktop shortcut and opens the welcome page; on every other launch it opens
 * the home page. It then clears the first-launch flag and finishes. onResume and onPause report
 * page start and end to StatManager.
 */
package bravevex.lonicerabook.activity.launch;

import android.os.Bundle;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.Intents;

/**
 * 启动界面
 *
 */
public class LaunchActivity extends BaseActivity {
    /**
     * 创建活动
     *
     * @param savedInstanceState 实例状态保持
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Swipe-back is turned off for this entry screen.
        setSupportSwipeBack(false);

        // The flag is read once into a local, so clearing it afterwards cannot change this run's
        // routing. Every later launch then goes straight to the home page.
        boolean firstLaunch = getAppPrefsManager().isFirstLaunch();
        if (firstLaunch) {
            shortcut();
        }

        if (!firstLaunch) {
            PageRouter.jumpToHome(this);
        } else {
            PageRouter.jumpToWelcome(this);
        }
        // The flag is cleared only after the jump has been requested, so a first launch still
        // reaches the welcome page.
        getAppPrefsManager().setFirstLaunch(false);
        finish();
    }

    /**
     * 创建桌面快捷方式
     */
    private void shortcut() {
        try {
            // Any exception from creating the shortcut is caught and printed, so a failure here
            // does not stop the routing that follows.
            Intents.shortcut(this.getApplicationContext(), getString(R.string.app_alias), R.drawable.app_icon, LaunchActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 页面开始事件
     */
    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getString(R.string.stat_launch));
    }

    /**
     * 页面结束事件
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_launch));
    }
}
