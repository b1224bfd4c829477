// Stand-in for Slidr (not served by any registry): a small swipe-back. The window's content is
// wrapped in a panel that follows a rightward swipe and closes the activity past a quarter of the
// width; a shorter swipe slides it back.
package com.r0adkll.slidr;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.r0adkll.slidr.model.SlidrConfig;

public class Slidr {

    /**
     * Returns nothing here, while Slidr's attach returns a SlidrInterface for locking and
     * unlocking the swipe.
     */
    public static void attach(Activity activity, SlidrConfig config) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeViewAt(0);
        Panel panel = new Panel(activity, config);
        panel.addView(content);
        decor.addView(panel, 0);
    }

    private static class Panel extends FrameLayout {
        private final Activity activity;
        private final SlidrConfig config;
        private final int touchSlop;
        private float downX;
        private float downY;
        private boolean tracking;

        Panel(Activity activity, SlidrConfig config) {
            super(activity);
            this.activity = activity;
            this.config = config;
            touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                start(ev);
                return false;
            }
            float dx = ev.getX() - downX;
            return tracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            View content = getChildAt(0);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    start(ev);
                    return tracking;
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(Math.max(0, ev.getX() - downX));
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only distance decides here; Slidr also closes on a fast enough fling and
                    // dims a scrim behind the panel, neither of which this stub does.
                    if (content.getTranslationX() > getWidth() / 4f) {
                        activity.finish();
                        activity.overridePendingTransition(0, 0);
                    } else {
                        content.animate().translationX(0);
                    }
                    return true;
            }
            return false;
        }

        private void start(MotionEvent ev) {
            downX = ev.getX();
            downY = ev.getY();
            // The edge is the left 18% of the width.
            tracking = !config.edge || downX < getWidth() * 0.18f;
        }
    }
}
