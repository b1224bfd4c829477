/*
 * Lays out a FrameLayout that needs at least three children: the first covers the whole padded
 * area, the second takes the top 30 percent of its height and the third the bottom 70 percent,
 * each truncated to whole pixels, so 1000 px gives 300 and 700.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwitchLayout extends FrameLayout {

	public SwitchLayout(Context context) {
		super(context);
	}

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private final float weight = 0.3f;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		int childLeft = getPaddingLeft();
		int childRight = right - left - getPaddingRight();
		int childTop = getPaddingTop();
		int childBottom = bottom - top - getPaddingBottom();

		View cover = getChildAt(0);
		View up = getChildAt(1);
		View down = getChildAt(2);

		FrameLayout.LayoutParams upLp = (android.widget.FrameLayout.LayoutParams) up
				.getLayoutParams();
		FrameLayout.LayoutParams downLp = (android.widget.FrameLayout.LayoutParams) down
				.getLayoutParams();

		int upHeight = (int) (weight * (childBottom - childTop));
		int downHeight = (int) ((1 - weight) * (childBottom - childTop));
		// When the stored heights differ, this pass only writes them into the layout params;
		// setLayoutParams requests another layout, and children are positioned in that later pass
		// once the heights match.
		if (upLp.height != upHeight || downLp.height != downHeight) {
			upLp.height = upHeight;
			up.setLayoutParams(upLp);
			downLp.height = downHeight;
			down.setLayoutParams(downLp);
		} else {
			cover.layout(childLeft, childTop, childRight, childBottom);
			
			up.layout(childLeft, childTop, childRight,
					childTop + upHeight);
			down.layout(childLeft, childBottom - downHeight, childRight,
					childBottom);
		}
	}

}
