/*
 * Shows the welcome layout while a worker thread copies the account book template images into app
 * storage. It then waits out the rest of a three-second stay and posts the jump to the home page.
 * Lifecycle callbacks steer the worker through flags shared under one lock: onResume wakes it,
 * onPause holds it, and onDestroy makes it quit.
 */
package bravevex.lonicerabook.activity.welcome;

import android.os.Bundle;
import android.os.Handler;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.assets.AccountBookTemplateManager;
import bravevex.lonicerabook.stat.StatManager;

/**
 * 欢迎页面
 */
public class WelcomeActivity extends BaseActivity {
    private static final int STAY_DURATION = 3000;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        setSupportSwipeBack(false);

        // Made on the main thread before the worker starts, so the jump the worker posts runs on
        // the UI thread.
        handler = new Handler();
        initThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initThread.wake();

        StatManager.onPageStart(this, getString(R.string.stat_welcome));
    }

    @Override
    protected void onPause() {
        super.onPause();
        initThread.pause();

        StatManager.onPageEnd(this, getString(R.string.stat_welcome));
    }

    @Override
    protected void onDestroy() {
        initThread.quit();
        super.onDestroy();
    }

    private InitThread initThread = new InitThread();

    private class InitThread extends Thread {

        private final Object sleepLock = new Object();
        private volatile boolean pause = false;
        private volatile boolean quit = false;

        public void pause() {
            synchronized (sleepLock) {
                pause = true;
            }
        }

        public void wake() {
            synchronized (sleepLock) {
                pause = false;
                // The interrupt makes the worker's current or next wait throw, and the catch
                // restores the full remaining delay, so each resume restarts the countdown. For
                // example, after 1200 ms of preparation, a resume during the wait means 1800 ms
                // more from then.
                initThread.interrupt();
            }
        }

        public void quit() {
            synchronized (sleepLock) {
                quit = true;
                // Wakes a worker blocked in wait so it sees quit at once instead of after its
                // timeout.
                sleepLock.notifyAll();
            }
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            AccountBookTemplateManager.prepareTemplate(getApplicationContext());
            long duaration = System.currentTimeMillis() - start;

            // This is zero or negative when preparation took 3000 ms or more, and then no timed
            // wait happens.
            long sleepTime = STAY_DURATION - duaration;

            synchronized (sleepLock) {
                while (true) {
                    if (quit) {
                        return;
                    }
                    // Leaves the loop once the delay is used up and the activity is not
                    // paused, or once the activity is destroyed. While paused it re-checks every
                    // 200 ms.
                    if (sleepTime > 0 || pause) {
                        try {
                            if (sleepTime > 0) {
                                sleepLock.wait(sleepTime);
                                // Cleared after any return from the timed wait, including one
                                // caused by quit(), so the delay runs only once.
                                sleepTime = 0;
                            } else {
                                sleepLock.wait(200);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            sleepTime = STAY_DURATION - duaration;
                        }
                    } else {
                        break;
                    }
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    PageRouter.jumpToHome(WelcomeActivity.this);
                    finish();
                }
            });
        }
    }

}
