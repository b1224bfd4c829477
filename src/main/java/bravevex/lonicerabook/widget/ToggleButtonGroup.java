package bravevex.lonicerabook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of buttons of which one is selected. Its click listener hears the clicked child, which is
 * selected first.
 */
public class ToggleButtonGroup extends LinearLayout {

    public ToggleButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Call it once the children are in place.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelected(v.getId());
                    if (l != null) {
                        l.onClick(v);
                    }
                }
            });
        }
    }

    public void setSelected(int childId) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(child.getId() == childId);
        }
    }
}
