/*
 * Forwards a click to onIntervalClick only when at least interval ms have passed since the last
 * forwarded click.
 */
package bravevex.lonicerabook.widget;

import android.view.View;

/**
 * 不会快速点击多次的点击监听，直接忽略两次点击的间隔时间，默认是200毫秒<br>
 * 
 *
 */
public abstract class OnIntervalClickListener implements View.OnClickListener {

	private int interval = 200;
	
	private long lastClickTime = -1;
	
	public OnIntervalClickListener() {
		
	}
	
	/**
	 * 负值按0处理
	 * 
	 * @param interval 두번의 클릭사이의 최소시간간격(단위:ms) 間隔時間（単位：ms）
	 */
	public OnIntervalClickListener(int interval) {
		this.interval = interval;
		if (this.interval < 0) {
			this.interval = 0;
		}
	}
	
	@Override
	public void onClick(View v) {
		long now = System.currentTimeMillis();
		// The first click always passes. With 200, taps 150 and 210 ms after a forwarded click:
		// the first is dropped and the second is forwarded.
		if (lastClickTime < 0 || now - lastClickTime >= interval) {
			lastClickTime = now;
			onIntervalClick(v);
		}
	}
	
	public abstract void onIntervalClick(View v);

}
