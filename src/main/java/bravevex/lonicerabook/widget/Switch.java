package bravevex.lonicerabook.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform switch: a click toggles it before the click listener runs.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
